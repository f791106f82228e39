/*
 * Animator update listener whose callback ignores every frame.
 */
package zui.widget;

import android.animation.ValueAnimator;

class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}

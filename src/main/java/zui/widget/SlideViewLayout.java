/*
 * Vertical LinearLayout that holds a SlideView and an optional fixed view as child views. It also
 * stores a content view reference that is never added as a child. setSlideView and setFixedView
 * swap children through replaceChild, keeping the field and the attached child in step.
 * checkFixedView is fed touch events and switches the slide view between fixed and sliding. It
 * returns 1 when the touch is pinned by a press inside the fixed view, 2 when released, and 0 when
 * nothing changed.
 */
package zui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class SlideViewLayout extends LinearLayout {

    private SlideView slideView;
    private View contentView;
    private View fixedView;
    /**
     * Reused for each touch check so no Rect is allocated per event.
     */
    private Rect hitRect = new Rect();

    public SlideViewLayout(Context context) {
        this(context, null);
    }

    public SlideViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(VERTICAL);
    }

    public SlideView getSlideView() {
        return slideView;
    }

    /**
     * Does nothing for the same child. Otherwise it detaches the new child from any old parent and
     * keeps its layout params, or uses MATCH_PARENT in both directions. A null child only removes
     * the old one. The current callers pass false, so children are appended.
     */
    private void replaceChild(View newChild, View oldChild, boolean addToHeadIfCreate) {
        if (oldChild == newChild) {
            return;
        }

        if (oldChild != null) {
            removeView(oldChild);
        }
        if (newChild == null) {
            return;
        }

        ViewGroup.LayoutParams lp = null;
        if (newChild != null) {
            lp = newChild.getLayoutParams();
        }
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        if (newChild.getParent() != null) {
            ((ViewGroup) newChild.getParent()).removeView(newChild);
        }

        if (addToHeadIfCreate) {
            addView(newChild, 0, lp);
        } else {
            addView(newChild, lp);
        }
    }

    /**
     * Only remembered; the view is not added to this layout.
     */
    public void setContentView(View view) {
        this.contentView = view;
    }

    public View getContentView() {
        return this.contentView;
    }

    public void setSlideView(View view) {
        replaceChild(view, slideView, false);
        // A non-SlideView throws ClassCastException here after it has already been added by
        // replaceChild. Null clears both the field and the child.
        slideView = (SlideView) view;
    }

    public void setFixedView(View view) {
        Log.d("SlideViewEx", "addFixedView:view=" + view);
        replaceChild(view, fixedView, false);
        fixedView = view;
    }

    /**
     * Returns 0 when either view is missing or the event changes nothing.
     */
    public int checkFixedView(MotionEvent ev) {
        int res = 0;
        if (slideView != null && fixedView != null) {
            fixedView.getGlobalVisibleRect(hitRect);
            // The raw event coordinates are tested against the fixed view's visible rectangle in
            // global coordinates.
            boolean inFixedView = hitRect.contains((int) ev.getRawX(), (int) ev.getRawY());
            // Uses getAction rather than the masked action, so secondary-pointer events fall
            // through and return 0.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down outside the fixed view leaves the current state and returns 0.
                    if (inFixedView) {
                        Log.d("SlideViewEx", "checkForFixedView:view is set to fixed view");
                        slideView.setViewFixed(true);
                        res = 1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the fixed view releases it. Moving back inside does not fix it again
                    // until the next down.
                    if (!inFixedView) {
                        Log.d("SlideViewEx", "checkForFixedView:view is set to slide view");
                        slideView.setViewFixed(false);
                        res = 2;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Up and cancel always release the slide view, wherever they land.
                case MotionEvent.ACTION_CANCEL:
                    Log.d("SlideViewEx", "checkForFixedView:view is set to slide view");
                    slideView.setViewFixed(false);
                    res = 2;
                    break;
            }
        }
        return res;
    }
}

/*
 * Plays a reveal animation over a TextView by snapshotting its normal drawing into a bitmap and
 * drawing that bitmap through a deformable grid. start builds a grid of 21 by 31 points, then runs
 * two ValueAnimators from 0 to 1 with the same duration, delay and interpolator: one sweeps a wave
 * across the grid from left to right, the other turns the view about its Y axis from 70 degrees to
 * 0 and shifts x points. Both listeners write the shared meshPoints array from the unchanged
 * originalPoints. While animating is set, onDraw draws the mesh instead of the text, and the
 * sweep's end clears the flag and redraws.
 */
package zui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import anim.RotationInterpolator;

public class AnimTextView extends TextView {
    /**
     * Cells across and down; each direction has one more point than cells, stored as x, y pairs.
     */
    private static final int W_CELL = 20;
    private static final int H_CELL = 30;
    private static final Interpolator rotationInterpolator = new RotationInterpolator((byte) 0);
    private boolean animating = false;
    private Bitmap bitmap;
    /**
     * Rebuilt from originalPoints on every update, so frames never accumulate earlier changes.
     */
    private final float[] meshPoints = new float[(W_CELL + 1) * (H_CELL + 1) * 2];
    private final float[] originalPoints = new float[(W_CELL + 1) * (H_CELL + 1) * 2];
    private float sweepWidth;
    private float waveWidth;
    private float centerY;
    private float maxOffset;
    /**
     * Width of the sweep's wave band as a fraction of the view width.
     */
    private float rotateAreaWidth = 0.3f;
    private long duration = 700L;
    private long startDelay = 0L;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ValueAnimator.AnimatorUpdateListener sweepUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float)animation.getAnimatedValue();
            updateSweepMesh(progress);
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener rotationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float)animation.getAnimatedValue();
            // Turns from 70 degrees at progress 0 to 0 at progress 1.
            float y = 70f * (1 - progress);
            setRotationY(y);
            updateRotatedMesh(progress);
            invalidate();
        }
    };

    public AnimTextView(Context context) {
        super(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按进度水平偏移网格点，进度小于1时不偏移
     *
     * @param progress 动画进度
     */
    private void updateRotatedMesh(float progress) {
        float[] original = originalPoints;
        float[] mesh = meshPoints;
        float rotateAngle;
        // The offset is nonzero only when progress exceeds 1, which an overshooting interpolator
        // can produce; 1.2 gives rotateAngle -10.
        if (progress < 1) {
            rotateAngle = 0;
        } else {
            rotateAngle = -50 * (progress - 1);
        }
        for (int i = 0; i < (W_CELL + 1) * (H_CELL + 1) * 2; i += 2) {
            float x = original[i];
            float y = original[i + 1];
            float halfY = centerY - y;
            float xRatio = (maxOffset - x) / maxOffset;//左1右0
            // xRatio is squared, so the left edge shifts by the full rotateAngle times the
            // vertical factor and the right edge not at all; only x is written, and y keeps what
            // the sweep last set.
            float offset = xRatio * rotateAngle * xRatio * (1f - rotationInterpolator.getInterpolation(Math.abs(halfY) / centerY));
            mesh[i] = x + offset;
        }
    }

    /**
     * 挥动算法：
     * 1 每个点落入主体矩形或者尾巴矩形中
     * 2 带入公式得到运动后的点的位置
     */
    private void updateSweepMesh(float progress) {
        float[] original = originalPoints;
        float[] mesh = meshPoints;
        float sweep = sweepWidth * progress;//动态的已经show出来的宽度
        float cos;
        float sin;
        float above;
        for (int i = 0; i < (W_CELL + 1) * (H_CELL + 1) * 2; i += 2) {
            float x = original[i];
            float y = original[i + 1];
            // Points ahead of the wave front collapse onto the centre line, hiding that part of
            // the text; points behind the band keep their original place.
            if (x > sweep) {
                mesh[i] = x;
                mesh[i + 1] = centerY;
            } else if (x < sweep - waveWidth) {
                mesh[i] = x;
                mesh[i + 1] = y;
            } else {
                above = y - centerY;

                // Across the band radian runs from 0 at the front to π/2 at the back. With width
                // 100 and rotateAreaWidth 0.3, waveWidth is 30 and sweepWidth 130; at progress 0.5
                // the front is at 65 and x 50 gets π/4.
                float radian = (sweep - x) / waveWidth * (float) Math.PI / 2;
                cos = (float) Math.cos(radian);
                cos *= 0.35f;
                sin = (float) Math.sin(radian);
                // above is the point's distance from the centre line; the lean scales it by 0.35
                // cos, the height by sin, so points grow from flat to full height as the band
                // passes.
                mesh[i] = x - cos * above;
                mesh[i + 1] = centerY + sin * above;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animating) {
            canvas.drawBitmapMesh(bitmap, W_CELL, H_CELL, meshPoints, 0, null, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Draws the text into a bitmap, then plays the sweep and the rotation over it. A view that has
     * no size yet has nothing to animate.
     */
    public void start() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawn while animating is still false, so onDraw takes the normal path and the bitmap
        // holds the plain text.
        draw(new Canvas(bitmap));
        for (int row = 0, i = 0; row <= H_CELL; row++) {
            for (int column = 0; column <= W_CELL; column++) {
                // Column c lies at width * c / 20 and row r at height * r / 30.
                originalPoints[i++] = width * column / (float) W_CELL;
                originalPoints[i++] = height * row / (float) H_CELL;
            }
        }
        // Starting the mesh equal to the grid makes the first frame match the bitmap.
        System.arraycopy(originalPoints, 0, meshPoints, 0, meshPoints.length);
        centerY = height / 2f;
        waveWidth = rotateAreaWidth * width;
        // Adding waveWidth lets the front pass the right edge until the band's back reaches it at
        // progress 1, leaving every point in place.
        sweepWidth = width + waveWidth;
        maxOffset = width;
        animating = true;
        ValueAnimator sweep = animator(sweepUpdateListener);
        sweep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                invalidate();
            }
        });
        sweep.start();
        // The rotation has no end listener; the sweep ending alone brings back normal drawing.
        animator(rotationUpdateListener).start();
    }

    /**
     * Fresh animators are built on each start, so the setters take effect from the next start.
     */
    private ValueAnimator animator(ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(listener);
        return animator;
    }

    public void setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
        }
        this.duration = duration;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        if (interpolator != null) {
            this.interpolator = interpolator;
        } else {
            this.interpolator = new LinearInterpolator();
        }
    }

    /**
     * 设置在底部倾斜消失区域的宽度
     */
    public void setRotateAreaWidth(float inputWidthScale) {
        // A negative scale restores the default 0.3; the value is read when start computes
        // waveWidth.
        if (inputWidthScale < 0) {
            rotateAreaWidth = 0.3f;
        } else {
            rotateAreaWidth = inputWidthScale;
        }
    }
}

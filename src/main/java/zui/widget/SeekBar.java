/*
 * Adds haptic feedback to the platform seek bar, and a Legion thumb when that style is active.
 * Each constructor runs initView, which registers the bar as its own change listener through the
 * parent. The public setOnSeekBarChangeListener only stores the caller's listener, and every
 * callback forwards to it. A vibration fires on an enabled touch-down, and while pressed when
 * progress reaches min, max or a configured point.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import util.HapticHelper;
import util.DeviceUtils;
import zui.platform.R;

public class SeekBar extends android.widget.SeekBar implements android.widget.SeekBar.OnSeekBarChangeListener {
    private HapticHelper vibHelper;//震动帮助类
    private int[] vibPoints;//需要震动的刻度值
    private android.widget.SeekBar.OnSeekBarChangeListener userSeekListener;

    public SeekBar(Context context) {
        super(context);
        initView(context);
    }

    private  void initView(Context context) {

      if(DeviceUtils.isLegionStyle()){
         setThumb(context.getDrawable(R.drawable.scrubber_control_zui_anim_legion));
      }


        vibHelper = new HapticHelper(context);
        // This must go through super: the override below only stores the listener, so the bar's
        // own callbacks would never be installed.
        super.setOnSeekBarChangeListener(this);
    }

    private void vibrate() {
        if (vibHelper != null) {
            vibHelper.vibrate(2, 31, 31, 11, 11, 70, 70, -1, true);
        }
    }

    /** 仅在按下状态时震动 */
    private void vibrateIfPressed() {
        if(isPressed())
            vibrate();
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Min and max are checked first, so they vibrate even with no custom points. For example,
        // with range 0–100, dragging to 100 vibrates.
        if (progress == getMin() || progress == getMax()) {
            vibrateIfPressed();
        } else if (vibPoints != null && vibPoints.length > 0) {
            // The scan stops at the first match, so a duplicated point still vibrates once.
            for (int i = 0; i < vibPoints.length; i++) {
                if (vibPoints[i] == progress) {
                    vibrateIfPressed();
                    break;
                }
            }
        }
        // The caller's listener runs after any vibration, whether or not the value matched.
        if (userSeekListener != null)
            userSeekListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        if (userSeekListener != null)
            userSeekListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        if (userSeekListener != null)
            userSeekListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touch-down vibrates without the pressed check; every event still reaches
                    // super below so dragging works.
                    vibrate();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置需要震动的进度点
     * @param vibPoints 进度点数组
     */
    public void setCustomizedVibPoint(int[] vibPoints) {
        // The array is kept by reference, so later edits by the caller change which points
        // vibrate. Null or empty disables custom points.
        this.vibPoints = vibPoints;
    }

    @Override
    public void setOnSeekBarChangeListener(android.widget.SeekBar.OnSeekBarChangeListener listener) {
        // Passing null stops forwarding, but the internal vibration logic keeps running.
        this.userSeekListener = listener;
    }

}

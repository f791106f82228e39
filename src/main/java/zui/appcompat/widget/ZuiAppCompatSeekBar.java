/*
 * Seek bar that sets its own background, thumb and track drawables and plays a haptic pulse when a
 * drag starts or progress lands on the minimum or maximum. It then passes every callback on to the
 * app's listener, and it registers itself as the framework listener so the app's listener is
 * reached only through it.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import util.HapticHelper;

import zui.platform.R;

public class ZuiAppCompatSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public ZuiAppCompatSeekBar(Context context) {
        this(context, null);
    }

    public ZuiAppCompatSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public ZuiAppCompatSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();

        setBackground(res.getDrawable(R.drawable.item_background_borderless_zui));
        setThumb(res.getDrawable(R.drawable.scrubber_control_zui_anim));
        setProgressDrawable(res.getDrawable(R.drawable.seekbar_track_zui));
        // Draws the track unbroken beneath the thumb rather than leaving a gap around it.
        setSplitTrack(false);

        touchFeedback = new HapticHelper(context);
        // Goes through super because the overridden setter below only stores the app's listener;
        // calling it here would register nothing.
        super.setOnSeekBarChangeListener(this);
    }

    private HapticHelper touchFeedback;
    private OnSeekBarChangeListener progressListener;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a programmatic setProgress to the minimum or maximum also
        // vibrates.
        if (progress == getMin() || progress == getMax())
            triggerRipple();

        if (progressListener != null) {
            progressListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        triggerRipple();

        if (progressListener != null) {
            progressListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(seekBar);
        }
    }

    private void triggerRipple() {
        if (touchFeedback != null)
            touchFeedback.vibrate(2,
                    31,
                    31,
                    11,
                    11,
                    70,
                    70,
                    -1,
                    true);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Stores the app's listener without replacing this view as the real one; null stops
        // forwarding, but haptics continue.
        progressListener = l;
    }

}

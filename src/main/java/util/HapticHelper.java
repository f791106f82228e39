/*
 * Plays short haptic patterns on the device's default vibrator, taken once from the context when
 * the helper is built. Both vibrate overloads build a five-step waveform from two on/off pairs;
 * the shorter overload fills in the platform's default amplitude for both pulses.
 */
package util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Haptic ticks for the library's controls, on the device's vibrator. The arguments are a mode
 * (2 for a waveform), then pairs of on and off timings in milliseconds, then pairs of amplitudes,
 * the repeat index (-1: once) and whether to play it.
 */
public class HapticHelper {

    private final Vibrator vibrator;

    public HapticHelper(Context context) {
        vibrator = context.getSystemService(Vibrator.class);
    }

    /**
     * Returns false when nothing was played, so the caller can fall back to the view's own
     * haptic feedback.
     */
    public boolean vibrate(int mode, int onTime, int offTime, int onTime2, int offTime2,
            int amplitude, int amplitude2, int repeat, boolean play) {
        if (!play || vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        // The leading 0 is a zero-length first step, so the first pulse starts at once. The
        // example onTime 10, offTime 20, onTime2 10, offTime2 0 gives the steps 0, 10, 20, 10 and
        // 0 ms.
        long[] timings = {0, onTime, offTime, onTime2, offTime2};
        // Each amplitude lines up with the step at the same index, so the off steps run at 0 and
        // only the two on steps vibrate.
        int[] amplitudes = {0, amplitude, 0, amplitude2, 0};
        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat));
        return true;
    }

    /**
     * The same tick at the default amplitude.
     */
    public boolean vibrate(int mode, int onTime, int offTime, int onTime2, int offTime2,
            int repeat, boolean play) {
        return vibrate(mode, onTime, offTime, onTime2, offTime2,
                VibrationEffect.DEFAULT_AMPLITUDE, VibrationEffect.DEFAULT_AMPLITUDE, repeat, play);
    }
}

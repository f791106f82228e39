/*
 * Plays one waveform on every vibrator motor that the system's VibratorManager reports, for
 * devices that have more than one.
 */
package vibration;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

/**
 * Vibration patterns for devices with two vibrator motors.
 */
public class VibratorHelper {

    private final VibratorManager manager;

    public VibratorHelper(Context context) {
        manager = context.getSystemService(VibratorManager.class);
    }

    public boolean hasDualVibrator() {
        // Two or more motor ids count as dual, and a missing manager counts as none.
        return manager != null && manager.getVibratorIds().length >= 2;
    }

    /**
     * Runs the waveform of the given timings (ms) on every motor; -1 plays it once, and async
     * returns at once.
     */
    public void vibratePattern(int first, int second, int third, int fourth, int fifth, int repeat,
            boolean async) {
        // With createWaveform(timings, repeat) and no amplitudes, the steps alternate between off
        // and on, starting with a wait: first is a delay, second vibrates, third waits, and so on.
        long[] timings = {first, second, third, fourth, fifth};
        for (int id : manager.getVibratorIds()) {
            Vibrator vibrator = manager.getVibrator(id);
            vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat));
        }
    }
}

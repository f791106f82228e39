/*
 * Answers device-form questions from four sources: the screen-size bucket combined with the
 * default display id, a device-type system property read by reflection, two system settings for PC
 * mode, and a delegate for desktop mode. The methods are static; isPad builds on
 * getSystemProperty.
 */
package keyinput;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    public static boolean isPadDisplay(Context context) {
        boolean isSmallSize = false;
        int screenLayout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only SCREENLAYOUT_SIZE_SMALL counts as small; an undefined bucket falls to default and
        // stays false.
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                isSmallSize = true;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                isSmallSize = false;
                break;

            default:
                break;
        }

        WindowManager wm = context.getSystemService(WindowManager.class);
        // True needs both a small layout and a default display whose id is 1; a missing
        // WindowManager gives false.
        boolean isDisplayOne = wm != null && wm.getDefaultDisplay().getDisplayId() == 1;

        return isSmallSize && isDisplayOne;
    }

    public static String getSystemProperty(String propName) {

        try {

            Class systemProperties = Class.forName("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes") Class[] paramTypes = {String.class};

            // Parameters
            Object[] params = {propName};

            // get(String) is static, so the class object passed to invoke as receiver is ignored.
            // Any failure prints the trace and returns null, which callers must check.
            Method get = systemProperties.getDeclaredMethod("get", paramTypes);
            get.setAccessible(true);

            return String.valueOf(get.invoke(systemProperties, params));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isPad() {
        final String deviceType = getSystemProperty("ro.config.zui.devicetype");
        ZuiLog.debug(TAG, "isPad :: deviceType = " + deviceType);
        // The match is case-sensitive and accepts any value that merely contains PAD.
        return deviceType != null && deviceType.contains("PAD");
    }

    public static boolean isZuiPcMode(Context context) {
        // An absent setting reads as 0, so a flag must be explicitly 1 to count.
        final boolean pcMode = Settings.System.getInt(context.getContentResolver(),
                "zui_pc_mode", 0) == 1;

        final boolean dpDisplayPcMode = Settings.System.getInt(context.getContentResolver(),
                "zui_dp_display_pc_mode", 0) == 1;

        ZuiLog.debug(TAG, "isZuiPcMode :: pcMode = " + pcMode + " , dpDisplayPcMode = " + dpDisplayPcMode);

        return pcMode || dpDisplayPcMode;
    }

    public static boolean isDesktopMode() {
        // Fully qualified because this class shares the simple name DeviceUtils.
        return util.DeviceUtils.isDesktopMode();
    }
}

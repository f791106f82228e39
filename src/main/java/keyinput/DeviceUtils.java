package keyinput;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * True only when the size bucket is SMALL and the default display reports id 1. Any other
     * size, including an undefined one, gives false.
     */
    public static boolean isPadDisplay(Context context) {
        boolean result = false;

        boolean isLargeConfig = false;
        int screenLayout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                isLargeConfig = true;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                isLargeConfig = false;
                break;

            default:
                break;
        }

        boolean isDefaultDisplay;
        // A missing WindowManager counts as not matching.
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null && wm.getDefaultDisplay().getDisplayId() == 1) {
            isDefaultDisplay = true;
        } else {
            isDefaultDisplay = false;
        }

        if (isLargeConfig && isDefaultDisplay) {
            result = true;
        }

        return result;
    }

    /**
     * Reads a hidden platform property through reflection. Any failure is printed and yields null.
     */
    public static String getSystemProperty(String propName) {

        try {

            Class SystemProperties = Class.forName("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes") Class[] paramTypes = {String.class};

            // Parameters
            Object[] params = {propName};

            Method get = SystemProperties.getDeclaredMethod("get", paramTypes);
            get.setAccessible(true);

            // The method is static, so the receiver passed to invoke is ignored.
            return String.valueOf(get.invoke(SystemProperties, params));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isPad() {
        final String deviceType = getSystemProperty("ro.config.zui.devicetype");
        ZuiLog.debug(TAG, "isPad :: deviceType = " + deviceType);
        // The match is case-sensitive.
        return deviceType != null && deviceType.contains("PAD");
    }

    /**
     * True if either setting equals 1. Absent settings read as 0, and any value other than 1
     * counts as off.
     */
    public static boolean isZuiPcMode(Context mContext) {
        final int mZuiPcMode = Settings.System.getInt(mContext.getContentResolver(),
                "zui_pc_mode", 0);
        boolean b1 = false;
        if (mZuiPcMode == 1) b1 = true;

        final int dp_display = Settings.System.getInt(mContext.getContentResolver(),
                "zui_dp_display_pc_mode", 0);
        boolean b2 = false;
        if (dp_display == 1) b2 = true;

        ZuiLog.debug(TAG, "isZuiPcMode :: b1 = " + b1 + " , b2 = " + b2);

        if (b1 || b2) return true;

        return false;
    }

    public static boolean isDesktopMode() {
        // Fully qualified because this class has the same simple name.
        return util.DeviceUtils.isDesktopMode();
    }
}

package util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * System values and settings that the library's controls adapt to.
 */
public class DeviceUtils {

    /**
     * A system dimension in pixels by its resource name, such as "status_bar_height", or the
     * fallback when the system has none.
     */
    public static int getIntValue(String name, int fallback) {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier(name, "dimen", "android");
        return id != 0 ? system.getDimensionPixelSize(id) : fallback;
    }

    /**
     * True when the system runs as a desk (desktop) UI.
     */
    public static boolean isDesktopMode() {
        int type = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_DESK;
    }
}

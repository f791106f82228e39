/*
 * Answers static questions about the device and system, mostly by looking up resources of the
 * "android" package through Resources.getSystem(), and partly by reading system properties and one
 * system setting. Resource lookups go through systemId, which returns 0 when a name is missing,
 * and each caller picks its own fallback for that case. Only isCardStyleEnabled reads the
 * application context, so init must run first for that setting to be read at all. Version checks
 * split the ro.config.zui.version property on dots and compare it part by part as numbers.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * System values and settings that the library's controls adapt to.
 */
public class DeviceUtils {

    /**
     * Set once by init; while it is still null, isCardStyleEnabled answers true without reading
     * the setting.
     */
    private static Context appContext;

    /**
     * Keeps the application context for the members that read settings.
     */
    public static void init(Context context) {
        // Keeping the application context rather than the caller's context means a static field
        // never holds on to an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * A system view id by its resource name, such as "switch_widget", or 0.
     */
    public static int getId(String name) {
        return systemId(name, "id");
    }

    /**
     * A system string by its resource name, or the fallback when the system has none.
     */
    public static String getString(String name, String fallback) {
        Resources system = Resources.getSystem();
        int id = systemId(name, "string");
        // An id of 0 means the system has no string by that name, so the fallback is returned
        // without a lookup. For example, getString(name) passes a null fallback.
        return id != 0 ? system.getString(id) : fallback;
    }

    public static String getString(String name) {
        return getString(name, null);
    }

    /**
     * A float stored as a dimen resource.
     */
    public static float getFloatDimension(Context context, int id) {
        return context.getResources().getFloat(id);
    }

    /**
     * True on the vendor's gaming devices (the ro.config.zui.devicetype property names LEGION).
     */
    public static boolean isLegion() {
        // A missing property gives null, and the null check makes that case return false.
        String type = keyinput.DeviceUtils.getSystemProperty("ro.config.zui.devicetype");
        return type != null && type.contains("LEGION");
    }

    /**
     * The gaming devices draw the controls in their own style.
     */
    public static boolean isLegionStyle() {
        return isLegion();
    }

    /**
     * True when grouped rows are drawn as cards (the zui_card_style setting, on by default).
     */
    public static boolean isCardStyleEnabled() {
        // The setting is read with a default of 1, so the card style is on when the setting was
        // never written and is off only when it is stored as something other than 1.
        return appContext == null
                || Settings.System.getInt(appContext.getContentResolver(), "zui_card_style", 1) == 1;
    }

    /**
     * A system dimension in pixels by its resource name, such as "status_bar_height", or the
     * fallback when the system has none.
     */
    public static int getIntValue(String name, int fallback) {
        Resources system = Resources.getSystem();
        int id = systemId(name, "dimen");
        return id != 0 ? system.getDimensionPixelSize(id) : fallback;
    }

    /**
     * True when the system's UI version (the ro.config.zui.version property) is at least the
     * given dotted version; false when the system has none.
     */
    public static boolean checkVersion(String version) {
        // With no version property, every requested version counts as newer, so callers take the
        // branch for older systems.
        String system = systemVersion();
        if (system == null || system.isEmpty()) {
            return false;
        }
        // Splitting the strings on a literal dot (escaped in the regex) gives the numeric parts.
        // For example, "12.5.1" becomes 12, 5 and 1.
        String[] have = system.split("\\.");
        String[] want = version.split("\\.");
        // The loop runs over the longer of the two lists, and a missing part counts as 0. With
        // system "12.1" and version "12", the second step compares 1 with 0 and returns true. With
        // system "3.5" and version "3.10", it compares 5 with 10 and returns false.
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int diff = part(have, i) - part(want, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        // Every part matched, so an equal version counts as satisfied; "12" and "12.0" are treated
        // as equal.
        return true;
    }

    private static int part(String[] parts, int index) {
        try {
            // A part that is not a plain integer, such as "1b", counts as 0 instead of ending the
            // comparison with an exception.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the smallest screen width makes this a tablet (600dp or more).
     */
    public static boolean isTabletMode() {
        // The value is read from the system configuration, not from an activity's, so it describes
        // the whole screen even when the app runs in a smaller window.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the system navigates by full-screen gestures rather than a navigation bar.
     */
    public static boolean isFullScreenMode() {
        Resources system = Resources.getSystem();
        int id = systemId("config_navBarInteractionMode", "integer");
        // When the resource is missing, the mode is taken to be not gestural; only the value 2
        // counts as full-screen gestures.
        return id != 0 && system.getInteger(id) == 2;
    }

    /**
     * True when the system asks dialog-styled activities to limit their height (the
     * ro.config.zui.dialog_height_limit property).
     */
    public static boolean isHeightLimitEnabled() {
        return "true".equals(keyinput.DeviceUtils.getSystemProperty("ro.config.zui.dialog_height_limit"));
    }

    /**
     * True when the system's UI version (ro.config.zui.version) is the given one or one of its
     * minor versions.
     */
    public static boolean matchesVersion(String version) {
        String system = systemVersion();
        // Matches at dot boundaries only. For example, system "12.5" matches "12", but "120" does
        // not match "12".
        return system != null && (system.equals(version) || system.startsWith(version + "."));
    }

    /**
     * True when the screen is in landscape, where the bars lay their items out in a row.
     */
    public static boolean isHorizontalLayout() {
        return Resources.getSystem().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the system shows a navigation bar (config_showNavigationBar).
     */
    public static boolean hasNavigationBar() {
        Resources system = Resources.getSystem();
        int id = systemId("config_showNavigationBar", "bool");
        // A missing resource is read as "bar shown", the opposite default of isFullScreenMode.
        return id == 0 || system.getBoolean(id);
    }

    /**
     * True when the system runs as a desk (desktop) UI.
     */
    public static boolean isDesktopMode() {
        // The mode type is masked out of uiMode first, because uiMode also carries night-mode bits
        // that would make a direct comparison fail.
        int type = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_DESK;
    }

    /**
     * A resource id of the system ("android") package by type and name, or 0.
     */
    private static int systemId(String name, String type) {
        // Looks the name up by string in the "android" package at run time, which is why callers
        // compare the result with 0 rather than relying on a compiled R constant.
        return Resources.getSystem().getIdentifier(name, type, "android");
    }

    /**
     * The system's UI version, the ro.config.zui.version property.
     */
    private static String systemVersion() {
        return keyinput.DeviceUtils.getSystemProperty("ro.config.zui.version");
    }
}

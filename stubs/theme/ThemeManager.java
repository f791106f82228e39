/*
 * Stand-in for the vendor ROM's theme service, which exists only on the vendor's devices. It
 * reports no theme font, so the keyboards keep the system font.
 */
package theme;

import android.content.Context;

public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getFontName() {
        return null;
    }
}

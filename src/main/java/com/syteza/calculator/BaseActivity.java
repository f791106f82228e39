/*
 * Keeps the status and navigation bars in step with the system night mode. On creation, and on
 * each configuration change the activity handles itself, it reads the night bits of the
 * configuration and sets or clears the light-bar flags on the window's decor view. It then paints
 * both bars. Subclasses change only the status bar color, by overriding getStatusBarColor.
 */
package com.syteza.calculator;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import keyinput.ZuiLog;

public class BaseActivity extends Activity {
    /**
     * A null activity, window or decor view is logged and skipped rather than thrown.
     */
    private void setLightNavigationBar(Activity activity, boolean isLight) {
        if (activity == null) {
            ZuiLog.error("BaseActivity", "setLightNavigationBar : activity is null");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            ZuiLog.error("BaseActivity", "setLightNavigationBar : getWindow() is null");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            ZuiLog.error("BaseActivity", "setLightNavigationBar : decorView is null");
            return;
        }
        // This reads the flags and writes them back, so only the light navigation bar flag changes
        // and the other system UI flags on the decor view are kept.
        int vis = decorView.getSystemUiVisibility();
        if (isLight) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    /**
     * With light true the status bar icons are drawn dark. A null decor view leaves the flags
     * unchanged.
     */
    public void setLightStatusBar(boolean light) {
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (light) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    protected void applyNavigationBarColor(int colorId) {
        final Window window = getWindow();
        // setNavigationBarColor only takes effect while the window draws the system bar
        // backgrounds, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = ContextCompat.getColor(this, colorId);
        window.setNavigationBarColor(color);
    }

    protected void applyStatusBarColor(int colorId) {
        int color = ContextCompat.getColor(this, colorId);
        getWindow().setStatusBarColor(color);
    }

    protected void updateUiMode(Configuration newConfig) {
        // Masking keeps only the night bits of uiMode. Any other value, such as
        // UI_MODE_NIGHT_UNDEFINED, matches neither case and leaves the light flags as they were,
        // while the colors below are still applied.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
                ZuiLog.info("BaseActivity", "updateUiMode :: Light theme");
                setLightStatusBar(true);
                setLightNavigationBar(BaseActivity.this, true);
                break;
            case Configuration.UI_MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                ZuiLog.info("BaseActivity", "updateUiMode :: Dark theme");
                setLightStatusBar(false);
                setLightNavigationBar(BaseActivity.this, false);
                break;
        }
        // Colors are reapplied on every call. The status bar resource can be overridden, but the
        // navigation bar resource is fixed.
        applyStatusBarColor(getStatusBarColor());
        applyNavigationBarColor(R.color.app_default_background);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUiMode(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUiMode(getResources().getConfiguration());
    }

    /**
     * Returns a color resource id, not a resolved color, so subclasses can supply another
     * resource.
     */
    protected int getStatusBarColor() {
        return R.color.status_bar_color;
    }
}

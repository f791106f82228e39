/*
 * Base dialog that passes content setup, key events, title, show and stop notifications to a
 * controller that subclasses replace in their constructors. Because onCreate runs after
 * construction, installContent and setupWindow reach the replacement. It also caps the window
 * height on focus gain. The owner context, which builders set after construction, decides how
 * isLandscape reads orientation.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import app.message.dialog.BaseAlertController;

class BaseDialog extends Dialog {
    @SuppressWarnings("unused")
    private static final String TAG = BaseDialog.class.getSimpleName();
    protected BaseAlertController controller;
    /**
     * Field initializers run after the Dialog constructor, so this holds the window that
     * constructor created.
     */
    protected Window window = getWindow();
    protected WindowManager windowManager;
    private Context ownerContext;

    BaseDialog(Context context,
               int themeResId,
               int themeAttrId,
               int defaultThemeId,
               boolean createContext) {
        super(context,
              createContext ? resolveThemeId(context,
                                             themeResId,
                                             themeAttrId,
                                             defaultThemeId) : 0);

        controller = new BaseAlertController(getContext(), this, getWindow());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Ids below 0x01000000, such as 0, are replaced by the theme's value for attrId. If the theme
     * leaves that unset (resolved id 0), defaultId is used.
     */
    static int resolveThemeId(Context context, int themeResId, int attrId, int defaultId) {
        // Values from 0x01000000 upwards are already resource ids
        if (themeResId < 0x01000000) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(attrId, outValue, true);
            themeResId = outValue.resourceId;
            if (themeResId == 0) {
                themeResId = defaultId;
            }
        }
        return themeResId;
    }

    /**
     * For an Activity owner, the rotation argument is ignored: the configuration must be landscape
     * and the Activity must not be in multi-window mode. For any other owner, rotation 90 or 270
     * counts as landscape.
     */
    public boolean isLandscape(int orientation) {
        Context context = getOwnerContext();
        if (context == null) {
            return false;
        }

        if (getOwnerContext() instanceof Activity) {
            Activity activity = (Activity) getOwnerContext();
            Resources res = activity.getResources();
            return (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && !activity.isInMultiWindowMode();
        }

        return (orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
        controller.setupWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; a true result consumes the event.
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int height = controller.getMaxHeight();
        // A non-positive max height turns the cap off. With an 800 px limit, a 1000 px decor view
        // gets height 800, while a 600 px one is left as is.
        hasFocus &= height > 0;
        if (hasFocus) {
            View view = window.getDecorView();
            if ((view != null) && (view.getHeight() > height)) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = height;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void show() {
        super.show();
        controller.onShow();
    }

    public ListView getListView() {
        return controller.getListView();
    }

    public Context getOwnerContext() {
        return ownerContext;
    }

    public void setOwnerContext(Context ownerContext) {
        this.ownerContext = ownerContext;
    }
}

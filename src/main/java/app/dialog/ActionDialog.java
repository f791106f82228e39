/*
 * Shows a bottom-anchored action sheet whose list and content are run by an AlertController.
 * ActionDialogBuilder collects settings in an AlertParamsBuilder, applies them to a new dialog's
 * controller and then sets the owner context, which the width, tablet-height and isLandscape logic
 * read. On show, full-screen mode switches the window to the centered size. Otherwise the window
 * is pinned near the bottom edge and gets an animation chosen by list length. Each time the window
 * gains focus, its height is capped again: by a screen fraction on tablets, or by the controller's
 * limits otherwise.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.message.dialog.AlertController;
import util.DeviceUtils;
import zui.platform.R;

@SuppressWarnings("SameParameterValue, unused")
public class ActionDialog extends BaseDialog {
    private final int defaultFlag = 9;
    /**
     * Pixel margin from the screen edges, read once at construction. It is the y offset, the x
     * offset in landscape, and is subtracted twice (once per side) in every width cap.
     */
    private int bottomOffset;
    /**
     * Changed only through setFullScreen. It selects the center height limits in updateHeight and
     * makes show skip bottom placement and list-based animation.
     */
    private boolean fullScreen;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean tabletMode = false;

    ActionDialog(Context context,
                         int themeResId,
                         boolean createContext,
                         boolean extraFlag) {
        super(context,
              themeResId,
              R.attr.actionDialogTheme,
              R.style.Theme_Zui_ActionDialog,
              createContext);

        // The builder passes true and sets the owner context afterwards; this branch gives an
        // owner context to callers that construct directly.
        if (!createContext) {
            setOwnerContext(context);
        }

        // This replaces the BaseAlertController that BaseDialog created. Every cast to
        // AlertController in this class depends on this assignment.
        controller = new AlertController(getContext(), this, getWindow(), extraFlag);
        Resources res = context.getResources();
        bottomOffset = res.getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);

        tabletMode = (DeviceUtils.isTabletMode());
    }

    /**
     * Called only in full-screen mode. On a tablet with an owner context, the width is the smaller
     * of the center width and 400/700 of the owner's screen width. For example, 1400 px gives 400
     * * 1400 / 700 = 800, so a 900 px center width becomes 800. Multiplying before dividing keeps
     * integer precision.
     */
    private void updateWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = ((AlertController) controller).getCenterWidth();
        if (getOwnerContext() != null) {
            Resources res = getOwnerContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            if (tabletMode) {
                params.width = Math.min(400 * dm.widthPixels / 700, width);
            } else {
                params.width = width;
            }
        } else {
            params.width = width;
        }
        getWindow().setAttributes(params);
    }

    /**
     * Shrinks the window to a limit picked by the full-screen flag and orientation. It never grows
     * the window: a decor view already within the limit is left alone. It runs after the base
     * handler's cap with the plain max height.
     */
    private void updateHeight() {
        int orientation = windowManager.getDefaultDisplay().getRotation();

        int height;
        if (fullScreen) {
            if (isLandscape(orientation)) {
                height = ((AlertController) controller).getCenterMaxHeightHorizontal();
            } else {
                height = ((AlertController) controller).getCenterMaxHeight();
            }
        } else {
            if (isLandscape(orientation)) {
                height = controller.getLandscapeMaxHeight();
            } else {
                height = controller.getMaxHeight();
            }
        }

        View view = window.getDecorView();
        if ((view != null) && (view.getHeight() > height)) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = height;
            window.setAttributes(params);
        }
    }

    /**
     * Pins the window bottomOffset pixels above the bottom edge. When DeviceUtils.checkVersion
     * accepts "11.5" and the dialog is landscape, it also moves to the bottom-right corner with
     * the same x margin.
     */
    private void updateLayoutPosition() {
        int orientation = windowManager.getDefaultDisplay().getRotation();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int gravity = Gravity.BOTTOM;
        if (DeviceUtils.checkVersion("11.5")) {
            if (isLandscape(orientation)) {
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                attrs.x = bottomOffset;
            }
        }
        getWindow().setGravity(gravity);
        attrs.y = bottomOffset;
        View dialogView = window.getDecorView();
        if (dialogView != null) {
            // The width is rewritten only when the current decor width fits the screen minus both
            // margins; a wider decor view keeps its width.
            if (dialogView.getWidth() <= (displayMetrics.widthPixels - bottomOffset * 2)) {
                int calcWidth;
                // This test reads the raw display rotation, not isLandscape, so for an Activity
                // owner it can disagree with the gravity choice above.
                if ((orientation == Surface.ROTATION_90) || orientation == Surface.ROTATION_270) {
                    calcWidth = ((AlertController) controller).getDialogMinWidthMajor();
                } else {
                    calcWidth = controller.getMaxHeight();
                }

                // Caps the width at the available span. For example, a 1080 px screen with a 24 px
                // offset allows 1080 - 48 = 1032, so 1200 becomes 1032.
                if (calcWidth < (displayMetrics.widthPixels - bottomOffset*2)) {
                    attrs.width = calcWidth;
                } else {
                    attrs.width = displayMetrics.widthPixels - bottomOffset * 2;
                }
            }
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Caps the height at 450/516 of the owner's screen height; for example, 2064 px gives 450 *
     * 2064 / 516 = 1800. It does nothing without an owner context or when the decor view is
     * already short enough.
     */
    private void updateTabletHeight() {
        if (getOwnerContext() != null) {
            Resources res = getOwnerContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            View dialogView = window.getDecorView();
            int height = 450 * dm.heightPixels / 516;
            if ((dialogView != null) && (dialogView.getHeight() > height)) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = height;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Picks the window animation from orientation and list size. One or two items get the short
     * style, three to five the medium one, and zero or six and more the long one. With no list
     * view the medium style is used. A list view with no adapter leaves the animation unchanged.
     */
    private void applyWindowAnimation() {
        int shortWindowStyle, middleWindowStyle, longWindowStyle;

        int orientation = windowManager.getDefaultDisplay().getRotation();
        if (isLandscape(orientation)) {
            shortWindowStyle = R.style.ActionBarShortMenuForLandscape;
            middleWindowStyle = R.style.ActionBarMediumMenuForLandscape;
            longWindowStyle = R.style.ActionBarLongMenuForLandscape;
        } else {
            shortWindowStyle = R.style.ActionBarShortMenu;
            middleWindowStyle = R.style.ActionBarMediumMenu;
            longWindowStyle = R.style.ActionBarLongMenu;
        }

        ListView listView = getListView();
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                if (count > 0 && count < 3) {
                    getWindow().setWindowAnimations(shortWindowStyle);
                } else if (count >= 3 && count < 6) {
                    getWindow().setWindowAnimations(middleWindowStyle);
                } else {
                    getWindow().setWindowAnimations(longWindowStyle);
                }
            }
        }
        else {
            getWindow().setWindowAnimations(middleWindowStyle);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        ((AlertController) controller).applyCenterHeight(fullScreen);
    }

    @Override
    protected void onStop() {
        ((AlertController) controller).refreshCheckableList();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            if (tabletMode) {
                updateTabletHeight();
            } else {
                updateHeight();
            }
        }
    }

    @Override
    public void show() {
        // The base show runs first: on first show it creates the content, and it calls the
        // controller's onShow before the window attributes below are changed.
        super.show();

        if (DeviceUtils.isFullScreenMode()) {
            setFullScreen(true);
            updateWidth();
        }

        if (!fullScreen) {
            updateLayoutPosition();
        }
        window.setBackgroundDrawableResource(R.drawable.dialog_background_zui);

        if (!fullScreen) {
            applyWindowAnimation();
        } else {
            getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
        }
    }

    public interface ActionDialogMenuListener {
        void onMenuReady(Menu menu, View anchorView);
        void onMenuItemSelected(MenuItem menuItem);
    }

    /***
     * Builder class. Allows constructing ActionDialog objects.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public static class ActionDialogBuilder {
        private final AlertController.AlertParamsBuilder params;
        private int themeResId;
        private boolean extraFlag;

        public ActionDialogBuilder(Context context) {
            this(context, BaseDialog.resolveThemeId(context, 0,
                    R.attr.actionDialogTheme,
                    R.style.Theme_Zui_ActionDialog));
        }

        public ActionDialogBuilder(Context context, int themeResId) {
            this.themeResId = BaseDialog.resolveThemeId(
                    context,
                    themeResId,
                    R.attr.actionDialogTheme,
                    R.style.Theme_Zui_ActionDialog);
            params = new AlertController.AlertParamsBuilder(new ContextThemeWrapper(context, this.themeResId));
            params.ownerContext = context;
        }

        public ActionDialogBuilder setCustomView (View view) {
            params.view = view;
            params.viewLayoutResId = 0;
            return this;
        }

        public ActionDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public ActionDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        public ActionDialogBuilder setMenuCallback(ActionDialogMenuListener listener) {
            params.itemListener = listener;
            return this;
        }

        public ActionDialogBuilder setButton (int textId, DialogInterface.OnClickListener listener) {
            // The text is loaded at once from the themed context, so textId must be a string
            // resource available there.
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public ActionDialog build() {
            // The theme id is already resolved, and a real resource id at or above 0x01000000
            // passes through resolveThemeId unchanged.
            final ActionDialog dialog = new ActionDialog(
                    params.context,
                    themeResId,
                    true,
                    extraFlag);

            params.apply(((AlertController) dialog.controller));
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also cancels on an outside touch; the builder has no separate
            // setting for that.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);

            // Set last, so that updateWidth, updateTabletHeight and isLandscape read the caller's
            // context.
            dialog.setOwnerContext(params.ownerContext);
            return dialog;
        }
    }
}

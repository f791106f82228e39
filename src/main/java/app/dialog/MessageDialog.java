/*
 * Shows a message dialog whose content, buttons and choice lists are handled by a
 * MessageDialogController installed in place of the base controller. MessageDialogBuilder fills
 * the controller's Builder. create applies it, wires the cancel, dismiss and key listeners, and
 * sets the full-screen flag and owner context. show chooses a centered full-screen layout or a
 * bottom-anchored one from view type, orientation and full-screen mode. It then sizes, positions
 * and animates the window and sets the controller's horizontal flag. On each focus gain, the
 * window height is capped again.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.message.dialog.BaseAlertController;
import app.message.dialog.MessageDialogController;
import util.DeviceUtils;
import zui.platform.R;

public class MessageDialog extends BaseDialog {
    private final int defaultFlag = 9;
    private int bottomOffset;
    private boolean fullScreen;
    /**
     * Last cap computed by updateHeight or updateTabletHeight.
     */
    private int dialogHeight;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean tabletMode = false;

    MessageDialog(Context context,
                  int themeResId,
                  boolean createContext) {
        super(context,
              themeResId,
              R.attr.messageDialogTheme,
              R.style.Theme_Zui_MessageDialog,
              createContext);

        controller = new MessageDialogController(getContext(), this, getWindow());
        Resources res = context.getResources();
        bottomOffset = res.getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);

        // The builder passes true and sets the owner context after construction; this branch
        // serves direct construction.
        if (!createContext) {
            setOwnerContext(context);
        }

        tabletMode = (DeviceUtils.isTabletMode());
    }

    /**
     * The phone case caps the width at the screen minus a bottomOffset margin per side. For
     * example, a 1100 px center width on a 1080 px owner screen with a 24 px offset becomes 1032.
     * Tablets take the smaller of the center width and 400/700 of the owner screen width. Without
     * an owner context, the default display's metrics give the cap.
     */
    private void updateWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = ((MessageDialogController) controller).getCenterWidth();
        if (getOwnerContext() != null) {
            Resources res = getOwnerContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            if (tabletMode) {
                params.width = Math.min(400 * dm.widthPixels / 700, width);
            } else {
                if (width < (dm.widthPixels - bottomOffset*2)) {
                    params.width = width;
                } else {
                    params.width = dm.widthPixels - bottomOffset * 2;
                }
            }
        } else {
            if (width < (displayMetrics.widthPixels - bottomOffset*2)) {
                params.width = width;
            } else {
                params.width = displayMetrics.widthPixels - bottomOffset*2;
            }
        }
        getWindow().setAttributes(params);
    }

    /**
     * Shrinks the window to the controller's landscape or portrait max height when the decor view
     * is taller; it never grows the window.
     */
    private void updateHeight() {
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        View view = window.getDecorView();

        int orientation = windowManager.getDefaultDisplay().getRotation();
        if (isLandscape(orientation)) {
            dialogHeight = controller.getLandscapeMaxHeight();
        } else {
            dialogHeight = controller.getMaxHeight();
        }

        if ((view != null) && (view.getHeight() > dialogHeight)) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = dialogHeight;
            window.setAttributes(params);
        }
    }

    private void updateLayoutPosition() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        int orientation = windowManager.getDefaultDisplay().getRotation();
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        int gravity = Gravity.BOTTOM;
        if (DeviceUtils.checkVersion("11.5")) {
            if (isLandscape(orientation)) {
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                attrs.x = bottomOffset;
            }
        }
        getWindow().setGravity(gravity);
        attrs.y = bottomOffset;
        // The full available width is the default, and it stays when the decor view is wider than
        // that span.
        attrs.width = displayMetrics.widthPixels - bottomOffset*2;
        View dialogView = window.getDecorView();
        if (dialogView != null) {
            if (dialogView.getWidth() <= (displayMetrics.widthPixels - bottomOffset * 2)) {
                int calcWidth;
                // Raw rotation, not isLandscape, decides which controller value becomes the width.
                if ((orientation == Surface.ROTATION_90)
                        || (orientation == Surface.ROTATION_270)) {
                    calcWidth = ((MessageDialogController) controller).getDialogWidth();
                } else {
                    calcWidth = controller.getMaxHeight();
                }
                // Example: with a 1080 px screen and a 24 px offset the cap is 1032, so 900 stays
                // 900.
                if (calcWidth < (displayMetrics.widthPixels - bottomOffset*2)) {
                    attrs.width = calcWidth;
                }
                else {
                    attrs.width = displayMetrics.widthPixels - bottomOffset*2;
                }
            }
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Tablet cap of 450/516 of the owner screen height; for example, 2064 px gives 1800. The
     * positive check skips the cap when the result is 0.
     */
    private void updateTabletHeight() {
        if (getOwnerContext() != null) {
            Resources res = getOwnerContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            View dialogView = window.getDecorView();
            dialogHeight = 450 * dm.heightPixels / 516;
            if ((dialogView != null) && (dialogHeight > 0) &&
                    (dialogView.getHeight() > dialogHeight)) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = dialogHeight;
                window.setAttributes(params);
            }
        }
    }

    /**
     * create calls this with the builder's value, and show may change it again before and after
     * showing.
     */
    public void setFullScreen(boolean value) {
        this.fullScreen = value;
        ((MessageDialogController) controller).setCenterLayout(fullScreen);
    }

    /**
     * Uses the same count thresholds: one or two items short, three to five medium, otherwise
     * long. Without a list view, view type 3 gets the long style and any other type the medium
     * one. A list without an adapter sets nothing.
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
                if (count > 0 && count < 3)
                    getWindow().setWindowAnimations(shortWindowStyle);
                else if (count >= 3 && count < 6)
                    getWindow().setWindowAnimations(middleWindowStyle);
                else
                    getWindow().setWindowAnimations(longWindowStyle);
            }
        }
        else if (((MessageDialogController) controller).getViewType() == 3) {
            getWindow().setWindowAnimations(longWindowStyle);
        }
        else {
            getWindow().setWindowAnimations(middleWindowStyle);
        }
    }

    @Override
    public void dismiss() {
        ((MessageDialogController) controller).cancelClearError();
        super.dismiss();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        ((MessageDialogController) controller).setOnCheckedChangeListener(listener);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called. The dialog cancels only when
        // triggerNegativeButton returns true; otherwise back is ignored.
        if (((MessageDialogController) controller).triggerNegativeButton()) {
            cancel();
        }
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

        // Rotation is read once, before showing, and reused by every check below.
        int orientation = windowManager.getDefaultDisplay().getRotation();

        if (DeviceUtils.checkVersion("11.5")) {
            // For view type 2, when DeviceUtils.checkVersion accepts "11.5", the full-screen flag
            // follows orientation before the window appears: landscape goes centered, portrait
            // bottom-anchored.
            if (((MessageDialogController) controller).getViewType() == 2) {
                if (isLandscape(orientation)) {
                    setFullScreen(true);
                } else {
                    setFullScreen(false);
                }
            }
        }

        super.show();

        // Full-screen mode overrides the choice above, after the base show.
        if (DeviceUtils.isFullScreenMode()) {
            setFullScreen(true);
            updateWidth();
        }

        // The horizontal flag is set afresh on every show: true only for a landscape dialog that
        // is not full screen.
        if ((isLandscape(orientation)) && !fullScreen) {
            ((MessageDialogController) controller).setHorizontal(true);
        } else {
            ((MessageDialogController) controller).setHorizontal(false);
        }

        if (tabletMode) {
            ((MessageDialogController) controller).setKeepSoftInput(true);
        }

        // Bottom dialogs are positioned and animated by list size. Full-screen ones get the center
        // width (a second time in full-screen mode) and the fixed dialog animation.
        if (!fullScreen) {
            updateLayoutPosition();
            applyWindowAnimation();
        } else {
            updateWidth();
            getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
        }

        ((MessageDialogController) controller).clearDefaults();
    }

    public interface MessageDialogListener {
        void onMessageAction(View view, CharSequence actionKey, CharSequence actionValue);
    }

    /***
     * Builder class. Allows constructing MessageDialog objects.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess", "unused"})
    public static class MessageDialogBuilder {
        private final MessageDialogController.Builder params;
        private int themeResId;

        public MessageDialogBuilder(Context context) {
            this(context, BaseDialog.resolveThemeId(
                    context,
                    0,
                    R.attr.messageDialogTheme,
                    R.style.Theme_Zui_MessageDialog));
        }

        public MessageDialogBuilder(Context context, int themeResId) {
            this.themeResId = BaseDialog.resolveThemeId(
                    context,
                    themeResId,
                    R.attr.messageDialogTheme,
                    R.style.Theme_Zui_MessageDialog);

            params = new MessageDialogController.Builder(new ContextThemeWrapper(context, this.themeResId));
            params.ownerContext = context;
        }

        public Context getContext() {
            return params.context;
        }

        // The same flag is passed to setCancelable in create, so false affects more than outside
        // touches.
        public MessageDialogBuilder setCancelOnTouchOutside(boolean canceledOnTouchOutside){
            params.cancelable = canceledOnTouchOutside;
            return this;
        }

        public MessageDialogBuilder setIconAndTitle(Drawable icon, CharSequence charSequence) {
            params.iconDrawable = icon;
            params.iconText = charSequence;
            return this;
        }

        public MessageDialogBuilder setIcon(Drawable icon) {
            // Passes a null title, which clears text set earlier by setIconAndTitle.
            setIconAndTitle(icon, null);
            return this;
        }

        public MessageDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        // Java resolves field access by static type, so the cast makes this write go to the field
        // declared in BaseAlertController.AlertParams; the same holds for items below.
        public MessageDialogBuilder setMessage(CharSequence message) {
            ((BaseAlertController.AlertParams) params).message = message;
            return this;
        }

        public MessageDialogBuilder setMultiChoiceItems(CharSequence[] items,
                                                        boolean[] checkedItems,
                                                        DialogInterface.OnMultiChoiceClickListener listener) {
            ((BaseAlertController.AlertParams) params).items = items;
            params.onCheckboxClickListener = listener;
            params.checkedItems = checkedItems;
            // Multi-choice and single-choice items share the items field, so the later call's
            // items win.
            params.isMultiChoice = true;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(CharSequence text,
                                                      DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public MessageDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralButtonText = text;
            params.neutralButtonListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(CharSequence text,
                                                      DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public MessageDialogBuilder setSingleChoiceItems(CharSequence[] items,
                                                         int checkedItem,
                                                         DialogInterface.OnClickListener listener) {
            ((BaseAlertController.AlertParams) params).items = items;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        public MessageDialogBuilder setCustomView (View view) {
            params.view = view;
            params.viewLayoutResId = 0;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(
                    params.context, themeResId, true
            );

            params.apply(((MessageDialogController) dialog.controller));
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // A key listener is set on the dialog only when one was supplied.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }

            dialog.setFullScreen(params.fullScreen);

            // Set last, because updateWidth, updateTabletHeight and isLandscape read the owner
            // context.
            dialog.setOwnerContext(params.ownerContext);

            return dialog;
        }
    }
}

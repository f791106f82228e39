/*
 * Shows a popup placed against an anchor view or rectangle, driven by an
 * app.message.dialog.FloatDialog controller that replaces the base controller in the constructor.
 * The showAtOffset, showFromView and showAnchoredTo entry points each push one setting into the
 * controller and then call the next, ending in showWithRect. showWithRect positions the popup
 * before the window is shown and animates it afterwards. FloatDialogBuilder stores settings in the
 * controller's Builder, applies them to a new dialog and sets the owner context that isLandscape
 * reads.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import zui.platform.R;

public class FloatDialog extends BaseDialog {
    private static final String TAG = FloatDialog.class.getSimpleName();

    FloatDialog(Context context,
                int themeResId,
                boolean createContext) {
        super(context,
              themeResId,
              R.attr.floatDialogTheme,
              R.style.Theme_Zui_FloatDialog,
              createContext);
        controller = new app.message.dialog.FloatDialog(getContext(), this, getWindow());

        if (!createContext) {
            setOwnerContext(context);
        }
    }

    /**
     * Order matters here. Orientation and anchor position reach the controller before the window
     * is shown, and the animation starts only after the base show, including the controller's
     * onShow, has returned. The inherited show() skips all three controller steps.
     */
    public void showWithRect(Rect anchorRect) {
        int orientation = windowManager.getDefaultDisplay().getRotation();

        ((app.message.dialog.FloatDialog) controller).setLandscape(isLandscape(orientation));
        ((app.message.dialog.FloatDialog) controller).showAtAnchor(anchorRect);

        super.show();

        ((app.message.dialog.FloatDialog) controller).showAnimated(anchorRect);
    }

    public void showAnchoredTo(View anchorView) {
        Rect rect = new Rect();
        // The anchor's visible area in screen coordinates becomes the placement rectangle.
        anchorView.getGlobalVisibleRect(rect);

        ((app.message.dialog.FloatDialog) controller).setCustomView(anchorView);

        showWithRect(rect);
    }

    /**
     * Offsets are stored on the controller before taking the same path as showFromView.
     */
    public void showAtOffset(View anchorView, int xOffset, int yOffset, boolean suppress) {
        ((app.message.dialog.FloatDialog) controller).setExtraOffset(xOffset, yOffset);
        showFromView(anchorView, suppress);
    }

    public void showFromView(View anchorView, boolean suppress) {
        ((app.message.dialog.FloatDialog) controller).setSuppressed(suppress);
        showAnchoredTo(anchorView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dimming is removed only after the base onCreate has installed the content and set up the
        // window.
        super.onCreate(savedInstanceState);

        ((app.message.dialog.FloatDialog) controller).removeDimming();
    }

    @Override
    protected void onStop() {
        ((app.message.dialog.FloatDialog) controller).reset();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public interface FloatDialogMenuListener {
        void onMenuReady(Menu menu, View anchorView);
        void onMenuItemSelected(MenuItem menuItem);
    }

    /***
     * Builder class. Allows constructing FloatDialog objects.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess", "unused"})
    public static class FloatDialogBuilder {
        private final app.message.dialog.FloatDialog.Builder params;
        private int themeResId;

        public FloatDialogBuilder(Context context) {
            this(context, BaseDialog.resolveThemeId(
                    context,
                    0,
                    R.attr.floatDialogTheme,
                    R.style.Theme_Zui_FloatDialog));
        }

        public FloatDialogBuilder(Context context, int themeResId) {
            this.themeResId = BaseDialog.resolveThemeId(
                    context,
                    themeResId,
                    R.attr.floatDialogTheme,
                    R.style.Theme_Zui_FloatDialog);

            params = new app.message.dialog.FloatDialog.Builder(new ContextThemeWrapper(context, this.themeResId));
            params.ownerContext = context;
        }

        public FloatDialogBuilder setBackground(Drawable background) {
            params.background = background;
            return this;
        }

        public FloatDialogBuilder setMenuCallback(FloatDialogMenuListener listener) {
            params.itemListener = listener;
            return this;
        }

        // Works like setMenuCallback, but also stores a custom view in the params.
        public FloatDialogBuilder setMenuCallbackWithView(FloatDialogMenuListener listener,
                                                          View customView) {
            params.itemListener = listener;
            params.customView = customView;
            return this;
        }

        public FloatDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        // setItems and setAdapter share onClickListener, so the listener from the later call wins.
        public FloatDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        public FloatDialogBuilder setDismissListener(DialogInterface.OnDismissListener dialogDismissListener) {
            params.onDismissListener = dialogDismissListener;
            return this;
        }

        public FloatDialogBuilder setHideTitle(boolean hide) {
            params.hideTitle = hide;
            return this;
        }

        public FloatDialog create() {
            final FloatDialog dialog = new FloatDialog(
                    params.context, themeResId, true
            );

            // Params are applied to the controller first; cancel and dismiss listeners follow, and
            // the owner context is set last.
            params.applyTo(((app.message.dialog.FloatDialog) dialog.controller));
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);

            dialog.setOwnerContext(params.ownerContext);

            return dialog;
        }
    }
}

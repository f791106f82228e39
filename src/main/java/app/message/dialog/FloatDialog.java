/*
 * Places a dialog window beside an anchor rectangle and sizes it to fit the menu items, using the
 * measured sizes of the adapter's item views. A caller sets landscape, offsets and other options,
 * then calls showAtAnchor, which measures the width, works out the coordinates, height and entry
 * animation in computePosition, and builds a rounded background bitmap with a shadow margin.
 * showAnimated then writes the stored coordinates into the window attributes, shows a
 * non-touchable popup over the anchor, and sets the animation. The Builder copies its settings
 * into the dialog and, when a menu listener is given but no items or adapter, lets that listener
 * fill a fresh menu. A click on an item either expands a submenu and shows the dialog again, or
 * reports the chosen menu item.
 */
package app.message.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syteza.internal.menu.MenuBuilder;
import util.DeviceUtils;
import zui.platform.R;
import zui.widget.MenuAdapter;

public class FloatDialog extends BaseAlertController implements DialogInterface.OnClickListener {
    private static final String TAG = FloatDialog.class.getSimpleName();

    /**
     * Background of the anchor popup when no background drawable was supplied; its alpha of 230
     * out of 255 leaves it slightly translucent.
     */
    private static final int fallbackBackgroundColor = Color.argb(230, 250, 250, 250);

    /**
     * Static, so it is shared by all instances; each constructor overwrites it when a divider
     * exists, and measureListHeight adds it once per item.
     */
    private static int dividerHeight = 0;

    /**
     * Static, so each constructor overwrites the value for all instances.
     */
    private static int actionBarHeight;

    // top position of dialog;
    private int windowY = -1;

    // left position of dialog;
    private int windowX = -1;
    private Drawable divider;

    private WindowManager windowManager;
    private MenuBuilder menu;
    private MenuAdapter adapter;
    private boolean landscape;
    private int contentHeight;
    private ListView listView;

    /**
     * When set without items or an adapter, this listener fills the menu through onMenuReady and
     * receives item selections.
     */
    private app.dialog.FloatDialog.FloatDialogMenuListener itemListener;

    /**
     * Set by showAtAnchor and read by computePosition, createPopupWindow and showWindow, so
     * showAtAnchor must run before showAnimated.
     */
    private Rect anchorRect;
    /**
     * When non-null, its x replaces the centred x in computePosition; its y is never read here.
     */
    private Point anchorPoint;
    private int initialX = -1;
    private int initialY = -1;

    private final int statusBarHeight;
    private final int statusBarHeightLandscape;
    /**
     * When true, showWindow returns before it creates or shows the anchor popup.
     */
    private boolean suppressed;

    private Drawable background;

    private View customView;

    /**
     * Created lazily by showWindow and set back to null by dismissPopup, so the next show builds
     * it again at the current anchor size.
     */
    private PopupWindow popupWindow;

    private int topMargin;
    private int bottomMargin;
    private boolean forceFullWidth;
    private int maxHeight;
    /**
     * Caps the list height instead of maxHeight when the dialog is landscape and forceFullWidth is
     * set.
     */
    private int maxHeightHorizontal;
    /**
     * Starts at minWidth and is replaced in showAtAnchor; it includes shadowPadding on both sides,
     * because the background bitmap is width minus twice shadowPadding.
     */
    private int width;

    private int dialogBackgroundColor;
    private int verticalPadding;
    private int minWidth;
    private int maxWidth;
    /**
     * Set by setExtraOffset; computePosition shifts the anchor's reference point by these before
     * it clamps.
     */
    private int extraOffsetX;
    private int extraOffsetY;

    private final int itemPadding;
    private int anchorMaskLayout;
    /**
     * Static and zero here; measureListHeight subtracts it from the result.
     */
    private static int extraPadding = 0;
    private Drawable maskBackground;
    /**
     * Static, so the last constructed dialog's radius is the one every instance uses in
     * createRoundedBitmap.
     */
    private static int cornerRadius;
    /**
     * Margin drawn around the content background on every side, and added as padding to
     * parentPanel.
     */
    private int shadowPadding;

    /**
     * Holds the settings a caller gives before the dialog exists; applyTo copies them in and then
     * runs the base apply.
     */
    public static class Builder extends BaseAlertController.AlertParams {
        public boolean suppressed;
        public int maxHeight;
        public int maxWidth;
        public app.dialog.FloatDialog.FloatDialogMenuListener itemListener;
        public boolean forceFullWidth;
        public Point anchorPoint;
        public int initialX = -1;
        public int initialY = -1;
        public Drawable background;
        public View customView;

        public Builder(Context context) {
            super(context);
            // Builders are cancelable unless the caller changes this.
            cancelable = true;
        }

        /**
         * dialog.itemListener and customView must be copied before the menu branch, because that
         * branch calls onMenuReady through the dialog. Setting this.adapter and onClickListener
         * before super.apply gives the base class the menu adapter and makes the dialog its click
         * handler. The size limits only override the theme values when they are positive.
         */
        public void applyTo(FloatDialog dialog) {
            dialog.initialX = initialX;
            dialog.initialY = initialY;
            dialog.background = background;
            dialog.customView = customView;
            dialog.itemListener = itemListener;
            dialog.anchorPoint = anchorPoint;
            dialog.suppressed = suppressed;
            if (items == null && this.adapter == null && this.itemListener != null) {
                dialog.menu = new MenuBuilder(context);
                dialog.itemListener.onMenuReady(dialog.menu, dialog.customView);
                dialog.adapter.setMenu(dialog.menu);
                this.adapter = dialog.adapter;
                this.onClickListener = dialog;
            }
            dialog.forceFullWidth = forceFullWidth;
            if (maxHeight > 0) dialog.maxHeight = maxHeight;
            if (maxWidth > 0) dialog.maxWidth = maxWidth;
            super.apply(dialog);
        }
    }

    public FloatDialog(Context context, DialogInterface di,
                       Window window) {
        super(context, di, window);
        //获取自定义的属性值
        TypedArray a = context.obtainStyledAttributes(
                null, R.styleable.FloatDialog, R.attr.floatDialogStyle, 0);
        layoutResId = a.getResourceId(R.styleable.FloatDialog_android_layout,
                R.layout.float_dialog);
        listItemLayoutResId = a.getResourceId(R.styleable.FloatDialog_listItemLayoutX,
                R.layout.select_dialog_item_left_alignment);
        divider = a.getDrawable(R.styleable.FloatDialog_android_listDivider);
        maxHeight = a.getDimensionPixelSize(R.styleable.FloatDialog_android_maxHeight,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_height_zui));
        verticalPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_verticalPadding,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_vertical_padding_zui));
        minWidth = a.getDimensionPixelSize(R.styleable.FloatDialog_android_minWidth,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_min_width_zui));
        width = minWidth;
        maxWidth = a.getDimensionPixelSize(R.styleable.FloatDialog_android_maxWidth,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_width_zui));
        topMargin = a.getDimensionPixelSize(R.styleable.FloatDialog_topMargin,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_zui));
        bottomMargin = a.getDimensionPixelSize(R.styleable.FloatDialog_bottomMargin,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_zui));
        anchorMaskLayout = a.getResourceId(R.styleable.FloatDialog_anchorMaskWinLayout,
                R.layout.float_dialog_anchor_mask_window);
        maskBackground = a.getDrawable(R.styleable.FloatDialog_maskWinBackground);
        // Falls back to the platform drawable when the style gives none, so maskBackground is set
        // before any show.
        if (maskBackground == null) {
            maskBackground = context.getResources().getDrawable(R.drawable.float_dialog_mask_window_bg);
        }
        dialogBackgroundColor = a.getColor(R.styleable.FloatDialog_dialogBackgroundColor,
                context.getResources().getColor(R.color.float_dialog_background_color));

        shadowPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_shadowPadding,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_shadow_padding_zui));
        itemPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_listItemPadding,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_item_padding_zui));

        cornerRadius = a.getDimensionPixelSize(R.styleable.FloatDialog_cornerRadiusZui,
                context.getResources().getDimensionPixelSize(R.dimen.common_corner_radius_zui));

        // The adapter is created here so Builder.applyTo can give it the menu.
        adapter = new MenuAdapter(context, listItemLayoutResId);
        // Recycled only after every attribute above has been read.
        a.recycle();

        TypedValue abValue = new TypedValue();
        // Use default in case theme is missing definition
        int actionBarSizeId = R.dimen.action_bar_default_height_zui;
        // If the theme resolves actionBarSize, its resource id replaces the default dimension.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, abValue, true)) {
            actionBarSizeId = abValue.resourceId;
        }
        actionBarHeight = context.getResources().getDimensionPixelSize(actionBarSizeId);
        // Both status bar heights are read by name, with 0 passed as the default.
        statusBarHeight = DeviceUtils.getIntValue("status_bar_height", 0);
        statusBarHeightLandscape = DeviceUtils.getIntValue("status_bar_height_landscape", 0);
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        }
        maxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_height_zui_horizontal);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Pads the panel by shadowPadding on the left and right and by twice that on the top and
     * bottom; nothing happens if the layout has no parentPanel.
     */
    private void applyPadding() {
        final View parentPanel = window.findViewById(
                R.id.parentPanel);

        if (parentPanel != null) {
            parentPanel.setPadding(shadowPadding, shadowPadding * 2, shadowPadding, shadowPadding * 2);
        }
    }

    /**
     * Stays 0 until updateAnimation picks a style; a centred layout keeps whatever style was
     * picked before.
     */
    int animationStyle = 0;

    // 根据对话框的位置，设置相应的动画效果
    private void updateAnimation(float offsetX, float offsetY) {
        // 放在屏幕内的中间
        if (offsetX == 0.5f && offsetY == 0.5f) {
            return;
        }
        if (offsetX == 1.0f) {
            if (offsetY == 1.0f) {
                // 动画效果：右下
                animationStyle = R.style.FloatDialogRightBottomAnim;
            } else {
                // 动画效果：右上
                animationStyle = R.style.FloatDialogRightTopAnim;
            }
        } else {
            if (offsetY == 1.0f) {
                // 动画效果：左下
                animationStyle = R.style.FloatDialogLeftBottomAnim;
            } else {
                // 动画效果：左上
                animationStyle = R.style.FloatDialogLeftTopAnim;
            }
        }
    }

    /**
     * The popup is placed at the anchor's top-left corner relative to the decor view, and it is
     * sized to the anchor, so it covers the anchor exactly.
     */
    private void showWindow() {
        if (suppressed) {
            return;
        }
        if (popupWindow == null) {
            createPopupWindow();
        }
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(window.getDecorView(), Gravity.LEFT | Gravity.TOP, anchorRect.left, anchorRect.top);
    }


    // 创建圆角图片
    private Bitmap createRoundedBitmap(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        float roundPx = cornerRadius;
        paint.setAntiAlias(true);
        // Clears the new bitmap to transparent, so only the rounded rectangle has coverage.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the opaque alpha matters here, since SRC_IN then keeps the source pixels wherever
        // the rectangle was drawn, which leaves the corners transparent.
        paint.setColor(0xff888888);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Detaches the canvas from the bitmap that is returned.
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Grows the bitmap by shadowPadding on each side and stretches the mask drawable across the
     * whole area, then draws the source offset by shadowPadding. With width 200 and padding 10,
     * the result is 220 wide and the content covers x 10 to 210.
     */
    private Drawable createBackgroundDrawable(Bitmap source, int width, int height) {
        if (maskBackground instanceof Drawable) {
            int newWidth = width + shadowPadding * 2;
            int newHeight = height + shadowPadding * 2;
            Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Drawable background = maskBackground;
            background.setBounds(0, 0, newWidth, newHeight);
            background.draw(canvas);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(source, shadowPadding, shadowPadding, paint);
            canvas.setBitmap(null);
            Drawable drawable = new BitmapDrawable(context.getResources(), result);
            return drawable;
        } else {
            Drawable drawable = new BitmapDrawable(context.getResources(), source);
            return drawable;
        }
    }

    /**
     * Gravity LEFT|TOP makes params.x and params.y offsets from the top-left; y is windowY minus
     * the status bar height for the current orientation.
     */
    private void updateWindowLayout() {
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = windowX;
        if (landscape) {
            params.y = windowY - statusBarHeightLandscape;
        } else {
            params.y = windowY - statusBarHeight;
        }
        params.width = width;
        params.height = contentHeight;
        window.setAttributes(params);
    }

    /**
     * The cap is maxHeight, or the screen height minus the action bar on short screens, or
     * maxHeightHorizontal in landscape full width. Item heights plus dividers are summed, and the
     * item that overflows the cap is taken back out before the loop stops. With items of 48, a
     * divider of 1 and a cap of 100: 49, 98, then 147 is too much, so the list height is 98. It
     * then gets shadowPadding times four minus extraPadding, so a padding of 10 gives 138. An
     * empty adapter yields only the padding.
     */
    private int measureListHeight(int screenHeight, boolean landscapeFullWidth) {
        ListView list = getListView();
        int maxListHeight = maxHeight;
        if (isShortEnough(screenHeight)) {
            maxListHeight = screenHeight - actionBarHeight;
        }
        if (landscapeFullWidth) {
            maxListHeight = maxHeightHorizontal;
        }
        int listHeight = 0;

        if (list != null && listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Passing null as the convert view makes the adapter build a new view for each
                // measurement.
                View listItem = listAdapter.getView(i, null, list);
                if (listItem != null) {
                    listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    listHeight += listItem.getMeasuredHeight() + dividerHeight;
                    if (listHeight > maxListHeight) {
                        listHeight = (listHeight - listItem.getMeasuredHeight() - dividerHeight);
                        break;
                    }
                }
            }
        }
        return listHeight + shadowPadding * 2 - extraPadding + shadowPadding * 2;
    }

    /**
     * Takes the widest item, measured without limits, and adds itemPadding on both sides before
     * clamping. A widest item of 150 with padding 16 gives 182; with minWidth 200 the result is
     * 200.
     */
    private int measureListWidth() {
        ListView list = getListView();

        int listWidth = 0;

        if (list != null && listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, list);
                if (listItem != null) {
                    listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    if (listItem.getMeasuredWidth() > listWidth) {
                        listWidth = listItem.getMeasuredWidth();
                    }
                }
            }
        }
        listWidth += itemPadding * 2;

        if (listWidth >= minWidth) {
            return Math.min(listWidth, maxWidth);
        }
        return minWidth;
    }

    /**
     * Only takes effect if called before showAtAnchor, since computePosition reads these offsets.
     */
    public void setExtraOffset(int x, int y) {
        extraOffsetX = x;
        extraOffsetY = y;
    }

    /**
     * The width must be measured before computePosition, which needs it and sets contentHeight for
     * the mask. The rounded bitmap is the inner size, and createBackgroundDrawable adds
     * shadowPadding back on each side, giving width by contentHeight. Nothing is shown here;
     * showAnimated does that.
     */
    public void showAtAnchor(Rect anchor) {

        anchorRect = anchor;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        width = measureListWidth();
        computePosition(rotation);

        BitmapDrawable maskDrawable = createMaskDrawable();
        if (maskDrawable != null) {
            Bitmap srcBitmap = maskDrawable.getBitmap();
            Bitmap outBitmap = createRoundedBitmap(srcBitmap, width - shadowPadding * 2, contentHeight - shadowPadding * 2);

            window.setBackgroundDrawable(createBackgroundDrawable(outBitmap, width - shadowPadding * 2, contentHeight
                    - shadowPadding * 2));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which below menu.size() keeps positions outside the menu from reaching findItem.
        if (itemListener != null && menu != null && which < menu.size()) {
            // A submenu replaces the list contents. The dialog is then shown again at the same
            // anchor after a 10 ms delay, and the cast only holds when dialogInterface is a
            // app.dialog.FloatDialog.
            if (adapter.expandSubMenu(which)) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((app.dialog.FloatDialog) dialogInterface).showWithRect(anchorRect);
                    }
                }, 10);
            } else {
                // Turns the list position into an item id, then into the matching menu item.
                itemListener.onMenuItemSelected(menu.findItem(adapter.getItemIdAt(which)));
            }
        }
    }

    /**
     * Clearing FLAG_DIM_BEHIND and zeroing dimAmount leaves the content behind undimmed.
     */
    public void removeDimming() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    /**
     * Uses the windowX, windowY, width, contentHeight and anchorRect that showAtAnchor stored.
     */
    public void showAnimated(Rect anchor) {
        updateWindowLayout();
        showWindow();
        window.setWindowAnimations(animationStyle);
    }

    /**
     * List padding is cleared because the shadow spacing comes from parentPanel, which
     * applyPadding pads after the base setup.
     */
    @Override
    public void setupListView() {
        super.setupListView();
        listView = getListView();
        if (listView != null) {
            listView.setPadding(0, 0, 0, 0);
        }
        if (listView != null && divider != null) {
            listView.setDivider(divider);
        }
        applyPadding();
    }

    /**
     * Items are refreshed only for a dialog driven by a listener and menu.
     */
    public void reset() {
        dismissPopup();
        if (itemListener != null && menu != null && adapter != null) {
            adapter.refreshItems();
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Sized to the anchor. Being neither touchable nor focusable, it lets touches pass to the
     * window below, and the dialog keeps the focus.
     */
    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        View maskContent = LayoutInflater.from(context).inflate(anchorMaskLayout, null);
        popupWindow.setContentView(maskContent);
        popupWindow.setHeight(anchorRect.height());
        popupWindow.setWidth(anchorRect.width());
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        if (background != null) {
            popupWindow.setBackgroundDrawable(background);
        } else {
            popupWindow.setBackgroundDrawable(new ColorDrawable(fallbackBackgroundColor));
        }
    }

    /**
     * True when the screen cannot hold maxHeight below the action bar; with maxHeight 400, an
     * action bar of 56 and a screen of 450, it is true.
     */
    private boolean isShortEnough(int screenHeight) {
        // the screen cannot hold the maximum height below the action bar.
        return screenHeight <= maxHeight + actionBarHeight;
    }

    /**
     * In portrait or landscape full width, the dialog is centred under the anchor's midpoint and
     * kept inside the screen edges, then placed below the anchor, above it, or at a fallback.
     * Other layouts are centred on the screen.
     */
    private void computePosition(int rotation) {
        // get screen.
        int popupWidth = width;
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        // get status bar.
        boolean portrait = !landscape;
        int maxStatusBarHeight = portrait ? statusBarHeight : statusBarHeightLandscape;
        boolean landscapeFullWidth = !portrait && forceFullWidth;
        int popupHeight = measureListHeight(display.heightPixels, landscapeFullWidth);
        contentHeight = popupHeight;
        float offsetX = 0.5f;
        float offsetY = 0.5f;
        if (portrait || landscapeFullWidth) {
            // use anchor.
            int left = anchorRect.left + ((anchorRect.right - anchorRect.left) / 2);
            int top = anchorRect.bottom;
            if (extraOffsetX != 0) {
                left += extraOffsetX;
            }
            if (extraOffsetY != 0) {
                top += extraOffsetY;
            }
            windowX = left - (popupWidth / 2);
            if (anchorPoint != null) {
                windowX = anchorPoint.x;
            }
            // Example: screen 1080, width 300, padding 10 and anchor centre 1000 give 850; since
            // 850+300+10 exceeds 1080, the dialog moves to 770 with offsetX 1.
            if (windowX < shadowPadding + 0) {
                windowX = shadowPadding + 0;
                offsetX = 0.0f;
            } else if (windowX + popupWidth + shadowPadding > display.widthPixels) {
                windowX = display.widthPixels - popupWidth - shadowPadding;
                offsetX = 1.0f;
                // A negative extra offset is applied again after clamping, shifting the dialog
                // further left than the edge position.
                if (extraOffsetX < 0) {
                    windowX = windowX + extraOffsetX;
                }
            } else {
                // A position that fits without clamping also uses 0, so the animation counts it as
                // left.
                offsetX = 0.0f;
            }
            // Below the anchor if the bottom margin still fits; for example, top 200, padding 8
            // and height 500 give windowY 208 on a 1920-pixel screen.
            if (top + verticalPadding + popupHeight + bottomMargin < display.heightPixels) {
                // enough space.
                offsetY = 0.0f;
                windowY = top + verticalPadding;
            } else {
                // Above the anchor if the top margin still fits, with its bottom edge
                // verticalPadding above the anchor.
                if (anchorRect.top - verticalPadding - popupHeight - topMargin > 0) {
                    windowY = anchorRect.top - verticalPadding - popupHeight;
                    offsetY = 1.0f;
                } else {
                    // On a short screen without forceFullWidth, the dialog is centred under the
                    // bars. Otherwise it goes below the anchor if it fits, or else its bottom is
                    // pinned at bottomMargin.
                    if (isShortEnough(display.heightPixels) && !forceFullWidth) {
                        windowY = maxStatusBarHeight + actionBarHeight + ((display.heightPixels - actionBarHeight - contentHeight) / 2);
                    } else if (top + verticalPadding + contentHeight < display.heightPixels) {
                        windowY = top + verticalPadding;
                    } else {
                        windowY = display.heightPixels - bottomMargin - contentHeight;
                    }
                    offsetY = 0.0f;
                }
            }
        } else {
            // just center this menu.
            // the x position is just center
            windowX = ((display.widthPixels - popupWidth) / 2);
            windowY = maxStatusBarHeight + actionBarHeight
                    + ((display.heightPixels - actionBarHeight - contentHeight) / 2);

        }
        updateAnimation(offsetX, offsetY);
    }

    /**
     * Fills an inner-sized pixel array with dialogBackgroundColor to serve as the source for
     * rounding; both inner sizes must be positive for createBitmap.
     */
    private BitmapDrawable createMaskDrawable() {
        int inWidth = width - shadowPadding * 2;
        int size = inWidth * (contentHeight - shadowPadding * 2);
        int[] rgb = new int[size];
        for (int i = 0; i < size; i++) {
            rgb[i] = dialogBackgroundColor;
        }
        Bitmap dialogBgBitmap = Bitmap.createBitmap(rgb, width - shadowPadding * 2, contentHeight - shadowPadding * 2,
                Bitmap.Config.ARGB_8888);
        BitmapDrawable dialogBgDrawable = new BitmapDrawable(context.getResources(), dialogBgBitmap);
        return dialogBgDrawable;
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    /**
     * Set by the caller rather than read from the rotation; computePosition and updateWindowLayout
     * use it.
     */
    public void setLandscape(boolean b) {
        this.landscape = b;
    }

    /**
     * Includes shadow padding and stays 0 until showAtAnchor runs.
     */
    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    public void setSuppressed(boolean b) {
        this.suppressed = b;
    }

}

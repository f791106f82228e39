/*
 * Extends the AppCompat toolbar to replace its overflow behaviour with a floating dialog and to
 * restyle titles and navigation. Each layout pass finds views inside the toolbar by content
 * description or text. The overflow button gets a click listener that opens a FloatDialog filled
 * from the toolbar's non-action menu items, and selections go to the listener passed to
 * setOnMenuItemClickListener. Setting a navigation description clears left padding and makes the
 * navigation button transparent on the next layout. In the horizontal style, titles are resized
 * and, on rotated displays, the subtitle is moved beside the title after layout.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

import app.dialog.FloatDialog;

import zui.platform.R;

public class ZuiAppcompatToolbar extends Toolbar {

    private static final String tag = ZuiAppcompatToolbar.class.getSimpleName();

    public ZuiAppcompatToolbar(Context context) {
        this(context, null);
    }

    public ZuiAppcompatToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    /**
     * Created on the constructing thread, normally the UI thread, and used to defer layoutTitles
     * until after the current layout pass.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;
    /**
     * Read once from the isHorizontal attribute; it selects the overflow offset and turns on the
     * title resizing and relayout in onLayout.
     */
    private boolean horizontal;

    /**
     * Owned by one toolbar; it holds the toolbar menu and lazily builds a single FloatDialog that
     * is reused for every opening.
     */
    private class OverflowMenuCallback implements FloatDialog.FloatDialogMenuListener {
        private Menu menu;
        private ArrayList<MenuItem> actionItems;
        private FloatDialog overflowPopup;

        /**
         * The copy keeps the group, id, order and title, so the item handed back on selection
         * carries the same id as the toolbar's own item; if add returns null, nothing is copied.
         */
        private void copyMenuItem(Menu target, MenuItem item) {
            MenuItem menuItem = target.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
            if (menuItem != null) {
                menuItem.setVisible(item.isVisible());
                menuItem.setCheckable(item.isCheckable());
                menuItem.setChecked(item.isChecked());
                menuItem.setEnabled(item.isEnabled());
                menuItem.setIcon(item.getIcon());
            }
        }

        /**
         * Uses the outer toolbar's context and registers this object as the dialog's menu
         * listener, with the title hidden.
         */
        private FloatDialog createOverflowPopup() {
            FloatDialog.FloatDialogBuilder builder = new FloatDialog.FloatDialogBuilder(context,
                    R.style.Theme_Zui_FloatDialog_OverflowMenu);
            builder.setMenuCallback(this);
            builder.setHideTitle(true);
            return builder.create();
        }

        @SuppressWarnings("unchecked")
        private ArrayList<MenuItem> collectActionItems(Menu menu) {
            ArrayList<MenuItem> items = new ArrayList<MenuItem>();

            if (menu instanceof MenuBuilder) {
                MenuBuilder menuBuilder = (MenuBuilder) menu;
                // A snapshot of the action items taken when bindMenu runs.
                items.addAll(menuBuilder.getActionItems());
            }

            return items;
        }

        /**
         * Keeps the menu reference that onMenuReady walks; the action item list is refreshed there
         * as well.
         */
        private void bindMenu(Menu menu) {
            this.menu = menu;
            actionItems = collectActionItems(menu);
        }

        @Override
        public void onMenuReady(Menu menu, View anchor) {
            // Walks the toolbar's bound menu, not the popup's menu parameter, and skips items
            // shown as actions. Requires bindMenu to have run first. The action items are read
            // again, since the menu may have been rebuilt since.
            actionItems = collectActionItems(this.menu);
            for (int i = 0; i < this.menu.size(); i++) {
                MenuItem item = this.menu.getItem(i);
                if (!actionItems.contains(item)) {
                    // Only one level is copied: a submenu becomes a submenu of the popup menu, and
                    // its items go through copyMenuItem, which does not carry their own submenus.
                    if (item.hasSubMenu()) {
                        SubMenu subMenu = item.getSubMenu();
                        SubMenu clonedMenu = menu.addSubMenu(item.getGroupId(), item.getItemId(),
                                item.getOrder(), item.getTitle());
                        for (int m = 0; m < subMenu.size(); m++) {
                            MenuItem subItem = subMenu.getItem(m);
                            copyMenuItem(clonedMenu, subItem);
                        }
                    } else {
                        copyMenuItem(menu, item);
                    }
                }
            }
        }

        public void showOverflowMenu() {
            // The popup is built on first use and kept; it is shown at overflowButton shifted by
            // overflowOffset, which the constructor chose from the horizontal style.
            if (overflowPopup == null) {
                overflowPopup = createOverflowPopup();
            }
            overflowPopup.showAtOffset(overflowButton, overflowOffset, 0, true);
        }

        @Override
        public void onMenuItemSelected(MenuItem item) {
            // Forwards the copied item; with no listener set, the selection is dropped.
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClick(item);
            }
        }
    }

    private class OverflowClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            overflowMenuCallback.showOverflowMenu();
        }
    }

    private OverflowMenuCallback overflowMenuCallback;
    private OverflowClickListener overflowClickListener;
    private AppCompatImageView overflowButton;
    /**
     * Set once the click listener is attached, so later layouts do not reattach it or rebind the
     * menu.
     */
    private boolean overflowListenerAttached;
    private Context context;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;

    /**
     * Cleared by applyNavigationDescription so the next layout pass makes the navigation button
     * transparent again.
     */
    private boolean navBackgroundApplied;
    private CharSequence navigationDescription;
    private int overflowOffset;
    /**
     * Static, so all instances share these two and each construction rewrites them from its own
     * context's resources.
     */
    private static String overflowDescription;
    private static int titleSubtitlePadding;

    private AppCompatTextView titleView;
    private AppCompatTextView subtitleView;

    public ZuiAppcompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        // obtainStyledAttributes uses defStyleAttr, so the flag can come from the XML attributes
        // or the default style; it defaults to false.
        horizontal = typedArray.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        typedArray.recycle();

        if (horizontal) {
            overflowOffset = context.getResources().getDimensionPixelSize(
                    R.dimen.actionbar_popupmenu_overflow_dropdown_horizontal_offset_horizontal);
        } else {
            overflowOffset = context.getResources().getDimensionPixelSize(
                    R.dimen.actionbar_popupmenu_overflow_dropdown_horizontal_offset);
        }

        applyTitleStyles();

        overflowClickListener = new OverflowClickListener();
        overflowMenuCallback = new OverflowMenuCallback();

        overflowDescription = context.getResources().getString(
                R.string.action_menu_overflow_description);
        titleSubtitlePadding = context.getResources().getDimensionPixelSize(
                R.dimen.action_bar_title_subtitle_horizontal_padding);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Both fields are reset first, so a null description turns off the transparency step and
     * leaves padding untouched. A non-null one removes left padding and the inset after the
     * navigation button.
     */
    private void applyNavigationDescription(CharSequence description) {
        navigationDescription = null;
        navBackgroundApplied = false;

        if (description != null) {
            setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            setContentInsetStartWithNavigation(0);
            navigationDescription = description;
        }
    }

    /**
     * Returns the paint width of the text plus left and right padding, or -1 when the view is null
     * or its text is empty. Example: text measuring 80.6 px with 8 px padding on each side gives
     * 80 + 16 = 96.
     */
    private int measureTextWidth(AppCompatTextView textView) {
        if (textView != null) {
            String text = textView.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                return (int) textView.getPaint().measureText(text)
                        + textView.getPaddingLeft() + textView.getPaddingRight();
            }
        }

        return -1;
    }

    private void layoutTitles() {
        // Needs both views, which only onLayout in the horizontal style looks up.
        if (titleView == null || subtitleView == null)
            return;

        Display display = windowManager.getDefaultDisplay();
        int orientation = display.getRotation();
        // Only rotations of 90 or 270 degrees are repositioned; at 0 or 180 the superclass layout
        // stands.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            boolean start = false;
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                start = true;

            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            // Centres the title vertically in the padded height and keeps its horizontal position.
            // Example: height 56, padding 4 top and 4 bottom, title 20 high gives layoutHeight 48
            // and titleTop 18.
            int layoutHeight = getHeight() - paddingTop - paddingBottom;
            int titleTop = (layoutHeight - titleView.getMeasuredHeight()) / 2 + paddingTop;

            titleView.layout(titleView.getLeft(), titleTop,
                    titleView.getRight(), titleTop + titleView.getMeasuredHeight());

            int subtitleHeight = subtitleView.getMeasuredHeight();
            int subtitleWidth = subtitleView.getMeasuredWidth();

            // When the measured height is smaller than the text size, a fixed dimension height and
            // the text width from measureTextWidth replace the measured size.
            if (subtitleHeight < subtitleView.getTextSize()) {
                subtitleHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.action_bar_horizontal_subtitle_height_zui);
                subtitleWidth = measureTextWidth(subtitleView);
            }

            int subtitleTop = paddingTop + (layoutHeight - subtitleHeight) / 2;
            int subtitleLeft = 0;
            int subtitleRight = 0;

            // In RTL the subtitle goes to the left of the title, otherwise to its right, separated
            // by titleSubtitlePadding. Example LTR: title right 200, padding 12, width 90 gives
            // left 212 and right 302.
            if (start) {
                subtitleRight = titleView.getLeft() - titleSubtitlePadding;
                subtitleLeft = subtitleRight - subtitleWidth;
            } else {
                subtitleLeft = titleView.getRight() + titleSubtitlePadding;
                subtitleRight = subtitleLeft + subtitleWidth;
            }

            subtitleView.layout(subtitleLeft, subtitleTop,
                    subtitleRight, subtitleTop + subtitleHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass lays out its children first, so the lookups below can find the overflow,
        // navigation and title views it has created.
        super.onLayout(changed, l, t, r, b);

        // Searched again on every layout until a view with the overflow description turns up; the
        // result is then cached.
        if (overflowButton == null) {
            overflowButton = findOverflowButton();
        }

        if (overflowButton != null && !overflowListenerAttached) {
            attachOverflowMenu(overflowButton);
            overflowListenerAttached = true;
        }

        // A non-null navigationDescription also keeps findViewByDescription from being called with
        // null, which would throw in its equals call.
        if (navigationDescription != null && !navBackgroundApplied) {
            makeOverflowButtonTransparent();
            navBackgroundApplied = true;
        }

        if (horizontal) {
            if (titleView == null)
                titleView = findTitleView();
            if (subtitleView == null)
                subtitleView = findSubtitleView();
            // The text size is set again on every layout pass, in pixels from a dimension
            // resource.
            if (titleView != null)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen.text_size_title_zui_toolbar_horizontal));
            // Posted rather than run directly so the repositioning happens after this layout
            // completes; it runs only when both title and subtitle text are non-empty.
            if (!TextUtils.isEmpty(getSubtitle()) && !TextUtils.isEmpty(getTitle())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutTitles();
                    }
                });
            }
        }
    }

    private AppCompatImageView findOverflowButton() {
        return (AppCompatImageView) findViewByDescription(overflowDescription,
                AppCompatImageView.class);
    }

    private AppCompatImageButton findNavigationButton() {
        return (AppCompatImageButton) findViewByDescription(navigationDescription,
                AppCompatImageButton.class);
    }

    private AppCompatTextView findTitleView() {
        // Matches on the current title text, so it returns null if no title is set or no matching
        // text view exists yet.
        return (AppCompatTextView) findTextViewByText(getTitle(), AppCompatTextView.class);
    }

    private AppCompatTextView findSubtitleView() {
        return (AppCompatTextView) findTextViewByText(getSubtitle(), AppCompatTextView.class);
    }

    /**
     * Finds the navigation button by the description given to setNavigationContentDescription and
     * gives it a transparent background; the overflow button is not touched.
     */
    private void makeOverflowButtonTransparent() {
        AppCompatImageButton navButton = findNavigationButton();
        if (navButton != null)
            navButton.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                    android.R.color.transparent)));
    }

    /**
     * Called from the constructor; the title margin is zeroed, and both text appearances come from
     * this library's styles.
     */
    private void applyTitleStyles() {
        setTitleMarginStart(0);
        setTitleTextAppearance(context, R.style.TextAppearance_Zui_Widget_Toolbar_Title);
        setSubtitleTextAppearance(context, R.style.TextAppearance_Zui_Widget_Toolbar_Subtitle);
    }

    /**
     * Breadth-first search of this toolbar for a view of cls whose text equals str; empty text
     * returns null. break leaves only the current group; the queue keeps draining, so a match in a
     * later group replaces an earlier one.
     */
    private View findTextViewByText(CharSequence str, Class<?> cls) {
        View view = null;

        View rootView = this;
        if (rootView == null)
            return view;

        if (rootView instanceof ViewGroup && !TextUtils.isEmpty(str)) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            LinkedList<ViewGroup> list = new LinkedList<ViewGroup>();
            list.add(viewGroup);
            while (!list.isEmpty()) {
                viewGroup = list.removeFirst();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (cls.isInstance(child) && child instanceof AppCompatTextView) {
                        if (str.equals(((AppCompatTextView) child).getText())) {
                            view = child;
                            break;
                        }
                    } else if (child instanceof ViewGroup) {
                        list.addLast((ViewGroup) child);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Searches this toolbar, not the rest of the window, for a view of cls with this content
     * description. A matching view is not descended into, and break only ends the current group.
     */
    private View findViewByDescription(CharSequence description, Class<?> cls) {
        View view = null;

        View rootView = this;
        if (rootView == null)
            return view;

        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            LinkedList<ViewGroup> list = new LinkedList<ViewGroup>();
            list.add(viewGroup);
            while (!list.isEmpty()) {
                viewGroup = list.removeFirst();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (cls.isInstance(child) && description.equals(child.getContentDescription())) {
                        view = child;
                        break;
                    } else if (child instanceof ViewGroup) {
                        list.addLast((ViewGroup) child);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Replaces the overflow button's click handling with the FloatDialog and binds the toolbar's
     * current menu to the callback.
     */
    private void attachOverflowMenu(AppCompatImageView overflowBtn) {
        AppCompatImageView imageButton = overflowBtn;
        imageButton.setOnClickListener(overflowClickListener);

        Menu menu = getMenu();
        overflowMenuCallback.bindMenu(menu);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        super.setNavigationContentDescription(resId);
        // Resolves the string so the stored description matches what the navigation button
        // carries; 0 clears it.
        applyNavigationDescription(resId != 0 ? context.getResources().getString(resId)
                : null);
    }

    @Override
    public void setNavigationContentDescription(CharSequence description) {
        super.setNavigationContentDescription(description);
        applyNavigationDescription(description);
    }

    @Override
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        // Kept separately because overflow popup selections go to this listener directly rather
        // than through the superclass.
        menuItemClickListener = listener;
    }
}

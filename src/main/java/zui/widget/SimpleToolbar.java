/*
 * Lays out a custom toolbar as a ViewGroup: a navigation button at the start edge, action views
 * and an overflow button at the end edge, and a title and subtitle stacked in the space between,
 * with the sides swapped under right-to-left layout. Menu items added to the internal MenuBuilder
 * appear only after updateMenuViews runs. It turns always-shown items into views inside a
 * horizontal container and collects never and if-room items for an overflow popup. During
 * onMeasure, fitOverflowItems can move if-room items into the container while the total width
 * stays below maxWidth, and onLayout then positions the toolbar's own views. Taps on action views
 * go through onClick, and picks in the popup go through OverflowMenu; both reach the same
 * Toolbar.OnMenuItemClickListener.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.dialog.FloatDialog;
import com.syteza.internal.menu.MenuBuilder;
import zui.platform.R;

/**
 * Registers itself as the click listener of every action view it creates, so onClick can map a
 * tapped view back to its menu item through menuEntries.
 */
public class SimpleToolbar extends ViewGroup implements View.OnClickListener {

    /**
     * Fallback vertical gravity, used by resolveGravity when a child's own gravity has no vertical
     * bits, and used directly to place the title block in onLayout.
     */
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;

    /**
     * Read from android:height, where -1 means unset. onMeasure takes the larger of this and the
     * children's height, so -1 has no effect there; onLayout combines it with the minimum height
     * to get the band that children are centred against.
     */
    private int contentHeight = -1;

    /**
     * Width limit for moving if-room items out of the overflow. While it stays 0, fitOverflowItems
     * does nothing. Only setMaxWidth changes it, and that setter does not request a new layout.
     */
    private int maxWidth = 0;

    /**
     * Created lazily by ensureMenuContainer and attached by updateMenuViews only while it holds at
     * least one action view.
     */
    private LinearLayout menuContainer;

    private ImageButton navButton;

    private TextView titleView;

    private TextView subtitleView;

    /**
     * Stays true until a non-null navigation icon is set. While it is true, every onLayout pass
     * replaces the navigation button's image with the home-as-up indicator that matches the layout
     * direction.
     */
    private boolean useDefaultNavIcon = true;

    private Drawable navigationIcon;

    private CharSequence title;
    private CharSequence subtitle;

    /**
     * Only its vertical bits are used, merged into the gravity of the navigation button, the menu
     * container and the overflow button when each is created.
     */
    private int buttonGravity;
    private int navigationButtonStyle;
    private Drawable homeAsUpIndicator;
    private Drawable homeAsUpIndicatorRtl;
    /**
     * Height cap passed to measureChildWithLimit for the buttons and the menu container; -1 means
     * no cap.
     */
    private int maxButtonHeight;
    private int titleTextAppearance;
    private int subtitleTextAppearance;
    private int titleMarginTop;
    private int titleMarginBottom;
    private int titleMarginStart;
    private int titleMarginEnd;
    private int titleColor;
    private int subtitleColor;
    /**
     * Styled default image for the overflow button, set when the button is created and restored by
     * setCollapseIcon(null).
     */
    private Drawable collapseIcon;
    private int actionMenuTextAppearance;
    /**
     * Used as per-view left and right margins on action views, swapped under RTL by
     * updateChildMargins, and as the gap beside the overflow button. They do not inset the
     * toolbar's own content edges.
     */
    private int contentInsetStart;
    private int contentInsetEnd;

    private ImageButton overflowButton;

    private MenuBuilder menu;
    /**
     * menuEntries pairs each action view with its item so onClick can find the item. overflowItems
     * holds the items the popup will list. updateMenuViews rebuilds both from scratch.
     */
    private List<MenuEntry> menuEntries;
    private List<MenuItem> overflowItems;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;

    public SimpleToolbar(Context context) {
        this(context, null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.simpleToolbar);
    }

    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_Zui_SimpleToolbar);
    }

    /**
     * titleMargin first sets all four title margins, then each side-specific attribute overrides
     * only when it is above 0, so an explicit 0 there cannot clear a non-zero titleMargin.
     * Example: titleMargin 8px and titleMarginStart 16px give start 16 and the other three 8.
     */
    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleToolbar, defStyleAttr, defStyleRes);
        contentHeight =
                a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_height, contentHeight);
        gravity = a.getInteger(R.styleable.SimpleToolbar_android_gravity, gravity);
        buttonGravity = a.getInteger(R.styleable.SimpleToolbar_android_buttonGravity, Gravity.TOP);
        navigationButtonStyle = a.getResourceId(R.styleable.SimpleToolbar_navigationButtonStyle, 0);
        homeAsUpIndicator = a.getDrawable(R.styleable.SimpleToolbar_android_homeAsUpIndicator);
        homeAsUpIndicatorRtl = a.getDrawable(R.styleable.SimpleToolbar_homeAsUpIndicatorRtl);
        maxButtonHeight = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_maxButtonHeight, -1);
        titleTextAppearance = a.getResourceId(R.styleable.SimpleToolbar_android_titleTextAppearance, 0);
        subtitleTextAppearance = a.getResourceId(R.styleable.SimpleToolbar_android_subtitleTextAppearance, 0);
        titleMarginTop = titleMarginBottom = titleMarginEnd = titleMarginStart =
                a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_titleMargin, 0);
        int marginStart = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_titleMarginStart, -1);
        if (marginStart > 0)
            titleMarginStart = marginStart;
        int marginEnd = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_titleMarginEnd, -1);
        if (marginEnd > 0)
            titleMarginEnd = marginEnd;
        int marginTop = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_titleMarginTop, -1);
        if (marginTop > 0)
            titleMarginTop = marginTop;
        int marginBottom = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_titleMarginBottom, -1);
        if (marginBottom > 0)
            titleMarginBottom = marginBottom;
        // Runs after the text appearances are read, so the TextView that setTitle creates here
        // already gets titleTextAppearance. Moving these calls above those reads would create the
        // views without styling.
        CharSequence title = a.getText(R.styleable.SimpleToolbar_android_title);
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        CharSequence sub = a.getText(R.styleable.SimpleToolbar_android_subtitle);
        if (!TextUtils.isEmpty(sub))
            setSubtitle(sub);
        collapseIcon = a.getDrawable(R.styleable.SimpleToolbar_android_collapseIcon);
        actionMenuTextAppearance = a.getResourceId(R.styleable.SimpleToolbar_android_actionMenuTextAppearance, 0);
        contentInsetStart = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_contentInsetStart, 0);
        contentInsetEnd = a.getDimensionPixelSize(R.styleable.SimpleToolbar_android_contentInsetEnd, 0);
        a.recycle();
        // Created after setTitle and setSubtitle have run; those setters do not touch the menu or
        // the lists.
        menu = new MenuBuilder(context);
        menuEntries = new ArrayList<>();
        overflowItems = new ArrayList<>();
    }

    /**
     * Children inflated from XML get this class's LayoutParams, whose layoutType defaults to
     * SYSTEM, so onMeasure treats them as caller-supplied children.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Keeps layoutType only when the source is already this class's LayoutParams. Params of any
     * other type produce a fresh instance whose layoutType is SYSTEM.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams)
            return new LayoutParams((LayoutParams) p);
        else if (p instanceof MarginLayoutParams)
            return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    /**
     * Requiring this exact class makes addView pass any foreign params through
     * generateLayoutParams first, so every child can later be cast to LayoutParams without
     * failing.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && (p instanceof LayoutParams);
    }

    /**
     * Wrap-content in both directions, with START|CENTER_VERTICAL gravity supplied by the width
     * and height constructor.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns whatever image the overflow button currently shows, not the styled collapseIcon
     * field. It returns null until the button has been created.
     */
    public Drawable getCollapseIcon() {
        return overflowButton != null ? overflowButton.getDrawable() : null;
    }

    public Menu getMenu() {
        return menu;
    }

    public View getNavigationView() {
        return navButton;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setCollapseIcon(int resId) {
        setCollapseIcon(getContext().getDrawable(resId));
    }

    /**
     * A non-null icon creates the overflow button if needed but does not attach it; only
     * updateMenuViews attaches it. A null icon restores the styled collapseIcon, and only when the
     * button already exists.
     */
    public void setCollapseIcon(Drawable icon) {
        if (icon != null) {
            ensureOverflowButton();
            overflowButton.setImageDrawable(icon);
        } else if (overflowButton != null)
            overflowButton.setImageDrawable(collapseIcon);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setNavigationIcon(int resId) {
        setNavigationIcon(getContext().getDrawable(resId));
    }

    /**
     * A non-null icon creates and attaches the button and stops the automatic home-as-up swap in
     * onLayout. A null icon detaches the button but keeps the object, so its click listener
     * survives for the next icon. The image is set last so the button holds the latest icon
     * whether or not it is attached.
     */
    public void setNavigationIcon(Drawable icon) {
        if (icon != null) {
            ensureNavButton();
            if (!isChildAttached(navButton))
                addLayoutView(navButton);
            useDefaultNavIcon = false;
        } else {
            useDefaultNavIcon = true;
            if (navButton != null && isChildAttached(navButton))
                removeView(navButton);
        }
        if (navButton != null)
            navButton.setImageDrawable(icon);
        this.navigationIcon = icon;
    }

    /**
     * Creates the button without attaching it, so a listener set before any icon has nothing to
     * show until setNavigationIcon receives a non-null drawable.
     */
    public void setNavigationOnClickListener(OnClickListener listener) {
        ensureNavButton();
        navButton.setOnClickListener(listener);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    /**
     * Non-empty text lazily creates a single-line, end-ellipsized TextView and attaches it. Empty
     * or null text detaches the view but keeps it. The text appearance is applied before the
     * colour, so a non-zero subtitleColor takes precedence over the colour from the appearance.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            if (subtitleView == null) {
                final Context context = getContext();
                subtitleView = new TextView(context);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                if (subtitleTextAppearance != 0)
                    subtitleView.setTextAppearance(subtitleTextAppearance);
                if (subtitleColor != 0)
                    subtitleView.setTextColor(subtitleColor);
            }
            if (!isChildAttached(subtitleView))
                addLayoutView(subtitleView);
        } else if (subtitleView != null && isChildAttached(subtitleView))
            removeView(subtitleView);
        if (subtitleView != null)
            subtitleView.setText(subtitle);
        this.subtitle = subtitle;
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * Same attach and detach rules as setSubtitle, using the title fields. The stored title is
     * whatever was passed, so getTitle can return null or empty text.
     */
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (titleView == null) {
                final Context context = getContext();
                titleView = new TextView(context);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                if (titleTextAppearance != 0)
                    titleView.setTextAppearance(titleTextAppearance);
                if (titleColor != 0)
                    titleView.setTextColor(titleColor);
            }
            if (!isChildAttached(titleView))
                addLayoutView(titleView);
        } else if (titleView != null && isChildAttached(titleView))
            removeView(titleView);
        if (titleView != null)
            titleView.setText(title);
        this.title = title;
    }

    /**
     * Returns the top edge for a child. For top and bottom gravity, offset shifts the child by
     * half the difference between its height and the content band. Example: a 56px child in a 48px
     * band gives offset 4, so top gravity puts it 4px above the top padding. Centre gravity
     * ignores offset and centres the child in the padded height, pulling it upward when its bottom
     * margin does not fit.
     */
    private int computeChildTop(View child, int contentSize) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childTop;
        int height = child.getMeasuredHeight();
        int offset = (contentSize > 0) ? (height - contentSize) / 2 : 0;
        switch (resolveGravity(lp.gravity)) {
        case Gravity.TOP:
            childTop = getPaddingTop() - offset;
            break;
        case Gravity.BOTTOM:
            childTop = getHeight() - getPaddingBottom() - height - lp.bottomMargin - offset;
            break;
        case Gravity.CENTER_VERTICAL:
        default:
            // Example: height 56, no padding, child 40 gives contentTop 8 and bottomSpace 8. With
            // bottomMargin 12 the child moves up by 4 to top 4, never above 0. With topMargin 10,
            // which is more than 8, the child sits at top 10.
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            final int contentTop = (getHeight() - paddingTop - paddingBottom - height) / 2;
            if (contentTop < lp.topMargin) {
                childTop = lp.topMargin;
            } else {
                final int bottomSpace = getHeight() - paddingBottom - height - contentTop - paddingTop;
                if (bottomSpace < lp.bottomMargin) {
                    childTop = Math.max(0, contentTop - (lp.bottomMargin - bottomSpace));
                } else {
                    childTop = contentTop;
                }
            }
            childTop += paddingTop;
            break;
        }
        return childTop;
    }

    /**
     * Uses relative start and end margins, while layoutViewStart and layoutViewEnd read the
     * absolute left and right ones.
     */
    private int getHorizontalMargins(View v) {
        MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
        return mlp.getMarginStart() + mlp.getMarginEnd();
    }

    // Reads the internal show-as-action flag of the menu item implementation.
    private int getShowAsAction(Object menuItem) {
        try {
            Class clazz = Class.forName("com.syteza.internal.menu.MenuItemImpl");
            Field field = clazz.getDeclaredField("mShowAsAction");
            field.setAccessible(true);
            // Callers compare the raw value by equality, so a combined value such as if-room
            // together with with-text (1 | 4 = 5) matches none of their branches. The value is
            // looked up again by reflection on every call.
            return field.getInt(menuItem);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and treated as always-show, so each visible item with
        // an icon or title then becomes an action view.
        return MenuItem.SHOW_AS_ACTION_ALWAYS;
    }

    private int getVerticalMargins(View v) {
        MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
        return mlp.topMargin + mlp.bottomMargin;
    }

    /**
     * Checks parent identity, so a view that has been created but never added, or has been
     * removed, counts as absent.
     */
    private boolean isChildAttached(View child) {
        return child.getParent() == this;
    }

    /**
     * Moves the cursor past the left margin (a negative margin counts as 0), the child's width and
     * the right margin, and returns the next free x. Example: left 16, margins 8 and 4, width 48
     * lay the child out at 24..72 and return 76.
     */
    private int layoutViewStart(View v, int left, int contentSize) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        left += Math.max(0, lp.leftMargin);
        int childTop = computeChildTop(v, contentSize);
        int width = v.getMeasuredWidth();
        v.layout(left, childTop, left + width, childTop + v.getMeasuredHeight());
        left += width + lp.rightMargin;
        return left;
    }

    /**
     * Mirror of layoutViewStart that moves leftward from the right cursor. Example: right 344,
     * right margin 8, width 48 lay the child out at 288..336 and return 288 minus the left margin.
     */
    private int layoutViewEnd(View v, int right, int contentSize) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        right -= Math.max(0, lp.rightMargin);
        int childTop = computeChildTop(v, contentSize);
        int width = v.getMeasuredWidth();
        v.layout(right - width, childTop, right, childTop + v.getMeasuredHeight());
        right -= width + lp.leftMargin;
        return right;
    }

    /**
     * Unlike measureChildWithLimit, this does not reserve the toolbar's padding. It returns the
     * measured width plus both horizontal margins so callers can add it straight to their running
     * width.
     */
    private int measureChildWidthWithMargins(View v, int wms, int wUsed, int hms, int hUsed) {
        MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
        int width = mlp.leftMargin + mlp.rightMargin;
        int childWidthMeasureSpec = getChildMeasureSpec(wms, width + wUsed, mlp.width);
        int height = mlp.topMargin + mlp.bottomMargin;
        int childHeightMeasureSpec = getChildMeasureSpec(hms, height + hUsed, mlp.height);
        v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        return v.getMeasuredWidth() + width;
    }

    /**
     * When the height spec is not EXACTLY and the limit hl is at least 0, it forces an EXACTLY
     * height. Example: AT_MOST 64 with hl 48 gives EXACTLY 48, AT_MOST 40 gives EXACTLY 40, and
     * UNSPECIFIED gives EXACTLY 48. hl of -1 leaves the spec unchanged.
     */
    private void measureChildWithLimit(View v, int wms, int wUsed, int hms, int hUsed, int hl) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(wms, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + wUsed, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(hms, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + hUsed, lp.height);
        int hsize = View.MeasureSpec.getSize(childHeightMeasureSpec);
        int hmode = View.MeasureSpec.getMode(childHeightMeasureSpec);
        if (hmode != View.MeasureSpec.EXACTLY && hl >= 0) {
            if (hmode != View.MeasureSpec.UNSPECIFIED) {
                hl = Math.min(hsize, hl);
            }
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(hl, View.MeasureSpec.EXACTLY);
        }
        v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Keeps the child's vertical gravity only when it is exactly top, bottom or centre-vertical.
     * Example: a gravity of START alone has vertical bits 0 and falls back to the toolbar's
     * gravity.
     */
    private int resolveGravity(int gravity) {
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
        case Gravity.BOTTOM:
        case Gravity.CENTER_VERTICAL:
            return gravity & Gravity.VERTICAL_GRAVITY_MASK;
        default:
            return this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        }
    }

    /**
     * Each action view is created for one entry, so a tap notifies the listener with that entry's
     * item. With no listener set, the tap does nothing, and the listener's return value is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (menuEntries != null) {
            for (MenuEntry entry : menuEntries) {
                if (entry.view == v && menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(entry.item);
                }
            }
        }
    }

    /**
     * Places the navigation button at the start, then the overflow button and the menu container
     * from the end, with the overflow button outermost. The title block goes against the start
     * cursor; RTL swaps the sides. Views are positioned from the measurements taken in onMeasure,
     * so it relies on that pass having run first.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final int w = getWidth();
        final int h = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        int left = paddingLeft;
        int right = w - paddingRight;
        // This local shadows the field. An unset field (-1) with a zero minimum height gives 0,
        // which turns off the centring offset in computeChildTop. Any other value is clamped to
        // the actual height b - t.
        final int minHeight = Math.max(getMinimumHeight(), contentHeight);
        final int contentHeight;
        if (minHeight >= 0) {
            contentHeight = Math.min(minHeight, b - t);
        } else {
            contentHeight = 0;
        }
        // The default indicator is re-applied on every pass, so changing the layout direction
        // swaps between the left-to-right and right-to-left indicators without any other call.
        if (isVisibleChild(navButton)) {
            if (rtl) {
                if (useDefaultNavIcon)
                    navButton.setImageDrawable(homeAsUpIndicatorRtl);
                right = layoutViewEnd(navButton, right, contentHeight);
            } else {
                if (useDefaultNavIcon)
                    navButton.setImageDrawable(homeAsUpIndicator);
                left = layoutViewStart(navButton, left, contentHeight);
            }
        }
        if (isVisibleChild(overflowButton)) {
            if (rtl) {
                left = layoutViewStart(overflowButton, left, contentHeight);
            } else {
                right = layoutViewEnd(overflowButton, right, contentHeight);
            }
        }
        if (isVisibleChild(menuContainer)) {
            if (rtl) {
                left = layoutViewStart(menuContainer, left, contentHeight);
            } else {
                right = layoutViewEnd(menuContainer, right, contentHeight);
            }
        }
        final boolean hasTitle = isVisibleChild(titleView);
        final boolean hasSubtitle = isVisibleChild(subtitleView);
        // Total height of the title block: each visible text view plus its own top and bottom
        // margins.
        int titleHeight = 0;
        if (hasTitle) {
            final LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
            titleHeight += lp.topMargin + titleView.getMeasuredHeight() + lp.bottomMargin;
        }
        if (hasSubtitle) {
            final LayoutParams lp = (LayoutParams) subtitleView.getLayoutParams();
            titleHeight += lp.topMargin + subtitleView.getMeasuredHeight() + lp.bottomMargin;
            if (subtitleView.getMeasuredHeight() < subtitleView.getTextSize()) {
                getResources().getDimensionPixelSize(R.dimen.simple_toolbar_horizontal_subtitle_height);
            }
        }
        if (hasTitle || hasSubtitle) {
            int titleTop = 0;
            // These choose which margins bound the block above and below; when only one text is
            // visible, both refer to the same view.
            final View topChild = hasTitle ? titleView : hasSubtitle ? subtitleView : null;
            final View bottomChild = hasSubtitle ? subtitleView : hasTitle ? titleView : null;
            LayoutParams topLp = (LayoutParams) topChild.getLayoutParams();
            LayoutParams bottomLp = (LayoutParams) bottomChild
                    .getLayoutParams();
            // The start title margin is applied only when at least one visible text has measured
            // wider than 0, so empty text does not push the cursor.
            boolean titleHasWidth = (hasTitle && titleView.getMeasuredWidth() > 0) || (hasSubtitle && subtitleView.getMeasuredWidth() > 0);
            // Uses the toolbar's gravity directly rather than the text views' own gravity, and
            // adds the title top and bottom margins. Example for centring: h 56, no padding,
            // titleHeight 40 give spaceAbove 8. If topMargin plus titleMarginTop is 10, the block
            // starts at 10 instead.
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                titleTop = getPaddingTop() + topLp.topMargin + titleMarginTop;
                break;
            case Gravity.BOTTOM:
                titleTop = h - paddingBottom - bottomLp.bottomMargin
                        - titleMarginBottom - titleHeight;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                final int spaceAbove = (h - paddingTop - paddingBottom - titleHeight) / 2;
                if (spaceAbove < topLp.topMargin + titleMarginTop) {
                    titleTop = topLp.topMargin + titleMarginTop;
                } else {
                    final int spaceBelow = h - paddingBottom - titleHeight - spaceAbove - paddingTop;
                    if (spaceBelow < topLp.bottomMargin + titleMarginBottom) {
                        titleTop = Math.max(0, spaceAbove - (bottomLp.bottomMargin + titleMarginBottom - spaceBelow));
                    } else {
                        titleTop = spaceAbove;
                    }
                }
                titleTop += paddingTop;
                break;
            }
            // Both texts are right-aligned at the cursor once the start margin is taken off. The
            // subtitle starts right below the title's bottom margin plus its own top margin.
            if (rtl) {
                int rd = (titleHasWidth ? titleMarginStart : 0);
                right -= Math.max(0, rd);
                int rightLeft = right;
                if (hasTitle) {
                    LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
                    int titleRight = right;
                    int titleLeft = right - titleView.getMeasuredWidth();
                    int titleBottom = titleTop + titleView.getMeasuredHeight();
                    titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
                    rightLeft = titleLeft - titleMarginEnd;
                    titleTop = titleBottom + lp.bottomMargin;
                }
                if (hasSubtitle) {
                    LayoutParams lp = (LayoutParams) subtitleView.getLayoutParams();
                    titleTop += lp.topMargin;
                    int subtitleRight = right;
                    int subtitleLeft = right - subtitleView.getMeasuredWidth();
                    int subtitleBottom = titleTop + subtitleView.getMeasuredHeight();
                    subtitleView.layout(subtitleLeft, titleTop, subtitleRight, subtitleBottom);
                    right -= titleMarginEnd;
                }
                if (titleHasWidth) {
                    right = Math.min(rightLeft, right);
                }
            } else {
                // Example: left 72 after the navigation button and titleMarginStart 16 give 88. A
                // 100px title is laid out at 88..188, and leftRight becomes 188 plus
                // titleMarginEnd.
                int ld = (titleHasWidth ? titleMarginStart : 0);
                left += Math.max(0, ld);
                int leftRight = left;
                if (hasTitle) {
                    LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
                    int titleLeft = left;
                    int titleRight = left + titleView.getMeasuredWidth();
                    int titleBottom = titleTop + titleView.getMeasuredHeight();
                    titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
                    leftRight = titleRight + titleMarginEnd;
                    titleTop = titleBottom + lp.bottomMargin;
                }
                if (hasSubtitle) {
                    LayoutParams lp = (LayoutParams) subtitleView.getLayoutParams();
                    titleTop += lp.topMargin;
                    int subtitleLeft = left;
                    int subtitleRight = left + subtitleView.getMeasuredWidth();
                    int subtitleBottom = titleTop + subtitleView.getMeasuredHeight();
                    subtitleView.layout(subtitleLeft, titleTop, subtitleRight, subtitleBottom);
                    left = subtitleRight + titleMarginEnd;
                }
                if (titleHasWidth) {
                    left = Math.max(leftRight, left);
                }
            }
        }
    }

    /**
     * Measures in order: the navigation and overflow buttons, the menu container given the width
     * already used, caller children with SYSTEM type, then the title and subtitle given the
     * remaining width minus the title margins. Width is the sum plus horizontal padding. Height is
     * the tallest item, at least the contentHeight field, plus vertical padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int childState = 0;
        if (isVisibleChild(navButton)) {
            measureChildWithLimit(navButton, widthMeasureSpec, 0, heightMeasureSpec, 0, maxButtonHeight);
            width = navButton.getMeasuredWidth() + getHorizontalMargins(navButton);
            height = Math.max(height, navButton.getMeasuredHeight() + getVerticalMargins(navButton));
            childState = combineMeasuredStates(childState, navButton.getMeasuredState());
        }
        if (isVisibleChild(overflowButton)) {
            measureChildWithLimit(overflowButton, widthMeasureSpec, 0, heightMeasureSpec, 0, maxButtonHeight);
            width += overflowButton.getMeasuredWidth() + getHorizontalMargins(overflowButton);
            height = Math.max(height, overflowButton.getMeasuredHeight() + getVerticalMargins(overflowButton));
            childState = combineMeasuredStates(childState, overflowButton.getMeasuredState());
        }
        // Starts the running width from the two buttons so the container and later children are
        // measured against the remaining space.
        int contentWidth = 0 + width;
        if (isVisibleChild(menuContainer)) {
            LayoutParams menuLp = (LayoutParams) menuContainer.getLayoutParams();
            measureChildWithLimit(menuContainer, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, maxButtonHeight);
            contentWidth += menuContainer.getMeasuredWidth() + getHorizontalMargins(menuContainer);
            height = Math.max(height, menuContainer.getMeasuredHeight() + getVerticalMargins(menuContainer));
            childState = combineMeasuredStates(childState, menuContainer.getMeasuredState());
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only SYSTEM-type children are measured here. Views that the toolbar attaches itself
            // are marked LAYOUT by addLayoutView, which keeps them out of this loop.
            if (lp.layoutType == LayoutParams.LAYOUT_TYPE_SYSTEM) {
                if (isVisibleChild(child)) {
                    contentWidth += measureChildWidthWithMargins(child, widthMeasureSpec, contentWidth, heightMeasureSpec, 0);
                    height = Math.max(height, child.getMeasuredHeight() + getVerticalMargins(child));
                    childState = combineMeasuredStates(childState, child.getMeasuredState());
                }
            }
        }
        int titleWidth = 0;
        int titleHeight = 0;
        final int verticalMargin = titleMarginTop + titleMarginBottom;
        final int horizontalMargin = titleMarginStart + titleMarginEnd;
        if (isVisibleChild(titleView)) {
            // Reserves the title start and end margins as used width and the top and bottom
            // margins as used height, so the text is measured in what is left.
            measureChildWidthWithMargins(titleView, widthMeasureSpec, contentWidth + horizontalMargin, heightMeasureSpec, verticalMargin);
            titleWidth = titleView.getMeasuredWidth() + getHorizontalMargins(titleView);
            titleHeight = titleView.getMeasuredHeight() + getVerticalMargins(titleView);
            childState = combineMeasuredStates(childState, titleView.getMeasuredState());
        }
        if (isVisibleChild(subtitleView)) {
            // Passes the title's height as already used, so both texts fit vertically. The block's
            // width is the wider of the two.
            titleWidth = Math.max(titleWidth, measureChildWidthWithMargins(subtitleView, widthMeasureSpec, contentWidth + horizontalMargin, heightMeasureSpec, titleHeight + verticalMargin));
            titleHeight += subtitleView.getMeasuredHeight() + getVerticalMargins(subtitleView);
            childState = combineMeasuredStates(childState, subtitleView.getMeasuredState());
        }
        contentWidth += titleWidth;
        height = Math.max(height, titleHeight);
        height = Math.max(height, contentHeight);
        width = contentWidth + (getPaddingLeft() + getPaddingRight());
        height += getPaddingTop() + getPaddingBottom();
        // Moving items out of the overflow is based on the total width computed above. Margins are
        // then reset on all action views, including any views just moved in.
        if (isVisibleChild(menuContainer)) {
            fitOverflowItems(widthMeasureSpec, heightMeasureSpec, width);
            updateChildMargins();
        }
        // Width state goes in the low bits and height state is shifted into the height position,
        // as resolveSizeAndState expects.
        setMeasuredDimension(
                resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec, childState & MEASURED_STATE_MASK),
                resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Gives each action view the content insets as left and right margins, swapped under RTL. The
     * overflow button gets contentInsetStart on the side facing the actions. The navigation
     * button's scale type is changed only while the overflow button is attached.
     */
    private void updateChildMargins() {
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (menuContainer != null && isChildAttached(menuContainer)) {
            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                View child = menuContainer.getChildAt(i);
                if (rtl) {
                    setChildMargins(child, contentInsetEnd, contentInsetStart);
                } else {
                    setChildMargins(child, contentInsetStart, contentInsetEnd);
                }
            }
        }
        if (overflowButton != null && isChildAttached(overflowButton)) {
            if (rtl) {
                setChildMargins(overflowButton, 0, contentInsetStart);
                if (navButton != null)
                    navButton.setScaleType(ImageView.ScaleType.FIT_END);
            } else {
                setChildMargins(overflowButton, contentInsetStart, 0);
                if (navButton != null)
                    navButton.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }
    }

    /**
     * Writes the absolute left and right margins and calls setLayoutParams so the change requests
     * a layout. Params of any other type are left untouched.
     */
    private void setChildMargins(View child, int start, int end) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            MarginLayoutParams mlp = (LinearLayout.LayoutParams) lp;
            mlp.leftMargin = start;
            mlp.rightMargin = end;
            child.setLayoutParams(mlp);
        } else if (lp instanceof LayoutParams) {
            MarginLayoutParams mlp = (LayoutParams) lp;
            mlp.leftMargin = start;
            mlp.rightMargin = end;
            child.setLayoutParams(mlp);
        }
    }

    /**
     * Runs only when maxWidth is above 0 and the current width is below it. Each if-room item gets
     * a view that is kept only while the running total stays strictly below maxWidth. Example:
     * maxWidth 400, width 300 and 48px views give 348 (kept), 396 (kept), then 444 (rejected).
     */
    private void fitOverflowItems(int widthMeasureSpec, int heightMeasureSpec, int contentWidth) {
        if (overflowItems != null && maxWidth > 0 && contentWidth < maxWidth) {
            List<MenuItem> moveItems = new ArrayList<>();
            for (MenuItem menuItem : overflowItems) {
                int showAsAction = getShowAsAction(menuItem);
                if (showAsAction == MenuItem.SHOW_AS_ACTION_IF_ROOM) {
                    View view = createMenuItemView(menuItem);
                    if (view != null) {
                        // A new view has no layout params, and measureChildWidthWithMargins would
                        // fail on null. Adding it to the container briefly gives it LinearLayout
                        // params to measure with.
                        menuContainer.addView(view);
                        measureChildWidthWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        menuContainer.removeView(view);
                        int width = view.getMeasuredWidth() + contentWidth;
                        if (width < maxWidth) {
                            addMenuItemView(menuItem, showAsAction, view);
                            moveItems.add(menuItem);
                            contentWidth = width;
                        }
                    }
                }
            }
            // Removal waits until after the loop because removing from the list while iterating
            // over it would throw ConcurrentModificationException. Moved items stay out of the
            // overflow until updateMenuViews rebuilds it.
            for (MenuItem item : moveItems) {
                if (overflowItems.contains(item))
                    overflowItems.remove(item);
            }
            // Once every overflow item has moved, the overflow button is detached; the button
            // object is kept.
            if (overflowItems.size() == 0) {
                if (overflowButton != null && isChildAttached(overflowButton)) {
                    removeView(overflowButton);
                }
            }
        }
    }

    /**
     * Null-safe check. INVISIBLE children still count as visible and keep their space; only GONE
     * ones are skipped.
     */
    private boolean isVisibleChild(View view) {
        return view != null && view.getParent() == this && view.getVisibility() != View.GONE;
    }

    /**
     * Must be called after the menu changes, since nothing else reads the menu into views. An
     * empty menu leaves existing views and lists as they were. Invisible items are skipped, and
     * if-room items start in the overflow until fitOverflowItems moves them.
     */
    public void updateMenuViews() {
        if (menu != null && menu.size() > 0) {
            ensureMenuContainer();
            menuContainer.removeAllViews();
            menuEntries.clear();
            overflowItems.clear();
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                final int showAsAction = getShowAsAction(item);
                if (item.isVisible()) {
                    // Any value other than always, never or if-room places the item in neither the
                    // container nor the overflow.
                    if (showAsAction == MenuItem.SHOW_AS_ACTION_ALWAYS) {
                        View view = createMenuItemView(item);
                        if (view != null) {
                            addMenuItemView(item, showAsAction, view);
                        }
                    } else if (showAsAction == MenuItem.SHOW_AS_ACTION_NEVER || showAsAction == MenuItem.SHOW_AS_ACTION_IF_ROOM) {
                        overflowItems.add(item);
                    }
                }
            }
            //noinspection ConstantConditions
            if (menuContainer.getChildCount() > 0) {
                if (!isChildAttached(menuContainer))
                    addLayoutView(menuContainer);
            } else {
                if (menuContainer != null && isChildAttached(menuContainer))
                    removeView(menuContainer);
            }
            if (overflowItems.size() > 0) {
                ensureOverflowButton();
                if (!isChildAttached(overflowButton))
                    addLayoutView(overflowButton);
            } else {
                if (overflowButton != null && isChildAttached(overflowButton))
                    removeView(overflowButton);
            }
        }
    }

    /**
     * Reuses the view's params when they are already this class's, otherwise converts them or
     * creates defaults. In every case it marks the view as LAYOUT type, which also replaces the
     * OVERFLOW_MENU mark that ensureOverflowButton set on the overflow button.
     */
    private void addLayoutView(View view) {
        LayoutParams lp;
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        lp.layoutType = LayoutParams.LAYOUT_TYPE_LAYOUT;
        addView(view, lp);
    }

    /**
     * Skips an item whose id already has an entry. This keeps repeated fitOverflowItems passes
     * from adding a view twice, but it also means several items sharing an id, including ones
     * added with Menu.NONE, show only the first.
     */
    private void addMenuItemView(MenuItem menuItem, int showAsAction, View view) {
        boolean exists = false;
        for (MenuEntry entry : menuEntries) {
            if (entry.item.getItemId() == menuItem.getItemId()) {
                exists = true;
                break;
            }
        }
        if (exists)
            return;
        view.setClickable(true);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = contentInsetStart;
        lp.rightMargin = contentInsetEnd;
        menuContainer.addView(view, lp);
        MenuEntry entry = new MenuEntry(menuItem, showAsAction, view);
        menuEntries.add(entry);
    }

    /**
     * Copies the group, id, order and title, and then only the visible, checkable, checked,
     * enabled and icon settings into the target menu. Nothing is copied when add returns null.
     */
    private void copyMenuItem(Menu menu, MenuItem origin) {
        MenuItem item = menu.add(origin.getGroupId(), origin.getItemId(), origin.getOrder(), origin.getTitle());
        if (item != null) {
            item.setVisible(origin.isVisible());
            item.setCheckable(origin.isCheckable());
            item.setChecked(origin.isChecked());
            item.setEnabled(origin.isEnabled());
            item.setIcon(origin.getIcon());
        }
    }

    /**
     * Creates a horizontal LinearLayout with default params plus the button gravity. Attaching it
     * is left to updateMenuViews.
     */
    private void ensureMenuContainer() {
        if (menuContainer == null) {
            menuContainer = new LinearLayout(getContext());
            final LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.START | (buttonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            menuContainer.setLayoutParams(lp);
            menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Uses navigationButtonStyle as the default style resource, so the button's look comes from
     * the toolbar's styled attributes.
     */
    private void ensureNavButton() {
        if (navButton == null) {
            navButton = new ImageButton(getContext(), null, 0, navigationButtonStyle);
            final LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.START | (buttonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            navButton.setLayoutParams(lp);
        }
    }

    /**
     * The click listener creates OverflowMenu on first use and toggles it on later clicks.
     */
    private void ensureOverflowButton() {
        if (overflowButton == null) {
            overflowButton = new ImageButton(getContext(), null, 0, navigationButtonStyle);
            overflowButton.setImageDrawable(collapseIcon);
            final LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.START | (buttonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            lp.layoutType = LayoutParams.LAYOUT_TYPE_OVERFLOW_MENU;
            overflowButton.setLayoutParams(lp);
            overflowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overflowMenu == null) {
                        overflowMenu = new OverflowMenu();
                    }
                    overflowMenu.toggle();
                }
            });
        }
    }

    /**
     * The icon takes precedence over the title. With neither, it returns null, and every caller
     * then skips the item.
     */
    private View createMenuItemView(MenuItem menuItem) {
        View view = null;
        if (menuItem.getIcon() != null) {
            ImageView imageView = new ImageView(getContext());
            view = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageDrawable(menuItem.getIcon());
        } else if (!TextUtils.isEmpty(menuItem.getTitle())) {
            TextView textView = new TextView(getContext());
            view = textView;
            textView.setSingleLine();
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextAppearance(actionMenuTextAppearance);
            textView.setText(menuItem.getTitle());
        }
        return view;
    }

    /**
     * Created on the first overflow click and reused afterwards; it keeps the popup dialog between
     * toggles.
     */
    private OverflowMenu overflowMenu;

    /**
     * Connects the toolbar to a FloatDialog: the dialog calls onMenuReady for its contents and
     * onMenuItemSelected when an item is picked, and the pick is forwarded to the toolbar's
     * listener.
     */
    private class OverflowMenu implements FloatDialog.FloatDialogMenuListener {

        private FloatDialog popupMenu;

        private FloatDialog createPopupMenu() {
            FloatDialog.FloatDialogBuilder builder = new FloatDialog.FloatDialogBuilder(getContext(), R.style.Theme_Zui_FloatDialog_OverflowMenu);
            builder.setMenuCallback(this);
            builder.setHideTitle(true);
            return builder.create();
        }

        /**
         * The base position is the overflow button's screen position minus its window position,
         * plus the dimension offsets, with x negated under RTL. Example: screen (1000, 200) and
         * window (1000, 140) give a base of (0, 60) before the offsets.
         */
        private void showPopup() {
            if (popupMenu == null) {
                popupMenu = createPopupMenu();
            }
            int[] windowLocation = new int[2];
            int[] screenLocation = new int[2];
            overflowButton.getLocationInWindow(windowLocation);
            overflowButton.getLocationOnScreen(screenLocation);
            int offsetX = getLayoutDirection() == LAYOUT_DIRECTION_RTL ?
                    -getContext().getResources().getDimensionPixelSize(R.dimen.simple_toolbar_popup_menu_offset_x) :
                    getContext().getResources().getDimensionPixelSize(R.dimen.simple_toolbar_popup_menu_offset_x);
            int x = screenLocation[0] - windowLocation[0] + offsetX;
            int y = screenLocation[1] - windowLocation[1] +
                    getContext().getResources().getDimensionPixelSize(R.dimen.simple_toolbar_popup_menu_offset_y);

            popupMenu.showAtOffset(overflowButton, x, y, true);
        }

        @Override
        public void onMenuItemSelected(MenuItem item) {
            if (menuItemClickListener != null)
                menuItemClickListener.onMenuItemClick(item);
        }

        @Override
        public void onMenuReady(Menu menu, View anchor) {
            // Reads overflowItems as they are when the dialog asks, so items moved by
            // fitOverflowItems are not listed. Hidden top-level items are skipped, while submenu
            // children are copied one level deep with their own visibility.
            for (int i = 0; i < overflowItems.size(); i++) {
                MenuItem menuItem = overflowItems.get(i);
                if (!menuItem.isVisible())
                    continue;
                if (menuItem.hasSubMenu()) {
                    SubMenu submenu = menuItem.getSubMenu();
                    SubMenu dst = menu.addSubMenu(menuItem.getGroupId(), menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle());
                    for (int j = 0; j < submenu.size(); j++) {
                        MenuItem sub = submenu.getItem(j);
                        copyMenuItem(dst, sub);
                    }
                } else {
                    copyMenuItem(menu, menuItem);
                }
            }
        }

        /**
         * Dismissing also drops the dialog, so the next show builds a new one through
         * createPopupMenu.
         */
        public void toggle() {
            if (popupMenu == null || !popupMenu.isShowing()) {
                showPopup();
            } else {
                popupMenu.dismiss();
                popupMenu = null;
            }
        }
    }

    /**
     * Shared by action views and popup picks; null silences both.
     */
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * Links each action view to its menu item and the show-as-action value that was read for it.
     */
    private class MenuEntry {

        MenuItem item;
        int showAsAction;
        View view;

        MenuEntry(MenuItem item, int showAsAction, View view) {
            this.item = item;
            this.showAsAction = showAsAction;
            this.view = view;
        }
    }

    /**
     * layoutType records who added a child. SYSTEM, the default, marks caller children; LAYOUT
     * marks views the toolbar attached itself; OVERFLOW_MENU is set on the overflow button when it
     * is created. Only SYSTEM children go through onMeasure's generic loop.
     */
    public static class LayoutParams extends Toolbar.LayoutParams {

        static final int LAYOUT_TYPE_SYSTEM = 0;

        static final int LAYOUT_TYPE_LAYOUT = 1;

        static final int LAYOUT_TYPE_OVERFLOW_MENU = 2;

        int layoutType = LAYOUT_TYPE_SYSTEM;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * Gives START|CENTER_VERTICAL gravity, so default children centre vertically unless their
         * gravity is changed.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        /**
         * Carries layoutType across, which the ViewGroup.LayoutParams constructor does not.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.layoutType = source.layoutType;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

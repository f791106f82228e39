/*
 * A horizontal bar that hosts BottomBarItem children, lays the visible ones out in equal-width
 * slots, and routes touches itself. onLayout fills itemBounds with one hit rectangle per child,
 * and dispatchTouchEvent uses those rectangles to hand each event straight to the item under the
 * finger through handleTouch. selectedId holds the one selected item. setSelection, confirm keys,
 * and item callbacks through ItemSelectionHandler all unselect the old item and report the new id
 * to OnTabSelectedListener. ignoreSelection silences item callbacks while the bar changes item
 * state itself. HierarchyForwarder assigns ids, wires listeners, and keeps itemBounds as long as
 * the child list.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import util.DeviceUtils;
import zui.platform.R;

public class BottomTabBar extends LinearLayout {
    /**
     * Id of the selected item, or -1 when none is selected.
     */
    private int selectedId = -1;
    private BottomBarItem.OnItemSelectedListener itemSelectedListener;
    private HierarchyForwarder hierarchyForwarder;
    /**
     * While true, ItemSelectionHandler drops item callbacks, so a change made by the bar is
     * reported only once, through setFocusedId.
     */
    private boolean ignoreSelection = false;
    /**
     * Reset to 0 on every measure; added to the measured width and used to shrink the layout span
     * at each end.
     */
    protected int startInset;
    protected int endInset;
    /**
     * One Rect per child, matched to getChildAt order; these are the hit-test slots written by
     * onLayout.
     */
    protected List<Rect> itemBounds = new ArrayList<Rect>();
    /**
     * Index of the child that received the last routed touch, or -1 before any.
     */
    private int lastTouchedIndex = -1;
    protected final Rect visibleRect = new Rect();
    protected OnTabSelectedListener tabSelectionListener;
    /**
     * Extra dead zone at both ends, added to sideMargin in isTouchOutside.
     */
    private int touchPadding;
    private int sideMargin = 0;
    private boolean animated = true;
    private Drawable topDivider;
    private Drawable defaultDivider;
    /**
     * Height reserved at the top for the divider; it is added to the measured height and to each
     * child's top edge.
     */
    protected int dividerHeight = 0;
    protected final Rect childBounds = new Rect();
    protected final Rect layoutBounds = new Rect();
    private boolean horizontal;
    private ColorStateList itemTextColor;
    private int disabledTextColor;
    /**
     * android:height in pixels, or -1 when absent; a positive value overrides the measured height.
     */
    private int fixedHeight;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomTabBarStyle);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomTabBar, defStyleAttr, defStyleRes);
        setBackgroundColor(typedArray.getColor(R.styleable.BottomTabBar_android_colorBackground, getResources().getColor(R.color.bottom_tabbar_background)));

        this.topDivider = typedArray.getDrawable(R.styleable.BottomTabBar_android_divider);
        this.defaultDivider = getResources().getDrawable(R.drawable.bottom_toolbar_divider);
        // An explicit divider wins. Without one, the default divider is used only on
        // horizontal-layout devices.
        if (this.topDivider != null) {
            setTopDivider(this.topDivider);
        } else if (DeviceUtils.isHorizontalLayout()) {
            setTopDivider(defaultDivider);
        }

        itemTextColor = typedArray.getColorStateList(R.styleable.BottomTabBar_android_textColor);
        if (itemTextColor == null) {
            itemTextColor = getResources().getColorStateList(R.color.bottom_tabbar_text_color);
        }

        fixedHeight = typedArray.getDimensionPixelSize(R.styleable.BottomTabBar_android_height, -1);

        touchPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_horizontal_touchPadding);
        // -1 when absent, so initTabBar picks the default for the orientation.
        sideMargin = typedArray.getDimensionPixelSize(R.styleable.BottomTabBar_android_layout_margin, -1);

        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        horizontal = typedArray.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        typedArray.recycle();

        disabledTextColor = getResources().getColor(R.color.bottom_tabbar_item_text_disabled);

        initTabBar();
    }

    /**
     * The running animation is cleared so that a quick show and hide do not overlap. The system
     * medium animation time replaces the duration set in the resource.
     */
    private void startPushAnimation(boolean up) {
        if (!animated)
            return;

        clearAnimation();
        Animation a;

        if (up) {
            a = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        } else {
            a = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
        }

        int duration = getContext().getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        a.setDuration(duration);
        startAnimation(a);
    }

    private void deactivateLastItem() {
        // Lets the item under the previous gesture drop its pressed state when the finger leaves
        // it or the gesture is cancelled.
        if (lastTouchedIndex != -1) {
            View v = getChildAt(lastTouchedIndex);
            if (v != null && (v instanceof BottomBarItem)) {
                ((BottomBarItem) v).deselect();
            }
        }
    }

    private void drawTopDivider(Canvas canvas) {
        if (topDivider != null) {
            // Stretched across the full width, dividerHeight pixels tall at the top of the bar.
            topDivider.setBounds(0, 0, getWidth(), dividerHeight);
            topDivider.draw(canvas);
        }
    }

    /**
     * Returns the first slot that contains the point in the bar's local coordinates. Slots of GONE
     * children are empty rects, and Rect.contains is false for an empty rect, so they never match.
     */
    private int findItemIndex(float x, float y) {
        for (int i = 0; i < itemBounds.size(); i++) {
            if (itemBounds.get(i).contains((int) x, (int) y))
                return i;
        }
        return -1;
    }

    /**
     * The super method is called directly because this class's override only stores a delegate.
     * Installing the forwarder in the constructor means inflated children are already tracked.
     */
    private void initTabBar() {
        if (sideMargin < 0) {
            updateSideMargin();
        }
        setOrientation(LinearLayout.HORIZONTAL);
        hierarchyForwarder = new HierarchyForwarder();
        itemSelectedListener = new ItemSelectionHandler();
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }

    private void updateSideMargin() {
        if (horizontal) {
            sideMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            sideMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }
    }

    private void setItemFocused(int itemId, boolean focused) {
        // Looks the item up by id among descendants; ids that are not BottomBarItems are skipped.
        View v = findViewById(itemId);
        if (v != null && (v instanceof BottomBarItem)) {
            ((BottomBarItem) v).setFocused(focused);
            return;
        }
    }

    /**
     * Applies the bar's text colours over each item's own, once inflation is complete.
     */
    private void applyItemStyle() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View v = getChildAt(i);
            if ((v instanceof BottomBarItem)) {
                BottomBarItem item = (BottomBarItem) v;
                item.setTextColor(itemTextColor);
                item.setTextDisabledColor(disabledTextColor);
            }
        }
    }

    /**
     * The single place where a new selection reaches OnTabSelectedListener; -1 reports that the
     * selection was cleared.
     */
    private void setFocusedId(int toId) {
        selectedId = toId;
        if (tabSelectionListener != null) {
            tabSelectionListener.onTabSelected(this, toId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if ((child instanceof BottomBarItem)) {
            BottomBarItem item = (BottomBarItem) child;
            // An item that arrives already selected becomes the current tab. The previous one is
            // unselected with callbacks muted, and the id is reported before the child is
            // attached.
            if (item.isSelected()) {
                ignoreSelection = true;
                if (selectedId != -1) {
                    setItemFocused(selectedId, false);
                }
                ignoreSelection = false;
                setFocusedId(item.getId());
            }
        }
        super.addView(child, index, params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = super.dispatchKeyEvent(event);
        // On release of centre, space or enter, the view that has input focus becomes the
        // selection. If that view is an item's inner container, the id of the parent item is used
        // instead.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                View view = findFocus();
                if (view != null) {
                    int id = view.getId();
                    if (id == R.id.bottombar_item_container) {
                        id = ((View) view.getParent()).getId();
                    }
                    setSelection(id);
                }
            }
        }
        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A move into the edge dead zone, a cancel, or an outside event resets the last item and
        // is consumed without reaching any child.
        if (isTouchOutside(ev)) {
            deactivateLastItem();
            return true;
        }
        int index = findItemIndex(ev.getX(), ev.getY());
        View item = null;
        if (index != -1) {
            item = getChildAt(index);
        }
        if (item != null && item instanceof BottomBarItem) {
            // Sliding from one slot into another deselects the old item first, so only one item
            // looks pressed.
            if (index != lastTouchedIndex) {
                deactivateLastItem();
            }
            BottomBarItem bi = (BottomBarItem) item;
            // The slot rect, not the child's own bounds, is the hit area, so the whole slot
            // including the margins around the child counts as inside.
            bi.handleTouch(item, ev, itemBounds.get(index));
            lastTouchedIndex = index;
            return true;
        }

        // Touches outside every slot fall back to normal view dispatch.
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isTouchOutside(MotionEvent event) {
        int action = event.getAction();
        // Only moves are tested against the area. Example: a visible width of 1080 with
        // touchPadding 20 and sideMargin 40 treats x < 60 or x > 1020 as outside.
        if (action == MotionEvent.ACTION_MOVE) {
            getLocalVisibleRect(visibleRect);
            int x = (int) event.getX();
            if (!visibleRect.contains(x, (int) event.getY())
                    || (x < visibleRect.left + touchPadding + sideMargin)
                    || (x > visibleRect.right - touchPadding - sideMargin)) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Side margin is chosen from the current orientation, landscape using the tab-bar margin.
        // invalidate redraws but does not by itself re-run layout.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            sideMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyItemStyle();
        // Reapplies a selection recorded during addView: the item is marked selected with
        // callbacks muted, then the listener is told.
        if (selectedId != -1) {
            ignoreSelection = true;
            setItemFocused(selectedId, true);
            ignoreSelection = false;
            setFocusedId(selectedId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = r - l;
        int right = width - paddingRight;
        // Visible children share the span between start and end equally. Example: width 1080, no
        // padding or insets, sideMargin 40 and 4 visible items give start 40, end 1040 and a
        // spacing of 250; the integer-division remainder goes unused at the right.
        int start = paddingLeft + startInset + sideMargin;
        int end = right - endInset - sideMargin;
        int goneNum = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == View.GONE) {
                goneNum++;
            }
        }
        int itemSpacing = (count - goneNum) > 0 ? ((end - start) / (count - goneNum)) : 0;
        int itemBoundsSpacing;
        if ((count - goneNum) > 0) {
            // Hit slots ignore padding and insets. In the example they span 40+250i to 40+250(i+1)
            // and cover the full height.
            itemBoundsSpacing = (width - sideMargin * 2) / (count - goneNum);
        } else {
            itemBoundsSpacing = 0;
        }
        int top = getPaddingTop() + dividerHeight;
        int bottom = b - t;
        int bottomPadding = bottom - getPaddingBottom();

        for (int i = 0, itemIndex = 0; i < count; i++) {
            View child = getChildAt(i);
            // Relies on itemBounds having an entry for every child, which HierarchyForwarder
            // maintains. The rect is cleared first, so a GONE child keeps an empty slot.
            Rect bounds = itemBounds.get(i);
            bounds.set(0, 0, 0, 0);

            if (child.getVisibility() == View.GONE)
                continue;

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            childBounds.left = start + itemIndex * itemSpacing + lp.leftMargin;
            childBounds.right = start + (itemIndex + 1) * itemSpacing - lp.rightMargin;
            childBounds.top = top + lp.topMargin;
            childBounds.bottom = bottomPadding - lp.bottomMargin;

            bounds.set(sideMargin + itemIndex * itemBoundsSpacing, 0, sideMargin
                    + (itemIndex + 1) * itemBoundsSpacing, bottom);

            // Each child is centred inside its slot, less its margins, below the divider.
            Gravity.apply(Gravity.CENTER, childWidth, childHeight, childBounds, layoutBounds);
            child.layout(layoutBounds.left, layoutBounds.top, layoutBounds.right,
                    layoutBounds.bottom);
            itemIndex++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height is the tallest visible child plus its margins plus the divider
        // height. A positive fixedHeight replaces it. The width is the widest child plus the
        // insets.
        final int count = getChildCount();
        int maxWidth = 0;
        int childState = 0;
        int maxHeight = 0;
        startInset = 0;
        endInset = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth,
                    child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        maxHeight += dividerHeight;

        maxWidth += startInset + endInset;
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        if (fixedHeight > 0) {
            maxHeight = fixedHeight;
        }
        setMeasuredDimension(resolveSizeAndState(Math.max(maxWidth, getSuggestedMinimumWidth()),
                widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    public int getSelectedItemId() {
        return selectedId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This runs because the constructor gives the bar a background; a ViewGroup without one
        // skips onDraw.
        drawTopDivider(canvas);
    }

    /**
     * Only items added afterwards receive this listener; items already attached keep the one they
     * were given.
     */
    protected void setChildOnSelectedChangeListener(BottomBarItem.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The caller's listener is stored as a delegate, so the internal id, listener and slot
        // bookkeeping keep running.
        hierarchyForwarder.delegate = listener;
    }

    public void setOnSelectoinChangeListener(OnTabSelectedListener listener) {
        tabSelectionListener = listener;
    }

    public void setSelection(int itemId) {
        // Selecting the current id does nothing; -1 clears the selection and reports -1.
        if (itemId != -1 && itemId == selectedId)
            return;

        // ignoreSelection keeps the items' callbacks from reporting the change before
        // setFocusedId does.
        ignoreSelection = true;
        if (selectedId != -1) {
            setItemFocused(selectedId, false);
        }
        if (itemId != -1) {
            setItemFocused(itemId, true);
        }
        ignoreSelection = false;

        setFocusedId(itemId);
    }

    public void setTopDivider(Drawable drawable) {
        // The divider's intrinsic height becomes the reserved top space; null reserves none.
        topDivider = drawable;
        if (drawable != null) {
            dividerHeight = drawable.getIntrinsicHeight();
        } else {
            dividerHeight = 0;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Animates only on a real change: push up when shown, push down for both INVISIBLE and
        // GONE.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                startPushAnimation(true);
            } else {
                startPushAnimation(false);
            }
            super.setVisibility(visibility);
        }
    }

    /**
     * Installed as the real hierarchy listener. It does this bar's bookkeeping first, then
     * forwards to any caller-supplied listener.
     */
    private class HierarchyForwarder implements OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        public HierarchyForwarder() {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == BottomTabBar.this && (child instanceof BottomBarItem)) {
                int tabId = child.getId();
                // Items without an id get a generated one, because selection is tracked by id.
                if (tabId == -1) {
                    tabId = View.generateViewId();
                    child.setId(tabId);
                }
                ((BottomBarItem) child).setOnSelectedListener(itemSelectedListener);

                // For a BottomBarItem, isFocused returns its tab-selection flag, so an item added
                // already selected is reported.
                if (child.isFocused()) {
                    setFocusedId(tabId);
                }
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
            // A slot is added for every child, not only items, which keeps itemBounds matched to
            // getChildAt indices. onLayout fills in the values.
            Rect bounds = new Rect();
            itemBounds.add(bounds);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == BottomTabBar.this && (child instanceof BottomBarItem)) {
                ((BottomBarItem) child).setOnSelectedListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
            // One slot is dropped per removed child, which keeps the list length equal to the
            // child count; the next layout rewrites every slot.
            if (itemBounds.size() > 0) {
                itemBounds.remove(itemBounds.size() - 1);
            }
        }
    }

    /**
     * Handles selection reported by an item itself, as after a tap. The old item is unselected
     * with callbacks muted so its own notification is dropped. A new id is reported only when
     * selected is true.
     */
    private class ItemSelectionHandler implements BottomBarItem.OnItemSelectedListener {
        @Override
        public void onSelectionChanged(BottomBarItem v, boolean selected) {
            if (ignoreSelection)
                return;

            ignoreSelection = true;
            if (selectedId != -1) {
                setItemFocused(selectedId, false);
            }
            ignoreSelection = false;

            int tabId = v.getId();
            if (selected) {
                setFocusedId(tabId);
            }
        }
    }

    /**
     * Receives the new selected item id, or -1 when the selection was cleared.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(BottomTabBar tabBar, int selectedId);
    }
}

/*
 * Lays out a bottom bar of evenly spaced BottomBarItem children. When more children are visible
 * than the column limit allows, it folds the extra ones into a dialog list that opens from an
 * extra "more" item. The constructor reads colors, the column limit, the popup layout and the
 * margins; onFinishInflate then inserts the more item through updateMoreItem and applies the text
 * colors to every item. onLayout splits the width between the visible slots and places overflow
 * children past the screen edge. The moreItems list, shared by reference with MoreItemAdapter,
 * feeds the dialog, and taps on bar items or dialog rows both reach tabSelectionListener with the
 * child's view id.
 */
package zui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialog.ActionDialog;
import zui.platform.R;

public class BottomToolBar extends BottomTabBar {
    /**
     * One listener instance is attached to every child and to the more item, so it can tell a
     * more-item tap from a normal tab tap by id.
     */
    private BottomBarItem.OnItemSelectedListener childSelectedListener;
    /**
     * WRAP_CONTENT in both directions, used only when the more item is inserted into this layout.
     */
    private final LinearLayout.LayoutParams moreItemParams;
    /**
     * Each entry describes one folded child under the keys "text", "itemIndex" (its child index
     * when the list was built) and "itemId" (its view id as a long). MoreItemAdapter reads this
     * same list object.
     */
    private final ArrayList<Map<String, Object>> moreItems;
    private ListView moreListView;
    private View moreItemView;
    private ActionDialog moreDialog;
    /**
     * Chooses the slot count in onLayout: maxItemCount while the more item exists, otherwise the
     * current visible count.
     */
    private boolean moreMenuShown;
    /**
     * The root of this layout is cast to ListView in setupListView, so it must be a ListView.
     */
    private int popupLayoutId;
    /**
     * Display width in pixels, used in onLayout as the step that moves overflow children off
     * screen.
     */
    private int screenWidth;
    /**
     * Inset applied on both sides, both for laying out items and in isTouchOutside.
     */
    private int horizontalMargin;
    /**
     * Rewritten as a side effect of every getMoreItemPosition call; onLayout relies on that.
     */
    private int visibleItemCount;
    /**
     * Total slot count including the more item, i.e. the column count plus one.
     */
    private int maxItemCount;
    private ColorStateList textColor;
    private boolean horizontal;
    private int textDisabledColor;

    public BottomToolBar(Context context) {
        this(context, null);
    }

    public BottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomToolBarStyle);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        horizontalMargin = 0;
        moreMenuShown = false;
        moreItems = new ArrayList();
        moreListView = null;
        moreItemView = null;
        moreItemParams = new LinearLayout.LayoutParams(-2, -2);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomToolBar, defStyleAttr, defStyleRes);
        this.setBackgroundColor(a.getColor(R.styleable.BottomToolBar_android_colorBackground, this.getResources().getColor(R.color.bottom_toolbar_background)));
        // The column count comes back as a float and is truncated before the extra slot is added;
        // for example, 4.0 gives maxItemCount 5.
        this.maxItemCount = (int)a.getFloat(R.styleable.BottomToolBar_android_columnCount, (float)this.getResources().getInteger(R.integer.bottom_bar_tool_bar_item_max_count)) + 1;
        Log.d("BottomToolBar", "mItemMaxCount=" + this.maxItemCount);
        this.textColor = a.getColorStateList(R.styleable.BottomToolBar_android_textColor);
        if (this.textColor == null) {
            this.textColor = this.getResources().getColorStateList(R.color.bottom_toolbar_text_color);
        }

        this.popupLayoutId = a.getResourceId(R.styleable.BottomToolBar_android_layout, R.layout.bottom_toolbar_menu_popup);
        // initTabBar runs updateSideMargin at the end of this constructor, which replaces this
        // value with a dimension chosen by the horizontal flag.
        this.horizontalMargin = a.getDimensionPixelSize(R.styleable.BottomToolBar_android_layout_margin, 0);
        a.recycle();
        TypedArray themeAttrs = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        this.horizontal = themeAttrs.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        themeAttrs.recycle();
        this.textDisabledColor = this.getResources().getColor(R.color.bottom_toolbar_item_text_disabled);
        // Runs after textColor, horizontal and the other fields are set, because updateSideMargin
        // reads horizontal.
        this.initTabBar();
    }

    private void initTabBar() {
        Log.d("BottomToolBar", "enter init()");
        this.childSelectedListener = new BottomToolBar.ChildSelectedListener();
        this.setChildOnSelectedChangeListener(this.childSelectedListener);
        this.updateSideMargin();
    }

    /**
     * Picks the side margin from the theme's isHorizontal flag and caches the display width for
     * onLayout.
     */
    private void updateSideMargin() {
        if (this.horizontal) {
            this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
    }

    /**
     * Covers the more item too, because onFinishInflate calls this after updateMoreItem has
     * inserted it.
     */
    private void applyItemStyle() {
        for(int i = 0; i < this.getChildCount(); ++i) {
            View v = this.getChildAt(i);
            if (v instanceof BottomBarItem) {
                BottomBarItem item = (BottomBarItem)v;
                item.setTextColor(this.textColor);
                item.setTextDisabledColor(this.textDisabledColor);
            }
        }

    }

    /**
     * Counts children that are not GONE and returns the child index at which the count reaches
     * maxItemCount, or -1 if it never does. With maxItemCount 5 and seven visible children at
     * indices 0..6, it returns 4.
     */
    private int getMoreItemPosition() {
        this.visibleItemCount = 0;
        int childCount = this.getChildCount();
        int morePosition = -1;
        int i = 0;

        while(i < childCount) {
            if (this.getChildAt(i).getVisibility() != View.GONE) {
                ++this.visibleItemCount;
                if (this.visibleItemCount == this.maxItemCount) {
                    morePosition = i;
                }
            }

            ++i;
        }

        return morePosition;
    }

    /**
     * A tapped row's id is the folded child's view id, so the child is found again with
     * findViewById. A disabled child leaves the dialog open; any other tap closes the dialog first
     * and then reports the id. If no view matches, the dialog closes and no listener is called.
     */
    private void setupListView(View layoutView) {
        this.moreListView = (ListView)layoutView;
        this.moreListView.setFocusable(true);
        this.moreListView.setFocusableInTouchMode(true);
        this.moreListView.setAdapter(new BottomToolBar.MoreItemAdapter(this.moreItems));
        this.moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int resoureId = (int)id;
                Log.v("BottomToolBar", "onItemClick:id is " + resoureId);
                View v = BottomToolBar.this.findViewById(resoureId);
                if (v != null && !v.isEnabled()) {
                    return;
                }

                BottomToolBar.this.dismissMoreDialog();
                if (BottomToolBar.this.tabSelectionListener != null && null!=v) {
                    BottomToolBar.this.tabSelectionListener.onTabSelected(BottomToolBar.this, v.getId());
                }

            }
        });
    }

    /**
     * The popup is inflated against this bar for its layout params but not attached to it, then
     * handed to the dialog as its custom view. The single button only closes the dialog.
     */
    private void createMoreDialog() {
        View layoutView = LayoutInflater.from(this.getContext()).inflate(this.popupLayoutId, this, false);
        ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(this.getContext());
        builder.setButton(17039360, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BottomToolBar.this.dismissMoreDialog();
            }
        });
        this.moreDialog = builder.setCustomView(layoutView).build();
        this.setupListView(layoutView);
    }

    /**
     * Reads the child index stored when updateMoreItem built the entry; it becomes stale if
     * children are added or removed afterwards.
     */
    private int getItemIndex(int position) {
        return (Integer)this.moreItems.get(position).get("itemIndex");
    }

    /**
     * Returns null for a child that is not a BottomBarItem or has no text; the row then shows that
     * null value.
     */
    private String getItemText(View item) {
        CharSequence sequence;
        if (item instanceof BottomBarItem) {
            sequence = ((BottomBarItem)item).getText();
            if (sequence != null) {
                return sequence.toString();
            }
        }

        return null;
    }

    /**
     * Finds the more item by view id rather than by reference and removes the first child that
     * matches.
     */
    private void removeMoreItem() {
        if (this.moreItemView != null) {
            int size = this.getChildCount();

            for(int i = 0; i < size; ++i) {
                View v = this.getChildAt(i);
                if (v != null && v.getId() == this.moreItemView.getId()) {
                    this.removeViewAt(i);
                    this.moreItemView = null;
                    break;
                }
            }

        }
    }

    /**
     * The dialog is built lazily, and rebuilt after dismissMoreDialog or updateMoreItem has set it
     * to null.
     */
    private void showMoreDialog() {
        if (this.moreDialog == null) {
            this.createMoreDialog();
        }

        this.moreDialog.show();
    }

    /**
     * The old more item is removed first so that it is not counted when the overflow position is
     * recomputed. The new one is inserted at that position, which pushes the child there and every
     * later child one index up. Every later visible child then goes into moreItems. With seven
     * visible children and maxItemCount 5, the more item takes index 4, and the children now at 5,
     * 6 and 7 are listed.
     */
    private void updateMoreItem() {
        this.removeMoreItem();
        int id = this.getMoreItemPosition();
        if (id > -1) {
            this.moreMenuShown = true;
            this.moreItemView = LayoutInflater.from(this.getContext()).inflate(R.layout.bottom_bar_menu_item, this, false);
            ((BottomBarItem)this.moreItemView).setOnSelectedListener(this.childSelectedListener);
            this.addViewInLayout(this.moreItemView, id, this.moreItemParams);
            this.moreItems.clear();

            for(int i = id + 1; i < this.getChildCount(); ++i) {
                View item = this.getChildAt(i);
                if (item != null && item.getVisibility() != View.GONE) {
                    Map<String, Object> map = new HashMap();
                    map.put("text", this.getItemText(item));
                    map.put("itemIndex", i);
                    map.put("itemId", (long)item.getId());
                    this.moreItems.add(map);
                }
            }

            // The list view exists only once a dialog has been built; before that, the adapter is
            // created later with the already filled list.
            if (this.moreListView != null) {
                ((BottomToolBar.MoreItemAdapter)this.moreListView.getAdapter()).notifyDataSetInvalidated();
            }
        } else {
            this.moreMenuShown = false;
            this.moreItems.clear();
            if (this.moreDialog != null && this.moreDialog.isShowing()) {
                this.moreDialog.dismiss();
            }

            this.moreDialog = null;
        }

    }

    /**
     * Narrows the touch zone by horizontalMargin on each side. With a visible width of 1080 and a
     * margin of 48, a move to x below 48 or above 1032 counts as outside.
     */
    @Override
    protected boolean isTouchOutside(MotionEvent event) {
        switch(event.getAction()) {
            // Leaving the visible rect, or entering either side margin, counts as outside.
            case MotionEvent.ACTION_MOVE:
                this.getLocalVisibleRect(this.visibleRect);
                int x = (int)event.getX();
                int y = (int)event.getY();
                return !this.visibleRect.contains(x, y) || x < this.visibleRect.left + this.horizontalMargin || x > this.visibleRect.right - this.horizontalMargin;
            // A cancel is always treated as outside.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 2 is Configuration.ORIENTATION_LANDSCAPE, so here the margin follows the orientation
        // rather than the theme flag; screenWidth is not refreshed.
        if (this.getResources().getConfiguration().orientation == 2) {
            this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }

        this.invalidate();
    }

    /**
     * Closes the popup before detaching so it does not stay up after the bar leaves its window.
     */
    protected void onDetachedFromWindow() {
        this.dismissMoreDialog();
        super.onDetachedFromWindow();
    }

    /**
     * Runs once the XML children exist: the more item is added first so the styling pass also
     * reaches it.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.updateMoreItem();
        this.applyItemStyle();
    }

    /**
     * Lays out in slots. The content span is the width minus padding, insets and both margins, and
     * each slot is span / slotCount wide. With a width of 1080, no padding or insets, a margin of
     * 40 and 5 slots, the span is 1000 and each slot 200, so slot 1 spans 40..240 and slot 5 spans
     * 840..1040.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int width = r - l;
        int dividerLeft = paddingLeft + this.startInset;
        int dividerRight = width - paddingRight - this.endInset;
        dividerLeft += this.horizontalMargin;
        dividerRight -= this.horizontalMargin;
        // Both edges are moved down by dividerHeight, so items sit below a divider drawn along the
        // top.
        int itemTop = this.getPaddingTop() + this.dividerHeight;
        int itemBottom = b - t - this.getPaddingBottom() + this.dividerHeight;
        int itemLeft = dividerLeft;
        int itemRight = 0;
        int itemWidth = 0;
        // Called only to refresh visibleItemCount; the returned position is not needed here.
        this.getMoreItemPosition();
        int effectItemCount = 0;
        if (this.moreMenuShown) {
            effectItemCount = this.maxItemCount;
        } else {
            effectItemCount = this.visibleItemCount;
        }

        if (effectItemCount > 0) {
            itemWidth = (dividerRight - dividerLeft) / effectItemCount;
        } else {
            itemWidth = 0;
        }

        int moreItemWidth = 0;
        if (effectItemCount > 0) {
            // The touch bounds are measured from the full width minus the margins, ignoring
            // padding and insets, so they can differ from the drawn slots.
            moreItemWidth = (width - 2 * this.horizontalMargin) / effectItemCount;
        } else {
            moreItemWidth = 0;
        }

        for(int i = 0; i < childCount; ++i) {
            View item = this.getChildAt(i);
            // itemBounds must hold at least one Rect per child; GONE children keep an empty rect
            // so they receive no touches.
            Rect bounds = this.itemBounds.get(i);
            bounds.set(0, 0, 0, 0);
            if (item.getVisibility() != View.GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
                // itemRight counts visible children, so it is the 1-based slot number of this
                // item.
                itemRight++;
                int measuredWidth = item.getMeasuredWidth();
                int itemHeight = item.getMeasuredHeight();
                // items beyond the visible count are pushed off screen
                if (itemRight > effectItemCount) {
                    // itemWidth stays at screenWidth for the rest of the loop, which is fine
                    // because every later slot also exceeds the count. Slot 6 with screenWidth
                    // 1080 starts at 40 + 1080 * 5 = 5440.
                    itemWidth = this.screenWidth;
                }

                this.childBounds.left = itemLeft + itemWidth * (itemRight - 1) + lp.leftMargin;
                this.childBounds.right = itemLeft + itemWidth * itemRight - lp.rightMargin;
                this.childBounds.top = itemTop + lp.topMargin;
                this.childBounds.bottom = itemBottom - lp.bottomMargin;
                bounds.set(this.horizontalMargin + moreItemWidth * (itemRight - 1), 0, this.horizontalMargin + moreItemWidth * itemRight, b - t);
                // Centers the child's measured size inside its slot, minus its margins, and writes
                // the result into layoutBounds.
                Gravity.apply(Gravity.CENTER, measuredWidth, itemHeight, this.childBounds, this.layoutBounds);
                item.layout(this.layoutBounds.left, this.layoutBounds.top, this.layoutBounds.right, this.layoutBounds.bottom);
            }
        }

    }

    /**
     * Has no effect until the more item exists, that is, until overflow has been detected in
     * updateMoreItem.
     */
    public void setMoreImageResource(Drawable drawable) {
        if (drawable != null && this.moreItemView != null) {
            BottomBarItem item = (BottomBarItem)this.moreItemView;
            item.setImageResource(drawable);
        }

    }

    /**
     * Any visibility change closes the popup first.
     */
    public void setVisibility(int visibility) {
        this.dismissMoreDialog();
        super.setVisibility(visibility);
    }

    /**
     * Only a dialog that is showing is discarded; a dialog that is not showing is kept and reused
     * by showMoreDialog.
     */
    public void dismissMoreDialog() {
        if (this.moreDialog != null && this.moreDialog.isShowing()) {
            this.moreDialog.dismiss();
            this.moreDialog = null;
        }

    }

    /**
     * Ignores deselection. On selection it clears the item's focus, then either opens the more
     * dialog or forwards the item's id.
     */
    private class ChildSelectedListener implements BottomBarItem.OnItemSelectedListener {
        private ChildSelectedListener() {
        }

        @Override
        public void onSelectionChanged(BottomBarItem childItem, boolean isSelected) {
            if (isSelected) {
                childItem.setFocused(false);
                if (BottomToolBar.this.moreItemView != null && childItem.getId() == BottomToolBar.this.moreItemView.getId()) {
                    BottomToolBar.this.showMoreDialog();
                } else if (BottomToolBar.this.tabSelectionListener != null) {
                    BottomToolBar.this.tabSelectionListener.onTabSelected(BottomToolBar.this, childItem.getId());
                }
            }

        }
    }

    /**
     * Holds the same list object as moreItems, so updateMoreItem's clear and add calls show up
     * after notifyDataSetInvalidated.
     */
    private class MoreItemAdapter extends BaseAdapter {
        private final ArrayList<Map<String, Object>> items;

        public MoreItemAdapter(ArrayList<Map<String, Object>> itemlist) {
            this.items = itemlist;
        }

        /**
         * Looks up the child at the stored index; if nothing is there, the row is shown as
         * enabled.
         */
        private boolean isItemEnabled(int position) {
            boolean enabled = true;
            int index = BottomToolBar.this.getItemIndex(position);
            View item = BottomToolBar.this.getChildAt(index);
            if (item != null) {
                enabled = item.isEnabled();
            }

            return enabled;
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Rows are identified only through getItemId, which the click handler uses.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (Long)((Map)this.items.get(position)).get("itemId");
        }

        /**
         * Reuses row views through a ViewHolder stored in the view's tag, and refreshes the text
         * and enabled state on every bind so that rows for disabled children appear disabled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BottomToolBar.ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(BottomToolBar.this.getContext(), R.layout.select_dialog_item_option_zui, (ViewGroup)null);
                holder = BottomToolBar.this.new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (BottomToolBar.ViewHolder)convertView.getTag();
            }

            holder.textView.setText((CharSequence)((Map)this.items.get(position)).get("text"));
            holder.textView.setEnabled(this.isItemEnabled(position));
            return convertView;
        }
    }

    private class ViewHolder {
        TextView textView;

        private ViewHolder() {
        }
    }
}

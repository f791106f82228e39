/*
 * Shows a popup bar above a ListViewX in edit mode, built from a caller-given layout with a cancel
 * button, a selection-count title, a select-all/unselect-all toggle and an optional divider. The
 * constructor reads colors and extra padding from the list, loads both toggle labels, calls
 * updateTitle(0), routes the two clicks back to the list, and sizes the popup from the theme's
 * action bar height. show() places the bar directly above the list's top edge in the window, and
 * showAt() takes explicit coordinates. Callers report each new selection count through
 * updateTitle, which keeps allSelected and the toggle label in step.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import zui.platform.R;

public class ListViewEditBar {

    private ListViewX listView;
    private PopupWindow popupWindow = null;

    private View parentPanel;
    private android.widget.TextView titleView;
    private ImageView cancelView;
    private android.widget.TextView selectAllView;
    private View dividerView;

    private int actionBarHeight;
    private int[] location = { 0, 0 };
    private Context context;
    /**
     * Starts true, but the constructor's updateTitle(0) recomputes it before the bar can be seen.
     */
    private boolean allSelected = true;
    private final String selectAllText;
    private final String unselectAllText;
    private boolean titleTextLarge;

    public ListViewEditBar(ListView listView, int layout) {
        // The cast throws ClassCastException for a plain ListView, so the list passed in must be a
        // ListViewX.
        this.listView = (ListViewX) listView;
        this.context = this.listView.getContext();

        View v = LayoutInflater.from(this.context).inflate(layout, this.listView, false);

        parentPanel = v.findViewById(R.id.parentPanel);
        cancelView = (ImageView) v.findViewById(R.id.listviewx_cancel);
        setTitleTextColor(this.listView.getCustomizedLeftTextColor());
        selectAllView = (android.widget.TextView) v.findViewById(R.id.listviewx_select_all);
        setSelectAllTextColor(this.listView.getCustomizedRightTextColor());
        titleView = (android.widget.TextView) v.findViewById(R.id.listviewx_edit_title);
        dividerView = v.findViewById(R.id.listviewx_edit_bar_divider);
        int leftPadding = this.listView.getExtraTitlePaddingStartInEditMode();
        int rightPadding = this.listView.getExtraTitlePaddingEndInEditMode();
        // Each side takes the list's extra padding only when it is positive; zero or negative
        // keeps the layout's own value. For example, start 24 and end 0 gives start 24 with the
        // inflated end padding unchanged.
        if (leftPadding > 0 || rightPadding > 0) {
            parentPanel.setPadding(leftPadding > 0 ? leftPadding : parentPanel.getPaddingStart(),
                    parentPanel.getPaddingTop(),
                    rightPadding > 0 ? rightPadding : parentPanel.getPaddingEnd(),
                    parentPanel.getPaddingBottom());
        }
        selectAllText = this.context.getResources().getString(R.string.listview_x_title_select_all);
        unselectAllText = this.context.getResources()
                .getString(R.string.listview_x_title_unselect_all);
        // After both select-all labels are loaded, since updateTitle also sets that label.
        updateTitle(0);

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only asks the list to leave edit mode; the popup itself is not dismissed here.
                ListViewEditBar.this.listView.cancelEditMode();
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });

        // Read once here; updatePopupSize applies the larger title size on every sizing pass while
        // this is true.
        titleTextLarge = this.listView.isHorizontalLayout();
        TypedValue typedValue = new TypedValue();
        this.context.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        // Resolves the theme's actionBarSize into pixels. This is both the popup height and the
        // upward offset used by show().
        this.actionBarHeight = (int) typedValue
                .getDimension(this.context.getResources().getDisplayMetrics());
        this.popupWindow = new PopupWindow(v);

        updatePopupSize();
    }

    public View getParentPanel() {
        return parentPanel;
    }

    /**
     * Reads the default display's current width, so each show() picks up a rotated width. The
     * height is always the action bar height.
     */
    private void updatePopupSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);

        this.popupWindow.setWidth(outMetrics.widthPixels);
        this.popupWindow.setHeight(actionBarHeight);

        if (titleTextLarge && titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources()
                    .getDimensionPixelSize(R.dimen.text_size_title_zui_toolbar_horizontal));
        }
    }

    private void updateSelectAllText() {
        if (allSelected) {
            selectAllView.setText(unselectAllText);
        } else {
            selectAllView.setText(selectAllText);
        }
    }

    /**
     * Resizes a popup that is already showing, unlike updatePopupSize, which only sets sizes for
     * the next show. The title size is not touched.
     */
    public void refreshPopupSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);

        popupWindow.update(outMetrics.widthPixels, actionBarHeight);
    }

    /**
     * Besides the background, this resets the title color, select-all colors and cancel icon to
     * the platform resources, overriding any earlier setTitleTextColor or setSelectAllTextColor.
     * It does nothing when the layout has no parentPanel.
     */
    public void setBarBackground(int color) {
        if (parentPanel != null) {
            if (titleView != null) {
                titleView.setTextColor(
                        context.getResources().getColor(R.color.primary_colorab_text_default_zui));
            }
            if (selectAllView != null) {
                selectAllView.setTextColor(context.getResources()
                        .getColorStateList(R.color.listview_x_color_edit_title_option_text_zui));
            }
            if (cancelView != null) {
                cancelView.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_color_clear_zui));
            }
            parentPanel.setBackgroundColor(color);
        }
    }

    public void setCancelEnabled(boolean enabled) {
        if (cancelView != null) {
            cancelView.setEnabled(enabled);
        }
    }

    public void setSelectAllEnabled(boolean enabled) {
        if (selectAllView != null) {
            selectAllView.setEnabled(enabled);
        }
    }

    /**
     * A null list is ignored, so the previous color stays.
     */
    public void setSelectAllTextColor(ColorStateList stateList) {
        if (selectAllView != null && stateList != null) {
            selectAllView.setTextColor(stateList);
        }
    }

    public void setTitleTextColor(ColorStateList stateList) {
        if (titleView != null && stateList != null) {
            titleView.setTextColor(stateList);
        }
    }

    public void show() {
        // Window coordinates match the coordinate space that showAtLocation uses below.
        this.listView.getLocationInWindow(this.location);
        updatePopupSize();
        // The y offset is the list's top minus the bar height. For example, a list at y=300 with a
        // 168px bar puts the bar at y=132, ending where the list starts.
        this.popupWindow.showAtLocation(this.listView, Gravity.TOP, 0, this.location[1] - actionBarHeight);
    }

    public void showAt(int x, int y) {
        updatePopupSize();
        this.popupWindow.showAtLocation(this.listView, Gravity.TOP, x, y);
    }

    public void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The list may supply its own title for this count. Otherwise the strings are chosen by count:
     * more than 1 uses the formatted plural, exactly 1 uses the single-item text, and 0 or
     * negative uses the none-selected text.
     */
    public void updateTitle(int number) {
        String title = listView.getItemTitle(number);
        if (title == null) {
            if (number > 1) {
                title = context.getResources().getString(R.string.listview_x_title_items_selected,
                        number);
            } else if (number > 0) {
                title = context.getResources().getString(R.string.listview_x_title_one_item_selected);
            } else {
                title = context.getResources()
                        .getString(R.string.listview_x_title_no_item_selected);
            }
        }

        titleView.setText(title);
        // Counts only adapter rows, excluding headers and footers. For example, count 12 with one
        // header and one footer means 10 selected is all. An empty list with 0 selected also
        // counts as all selected.
        if (number == listView.getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount()) {
            allSelected = true;
        } else {
            allSelected = false;
        }

        updateSelectAllText();
    }

    private void toggleSelectAll() {
        // Does not change allSelected itself; the label flips only when updateTitle is called
        // again with the new count.
        listView.setAllChecked(!allSelected);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }
}

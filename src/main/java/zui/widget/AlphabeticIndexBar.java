/*
 * Draws a column of index entries and turns touches, letter keys and D-pad moves into one focused
 * row, showing the focused letter in a popup. Attributes are read once in the constructor, after
 * the orientation check, so the entry lists and sizes follow the landscape or portrait style in
 * effect at creation. Touch and key input both go through searchEntry and matchEntry, which set
 * focusedIndex and focusedAlphabet; the caller then redraws, vibrates, shows the hint and notifies
 * the listener. A dot row stands for the letters between its two neighbours, and its letter is
 * picked from the fractional touch position inside that row. The hint popup is built on first show
 * and closed by a delayed Runnable on the view's Handler.
 */
package zui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.DeviceUtils;
import util.HapticHelper;
import zui.platform.R;

/**
 * A vertical bar of alphabet entries with a focused circle and a hint popup.
 */
public class AlphabeticIndexBar extends View {
    /**
     * Callback for changes of the focused alphabet.
     */
    public interface OnFocusedAlphabetChangeListener {
        /**
         * before is the previously focused alphabet and is null until something has been focused;
         * after is the new one, which for a dot row is an interpolated letter rather than the dot.
         */
        void onFocusedAlphabetChanged(String before, String after);
    }

    /**
     * Kept for resource lookups in toEntryList and for inflating and building the hint popup.
     */
    private Context context;

    /**
     * {@code true} if {@link AlphabeticIndexBar} is used in landscape and not in multi-window mode.
     */
    private boolean horizontal;

    /**
     * The bound of entries.
     */
    private RectF contentRect;

    /**
     * The touchable area around entries.
     */
    private RectF touchRect;

    /**
     * Index of current touched entry.
     */
    private int touchIndex;

    /**
     * A {@link Handler} to dismiss the hint after a delay.
     */
    private Handler handler;

    /**
     * The hint {@link PopupWindow} loaded by {@link #showHint()}.
     * @see #createHintPopup()
     */
    private PopupWindow hintPopup;

    // Attributes
    /**
     * The color of background.
     */
    private int backgroundColor;

    /**
     * The radius of dot, i.e. {@code •}.
     */
    private int dotRadius;

    /**
     * The color of text.
     *
     * @see #textSize
     */
    private int textColor;

    /**
     * The size of text.
     *
     * <p>Value comes from {@code android:textSize} in XML.</p>
     *
     * @see #textColor
     */
    private int textSize;

    /**
     * The radius of focused circle.
     *
     * <p>Value of XML attribute {@code focusedCircleRadius}.</p>
     *
     * @see #focusedBackgroundColor
     * @see #focusedTextColor
     */
    private int focusedCircleRadius;

    /**
     * The color of text in focused circle.
     *
     * <p>Value of XML attribute {@code focusedTextColor}.</p>
     *
     * @see #focusedBackgroundColor
     * @see #focusedCircleRadius
     */
    private int focusedTextColor;

    /**
     * The background color of focused circle.
     *
     * <p>Value of XML attribute {@code focusedBackgroundColor}.</p>
     *
     * @see #focusedCircleRadius
     * @see #focusedTextColor
     */
    private int focusedBackgroundColor;

    /**
     * The color of hint text.
     *
     * <p>Value of XML attribute {@code hintTextColor}.</p>
     *
     * @see #hintTextSize
     */
    private int hintTextColor;

    /**
     * The size of hint text.
     *
     * <p>Value of XML attribute {@code hintTextSize}.</p>
     *
     * @see #hintTextColor
     */
    private int hintTextSize;

    /**
     * The width and height of hint popup.
     *
     * <p>Value of XML attribute {@code hintCircleRadius}.</p>
     */
    private int hintCircleRadius;

    /**
     * The visual order of entries.
     *
     * <p>Value of XML attribute {@code android:entries}.</p>
     * <p>If value is not set in XML, the default alphabet list will be used.</p>
     * <p>In the code, {@code "•"} represents a dot.</p>
     *
     * @see #validAlphabets
     * @see #entryBaseline(TextPaint, int)
     */
    private List<String> entries;

    /**
     * The alphabets that can be focused.
     *
     * <p>Value of XML attribute {@code android:entryValues}.</p>
     * <p>If value is not set in XML, the default alphabet list will be used.</p>
     *
     * @see #entries
     * @see #isFocusStale(int, float)
     */
    private List<String> validAlphabets;

    /**
     * Whether searching upward for a valid entry when the touched entry is not valid.
     *
     * <p>Value of XML attribute {@code fallbackUpward}.</p>
     */
    private boolean fallbackUpward;

    /**
     * The height of {@link #entries} item.
     *
     * <p>Value of XML attribute {@code itemHeight}.</p>
     */
    private int itemHeight;

    /**
     * The width of {@link #entries} item.
     *
     * <p>Value of XML attribute {@code itemWidth}.</p>
     */
    private int itemWidth;

    /**
     * The height of content view of {@link #entries}.
     */
    private int contentHeight;

    /**
     * Resolved in readAttributes, with start and end falling back to left and right and then to a
     * default; the getPadding overrides report these instead of the View's own padding.
     */
    private int paddingStart;
    private int paddingEnd;
    private int paddingTop;
    private int paddingBottom;

    /**
     * Y offset of the hint popup.
     */
    private int hintY;

    /**
     * A {@link Paint} to draw content view.
     */
    private Paint paint;

    /**
     * A {@link TextPaint} to draw texts to fit into content view.
     */
    private TextPaint textPaint;

    /**
     * Row of the focused entry, or -1 when nothing is focused; it starts from
     * android:defaultValue, and drawFocusedEntry draws nothing while it is -1.
     */
    private int focusedIndex;
    /**
     * Equals the entry text for a letter row, but for a dot row holds the interpolated letter, so
     * it can change while focusedIndex stays the same.
     */
    private String focusedAlphabet;
    private OnFocusedAlphabetChangeListener focusListener;

    private HapticHelper feedbackHelper;

    /**
     * Entry text marking a dot row; drawEntry draws it as a circle and matchEntry maps it to a
     * letter between the neighbouring entries.
     */
    private static final String INDEX_CH = "•";

    // Utility functions

    /**
     * Whether using horizontal alphabetic index bar style.
     */
    private boolean isHorizontalLayout(Context context) {
        // A context that is not an Activity cannot be asked about multi-window mode, so landscape
        // alone decides for it.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && (!(context instanceof Activity) || !((Activity)context).isInMultiWindowMode());
    }

    /**
     * Get the baseline of text when drawing the text into center of corresponding circle in {@link #entries}.
     *
     * @param index Index of entry.
     */
    private float entryBaseline(TextPaint textPaint, int index) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // top is negative and bottom positive, so this is the shift from the glyph box's middle to
        // the baseline; with top -20 and bottom 5 it is 12.5 - 5 = 7.5, putting the baseline 7.5
        // px below the row centre.
        float textYOffset = (fm.bottom - fm.top) / 2 - fm.bottom;

        // itemHeight / 2 is integer division, so an odd row height rounds the centre down by half
        // a pixel.
        return contentRect.top + itemHeight * index + itemHeight / 2 + textYOffset;
    }

    /**
     * A null or empty XML array gives the packaged default for the current layout style, so
     * horizontal must already be set when this runs; that default comes from Arrays.asList and is
     * fixed-size.
     */
    private List<String> toEntryList(CharSequence[] array) {
        List<String> ret;

        if (array != null && array.length != 0) {
            ret = new ArrayList<>();
            for (int i = 0; i < array.length; ++i) {
                ret.add(String.valueOf(array[i]));
            }
        } else {
            if (horizontal) {
                ret = Arrays.asList(context.getResources().getStringArray(R.array.alphabetic_index_bar_horizontal_values));
            } else {
                ret = Arrays.asList(context.getResources().getStringArray(R.array.alphabetic_index_bar_values));
            }
        }

        return ret;
    }

    private void performFeedback() {
        // Called only when the focused row changes, from updateFocus, moveFocus and the non-fast
        // path of focusAlphabet.
        feedbackHelper.vibrate(2, 29, 29, 10, 10, 50, 50, -1, true);
    }

    private void createHintPopup() {
        // Runs once, from the first showHint; the popup and hintY are then reused, so the offset
        // reflects the view's on-screen position at that first show.
        hintPopup = new PopupWindow(context);

        final View contentView = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.alphabetic_index_bar_hint), null);

        // If the layout has no android.R.id.text1 view this stays null and showHint shows the
        // popup without text.
        hintView = contentView.findViewById(android.R.id.text1);
        if (hintView != null) {
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            hintView.setTextColor(hintTextColor);
        }

        hintPopup.setContentView(contentView);
        // The transparent background leaves only the inflated layout visible.
        hintPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hintPopup.setHeight(hintCircleRadius);
        hintPopup.setWidth(hintCircleRadius);
        // Not touchable and not focusable, so the popup does not take the touches and keys that
        // drive the bar.
        hintPopup.setTouchable(false);
        hintPopup.setFocusable(false);

        Rect globalRect = new Rect();
        getGlobalVisibleRect(globalRect);

        // The popup is hintCircleRadius tall, so this puts its bottom edge at the vertical centre
        // of the entries: global top 200, paddingTop 10, contentHeight 600 and radius 80 give a
        // top of 430 and a bottom of 510.
        hintY = globalRect.top + paddingTop + contentHeight / 2 - hintCircleRadius;

        int statusBarHeight;
        if (horizontal) {
            statusBarHeight = DeviceUtils.getIntValue("status_bar_height_landscape", -1);
        } else {
            statusBarHeight = DeviceUtils.getIntValue("status_bar_height_portrait", -1);
        }
        // -1 is the default passed to the lookup, so when no height is found no offset is added.
        if (statusBarHeight != -1) {
            hintY += statusBarHeight;
        }
    }

    /**
     * This only posts while the hint is visible. showHint removes an earlier post, so the hint
     * stays two seconds after the last lift.
     */
    private void scheduleHintDismiss() {
        if (hintPopup != null && hintPopup.isShowing()) {
            handler.postDelayed(dismissRunnable, 2000);
        }
    }

    /**
     * One shared instance, so the post in scheduleHintDismiss can be cancelled by showHint and
     * onDetachedFromWindow.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override public void run() {
            if (hintPopup != null) {
                hintPopup.dismiss();
            }
        }
    };

    /**
     * True when the finger stays on the focused dot row but now points at a different letter,
     * using the same interpolation as matchEntry; a letter row is never stale. It runs only when
     * newIndex equals focusedIndex, and newIndex is already clamped, so focusedIndex is a valid
     * index here.
     */
    private boolean isFocusStale(int newIndex, float depressedX) {
        if (INDEX_CH.equals(entries.get(focusedIndex)) && newIndex == focusedIndex) {
            // A dot on the first or last row lacks a neighbour on one side and is never stale.
            if (newIndex - 1 >= 0 && newIndex + 1 < entries.size()) {
                char pre = entries.get(newIndex - 1).charAt(0);
                char post = entries.get(newIndex + 1).charAt(0);
                // Neighbours 'A' and 'Z' leave 24 letters between them; at depressedX 1.5 on row 1
                // the fraction is 0.5, ceil(12) is 12 and ch is 'M'.
                char ch = (char) (pre + (int) Math.ceil((post - pre - 1) * (depressedX - newIndex)));
                if (focusedAlphabet == null || ch != focusedAlphabet.charAt(0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Update focused index and hint.
     */
    private void updateFocus(int newIndex, float depressedX) {
        // Staying on the same letter row does nothing, so repeated MOVE events neither re-show the
        // hint nor call the listener.
        if (newIndex != focusedIndex || isFocusStale(newIndex, depressedX)) {
            int oldIndex = focusedIndex;
            String before = focusedAlphabet;

            // Focus is left as it was when no row in the chosen direction matches.
            searchEntry(newIndex, depressedX, fallbackUpward);

            invalidate();
            showHint();

            // Vibrates only on a change of row; a new letter inside the same dot row still
            // redraws, updates the hint and notifies the listener.
            if (oldIndex != focusedIndex) {
                performFeedback();
            }

            if (focusListener != null) {
                focusListener.onFocusedAlphabetChanged(before, focusedAlphabet);
            }
        }
    }

    /**
     * Decides whether row index can take focus and, on success, writes the chosen letter to
     * focusedAlphabet; the index itself is set by searchEntry. A letter row matches when
     * validAlphabets contains it. A dot row scans from the interpolated letter toward the previous
     * neighbour when falling back upward, or toward the next neighbour otherwise, and takes the
     * first valid letter; the neighbour it moves toward is never tested.
     */
    private boolean matchEntry(int index, float depressedX, boolean fallbackUpward) {
        String entry = entries.get(index);
        boolean ret = false;

        if (INDEX_CH.equals(entry)) {
            char ch = '\0';

            if (fallbackUpward) {
                int plus = index + 1;
                // A dot on the last row has nothing to interpolate toward and never matches in
                // this direction.
                if (plus < entries.size()) {
                    char post = entries.get(plus).charAt(0);
                    int sub = index - 1;

                    // Handle low edge case
                    char pre = '\0';
                    if (sub >= 0) {
                        pre = entries.get(sub).charAt(0);
                    }

                    // Handle dot entry
                    if (pre != '\0') {
                        // For a dot reached by falling back from a later row, depressedX - index
                        // is at least 1. The start is then capped at post - 1, so the scan
                        // favours the last valid letter of the dot's range.
                        ch = (char) Math.min(post - 1,
                                pre + (int) Math.ceil((post - pre - 1) * (depressedX - index)));
                        // With neighbours 'A' and 'Z' and a fraction of 0.5 the scan tests 'M',
                        // 'L' and so on down to 'B', and stops at 'A' without testing it.
                        for (/* ch already assigned */; /* no final condition */; --ch) {
                            if (ch == pre) { // Searched to left bound
                                break;
                            }

                            if (validAlphabets.contains(String.valueOf(ch))) {
                                ret = true;
                                focusedAlphabet = String.valueOf(ch);
                                break;
                            }
                        }
                    }
                }
            } else {
                int sub = index - 1;
                // A dot on the first row has no previous entry and never matches in this
                // direction.
                if (sub >= 0) {
                    char pre = entries.get(sub).charAt(0);

                    // Handle up edge case
                    char post = '\0';
                    int plus = index + 1;
                    if (plus < entries.size()) {
                        post = entries.get(plus).charAt(0);
                    }

                    // Handle dot entry
                    if (post != '\0') {
                        // This start is not capped as in the upward branch; a fraction of 0 starts
                        // the scan at pre itself.
                        ch = (char) (pre + (int) Math.ceil((post - pre - 1) * (depressedX - index)));
                        // Stops on reaching post without testing it.
                        for (/* ch already assigned */; ch != post; ++ch) {
                            if (validAlphabets.contains(String.valueOf(ch))) {
                                ret = true;
                                focusedAlphabet = String.valueOf(ch);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (validAlphabets.contains(entry)) {
                ret = true;
                focusedAlphabet = entry;
            }
        }

        return ret;
    }

    /**
     * Walks from index toward the top when fallbackUpward is set, or toward the bottom otherwise,
     * passing the same depressedX to every row, and focuses the first row matchEntry accepts. An
     * index outside the entries, or no match, leaves focusedIndex and focusedAlphabet unchanged.
     */
    private void searchEntry(int index, float depressedX, boolean fallbackUpward) {
        if (index < 0 || index >= entries.size()) {
            return;
        }

        if (fallbackUpward) { // Fallback to upward entry
            for (int i = index; i >= 0; --i) {
                if (matchEntry(i, depressedX, fallbackUpward)) {
                    focusedIndex = i;
                    break;
                }
            }
        } else {
            for (int i = index; i < entries.size(); ++i) {
                if (matchEntry(i, depressedX, fallbackUpward)) {
                    focusedIndex = i;
                    break;
                }
            }
        }
    }

    private void showHint() {
        // A dismiss still pending from an earlier lift would hide this hint early.
        handler.removeCallbacks(dismissRunnable);
        // The popup is created lazily here so the view's global position is known when hintY is
        // computed.
        if (hintPopup == null) {
            createHintPopup();
        }

        if (hintView != null) {
            hintView.setText(focusedAlphabet);
        }
        // Shown again on every call at the cached hintY, centred across the window.
        hintPopup.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, hintY);
    }

    /**
     * Steps focus one row up or down for the D-pad, skipping rows that do not match, and schedules
     * the two-second dismissal itself because no touch lift follows a key.
     */
    private void moveFocus(boolean up) {
        int oldIndex = focusedIndex;
        String before = focusedAlphabet;

        if (up) {
            if (focusedIndex - 1 >= 0) {
                // A depressedX of the target row plus 2 gives a fraction of 2 or more on every row
                // scanned, so matchEntry caps the start just below the next neighbour and a dot
                // row yields its last valid letter.
                searchEntry(focusedIndex - 1, focusedIndex - 1 + 2, true);
            }
        } else {
            if (focusedIndex + 1 < entries.size()) {
                // A depressedX equal to the target row gives a fraction of 0 on that row, so a dot
                // row there starts its scan at the letter before it.
                searchEntry(focusedIndex + 1, focusedIndex + 1, false);
            }
        }

        // When the search finds nothing, the drawing, hint and listener are left alone.
        if (oldIndex != focusedIndex) {
            invalidate();
            performFeedback();
            showHint();

            if (focusListener != null) {
                focusListener.onFocusedAlphabetChanged(before, focusedAlphabet);
            }

            scheduleHintDismiss();
        }
    }

    /**
     * Each value falls back to a packaged resource when the attribute is missing. It must run
     * after horizontal is set, because the entry lists, item height and horizontal padding
     * defaults depend on it.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlphabeticIndexBar, defStyleAttr, defStyleRes);

        // android:color is the fill that drawEntries paints over contentRect.
        backgroundColor = ta.getColor(R.styleable.AlphabeticIndexBar_android_color, context.getResources().getColor(R.color.alphabetic_index_bar_background));
        textSize = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_textSize, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_text_size));

        // The dot radius has no attribute and always comes from the resource.
        dotRadius = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_dot_radius);

        textColor = ta.getColor(R.styleable.AlphabeticIndexBar_android_textColor, context.getResources().getColor(R.color.alphabetic_index_bar_text_color, context.getTheme()));

        focusedCircleRadius = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_focusedCircleRadius, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_focused_circle_radius));
        focusedTextColor = ta.getColor(R.styleable.AlphabeticIndexBar_focusedTextColor, context.getResources().getColor(R.color.alphabetic_index_bar_focused_text_color));
        focusedBackgroundColor = ta.getColor(R.styleable.AlphabeticIndexBar_focusedBackgroundColor, context.getResources().getColor(R.color.alphabetic_index_bar_focused_background));

        hintTextColor = ta.getColor(R.styleable.AlphabeticIndexBar_hintTextColor, context.getResources().getColor(R.color.alphabetic_index_bar_hint_text_color));
        hintTextSize = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_hintTextSize, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_hint_text_size));
        hintCircleRadius = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_hintCircleRadius, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_hint_circle_radius));

        entries = toEntryList(ta.getTextArray(R.styleable.AlphabeticIndexBar_android_entries));
        // Without android:entryValues this is the same default array that entries would get.
        validAlphabets = toEntryList(ta.getTextArray(R.styleable.AlphabeticIndexBar_android_entryValues));

        int defaultItemHeight;
        if (horizontal) {
            defaultItemHeight = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_item_height_horizontal);
        } else {
            defaultItemHeight = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_item_height);
        }
        itemHeight = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_itemHeight, defaultItemHeight);

        itemWidth = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_itemWidth, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_width));

        // Fixed from the entry count at construction; onMeasure and createHintPopup rely on it,
        // e.g. 27 entries of 40 px give 1080 px.
        contentHeight = entries.size() * itemHeight;

        int defaultHorizontalPadding;
        if (horizontal) {
            defaultHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_horizontal_padding_horizontal);
        } else {
            defaultHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_horizontal_padding);
        }

        // -1 marks a missing attribute so paddingLeft and then the default can be tried;
        // paddingEnd follows the same order with paddingRight.
        paddingStart = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingStart, -1);
        if (paddingStart == -1) {
            paddingStart = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingLeft, defaultHorizontalPadding);
        }
        paddingEnd = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingEnd, -1);
        if (paddingEnd == -1) {
            paddingEnd = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingRight, defaultHorizontalPadding);
        }
        paddingTop = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingTop, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_vertical_padding));
        paddingBottom = ta.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingBottom, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_vertical_padding));

        // -1 leaves nothing focused at first; focusedAlphabet stays null until a focus change sets
        // it.
        focusedIndex = ta.getInt(R.styleable.AlphabeticIndexBar_android_defaultValue, -1);

        // Defaults to true, so a touch on a row that cannot take focus looks upward first.
        fallbackUpward = ta.getBoolean(R.styleable.AlphabeticIndexBar_fallbackUpward, true);

        ta.recycle();
    }

    /**
     * Fills contentRect with the background and draws every entry centred in it. It also sets the
     * text alignment and size that drawFocusedEntry relies on, so it must run first in onDraw.
     */
    private void drawEntries(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(contentRect, paint);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        for (int i = 0; i < entries.size(); ++i) {
            drawEntry(canvas, i, contentRect.left + (contentRect.right - contentRect.left) / 2, textPaint);
        }
    }

    private void drawFocusedEntry(Canvas canvas) {
        if (focusedIndex != -1) {
            float pivotX = contentRect.left + (contentRect.right - contentRect.left) / 2;

            paint.setColor(focusedBackgroundColor);
            // Centred on the row's middle, the same centre drawEntry uses for a dot, so the
            // focused letter or dot sits inside the circle.
            canvas.drawCircle(pivotX, contentRect.top + focusedIndex * itemHeight + itemHeight / 2, focusedCircleRadius, paint);

            textPaint.setColor(focusedTextColor);
            drawEntry(canvas, focusedIndex, pivotX, textPaint);
        }
    }

    /**
     * A dot row is drawn as a filled circle in the paint's colour, any other row as text; the
     * baseline always uses the metrics of the field textPaint, whichever paint is passed.
     */
    private void drawEntry(Canvas canvas, int index, float pivotX, TextPaint textPaint) {
        final String entry = entries.get(index);
        if (INDEX_CH.equals(entry)) {
            canvas.drawCircle(pivotX, contentRect.top + index * itemHeight + itemHeight / 2, dotRadius, textPaint);
        } else {
            canvas.drawText(entry, pivotX, entryBaseline(this.textPaint, index), textPaint);
        }
    }

    public AlphabeticIndexBar(Context context) {
        this(context, null);
    }

    public AlphabeticIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.alphabeticIndexBarStyle);
    }

    public AlphabeticIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * horizontal is computed before readAttributes because its defaults depend on it; the paints
     * get their colours and sizes at draw time.
     */
    public AlphabeticIndexBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        // Focusable so the bar can receive the keys handled in dispatchKeyEvent.
        setFocusable(true);

        contentRect = new RectF();
        touchRect = new RectF();
        // Created on the constructing thread's Looper, so dismissRunnable runs on that thread.
        handler = new Handler();
        horizontal = isHorizontalLayout(context);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        feedbackHelper = new HapticHelper(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Only key releases are handled; presses and unlisted keys go to the View's default
        // handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_POUND:
                        handled = true;
                        // The '#' keys use the non-fast path, so hint and vibration appear as for
                        // a touch.
                        focusAlphabet("#", false);
                        break;
                    case KeyEvent.KEYCODE_3:
                        // Shift + 3 types '#'
                        if (event.isShiftPressed()) {
                            handled = true;
                            focusAlphabet("#", false);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = true;
                        moveFocus(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = true;
                        moveFocus(false);
                        break;
                    case KeyEvent.KEYCODE_A:
                        // fall-through
                    case KeyEvent.KEYCODE_B:
                        // fall-through
                    case KeyEvent.KEYCODE_C:
                        // fall-through
                    case KeyEvent.KEYCODE_D:
                        // fall-through
                    case KeyEvent.KEYCODE_E:
                        // fall-through
                    case KeyEvent.KEYCODE_F:
                        // fall-through
                    case KeyEvent.KEYCODE_G:
                        // fall-through
                    case KeyEvent.KEYCODE_H:
                        // fall-through
                    case KeyEvent.KEYCODE_I:
                        // fall-through
                    case KeyEvent.KEYCODE_J:
                        // fall-through
                    case KeyEvent.KEYCODE_K:
                        // fall-through
                    case KeyEvent.KEYCODE_L:
                        // fall-through
                    case KeyEvent.KEYCODE_M:
                        // fall-through
                    case KeyEvent.KEYCODE_N:
                        // fall-through
                    case KeyEvent.KEYCODE_O:
                        // fall-through
                    case KeyEvent.KEYCODE_P:
                        // fall-through
                    case KeyEvent.KEYCODE_Q:
                        // fall-through
                    case KeyEvent.KEYCODE_R:
                        // fall-through
                    case KeyEvent.KEYCODE_S:
                        // fall-through
                    case KeyEvent.KEYCODE_T:
                        // fall-through
                    case KeyEvent.KEYCODE_U:
                        // fall-through
                    case KeyEvent.KEYCODE_V:
                        // fall-through
                    case KeyEvent.KEYCODE_W:
                        // fall-through
                    case KeyEvent.KEYCODE_X:
                        // fall-through
                    case KeyEvent.KEYCODE_Y:
                        // fall-through
                    case KeyEvent.KEYCODE_Z:
                        handled = true;
                        // Relies on KEYCODE_A to KEYCODE_Z being consecutive: KEYCODE_C gives 'A'
                        // + 2 = 'C'. A letter that is not an entry focuses the row before the
                        // first later letter, as focusAlphabet does.
                        focusAlphabet(String.valueOf((char) ('A' + event.getKeyCode() - KeyEvent.KEYCODE_A)), false);
                        break;
                }
                break;
        }

        if (handled) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Touches are handled here rather than in onTouchEvent, and every event of a gesture that
     * started inside touchRect is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // the index of the touched view
        float depressedX = (y - contentRect.top) / itemHeight;
        // depressedX is the row position with its fraction: contentRect.top 10, itemHeight 40 and
        // y 70 give 1.5, row 1 halfway down. The row is clamped so touches above or below the
        // entries reach the first or last row, while depressedX keeps its raw value.
        touchIndex = (int) Math.floor(depressedX);
        if (touchIndex < 0) {
            touchIndex = 0;
        } else if (touchIndex >= entries.size()) {
            touchIndex = entries.size() - 1;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchRect.contains(x, y)) {
                    updateFocus(touchIndex, depressedX);
                } else {
                    // Returning false for a down outside touchRect means the rest of that gesture
                    // is not sent to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are not checked against touchRect, so dragging beyond it keeps updating
                // focus from the clamped row.
                updateFocus(touchIndex, depressedX);
                break;
            case MotionEvent.ACTION_UP:
                // fall-through
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling does not change focus; it only starts the hint's
                // two-second dismissal.
                scheduleHintDismiss();
                break;
        }

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending dismiss and closing the popup here means no dismiss runs after
        // detach and the popup does not stay on screen.
        handler.removeCallbacks(dismissRunnable);

        if (hintPopup != null && hintPopup.isShowing()) {
            hintPopup.dismiss();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The focused circle is drawn after all entries so it covers that row's plain glyph.
        drawEntries(canvas);
        drawFocusedEntry(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: paddingStart 8, itemWidth 24 and paddingEnd 8 always give
        // a width of 40, and the height is the vertical padding plus contentHeight.
        setMeasuredDimension(paddingStart + itemWidth + paddingEnd, paddingTop + contentHeight + paddingBottom);

        contentRect.set(paddingStart, paddingTop, paddingStart + itemWidth, paddingTop + contentHeight);
        // Covers the whole view and reaches 20 px past its left and right edges; with the widths
        // above the touch span runs from -20 to 60.
        touchRect.set(contentRect.left - paddingStart - 20,
                contentRect.top - paddingTop,
                contentRect.right + paddingEnd + 20,
                contentRect.bottom + paddingBottom);
    }

    /**
     * These getters report the values resolved in readAttributes, which onMeasure also uses,
     * instead of the View's own padding.
     */
    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingEnd() {
        return paddingEnd;
    }

    @Override
    public int getPaddingStart() {
        return paddingStart;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Focuses the row equal to entry or, when entry is not a row, the row before the first letter
     * row whose first character is greater: with entries "A", "•", "Z", entry "M" skips the dot,
     * stops at "Z" and focuses row 1, the dot. focusedAlphabet takes entry as given, without
     * consulting validAlphabets. fast skips the vibration and the hint; only a change of row
     * redraws and calls the listener.
     */
    public void focusAlphabet(String entry, boolean fast) {
        if (entry == null) {
            return;
        }

        int newFocusedIndex = -1;
        if (!entries.contains(entry)) {
            // Focus the last entry before the first one that is greater than the alphabet
            for (int i = 0; i < entries.size(); ++i) {
                char ch = entries.get(i).charAt(0);

                if (ch != INDEX_CH.charAt(0)) {
                    if (ch > entry.charAt(0)) {
                        // If the first letter row is already greater, this is -1 and nothing is
                        // focused; if no row is greater, the index also stays -1.
                        newFocusedIndex = i - 1;
                        break;
                    }
                }
            }
        } else {
            newFocusedIndex = entries.indexOf(entry);
        }

        if (newFocusedIndex != -1) {
            String before = focusedAlphabet;

            int oldFocusedIndex = focusedIndex;
            focusedIndex = newFocusedIndex;
            // Set even when the row is unchanged, so a new letter within the same dot row is
            // stored without a redraw or callback.
            focusedAlphabet = entry;

            if (oldFocusedIndex != focusedIndex) {
                invalidate();
                if (!fast) {
                    performFeedback();
                    showHint();
                }
                if (focusListener != null) {
                    focusListener.onFocusedAlphabetChanged(before, focusedAlphabet);
                }
                if (!fast) {
                    scheduleHintDismiss();
                }
            }
        }
    }

    /**
     * Focus set from code: no vibration and no hint popup, but the listener is still called on a
     * change of row.
     */
    public void setFocusAlphabet(String alphabet) {
        focusAlphabet(alphabet, true);
    }

    public void setOnFocusedAlphabetChangeListener(OnFocusedAlphabetChangeListener listener) {
        this.focusListener = listener;
    }

    /**
     * Set the alphabets that can be focused.
     */
    public void setValidAlphabetList(List<String> validAlphabets) {
        // The list is read at the next search in matchEntry; entries, layout and the current focus
        // are not affected and no redraw is requested.
        this.validAlphabets = validAlphabets;
    }

    /**
     * Text view inside the hint layout, set by createHintPopup; it stays null if the layout has no
     * such view.
     */
    private TextView hintView;
}

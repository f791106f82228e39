/*
 * Wraps each row of the caller's adapter in a SlideView (or, in split mode, a SlideViewLayout
 * holding one) so rows can be slid sideways, and adds an elastic overscroll pull, a delayed
 * long-press action and a multi-select edit mode. dispatchTouchEvent sends each touch first to
 * handleSlideTouch for sliding, then to handleTouchMotion for pulling and batch checking, and only
 * events neither consumes reach ListView. The listItemMode bitmask, parsed from the XML category
 * attribute or replaced by setListItemMode, decides which behaviours are active. Checked state
 * lives in checkedStates, indexed by data position and mirrored onto visible rows.
 * SlideMessageHandler turns delayed messages into long-press and press-cancel actions, and a
 * bounce animator eases headerOffset back to zero.
 */
package zui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Log;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.dialog.FloatDialog;
import util.DeviceUtils;
import zui.platform.R;
import zui.preference.InLineEditTextPreference;
import zui.preference.SwitchPreferenceX;

/**
 * Extended ListView whose items are wrapped in SlideView so that they can be slid open,
 * and which supports an edit mode with multiple selection.
 */
public class ListViewX extends ListView implements View.OnClickListener, DialogInterface.OnClickListener,
        SlideView.OnSlideListener, SlideView.OnViewPressedListener, DialogInterface.OnDismissListener,
        AbsListView.OnScrollListener {
    /**
     * Static, so one flag is shared by every ListViewX in the process. It is set when a batch
     * select, long-press edit or float menu begins, and the next performItemClick consumes it and
     * returns false instead of clicking.
     */
    private static boolean ignoreItemClick;

    /**
     * Bit flags ORed into listItemMode and tested with a bitwise AND by the matching helper
     * methods; NORMAL_MODE is zero, so OR-ing it sets no bit.
     */
    private static final int NORMAL_MODE = 0;
    private static final int LEFT_SLIDE_SHOW_MODE = 1;
    private static final int LONG_PRESS_EDIT_MODE = 1 << 4;
    private static final int RIGHT_SLIDE_MODE = 1 << 12;
    private static final int REVERSE_LONG_PRESS = 1 << 16;
    private static final int SPLIT_SLIDE_VIEW = 1 << 20;
    private static final int TWO_STEPS_FLOAT_MENU = 1 << 24;

    /**
     * Message codes for SlideMessageHandler: LONG_PRESS_ROW is sent after the long-press timeout,
     * PRESS_ROW 50 ms after a slide gesture is released.
     */
    private static final int LONG_PRESS_ROW = 1;
    private static final int PRESS_ROW = 2;

    // Edit mode text colors
    private ColorStateList leftTextColor;
    private ColorStateList rightTextColor;

    /**
     * Field defaults only; loadDimensions overwrites each of these from resources during
     * construction. Distances are pixels, times milliseconds.
     */
    private int pullMaxDistance = 150;
    private int itemAnimBaseTime = 300;
    private int itemAnimOffsetTime = 50;
    private int batchRemoveBaseTime = 250;
    private int batchRemoveOffsetTime = 30;
    private int headerAnimTime = 300;
    private int bounceTopRushTime = 50;
    private int bounceTopBackTime = 200;
    private int bounceTopDistance = 30;

    /**
     * Start of the batch selection range, as a data position
     */
    private int rangeStart = -1;
    /**
     * End of the batch selection range, as a data position
     */
    private int rangeEnd = -1;
    /**
     * Checked state applied by batch selection
     */
    private boolean batchCheckValue;
    /**
     * Direction of batch selection: 1 moving down, 2 moving up, 0 none
     */
    private int batchDirection;

    /**
     * One parameter object handed to every SlideView the adapter creates.
     */
    private SlideView.SlideParams slideConfig;
    private int slideMinWidth = -1;
    private int slideMaxWidth = -1;

    /**
     * True between enterEditMode and exitEditMode; checkedStates is reallocated on each entry.
     */
    private boolean editMode;
    private int listItemMode;
    /**
     * Set while an open slide or a batch select owns the gesture; handleTouchMotion returns it as
     * its result and canBeginSlide refuses to pull while it is true.
     */
    private boolean touchConsumed = false;
    /**
     * Created by the first enterEditMode and reused after that; setItemCheckedState and
     * setAllChecked call it without a null check, so they need edit mode to have been entered at
     * least once.
     */
    private ListViewEditBar editBar;
    private int editBarLayout;
    private boolean editBarDividerVisible = true;
    /**
     * Indexed by data position, headers excluded, and sized to the adapter's row count by
     * fillChecked and resizeCheckedArray; it holds the state of rows that are not on screen.
     */
    private boolean[] checkedStates; // logical checked states

    private OnSlideOutItemClickListener slideOutItemClickListener;

    /**
     * While both stay at -1 the edit bar is shown with its default placement instead of showAt.
     */
    private int editAnchorStart = -1;
    private int editAnchorEnd = -1;

    /**
     * Row under the latest touch, recomputed by handleSlideTouch on every event; null and -1 over
     * headers, footers or empty space.
     */
    private SlideView touchedSlideView;
    private int touchedPosition = -1;
    /**
     * Row receiving slide gestures; slideOpen becomes true once that row reports it handled a
     * move.
     */
    private SlideView openSlideView;
    private boolean slideOpen;
    private boolean slideInteracted;
    /**
     * Set when ACTION_DOWN lands on the row that is already open, so a quick tap closes it even
     * while it still reports sliding.
     */
    private boolean pressedOnSlide;
    private int slideState;
    /**
     * The SlideAdapter built in setAdapter, not the caller's adapter; getWrappedAdapter unwraps
     * it.
     */
    private ListAdapter wrappedAdapter;
    /**
     * Mirrors onScrollStateChanged; slide handling and the delayed long press both require it to
     * be SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private boolean hideDividers;

    /**
     * Copy of the list divider that each SlideView draws, because initAttributes sets ListView's
     * own divider height to 0.
     */
    private Drawable divider;

    /**
     * Read only by updateHeaderPadding and resetHeaderPadding, which run when shouldAnimateHeader
     * returns true.
     */
    private LinearLayout headerLayout;
    private int headerViewHeight;

    private Context context;

    /**
     * Static; set from ViewConfiguration in initAttributes and used as the delay for
     * LONG_PRESS_ROW.
     */
    private static long longPressTimeout;

    /**
     * Bounce animator built by prepareBounceAnimator; headerAnimListener clears bouncingBack and
     * pull state when it ends.
     */
    private ObjectAnimator headerAnimator;
    private Animator.AnimatorListener headerAnimListener;

    /**
     * pullAnimEnabled gates pulling through canBeginSlide; animateOnPull chooses between
     * translating the whole list and stretching rows, and the constructor sets it to false.
     */
    private boolean pullAnimEnabled = true;
    private boolean animateOnPull;
    private boolean horizontal;

    /**
     * -1 means no mask; any other value becomes a ColorDrawable background for the float menu.
     */
    private int listItemMaskValue = -1;

    /**
     * Position of an item that had been triggered a long press
     */
    private int longPressPosition = -1;

    /**
     * Captured from longPressPosition when the menu opens, so dismiss and item-click callbacks
     * report that row even after later touches move longPressPosition.
     */
    private int floatMenuPosition = -1;

    /**
     * An ACTION_UP sooner than this after the down on an open slide counts as a tap that closes
     * it.
     */
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();

    private int touchStartY;
    private VelocityTracker velocityTracker;
    private static final String TAG = ListViewX.class.getSimpleName();

    /**
     * When set, onAttachedToWindow enters edit mode once and clears the flag.
     */
    private boolean pendingEditMode;
    /**
     * -1 means no padding attribute was given; only values above zero replace a SlideView's own
     * start or end padding in createSlideItem.
     */
    private int paddingStartOverride = -1;
    private int paddingEndOverride = -1;

    /*
     * def. list item extra padding for title text
     */
    private int extraTitlePaddingStart = -1;
    private int extraTitlePaddingEnd = -1;

    /**
     * Reused buffer for the list's window origin, added to list-relative touch coordinates before
     * handleTitleClick.
     */
    private int[] locationInWindow = {
            0, 0
    };

    private OnEditModeStateListener editModeListener;

    /**
     * Extra width in pixels past SlideView.getCheckedRegion() in left-to-right layout; an
     * edit-mode down inside that region starts a batch select.
     */
    private int checkRegionWidth;
    private AbsListView.OnScrollListener userScrollListener;
    /**
     * True while a LONG_PRESS_ROW message is queued, so scheduleLongPress never queues a second
     * one.
     */
    private boolean longPressPendingFlag;
    /**
     * Long-clickable state captured at attach and restored whenever a slide closes, edit mode ends
     * or touch selection resets.
     */
    private boolean longClickableDefault;
    private SlideView focusedSlideView;
    private SelectionResetReceiver selectionResetReceiver;
    /**
     * 0 while the header is hidden; updateHeaderPadding sets 1 or 2. The delayed long press fires
     * only while it is 0.
     */
    private int slideLoadingState = 0;

    private ListAdapter floatMenuListAdapter;

    /**
     * Pointer baseline: lastTouchX and touchStartY stay at the down position, lastTouchY follows
     * each move to give the per-move dy that drives the pull.
     */
    private int lastTouchX;
    private int lastTouchY;

    private int loadingCounter = 0;

    private CharSequence[] floatMenuItems;

    private OnFloatMenuItemClickListener floatMenuListener;
    private OnFloatMenuShowListener floatMenuShowListener;

    private SlideMessageHandler handler = new SlideMessageHandler();
    private FloatDialog floatMenu;
    private FloatDialog.FloatDialogMenuListener floatMenuContentAdapter;
    private boolean floatMenuShowing;
    /**
     * -1 when not pulling, 0 for a downward pull at the top, 1 for an upward pull at the bottom, 2
     * for an upward pull when the list is at top and bottom at once; chosen by setPullingMode.
     */
    private int pullingMode;
    private OnSlideListener slideListener = null;
    private OnSlideLoadingStateListener slideLoadingListener;
    /**
     * True while the bounce animator runs; keeps applyPullOffset from resetting recorded heights
     * mid-animation and keeps startBounceBack from starting a second bounce.
     */
    private boolean bouncingBack = false;
    private int maxTrackedChildren = 4; // max number of child views stretched while pulling

    /**
     * Set to 40 in the constructor; the pull offset is divided by it both for row stretching and
     * for resistance.
     */
    private final int offsetUnit;
    private final int swipeMinDistance;
    private final int swipeMaxDistance;
    private final int maxDelay;

    /**
     * Signed pull distance in pixels, positive when pulled down at the top and negative at the
     * bottom, clamped to plus or minus pullMaxDistance by canPullBy.
     */
    private int headerOffset;
    /**
     * Value animated through headerHeightProperty; each frame's step is the difference from its
     * previous value.
     */
    private int headerHeight;

    /**
     * Heights recorded before stretching, 10 slots each; 0 marks a slot not yet recorded, and
     * resetPullState clears them.
     */
    private int[] originalChildHeights;
    private int[] originalHeaderHeights;

    /**
     * Ends any running header animator, hides the header if a loading state was shown, zeroes the
     * offset and plays the row bounce.
     */
    private final Runnable bounceBackRunnable = new Runnable() {
        @Override
        public void run() {
            if(headerAnimator != null) {
                headerAnimator.end();
                headerAnimator = null;
            }
            if(shouldAnimateHeader() && slideLoadingState != 0)
                resetHeaderPadding();
            headerOffset = 0;
            // animateRowsBack reads headerOffsetSnapshot, not headerOffset, so zeroing the offset
            // just before does not shrink the bounce.
            animateRowsBack();
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            animateRowsUp();
        }
    };

    /**
     * Offset captured when a bounce starts; animateRowsBack scales its row bounce from it.
     */
    private int headerOffsetSnapshot = 0;

    /**
     * Pointer whose movement drives pulling; INVALID_POINTER_ID (-1) between gestures.
     */
    private int activePointerId = -1;

    public ListViewX(Context context) {
        this(context, null);
    }

    /**
     * Registers for the broadcast action the filter names; on receipt the list jumps back to its
     * first row. The null check keeps a second attach from registering twice, and
     * onDetachedFromWindow unregisters and clears the receiver.
     */
    private void registerSelectionReceiver() {
        if(selectionResetReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.android.systemui.statusbar.click.event");
            selectionResetReceiver = new SelectionResetReceiver();
            context.registerReceiver(selectionResetReceiver, filter);
        }
    }

    /**
     * Returns the tracker to its pool; the next event obtains a new one through
     * addVelocityMovement.
     */
    private void recycleVelocityTracker() {
        if(velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * After a data change keeps the checked state of the leading rows and drops or appends the
     * rest. For example, 5 old entries and 3 rows now keep entries 0 to 2; 3 old entries and 5
     * rows leave rows 3 and 4 unchecked. Does nothing before edit mode has allocated the array.
     */
    private void resizeCheckedArray() {
        if(checkedStates == null)
            return;
        int newLength = getCount() - getHeaderViewsCount()
                - getFooterViewsCount();
        boolean[] newCheckedStates = new boolean[newLength];
        boolean[] oldCheckedStates = checkedStates;
        checkedStates = newCheckedStates;
        for(int i = 0; i < newLength; i++) {
            if(i < oldCheckedStates.length)
                checkedStates[i] = oldCheckedStates[i];
        }
    }

    /**
     * Ends a pull: clears the mode and forgets recorded heights so the next pull records fresh
     * originals.
     */
    private void resetPullState() {
        pullingMode = -1;
        resetChildHeights();
        resetHeaderHeights();
    }

    /**
     * Applies headerOffset after canPullBy has updated it (flag true) or the bounce animator has
     * set it (flag false, checks skipped). With animateOnPull off, or in mode 2, the whole list
     * moves by a third of the offset: an offset of 90 translates it 30 px. Otherwise the rows
     * nearest the pulled edge are stretched, each by less than the one before.
     */
    private void applyPullOffset(int offset, boolean flag) {
        if(flag && !canPullBy(offset))
            return;
        if(!animateOnPull || pullingMode == 2) {
            setTranslationY(headerOffset / 3);
            // At offset 0 outside a bounce the pull is over; during a bounce the animator's end
            // listener performs the reset instead.
            if(headerOffset == 0 && !bouncingBack)
                resetPullState();
        } else {
            int childCount = getChildCount();
            // Stretch at most maxTrackedChildren rows, fewer when fewer children exist.
            int trackedCount = maxTrackedChildren < childCount ? maxTrackedChildren
                    : childCount;
            int[] childHeights = new int[trackedCount];
            int i = 0;
            boolean pullingTop = pullingMode == 0;
            boolean pullingBottom = pullingMode == 1;

            int absOffset = headerOffset;
            if(absOffset < 0)
                absOffset = -absOffset;

            for(i = 0; i < trackedCount; i++) {
                // The integer division runs first: an offset of 120 gives 120 / 40 = 3, so the
                // rows get 3, 2.7, 2.4 and 2.1, truncated to 3, 2, 2 and 2 extra pixels.
                childHeights[i] = (int) (absOffset / offsetUnit * (1.0D - i * 0.1D));
            }

            // force the list layout to the pulled edge (1 = top, 3 = bottom)
            if(pullingTop) {
                // Layout mode drops back to 0 once the offset returns to zero.
                int mode = headerOffset == 0 ? 0 : 1;
                setAbsListViewLayoutMode(mode);
                if(headerOffset == 0 && !bouncingBack)
                    resetPullState();
            }
            if(pullingBottom) {
                int mode = headerOffset == 0 ? 0 : 3;
                setAbsListViewLayoutMode(mode);

                if(headerOffset == 0 && !bouncingBack)
                    resetPullState();
            }

            // stretch the rows nearest to the pulled edge
            if(pullingBottom) {
                // The bottom pull walks children from the last one upward; a child that is not a
                // slide row, such as a footer, has its layout height stretched directly.
                int childIndex = childCount - 1;
                for(i = 0; i < trackedCount; i++) {
                    View childView = getChildAt(childIndex);
                    SlideView slide = toSlideView(childView);
                    if(childHeights[i] >= 0) {
                        if(slide != null)
                            slide.setSpaceHeight(childHeights[i]);
                        else
                            applyHeaderHeight(childView, childHeights[i], i);
                    }
                    childIndex--;
                }
            } else {
                // The top pull walks from the first child; non-slide children are stretched
                // through applyChildHeight, which looks the view up by the same index.
                int childIndex = 0;
                for(i = 0; i < trackedCount; i++) {
                    View childView = getChildAt(childIndex);
                    SlideView slide = toSlideView(childView);
                    if(childHeights[i] >= 0) {
                        if(slide != null) {
                            slide.setSpaceHeight(childHeights[i]);
                        }
                        else {
                            applyChildHeight(childHeights[i], i);
                        }
                    }
                    childIndex++;
                }
            }
        }
    }

    /**
     * Records the height only the first time (0 means unrecorded), so every frame adds padding to
     * the original instead of compounding: an original of 100 with padding 3 gives 103, then
     * padding 2 gives 102.
     */
    private void saveHeaderHeight(int height, int index) {
        if(originalHeaderHeights[index] == 0)
            originalHeaderHeights[index] = height;
    }

    private void applyHeaderHeight(View child, int padding, int index) {
        if(child == null)
            return;
        // Indexes outside 0 to 9 are ignored because the height arrays hold 10 slots.
        if(index < 0 || index >= 10)
            return;
        saveHeaderHeight(child.getHeight(), index);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = originalHeaderHeights[index] + padding;
        child.setLayoutParams(params);
    }

    private void saveChildHeight(int height, int index) {
        if(originalChildHeights[index] == 0)
            originalChildHeights[index] = height;
    }

    /**
     * Same as applyHeaderHeight except that the child is fetched by index here; recorded heights
     * are reset by resetPullState.
     */
    private void applyChildHeight(int padding, int index) {
        if(index < 0 || index >= 10)
            return;
        View childView = getChildAt(index);
        saveChildHeight(childView.getHeight(), index);
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        params.height = originalChildHeights[index] + padding;
        childView.setLayoutParams(params);
    }

    private void addVelocityMovement(MotionEvent event) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Set item's checked state
     *
     * @param position
     *            Item data position, not including header items
     * @param value
     *            Check state
     */
    private void setItemCheckedInternal(int position, boolean value) {
        // Only a row on screen is updated; for an off-screen position getChildAt returns null and
        // neither the array nor the listener changes.
        SlideView v = toSlideView(getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition()));
        if(v != null) {
            // An unchanged row returns early, so no listener call or title refresh happens.
            if(v.isChecked() == value) {
                return;
            }
            syncCheckedState(v, position);
            setItemCheckedState(v, position, value);
        }
    }

    /**
     * Ends any pull, closes an open slide, starts an all-false checked array with the touched row
     * pre-checked, notifies the listener, turns rows checkable and shows the edit bar.
     * onEditModeEnter sees the array after the touched row has been set.
     */
    private void enterEditMode() {
        startBounceBack();
        editMode = true;

        // Long click stays off during edit mode; cancelEditMode restores the captured default.
        setLongClickable(false);

        if(openSlideView != null) {
            openSlideView.resetSlide(false);
            openSlideView = null;
        }
        slideOpen = false;

        fillChecked(false);
        // touchedPosition is the data position set by handleSlideTouch, so it indexes
        // checkedStates directly; -1 means no row was under the finger.
        if(touchedPosition != -1)
            checkedStates[touchedPosition] = true;

        if(editModeListener != null)
            editModeListener.onEditModeEnter(this, checkedStates);

        setEditModeOnChildren(true);
        invalidateViews();
        clearDividerStates();

        // The bar is built once, but onEditBarCreated is called on every entry into edit mode.
        if(editBar == null)
            editBar = new ListViewEditBar(this, editBarLayout);
        if(editModeListener != null)
            editModeListener.onEditBarCreated(this, editBar.getParentPanel());

        editBar.setDividerVisible(editBarDividerVisible);
        editBar.updateTitle(getCheckItemCount());

        if(editAnchorStart <= -1 && editAnchorEnd <= -1)
            editBar.show();
        else
            editBar.showAt(editAnchorEnd, editAnchorStart);
    }

    /**
     * Updates headerOffset for a move of offset pixels and reports whether the pull applies. The
     * mode is chosen first; at the limit further outward movement is refused, and outward movement
     * is damped by a resistance that grows with the offset.
     */
    private boolean canPullBy(int offset) {
        setPullingMode(offset);
        boolean topPulling = pullingMode == 0;
        boolean bottomPulling = pullingMode == 1;
        boolean bothPulling = pullingMode == 2;
        // False also when no mode was chosen because the list was not at an edge when the move
        // started.
        if(pullingMode == -1 || offset == 0)
            return false;
        if(topPulling) {
            if(headerOffset >= pullMaxDistance && offset > 0)
                return false;
        }
        if(bottomPulling) {
            if(headerOffset <= -pullMaxDistance && offset < 0)
                return false;
        }
        // Integer steps: at an offset of 100, 100 / 40 = 2 and 2 / 50 = 0, so resistance is 1 and
        // the move passes in full; it first reaches 2 once the offset is 2000 px or more.
        int resistance = Math.abs(headerOffset) / offsetUnit / 50 + 1;
        // Top pull: moving down is divided by resistance, moving back up is taken in full, and the
        // result stays within 0 to pullMaxDistance.
        if(topPulling && headerOffset >= 0) {
            if(offset > 0)
                headerOffset += offset / resistance;
            else
                headerOffset += offset;
            if(headerOffset > pullMaxDistance)
                headerOffset = pullMaxDistance;
            else
            if(headerOffset < 0)
                headerOffset = 0;
        }
        // Mirror of the top case for bottom and both-ends pulls, kept within -pullMaxDistance to
        // 0.
        if(bottomPulling || bothPulling) {
            if(offset < 0)
                headerOffset += offset / resistance;
            else
                headerOffset += offset;
            if(headerOffset < -pullMaxDistance)
                headerOffset = -pullMaxDistance;
            else if(headerOffset > 0)
                headerOffset = 0;
        }
        return true;
    }

    /**
     * Shows the float dialog anchored on the touched row. The dialog is built once from items and
     * an adapter, but is rebuilt on every show when a content adapter is set, because that builder
     * call binds it to the current row view. The row stays pressed, with its own press handling
     * disabled, until resetFloatMenuState runs on dismiss or item click.
     */
    private void showFloatMenu() {
        Rect categoryRect = new Rect();
        SlideView v = toSlideView(touchedSlideView);
        if(v == null)
            return;
        v.getGlobalVisibleRect(categoryRect);
        boolean receiveClicks = false;

        if(floatMenu == null) {
            if(floatMenuListAdapter != null
                    || floatMenuContentAdapter != null || floatMenuItems != null) {
                FloatDialog.FloatDialogBuilder builder = new FloatDialog.FloatDialogBuilder(context);
                if(floatMenuItems != null)
                    builder.setItems(floatMenuItems, this);
                // Items can be set with either adapter; a list adapter takes precedence over the
                // content adapter.
                if(floatMenuListAdapter != null)
                    builder.setAdapter(floatMenuListAdapter, this);
                else if(floatMenuContentAdapter != null)
                    builder.setMenuCallbackWithView(floatMenuContentAdapter, v);

                // With a mask colour the dialog gets it as background and showFromView receives
                // false as its second argument; without one it receives true.
                if(listItemMaskValue != -1) {
                    receiveClicks = true;
                    builder.setBackground(new ColorDrawable(listItemMaskValue));
                }

                builder.setDismissListener(this);
                floatMenu = builder.create();
            } else {
                // With no items, adapter or content adapter nothing is shown and menu state is
                // left unchanged.
                Log.e(TAG, "Do not show float menu without content!");
                return;
            }
        } else if(floatMenuContentAdapter != null) {
            FloatDialog.FloatDialogBuilder builder = new FloatDialog.FloatDialogBuilder(context);
            builder.setMenuCallbackWithView(floatMenuContentAdapter, v);

            if(listItemMaskValue != -1) {
                receiveClicks = true;
                builder.setBackground(new ColorDrawable(listItemMaskValue));
            }

            builder.setDismissListener(this);
            floatMenu = builder.create();
        }
        floatMenuPosition = longPressPosition;
        // While this is true dispatchTouchEvent swallows every touch.
        floatMenuShowing = true;
        v.setPressed(true);
        v.setPressDisabled(true);
        floatMenu.showFromView(v, !receiveClicks);
        if(floatMenuShowListener != null)
            floatMenuShowListener.onFloatMenuShow(floatMenu, true, floatMenuPosition);
    }

    /**
     * Split mode only: the layout classifies the touch point, code 1 disables long click and code
     * 2 restores the default. Nothing changes while a slide is open.
     */
    private void updateLongClickable(MotionEvent event, View targetView) {
        if(!isSplitSlideView())
            return;

        if(targetView == null)
            return;

        if(!(targetView instanceof SlideViewLayout))
            return;

        SlideViewLayout slideView = (SlideViewLayout) targetView;
        int fixedRegion = slideView.checkFixedView(event);

        if(openSlideView != null)
            return;

        if(fixedRegion == 1)
            setLongClickable(false);
        else if(fixedRegion == 2)
            setLongClickable(longClickableDefault);
    }

    /**
     * The handler drops PRESS_ROW if longPressPosition has changed or no slide is open by the time
     * it arrives.
     */
    private void schedulePressCancel(int position) {
        Message msg = handler.obtainMessage(PRESS_ROW);
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 50L);
    }

    /**
     * Slides each visible unchecked row that follows checked rows up by its own height times the
     * number of checked rows counted so far. With 100 px rows, two checked rows followed by an
     * unchecked one move that row by -200 px.
     */
    private void animateRowsUp() {
        int headerCount = getHeaderViewsCount();
        int childCount = getChildCount();
        // Adding this to a child index gives a data position: with one header and the list at the
        // top, child 1 maps to data row 0.
        int firstVisiblePosition = getFirstVisiblePosition() - getHeaderViewsCount();
        ArrayList<Animator> animators = new ArrayList<Animator>();
        int selectedCount = 0;
        int animatorCount = 0;

        for(int i = headerCount; i < childCount; i++) {
            if(checkedStates[i + firstVisiblePosition]) {
                selectedCount++;
                continue;
            }

            if(selectedCount != 0) {
                for(; i < childCount && !checkedStates[i + firstVisiblePosition]; i++) {
                    int height = getChildAt(i).getHeight();
                    int selectedLength = height * selectedCount;

                    ObjectAnimator translationY = ObjectAnimator.ofFloat(getChildAt(i),
                            View.TRANSLATION_Y, new float[] {0.0F, -selectedLength});

                    DecelerateInterpolator interpolator = new DecelerateInterpolator();
                    translationY.setInterpolator(interpolator);
                    animators.add(translationY);
                    animatorCount++;
                }
                // Steps back so the outer loop's increment lands on the checked row that ended the
                // run, which is then counted.
                i--;
            }
        }

        // Animators are collected first and started together, each with its default duration.
        for(int i = 0; i < animatorCount; i++)
            animators.get(i).start();
    }

    private void scheduleLongPress(int position) {
        // One pending long press at a time; the flag is cleared by the handler or by
        // cancelPendingLongPress.
        if(!longPressPendingFlag) {
            longPressPendingFlag = true;
            Message msg = handler.obtainMessage(LONG_PRESS_ROW);
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, longPressTimeout);
        }
    }

    /**
     * Called when a pull begins, so neither the list nor the touched row keeps its pressed look;
     * -1 is written into AbsListView's touch mode by reflection.
     */
    private void resetTouchState() {
        setPressed(false);
        setAbsListViewTouchMode(-1);
        SlideView slide = touchedSlideView;
        if(slide != null) {
            slide.setPressed(false);
        }
    }

    private void setEditModeOnChildren(boolean editMode) {
        int childCount = getChildCount();

        for(int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            SlideView v = toSlideView(view);
            // Plain SlideViews animate their check margin; in split mode the SlideViewLayout's
            // inner SlideView is only made checkable, without animation.
            if(view instanceof SlideView)
                v.animateCheckMargin(editMode);
            else if(view instanceof SlideViewLayout)
                v.setCheckable(editMode);
        }
    }

    /**
     * Start batch selecting
     *
     */
    private void startBatchSelect(int startIndex, boolean checkStateBefore) {
        // The sweep applies the opposite of the pressed row's state, so starting on a checked row
        // unchecks rows.
        batchCheckValue = !checkStateBefore;
        rangeStart = startIndex;
        rangeEnd = startIndex;
        touchConsumed = true;
        // Keeps the click ListView would deliver on release from toggling the row a second time.
        ignoreItemClick = true;
        batchDirection = 0;
    }

    /**
     * Unknown strings and "slideLoading" set no bit.
     */
    private void applyModeFlag(String category) {
        if("normal".equals(category)) {
            listItemMode |= NORMAL_MODE;
        } else if("leftSlideShowItem".equals(category)) {
            listItemMode |= LEFT_SLIDE_SHOW_MODE;
        } else if("longPressEditMode".equals(category)) {
            listItemMode |= LONG_PRESS_EDIT_MODE;
        } else if("rightSlide".equals(category)) {
            listItemMode |= RIGHT_SLIDE_MODE;
        } else if("splitSlideView".equals(category)) {
            listItemMode |= SPLIT_SLIDE_VIEW;
        } else if("reserveLongPress".equals(category)) {
            listItemMode |= REVERSE_LONG_PRESS;
        } else if("longPressFloatMenu".equals(category)) {
            listItemMode |= TWO_STEPS_FLOAT_MENU;
        } else {
            "slideLoading".equals(category);
        }
    }

    private void startBounceBack() {
        // No-op at rest or while a bounce is already running.
        if(headerOffset == 0 || bouncingBack) {
            return;
        }

        prepareBounceAnimator();
        playBounceAnimator();
    }

    private void prepareBounceAnimator() {
        // headerHeight is seeded with the start value so the animator's first frame computes a
        // zero step.
        headerOffsetSnapshot = headerOffset;
        headerHeight = headerOffset;
        ObjectAnimator animator = ObjectAnimator.ofInt(this, headerHeightProperty, new int[] {
                headerOffset, 0
        });
        animator.setDuration(headerAnimTime);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        animator.setInterpolator(decelerateInterpolator);
        animator.addListener(headerAnimListener);
        headerAnimator = animator;
    }

    private void playBounceAnimator() {
        // Set before start so frames delivered during start already see the bounce.
        bouncingBack = true;
        if(headerAnimator != null)
            headerAnimator.start();
    }

    private void cancelPendingLongPress() {
        longPressPendingFlag = false;
        if(handler.hasMessages(LONG_PRESS_ROW))
            handler.removeMessages(LONG_PRESS_ROW);
    }

    /**
     * Called on each move during a batch select. The row under the finger takes batchCheckValue, a
     * reversal is handled as described below, and the list auto-scrolls when the finger nears the
     * edge it moves toward.
     */
    private void updateBatchSelection() {
        if(rangeStart != -1) {
            if(touchedSlideView != null && touchedSlideView.isChecked() != batchCheckValue)
            {
                touchedSlideView.setViewChecked(batchCheckValue);
                setItemCheckedState(touchedSlideView, touchedPosition, batchCheckValue);
            }
            // On a reversal the value flips, and the neighbour the finger came from, one row back
            // in the old direction, gets the flipped value.
            // The range restarts there, so the release leaves the rows before it as they were.
            if(updateBatchDirection()) {
                batchCheckValue = !batchCheckValue;
                if(batchDirection == 1)
                    setItemCheckedInternal(touchedPosition - 1, batchCheckValue);
                else
                if(batchDirection == 2)
                    setItemCheckedInternal(touchedPosition + 1, batchCheckValue);
                rangeStart = batchDirection == 1 ? touchedPosition - 1 : touchedPosition + 1;
            }
            if(batchDirection == 1) {
                // Raw position of the row after the touched one: one header and touched row 8 give
                // 10. When that is at or past the last visible position and a further row exists,
                // the list smooth-scrolls toward it.
                int lastVisiblePosition = touchedPosition + getHeaderViewsCount() + 1;
                if(lastVisiblePosition >= getLastVisiblePosition()) {
                    int nextOffset = lastVisiblePosition + 1;
                    if(nextOffset < getCount())
                        smoothScrollToPosition(lastVisiblePosition, getCount());
                }
            } else
            if(batchDirection == 2) {
                // Raw position of the row above the touched one; the scroll is bounded by the
                // header count so it stops at the first data row.
                int firstVisiblePosition = (touchedPosition + getHeaderViewsCount()) - 1;
                if(firstVisiblePosition < getFirstVisiblePosition())
                    smoothScrollToPosition(firstVisiblePosition, getHeaderViewsCount());
            }
        }
    }

    /**
     * On release with movement, every row from the lower range end up to, but not including, the
     * upper end takes batchCheckValue; without movement only the touched row does. For example,
     * rangeStart 5 and rangeEnd 2 apply the value to rows 2, 3 and 4. Batch state is cleared
     * afterwards.
     */
    private void finishBatchSelect() {
        if(batchDirection != 0) {
            int beginPos = rangeStart;
            int endPos = rangeEnd;
            if(endPos < beginPos) {
                int temp = endPos;
                endPos = beginPos;
                beginPos = temp;
            }
            for(; beginPos < endPos; beginPos++)
                setItemCheckedInternal(beginPos, batchCheckValue);

        } else {
            setItemCheckedInternal(touchedPosition, batchCheckValue);
        }
        batchCheckValue = false;
        rangeStart = -1;
        rangeEnd = -1;
        ignoreItemClick = false;
        touchConsumed = false;
        batchDirection = 0;
    }

    /**
     * Leaves edit mode without notifying the listener or dismissing the bar; cancelEditMode wraps
     * it with both. The checked array is replaced by an all-false one and rows lose their check
     * boxes.
     */
    void exitEditMode() {
        editMode = false;
        int itemCount = getCount();
        fillChecked(false);
        setEditModeOnChildren(false);
        for(int i = 0; i < itemCount; i++) {
            View view = getChildAt(i);
            if(toSlideView(view) != null) {
                toSlideView(view).setViewChecked(false);
            }
        }

        invalidateViews();
        clearDividerStates();
    }

    /**
     * Writes the array first, then pushes it to the view, refreshes the bar's count and notifies;
     * getItemIdAtPosition takes the data position as it is.
     */
    private void setItemCheckedState(SlideView v, int position, boolean value) {
        checkedStates[position] = value;
        if(v != null) {
            syncCheckedState(v, position);
        }
        editBar.updateTitle(getCheckItemCount());

        if(editModeListener != null)
            editModeListener.onItemCheckChanged(this, position, getItemIdAtPosition(position),
                    checkedStates[position]);
    }

    /**
     * Undoes the pressed, press-disabled look set by showFloatMenu and clears the one-shot click
     * skip.
     */
    private void resetFloatMenuState() {
        if(touchedSlideView != null) {
            setAbsListViewTouchMode(-1);
            touchedSlideView.setPressDisabled(false);
            touchedSlideView.setPressed(false);
        }
        floatMenuShowing = false;
        ignoreItemClick = false;
    }

    /**
     * Moves rangeEnd to the touched row and sets direction 1 when the finger reached a higher
     * position, 2 a lower one. Reports a change only when a previous non-zero direction differs
     * from the new one: rangeEnd 3 and touched row 5 give direction 1, and if it was 2 before the
     * result is true.
     */
    private boolean updateBatchDirection() {
        boolean directionChanged;
        int oldDirection = batchDirection;
        directionChanged = true;
        if(touchedPosition != -1 && rangeEnd != touchedPosition) {
            if(rangeEnd < touchedPosition)
                batchDirection = 1;
            else
                batchDirection = 2;
            rangeEnd = touchedPosition;
        }
        if(oldDirection == 0 || oldDirection == batchDirection)
            directionChanged = false;
        return directionChanged;
    }

    /**
     * After key navigation moves focus, moves the SlideView focus highlight from the previously
     * focused child to the new one.
     */
    private void updateFocusedSlide(View focusedView) {
        View focusedChild = getFocusedChild();
        if(focusedChild != null && (focusedChild instanceof SlideView)) {
            SlideView previousSlide = null;
            if(focusedView instanceof SlideView)
                previousSlide = (SlideView) focusedView;
            focusedSlideView = (SlideView) focusedChild;
            if(focusedSlideView != previousSlide) {
                if(previousSlide != null)
                    previousSlide.setFocused(false);
                focusedSlideView.setFocused(true);
            }
        }
    }

    /**
     * Obtain header or footer info for a given position
     *
     * @param adapter
     *            real adapter in ListView
     * @param index
     *            index of header or footer
     * @param isHeader
     *            true for header view info, false for footer view info
     * @return info of header or footer, null for failing to get the info
     */
    private ListView.FixedViewInfo getHeaderFooterInfo(Object adapter, int index,
            boolean isHeader) {
        // Reads HeaderViewListAdapter's private header or footer list by reflection; either
        // reflection exception is printed and yields null, as does an index past the list. Callers
        // pass getAdapter(), which ListView wraps in a HeaderViewListAdapter when it has header or
        // footer views.
        if(adapter == null)
            return null;
        ListView.FixedViewInfo infoCate = null;
        String fieldName = "mHeaderViewInfos";
        if(!isHeader)
            fieldName = "mFooterViewInfos";
        try {
            Field headers = HeaderViewListAdapter.class.getDeclaredField(fieldName);
            headers.setAccessible(true);
            ArrayList viewInfos = (ArrayList) headers.get(adapter);
            if(viewInfos != null && viewInfos.size() > index)
                infoCate = (ListView.FixedViewInfo) viewInfos.get(index);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(NoSuchFieldException e) {
            e.printStackTrace();
        }
        return infoCate;
    }

    /**
     * While the header's bottom, moved by changed, stays above the list top plus headerViewHeight,
     * its top padding grows by changed and the state is 1; once past that line padding drops to 0
     * and the state becomes 2.
     */
    private void updateHeaderPadding(int changed) {
        int selectedTop = headerLayout.getBottom() + changed;
        int limit = getTop();
        limit += headerViewHeight;
        int state = 1;
        int topPadding;
        if(selectedTop < limit) {
            state = 1;
            topPadding = headerLayout.getPaddingTop() + changed;
        } else {
            state = 2;
            topPadding = 0;
        }
        headerLayout.setPadding(0, topPadding, 0, 0);
        setSlideLoadingState(state);
    }

    private void setSlideLoadingState(int newLoadingState) {
        // The listener hears only real changes.
        if(slideLoadingState != newLoadingState) {
            slideLoadingState = newLoadingState;
            if(slideLoadingListener != null)
                slideLoadingListener.onSlideLoadingChanged(this, slideLoadingState);
        }
    }

    /**
     * In split mode a SlideViewLayout is unwrapped to its SlideView; any other view, such as a
     * header or footer, yields null.
     */
    private SlideView toSlideView(View view) {
        SlideView slideView = null;
        if(view == null) {
            return null;
        }
        if(isSplitSlideView()) {
            if(view instanceof SlideViewLayout) {
                SlideViewLayout slideViewLayout = (SlideViewLayout) view;
                slideView = slideViewLayout.getSlideView();
            } else if(view instanceof SlideView) {
                slideView = (SlideView) view;
            }
        } else if(view instanceof SlideView) {
            slideView = (SlideView) view;
        }
        return slideView;
    }

    /**
     * Sync SlideView state with logic checked state
     *
     * @param v
     *            SlideView to sync
     * @param position
     *            item position
     */
    private void syncCheckedState(SlideView v, int position) {
        if(editMode && v != null) {
            // Guards against positions outside the data rows, such as headers or a stale recycled
            // position.
            if(position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount())
                v.setViewChecked(checkedStates[position]);
        }
    }

    /**
     * Runs after ListView has processed a key event whose action is not 1. For the first two key
     * codes focus highlighting follows when the list handled the key; the other three codes click
     * the focused preference row.
     */
    private void handleKeyUpNav(int keyCode, KeyEvent event, View focusedView, boolean handled) {
        if(event.getAction() != 1) {
            if(keyCode == 19 || keyCode == 20) {
                if(handled)
                    updateFocusedSlide(focusedView);
            } else
            if(keyCode == 23 || keyCode == 62 || keyCode == 66)
                performFocusedItemAction(event, true);
        }
    }

    /**
     * Second stage of touch handling, reached when handleSlideTouch declined the event. Tracks the
     * active pointer, turns vertical moves into pull offsets, drives batch selection in edit mode
     * and starts the bounce on release. Returns touchConsumed, except that a finished batch select
     * and a move whose pointer is missing return true.
     */
    private boolean handleTouchMotion(MotionEvent event) {

        int targetX = (int) event.getX();
        int targetY = (int) event.getY();

        addVelocityMovement(event);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = targetX;
                touchStartY = targetY;
                lastTouchY = targetY;
                activePointerId = event.getPointerId(0);
                if(editMode) {
                    // In right-to-left layout the check region lies right of getCheckedRegion();
                    // otherwise it extends checkRegionWidth past it.
                    boolean right2Left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    SlideView v = touchedSlideView;
                    if(v != null) {
                        if(right2Left && targetX > v.getCheckedRegion() || !right2Left
                                && targetX < v.getCheckedRegion() + checkRegionWidth) {
                            startBatchSelect(touchedPosition, v.isChecked());
                            v.getContentView().playSoundEffect(0);
                        }
                    }
                } else if(isReserveLongPress()) {
                    // Reached outside edit mode when the REVERSE_LONG_PRESS bit is clear, since
                    // isReserveLongPress tests for a zero bit.
                    scheduleLongPress(longPressPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = event.findPointerIndex(activePointerId);
                // The active pointer is no longer in this event.
                if(activePointerIndex == -1)
                    return true;
                final int x = (int) event.getX(activePointerIndex);
                final int y = (int) event.getY(activePointerIndex);
                final int dy;
                dy = y - lastTouchY;
                lastTouchY = y;
                if(canBeginSlide()) {
                    int vertMove = y - touchStartY;
                    int horiMove = x - lastTouchX;
                    // Vertical when the vertical travel since the down exceeds the horizontal
                    // travel since the down; each move then adds only its own dy.
                    boolean isSwiping = Math.abs(vertMove) > Math.abs(horiMove);

                    if(isSwiping) {
                        applyPullOffset(dy, true);
                    }
                }
                if(editMode && rangeStart != -1) {
                    updateBatchSelection();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                cancelPendingLongPress();
                // Batch release takes the whole event; the pull and bounce are not considered.
                if(editMode && rangeStart != -1) {
                    finishBatchSelect();
                    return true;
                }
                if(canBeginSlide()) {
                    startBounceBack();
                }
                recycleVelocityTracker();
                lastTouchY = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelPendingLongPress();
                if(canBeginSlide()) {
                    startBounceBack();
                }
                recycleVelocityTracker();
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                int index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                lastTouchY = (int) event.getY(index);
                lastTouchX = (int) event.getX(index);

                touchStartY = (int) event.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP: {
                // If the lifted pointer was the active one, the other of the first two pointers
                // takes over and both baselines reset so the pull does not jump.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if(pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastTouchX = (int) event.getX(newPointerIndex);
                    lastTouchY = touchStartY = (int) event.getY(newPointerIndex);
                }
                break;
            }
        }
        return touchConsumed;
    }

    /**
     * Routes key events to the preference behind the focused row: a forced click invokes
     * Preference's onClick, otherwise SwitchPreferenceX and InLineEditTextPreference receive the
     * key.
     */
    private void performFocusedItemAction(KeyEvent event, boolean forceClick) {
        if(focusedSlideView != null) {
            int position = focusedSlideView.getViewPosition();
            ListAdapter adapter = getWrappedAdapter();
            if(adapter != null && position >= 0 && position < adapter.getCount()) {
                Object item = adapter.getItem(position);
                if(item instanceof Preference) {
                    if(forceClick) {
                        try {
                            // Invoked by reflection; any failure is only printed.
                            Method onClickM = Preference.class.getDeclaredMethod("onClick");
                            onClickM.setAccessible(true);
                            onClickM.invoke(item);
                        } catch(NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch(IllegalAccessException e) {
                            e.printStackTrace();
                        } catch(InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else if(item instanceof SwitchPreferenceX)
                        ((SwitchPreferenceX) item).handleKeyEvent(event);
                    else if(item instanceof InLineEditTextPreference)
                        ((InLineEditTextPreference) item).handleKeyEvent(event);
                }
            }
        }
    }

    /**
     * Needs checkedStates to be allocated; getCheckedItemCount guards that.
     */
    private int getCheckItemCount() {
        int checkedItemCount = 0;
        for(int index = 0; index < checkedStates.length; index++)
            if(checkedStates[index])
                checkedItemCount++;

        return checkedItemCount;
    }

    /**
     * First stage of touch handling. Records the row under the finger on every event, then, when
     * left-slide mode is on and the list is idle, focused, not pulled and not in edit mode, feeds
     * the gesture to that row's SlideView. True means the slide took the event and ListView must
     * not see it.
     */
    private boolean handleSlideTouch(MotionEvent event) {
        int listTouchX;
        int listTouchY;
        View selectedView;
        listTouchX = (int) event.getX();
        listTouchY = (int) event.getY();
        int touchedItemRawPosition = pointToPosition(listTouchX, listTouchY);
        // Headers, footers and empty space are not slide rows.
        if(touchedItemRawPosition == -1 || touchedItemRawPosition < getHeaderViewsCount()
                || touchedItemRawPosition >= getCount() - getFooterViewsCount()) {
            touchedSlideView = null;
            touchedPosition = -1;
            selectedView = null;
        } else {
            int touchedItemDataPosition = toDataPosition(touchedItemRawPosition);
            selectedView = getChildAt(touchedItemRawPosition - getFirstVisiblePosition());
            touchedPosition = touchedItemDataPosition;
            touchedSlideView = toSlideView(selectedView);
            longPressPosition = touchedItemDataPosition;
        }

        updateLongClickable(event, selectedView);
        // Declining returns false so handleTouchMotion gets the event.
        if(editMode || !isLeftSlideShow() || isPulled() || !hasWindowFocus() || scrollState != SCROLL_STATE_IDLE)
            return false;

        int touchEventType = event.getAction();
        switch(touchEventType) {

        case MotionEvent.ACTION_DOWN:
            pressedOnSlide = false;
            if(slideOpen) {
                slideInteracted = true;
                // A down on another row closes the open one with animation and is consumed, so
                // that tap only closes.
                if(openSlideView != touchedSlideView) {
                    if(openSlideView != null) {
                        openSlideView.resetSlide(true);
                        openSlideView = null;
                    }
                    slideOpen = false;
                    touchConsumed = false;
                } else if(openSlideView != null) {
                    pressedOnSlide = true;
                    // handleTitleClick takes window coordinates, so the list's window origin is
                    // added. A hit closes the row and reports action 0 to the slide listener.
                    getLocationInWindow(locationInWindow);
                    if(openSlideView.handleTitleClick((int) event.getX() + locationInWindow[0], (int) event
                            .getY() + locationInWindow[1])) {
                        openSlideView.resetSlide(false);
                        openSlideView = null;
                        slideOpen = false;
                        touchConsumed = false;
                        if(slideListener != null)
                            slideListener.onSlideAction(null, touchedPosition, 0);
                    } else {
                        openSlideView.handleTouchEvent(event);
                    }
                }
                return true;
            }

            // With no slide open the touched row becomes the candidate; a down outside any row
            // closes a leftover candidate.
            slideInteracted = false;
            if(touchedSlideView != null) {
                openSlideView = touchedSlideView;
                openSlideView.handleTouchEvent(event);
            } else if(openSlideView != null) {
                openSlideView.resetSlide(false);
                openSlideView = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // When the row reports it handled the move the slide has begun: slideOpen and
            // touchConsumed are set, which also blocks pulling, and the pressed look is dropped.
            boolean recycleEvent = false;
            if(openSlideView != null)
                recycleEvent = openSlideView.handleTouchEvent(event);
            if(slideOpen) {
                if(openSlideView != null) {
                    if(openSlideView.isPressed())
                        openSlideView.setPressed(false);
                    openSlideView.getContentView().setPressed(false);
                }
                recycleEvent = true;
            } else if(recycleEvent) {
                slideOpen = true;
                touchConsumed = true;
                if(openSlideView != null && openSlideView.isPressed())
                    openSlideView.setPressed(false);
            }
            return recycleEvent || slideInteracted;
        case MotionEvent.ACTION_UP:
            // An open slide closes on a tap shorter than tapTimeout if the down hit it or it has
            // stopped sliding; otherwise the list lets go of it once it is no longer sliding. The
            // release is consumed either way.
            if(slideOpen) {
                if(openSlideView != null) {
                    openSlideView.handleTouchEvent(event);
                    if((event.getEventTime() - event.getDownTime() < tapTimeout)
                            && (pressedOnSlide || !openSlideView.isSliding())) {
                        openSlideView.resetSlide(true);
                        slideOpen = false;
                        touchConsumed = false;
                        openSlideView = null;
                    } else if(!openSlideView.isSliding()) {
                        slideOpen = false;
                        touchConsumed = false;
                        openSlideView = null;
                    }
                }
                return true;
            } else {
                if(openSlideView != null)
                    openSlideView.handleTouchEvent(event);
                // Consumed only when this gesture began while a slide was open.
                return slideInteracted;
            }
        }
        return false;
    }

    private void resetHeaderPadding() {
        // A negative top padding equal to its height hides the header.
        final int topPadding = headerViewHeight * -1;
        headerLayout.setPadding(0, topPadding, 0, 0);
        setSlideLoadingState(0);
    }

    /**
     * Reads the category, padding overrides and orientation from XML and moves the list's selector
     * and divider drawing into the rows.
     */
    private void initAttributes(Context context_, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        context = context_;

        divider = getDivider();
        getDividerHeight();

        slideConfig = new SlideView.SlideParams(context_);

        listItemMode = NORMAL_MODE;

        // ListView draws no divider of its own; each SlideView draws the saved one.
        setDividerHeight(0);

        // listItemMode was reset just above, so this gives 0 here. The category read from XML
        // below and setListItemMode recompute it.
        int leftSpace = isRightSlide() ? context.getResources().getDimensionPixelSize(
                R.dimen.listview_x_left_space_width) : 0;

        slideConfig.setLeftSpaceWidth(leftSpace);
        slideConfig.setBackgroundColors(slideMinWidth, slideMaxWidth);
        // The list's selector moves into the slide parameters and the list's own becomes
        // transparent, so rows draw their pressed background.
        slideConfig.setDrawable(getSelector());
        setSelector(android.R.color.transparent);
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        setHeaderDividersEnabled(false);
        setFocusableInTouchMode(true);
        setItemsCanFocus(true);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        DeviceUtils.init(context_);

        editBarLayout = R.layout.listview_x_edit_bar;

        int slideViewMerge = R.layout.slide_view_merge;

        checkRegionWidth = context_.getResources().getDimensionPixelSize(
                R.dimen.listview_x_check_valid_region_width);
        slideConfig.setRightMenuWidth(context_.getResources().getDimensionPixelSize(
                R.dimen.listview_x_left_slide_threshold));

        slideConfig.setRightSpaceWidth(context_.getResources().getDimensionPixelSize(
                R.dimen.listview_x_right_slide_threshold));
        slideConfig.setLayoutRes(slideViewMerge);
        TypedArray a = context_.obtainStyledAttributes(attrs, R.styleable.ListViewX, defStyleAttr,
                defStyleRes);
        applyModeString(a.getString(R.styleable.ListViewX_android_category));
        // Recomputed now that the XML category bits are set.
        slideConfig.setLeftSpaceWidth(isRightSlide() ? context_.getResources()
                .getDimensionPixelSize(R.dimen.listview_x_left_space_width) : 0);
        // Start padding falls back to left padding and end padding to right padding; -1 means
        // neither was given.
        paddingStartOverride = a.getDimensionPixelSize(
                R.styleable.ListViewX_android_paddingStart, -1);
        if(paddingStartOverride < 0)
            paddingStartOverride = a.getDimensionPixelSize(
                    R.styleable.ListViewX_android_paddingLeft, -1);
        paddingEndOverride = a.getDimensionPixelSize(R.styleable.ListViewX_android_paddingEnd,
                -1);
        if(paddingEndOverride < 0)
            paddingEndOverride = a.getDimensionPixelSize(
                    R.styleable.ListViewX_android_paddingRight, -1);

        a.recycle();
        a = context_.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr,
                defStyleRes);
        horizontal = a.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        a.recycle();
    }

    /**
     * Replaces the field defaults with resource values; needs context, so the constructor calls it
     * after initAttributes.
     */
    private void loadDimensions() {
        Resources res = context.getResources();

        pullMaxDistance = res.getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);
        itemAnimBaseTime = res.getInteger(R.integer.config_list_item_anim_base_time);
        itemAnimOffsetTime = res.getInteger(R.integer.config_list_item_anim_offset_time);

        batchRemoveBaseTime = res.getInteger(R.integer.config_list_batch_remove_base_time);
        batchRemoveOffsetTime = res.getInteger(R.integer.config_list_batch_remove_offset_time);

        headerAnimTime = res.getInteger(R.integer.config_list_header_anim_time);
        bounceTopRushTime = res.getInteger(R.integer.config_list_bounce_top_rush_time);
        bounceTopBackTime = res.getInteger(R.integer.config_list_bounce_top_back_time);
        bounceTopDistance = res.getDimensionPixelSize(R.dimen.listview_x_bounce_top_distance);
    }

    /**
     * Fill the checked states array
     *
     * @param checked
     *            item check state
     */
    private void fillChecked(boolean checked) {
        // A new array each time, so an array passed earlier to a listener keeps its old contents.
        int size = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        checkedStates = new boolean[size];

        for(int i = 0; i < size; i++)
            checkedStates[i] = checked;
    }

    /**
     * Apply a "|"-separated mode string to the list item mode flags
     */
    private void applyModeString(String mode) {
        // The split takes a regular expression, hence the escaped bar.
        // "leftSlideShowItem|longPressEditMode" ORs 1 and 16 into listItemMode, giving 17 when it
        // started at 0; bits already set are kept.
        if(mode == null) {
            return;
        } else {
            String[] modes = mode.split("\\|");
            if(modes != null && modes.length > 0) {
                for(int index = 0; index < modes.length; index++) {
                    applyModeFlag(modes[index]);
                }
            }
        }

        // apply slide view title flag
        if(isLeftSlideShow()) {
            slideConfig.setTitleVisible(true);
        } else {
            slideConfig.setTitleVisible(false);
        }
    }

    /**
     * Positions may be stale after a data change, so the open slide closes without animation,
     * touch positions clear and long click returns to its default.
     */
    private void resetTouchSelection() {
        touchConsumed = false;
        slideOpen = false;
        if(openSlideView != null) {
            openSlideView.resetSlide(false);
            openSlideView = null;
        }
        touchedPosition = -1;
        longPressPosition = -1;
        touchedSlideView = null;
        setLongClickable(longClickableDefault);
    }

    /**
     * Calls AbsListView's private invokeOnItemScrollListener by reflection; any failure is only
     * printed.
     */
    private void invokeScrollListener() {
        try {
            Method invoke = AbsListView.class
                    .getDeclaredMethod("invokeOnItemScrollListener");
            invoke.setAccessible(true);
            invoke.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private boolean isLongPressEditMode() {
        return (listItemMode & LONG_PRESS_EDIT_MODE) != 0;
    }

    private boolean isLeftSlideShow() {
        return (listItemMode & LEFT_SLIDE_SHOW_MODE) != 0;
    }

    private boolean isRightSlide() {
        return (listItemMode & RIGHT_SLIDE_MODE) != 0;
    }

    /**
     * At the bottom when the last footer ends within the bottom padding edge and the last position
     * is visible, or, with no footer info, when the last child is the last item and ends within
     * that edge.
     */
    private boolean isAtBottom() {
        boolean footerAtBottom = false;
        boolean footerFound = false;
        boolean lastChildAtBottom = false;

        if (getFooterViewsCount() > 0) {
            ListView.FixedViewInfo footerView = getHeaderFooterInfo(getAdapter(),
                    getFooterViewsCount() - 1, false);
            if (footerView != null) {
                int listBottom = getHeight() - getListPaddingBottom();
                if (footerView.view.getBottom() <= listBottom
                        && getLastVisiblePosition() + 1 >= getCount())
                    footerAtBottom = true;
                else
                    footerAtBottom = false;
                footerFound = true;
            }
        }

        if (!footerFound) {
            int lastChildIndex = getChildCount() - 1;
            View lastChild = getChildAt(lastChildIndex);
            if (lastChild != null
                    && getFirstVisiblePosition() + getChildCount() == getCount()
                    && lastChild.getBottom() <= getHeight()
                            - getListPaddingBottom())
                lastChildAtBottom = true;
        }
        return footerAtBottom || lastChildAtBottom;
    }

    /**
     * At the top when the first header starts at or below the top padding edge with position 0
     * visible, or, with no header info, when the first child does.
     */
    private boolean isAtTop() {
        boolean headerAtTop = false;
        boolean headerFound = false;
        boolean firstChildAtTop = false;
        if(getHeaderViewsCount() > 0) {
            ListView.FixedViewInfo headerView = getHeaderFooterInfo(getAdapter(), 0, true);
            if(headerView != null) {
                int listTop = getListPaddingTop();
                if(headerView.view.getTop() >= listTop && getFirstVisiblePosition() == 0)
                    headerAtTop = true;
                else
                    headerAtTop = false;
                headerFound = true;
            }
        }
        if(!headerFound) {
            View firstChild = getChildAt(0);
            if(firstChild != null && getFirstVisiblePosition() == 0
                    && firstChild.getTop() >= getListPaddingTop())
                firstChildAtTop = true;
        }
        return headerAtTop || firstChildAtTop;
    }

    /**
     * A mode is chosen only while headerOffset is 0, so later moves of the same pull keep it. Mode
     * 2 covers a list at both ends at once and is picked only for an upward move; picking any mode
     * clears the pressed look.
     */
    private void setPullingMode(int offset) {
        if(offset > 0 && isAtTop() && headerOffset == 0) {
            pullingMode = 0;
            resetTouchState();
        }
        if(offset < 0 && isAtBottom() && headerOffset == 0 && !isAtTop()) {
            pullingMode = 1;
            resetTouchState();
        }
        if(offset < 0 && headerOffset == 0 && isAtBottom() && isAtTop()) {
            pullingMode = 2;
            resetTouchState();
        }
    }

    /**
     * Writes AbsListView's private mLayoutMode by reflection; failures are only printed.
     */
    private void setAbsListViewLayoutMode(int mode_) {
        try {
            Field layoutMode = AbsListView.class.getDeclaredField("mLayoutMode");
            layoutMode.setAccessible(true);
            layoutMode.set(this, mode_);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes AbsListView's private mTouchMode by reflection; every caller passes -1.
     */
    private void setAbsListViewTouchMode(int mode_) {
        try {
            Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
            touchMode.setAccessible(true);
            touchMode.set(this, mode_);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setSlideViewChecked(int position) {
        // Toggles a data row; positions outside the data rows are ignored.
        if(position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount())
            setItemCheckedInternal(position, !checkedStates[position]);
    }

    // Pulling is allowed only when enabled, outside edit mode and while no float menu is shown
    private boolean canBeginSlide() {
        // touchConsumed blocks pulling while a slide or batch select owns the gesture.
        if(pullAnimEnabled && !editMode && !touchConsumed) {
            if(floatMenu == null || !floatMenu.isShowing())
                return true;
        }
        return false;
    }

    private void clearDividerStates() {
        for(int i = 0; i < getCount(); i++) {
            SlideView slideView = toSlideView(getChildAt(i));
            if(slideView != null)
                slideView.setDividerState(false);
        }
    }

    /**
     * With 2 headers raw position 5 becomes data position 3; header rows give negative values.
     */
    private int toDataPosition(int position) {
        int dataPosition = position - getHeaderViewsCount();
        return dataPosition;
    }

    /**
     * Fills the array, updates visible rows and refreshes the bar count, then sends one
     * onAllCheckChanged instead of per-row callbacks. Needs the edit bar to exist.
     */
    void setAllChecked(boolean checked) {
        int rowCount = getCount();
        fillChecked(checked);
        for(int i = 0; i < rowCount; i++) {
            View view = getChildAt(i);
            SlideView slideView = toSlideView(view);
            if(slideView != null)
                slideView.setViewChecked(checked);
        }

        editBar.updateTitle(getCheckItemCount());

        if (editModeListener != null)
            editModeListener.onAllCheckChanged(this, checkedStates);
    }

    /**
     * Bounce played when a pull ends: every slide row first rushes up by a distance proportional
     * to the pull, then settles back, each later row more slowly. A snapshot of 75 with
     * pullMaxDistance 150 and bounceTopDistance 30 gives 15 px; with the field defaults the third
     * row settles in 200 + 50 × 2 = 300 ms.
     */
    public void animateRowsBack() {
        int childCount = getChildCount();
        AnimatorSet bounceSet = new AnimatorSet();
        AnimatorSet rushSet = new AnimatorSet();
        AnimatorSet backSet = new AnimatorSet();
        float distance = (float) headerOffsetSnapshot / pullMaxDistance * bounceTopDistance;
        AnimatorSet.Builder rushBuilder = null;
        AnimatorSet.Builder backBuilder = null;
        int animatedCount = 0;
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(toSlideView(child) != null) {
                Animator rush = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y,
                        new float[] {0.0F, -distance});
                rush.setDuration(bounceTopRushTime);
                rush.setInterpolator(new AccelerateDecelerateInterpolator());
                Animator back = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y,
                        new float[] {-distance, 0.0F});
                back.setDuration(bounceTopBackTime + itemAnimOffsetTime * animatedCount);
                back.setInterpolator(new DecelerateInterpolator());
                if(rushBuilder == null)
                    rushBuilder = rushSet.play(rush);
                else
                    rushBuilder.with(rush);
                if(backBuilder == null)
                    backBuilder = backSet.play(back);
                else
                    backBuilder.with(back);
                animatedCount++;
            }
        }
        // All rush animations run together, and the settle set starts after they finish.
        bounceSet.play(rushSet).before(backSet);
        bounceSet.start();
    }

    /**
     * The listener's onEditModeExit gets the final checked states before exitEditMode replaces
     * them with an all-false array. Does nothing outside edit mode.
     */
    void cancelEditMode() {
        if(editMode) {
            setLongClickable(longClickableDefault);
            if(editModeListener != null)
                editModeListener.onEditModeExit(this, checkedStates);
            editBar.dismiss();
            exitEditMode();
        }
    }

    private boolean isSplitSlideView() {
        return (listItemMode & SPLIT_SLIDE_VIEW) != 0;
    }

    private boolean hasFloatMenuFlag() {
        return (listItemMode & TWO_STEPS_FLOAT_MENU) != 0;
    }

    private boolean isReserveLongPress() {
        // True when the REVERSE_LONG_PRESS bit is clear.
        return (listItemMode & REVERSE_LONG_PRESS) == 0;
    }

    private boolean isPulled() {
        // More than 9 px either way; smaller offsets still allow slides and long press.
        return Math.abs(headerOffset) > 9;
    }

    ColorStateList getCustomizedLeftTextColor() {
        return leftTextColor;
    }

    ColorStateList getCustomizedRightTextColor() {
        return rightTextColor;
    }

    int getExtraTitlePaddingEndInEditMode() {
        return extraTitlePaddingEnd;
    }

    int getExtraTitlePaddingStartInEditMode() {
        return extraTitlePaddingStart;
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Uses the SlideAdapter directly, so position is a data position with no header
        // adjustment; negative positions give null.
        ListAdapter adapter = wrappedAdapter;
        return (adapter == null || position < 0) ? null : adapter
                .getItem(position);
    }

    @Override
    public long getItemIdAtPosition(int position) {
        ListAdapter adapter = wrappedAdapter;
        // Same data-position rule as getItemAtPosition; negative positions give INVALID_ROW_ID.
        return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter
                .getItemId(position);
    }

    public int getListItemMode() {
        return listItemMode;
    }

    boolean isHorizontalLayout() {
        return horizontal;
    }

    private boolean shouldAnimateHeader() {
        // header pull animation is disabled
        return false;
    }

    public void setFloatMenuAdapter(FloatDialog.FloatDialogMenuListener adapter) {
        floatMenuContentAdapter = adapter;
    }

    public void setListItemMaskBackgroundColor(int c) {
        listItemMaskValue = c;
    }

    public void setOnEditModeStateListener(OnEditModeStateListener listener) {
        editModeListener = listener;
    }

    public void setOnFloatMenuShowListener(OnFloatMenuShowListener listener) {
        floatMenuShowListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setOnSlideLoadingStateListener(OnSlideLoadingStateListener listener) {
        slideLoadingListener = listener;
    }

    public void setOnSlideOutItemClickListener(OnSlideOutItemClickListener listener) {
        slideOutItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // While a row is open its content view replaces the clicked view, so the reported id is
        // that content view's id.
        if(slideOutItemClickListener != null) {
            SlideView sv = openSlideView;
            if(sv != null) {
                v = sv.getContentView();
            }
            slideOutItemClickListener
                    .onSlideOutItemClick(v, touchedPosition, v.getId());
        }
    }

    /**
     * Set pull down refresh animation enabled state
     * @param enable the value indicates animation state wanted
     */
    public void setPullAnimEnabled(boolean enable) {
        pullAnimEnabled = enable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down cancels edit mode and consumes the key.
        if(editMode && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancelEditMode();
            return true;
        }
        View focusedView = getFocusedChild();
        // Non-click keys reach the focused preference before ListView sees them.
        performFocusedItemAction(event, false);

        boolean handled = super.dispatchKeyEvent(event);
        handleKeyUpNav(event.getKeyCode(), event, focusedView, handled);
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the float menu shows, every touch is swallowed. Otherwise focus highlighting is
        // dropped and the slide stage, then the pull and batch stage, get the event before
        // ListView.
        if(floatMenuShowing) {
            return true;
        }
        if(focusedSlideView != null) {
            focusedSlideView.setFocused(false);
            focusedSlideView = null;
        }
        if(handleSlideTouch(event)) {
            // After a slide gesture ends the pressed look is cleared 50 ms later and AbsListView's
            // touch mode is reset.
            if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                schedulePressCancel(longPressPosition);
                setAbsListViewTouchMode(-1);
            }
            return true;
        }
        if(handleTouchMotion(event)) {
            if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setAbsListViewTouchMode(-1);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getCheckedItemCount() {
        return checkedStates != null ? getCheckItemCount() : 0;
    }

    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        // Null rather than an empty array when nothing is checked; keys are data positions.
        SparseBooleanArray checkedItems = null;
        int checkCount = getCheckedItemCount();
        if(checkCount > 0) {
            checkedItems = new SparseBooleanArray(checkCount);
            for(int index = 0; index < getCount() - getHeaderViewsCount() - getFooterViewsCount(); index++) {
                if(checkedStates[index])
                    checkedItems.put(index, true);
            }
        }
        return checkedItems;
    }

    /**
     * The caller's adapter, unwrapped from the SlideAdapter.
     */
    public ListAdapter getWrappedAdapter() {
        if(wrappedAdapter == null)
            return wrappedAdapter;
        if(wrappedAdapter instanceof SlideAdapter)
            return ((SlideAdapter) wrappedAdapter).getWrappedAdapter();
        else
            return wrappedAdapter;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Touch positions may be stale, so they are dropped before the checked array is resized to
        // the new row count.
        resetTouchSelection();
        resizeCheckedArray();
        if(editMode && editBar != null)
            editBar.refreshPopupSize();
    }

    @Override
    public boolean isItemChecked(int position) {
        boolean result = false;
        // Reads the row view, not the array, so outside edit mode or for an off-screen row the
        // answer is false.
        if(editMode && position >= 0 && position < getCount()) {
            SlideView slideView = toSlideView(getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition()));
            if(slideView != null)
                result = slideView.isChecked();
            return result;
        } else {
            return result;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSelectionReceiver();
        // Captured here, after inflation, so later restores return to the layout's setting.
        longClickableDefault = isLongClickable();
        if(pendingEditMode) {
            pendingEditMode = false;
            enterEditMode();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Edit mode and the float menu close before the receiver is unregistered;
        // IllegalArgumentException from an unregistered receiver is ignored.
        cancelEditMode();
        dismissFloatMenu();
        if(selectionResetReceiver != null) {
            try {
                context.unregisterReceiver(selectionResetReceiver);
            }
            catch(IllegalArgumentException ignored) { }
            selectionResetReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    public void dismissFloatMenu() {
        // Only when the float-menu flag is set.
        if(hasFloatMenuFlag() && floatMenu != null)
            floatMenu.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The show listener reports the row captured when the menu opened.
        resetFloatMenuState();
        if(floatMenuShowListener != null)
            floatMenuShowListener.onFloatMenuShow(floatMenu, false, floatMenuPosition);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if(userScrollListener != null)
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(this.scrollState != scrollState)
            this.scrollState = scrollState;
        if(userScrollListener != null)
            userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus closes an open slide without animation and clears slide state.
        if(openSlideView != null) {
            openSlideView.resetSlide(false);
            openSlideView.resetTouchState();
            openSlideView = null;
            slideOpen = false;
            touchConsumed = false;
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /*
     * Set item's press state when state changed
     */
    @Override
    public void onSlideStatusChanged(View view, int state) {
        // State 1 means the row started sliding, so a pending long press is dropped and long click
        // disabled; 0 restores the default. Ignored in edit mode, and the cast assumes view is a
        // SlideView.
        if(!editMode) {
            slideState = state;
            switch(state) {
            case 0:
                setLongClickable(longClickableDefault);
                break;
            case 1:
                cancelPendingLongPress();
                setLongClickable(false);
                break;
            }
            if(slideListener != null)
                slideListener.onSlideAction(((SlideView) view).getContentView(),
                        touchedPosition, state);
        }
    }

    String getItemTitle(int position) {
        String title = null;
        // Null when no edit-mode listener is set.
        if(editModeListener != null)
            title = editModeListener.getItemTitle(this, position);
        return title;
    }

    @Override
    public void onViewPressed(View v, boolean pressed) {
        if(longPressPosition != -1) {
            if(slideOpen && pressed)
                return;
            // longPressPosition - 1 is a data position; the row's raw position is past the
            // headers.
            int touchedIndex = longPressPosition - 1 + getHeaderViewsCount();
            if(touchedIndex >= getHeaderViewsCount()) {
                SlideView slideView = toSlideView(getChildAt(touchedIndex - getFirstVisiblePosition()));
                if(slideView != null)
                    slideView.setDividerState(pressed);
            }
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        int dataPosition = toDataPosition(position);
        // Header and footer clicks are rejected first.
        if(dataPosition < 0 || dataPosition >= wrappedAdapter.getCount()) {
            // Headers and footers are not the caller's rows.
            return false;
        }

        // One-shot skip after a batch select, long-press edit or float menu.
        if(ignoreItemClick) {
            ignoreItemClick = false;
            return false;
        }

        if(!wrappedAdapter.isEnabled(dataPosition)) {
            return false;
        } else if(editMode) {
            // In edit mode the click toggles the row and still falls through to super.
            setSlideViewChecked(dataPosition);
            view.playSoundEffect(0);
        } else if(slideOpen) {
            return false;
        } else if(toSlideView(view) != null && toSlideView(view).isViewFixed()) {
            return false;
        }

        // super receives the header-adjusted data position.
        return super.performItemClick(view, dataPosition, id);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter, null included, is wrapped in a new SlideAdapter; getWrappedAdapter
        // returns the caller's adapter.
        wrappedAdapter = new SlideAdapter(adapter);
        super.setAdapter(wrappedAdapter);
    }

    @Override
    public void setDivider(Drawable divider) {
        // Saved so the adapter can hand the same drawable to each SlideView.
        super.setDivider(divider);
        this.divider = divider;
    }

    public void setEditBarBackgroundInEditMode(int color) {
        if(editBar != null)
            editBar.setBarBackground(color);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Only in edit mode; setItemCheckedInternal treats position as a data position.
        if(editMode && position >= 0 && position < getCount())
            setItemCheckedInternal(position, value);
    }

    public void setLeftButtonEnabledInEditMode(boolean enabled) {
        if(editBar != null)
            editBar.setCancelEnabled(enabled);
    }

    public void setLeftTextColorInEditMode(ColorStateList v) {
        leftTextColor = v;
        ListViewEditBar editBar = this.editBar;
        if(editBar != null)
            editBar.setTitleTextColor(v);
    }

    /**
     * Replaces the whole mask rather than OR-ing into it, then reapplies left space and title
     * visibility.
     */
    public void setListItemMode(int mode) {
        if(mode == listItemMode)
            return;
        listItemMode = mode;
        if(slideConfig != null) {
            int leftSpace = isRightSlide() ? context.getResources()
                    .getDimensionPixelSize(R.dimen.listview_x_left_space_width) : 0;
            slideConfig.setLeftSpaceWidth(leftSpace);
            // apply slide view title flag
            if(isLeftSlideShow()) {
                slideConfig.setTitleVisible(true);
            } else {
                slideConfig.setTitleVisible(false);
            }
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // This view stays AbsListView's real listener; the caller's is stored and fed through
        // onScroll and onScrollStateChanged.
        userScrollListener = l;
        invokeScrollListener();
    }

    public void setRightButtonEnabledInEditMode(boolean enabled) {
        if(editBar != null)
            editBar.setSelectAllEnabled(enabled);
    }

    public void setRightTextColorInEditMode(ColorStateList v) {
        rightTextColor = v;
        if(editBar != null)
            editBar.setSelectAllTextColor(v);
    }

    public void setSlideModeText(CharSequence text) {
        slideConfig.setTitle(text);
    }

    public ListViewX(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.listviewXStyle);
    }

    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Final values and the bounce listener are set before initAttributes and loadDimensions run,
     * and the list registers itself as scroll listener last.
     */
    public ListViewX(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        offsetUnit = 40;
        swipeMinDistance = 12;
        swipeMaxDistance = 50;
        maxDelay = 5000;
        pullingMode = -1;
        animateOnPull = false;
        headerAnimListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Bounce finished: clearing bouncingBack first matters less than the reset, which
                // ends the pull and forgets recorded heights.
                bouncingBack = false;
                resetPullState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
        // Ten slots, matching the index guards in applyHeaderHeight and applyChildHeight.
        originalChildHeights = new int[10];
        originalHeaderHeights = new int[10];
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        loadDimensions();
        // super's setter, since this class's override stores a caller's listener instead.
        super.setOnScrollListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Menu item chosen: the press look is undone and the listener gets the row captured at
        // show time.
        resetFloatMenuState();
        if(floatMenuListener != null)
            floatMenuListener.onFloatMenuItemClick(dialog, which, floatMenuPosition);
    }

    /**
     * Reset original header view's heights
     */
    private void resetHeaderHeights() {
        for(int i = 0; i < 10; i++)
            originalHeaderHeights[i] = 0;
    }

    /**
     * Reset original child view's heights
     */
    private void resetChildHeights() {
        for(int i = 0; i < 10; i++) {
            originalChildHeights[i] = 0;
        }
    }

    private class SelectionResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps the list back to its first row.
            setSelection(0);
        }

    }

    private class SlideMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch(what) {
            case LONG_PRESS_ROW: // long press
                longPressPendingFlag = false;
                // Acts only if, when the timeout ends, no loading header shows, no slide is open,
                // the list is neither pulled nor scrolling, and the finger is still on the row it
                // was scheduled for.
                if(slideLoadingState == 0 && !slideOpen && !isPulled() && msg.arg1 == longPressPosition
                        && scrollState == SCROLL_STATE_IDLE) {
                    if(touchedSlideView != null && !touchedSlideView.isViewFixed()) {
                        // longPressPosition is a data position, matching the SlideAdapter's
                        // indexing.
                        if(wrappedAdapter.isEnabled(longPressPosition)) {
                            // Long-press edit mode takes precedence over the float menu when both
                            // flags are set.
                            if(isLongPressEditMode()) {
                                enterEditMode();
                                ignoreItemClick = true;
                            }
                            else if(hasFloatMenuFlag()) {
                                startBounceBack();
                                showFloatMenu();
                                ignoreItemClick = true;
                            }
                        }
                    }
                }
                break;
            case PRESS_ROW: // cancel the pressed state of the open item
                if(msg.arg1 != longPressPosition || openSlideView == null)
                    break;
                long currentTime = SystemClock.uptimeMillis();
                // A synthetic ACTION_CANCEL makes the content view drop its press before
                // setPressed(false).
                MotionEvent last = MotionEvent.obtain(currentTime, currentTime,
                        MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                openSlideView.getContentView().onTouchEvent(last);
                last.recycle();
                openSlideView.getContentView().setPressed(false);
                break;
            }
        }
    }

    /**
     * Delegates data queries to the caller's adapter and wraps each row view; with a null adapter
     * it reports no rows.
     */
    public class SlideAdapter implements ListAdapter {

        private ListAdapter wrappedAdapter;

        public SlideAdapter(ListAdapter wrapped) {
            wrappedAdapter = wrapped;
        }

        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        private SlideView createSlideItem(View convertView, int position) {
            // Every row shares slideConfig and reports slides, slid-out clicks and presses back to
            // this list.
            SlideView slideView = new SlideView(context, null, slideConfig);
            slideView.setContentView(convertView);
            slideView.setOnSlideOutItemClickListener(ListViewX.this);
            slideView.setOnSlideListener(ListViewX.this);
            slideView.setOnViewPressedistener(ListViewX.this);
            slideView.setViewPosition(position);
            slideView.setDivider(divider);
            updateItemDivider(position, slideView);
            // Overrides above zero replace the SlideView's own start or end padding; top and
            // bottom are kept.
            if(paddingStartOverride > 0 || paddingEndOverride > 0) {
                final int paddingStart = paddingStartOverride > 0 ? paddingStartOverride : slideView.getPaddingStart();
                final int paddingTop = slideView.getPaddingTop();
                final int paddingEnd = paddingEndOverride > 0 ? paddingEndOverride : slideView.getPaddingEnd();
                final int paddingBottom = slideView.getPaddingBottom();
                slideView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
            return slideView;
        }

        private View getPlainItemView(int position, View convertView,
                ViewGroup parent) {
            // In plain mode recycled views are SlideViews returned by this method.
            SlideView slideView = (SlideView) convertView;
            if(slideView == null) {
                View listItemView = wrappedAdapter.getView(position, slideView, parent);
                slideView = createSlideItem(listItemView, position);
            } else {
                // A recycled row keeps its earlier check mark; outside edit mode it is cleared
                // first, and syncCheckedState below applies the array in edit mode.
                if(!editMode)
                    slideView.setViewChecked(false);
                View oldView = slideView.getContentView();
                if(oldView != null) {
                    View newContentView = wrappedAdapter.getView(position, oldView, parent);
                    slideView.setContentView(newContentView);
                    slideView.requestLayout();
                }
                updateItemDivider(position, slideView);
            }
            slideView.setCheckable(editMode);
            syncCheckedState(slideView, position);
            return slideView;
        }

        /**
         * Split mode: the caller's row goes into a SlideViewLayout, and a child carrying the
         * fixed-view tag is moved out of the content into the layout's fixed slot. A new SlideView
         * is built on every call, recycled layout included.
         */
        private View getSlideItemView(int position, View convertView, ViewGroup parent) {
            SlideView slideView = null;
            SlideViewLayout slideViewLayout = (SlideViewLayout) convertView;

            // tag of the view kept fixed outside the sliding content
            Integer fixedViewTag = 0x11000001;
            if(slideViewLayout == null) {
                View listItemView = wrappedAdapter.getView(position, convertView, parent);
                slideViewLayout = new SlideViewLayout(context);
                slideViewLayout.setContentView(listItemView);
                View fixedView = listItemView.findViewWithTag(fixedViewTag);
                if(fixedView != null) {
                    ((ViewGroup) listItemView).removeView(fixedView);
                    slideViewLayout.setFixedView(fixedView);
                }
                slideView = createSlideItem(listItemView, position);
                slideViewLayout.setSlideView(slideView);
            } else {
                View oldView = slideViewLayout.getContentView();
                if(oldView != null) {
                    View newView = wrappedAdapter.getView(position, oldView, parent);
                    View fixedView = newView.findViewWithTag(fixedViewTag);
                    if(fixedView != null) {
                        ((ViewGroup) newView).removeView(fixedView);
                        slideViewLayout.setFixedView(fixedView);
                    }
                    slideView = createSlideItem(newView, position);
                    slideViewLayout.setSlideView(slideView);
                }
            }
            slideView.setCheckable(editMode);
            syncCheckedState(slideView, position);
            return slideViewLayout;
        }

        /**
         * No divider when dividers are hidden, when the row is disabled, when the next row is
         * disabled, or on the last row without footer dividers. With 5 rows and footer dividers
         * off, row 4 gets none; row 2 gets none if row 3 is disabled.
         */
        private void updateItemDivider(int position, SlideView item) {
            if(hideDividers)
                item.setDivider(null);
            else {
                int count = getCount();
                if((count <= 0 || position != count - 1 || areFooterDividersEnabled()) && isEnabled(position)) {
                    int nextPosition = position + 1;
                    if(nextPosition < count && !isEnabled(nextPosition))
                        item.setDivider(null);
                    else
                        item.setDivider(divider);
                } else {
                    item.setDivider(null);
                }
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrappedAdapter != null ? wrappedAdapter.areAllItemsEnabled() : false;
        }

        @Override
        public int getCount() {
            // With no wrapped adapter each query reports an empty list: count 0, no items,
            // disabled rows.
            return wrappedAdapter != null ? wrappedAdapter.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter != null ? wrappedAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter != null ? wrappedAdapter.getItemId(position) : 0L;
        }

        @Override
        public int getItemViewType(int position) {
            return wrappedAdapter != null ? wrappedAdapter.getItemViewType(position) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(wrappedAdapter == null)
                return null;
            // The mode is checked per call, so changing it while rows exist changes the type of
            // views returned.
            if(isSplitSlideView())
                return getSlideItemView(position, convertView, parent);
            else
                return getPlainItemView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter != null ? wrappedAdapter.hasStableIds() : false;
        }

        @Override
        public boolean isEmpty() {
            return wrappedAdapter != null ? wrappedAdapter.isEmpty() : true;
        }

        @Override
        public boolean isEnabled(int position) {
            return wrappedAdapter != null ? wrappedAdapter.isEnabled(position) : false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if(wrappedAdapter != null)
                wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if(wrappedAdapter != null)
                wrappedAdapter.unregisterDataSetObserver(observer);
        }

    }

    public interface OnSlideOutItemClickListener {
        /**
         * action receives the clicked view's id.
         */
        public void onSlideOutItemClick(View view, int position, long action);
    }

    public interface OnSlideListener {
        /**
         * action is the slide state from onSlideStatusChanged, or 0 when a title click closes the
         * row.
         */
        public void onSlideAction(View slideItem, int position, int action);
    }

    public interface OnSlideLoadingStateListener {
        /**
         * state is 0, 1 or 2 as set by setSlideLoadingState.
         */
        public void onSlideLoadingChanged(View view, int state);
    }

    /**
     * Every checked-state array passed here is indexed by data position and is replaced, not
     * updated, when edit mode restarts or ends.
     */
    public interface OnEditModeStateListener {
        public void onAllCheckChanged(ListView listView, boolean checkedStates[]);

        public String getItemTitle(ListView listView, int position);

        public void onEditModeEnter(ListView listView, boolean checkedStates[]);

        public void onEditModeExit(ListView listView, boolean checkedStates[]);

        public void onEditBarCreated(ListView listView, View editBar);

        public void onItemCheckChanged(ListView listView, int position, long id,
                boolean isChecked);
    }

    public interface OnFloatMenuItemClickListener {
        /**
         * position is the row captured when the menu opened.
         */
        public void onFloatMenuItemClick(DialogInterface dialog, int which,
                int position);
    }

    public interface OnFloatMenuShowListener {
        /**
         * isShow is true on show and false on dismiss.
         */
        public void onFloatMenuShow(DialogInterface dialog, boolean isShow, int position);
    }

    /**
     * Animated by the bounce: each frame sets headerHeight and headerOffset to the new value and
     * applies the step from the previous frame through applyPullOffset with the pull checks
     * skipped. Frames 60, 45 and 30 give steps of -15 while the list translation falls from 20 to
     * 15 to 10 px.
     */
    private static Property<ListViewX, Integer> headerHeightProperty = new IntProperty<ListViewX>("HeaderHeight") {

        @Override
        public Integer get(ListViewX instance) {
            return instance.headerHeight;
        }

        @Override
        public void setValue(ListViewX instance, int object) {
            int diff = object - instance.headerHeight;
            instance.headerHeight = object;
            instance.headerOffset = object;
            if(instance.shouldAnimateHeader() && instance.slideLoadingState != 0)
                instance.updateHeaderPadding(diff);
            instance.applyPullOffset(diff, false);
        }
    };

}

/*
 * Vertical LinearLayout that reveals a top view by scrolling itself to a negative scrollY: 0 shows
 * the content view and -maxDeltaY shows the top view fully. onFinishInflate resolves the child
 * views from ids read in initFromAttributes, and onMeasure resizes the top view to the layout
 * height minus the footer. onInterceptTouchEvent decides when a vertical drag leaves the children,
 * and onTouchEvent follows the finger. Once the drag reaches a third of maxDeltaY, an OverScroller
 * stepped by computeScroll animates the rest. Nothing scrolls until setScrollable(true), and
 * changes go to an optional OnTopStateListener.
 */
package com.syteza.calculator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.calculator.R;

import keyinput.ZuiLog;
import keyinput.DeviceUtils;

/**
 * Vertical layout whose top view is revealed by dragging the content down.
 */
public class HistoryLayout extends LinearLayout {
    /**
     * Resource ids read from the HistoryLayout styleable; 0 means the attribute was absent, and
     * the matching view is then not looked up.
     */
    private int topViewId = 0; // top
    private int contentViewId = 0; // bottom
    private int footerViewId = 0;
    private int overlayViewId = 0;
    private View topView;
    private View contentView;
    private View footerView;
    private View overlayView;

    private OverScroller scroller;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent: true while a drag is being followed, and
     * set false after each snap animation starts, so a later move in the same gesture must pass
     * the touch slop again.
     */
    private boolean dragging;
    /**
     * False by default, in which case moves are neither intercepted nor followed.
     */
    private boolean scrollable;

    private int minimumVelocity;
    private int maximumVelocity;

    /**
     * downMotionY is the gesture's start and feeds the total drag distance; lastMotionY is the
     * last followed move and feeds the per-event step.
     */
    private int downMotionY;
    private int lastMotionY;
    /**
     * Recomputed from getMaxDeltaY on each move in onInterceptTouchEvent and each event in
     * onTouchEvent; onScrollChanged reads the last cached value, which is 0 before any touch.
     */
    private int maxDeltaY; // Move height
    /**
     * Integer division, e.g. 600 gives 200 and 100 gives 33.
     */
    private int threshold; // maxDeltaY / 3

    private OnTopStateListener topStateListener;

    public HistoryLayout(Context context) {
        this(context, null);
    }

    public HistoryLayout(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    public HistoryLayout(Context context, AttributeSet attribute, int defStyle) {
        this(context, attribute, defStyle, 0);
    }

    public HistoryLayout(
            Context context, AttributeSet attribute, int defStyle, int defTheme) {
        super(context, attribute, defStyle, defTheme);
        initFromAttributes(context, attribute, defStyle, defTheme);
    }

    /**
     * Reads the four view ids, keeping 0 for any missing attribute, recycles the TypedArray once
     * they are read, and caches the touch slop and fling velocities scaled for this display.
     */
    private void initFromAttributes(
            Context context, AttributeSet attribute, int defStyle, int defTheme) {
        final TypedArray typedArray = context.obtainStyledAttributes(
                attribute, R.styleable.HistoryLayout, defStyle, defTheme);
        topViewId = typedArray.getResourceId(R.styleable.HistoryLayout_topView, topViewId);
        contentViewId = typedArray.getResourceId(R.styleable.HistoryLayout_contentView, contentViewId);
        footerViewId = typedArray.getResourceId(R.styleable.HistoryLayout_footerView, footerViewId);
        overlayViewId = typedArray.getResourceId(R.styleable.HistoryLayout_overlayView, overlayViewId);
        typedArray.recycle();

        scroller = new OverScroller(getContext());

        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        minimumVelocity = vc.getScaledMinimumFlingVelocity();
        maximumVelocity = vc.getScaledMaximumFlingVelocity();
        mOverscrollDistance = vc.getScaledOverscrollDistance();
        mOverflingDistance = vc.getScaledOverflingDistance();

        ZuiLog.debug("HistoryLayout", "init :: mTouchSlop = " + mTouchSlop);
        ZuiLog.debug("HistoryLayout", "init :: mMinimumVelocity = " + minimumVelocity);
        ZuiLog.debug("HistoryLayout", "init :: mMaximumVelocity = " + maximumVelocity);
        ZuiLog.debug("HistoryLayout", "init :: mOverscrollDistance = " + mOverscrollDistance);
        ZuiLog.debug("HistoryLayout", "init :: mOverflingDistance = " + mOverflingDistance);
    }

    /**
     * True only when some RecyclerView child of topView has its first visible item at 0 and cannot scroll in
     * the positive vertical direction. Every such child must use a LinearLayoutManager, or the
     * cast throws. Returns false when topView is null or not a ViewGroup.
     */
    private boolean isListAtTop() {
        if(topView == null) {
            return false;
        }
        if (topView instanceof ViewGroup) {
            ViewGroup topViewGroup = (ViewGroup) topView;
            int childCount = topViewGroup.getChildCount();
            for(int i = 0; i < childCount; i ++) {
                View childView = topViewGroup.getChildAt(i);
                if (childView instanceof RecyclerView) {
                    RecyclerView topViewList = (RecyclerView)childView;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) topViewList.getLayoutManager();
                    int position = layoutManager.findFirstVisibleItemPosition();
                    boolean canScrollDown = topViewList.canScrollVertically(1); // 该方法会在滑动变化过程中更新重复写入日志。
                    ZuiLog.warn("HistoryLayout", "isTopViewContentOnBottom :: firstVisibleItemPosition = " + position + ", canScrollVertically = " + canScrollDown);
                    // The first list meeting both conditions ends the search; later children are
                    // not checked.
                    if(position == 0 && !canScrollDown) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drag range in pixels: 0 on a pad display, which makes onInterceptTouchEvent refuse every
     * move; otherwise the overlay view's measured height, so overlayView must have been found in
     * onFinishInflate or this throws NullPointerException.
     */
    private int getMaxDeltaY() {
        if (DeviceUtils.isPadDisplay(getContext())) {
            return 0;
        }
        return overlayView.getMeasuredHeight();
    }

    /**
     * Animates from the current scrollY back to 0, where the content view shows; invalidate
     * triggers a redraw, during which computeScroll steps the animation.
     */
    public void scrollToBottom() {
        final int startY = getScrollY();
        ZuiLog.info("HistoryLayout", "scrollToBottom :: scrollY = " + startY);
        scroller.startScroll(0, startY, 0, -startY);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current Y and schedules another frame until
        // computeScrollOffset reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are only looked up when their id is set and the field is still empty.
        if (topViewId != 0 && topView == null) {
            topView = findViewById(topViewId);
        }
        if (contentViewId != 0 && contentView == null) {
            contentView = findViewById(contentViewId);
        } else {
            TextView textView = new TextView(getContext());
            textView.setClickable(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setText("No content view");
            contentView = textView;
            addView(contentView);
        }
        if (footerViewId != 0 && footerView == null) {
            footerView = findViewById(footerViewId);
        }
        if (overlayViewId != 0 && overlayView == null) {
            overlayView = findViewById(overlayViewId);
        }
    }

    private int mTouchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super's result seeds dragging and is what ACTION_UP and any action not handled below
        // return.
        dragging = super.onInterceptTouchEvent(ev);
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug("HistoryLayout", "onInterceptTouchEvent :: super = " + dragging);
        }
        int action = ev.getAction();
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.info("HistoryLayout", "onInterceptTouchEvent :: " + MotionEvent.actionToString(action));
        }
        final float yPos = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both points reset so onTouchEvent measures from here if it later takes the
                // gesture.
                lastMotionY = downMotionY = (int) yPos;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollable) {
                    return false; // false : 继续交给子View中处理, true : 直接交给当前ViewGroup中的onTouchEvent处理
                }
                // Positive when the finger has moved up since the down event.
                int disY = downMotionY - (int)yPos;
                int scrollY = getScrollY();
                maxDeltaY = getMaxDeltaY();
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug("HistoryLayout", "onInterceptTouchEvent :: ACTION_MOVE :: deltaY = " + disY + ", scrollY = " + scrollY + ", mMaxDeltaY = " + maxDeltaY);
                }
                if (maxDeltaY <= 0) {
                    return false;
                }

                // When fully open, only an upward move past the slop is taken, and only while
                // isListAtTop reports a list inside the top view at its end; any other move stays
                // with the children.
                if (-scrollY == maxDeltaY) { // 已经到顶
                    if (disY > 0 && Math.abs(disY) >= mTouchSlop && isListAtTop()) { // 向上滑动且列表无法继续滚动时拦截，交给onTouchEvent处理
                        dragging = true; // 直接判定为拖拽
                    } else {
                        dragging = false;
                    }
                    return dragging;
                }
                // Closed or partly open, any move past the slop in either direction is
                // intercepted.
                if (Math.abs(disY) > mTouchSlop && scrollable) {
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Cancel also stops any snap or rollback animation where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
        }
        return dragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ZuiLog.info("HistoryLayout", "onMeasure :: ");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentHeight = getMeasuredHeight();
        Log.d("HistoryLayout", "onMeasure :: parentHeight = " + parentHeight + "px");
        int heightSize = 0;
        // Without a footer, heightSize stays 0 and the top view is given height 0.
        if (footerView != null) {
            heightSize = parentHeight - this.footerView.getMeasuredHeight();
        }
        if (topView != null) {
            LayoutParams params = (LayoutParams)topView.getLayoutParams();
            int height = params.height; // original height
            // topMargin shifts by the height change so the top view's bottom edge (topMargin +
            // height) stays put, e.g. height 400, margin 0, heightSize 1000 gives margin -600.
            params.topMargin = (height - heightSize + params.topMargin);
            params.height = heightSize;
            topView.setLayoutParams(params);
            // Measures again so the children use the changed top view height and margin; on later
            // passes params.height already equals heightSize, so the margin only shifts when the
            // available height changes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.info("HistoryLayout", "onScrollChanged :: ");
        }
        super.onScrollChanged(l, t, oldl, oldt);
        int scrollY = getScrollY();
        if (topStateListener != null) {
            // progress is this one scroll step over the cached maxDeltaY, not the absolute
            // position, e.g. -300 to -360 with maxDeltaY 600 gives -0.1; with maxDeltaY 0 the
            // float division yields infinity or NaN rather than throwing.
            final float progress = (float) ((t - oldt)) / maxDeltaY;
            topStateListener.onScrollProgress(progress);
        }
        // scrollY 0 reports onScrolledToTop and scrollY -maxDeltaY reports onScrolledToBottom;
        // positions in between report only progress.
        if (scrollY == 0) {
            if (topStateListener != null) {
                topStateListener.onScrolledToTop();
            }
        }
        else if (-scrollY == maxDeltaY) {
            if (topStateListener != null) {
                topStateListener.onScrolledToBottom();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ZuiLog.info("HistoryLayout", "onSizeChanged :: " + "(w" + w + ", h" + h + "), " + "(oldw" + oldw + ", oldh" + oldh + ")");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.info("HistoryLayout", "onTouchEvent :: " + MotionEvent.actionToString(action));
        }
        int scrollY = getScrollY();
        int yPos = (int)ev.getY();
        // disY is the total distance from the down point, tested against threshold; disMotionY
        // below is the step since the last followed move, used for the slop test and the scroll
        // amount.
        int disY = Math.abs(downMotionY - yPos);
        maxDeltaY = getMaxDeltaY();
        threshold = maxDeltaY / 3;
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug("HistoryLayout", "onTouchEvent :: " + MotionEvent.actionToString(action) + ", scrollY = " + scrollY
                    + ", disY = " + disY + "(" + downMotionY + " - " + yPos + ")" + ", mMaxDeltaY = " + maxDeltaY
                    + ", mThreshold = " + threshold);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // With no children the down event is refused, so this layout receives no more
                // events for that gesture.
                if (getChildCount() == 0) {
                    return false;
                }
                // A touch during a running animation counts as dragging at once and asks the
                // parent not to intercept, then stops the animation where it is.
                dragging = !scroller.isFinished();
                if (dragging) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionY = downMotionY = yPos;
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug("HistoryLayout", "onTouchEvent :: ACTION_DOWN :: mDownMotionY = " + downMotionY + ", mLastMotionY = " + lastMotionY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollable) {
                    return true; // 禁止滚动
                }
                int disMotionY = lastMotionY - yPos;
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug("HistoryLayout", "onTouchEvent :: mLastMotionY = " + lastMotionY + ", y = " + yPos + ", deltaY = " + disMotionY + ", disY = " + disY);
                }
                // The slop is compared with the step since the last followed move, not with the
                // total distance.
                if (!dragging) {
                    if (Math.abs(disMotionY) > mTouchSlop) {
                        dragging = true;
                    }
                }
                if (!dragging) {
                    // Until the slop is passed the event is consumed without scrolling and
                    // lastMotionY is not updated, so the step keeps growing from the down point.
                    return true;
                }
                int deltaY = disMotionY;
                // Pulling down moves scrollY toward -maxDeltaY; at or past it the drag stops.
                if (deltaY < 0) { // toTop 向下滑动
                    if (scrollY <= -maxDeltaY) { // 已经到顶(ScrollY < 0 到达了移动的顶端，不能继续向下)
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mTopView at the top, Cann't slide down.");
                        }
                        dragging = false;
                        return true;
                    }
                    if (topStateListener != null) {
                        topStateListener.onSlideDown();
                    }
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: Slide down. " + disY + " >= " + threshold);
                    }
                    // Once the total pull reaches threshold the rest is animated: dy takes scrollY
                    // exactly to -maxDeltaY, e.g. -250 with maxDeltaY 600 gives dy -350, and the
                    // top view is enabled while the content view is disabled.
                    if (disY >= threshold) {
                        int dy = -maxDeltaY - scrollY; // 负数
                        if (dy == 0) { // 顶部视图已完全显示
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mTopView is fully visible, you should lift up.");
                            }
                            dragging = false;
                            return true;
                        }
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mTopView should be fully visible, scroll dy = " + dy);
                        }
                        topView.setEnabled(true);
                        contentView.setEnabled(false);
                        scroller.startScroll(0, scrollY, 0, dy);
                        dragging = false;
                        invalidate();
                        return true;
                    } else { // disY < threshold
                        int toScrollY = scrollY + deltaY;
                        // Clamps the step to land on -maxDeltaY, e.g. scrollY -550 and step -80
                        // with maxDeltaY 600 would give -630, so the step becomes -50.
                        if (toScrollY < -maxDeltaY) { // Over scroll.
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: Slide down"
                                        + " OverScroll, , expectedScrollY:" + toScrollY + " < " + (-maxDeltaY) + ", Fix it!");
                            }
                            deltaY = -maxDeltaY - scrollY;
                        }
                    }
                }
                // Pushing up moves scrollY toward 0; at or past 0 the drag stops.
                if (deltaY > 0) { // 向上滑动
                    if (scrollY >= 0) { // 到达底部 toBottom
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mContentView at the bottom, Cann't slide up.");
                        }
                        dragging = false;
                        return true;
                    }
                    if (topStateListener != null) {
                        topStateListener.onSlideUp();
                    }
                    // 向上滑动顶端控件
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: Slide up. " + disY + " >= " + threshold);
                    }
                    // Mirror of the pull-down snap: dy brings scrollY to 0, disables the top view
                    // and enables the content view.
                    if (disY >= threshold) {
                        int dy = -scrollY; // scrollY永远是负数
                        if (dy == 0) {
                            ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mContentView is fully visible, you should lift up.");
                            dragging = false;
                            return true;
                        }
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: mContentView should be fully visible, scroll dy = " + dy);
                        }
                        topView.setEnabled(false);
                        contentView.setEnabled(true);
                        scroller.startScroll(0, scrollY, 0, dy);
                        dragging = false;
                        invalidate();
                        return true;
                    } else {
                        int toScrollY = scrollY + deltaY;
                        // Clamps to 0, e.g. scrollY -30 with step 50 would give 20, so the step
                        // becomes 30.
                        if (toScrollY > 0) { // Over scroll.
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.warn("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: Slide up"
                                        + " OverScroll, , expectedScrollY:" + toScrollY + " > 0, Fix it!");
                            }
                            deltaY = -scrollY;
                        }
                    }
                }
                if (dragging) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug("HistoryLayout", "onTouchEvent :: ACTION_MOVE :: scrollBy(0, " + deltaY + ")");
                    }
                    // Follows the finger by the step, clamped if needed; the early returns above
                    // skip the lastMotionY update, so the next step is measured from the older
                    // point.
                    scrollBy(0, deltaY);
                }
                lastMotionY = yPos;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released before the total pull reached threshold: the view animates back to where
                // the drag began, closed after a pull down and open after a push up, e.g. a 150
                // pull with threshold 200 rolls back.
                if (dragging && disY < threshold) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug("HistoryLayout", "onTouchEvent :: " + MotionEvent.actionToString(action) + " Rollback");
                    }
                    int rollbackY = yPos < downMotionY ? -maxDeltaY : 0;
                    scroller.startScroll(0, scrollY, 0, rollbackY - scrollY);
                    invalidate();
                }
                dragging = false;
                break;
        }
        // Every event except a down with no children is consumed.
        return true;
    }

    private int mOverscrollDistance;
    private int mOverflingDistance;

    /**
     * Called from onScrollChanged and onTouchEvent: progress on each scroll step, onScrolledToTop
     * at scrollY 0, onScrolledToBottom at -maxDeltaY, and onSlideDown or onSlideUp on each
     * followed move in that direction short of the limit.
     */
    public interface OnTopStateListener {
        public void onScrollProgress(float progress);
        public void onScrolledToTop();
        public void onScrolledToBottom();
        public void onSlideUp();
        public void onSlideDown();
    }

    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setOnTopStateListener(OnTopStateListener listener) {
        topStateListener = listener;
    }

    /**
     * Read on each move by both touch methods, so a change during a gesture takes effect at the
     * next move.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}

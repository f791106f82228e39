/*
 * Provides a horizontal list-row widget whose content can be dragged sideways to reveal a title
 * area, with an optional animated check box and state-dependent backgrounds. Construction inflates
 * a layout into the row, looks up the content container, divider, title and check box, then
 * applies a SlideParams for widths, title and colors. Callers pass touch events to
 * handleTouchEvent, which scrolls the content container between -leftSpaceWidth and leftMenuWidth.
 * On release a Scroller, stepped by computeScroll, settles it at 0 or leftMenuWidth, and
 * updateSlidingState reports each state change. Property animators drive the over-drag rebound,
 * the drag past an open menu and the check box margin.
 */
package zui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import util.DeviceUtils;
import util.ResourceHelper;
import zui.platform.R;

/**
 * Registers itself as the check box's listener in initViews, so onCheckedChanged can forward each
 * change together with viewPosition.
 */
public class SlideView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SlideView.class.getSimpleName();

    public static interface OnSlideListener {

        /**
         * Receives the new state, 0, 1 or 2 as computed by updateSlidingState, and only when it
         * differs from the previous state.
         */
        public void onSlideStatusChanged(View view, int stat);
    }

    public static interface OnViewCheckedChangedListener {

        /**
         * view is the check box rather than the row; position is whatever setViewPosition last
         * stored, -1 by default.
         */
        public void onViewChecked(View view, int position, boolean isChecked);
    }

    public static interface OnViewPressedListener {

        /**
         * Called on every setPressed call, including those that leave the background unchanged.
         */
        public void onViewPressed(View view, boolean isPressed);
    }

    /**
     * Settings read by applyParams; layoutRes only matters when passed to the constructor, since
     * setParams does not inflate again.
     */
    public static class SlideParams {

        /**
         * A supplied layout must contain slideview_content, divider, slideview_title and
         * slideview_check, because initViews casts and uses each of them.
         */
        private int   layoutRes;

        private int leftMenuWidth;
        private int leftSpaceWidth;
        /**
         * Right widths default to 0, which makes the band that updateSlidingState treats as closed
         * exactly scroll 0.
         */
        private int rightMenuWidth = 0;
        private int rightSpaceWidth = 0;

        private Drawable drawable;

        /**
         * Defaults to false, so the title is hidden unless a caller turns it on.
         */
        private boolean titleVisible;
        private CharSequence title;

        /**
         * -1 marks a color as unset; applyParams then keeps the row's current color.
         */
        private int normalBackgroundColor  = -1;
        private int pressedBackgroundColor = -1;

        /**
         * Left widths come from platform dimensions; a null title makes applyParams keep the title
         * text set in initViews.
         */
        public SlideParams(Context context) {
            leftMenuWidth = context.getResources().getDimensionPixelSize(R.dimen.listview_x_left_menu_width);
            leftSpaceWidth = context.getResources().getDimensionPixelSize(R.dimen.listview_x_left_space_width);
            title = null;
        }

        public void setBackgroundColors(int normalColor, int pressedColor) {
            normalBackgroundColor = normalColor;
            pressedBackgroundColor = pressedColor;
        }

        public int getNormalBackgroundColor() {
            return normalBackgroundColor;
        }

        public int getPressedBackgroundColor() {
            return pressedBackgroundColor;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getRightMenuWidth() {
            return rightMenuWidth;
        }

        public int getLeftSpaceWidth() {
            return leftSpaceWidth;
        }

        public int getRightSpaceWidth() {
            return rightSpaceWidth;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getLeftMenuWidth() {
            return leftMenuWidth;
        }

        public void setLayoutRes(int layoutResId) {
            layoutRes = layoutResId;
        }

        public void setRightMenuWidth(int rightMenuWidth) {
            this.rightMenuWidth = rightMenuWidth;
        }

        public void setLeftSpaceWidth(int leftSpaceWidth) {
            this.leftSpaceWidth = leftSpaceWidth;
        }

        public void setRightSpaceWidth(int rightSpaceWidth) {
            this.rightSpaceWidth = rightSpaceWidth;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

    }

    /**
     * Static, so all rows share it and each constructor overwrites it with the value from its own
     * context.
     */
    private static int itemPaddingStart;

    private Context context;

    private View contentView;

    /**
     * 0, 1 or 2, as assigned by updateSlidingState.
     */
    private int slidingState = 0;
    private int leftMenuWidth;
    private int leftSpaceWidth;
    private int rightMenuWidth;
    private int rightSpaceWidth;

    private int viewPosition = -1;
    /**
     * When true, handleTouchEvent ignores events and setPressed leaves the background alone.
     */
    private boolean viewFixed;

    /**
     * Coordinates of the previous event, refreshed at the end of handleTouchEvent so each move
     * measures from the event before it.
     */
    private int lastX;
    private int lastY;

    private OnSlideListener slideListener;
    private OnViewPressedListener pressedListener;

    private LinearLayout contentLayout;
    private ImageView divider;
    private Drawable dividerDrawable;
    /**
     * Reused by handleTitleClick for every hit test.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Animates contentLayout's scrollX; its positions are applied in computeScroll.
     */
    private Scroller scroller;

    private TextView titleView;
    private RelativeLayout titleContainer;
    private CheckBox  checkBox;
    private Drawable  backgroundDrawable;

    private View topSpace;
    private View bottomSpace;
    /**
     * Row height captured on the first setSpaceHeight call only.
     */
    private int  savedHeight;

    private boolean pressDisabled;

    private OnClickListener  slideOutItemClickListener;

    private OnViewCheckedChangedListener checkedChangeListener;

    private boolean checkable;
    private boolean checked;

    /**
     * -1 means unset; the focused color is read from resources in initViews.
     */
    private int normalBackgroundColor  = -1;
    private int pressedBackgroundColor = -1;
    private int focusedBackgroundColor = -1;

    private final long timeout = 1500;

    private final float referenceWidth = 1920.0f;

    /**
     * Starting values that initResources replaces with resource values.
     */
    private float bounceLeftDistance = 30.0f;
    private int   bounceRushTime = 240;
    private int   bounceBackTime = 260;

    private float bounceFactor = 4.0f;

    /**
     * The unchecked margin comes from a dimension and the checked one from itemPaddingStart, both
     * in initResources.
     */
    private int unchekedMargin = -90;
    private int checkedMargin = 48;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Attached to every check margin animation started by animateCheckMargin.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hides the box only after a collapse has finished, so it stays visible while sliding
            // out; the margin equals unchekedMargin only when the last value checkPaddingProperty
            // wrote was the collapse target.
            animating = false;
            if (currentCheckMargin == unchekedMargin) {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * Last margin written by checkPaddingProperty, compared by the end listener.
     */
    private int currentCheckMargin = 0;
    /**
     * Set by animateCheckMargin and cleared when the animation ends; setCheckable checks it.
     */
    private boolean animating = false;

    /**
     * Returns the raw layout height, which can be a negative LayoutParams constant if no pixel
     * height was set.
     */
    public int getDividerHeight() {
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        return layoutParams.height;
    }

    public void setSpaceHeight(int height) {
        // Captured once while still 0, so later calls keep the first height.
        if (savedHeight == 0) {
            savedHeight = getHeight();
        }
        ViewGroup.LayoutParams topParams = topSpace.getLayoutParams();
        // The height is split evenly with integer division: 7 gives 3 to each space.
        topParams.height = height / 2;
        topSpace.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = bottomSpace.getLayoutParams();
        bottomParams.height = height / 2;

        bottomSpace.setLayoutParams(bottomParams);
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * itemPaddingStart is read before initViews because initResources copies it into
     * checkedMargin; it is -1 when the attribute does not resolve.
     */
    public SlideView(Context context, AttributeSet attrs, SlideParams params) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.listPreferredItemPaddingStart });
        itemPaddingStart = array.getDimensionPixelOffset(0, -1);
        array.recycle();
        initViews(params);
    }

    /**
     * Null is ignored; otherwise widths, title, background drawable and colors are replaced, and
     * can be applied again later through setParams.
     */
    private void applyParams(SlideParams slideParams) {
        if (slideParams == null) {
            return;
        }
        leftMenuWidth = slideParams.getLeftMenuWidth();
        leftSpaceWidth = slideParams.getLeftSpaceWidth();
        CharSequence title = slideParams.getTitle();
        // A null title keeps the current text.
        if (title != null) {
            titleView.setText(title);
        }
        // Replaced even by null, which turns off the drawable handling in setPressed and
        // setFocused.
        backgroundDrawable = slideParams.getDrawable();
        // The normal color is also applied to the row right away.
        if (slideParams.getNormalBackgroundColor() != -1) {
            normalBackgroundColor = slideParams.getNormalBackgroundColor();
            setBackgroundColor(normalBackgroundColor);
        }
        if (slideParams.getPressedBackgroundColor() != -1) {
            pressedBackgroundColor = slideParams.getPressedBackgroundColor();
        }
        rightMenuWidth = slideParams.getRightMenuWidth();
        rightSpaceWidth = slideParams.getRightSpaceWidth();
        // Visibility is set on every call, so params with titleVisible false hide the title.
        if (slideParams.titleVisible ) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private void initViews(SlideParams slideParams) {
        context = getContext();
        // Without params, a default SlideParams with the built-in merge layout is used.
        if (slideParams == null) {
            slideParams = new SlideParams(context);
            slideParams.setLayoutRes(R.layout.slide_view_merge);
        }
        scroller = new Scroller(context);

        setOrientation(LinearLayout.HORIZONTAL);
        // Inflation must come before the lookups below, which expect these ids in the inflated
        // layout.
        inflate(context, slideParams.getLayoutRes(), this);
        contentLayout = (LinearLayout) findViewById(R.id.slideview_content);
        divider = (ImageView) findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.slideview_title);
        // The default title is set before applyParams so a title from the params replaces it.
        titleView.setText(DeviceUtils.getString("delete", "delete"));

        // The title's parent container is the hit area tested by handleTitleClick.
        titleContainer = (RelativeLayout) titleView.getParent();
        checkBox = (CheckBox) findViewById(R.id.slideview_check);
        checkBox.setOnCheckedChangeListener(this);

        applyParams(slideParams);

        focusedBackgroundColor = context.getResources().getColor(R.color.list_item_background_focused_not_pressed_zui);

        initResources();
    }

    /**
     * Relies on context having been set by initViews.
     */
    private void initResources() {
        bounceLeftDistance = context.getResources().getDimensionPixelSize(R.dimen.listview_x_bounce_left_distance);
        bounceRushTime = context.getResources().getInteger(R.integer.config_list_bounce_left_rush_time);
        bounceBackTime = context.getResources().getInteger(R.integer.config_list_bounce_left_back_time);
        ResourceHelper helper = new ResourceHelper();
        helper.setResources(context.getResources());

        // The bounce factor is read through ResourceHelper as a float stored under a dimension id.
        bounceFactor = helper.getFloat(R.dimen.listview_x_slide_bounce_factor);

        unchekedMargin = context.getResources().getDimensionPixelSize(R.dimen.listview_x_check_margin);
        // Copies the shared itemPaddingStart, so it is -1 when the attribute did not resolve.
        checkedMargin = itemPaddingStart;
    }

    /**
     * Zero-duration scroll: dy is ignored, and the Scroller jumps to dx at the next computeScroll;
     * from scrollX -40 to 0 it starts at -40 with delta 40.
     */
    private void snapScrollTo(int dx, int dy) {
        int scrollX = contentLayout.getScrollX();
        scroller.startScroll(scrollX, 0, dx - scrollX, 0, 0);
        invalidate();
    }

    /**
     * Jumps the check box margin without animation, on the right in RTL and on the left otherwise,
     * and sets visibility to match.
     */
    private void setCheckMargin(boolean visible) {
        int margin;
        if (visible) {
            margin = checkedMargin;
        } else {
            margin = unchekedMargin;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            params.rightMargin = margin;
        } else {
            params.leftMargin = margin;
        }
        checkBox.setLayoutParams(params);
        if (visible) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Duration is 2 ms per pixel: from scrollX 200 to 0 the delta is -200 and the scroll takes 400
     * ms; dy is ignored.
     */
    private void smoothScrollTo(int dx, int dy) {
        int scrollX = contentLayout.getScrollX();
        int delta = dx - scrollX;
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    /**
     * State 2 when scrollx reaches leftMenuWidth, 0 inside [-rightSpaceWidth, rightMenuWidth], 1
     * otherwise; with leftMenuWidth 200 and right widths 0, scroll 200 gives 2, 0 gives 0, and 50
     * or -20 give 1.
     */
    private void updateSlidingState(int scrollx) {

        int status = 0;

        // Checked first, so 2 wins if leftMenuWidth falls inside the closed band.
        if (scrollx >= leftMenuWidth) {
            status = 2;
        } else if ((scrollx <= rightMenuWidth) && (scrollx >= -rightSpaceWidth)) {
            status = 0;
        } else {
            status = 1;
        }

        // The listener hears only changes, not every scroll step.
        if (status != slidingState) {

            slidingState = status;

            if (slideListener != null) {
                slideListener.onSlideStatusChanged(this, slidingState);
            }
        }
    }



    @Override
    public void computeScroll() {
        // Called while drawing; each step applies the Scroller position to contentLayout through
        // the overridden scrollTo and updates the state.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            int scrollx = scroller.getCurrX();

            updateSlidingState(scrollx);

            // Keeps requesting frames until computeScrollOffset reports the scroll finished.
            postInvalidate();
        }
    }

    /**
     * Returns the check box's trailing edge in its parent's coordinates, its left edge in RTL and
     * right edge otherwise, or 0 when the box is not shown.
     */
    public int getCheckedRegion() {
        int region = 0;

        if (checkBox.isShown()) {
            region = checkBox.getWidth();
            if ( getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                region = checkBox.getLeft();
            } else {
                region = checkBox.getRight();
            }
        }
        return region;
    }

    /**
     * x and y must be screen coordinates, since they are tested against the container's global
     * visible rect; a hit returns true even when no listener is set, and the listener receives the
     * title view.
     */
    public boolean handleTitleClick(int x, int y) {
        boolean handled = false;
        titleContainer.getGlobalVisibleRect(visibleRect);
        if (visibleRect.contains(x, y)) {
            handled = true;
            if (slideOutItemClickListener != null) {
                slideOutItemClickListener.onClick(titleView);
            }
        }
        return handled;
    }

    /**
     * Reads the check box itself, and returns false when the row is not checkable even if the box
     * is checked.
     */
    public boolean isChecked() {
        if (checkable) {
            return checkBox.isChecked();
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked field mirrors the box; the listener gets the check box as its view.
        checked = isChecked;
        if (checkedChangeListener != null) {
            checkedChangeListener.onViewChecked(buttonView, viewPosition, checked);
        }
    }

    /**
     * Returns true when the event moved or settled the slide, so the caller can treat it as
     * consumed.
     */
    public boolean handleTouchEvent(MotionEvent e) {
        boolean handled = false;
        int x = (int)e.getX();
        int y = (int)e.getY();

        // Read before handling, so ACTION_UP below works from the position before this event.
        int scrollX = contentLayout.getScrollX();
        // Fixed rows return without updating lastX and lastY.
        if (viewFixed)
            return handled;

        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new press stops any settling scroll so the drag continues from where the content
            // is.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = x - lastX;
            int dy = y - lastY;
            // Horizontal movement must be at least twice the vertical: dx 10 with dy 4 passes,
            // with dy 6 it does not, though lastX and lastY still advance.
            if ((Math.abs(dx) >= Math.abs(dy) * 2)) {
                // Moving the finger 30 px toward the start (dx -30) from scroll 0 gives newX 30.
                int newX = scrollX - dx;
                if (dx != 0) {
                    // menu fully open: drag the content view itself instead of scrolling
                    if (scrollX == leftMenuWidth && (slideOffset < 0 || (slideOffset == 0 && dx < 0))) {
                        // Translation follows the finger at half speed and stops once past -2 *
                        // leftMenuWidth: with leftMenuWidth 200, offset -390 and dx -20 give -400,
                        // after which leftward moves are ignored and rightward ones still apply.
                        if (slideOffset > 2 * (-leftMenuWidth) || dx > 0) {
                            slideOffset += dx / 2;
                            // Capped at 0; once back at 0, a rightward move takes the scroll path
                            // again.
                            if (slideOffset > 0)
                                slideOffset = 0;
                            contentView.setTranslationX(slideOffset);
                            lastX = x;
                            lastY = y;
                        }
                        break;
                    }

                    // Scroll stays within [-leftSpaceWidth, leftMenuWidth].
                    if (newX > leftMenuWidth) {
                        newX = leftMenuWidth;
                    } else if (newX < -leftSpaceWidth) {
                        newX = -leftSpaceWidth;
                    }
                    scrollTo(newX, 0);
                    updateSlidingState(newX);
                    // With right widths of 0, any nonzero scroll counts as handled.
                    if (newX > rightMenuWidth || newX < -rightSpaceWidth) {
                        handled = true;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Any translation left by a drag past the open menu eases back to 0 first.
            animateSlideBack();

            int dstScrollX = 0;
            // Opens past 75% of the menu: with leftMenuWidth 200, scrollX 151 opens and 150
            // closes.
            if (scrollX - leftMenuWidth * 0.75 > 0) {
                dstScrollX = leftMenuWidth;
            }

            // A negative scroll is snapped to 0 while the translation starts at the same distance,
            // so the content does not jump before the rebound; scroll -60 snaps to 0 and animates
            // from translation 60.
            if (contentLayout.getScrollX() < 0) {
                int scrollDistance = contentLayout.getScrollX();
                snapScrollTo(dstScrollX, 0);
                playBounceAnimation(-scrollDistance);
            }
            else {
                smoothScrollTo(dstScrollX, 0);
            }
            // The target state is reported at once; computeScroll reports again as the Scroller
            // moves.
            updateSlidingState(dstScrollX);
            // True for every release when leftMenuWidth is not negative.
            if (dstScrollX <= leftMenuWidth) {
                handled = true;
            }
            break;
        default:
            break;
        }

        lastX = x;
        lastY = y;
        return handled;
    }

    /**
     * Sets whether the item is checkable. The check margin is left
     * untouched while the check margin animation is running.
     * @param check whether the item is checkable
     */
    public void setCheckable(boolean check) {
        if (check) {
            checkable = true;
        } else {
            checkable = false;
        }
        // During a running margin animation, its end listener settles visibility instead.
        if (!animating) {
            setCheckMargin(check);
        }
    }

    /**
     * Reset slide view's position.
     *
     * @param animate reset immediately or gradually
     */
    public void resetSlide(boolean animate) {
        int scrollX = contentLayout.getScrollX();
        // Already at rest: no scroll is started and no state change is reported.
        if (scrollX == 0) {
            return;
        }

        if (animate) {
            smoothScrollTo(0, 0);
        } else {
            snapScrollTo(0, 0);
        }
    }

    /**
     * Redirects every scroll, including those from computeScroll, to contentLayout, so the row
     * itself stays put.
     */
    @Override
    public void scrollTo (int x, int y) {
        if (x < 0) {
            contentLayout.scrollTo(x, y);
        } else {
            contentLayout.scrollTo(x, y);
        }
    }

    /**
     * Translation of the content view while dragging past the open menu; handleTouchEvent keeps it
     * at or below 0.
     */
    private int slideOffset = 0;

    /**
     * Forgets the gesture in progress, so the next touch starts from its own down event.
     */
    public void resetTouchState() {
        lastX = 0;
        lastY = 0;
        slideOffset = 0;
    }
    /**
     * Lets ObjectAnimator drive the check box's start-side margin, recording each value in
     * currentCheckMargin for the end listener.
     */
    private static Property<SlideView, Integer> checkPaddingProperty = new IntProperty<SlideView>("CheckPadding") {
        @Override
        public void setValue(SlideView object, int value) {
            object.currentCheckMargin = value;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) object.checkBox.getLayoutParams();
            if (object.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                params.rightMargin = value;
            } else {
                params.leftMargin = value;
            }
            object.checkBox.setLayoutParams(params);
        }

        @Override
        public Integer get(SlideView object) {
            return object.currentCheckMargin;
        }
    };

    /**
     * Lets animateSlideBack drive slideOffset and the content view's translation together.
     */
    private static Property<SlideView, Integer> leftSlidingProperty = new IntProperty<SlideView>("LeftSliding") {
        @Override
        public void setValue(SlideView object, int value) {
            object.slideOffset = value;
            object.contentView.setTranslationX(value);
        }

        @Override
        public Integer get(SlideView object) {
            return object.slideOffset;
        }
    };

    public View getContentView() {
        return contentView;
    }

    public int getSlidingStatus() {
        return slidingState;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    /**
     * True for states 1 and 2.
     */
    public boolean isSliding() {
        return slidingState != 0;
    }

    public boolean isViewFixed() {
        return viewFixed;
    }

    public void setContentView(View view) {

        // Setting the same view again does nothing.
        if (contentView == view) {
            return;
        }

        if (contentView != null) {
            contentLayout.removeView(contentView);
        }

        contentView = view;
        // Null only clears the old content.
        if (view == null) {
            return;
        }

        // The view's own layout params are kept; without any it fills the content container.
        ViewGroup.LayoutParams lp = null;
        if (view != null) {
            lp = view.getLayoutParams();
        }

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The view is detached from its current parent first, as a view can have only one parent
        // and addView rejects one that already has it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Index 0 places the content before the container's other children.
        contentLayout.addView(view, 0, lp);
    }

    public void setDivider(Drawable drawable) {
        // The same drawable instance is not applied again.
        if (drawable == dividerDrawable) {
            return;
        }

        dividerDrawable = drawable;

        if (drawable != null) {
            divider.setImageDrawable(dividerDrawable);
            // Uses the drawable's intrinsic height; non-positive values such as -1 leave the
            // height unchanged.
            setDividerHeight(dividerDrawable.getIntrinsicHeight());
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    public void setDividerHeight(int height) {
        // Only positive heights are applied.
        if (height > 0) {
            ViewGroup.LayoutParams lp = divider.getLayoutParams();
            lp.height = height;
            divider.setLayoutParams(lp);
        }
    }

    public void setDividerState(boolean pressed) {
        // Presses are ignored while the row is slid; releases are always applied.
        if (pressed && (slidingState != 0)) {
            return;
        } else {
            if (dividerDrawable != null) {
                if (pressed) {
                    dividerDrawable.setState(new int[] { android.R.attr.state_pressed });
                } else {
                    dividerDrawable.setState(new int[] { android.R.attr.state_enabled });
                }
                // getCurrent shows the drawable selected for the new state, such as a state list's
                // matching child.
                divider.setImageDrawable(dividerDrawable.getCurrent());
            }
        }
    }

    public void setFocused(boolean focused) {
        if (focused) {
            // Color mode is chosen by whether a pressed color was configured; otherwise the
            // background drawable's focused state is used.
            if (pressedBackgroundColor != -1) {
                setBackgroundColor(focusedBackgroundColor);
            } else {
                if (backgroundDrawable != null) {
                    backgroundDrawable.setState( new int[] { android.R.attr.state_window_focused,
                            android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_accelerated });
                    setBackground(backgroundDrawable.getCurrent());
                }
            }
        } else {
            if (normalBackgroundColor != -1) {
                setBackgroundColor(normalBackgroundColor);
            } else {
                if (backgroundDrawable != null) {
                    backgroundDrawable.setState(new int[] { android.R.attr.state_window_focused });
                    setBackground(backgroundDrawable.getCurrent());
                }
            }
        }
        invalidate();
    }

    public void setParams(SlideParams slideParams) {
        applyParams(slideParams);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        setDividerState(pressed);

        if (backgroundDrawable != null) {
            // Fixed or press-disabled rows keep their background; without a background drawable no
            // color change happens either.
            if (!viewFixed && !pressDisabled) {
                // The pressed look appears only when the row is at state 0; any other state
                // restores the normal look.
                if (pressed && slidingState == 0) {
                    if (pressedBackgroundColor != -1) {
                        setBackgroundColor(pressedBackgroundColor);
                    } else {
                        backgroundDrawable.setState(getDrawableState());
                        setBackground(backgroundDrawable.getCurrent());
                    }
                } else {
                    if (normalBackgroundColor != -1) {
                        setBackgroundColor(normalBackgroundColor);
                    } else {
                        // An empty state set selects the drawable's default look.
                        backgroundDrawable.setState(new int[] {});
                        setBackground(backgroundDrawable.getCurrent());
                    }
                }
            }
        }

        // The listener is told about every press change, whatever happened to the background.
        if (pressedListener != null) {
            pressedListener.onViewPressed(this, pressed);
        }
    }

    public void setPressDisabled(boolean disabled) {
        pressDisabled = disabled;
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setOnSlideOutItemClickListener(OnClickListener listener) {
        slideOutItemClickListener = listener;
    }

    public void setOnViewCheckedChangedListener(OnViewCheckedChangedListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnViewPressedistener(OnViewPressedListener pressedListener) {
        this.pressedListener = pressedListener;
    }

    public void setText(CharSequence title) {
        titleView.setText(title);
    }

    public void setViewChecked(boolean checked) {
        // Ignored unless checkable; a real state change reaches onCheckedChanged through the check
        // box's listener.
        if (checkable) {
            checkBox.setChecked(checked);
        }
    }

    public void setViewFixed(boolean fixed) {
        viewFixed = fixed;
    }

    public void setViewPosition(int position) {
        viewPosition = position;
    }

    /*
     * Rushes the content layout past its rest position, then eases it back to 0.
     */
    public void playBounceAnimation(int dPos){
        AnimatorSet animatorSet = new AnimatorSet();

        // Rebound scales with the drag: leftSpaceWidth 100, bounceLeftDistance 30, bounceFactor 4
        // and dPos 50 give a 15 px overshoot and an interpolator factor of 2.
        float bounceDistance = ((float)dPos)/leftSpaceWidth * bounceLeftDistance;
        float factor = ((float) dPos)/leftSpaceWidth * bounceFactor;
        ObjectAnimator rush = ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_X, dPos, -bounceDistance);
        rush.setDuration(bounceRushTime);
        rush.setInterpolator(new DecelerateInterpolator(factor));

        ObjectAnimator back = ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_X, -bounceDistance, 0);
        back.setDuration(bounceBackTime);
        back.setInterpolator(new AccelerateDecelerateInterpolator());

        // The rush from dPos to -bounceDistance runs first, then the back animation to 0.
        animatorSet.play(rush).before(back);
        animatorSet.start();
    }

    public void animateCheckMargin(boolean check) {
        int targetValue;
        // Cleared by the end listener, which also hides the box after a collapse.
        animating = true;
        DecelerateInterpolator interpolator;
        long duration;
        if (check) {
            // The box is shown before expanding so it is visible as it slides in.
            checkBox.setVisibility(View.VISIBLE);
            currentCheckMargin = unchekedMargin;
            targetValue = checkedMargin;
            interpolator = new DecelerateInterpolator();
            duration = 300;
        } else {
            currentCheckMargin = checkedMargin;
            targetValue = unchekedMargin;
            interpolator = new DecelerateInterpolator();
            duration = 150;
        }
        // Starts from the opposite resting margin, not from the current one, so reversing
        // mid-animation jumps first.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, checkPaddingProperty, currentCheckMargin, targetValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Eases slideOffset from its current value to 0 over 300 ms; at offset 0 the animation changes
     * nothing.
     */
    public void animateSlideBack() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, leftSlidingProperty, slideOffset, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}

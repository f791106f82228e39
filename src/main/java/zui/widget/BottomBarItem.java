/*
 * A single bottom-bar tab made of an optional icon and an optional label, inflated into an inner
 * container whose layout depends on the horizontal flag. The constructor reads styled attributes,
 * caps the font scale, inflates the views in a context that carries that capped configuration, and
 * then sizes and shows the text and image. A parent feeds touch events and hit bounds into
 * handleTouch. handleTouch drives pressed visuals through applyState and, on a clean release,
 * reports selection through setFocuseState to the OnItemSelectedListener. movedOut, pressed and
 * wasDisabledAtDown carry state from one event of a gesture to the next.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.DeviceUtils;
import zui.platform.R;

public class BottomBarItem extends LinearLayout implements View.OnTouchListener {

    /**
     * Reused on each ACTION_MOVE that arrives without parent-supplied bounds, so the hit test
     * allocates no new Rect.
     */
    private final Rect visibleRect = new Rect();
    private LinearLayout container;
    private Context themedContext;
    private ImageView imageView;
    private String text;
    private android.widget.TextView textView;
    /**
     * Set once the finger leaves the item (or deselect is called), which stops the pending release
     * from selecting it.
     */
    private boolean movedOut;
    private boolean pressed;
    /**
     * Tab-selection flag returned by isFocused; it is separate from the framework's input focus.
     */
    private boolean focused;
    private Drawable image;
    private ColorStateList textColor;
    /**
     * Snapshot of !interactive taken at the down event, so the later events of that gesture leave
     * visuals and selection alone.
     */
    private boolean wasDisabledAtDown;
    private boolean interactive = true;
    private OnItemSelectedListener selectedListener;

    private int textDisabledColor;
    /**
     * Upper bound for the user's font scale; read from fontMaxScale with a default of 1.5.
     */
    private float maxFontScale;
    private boolean horizontal;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Theme_Zui);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem, defStyleAttr, defStyleRes);
        image = array.getDrawable(R.styleable.BottomBarItem_android_src);
        text = array.getString(R.styleable.BottomBarItem_android_text);
        textColor = array.getColorStateList(R.styleable.BottomBarItem_android_textColor);
        int textSize = array.getDimensionPixelSize(R.styleable.BottomBarItem_android_textSize, 0);
        // android:state_focused lets a layout declare the item as the initially selected tab.
        focused = array.getBoolean(R.styleable.BottomBarItem_android_state_focused, false);
        maxFontScale = array.getFloat(R.styleable.BottomBarItem_fontMaxScale, 1.5f);
        array.recycle();

        array = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        horizontal = array.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        array.recycle();

        // The resources' configuration is copied so that lowering fontScale affects only this
        // item's themed context. Example: a system scale of 2.0 with a max of 1.5 inflates the
        // label at 1.5.
        Configuration config = new Configuration(getResources().getConfiguration());
        if (config.fontScale > maxFontScale) {
            config.fontScale = maxFontScale;
        }
        themedContext = context.createConfigurationContext(config);

        // Must run before applyTextSize and setText, because both dereference textView.
        initViews(themedContext);
        // A textSize of 0 means the attribute was absent; applyTextSize then picks a default.
        applyTextSize(textSize);
        if (text != null) {
            setText(text);
        }

        if (image != null) {
            imageView.setImageDrawable(image);
        }

        updateVisibility();
    }

    /**
     * A disabled item always gets textDisabledColor. Otherwise a selected item gets the list's
     * colour for the state set {state_focused}, where 0 is returned only if no entry matches, and
     * an unselected item gets the list's default colour.
     */
    private int resolveTextColor(boolean focused, boolean enabled) {
        if (!enabled) {
            return textDisabledColor;
        }
        if (textColor != null) {
            if (focused) {
                return textColor.getColorForState(new int[]{
                        android.R.attr.state_focused
                }, 0);
            } else {
                return textColor.getDefaultColor();
            }
        } else {
            Log.e("BottomBarItem", "mTextColor is null!");
            // Fallback when neither the attribute nor the inflated label supplied a colour list.
            return themedContext.getResources().getColor(android.R.color.white);
        }
    }

    private void initViews(Context context) {
        // Either the theme's isHorizontal flag or the device-wide check selects the horizontal
        // layout.
        if (horizontal || DeviceUtils.isHorizontalLayout()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_bar_item_horizontal, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_bar_item, this, true);
        }
        imageView = findViewById(R.id.bottombar_item_image);
        textView = findViewById(R.id.bottombar_item_text);
        // When no textColor attribute was given, the inflated label's own colours become the
        // source for resolveTextColor.
        if (this.textColor == null) {
            this.textColor = textView.getTextColors();
        }
        textDisabledColor = getResources().getColor(R.color.bottom_tabbar_item_text_disabled);
        container = findViewById(R.id.bottombar_item_container);
        // Touches on the inner container are routed to onTouch.
        container.setOnTouchListener(this);
        // Paints the initial pressed or normal look from the state_focused attribute; text was
        // already read, so the label colour is set here as well.
        applyState(focused);
    }

    private void updateVisibility() {
        // A null or empty string hides the label; a missing image hides the icon.
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        if (image == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void applyState(boolean targetPressed) {
        // A disabled or non-interactive item keeps its current look.
        if (isEnabled() && interactive) {
            if (DeviceUtils.matchesVersion("12")) {
                Drawable current = image;
            }
            // The drawable gets a one-state set, so only its pressed or enabled entry can match.
            // getCurrent() hands the image view the matching child of a state-list drawable.
            if (image != null) {
                if (targetPressed) {
                    image.setState(new int[]{
                            android.R.attr.state_pressed
                    });
                } else {
                    image.setState(new int[]{
                            android.R.attr.state_enabled
                    });
                }
                imageView.setImageDrawable(image.getCurrent());
            }

            if (text != null) {
                // The pressed flag is passed as the focused argument, so a pressed label shows the
                // focused colour.
                textView.setTextColor(resolveTextColor(targetPressed, true));
            }

            invalidate();
        }
    }

    private void applyTextSize(int size) {
        // 0 selects a default size: the large size for a text-only item, the normal size when an
        // icon is present. The size is in pixels.
        if (size == 0) {
            if (image == null) {
                size = themedContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_text_size_large);
            } else {
                size = themedContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_text_size);
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Records selection and notifies the listener, which is the path a tap uses to reach the tab
     * bar; ignored while disabled or non-interactive.
     */
    private void setFocuseState(boolean active) {
        if (isEnabled() && interactive) {
            focused = active;
            if (selectedListener != null) {
                selectedListener.onSelectionChanged(this, active);
            }
        }
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
        // The new colour list takes effect at once, using the current selection and the label's
        // enabled state.
        textView.setTextColor(resolveTextColor(focused, textView.isEnabled()));
    }

    public Drawable getImageResource() {
        return image;
    }

    public void setImageResource(Drawable drawbale) {
        // A null drawable only hides the icon view.
        if (drawbale != null) {
            image = drawbale;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(image);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(String text) {
        this.text = text;
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setText(int res) {
        // A resource id of 0 means no text; otherwise the resolved string is kept so that
        // applyState still colours the label.
        this.text = res != 0 ? getResources().getString(res) : null;
        if (res != 0) {
            textView.setText(res);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (imageView != null) {
            imageView.setSelected(selected);
            invalidate();
        }
    }

    @Override
    public boolean isSelected() {
        if (imageView != null) {
            return imageView.isSelected();
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null checks cover calls made before initViews has inflated the children.
        if (imageView != null) {
            imageView.setEnabled(enabled);
            if (image != null) {
                // Copying the icon view's drawable state lets the drawable's enabled or disabled
                // entry match.
                image.setState(imageView.getDrawableState());
                imageView.setImageDrawable(image.getCurrent());
            }
        }

        if (textView != null) {
            textView.setTextColor(resolveTextColor(focused, enabled));
            textView.setEnabled(enabled);
        }

        invalidate();
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /**
     * Visuals are updated first, then the listener is told; when the item is disabled or
     * non-interactive, neither step has any effect.
     */
    public void setFocused(boolean focused) {
        applyState(focused);
        setFocuseState(focused);
    }

    /**
     * Called by the parent when a gesture slides onto another item. movedOut blocks selection on
     * release, and only an unselected item drops its pressed look.
     */
    void deselect() {
        movedOut = true;
        if (!focused) {
            applyState(false);
        }
    }

    /**
     * Returns true for the actions it handles. bounds are in the event's coordinates; when null,
     * the item's global visible rect is tested against raw screen coordinates instead.
     */
    boolean handleTouch(View touchedView, MotionEvent event, Rect bounds) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // A new press clears the previous gesture's flags and plays the click sound on the
                // touched view.
                movedOut = false;
                pressed = true;
                wasDisabledAtDown = !interactive;
                applyState(true);
                touchedView.playSoundEffect(SoundEffectConstants.CLICK);
                break;

            case MotionEvent.ACTION_MOVE:
                boolean outBound;
                if (bounds == null) {
                    getGlobalVisibleRect(visibleRect);
                    outBound = !visibleRect.contains((int) event.getRawX(), (int) event.getRawY());
                } else {
                    outBound = !bounds.contains((int) event.getX(), (int) event.getY());
                }
                // Example: with bounds (0,0,200,120), a move to x=250 marks the item as moved out,
                // so the later ACTION_UP does not select it.
                if (outBound) {
                    movedOut = true;
                    pressed = false;
                    if (!focused && !wasDisabledAtDown) {
                        applyState(false);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Selects only on a release that stayed inside, on an unselected item, still
                // pressed, and interactive at the down event.
                if (!movedOut && !focused && pressed && !wasDisabledAtDown) {
                    setFocuseState(true);
                }
                pressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                // A cancelled gesture restores the normal look unless the item is the selected
                // tab.
                if (!focused && !wasDisabledAtDown) {
                    applyState(false);
                }
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setTextDisabledColor(int color) {
        textDisabledColor = color;
    }

    public void setTextSize(int size) {
        applyTextSize(size);
    }

    /**
     * Receives the item and true when a tap or setFocused selects it, or false when
     * setFocused(false) clears it.
     */
    public interface OnItemSelectedListener {
        void onSelectionChanged(BottomBarItem item, boolean selected);
    }
}

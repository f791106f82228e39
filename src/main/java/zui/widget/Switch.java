/*
 * Extends the platform Switch with four styling attributes and haptic feedback. Construction reads
 * the attributes, writes the non-default ones into private fields of the superclass by reflection,
 * uses a different thumb drawable when DeviceUtils.isLegion() is true, and creates the
 * HapticHelper. setChecked vibrates only when the state really changes while the switch is
 * attached, and only if the user is pressing it or forced vibration was enabled.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;

import util.DeviceUtils;
import util.HapticHelper;
import zui.platform.R;

public class Switch extends android.widget.Switch {

    private boolean leftAligned;
    private boolean rightAligned;
    private int thumbPaddingLeft;
    private int thumbPaddingRight;
    private boolean forceVibration;
    private HapticHelper vibrationHelper;

    public Switch(Context context) {
        super(context);
        // Passes 0 as defStyleRes, so the ZUI default switch style is not applied through this
        // constructor.
        initAttributes(context, null, 0, 0);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, R.style.Widget_Zui_CompoundButton_Switch);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, R.style.Widget_Zui_CompoundButton_Switch);
    }

    /**
     * Runs after the super constructor. Any setChecked from that constructor finds vibrationHelper
     * still null and does not vibrate.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // 获得这个控件对应的属性。
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyleAttr, defStyleRes);

        leftAligned = typedArray.getBoolean(R.styleable.Switch_LeftAligned, false);
        rightAligned = typedArray.getBoolean(R.styleable.Switch_rightAligned, false);
        thumbPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.Switch_ThumbPaddingLeft, 0);
        thumbPaddingRight = typedArray.getDimensionPixelSize(R.styleable.Switch_ThumbPaddingRight, 0);

        typedArray.recycle();
        // Uses the values already copied into fields, so it is safe after recycle.
        applyReflectiveFields();

        if (DeviceUtils.isLegion()) {
            setThumbDrawable(context.getDrawable(R.drawable.switch_thumb_zui_anim_legion));
        }
        vibrationHelper = new HapticHelper(context);
    }

    private void applyReflectiveFields() {
        try {
            // The private fields are looked up on the direct superclass of the runtime class.
            Class superclazz = getClass().getSuperclass();
            // Only non-default values are written; false or 0 leaves the platform's own field
            // values alone.
            if (leftAligned) {
                Field field = superclazz.getDeclaredField("mThumbAlignTrackLeft");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(this, true);
                }
            }
            if (rightAligned) {
                Field field = superclazz.getDeclaredField("mThumbAlignTrackRight");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(this, true);
                }
            }
            if (thumbPaddingLeft != 0) {
                Field field = superclazz.getDeclaredField("mThumbPaddingLeft");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(this, thumbPaddingLeft);
                }
            }
            if (thumbPaddingRight != 0) {
                Field field = superclazz.getDeclaredField("mThumbPaddingRight");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(this, thumbPaddingRight);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e("switch", "getInternalVariant:get exception:" + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e("switch", "getInternalVariant:get exception:" + e.getMessage());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Taken before super.setChecked so a real change can be told apart from re-setting the
        // same value.
        boolean prevChecked = isChecked();
        super.setChecked(checked);

        if (vibrationHelper != null && isAttachedToWindow()) {
            // A change made by code without a press vibrates only after setForceVibration(true).
            if (checked != prevChecked && (isPressed() || forceVibration)) {
                vibrationHelper.vibrate(2, 31, 31, 15, 15, 100, 100, -1, true);
            } else {
                // Also reached when the state did not change, even if the switch is pressed.
                Log.d("switch", "not vibrated! isPressed()=" + isPressed());
            }
        }
    }

    /**
     * Lets changes made by code, without a press, still vibrate when the state changes.
     */
    public void setForceVibration(boolean forceVibration) {
        this.forceVibration = forceVibration;
    }
}

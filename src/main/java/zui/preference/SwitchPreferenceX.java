/*
 * Switch preference for key-driven screens, where the switch itself, not the row, toggles the
 * value. A row click only logs. The switch is made clickable and reports changes to this class,
 * which keeps its own checked copy, persists changes and forwards every callback to an optional
 * listener. handleKeyEvent receives key events from the caller. DPAD_RIGHT moves a focus highlight
 * onto the switch and the other arrow keys remove it. Space, center and enter flip the switch when
 * it has focus, or fire the preference click listener otherwise.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import util.DeviceUtils;

public class SwitchPreferenceX extends android.preference.SwitchPreference
        implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SwitchPreferenceX.class.getSimpleName();

    private View rootView;
    private Switch switchWidget;
    /**
     * Copy of the switch state, seeded from isChecked in onCreateView and updated only in
     * onCheckedChanged.
     */
    private boolean checked;
    private Drawable focusDrawable;
    /**
     * True only after setFocused(true) ran while a switch was present.
     */
    private boolean focused;
    private CompoundButton.OnCheckedChangeListener switchListener;

    private Drawable background;

    private void setFocused(boolean focus) {
        // Sets the focus drawable to a focused or a plain state set, then uses its current
        // drawable for that state as the switch background. With no switch yet, nothing happens
        // and focused keeps its value.
        if (switchWidget != null) {
            if (focus) {
                focusDrawable.setState(new int[]{
                        android.R.attr.state_window_focused,
                        android.R.attr.state_focused,
                        android.R.attr.state_enabled,
                        android.R.attr.state_accelerated
                });
            } else {
                focusDrawable.setState(new int[]{
                        android.R.attr.state_window_focused
                });
            }
            switchWidget.setBackground(focusDrawable.getCurrent());
            switchWidget.invalidate();
            focused = focus;
        }
    }

    public void handleKeyEvent(KeyEvent event) {
        // Only ACTION_UP is ignored, so each key acts on its down event, and repeated down events
        // act again.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setFocused(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setFocused(true);
                break;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Example: with focus and checked false, ENTER calls setChecked(true). If
                // onBindView already registered this class as listener, the callback sets checked
                // to true and persists it.
                if (focused) {
                    if (switchWidget != null) {
                        switchWidget.setChecked(!checked);
                    }
                } else if (getOnPreferenceClickListener() != null) {
                    getOnPreferenceClickListener().onPreferenceClick(this);
                }
                break;
            default:
                break;
        }
    }

    public void setBackground(Drawable background) {
        this.background = background;
        if (rootView != null && background != null) {
            rootView.setBackground(background);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Looked up again by the id DeviceUtils resolves for switch_widget, and this class is
        // registered as its listener on each bind.
        View action = view.findViewById(DeviceUtils.getId("switch_widget"));
        if (action instanceof Switch) {
            switchWidget = (Switch) action;
            switchWidget.setOnCheckedChangeListener(this);
        }

        // rootView is the row made in onCreateView, not necessarily the view being bound.
        if (background != null && rootView != null) {
            rootView.setBackground(background);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists only real changes against the copy. Setting the same value again writes nothing
        // but still reaches switchListener.
        boolean change = checked != isChecked;
        if (change) {
            checked = isChecked;
            persistBoolean(isChecked);
        }
        if (switchListener != null) {
            switchListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The switch is seeded from the stored state so the first bind already shows it.
        rootView = super.onCreateView(parent);
        switchWidget = (Switch) rootView.findViewById(DeviceUtils.getId("switch_widget"));
        if (switchWidget != null) {
            switchWidget.setClickable(true);
            checked = isChecked();
            switchWidget.setChecked(checked);
        }
        return rootView;
    }

    @Override
    protected void onClick() {
        // Overrides the base so tapping the row does not toggle the value; only the switch or
        // handleKeyEvent change it.
        Log.d(TAG, "onClick is called");
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener switchListener) {
        this.switchListener = switchListener;
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Loaded once per instance; setFocused changes its state in place.
        focusDrawable = getContext().getDrawable(zui.platform.R.drawable.preference_switch_focus_zui);
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public SwitchPreferenceX(Context context) {
        this(context, null);
    }
}

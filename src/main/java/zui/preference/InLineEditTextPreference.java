/*
 * A preference row that holds its string value in the text field and keeps it in step with an
 * EditText placed in the row's widget frame. setText and onSetInitialValue write the value and
 * persist it, and the field's TextWatcher writes typed changes back the same way after the change
 * listener approves them. Every onCreateView builds a new EditText, so the field reference always
 * points at the newest row. handleKeyEvent must be called by the hosting list to move focus for
 * D-pad input.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A preference row whose value is edited in an EditText inside the row. The value persists as a
 * string; D-pad keys move focus into and out of the field, like SwitchPreferenceX's switch.
 */
public class InLineEditTextPreference extends android.preference.Preference {

    private EditText editText;
    /**
     * The current value, kept equal to the persisted string; it is null until an initial value or
     * setText supplies one.
     */
    private String text;
    private View itemView;
    private Drawable background;

    public InLineEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InLineEditTextPreference(Context context) {
        super(context);
    }

    public void setBackground(Drawable background) {
        this.background = background;
        if (itemView != null && background != null) {
            itemView.setBackground(background);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        persistString(text);
        // The field is only rewritten when its text differs, so a value that came from typing does
        // not reset the field or fire its watcher again.
        if (editText != null && !editText.getText().toString().equals(text)) {
            editText.setText(text);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current text serves as the default for a value that was never
        // stored; otherwise the XML default is used and persisted.
        setText(restoreValue ? getPersistedString(text) : (String) defaultValue);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View row = super.onCreateView(parent);
        itemView = row;
        if (background != null) {
            row.setBackground(background);
        }
        // The EditText goes into the framework's widget frame; a layout without that frame still
        // gets a field, but it is never shown.
        ViewGroup frame = row.findViewById(android.R.id.widget_frame);
        // The field is created fresh for each row view and starts with the current value, so a
        // rebuilt row shows the stored text.
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setText(text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The equality check skips the echo from setText, and a change that the listener
                // rejects stays in the field without updating text or the stored value.
                if (!s.toString().equals(text) && callChangeListener(s.toString())) {
                    text = s.toString();
                    persistString(text);
                }
            }
        });
        // The frame is made visible because preference layouts can leave it hidden when no widget
        // is declared.
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
            frame.addView(editText, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    /**
     * D-pad right puts the focus in the field, the other directions take it out.
     */
    public void handleKeyEvent(KeyEvent event) {
        // Only key-down events act, so each press moves focus once; the method does nothing until
        // a row view has created the field.
        if (event.getAction() == KeyEvent.ACTION_UP || editText == null) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                editText.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                editText.clearFocus();
                break;
            default:
                break;
        }
    }
}

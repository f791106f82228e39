/*
 * Provides a numeric keypad of ten digit keys plus delete and done, acting as a KeyboardInputPanel
 * for a bound EditText. Each click is routed by view id to the listener the host set. Every click
 * then triggers the haptic and sound callbacks and a refresh of which keys are enabled. Digits
 * reach the field only through the char listener, and delete falls back to a KEYCODE_DEL event
 * when its listener does not consume it. Keys are enabled by comparing the field's length with
 * minLength and maxLength, and a maximum left at Integer.MAX_VALUE is taken from the field's
 * LengthFilter.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zui.platform.R;

public class NumberKeyboardViewX extends RelativeLayout implements KeyboardInputPanel {

    /**
     * Keys missing from the inflated layout are skipped in initKeyButtons, so keyButtonViews can
     * hold fewer than these twelve.
     */
    private static final int[] keyButtonIds = {
            R.id.num_0,
            R.id.num_1,
            R.id.num_2,
            R.id.num_3,
            R.id.num_4,
            R.id.num_5,
            R.id.num_6,
            R.id.num_7,
            R.id.num_8,
            R.id.num_9,
            R.id.num_delete,
            R.id.num_done
    };
    private final List<View> keyButtonViews = new ArrayList<>();
    private Context context;
    private EditText editText = null;
    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;
    private KeyDeletePressListener deletePressListener = null;
    private KeyDonePressListener donePressListener = null;
    private KeyCharPressListener charPressListener = null;
    private HapticFeedbackListener hapticFeedbackListener = null;
    private PlaySoundEffectListener playSoundEffectListener = null;
    private Button doneButton;
    private ImageButton deleteButton;

    public NumberKeyboardViewX(Context context) {
        this(context, null);
    }

    public NumberKeyboardViewX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardViewX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * The layout must be inflated before initKeyButtons looks up the keys; the updateButtonStates
     * call here just enables every key, since no field is bound yet.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NumberKeyboardViewX, defStyle, 0);
        minLength = a.getInteger(R.styleable.NumberKeyboardViewX_number_editTextMinLength, 0);
        // Without the attribute this is Integer.MAX_VALUE, so the bound EditText's LengthFilter is
        // consulted.
        maxLength = a.getInteger(R.styleable.NumberKeyboardViewX_number_editTextMaxLength, Integer.MAX_VALUE);
        a.recycle();

        inflateLayout(context);
        initKeyButtons();
        updateButtonStates();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.number_keyboard_view, this);
    }

    private void initKeyButtons() {
        // Clearing first keeps a repeated call from listing the same keys twice; doneButton and
        // deleteButton are looked up separately for updateButtonStates.
        keyButtonViews.clear();
        for (int i = 0; i < keyButtonIds.length; i++) {
            View button = findViewById(keyButtonIds[i]);
            if (button != null) {
                keyButtonViews.add(button);
            }
        }
        Log.i("NumberKeyboardView", "initKeyboardButtonViews: mNumberKeyboardButtonViews size " + keyButtonViews.size());

        for (View button : keyButtonViews) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKeyButtonClick(view);
                }
            });
        }

        doneButton = (Button) findViewById(R.id.num_done);
        deleteButton = (ImageButton) findViewById(R.id.num_delete);
        deleteButton.setContentDescription(context.getResources().getText(R.string.keyboardx_view_key_delete_text));
    }

    /**
     * The digit comes from the key's tag as a string, and a key with no tag gives the text "null".
     * The listener's boolean result is ignored, and with no listener a digit changes nothing.
     */
    private void onNumberButtonClick(View view) {
        if (view == null) {
            return;
        }
        try {
            String number = String.valueOf(view.getTag());
            if (charPressListener != null) {
                charPressListener.onKeyChar(number);
            }
        } catch (Exception e) {
            Log.i("NumberKeyboardView", "onNumberButtonClick: get input number happens " + e.getMessage());
        }
    }

    /**
     * A listener returning true skips the default; otherwise an ACTION_DOWN KEYCODE_DEL event is
     * sent to the bound field.
     */
    private void onDeleteButtonClick(View view) {
        if (view.getId() != R.id.num_delete) {
            return;
        }
        if (deletePressListener != null && deletePressListener.onDelete()) {
            return;
        }

        if (editText != null) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    private void onDoneButtonClick(View view) {
        if (view.getId() != R.id.num_done) {
            return;
        }
        if (donePressListener != null) {
            donePressListener.onDone();
        }
    }

    /**
     * Feedback follows the action, and the state refresh comes last so the keys match the length
     * after the edit.
     */
    private void onKeyButtonClick(View view) {
        int id = view.getId();

        if (id == R.id.num_delete) {
            Log.i("NumberKeyboardView", "onNumberKeyboardButtonClick: num_delete");
            onDeleteButtonClick(view);
        } else if (id == R.id.num_done) {
            Log.i("NumberKeyboardView", "onNumberKeyboardButtonClick: num_done");
            onDoneButtonClick(view);
        } else {
            Log.i("NumberKeyboardView", "onNumberKeyboardButtonClick: num_done " + view.getTag());
            onNumberButtonClick(view);
        }

        notifyHapticFeedback();
        if (playSoundEffectListener != null) {
            playSoundEffectListener.onPlaySoundEffect();
        }
        updateButtonStates();
    }

    private void notifyHapticFeedback() {
        if (hapticFeedbackListener != null) {
            hapticFeedbackListener.onHapticFeedback();
        }
    }

    /**
     * Empties the bound field and refreshes the keys; the panel stays as it is.
     */
    @Override
    public void clearInput() {
        if (editText != null) {
            editText.setText("");
        }
        updateButtonStates();
    }

    @Override
    public void dismissPanel() {
        // Only hides this panel.
        setVisibility(GONE);
    }

    /**
     * Only an empty text triggers a refresh here; non-empty changes show up through the refresh at
     * the end of each key click.
     */
    @Override
    public void setInputText(CharSequence seq) {
        int len = seq.length();
        if (len == 0) {
            updateButtonStates();
        }
    }

    /**
     * Every key is enabled first, and then at most one rule, checked in order, disables some keys.
     * For example, with min 4 and max 6: length 0 disables delete, length 2 disables done, length
     * 6 disables the digits and length 5 leaves all keys on. Done stays enabled on an empty field
     * even when a minimum is set.
     */
    public void updateButtonStates() {
        for (View button : keyButtonViews) {
            button.setEnabled(true);
        }

        if (editText == null) {
            return;
        }

        // The first LengthFilter's limit is stored into maxLength, so it is read only until
        // another maximum is set; a LengthFilter of 8, for example, makes 8 the limit.
        if (Integer.MAX_VALUE == maxLength) {
            InputFilter[] unfilteredInputFilters = editText.getFilters();
            for (InputFilter unfilteredInputFilter : unfilteredInputFilters) {
                if (unfilteredInputFilter instanceof InputFilter.LengthFilter) {
                    maxLength = ((InputFilter.LengthFilter) unfilteredInputFilter).getMax();
                    break;
                }
            }
        }

        // Lifts the maximum to the minimum as the host does, so min 4 with max 2 gives max 4.
        if (maxLength < minLength) {
            maxLength = minLength;
        }

        int len = editText.length();

        if (len == 0) {
            deleteButton.setEnabled(false);
        } else if (minLength != 0 && len < minLength) {
            doneButton.setEnabled(false);
        } else if (len == maxLength) {
            for (View button : keyButtonViews) {
                if (button.getId() != R.id.num_delete && button.getId() != R.id.num_done) {
                    button.setEnabled(false);
                }
            }
        }
    }

    /**
     * Binding refreshes the key states at once, and a null field leaves every key enabled.
     */
    @Override
    public void setBindEditText(EditText editText) {
        this.editText = editText;
        updateButtonStates();
    }

    /**
     * Negative values become 0, and Integer.MAX_VALUE makes the next refresh read the field's
     * LengthFilter.
     */
    @Override
    public void setEditTextMaxLength(int maxLength) {
        this.maxLength = maxLength < 0 ? 0 : maxLength;
        updateButtonStates();
    }

    @Override
    public void setEditTextMinLength(int minLength) {
        this.minLength = minLength < 0 ? 0 : minLength;
        updateButtonStates();
    }

    @Override
    public void setOnKeyCharPressListener(KeyCharPressListener listener) {
        this.charPressListener = listener;
    }

    @Override
    public void setOnKeyDeletePressListener(KeyDeletePressListener listener) {
        this.deletePressListener = listener;
    }

    @Override
    public void setOnKeyDonePressListener(KeyDonePressListener listener) {
        this.donePressListener = listener;
    }

    @Override
    public void setOnKeyPressHapticFeedbackListener(HapticFeedbackListener listener) {
        this.hapticFeedbackListener = listener;
    }

    @Override
    public void setOnKeyPressPlaySoundEffectListener(PlaySoundEffectListener listener) {
        this.playSoundEffectListener = listener;
    }
}

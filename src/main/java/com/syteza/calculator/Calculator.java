/*
 * Runs the calculator screen. Button taps and key events build a formula in the formula field, and
 * ExpressionEvaluator reports each evaluation back through onResult. A four-value CalculatorState
 * (INPUT, EVALUATE, RESULT, ERROR) decides what input clears, when history is saved and how the
 * result text is sized. Results are stored through HistoryDao and shown in a reversed RecyclerView
 * inside a pull-down HistoryLayout. Portrait means the standard calculator and landscape the
 * scientific one; a switch button forces an orientation and holds a lock until the device is
 * turned to match. On a configuration change the activity saves its own state into a Bundle and
 * rebuilds the views in place, using the same keys as onSaveInstanceState.
 */
package com.syteza.calculator;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsEvents;
import app.db.HistoryDao;
import decoration.GradientDividerDecoration;
import app.dialog.FloatDialog;
import app.expression.ExpressionBuilder;
import app.expression.SymbolMap;
import util.ExprChars;

import com.syteza.calculator.db.History;
import com.syteza.calculator.db.Span;
import com.syteza.calculator.lexer.ExprEditor;
import com.syteza.calculator.widget.CalculatorEditText;
import com.syteza.calculator.widget.HistoryLayout;
import com.syteza.calculator.widget.PadButton;

import keyinput.DeviceUtils;
import keyinput.KeyHandler;
import keyinput.ScriptSpanFormatter;
import keyinput.ToastUtils;
import keyinput.ZuiLog;
import label.ButtonLabelAltSpan;
import label.ButtonLabelSpan;
import vibration.VibratorHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity registers itself as the text-size listener, the evaluator callback, the long-click
 * listener of the delete button and the top-state listener of the history layout.
 */
public class Calculator extends BaseActivity
        implements CalculatorEditText.OnTextSizeChangeListener,
        ExpressionEvaluator.EvaluationCallback, View.OnLongClickListener,
        HistoryLayout.OnTopStateListener {
    /**
     * Also used as the prefix of the Bundle keys below, so the keys stay unique to this class.
     */
    private static final String TAG = Calculator.class.getName();

    /**
     * These five keys are written by onSaveInstanceState and by onConfigurationChanged, and read
     * back in initViews. A key changed in one place must be changed in all three.
     */
    private static final String CURRENT_STATE_KEY = TAG + "_currentState";
    private static final String CURRENT_HISTORY_KEY = TAG + "_currentHistory";
    private static final String ROTATION_LOCK_KEY = TAG + "_currentRotationLock";
    private static final String ERROR_RESOURCE_KEY = TAG + "currentErrorResourceId";
    private static final String ACCUMULATE_EXPR_KEY = TAG + "_accumulateExpr";

    /**
     * Static, so the angle mode outlives a rebuild of the views or of the activity within the same
     * process. onEquals passes it to the lexer to build the evaluated string, and clearAll puts it
     * back to degrees.
     */
    private static boolean isDegreeMode = true;

    private CalculatorEditText resultField;
    private SymbolMap formatter;
    private ExpressionBuilder formulaEditable;
    private ExpressionEvaluator evaluator;
    private CalculatorEditText formulaField;
    private View deleteButton;
    private View fallbackButton;
    private View clearButton;
    /**
     * The long-press menu of a history item. It is dismissed on history scroll, slide,
     * configuration change and destroy.
     */
    FloatDialog floatDialog;
    private Context context;
    private TextView calSwitchView;
    private TextView degLabel;
    private Animator animator;
    private PadButton sciToggleButton;
    /**
     * Every Editable the formula field creates goes through this factory. formulaEditable
     * therefore always points at the ExpressionBuilder holding the current formula, and its lexer
     * and spans are read from there.
     */
    private Editable.Factory editableFactory;
    private ClipboardManager clipboard;
    private View.OnLongClickListener longClickListener;
    private HistoryLayout historyLayout;
    private RecyclerView historyRecycler;
    private View historyEmptyView;
    private HistoryDao historyDatabase;
    private HistoryAdapter historyAdapter;
    /**
     * Filled by queryAllHistories and handed to the HistoryAdapter when the history views are
     * built.
     */
    private LinkedList<History> historyItems;
    /**
     * The history entry for the result on screen. addHistory sets it after an evaluation, and
     * setState moves it to the head of the adapter and drops it once input starts again. It is
     * also saved and restored across rebuilds.
     */
    private History currentHistory;
    private GradientDividerDecoration dividerDecoration;

    private boolean isPad;

    /**
     * The screen starts in RESULT, so the first input is handled as if a result were shown (see
     * prepareInput).
     */
    private CalculatorState currentState = CalculatorState.RESULT;
    /**
     * Any change to the formula field switches to INPUT, including text written by code. Methods
     * that write the formula and need another state, such as showResult and showError, must set
     * that state after the write.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setState(CalculatorState.INPUT);
        }
    };

    //科学计算器统计来源 0：默认状态
    private int scienceEntrySource = 0;
    // 横竖屏状态，竖屏为1，横屏为2
    private int switchOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * While true, the orientation listener waits for the device to be physically turned to the
     * requested orientation, and then releases the lock.
     */
    private boolean rotationLock = false;
    // 横竖屏监听
    private OrientationEventListener orientationListener;
    /**
     * soundId is the click sample loaded in initSoundPool. soundLoaded becomes true only in the
     * load-complete callback, so clicks before that play no sound.
     */
    private SoundPool soundPool;
    private boolean soundLoaded;
    private int soundId;
    /**
     * Message 1 repeats deletion while the delete button is held. Message 2 reacts to a change of
     * the system auto-rotate setting.
     */
    private MessageHandler handler = new MessageHandler(this);
    private RotationObserver rotationObserver;
    /**
     * Timestamps of the last vibration and the last sound, used to drop feedback that comes too
     * fast.
     */
    private long lastVibrateTime;
    private long lastSoundTime;
    /**
     * accumulateExpr is taken from the lexer at each equals, and accumulateFlag is set by
     * onKeyButtonClick. When both are set in standard mode, onEquals appends accumulateExpr to the
     * formula before evaluating.
     */
    private boolean accumulateFlag;
    private String accumulateExpr;

    /**
     * -1 means no error. The resource id of the error text is kept so an error display survives a
     * rebuild.
     */
    private int errorResourceId = -1;
    /**
     * Set by getLayoutId. When true, shouldClearOnRestore and initViews may clear a restored
     * formula.
     */
    private boolean needsReload = false;

    /**
     * True while the history panel is fully pulled open. updateCalSwitchVisibility hides the
     * switch while it is set.
     */
    private boolean topViewOpened = false;
    private Vibrator vibrator = null;
    /**
     * Handles key codes from hardware keys and from the operator buttons. It reports back through
     * the listener set in initKeyHandler.
     */
    private KeyHandler keyboardHelper = new KeyHandler(this);


    /**
     * Watches the system accelerometer-rotation setting and forwards each change to the handler as
     * message 2.
     */
    class RotationObserver extends ContentObserver {
        public RotationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            ZuiLog.info(TAG, "onChange :: selfChange = " + selfChange);
            super.onChange(selfChange);
            // The message goes to the MessageHandler, which clears the rotation lock and gives the
            // orientation back to the user when auto-rotate is on.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs the delayed messages of this activity. Any message that arrives after the referenced
     * activity has been collected is ignored.
     */
    class MessageHandler extends android.os.Handler {

        private WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // Deletes one token every 100 ms while the delete button stays pressed and the
                // formula is not empty. Holding it for about one second after the first post
                // removes about ten tokens. Releasing the button stops the chain, because
                // isPressed turns false.
                case 1:
                    ZuiLog.info(TAG, "handleMessage :: MSG_LONG_PRESS_DEL");
                    if (Calculator.this.deleteButton.isPressed()
                            && Calculator.this.formulaField.getText().length() > 0) {
                        Calculator.this.onDelete();
                        handler.sendEmptyMessageDelayed(1, 100L);
                    }
                    break;
                // A change of the system setting always clears the rotation lock. Only when
                // auto-rotate is on is the requested orientation handed back to the user, so a
                // locked system keeps the current orientation.
                case 2:
                    ZuiLog.info(TAG, "handleMessage :: MSG_SYSTEM_ROTATION_CHANGED");
                    Calculator.this.updateRotationLock(false);
                    if (Calculator.this.isAutoRotateEnabled()) {
                        Calculator.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The item index follows the order of the history long-press menu array: 0 deletes, 1 copies
     * the formula, 2 opens the editor. The dialog is dismissed for any index, including unknown
     * ones.
     */
    private void handleHistoryMenuItem(int position, DialogInterface dialogInterface, int item) {
        switch (item) {
            case 0: {
                deleteHistoryAt(position);
                AnalyticsEvents.eventHistoryMenu(1);
                break;
            }
            case 1: {
                copyHistoryAt(position);
                AnalyticsEvents.eventHistoryMenu(2);
                break;
            }
            case 2: {
                openHistoryEditor(position);
                AnalyticsEvents.eventHistoryMenu(3);
                break;
            }
        }
        dialogInterface.dismiss();
    }

    /**
     * Resets both fields, the error id, the angle mode and the accumulated expression.
     * hideScienceDeg runs after the formula is emptied, so the DEG/RAD label is hidden and the
     * toggle disabled.
     */
    private void clearAll() {
        ZuiLog.verbose(TAG, "onClear ::");
        errorResourceId = -1;
        resultField.setText("");
        formulaField.setText("");
        hideScienceDeg();
        isDegreeMode = true;
        updateToggleLabels();
        accumulateExpr = "";
    }

    /**
     * The formula moves up to the result field and the error text replaces it in the formula
     * field. Only when an evaluation was running is ERROR set; otherwise the text watcher has
     * already put the state to INPUT.
     */
    private void showError(int errorResId) {
        ZuiLog.verbose(TAG, "onError :: errorResourceId = " + errorResId);
        if (currentState != CalculatorState.EVALUATE) {
            resultField.setText(formulaField.getText());
            formulaField.setText(errorResId);
            return;
        }
        resultField.setText(formulaField.getText());
        formulaField.setText(errorResId);
        setState(CalculatorState.ERROR);
    }

    /**
     * Appends the button label followed by an opening parenthesis, so "cos" becomes "cos(".
     * prepareInput runs first so that a shown result is cleared before a function is typed.
     */
    private void onFunctionButton(View view) {
        CharSequence s = ((Button) view).getText();
        prepareInput(s);
        formulaField.append(s + "(");
        if (ExprChars.isFunctionInput(s.toString())) {
            showScienceButtons();
        }
    }

    /**
     * An explicit text wins over the button label. The keyboard path passes a null view, so it
     * must always pass a text.
     */
    private void appendButtonText(View view, CharSequence text) {
        CharSequence s = text != null ? text : ((Button) view).getText();
        prepareInput(s);
        formulaField.append(s);
    }

    /**
     * For formula "2+3" and result "5", the result field shows "2+3=" with the formula's spans
     * copied over, and the formula field shows "5". RESULT is set last because writing the formula
     * field has just switched the state to INPUT.
     */
    private void showResult(String result) {
        ZuiLog.verbose(TAG, "onResult :: result = " + result);
        resultField.setText(formulaField.getText() + "=");
        if (formulaEditable != null && resultField.getEditableText() != null) {
            formulaEditable.applySpans(resultField.getEditableText());
        }
        formulaField.setText(result);
        setState(CalculatorState.RESULT);
    }

    /**
     * The SCIENCE action forces landscape and records entry source 2. initViews reports that
     * source and resets it, and also resets switchOrientation from the configuration.
     */
    private void handleIntentAction(Intent intent) {
        boolean isActionScience = "com.syteza.calculator.SCIENCE".equals(intent.getAction());
        ZuiLog.debug(TAG, "performIntentAction :: isActionScience = " + isActionScience);
        if (isActionScience) {
            switchOrientation = Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            scienceEntrySource = 2;
        }
    }

    private void playFeedback() {
        ZuiLog.debug(TAG, "playing sound and vibration");
        playInputSound();
        vibrate();
    }

    /**
     * Clicks within 200 ms of the last sound are dropped. The sound plays only when the dial-pad
     * tone setting is 1 or missing, and only when the ring stream is not muted.
     */
    private void playInputSound() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastSoundTime < 200) {
            Log.d(TAG, "playing sound too fast, ignore it!");
            return;
        }
        lastSoundTime = currentTimeMillis;

        // A missing setting does not silence the sound
        boolean toneEnabled = true;
        try {
            if (Settings.System.getInt(this.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING) != 1) {
                toneEnabled = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (toneEnabled) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager == null) {
                ZuiLog.debug(TAG, "playInputSound :: am is null");
            } else if (audioManager.isStreamMute(AudioManager.STREAM_RING)) {
                ZuiLog.debug(TAG, "playInputSound :: STREAM_RING is mute");
            } else {
                // The volume is one step of the ring stream. A maximum of 7 gives about 0.143. A
                // maximum of 0 gives infinity in float division, which is capped to 1.0.
                float volume = Math.min(
                        1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 1.0f);
                if (soundLoaded) {
                    soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                }
            }
        } else {
            ZuiLog.debug(TAG, "playInputSound :: DTMF_TONE_WHEN_DIALING is closed");
        }
    }

    /**
     * Loads all rows. When a restored current history matches the newest row by formula and
     * result, that row is taken out of the list. setState adds the current history back to the
     * head once input resumes, so the entry is not listed twice. When the restored display is
     * going to be cleared, the row stays.
     */
    private void queryAllHistories(boolean configurationChanged, boolean isStoredValue) {
        this.historyItems = this.historyDatabase.queryAll();
        if (this.historyItems != null && !this.historyItems.isEmpty()) {
            ZuiLog.debug(TAG, "queryAllHistories :: mCurrentHistory = " + currentHistory);
            if (currentHistory != null && currentHistory.isValid()) {
                if (configurationChanged || isStoredValue) {
                    if (shouldClearOnRestore(configurationChanged)) {
                        ZuiLog.debug(TAG, "queryAllHistories :: Do clear & Don't remove last");
                        return;
                    }
                    ZuiLog.debug(TAG, "queryAllHistories :: configurationChanged = " + configurationChanged);
                    ZuiLog.debug(TAG, "queryAllHistories :: isStoredValue = " + isStoredValue);
                    History first = this.historyItems.getFirst();
                    if (this.currentHistory.formula.equals(first.formula) && this.currentHistory.result
                            .equals(first.result)) {
                        this.historyItems.removeFirst();
                        ZuiLog.debug(TAG, "queryAllHistories :: removeFirst = " + first);
                        return;
                    }
                    ZuiLog.debug(TAG, "queryAllHistories do not removeFirst :: mCurrentHistory is = "
                            + currentHistory);
                    ZuiLog.debug(TAG, "queryAllHistories do not removeFirst :: history is = " + first);
                }
            }
        }
    }

    /**
     * Observes descendants of the setting's URI as well. It is registered once in onCreate and
     * unregistered in onDestroy.
     */
    private void registerRotationObserver() {
        if (this.rotationObserver == null) {
            this.rotationObserver = new RotationObserver(this.handler);
        }
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, this.rotationObserver);
    }

    /**
     * Reformats a restored plain number with grouping commas when it is too long for the field.
     * With a limit of 10, "12,345,678,901" is 14 characters, which is more than 13, and it has 11
     * digits, which is more than 10, so it is rewritten by ExprChars.formatNumber. Text with any
     * other character, such as a decimal point, is kept as it is.
     */
    private void resetFormulaExpr(String expr) {
        if (!TextUtils.isEmpty(expr) && expr.contains(",") && expr.length()
                > getFormulaLimit() + 3) {
            String digits = expr.replace(",", "");
            if (TextUtils.isDigitsOnly(digits) && digits.length() > getFormulaLimit()) {
                try {
                    expr = ExprChars.formatNumber(Double.parseDouble(digits));
                } catch (NumberFormatException e) {
                    ZuiLog.error(TAG, "resetFormulaAndResultExpr :: NumberFormatException e = "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        formulaField.setText(expr);
    }

    /**
     * Saves only when a result or error is shown and the result field is not empty, as
     * isInputOrEvaluating checks. The row id is stored only when the insert succeeds, and setState
     * needs a row id other than -1 before it adds the entry to the list.
     */
    private void addHistory(LinkedList<Span> spans) {
        ZuiLog.info(TAG, "addHistory :: ");
        if (!isInputOrEvaluating()) {
            this.currentHistory = createHistory(spans);
            long rowId = this.historyDatabase.insert(this.currentHistory);
            if (ZuiLog.debugEnabled) {
                ZuiLog.debug(TAG, "addHistory :: id = " + rowId);
            }

            if (rowId != -1) {
                this.currentHistory.rowId = rowId;
            }
        }
    }

    /**
     * With spans, the text is styled through ScriptSpanFormatter; without them it is set as plain
     * text.
     */
    private void setResultText(String text, LinkedList<Span> spans) {
        if (spans == null || spans.isEmpty()) {
            resultField.setText(text);
        } else {
            ScriptSpanFormatter.setSpannedText(this.resultField, text, spans);
        }
    }

    /**
     * The listener is enabled only when the sensor can detect orientation, system auto-rotate is
     * on and the caller asks for it. In every other case it is disabled.
     */
    private void switchOrientationListener(boolean enable) {
        if (this.orientationListener == null) {
            return;
        }
        if (!this.orientationListener.canDetectOrientation() || !isAutoRotateEnabled() || !enable) {
            ZuiLog.debug(TAG, "switchOrientationEventListener :: mOrientationEventListener -> disable");
            this.orientationListener.disable();
            return;
        }
        ZuiLog.debug(TAG, "switchOrientationEventListener :: mOrientationEventListener -> enable");
        enableOrientationListener();
    }

    /**
     * Closes every parenthesis still open before evaluation. "sin(30" with one open parenthesis
     * becomes "sin(30)".
     */
    private void appendClosingParens(EditText editText) {
        int openParenCount = this.formulaEditable.getLexer().getOpenParenCount();
        StringBuilder sb = new StringBuilder(openParenCount);
        for (int i = 0; i < openParenCount; i++) {
            sb.append(')');
        }
        editText.append(sb);
    }

    /**
     * Leaving RESULT or ERROR for INPUT commits the current history to the head of the list and
     * forgets it, so the next evaluation creates a new one. Only ERROR uses the error text size.
     * updateScrollable runs even when the state does not change.
     */
    private void setState(CalculatorState calculatorState) {
        ZuiLog.debug(TAG, "setState ::: state = " + calculatorState + " , mCurrentState = "
                + currentState);
        if (currentState != calculatorState) {
            if ((currentState == CalculatorState.RESULT || currentState == CalculatorState.ERROR)
                    && calculatorState == CalculatorState.INPUT) {
                if (currentHistory != null && currentHistory.rowId != -1) {
                    this.historyAdapter.addHistoryFirst(this.currentHistory);
                    currentHistory = null;
                }
            }
            currentState = calculatorState;
            if (currentState == CalculatorState.ERROR) {
                resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_result_error));
            } else {
                resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_result));
            }
        }
        updateScrollable();
    }

    /**
     * Vibrations within 50 ms of the last one are dropped. A device with a dual vibrator gets a
     * pattern through VibratorHelper; any other device gets a plain 100 ms vibration.
     */
    private void vibrate() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastVibrateTime < 50) {
            Log.d(TAG, "Vibrate too fast, ignore it!");
        } else {
            lastVibrateTime = currentTimeMillis;
            VibratorHelper vibratorHelper = new VibratorHelper(getApplicationContext());
            Log.d(TAG, "helper.hasDualVibrator() = " + vibratorHelper.hasDualVibrator());
            if (vibratorHelper.hasDualVibrator()) {
                vibratorHelper.vibratePattern(2, 21, 47, 10, 10, -1, true);
                return;
            }
            this.vibrator.vibrate(100);
        }
    }

    /**
     * Replaces the button label with a ButtonLabelSpan over the characters from spanStart to
     * spanEnd of the string. Layouts without this button are skipped.
     */
    private void setPrimaryButtonStyle(int viewId, int textResId, int spanStart, int spanEnd) {
        Button button = findViewById(viewId);
        if (button != null) {
            button.setText(new ButtonLabelSpan(getString(textResId), spanStart, spanEnd));
        }
    }

    /**
     * After an error, the first new input wipes both fields. The result is then also cleared if a
     * result is still shown.
     */
    private void clearErrorInfo() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.verbose(TAG, "clearErrorInfo :: mCurrentState = " + currentState);
        }
        if (currentState == CalculatorState.ERROR) {
            resultField.setText("");
            formulaField.setText("");
        }
        clearResult();
    }

    private void setSecondaryButtonStyle(int viewId, int textResId, int spanStart, int spanEnd) {
        Button button = findViewById(viewId);
        if (button != null) {
            button.setText(new ButtonLabelAltSpan(getString(textResId), spanStart, spanEnd));
        }
    }

    /**
     * Clears the result line only while a result is shown, so the formula echo above an input
     * stays.
     */
    private void clearResult() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.verbose(TAG, "clearResult :: mCurrentState = " + currentState);
        }
        if (!TextUtils.isEmpty(this.resultField.getText())
                && currentState == CalculatorState.RESULT) {
            this.resultField.setText("");
        }
    }


    /**
     * A null degLabel means the layout has no scientific views. Otherwise the toggle is enabled
     * and the DEG/RAD label is shown.
     */
    private void showScienceButtons() {
        if (this.degLabel == null) {
            ZuiLog.warn(TAG, "showScienceDeg :: Not science calculator");
            return;
        }

        if (this.sciToggleButton != null) {
            this.sciToggleButton.setEnabled(true);
            this.sciToggleButton.setClickable(true);
        }
        if (this.degLabel.getVisibility() != View.VISIBLE) {
            this.degLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Unlike clearResult, this ignores the state. Delete uses it so that any edit removes the old
     * result line.
     */
    private void clearResultText() {
        ZuiLog.verbose(TAG, "clearResult :: mCurrentState = " + currentState);
        if (TextUtils.isEmpty(resultField.getText())) {
            return;
        }
        resultField.setText("");
    }

    /**
     * Request code 1 is matched in onActivityResult. The editor gets the whole list and the
     * long-pressed position, and opens with no transition animation.
     */
    private void openHistoryEditor(int position) {
        Intent intent = new Intent();
        intent.setClass(this.context, HistoryEditActivity.class);
        intent.putExtra("mDeleteHistories", this.historyAdapter.getHistories());
        intent.putExtra("checked_position", position);
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }

    /**
     * Copies the localized formula of the entry, not its result. A null entry does nothing, and
     * the toast is shown even when no clipboard service is available.
     */
    private void copyHistoryAt(int position) {
        History history = this.historyAdapter.getHistory(position);
        if (this.clipboard == null) {
            this.clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (history != null) {
            ClipData clip = ClipData.newPlainText("text", this.formatter.localize(history.formula));
            if (this.clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            ToastUtils.showToast(this.context, R.string.copied, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same test as switchOrientationListener without the caller's flag. It is used on resume and
     * after the listener is built.
     */
    private void updateOrientationListener() {
        if (this.orientationListener == null) {
            return;
        }
        if (!this.orientationListener.canDetectOrientation() || !isAutoRotateEnabled()) {
            ZuiLog.debug(TAG, "switchOrientationEventListener :: mOrientationEventListener -> disable");
            this.orientationListener.disable();
            return;
        }
        ZuiLog.debug(TAG, "switchOrientationEventListener :: mOrientationEventListener -> enable");
        enableOrientationListener();
    }

    /**
     * Used when saving state. In RESULT with a known current history, that history is reused with
     * its row id. Otherwise a new, unsaved History is built from both fields and the formula
     * spans.
     */
    private History currentOrNewHistory() {
        ZuiLog.debug(TAG, "createHistory :: mCurrentState = " + currentState + ", mCurrentHistory = "
                + currentHistory);
        if (this.currentState == CalculatorState.RESULT) {
            History history = this.currentHistory;
            if (history != null) {
                return history;
            }
        }
        History newHistory = new History();
        newHistory.result = this.formatter.localize(this.resultField.getText().toString());
        newHistory.formula = this.formatter.localize(this.formulaField.getText().toString());
        newHistory.createdAt = new Date();
        if (this.formulaEditable != null) {
            newHistory.spans = this.formulaEditable.getSpans();
        }
        ZuiLog.debug(TAG, "createHistory :: history = " + newHistory);
        return newHistory;
    }

    private void unregisterRotationObserver() {
        if (this.rotationObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.rotationObserver);
        }
    }

    /**
     * The caller's spans are attached only when they are not empty; otherwise the History keeps
     * its own default.
     */
    private History createHistory(LinkedList<Span> spans) {
        History history = new History();
        history.result = this.formatter.localize(this.resultField.getText().toString());
        history.formula = this.formatter.localize(this.formulaField.getText().toString());
        history.createdAt = new Date();
        if (!(spans == null || spans.isEmpty())) {
            history.spans = spans;
        }
        ZuiLog.debug(TAG, "createHistory :: history = " + history);
        return history;
    }

    /**
     * The switch is hidden in multi-window, in PC mode and while the history panel is open, and
     * shown in every other case.
     */
    private void updateCalSwitchVisibility() {
        if (this.calSwitchView != null) {
            if (isInMultiWindowMode() || DeviceUtils.isZuiPcMode(this) || this.topViewOpened) {
                ZuiLog.debug(TAG, "updateCalSwitchVisibility :: isInMultiWindowMode() = "
                        + isInMultiWindowMode() + ", isZuiPcMode = " + DeviceUtils.isZuiPcMode(this)
                        + ", mTopViewOpened = " + this.topViewOpened);
                this.calSwitchView.setVisibility(View.GONE);
                return;
            }
            this.calSwitchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row is deleted from the database first. The adapter item is removed only when that
     * delete succeeds, so the list never drops an entry that is still stored.
     */
    private void deleteHistoryAt(int position) {
        History history = this.historyAdapter.getHistory(position);
        if (this.historyDatabase.delete(history)) {
            this.historyAdapter.removeItemAt(position);
            ToastUtils.showLongToast(this.context, R.string.delete_successufully);
            return;
        }
        ToastUtils.showLongToast(this.context, R.string.delete_failed);
    }

    /**
     * The label and the toggle both follow the static isDegreeMode, so a rebuilt layout shows the
     * mode kept from before.
     */
    private void updateToggleLabels() {
        if (this.degLabel != null) {
            if (isDegreeMode) {
                this.degLabel.setText(R.string.mode_deg);
            } else {
                this.degLabel.setText(R.string.mode_rad);
            }
        }

        if (this.sciToggleButton != null) {
            if (isDegreeMode) {
                this.sciToggleButton.setText(R.string.mode_deg);
            } else {
                this.sciToggleButton.setText(R.string.mode_rad);
            }
        }

    }

    /**
     * Only the toggle is disabled here. The label stays visible, unlike in hideScienceDeg.
     */
    private void disableScienceButton() {
        if (this.degLabel == null) {
            ZuiLog.warn(TAG, "showScienceDeg :: Not science calculator");
            return;
        }
        if (this.sciToggleButton != null) {
            this.sciToggleButton.setEnabled(false);
            this.sciToggleButton.setClickable(false);
        }
    }

    /**
     * With system auto-rotate off, the lock is first cleared and the listener disabled. The
     * requested value is then stored and passed on in every case. switchOrientationListener still
     * keeps the listener off while auto-rotate is off.
     */
    private void updateRotationLock(boolean lock) {
        if (!isAutoRotateEnabled()) {
            ZuiLog.warn(TAG, "updateRotationLock :: The system rotation is locked!");
            this.rotationLock = false;
            switchOrientationListener(false);
        }
        this.rotationLock = lock;
        switchOrientationListener(lock);
    }

    private void dismissFloatDialog() {
        ZuiLog.info(TAG, "dismissFloatDialog ::");
        if (this.floatDialog == null) {
            return;
        }
        if (this.floatDialog.isShowing()) {
            this.floatDialog.dismiss();
        }
    }

    /**
     * The history layout can be scrolled only when it has at least one item. With an empty list it
     * is also moved to the bottom.
     */
    private void updateScrollable() {
        boolean scrollable = this.historyAdapter.getItemCount() > 0;
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "updateScrollable :: scrollable = " + scrollable);
        }
        this.historyLayout.setScrollable(scrollable);
        if (this.historyAdapter.getItemCount() == 0) {
            this.historyLayout.scrollToBottom();
        }
    }

    /**
     * Exceptions thrown by enable() are printed and not passed on.
     */
    private void enableOrientationListener() {
        try {
            orientationListener.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets needsReload and sets it only for multi-window in scientific mode. It must run
     * before the history views are built, because shouldClearOnRestore reads the flag.
     * Multi-window on a phone takes the multi-window layout, a pad display takes the portrait
     * layout, and everything else the default one. width and height are computed only for logging.
     */
    private int getLayoutId(boolean isConfigChanged) {
        Configuration configuration = getResources().getConfiguration();
        needsReload = false;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) ((float) displayMetrics.widthPixels / displayMetrics.density);
        int height = (int) ((float) displayMetrics.heightPixels / displayMetrics.density);
        if (configuration != null) {
            int screenWidthDp = configuration.screenWidthDp;
            int screenHeightDp = configuration.screenHeightDp;
            int orientation = configuration.orientation;
            String orientationName = orientation == Configuration.ORIENTATION_PORTRAIT ? "port"
                    : orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "";
            ZuiLog.debug(TAG, "getLayoutId :: onConfigurationChanged => (w" + width + "xh" + height + ")");
            String format = isConfigChanged ? "getLayoutId :: onConfigurationChanged => values-w%1$ddp-h%2$ddp-%3$s , inMultiWindowMode = %4$s"
                    : "getLayoutId :: onCreate => values-w%1$ddp-h%2$ddp-%3$s , inMultiWindowMode = %4$s";
            boolean isMultiWindowActive = isMultiWindowActive();
            Log.d(TAG, String.format(format, screenWidthDp, screenHeightDp, orientationName,
                    isMultiWindowActive));
            if (isMultiWindowActive && !isStandardCalculator()) {
                needsReload = true;
            }
            if (isStandardCalculator()) {
                needsReload = false;
            }
        }
        if (isInMultiWindowMode() && !this.isPad) {
            return R.layout.activity_calculator_multiwindow;
        }
        if (DeviceUtils.isPadDisplay(this)) {
            ZuiLog.debug(TAG, "getLayoutId :: Cli Display");
            return R.layout.activity_calculator_portrait;
        }
        return R.layout.activity_calculator;
    }

    /**
     * A missing setting reads as 0, which isAutoRotateEnabled treats as auto-rotate off.
     */
    private int getAccelerometerRotation() {
        try {
            return Settings.System.getInt(this.context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The label stays while the trimmed formula still counts as function input for ExprChars.
     * Otherwise it is hidden and the toggle disabled.
     */
    private void hideScienceDeg() {
        if (this.degLabel == null) {
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.warn(TAG, "hideScienceDeg :: Not science calculator");
            }
            return;
        }
        String formula = formulaField.getText().toString().trim();
        if (!TextUtils.isEmpty(formula) && ExprChars.isFunctionInput(formula)) {
            return;
        }
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.warn(TAG, "hideScienceDeg :: hide");
        }
        this.degLabel.setVisibility(View.INVISIBLE);
        disableScienceButton();
    }

    /**
     * The toggle starts disabled with labels matching isDegreeMode. It is enabled once a function
     * is typed (see showScienceButtons).
     */
    private void initScienceViews() {
        this.degLabel = findViewById(R.id.deg);
        this.sciToggleButton = findViewById(R.id.deg_rad_toggle);
        if (this.sciToggleButton != null) {
            this.sciToggleButton.setOnClickListener(view -> Calculator.this.onDegRadToggle(view));
        }
        updateToggleLabels();
        disableScienceButton();
    }

    /**
     * Builds the history list. Entries are queried before the adapter is created so that a
     * duplicate of the current history can be dropped. The reversed layout draws position 0, where
     * addHistoryFirst puts entries, at the bottom. The list stays disabled until the panel is
     * fully open.
     */
    private void initHistoryViews(boolean configurationChanged, boolean isStoredValue) {
        this.historyLayout = (HistoryLayout) findViewById(R.id.history_layout);
        this.historyRecycler = (RecyclerView) findViewById(R.id.recycler_view_history);
        this.historyEmptyView = findViewById(R.id.history_unoperate);
        this.historyRecycler.setEnabled(false);
        this.historyRecycler.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Any scroll movement dismisses an open item menu, whose anchor would
                        // otherwise move away from it.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            Calculator.this.dismissFloatDialog();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });

        this.historyLayout.setOnTopStateListener(this);
        queryAllHistories(configurationChanged, isStoredValue);
        this.historyAdapter = new HistoryAdapter(this, this.historyItems, shouldShowSwitch());
        this.historyRecycler.setAdapter(this.historyAdapter);
        this.historyRecycler.setHasFixedSize(true);
        this.historyRecycler.setAdapter(this.historyAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setReverseLayout(true);
        this.historyRecycler.setLayoutManager(linearLayoutManager);
        this.dividerDecoration = new GradientDividerDecoration(this.context);
        // On a phone the divider is always present. On a pad, onSlideDown adds it and
        // onScrolledToTop removes it.
        if (!this.isPad) {
            this.historyRecycler.addItemDecoration(this.dividerDecoration);
        }
        this.historyAdapter.setItemLongClickListener(
                new HistoryAdapter.ItemLongClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position) {
                        Calculator.this.showHistoryMenu(view, position);
                    }
                });
        // Every adapter change rechecks whether the panel can scroll.
        this.historyAdapter.setDataObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.info(TAG, "onChanged ::");
                }
                updateScrollable();
            }
        });
        if (isMultiWindowActive()) {
            this.historyAdapter.setStateMode(0);
        }
    }

    /**
     * One click sample is played on the sonification stream. The load is asynchronous, and
     * onSoundLoaded marks it ready.
     */
    private void initSoundPool() {
        this.soundPool = new SoundPool.Builder().setMaxStreams(10)
                .setAudioAttributes(
                        new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
        this.soundPool.setOnLoadCompleteListener(
                (pool, sampleId, status) -> Calculator.this.onSoundLoaded(pool, sampleId, status));
        this.soundId = this.soundPool.load(this, R.raw.zui_calculator_button_click, 1);
    }

    /**
     * Builds the listener that releases the rotation lock once the device is turned to the
     * orientation the switch requested.
     */
    private void initOrientationListener() {
        // A rebuild after a configuration change replaces the listener, so the old one stops.
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        this.orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Without a lock the system rotates freely, so readings are ignored.
                if (!rotationLock) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.warn(TAG, "onOrientationChanged :: mBtnRotationLock = " + rotationLock
                                + ", Free rotation");
                    }
                    return;
                }
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug(TAG, "onOrientationChanged :: orientation = " + orientation);
                }
                // The sensor reports degrees, with -1 when the device lies flat. Only readings
                // within 15 degrees of a portrait or landscape position count; any other reading,
                // including -1, is ignored.
                boolean isOrientationPortrait = isPortraitRange(orientation);
                boolean isOrientationLandscape = isLandscapeRange(orientation);
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug(TAG, "onOrientationChanged :: isOrientationPortrait = " + isOrientationPortrait);
                    ZuiLog.debug(TAG, "onOrientationChanged :: isOrientationLandscape = " + isOrientationLandscape);
                }
                if (!isOrientationLandscape && !isOrientationPortrait) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.warn(TAG, "onOrientationChanged :: isOrientationPortrait = "
                                + isOrientationPortrait + ", isOrientationLandscape = "
                                + isOrientationLandscape);
                    }
                    return;
                }
                // The device must match both the orientation on screen and the one the switch
                // asked for. Example: the switch moved a portrait screen to landscape. Once the
                // device reads 90 degrees and the screen is landscape, the lock is released.
                int screenOrientation = getResources().getConfiguration().orientation;
                boolean isOnPortrait = false;
                if (isOrientationPortrait) {
                    boolean isScreenPortrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;
                    boolean isSwitchPortrait = switchOrientation == Configuration.ORIENTATION_PORTRAIT;
                    isOnPortrait = isScreenPortrait && isSwitchPortrait;
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "onOrientationChanged :: --------------Portrait--------------");
                        ZuiLog.debug(TAG, "onOrientationChanged :: isScreenPortrait = " + isScreenPortrait);
                        ZuiLog.debug(TAG, "onOrientationChanged :: isSwitchPortrait = " + isSwitchPortrait);
                        ZuiLog.debug(TAG, "onOrientationChanged :: ---------------Portrait-------------");
                    }
                }
                boolean isOnLandscape = false;
                if (isOrientationLandscape) {
                    boolean isScreenLandscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
                    boolean isSwitchLandscape = switchOrientation == Configuration.ORIENTATION_LANDSCAPE;
                    isOnLandscape = isScreenLandscape && isSwitchLandscape;
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "onOrientationChanged :: --------------Landscape--------------");
                        ZuiLog.debug(TAG, "onOrientationChanged :: isScreenLandscape = " + isScreenLandscape);
                        ZuiLog.debug(TAG, "onOrientationChanged :: isSwitchLandscape = " + isSwitchLandscape);
                        ZuiLog.debug(TAG, "onOrientationChanged :: ---------------Landscape-------------");
                    }
                }
                if (!isOnPortrait && !isOnLandscape) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.warn(TAG, "onOrientationChanged :: isOnPortrait = " + isOnPortrait
                                + ", isOnLandscape = " + isOnLandscape);
                    }
                    return;
                }
                boolean isAutoRotateEnabled = isAutoRotateEnabled();
                boolean isUserOrientation = getRequestedOrientation()
                        == ActivityInfo.SCREEN_ORIENTATION_USER;
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug(TAG, "onOrientationChanged :: isUnlock = " + isAutoRotateEnabled
                            + ", isUserOrientation = " + isUserOrientation);
                }
                // With auto-rotate on, message 2 is posted after 100 ms to hand the orientation
                // back to the user.
                if (isAutoRotateEnabled && !isUserOrientation) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "onOrientationChanged :: Reopen system rotation!!!");
                    }
                    handler.sendEmptyMessageDelayed(2, 100L);
                }
                updateRotationLock(false);
            }
        };
        // Applies the current enable state to the new listener right away.
        updateOrientationListener();
    }

    /**
     * Flips between standard (portrait) and scientific (landscape), records entry source 1 for a
     * switch to scientific, and locks the rotation. The lock keeps the forced orientation until
     * the device is turned to match.
     */
    private void setupRotationLockButton() {
        if (this.calSwitchView == null) {
            return;
        }
        this.calSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onClick(View view) {
                playFeedback();
                if (isStandardCalculator()) {
                    ZuiLog.debug(TAG, "onClick :: Set to science.");
                    switchOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    scienceEntrySource = 1;
                } else {
                    ZuiLog.debug(TAG, "onClick :: Set to normal.");
                    switchOrientation = Configuration.ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                updateRotationLock(true);
            }
        });
    }

    /**
     * Builds the whole screen, on create and after each configuration change. The order matters:
     * the layout must be inflated before the history views, the stored history must be read before
     * querying, and the state must be restored before texts are written. The text watcher is
     * attached only at the end, so the restoring writes do not switch the state to INPUT.
     */
    private void initViews(Bundle bundle, boolean configurationChanged) {
        Bundle state;
        this.topViewOpened = false;
        Configuration configuration = this.getResources().getConfiguration();
        // The mode always follows the real orientation after a rebuild, whatever an intent or
        // switch set before.
        this.switchOrientation = configuration.orientation;
        if (ZuiLog.debugEnabled) {
            ZuiLog.debug(TAG, "initViews :: mSwitchOrientation = " + this.switchOrientation);
        }
        Window window = this.getWindow();
        if (window == null) {
            ZuiLog.error(TAG, "initViews : getWindow() is null");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            ZuiLog.error(TAG, "initViews : decorView is null");
            return;
        }
        // Science mode takes the full screen and keeps clear of the display cutout. Otherwise the
        // status bar stays and the content may reach into the cutout on the short edges.
        if (this.shouldUseFullscreen()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ZuiLog.debug(TAG, "initViews :: Adapter Notch");
                WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                this.getWindow().setAttributes(attributes);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ZuiLog.debug(TAG, "initViews :: Adapter Notch");
                WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                this.getWindow().setAttributes(attributes);
            }
        }
        // getLayoutId also updates needsReload, which the history query below reads.
        setContentView(getLayoutId(configurationChanged));
        this.updateUiMode(configuration);
        this.calSwitchView = this.findViewById(R.id.toggle_rotation_lock);
        // Bundle.EMPTY lets every getter below return its default on a first start.
        if (bundle == null) {
            state = Bundle.EMPTY;
        } else {
            state = bundle;
        }
        // Must be read before initHistoryViews, because queryAllHistories compares it with the
        // newest row. isStoredValue is always passed as true here.
        this.currentHistory = state.getParcelable(CURRENT_HISTORY_KEY);
        this.initHistoryViews(configurationChanged, true);
        final int limit = this.getFormulaLimit();
        ZuiLog.debug(TAG, "initViews :: limit = " + limit);
        // The limit is taken from the orientation at build time: 10 in portrait and 16 in
        // landscape. The factory keeps formulaEditable in step with each new editable.
        this.editableFactory = new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                formulaEditable = new ExpressionBuilder(context, source, formatter, '0', limit);
                return formulaEditable;
            }
        };

        // Built once and kept across rebuilds. It copies the formula field, which holds the result
        // when one is shown. The copy is refused while typing, while evaluating or when the result
        // line is empty. It returns false, leaving the long click unconsumed.
        if (this.longClickListener == null) {
            this.longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (ZuiLog.debugEnabled) {
                        ZuiLog.debug(TAG, "onLongClick :: mCurrentState = " + currentState);
                    }

                    if (isInputOrEvaluating()) {
                        ToastUtils.showToast(context, R.string.cannot_copy, Toast.LENGTH_SHORT);
                        return false;
                    }

                    if (clipboard == null) {
                        clipboard = (ClipboardManager) context.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                    }

                    ClipData clip = ClipData.newPlainText("text", formulaField.getText());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }

                    ToastUtils.showToast(context, R.string.copied, Toast.LENGTH_SHORT);
                    AnalyticsEvents.eventTimeStamp("ZCU101");
                    return false;
                }
            };
        }

        this.clearButton = this.findViewById(R.id.clr);
        this.clearButton.setOnLongClickListener(this.longClickListener);
        this.formulaField = this.findViewById(R.id.formula);
        this.formulaField.setOnLongClickListener(this.longClickListener);
        this.resultField = this.findViewById(R.id.result);
        this.resultField.setOnLongClickListener(this.longClickListener);
        this.deleteButton = this.findViewById(R.id.del);
        this.fallbackButton = this.findViewById(R.id.btn_fallback);
        if (this.fallbackButton == null || this.fallbackButton.getVisibility() != View.VISIBLE) {
            this.fallbackButton = this.findViewById(R.id.btn_fallback);
        }
        this.initScienceViews();
        this.setupRotationLockButton();

        // Each function label gets a span over a fixed character range of its string resource. The
        // ranges must be updated if those strings change.
        this.setSecondaryButtonStyle(R.id.fun_arcsin, R.string.arcsin_text,
                1, 2);
        this.setSecondaryButtonStyle( R.id.exp_pow, R.string.pow_text,
                1,  2);
        this.setSecondaryButtonStyle( R.id.exp_pow_power,
                R.string.pow_power_text, 1,  2);
        this.setSecondaryButtonStyle(R.id.fun_sin, R.string.sin_text, 0,
                1);
        this.setSecondaryButtonStyle( R.id.fun_ln,  R.string.ln_text, 0,
                1);
        this.setSecondaryButtonStyle( R.id.fun_log, R.string.log_text,
                0,  1);
        this.setPrimaryButtonStyle( R.id.fun_sqr, R.string.sqr_text,
                3,  5);
        this.setPrimaryButtonStyle( R.id.fun_cube, R.string.cube_text,
                3,  4);
        // The formatter may already exist from shouldClearOnRestore. It is replaced here, and the
        // evaluator is built around it.
        this.formatter = new SymbolMap(this);
        this.evaluator = new ExpressionEvaluator(this.formatter);
        // The state is restored by ordinal and defaults to INPUT. Reordering CalculatorState would
        // change what a saved bundle restores.
        CalculatorState calculatorState = CalculatorState.values()[state.getInt(CURRENT_STATE_KEY,
                CalculatorState.INPUT.ordinal())];
        this.rotationLock = state.getBoolean(ROTATION_LOCK_KEY);
        this.errorResourceId = state.getInt(ERROR_RESOURCE_KEY, -1);
        this.accumulateExpr = state.getString(ACCUMULATE_EXPR_KEY);
        if (ZuiLog.debugEnabled) {
            ZuiLog.debug(TAG, "initViews :: mCurrentHistory = " + currentHistory);
        }
        LinkedList<Span> resultExpr = null;
        String formula = "";
        String result = "";
        if (this.currentHistory != null) {
            if (!TextUtils.isEmpty(this.currentHistory.result)) {
                result = this.currentHistory.result;
            }
            if (!TextUtils.isEmpty(this.currentHistory.formula)) {
                formula = this.formatter.localize(this.currentHistory.formula);
            }
            resultExpr = this.currentHistory.spans;
        }
        this.initOrientationListener();
        this.setState(calculatorState);
        // && binds tighter than ||, so the clear happens when (standard mode and configuration
        // changed) or needsReload holds, and ExprChars accepts the formula as clearable. Otherwise
        // a saved error id restores the error text, and in every other case the saved texts come
        // back.
        if ((this.isStandardCalculator() && configurationChanged || this.needsReload)
                && ExprChars.isClearableExpr(this.context, formula)) {
            ZuiLog.debug(TAG, "initViews :: Do onClear.");
            this.clearAll();
            this.errorResourceId = -1;
        } else if (this.errorResourceId != -1) {
            ZuiLog.debug(TAG, "initViews :: Do onError.");
            this.setResultText(result, resultExpr);
            this.formulaField.setText(this.errorResourceId);
            this.setState(CalculatorState.ERROR);
        } else {
            ZuiLog.debug(TAG, "initViews :: Reset formula expr.");
            this.setResultText(result, resultExpr);
            this.resetFormulaExpr(formula);
        }
        this.formulaField.setEditableFactory(this.editableFactory);
        this.formulaField.addTextChangedListener(this.textWatcher);
        this.formulaField.setOnTextSizeChangeListener(this);
        // A long press on delete goes to this activity's onLongClick, not to the copy listener.
        this.deleteButton.setOnLongClickListener(this);
        if (this.calSwitchView != null) {
            this.updateCalSwitchVisibility();
        }
        if (this.calSwitchView != null && this.isInMultiWindowMode()) {
            this.calSwitchView.setVisibility(View.GONE);
        }
        this.updateScrollable();
        // A landscape start with no other recorded source counts as source 3. Each source is
        // reported once and then reset to 0, so a later rebuild does not report it again.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && this.scienceEntrySource == 0) {
            this.scienceEntrySource = 3;
        }
        switch (this.scienceEntrySource) {
            case 1: {
                AnalyticsEvents.eventScienceMode(1);
                this.scienceEntrySource = 0;
                return;
            }
            case 2: {
                AnalyticsEvents.eventScienceMode(2);
                this.scienceEntrySource = 0;
                return;
            }
            case 3: {
                AnalyticsEvents.eventScienceMode(3);
                this.scienceEntrySource = 0;
            }
        }
    }

    /**
     * Runs during initHistoryViews, before initViews builds the formatter, so on first use it
     * creates one. It returns true only when (standard mode and configuration changed) or
     * needsReload holds, and ExprChars accepts the localized formula as clearable.
     */
    private boolean shouldClearOnRestore(boolean configurationChanged) {
        if (this.formatter == null) {
            this.formatter = new SymbolMap(this);
        }
        String formula = "";
        if (!TextUtils.isEmpty(this.currentHistory.formula)) {
            formula = this.formatter.localize(this.currentHistory.formula);
        }
        if ((!this.isStandardCalculator() || !configurationChanged) && !this.needsReload) {
            return false;
        }
        return ExprChars.isClearableExpr(this.context, formula);
    }

    /**
     * The new mode is taken from the toggle's current label, not from isDegreeMode. The two are
     * kept equal by updateToggleLabels.
     */
    private void onDegRadToggle(View view) {
        this.playFeedback();
        if (this.sciToggleButton.getText().toString().trim().equals(getString(R.string.mode_deg))) {
            this.degLabel.setText(R.string.mode_rad);
            this.sciToggleButton.setText(R.string.mode_rad);
            isDegreeMode = false;
        } else {
            this.degLabel.setText(R.string.mode_deg);
            this.sciToggleButton.setText(R.string.mode_deg);
            isDegreeMode = true;
        }
    }

    /**
     * Keys that do not accumulate, and any key pressed outside RESULT, clear accumulateFlag and
     * append their text. In RESULT, standard mode and scientific mode in multi-window set the
     * flag, but append only if an accumulated expression exists. Scientific mode outside
     * multi-window clears the flag and appends nothing.
     */
    private void onKeyButtonClick(CharSequence text, boolean accumulate) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.info(TAG, "onButtonClick :: mCurrentState = " + this.currentState);
        }
        this.playFeedback();
        if (!accumulate || CalculatorState.RESULT != this.currentState) {
            this.accumulateFlag = false;
        } else if (this.isStandardCalculator()) {
            this.accumulateFlag = true;
            if (TextUtils.isEmpty(this.accumulateExpr)) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG,
                            "onButtonClick: Standard calculator don't have accumulate, not support accumulate");
                    return;
                }
                return;
            }
        } else if (!this.isMultiWindowActive()) {
            this.accumulateFlag = false;
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.warn(TAG,
                        "onButtonClick: Science calculator not support accumulate");
                return;
            }
            return;
        } else {
            this.accumulateFlag = true;
            if (TextUtils.isEmpty(this.accumulateExpr)) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG,
                            "onButtonClick: Standard calculator don't have accumulate, not support accumulate");
                }
                return;
            }
        }
        // A null text only plays feedback and updates the flag.
        if (text != null) {
            this.appendButtonText(null, text);
        }
    }

    /**
     * Removes a whole token from the end of the formula rather than one character. Each deletion
     * also clears the result line, and goes through the text watcher to INPUT.
     */
    public void onDelete() {

        ZuiLog.verbose(TAG, "onDelete ::");

        Editable editableText = formulaField.getEditableText();
        if (editableText == null) {
            ZuiLog.debug(TAG, "onDelete :: formulaText is  null ");
            return;
        }

        final int length = editableText.length();
        // A single character is cleared with setText, which also runs the text watcher. An empty
        // formula is left untouched.
        if (length == 1) {
            formulaField.setText("");
            clearResultText();
            hideScienceDeg();
            return;
        } else if (length > 0) {

            String expr = editableText.toString();
            ZuiLog.debug(TAG, "onDelete :: expr = " + expr);

            // Matches "log" plus digits, optionally grouped by commas, plus "(" at the end. For
            // "2+log10(" the match is "log10(", so six characters are removed.
            String pattern = "log(\\d+[,])*(\\d+)\\(" + "$";
            Matcher matcher = Pattern.compile(pattern).matcher(expr);

            if (matcher.find()) {
                if (matcher.group() != null) {
                    ZuiLog.debug(TAG, "onDelete :: group " + matcher.group());
                    editableText.delete(length - matcher.group().length(),
                            length);
                }
            } else if (expr.endsWith("ln(")) {
                editableText.delete(length - 3, length);
            } else if (expr.endsWith("sin(") || expr.endsWith("cos(") || expr
                    .endsWith("tan(")) {
                editableText.delete(length - 4, length);
            } else if ((expr.endsWith("EE")
                    || expr.endsWith("3√")
                    || expr.endsWith("2√")
                    || expr.endsWith("^2"))
                    || expr.endsWith("^3")) {
                editableText.delete(length - 2, length);
            } else if (expr.endsWith("log")) {
                editableText.delete(length - 3, length);
            } else if (expr.endsWith("^(-1)")) {
                editableText.delete(length - 5, length);
            } else {
                editableText.delete(length - 1, length);
            }

            clearResultText();
            hideScienceDeg();
        }
    }

    /**
     * Standard mode, or multi-window outside desktop mode, counts as standard here. Appending the
     * accumulated expression changes the formula, so the text watcher switches a shown result to
     * INPUT and the check below then starts an evaluation.
     */
    public void onEquals() {
        Log.d(TAG, "onEquals :: isStandardCalculator() = " + isStandardCalculator()
                + ", isSupportInMultiWindowMode = " + isMultiWindowActive());
        boolean isStandard = isStandardCalculator()
                || (isMultiWindowActive() && !DeviceUtils.isDesktopMode());
        Log.v(TAG, "onEquals :: canAccumulate = " + this.accumulateFlag + ", isStandard = "
                + isStandard + ", mAccumulateExpr = " + this.accumulateExpr);
        if (isStandard && this.accumulateFlag) {
            String expr = this.accumulateExpr;
            if (!TextUtils.isEmpty(expr)) {
                this.formulaField.append(expr);
            }
        }
        // Closes open parentheses before the state test, so the closed formula is both shown and
        // evaluated.
        this.appendClosingParens(this.formulaField);
        // Evaluation starts only from INPUT. The next accumulated expression is read from the
        // lexer before the formula is sent off, and the evaluator reports back through onResult.
        if (this.currentState == CalculatorState.INPUT) {
            this.setState(CalculatorState.EVALUATE);
            ExprEditor lexer = this.formulaEditable.getLexer();
            this.accumulateExpr = lexer.getLastAccumulateExpr();
            this.evaluator.evaluate(lexer.toExprString(isDegreeMode), this);
        }

        this.disableScienceButton();
    }

    /**
     * Builds a new dialog for each long press. The chosen item is handled by handleHistoryMenuItem
     * together with the captured position.
     */
    protected void showHistoryMenu(View view, final int position) {
        String[] stringArray = this.getResources().getStringArray(R.array.history_long_press_menu);
        FloatDialog.FloatDialogBuilder builder = new FloatDialog.FloatDialogBuilder(this.context);
        builder.setBackground(new ColorDrawable(Color.TRANSPARENT));
        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ZuiLog.info(TAG, "onDismiss :: Float menu dialog dismiss");
            }
        });
        builder.setItems(stringArray, (dialogInterface, item) -> Calculator.this.handleHistoryMenuItem(position, dialogInterface, item));
        this.floatDialog = builder.create();
        if (this.floatDialog.isShowing()) {
            this.floatDialog.hide();
        }
        this.floatDialog.showAnchoredTo(view);
        AnalyticsEvents.eventTimeStamp("ZCU103");
    }

    /**
     * Called before any text is appended. On a shown result, a digit, point, parenthesis, listed
     * function, e or π starts a new expression by clearing both fields. Anything else, such as an
     * operator, keeps the result as the left operand: after "5", pressing "7" gives "7", while "+"
     * gives "5+". An error display is then wiped by clearErrorInfo.
     */
    public void prepareInput(CharSequence charSequence) {
        hideScienceDeg();
        if (this.currentState == CalculatorState.RESULT) {
            switch (charSequence.toString()) {
                case "0":
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                case ".":
                case "(":
                case ")":
                case "ln":
                case "2\u221a":
                case "3\u221a":
                case "log10":
                case "sin":
                case "cos":
                case "tan":
                case "e":
                case "\u03c0":
                    formulaField.setText("");
                    resultField.setText("");
                    break;
            }
        }
        clearErrorInfo();
    }

    /**
     * As the panel starts closing, any menu is closed and the list stops taking touches.
     */
    @Override
    public void onSlideUp() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "onTopViewClosing :: ");
        }
        this.dismissFloatDialog();
        this.historyRecycler.setEnabled(false);
    }

    /**
     * The spans are taken first, because showResult rewrites the formula field and the factory
     * then builds a new ExpressionBuilder. If input resumed during evaluation, the result only
     * goes to the result line. Otherwise an error, a non-empty result or an empty result is
     * handled. addHistory then saves only when a result or error is shown.
     */
    @Override
    public void onResult(String expr, String result, int errorResId) {
        ZuiLog.verbose(TAG, "onEvaluate :: expr = " + expr + ", result = " + result
                + ", errorResourceId =" + errorResId);
        this.errorResourceId = -1;
        LinkedList<Span> spans = null;
        if (this.formulaEditable != null) {
            spans = this.formulaEditable.getSpans();
        }
        if (currentState == CalculatorState.INPUT) {
            resultField.setText(result);
        } else if (errorResId != -1) {
            showError(errorResId);
            this.errorResourceId = errorResId;
        } else if (!TextUtils.isEmpty(result)) {
            showResult(result);
        } else if (this.currentState == CalculatorState.EVALUATE) {
            boolean isStandard = isStandardCalculator()
                    || (isMultiWindowActive() && !DeviceUtils.isDesktopMode());
            if (!isStandard) {
                currentState = CalculatorState.RESULT;
                formulaField.requestFocus();
                return;
            }
            setState(CalculatorState.INPUT);
        }
        addHistory(spans);
        formulaField.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Both codes are handled as KEYCODE_ENTER on key up only. Down events are consumed, so the
        // key is not processed twice.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_ENTER, keyEvent);
            }
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SPACE
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * The panel is closed: the switch may show again, the list is disabled, and on a pad the
     * divider is removed.
     */
    @Override
    public void onScrolledToTop() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "onTopViewClose :: ");
        }
        this.topViewOpened = false;
        if (this.historyAdapter.getItemCount() == 0) {
            this.historyLayout.setScrollable(false);
        }
        this.updateCalSwitchVisibility();
        this.historyEmptyView.setVisibility(View.INVISIBLE);
        this.historyAdapter.setStateMode(4);
        this.historyRecycler.setEnabled(false);
        if (this.isPad) {
            this.historyRecycler.removeItemDecoration(this.dividerDecoration);
        }
    }

    @Override
    public void onScrollProgress(float progress) {

    }

    /**
     * The list accepts touches only once the panel is fully open.
     */
    @Override
    public void onScrolledToBottom() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "onTopViewOpen :: ");
        }
        this.topViewOpened = true;
        historyRecycler.setEnabled(true);
        AnalyticsEvents.eventTimeStamp("ZCU102");
    }

    /**
     * The panel is opening: the switch and any menu go away, the empty-state view is shown and, on
     * a pad, the divider is added once.
     */
    @Override
    public void onSlideDown() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "onTopViewOpening :: ");
        }
        this.dismissFloatDialog();
        if (this.calSwitchView != null) {
            this.calSwitchView.setVisibility(View.INVISIBLE);
        }
        historyEmptyView.setVisibility(View.VISIBLE);
        this.historyAdapter.setStateMode(0);
        historyRecycler.setEnabled(false);
        if (this.isPad && this.historyRecycler.getItemDecorationCount() == 0) {
            this.historyRecycler.addItemDecoration(this.dividerDecoration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ZuiLog.info(TAG, "onActivityResult :: requestCode = " + requestCode + ", resultCode = " + resultCode
                + ", data = " + intent);
        // Only RESULT_OK with data removes the rows the editor deleted.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            List<History> deletedHistories = (List<History>) intent.getSerializableExtra("mDeleteHistories");
            if (deletedHistories != null && !deletedHistories.isEmpty()) {
                historyAdapter.removeItems(deletedHistories);
            }
        }
    }

    /**
     * After default handling, a landscape session on API levels above R also calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean isAboveR = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
        if (this.switchOrientation == Configuration.ORIENTATION_LANDSCAPE && isAboveR) {
            this.finish();
        }
    }

    /**
     * Digit, point and unlisted buttons append their label. Operators, delete and the fallback
     * equals go through keyboardHelper as key codes, the same path as hardware keys. Function
     * buttons append a string resource. The DEG/RAD toggle is ignored here because it has its own
     * click listener.
     */
    public void onButtonClick(View view) {
        this.playFeedback();
        CharSequence charSequence = null;
        switch (view.getId()) {
            case R.id.clear_all: {
                this.clearAll();
                return;
            }
            case R.id.first: {
                appendButtonText(view, charSequence);
                return;
            }
            case R.id.second: {
                appendButtonText(view, charSequence);
                return;
            }
            case R.id.third: {
                appendButtonText(view, charSequence);
                return;
            }
            case R.id.fourth: {
                appendButtonText(view, charSequence);
                return;
            }
            case R.id.dec_point:
            case R.id.digit_zero: {
                appendButtonText(view, charSequence);
                return;
            }

            case R.id.del: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_DEL, null);
                return;
            }

            case R.id.btn_fallback: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_NUMPAD_EQUALS, null);
                return;
            }
            case R.id.fun_cos: {
                onFunctionButton(view);
                return;
            }
            case R.id.fun_tan: {
                onFunctionButton(view);
                return;
            }
            case R.id.fun_arccos: {
                onFunctionButton(view);
                return;
            }
            case R.id.fun_arctan: {
                onFunctionButton(view);
                return;
            }
            // The button label decides what prepareInput clears, while the appended text comes
            // from a string resource, which may differ from the label.
            case R.id.fun_sqr: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.sqr) + "(");
                return;
            }
            case R.id.fun_cube: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.cube) + "(");
                return;
            }
            case R.id.op_add: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_PLUS, null);
                return;
            }
            case R.id.fun_ln: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.ln));
                return;
            }
            case R.id.exp_pow: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.pow));
                return;
            }
            case R.id.deg_rad_toggle: {
                return;
            }
            case R.id.op_div: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_NUMPAD_DIVIDE, null);
                return;
            }
            case R.id.exp_inverse: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.inverse));
                return;
            }
            case R.id.op_mul: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, null);
                return;
            }
            case R.id.exp_sci: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.sci));
                return;
            }
            case R.id.exp_pow_power: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.pow_power));
                return;
            }
            case R.id.fun_log:
                this.prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.log));
                return;
            case R.id.exp_const: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.const_value));
                return;
            }
            // Sine and arcsine show the DEG/RAD controls directly, without the isFunctionInput
            // test used for the other functions.
            case R.id.fun_sin: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.sin));
                showScienceButtons();
                return;
            }
            case R.id.fun_arcsin: {
                prepareInput(((Button) view).getText());
                formulaField.append(this.getString(R.string.arcsin));
                showScienceButtons();
                return;
            }
            case R.id.op_sub: {
                keyboardHelper.handleKeyCode(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, null);
                return;
            }
            default: {
                appendButtonText(view, charSequence);
            }
            break;
        }
    }

    /**
     * Rebuilds in place instead of recreating the activity. The state is snapshotted with the save
     * keys before initViews replaces the views, and the text watcher is detached from the old
     * formula field, since initViews attaches it to the new one.
     */
    @Override
    @TargetApi(23)
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.dismissFloatDialog();
        Log.v(TAG, "onConfigurationChanged :: newConfig = " + configuration);
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.verbose(TAG, "onConfigurationChanged :: newConfig.orientation = "
                    + configuration.orientation);
            ZuiLog.verbose(TAG,
                    "onConfigurationChanged :: mSwitchOrientation = " + this.switchOrientation);
            ZuiLog.verbose(TAG,
                    "onConfigurationChanged :: mBtnRotationLock = " + this.rotationLock);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_STATE_KEY, this.currentState.ordinal());
        bundle.putParcelable(CURRENT_HISTORY_KEY, this.currentOrNewHistory());
        bundle.putBoolean(ROTATION_LOCK_KEY, this.rotationLock);
        bundle.putInt(ERROR_RESOURCE_KEY, this.errorResourceId);
        bundle.putString(ACCUMULATE_EXPR_KEY, this.accumulateExpr);
        try {
            if (this.formulaField != null) {
                this.formulaField.removeTextChangedListener(this.textWatcher);
            }
        } catch (Exception ignored) {
        }
        this.initViews(bundle, true);
    }

    /**
     * The context, database and pad flag are set before initViews, which uses them for the layout
     * and the history list. An entry source set by the intent is reported at the end of initViews.
     * The key listener and the sound pool are set up after the views exist.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        ZuiLog.verbose(TAG, "onCreate :: savedInstanceState = " + bundle);
        super.onCreate(bundle);
        this.context = this;
        this.historyDatabase = new HistoryDao(this);
        this.isPad = DeviceUtils.isPad();
        this.handleIntentAction(this.getIntent());
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        registerRotationObserver();
        this.initViews(bundle, false);
        this.initKeyHandler();
        this.initSoundPool();
    }

    /**
     * Releases the rotation observer, the sound pool, the dialog and the text watcher. Failures
     * while detaching the watcher are ignored.
     */
    @Override
    protected void onDestroy() {
        ZuiLog.info(TAG, "onDestroy ::");
        super.onDestroy();
        unregisterRotationObserver();
        this.soundPool.release();
        this.dismissFloatDialog();
        try {
            this.formulaField.removeTextChangedListener(this.textWatcher);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every key-up is passed to keyboardHelper and then to the default handling. Enter never
     * arrives here, because dispatchKeyEvent consumes it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        keyboardHelper.handleKeyCode(keyCode, keyEvent);
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * A long press on delete starts the repeat chain after 100 ms and consumes the event. Message
     * 1 keeps repeating while the button stays pressed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.del) {
            this.handler.sendEmptyMessageDelayed(1, 100L);
            return true;
        }
        return false;
    }

    /**
     * Without a switch in the layout, the orientation listener is turned off. With one, the switch
     * stays hidden while the history list is active, and the listener may be enabled again,
     * subject to the checks in switchOrientationListener.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.i(TAG, "onMultiWindowModeChanged :: isSupportInMultiWindowMode = " + isInMultiWindowMode);
        if (this.calSwitchView == null) {
            switchOrientationListener(false);
        } else {
            if (this.historyRecycler.isEnabled()) {
                this.calSwitchView.setVisibility(View.INVISIBLE);
            } else {
                updateCalSwitchVisibility();
            }
            switchOrientationListener(true);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Lets a running instance take the SCIENCE action as well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntentAction(intent);
    }

    /**
     * The sensor listener runs only while the activity is in front; onResume enables it again if
     * allowed.
     */
    @Override
    protected void onPause() {
        ZuiLog.info(TAG, "onPause ::");
        super.onPause();
        if (this.orientationListener != null) {
            ZuiLog.debug(TAG, "onPause :: mOrientationEventListener -> disable");
            this.orientationListener.disable();
        }
    }

    @Override
    protected void onRestart() {
        ZuiLog.info(TAG, "onRestart :: ");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ZuiLog.info(TAG, "onResume ::");
        super.onResume();
        this.updateOrientationListener();
        this.updateCalSwitchVisibility();
    }

    /**
     * Saves the same values under the same keys as onConfigurationChanged, so initViews restores
     * both cases the same way.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        ZuiLog.info(TAG, "onSaveInstanceState :: ");
        if (this.animator != null) {
            this.animator.end();
        }
        super.onSaveInstanceState(bundle);
        bundle.putInt(CURRENT_STATE_KEY, this.currentState.ordinal());
        bundle.putParcelable(CURRENT_HISTORY_KEY, this.currentOrNewHistory());
        bundle.putBoolean(ROTATION_LOCK_KEY, this.rotationLock);
        bundle.putInt(ERROR_RESOURCE_KEY, this.errorResourceId);
        bundle.putString(ACCUMULATE_EXPR_KEY, this.accumulateExpr);
    }

    @Override
    protected void onStart() {
        ZuiLog.info(TAG, "onStart :: ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        ZuiLog.info(TAG, "onStop ::");
        super.onStop();
    }

    /**
     * Any touch or key ends a running animator at once.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (this.animator != null) {
            this.animator.end();
        }
    }

    /**
     * Portrait, as tracked in switchOrientation, means the standard calculator; any other value
     * means scientific.
     */
    public boolean isStandardCalculator() {
        return this.switchOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * An empty result line also counts, which blocks copying and history saving when there is
     * nothing to save.
     */
    boolean isInputOrEvaluating() {
        return CalculatorState.INPUT == this.currentState
                || CalculatorState.EVALUATE == this.currentState
                || TextUtils.isEmpty(this.resultField.getText());
    }

    /**
     * Maximum formula size for the ExpressionBuilder and the reformat check: 16 in landscape, 10
     * otherwise.
     */
    private int getFormulaLimit() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 16 : 10;
    }

    private void initKeyHandler() {
        keyboardHelper.setOnKeyDownListener((text, accumulate) -> Calculator.this.onKeyButtonClick(text, accumulate));
    }

    /**
     * Fullscreen is used only for the scientific calculator outside multi-window.
     */
    private boolean shouldUseFullscreen() {
        return !isStandardCalculator() && !isMultiWindowActive();
    }

    /**
     * Within 15 degrees of 90 or 270. Example: 100 counts, 110 does not.
     */
    private boolean isLandscapeRange(int orientation) {
        return orientation >= 75 && orientation <= 105 || orientation >= 255 && orientation <= 285;
    }

    /**
     * Within 15 degrees of 0/360 or 180. The two ranges near 0 cover the wrap-around.
     */
    private boolean isPortraitRange(int orientation) {
        return orientation >= 165 && orientation <= 195 || orientation >= 345 && orientation <= 360
                || orientation >= 0 && orientation <= 15;
    }

    /**
     * Read when the adapter is built, after calSwitchView has been looked up in the new layout.
     */
    private boolean shouldShowSwitch() {
        return switchOrientation == Configuration.ORIENTATION_PORTRAIT && calSwitchView != null;
    }

    private boolean isMultiWindowActive() {
        return isInMultiWindowMode();
    }

    /**
     * Auto-rotate counts as on only when the setting reads 1; a missing setting reads 0.
     */
    private boolean isAutoRotateEnabled() {
        return getAccelerometerRotation() == 1;
    }

    /**
     * Any load-complete callback sets the flag that playInputSound checks.
     */
    private void onSoundLoaded(SoundPool pool, int sampleId, int status) {
        soundLoaded = true;
    }

    public void appendToFormula(CharSequence charSequence) {
        this.formulaField.append(charSequence);
    }

    @Override
    public void onTextSizeChange(TextView textView, float textSize) {
    }

    /**
     * Ordinals are stored in bundles, so the order of these values is part of the saved state.
     */
    private enum CalculatorState {
        INPUT,
        EVALUATE,
        RESULT,
        ERROR
    }
}

/*
 * Hosts an on-screen keyboard that edits a bound EditText through one of two input panels inflated
 * from a shared layout: the number panel when the type is 1, and the standard panel otherwise.
 * Each key press on the active panel comes back through the callbacks set in
 * bindKeyboardListeners. For characters and delete, a client listener runs first and can consume
 * the press by returning true; otherwise the text is edited here. A TextWatcher on the field
 * truncates over-long text and reports each change to the panel. Haptic and sound requests go to a
 * client listener if one is set; otherwise they go to the built-in vibration and click sound, each
 * gated by a flag and a system setting. refreshLayout reruns after each change to the type, the
 * bound field or the pucker setting, reapplying margins, visibility and length limits.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import util.DeviceUtils;
import util.HapticHelper;
import zui.platform.R;

public class KeyboardViewX extends LinearLayout {

    private Context mContext;
    private LinearLayout mRootLayout;
    private RelativeLayout mTopLayout;
    private RelativeLayout mContentLayout;
    private RelativeLayout mBottomLayout;
    private ImageView mImageViewPucker;
    private KeyboardInputPanel mKeyboardView;
    private EditText mEditText;
    /**
     * 1 selects the number panel and any other value selects the standard one, but only exactly 0
     * receives the extra bottom margin in landscape without a navigation bar.
     */
    private int mKeyboardType = 0;
    private int mEditTextMinLength = 0;
    /**
     * Integer.MAX_VALUE means onInputTextChanged never truncates, and the number panel treats that
     * same value as a cue to read the field's LengthFilter.
     */
    private int mEditTextMaxLength = Integer.MAX_VALUE;
    /**
     * Starts true here, but initialize reads the XML attribute with a default of false, so an
     * inflated view without the attribute hides the pucker.
     */
    private boolean mPuckerShow = true;
    private boolean mKeyPressVibration = true;
    private boolean mKeyPressPlaySound = true;
    private DeletePressListener mDeletePressListener;
    private DonePressListener mDonePressListener;
    private CharPressListener mCharPressListener;
    private HapticFeedbackListener mHapticFeedbackListener;
    private PlaySoundEffectListener mPlaySoundEffectListener;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    /**
     * Both flags are copies of the system sound-effect and haptic settings, taken once by
     * loadSystemSettings; a missing setting reads as 0, so the flag is off.
     */
    private boolean mSoundEffectsEnabled;
    private boolean mHapticFeedbackEnabled;
    private AudioManager mAudioManager;
    private WindowManager mWindowManager;
    private HapticHelper mHapticKeyboardSender;

    public KeyboardViewX(Context context) {
        this(context, null);
    }

    public KeyboardViewX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardViewX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mHapticKeyboardSender = new HapticHelper(mContext);

        // defStyle is passed as the default style attribute. Attributes are read before setUp
        // because findViews chooses the panel from mKeyboardType.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KeyboardViewX, defStyle, 0);
        mKeyboardType = a.getInteger(R.styleable.KeyboardViewX_keyboard_type, 0);
        mEditTextMinLength = a.getInteger(R.styleable.KeyboardViewX_keyboard_editTextMinLength, 0);
        mEditTextMaxLength = a.getInteger(R.styleable.KeyboardViewX_keyboard_editTextMaxLength, Integer.MAX_VALUE);
        mPuckerShow = a.getBoolean(R.styleable.KeyboardViewX_keyboard_showPucker, false);
        mKeyPressVibration = a.getBoolean(R.styleable.KeyboardViewX_keyboard_keyPressVibration, true);
        mKeyPressPlaySound = a.getBoolean(R.styleable.KeyboardViewX_keyboard_keyPressPlaySound, true);
        a.recycle();

        // setUp must come before refreshLayout, which needs the inflated layouts and the chosen
        // panel; loadSystemSettings only fills flags that are read at key-press time.
        setUp();
        loadSystemSettings();
        refreshLayout();
    }

    /**
     * The watcher is removed before it is added, so binding the same EditText twice never
     * registers it twice, and it leaves a field bound before. A null EditText is still passed on
     * to the panel.
     */
    public void setBindEditText(EditText editText) {
        if (mEditText != null) {
            mEditText.removeTextChangedListener(textWatcher);
        }
        mEditText = editText;
        if (mEditText != null) {
            mEditText.setShowSoftInputOnFocus(false);
            mEditText.removeTextChangedListener(textWatcher);
            mEditText.addTextChangedListener(textWatcher);
        }

        if (mKeyboardView != null) {
            mKeyboardView.setBindEditText(editText);
        }

        refreshLayout();
    }

    /**
     * When the type changes, switchKeyboardView hides the old panel, and the refreshLayout that
     * follows makes the new one visible through updateLengthLimits.
     */
    public void setKeyboardType(int keyboardType) {
        switchKeyboardView(keyboardType);
        refreshLayout();
    }

    /**
     * Showing runs the in-animation, while hiding sets GONE at once without the out-animation,
     * unlike hide().
     */
    public void setKeyboardVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            startAnimation(mAnimationIn);
        }
    }

    public void setImageViewPuckerShow(boolean show) {
        mPuckerShow = show;
        refreshLayout();
    }

    /**
     * Negative values become 0, and updateLengthLimits then lifts the maximum to the minimum when
     * needed; for example, max 2 with min 4 ends as 4.
     */
    public void setEditTextMaxLength(int maxLength) {
        mEditTextMaxLength = maxLength < 0 ? 0 : maxLength;
        updateLengthLimits();
    }

    public void setEditTextMinLength(int minLength) {
        mEditTextMinLength = minLength < 0 ? 0 : minLength;
        updateLengthLimits();
    }

    /**
     * Read on each key press, so the change applies from the next press; it affects only the
     * built-in vibration, not a client HapticFeedbackListener.
     */
    public void setKeyPressVibrationEnabled(boolean enabled) {
        mKeyPressVibration = enabled;
    }

    public void setKeyPressPlaySoundEnabled(boolean enabled) {
        mKeyPressPlaySound = enabled;
    }

    public void setOnKeyDeletePressListener(DeletePressListener listener) {
        mDeletePressListener = listener;
    }

    public void setOnKeyDonePressListener(DonePressListener listener) {
        mDonePressListener = listener;
    }

    public void setOnKeyCharPressListener(CharPressListener listener) {
        mCharPressListener = listener;
    }

    public void setOnKeyPressPlaySoundEffectListener(PlaySoundEffectListener listener) {
        mPlaySoundEffectListener = listener;
    }

    public void setOnKeyPressHapticFeedbackListener(HapticFeedbackListener listener) {
        mHapticFeedbackListener = listener;
    }

    /**
     * GONE is set only by the out-animation's end listener, so nothing happens when the view is
     * already hidden or the animation is absent.
     */
    public void hide() {
        if (getVisibility() == VISIBLE && mAnimationOut != null) {
            startAnimation(mAnimationOut);
        }
    }

    /**
     * The in-animation sets VISIBLE when it starts and the out-animation sets GONE when it ends,
     * which ties visibility to the animations started by setKeyboardVisible and hide.
     */
    private void initAnimations() {
        mAnimationIn = AnimationUtils.loadAnimation(mContext, R.anim.keyboardx_view_anim_in);
        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mAnimationOut = AnimationUtils.loadAnimation(mContext, R.anim.keyboardx_view_anim_out);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void setUp() {
        findViews();
        initAnimations();
    }

    private void findViews() {
        // Inflating into this view makes both panels children of it; only the one matching
        // mKeyboardType becomes mKeyboardView and gets the callbacks.
        LayoutInflater.from(mContext).inflate(R.layout.keyboardx_view, this);

        mRootLayout = (LinearLayout) findViewById(R.id.keyboardx_layout);
        mTopLayout = (RelativeLayout) findViewById(R.id.keyboardx_top_layout);
        mContentLayout = (RelativeLayout) findViewById(R.id.keyboardx_content_layout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.keyboardx_bottom_layout);

        mImageViewPucker = (ImageView) findViewById(R.id.keyboardx_view_pucker);
        if (mImageViewPucker != null) {
            mImageViewPucker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPuckerClick();
                }
            });
        }

        if (mKeyboardType == 1) {
            mKeyboardView = (KeyboardInputPanel) findViewById(R.id.number_keyboard_view);
        } else {
            mKeyboardView = (KeyboardInputPanel) findViewById(R.id.standard_keyboard_view);
        }

        bindKeyboardListeners();
    }

    /**
     * Each panel callback is routed to a handler here that applies the listener-first,
     * default-second order; with no panel found, nothing is wired.
     */
    private void bindKeyboardListeners() {
        if (mKeyboardView == null) {
            return;
        }

        mKeyboardView.setOnKeyDeletePressListener(new KeyboardInputPanel.KeyDeletePressListener() {
            @Override
            public boolean onDelete() {
                return onDeletePressed();
            }
        });

        mKeyboardView.setOnKeyDonePressListener(new KeyboardInputPanel.KeyDonePressListener() {
            @Override
            public boolean onDone() {
                return onDonePressed();
            }
        });

        mKeyboardView.setOnKeyCharPressListener(new KeyboardInputPanel.KeyCharPressListener() {
            @Override
            public boolean onKeyChar(String key) {
                return onCharPressed(key);
            }
        });

        mKeyboardView.setOnKeyPressHapticFeedbackListener(new KeyboardInputPanel.HapticFeedbackListener() {
            @Override
            public void onHapticFeedback() {
                onHapticFeedbackRequested();
            }
        });

        mKeyboardView.setOnKeyPressPlaySoundEffectListener(new KeyboardInputPanel.PlaySoundEffectListener() {
            @Override
            public void onPlaySoundEffect() {
                onPlaySoundRequested();
            }
        });
    }

    private void loadSystemSettings() {
        mSoundEffectsEnabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0;
        mHapticFeedbackEnabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    /**
     * Over-long text is cut to its first mEditTextMaxLength characters with the cursor at the end;
     * with a max of 6, a 7-character text keeps 6 characters and the selection is set to 6.
     * setText fires this watcher again with the shorter text.
     */
    private void onInputTextChanged(CharSequence seq) {
        int len = seq.length();
        if (len > mEditTextMaxLength) {
            mEditText.setText(seq.subSequence(0, mEditTextMaxLength));
            mEditText.setSelection(mEditTextMaxLength);
        }

        if (mKeyboardView != null) {
            mKeyboardView.setInputText(seq);
        }
    }

    /**
     * Keeps the maximum at or above the minimum before pushing both to the panel, whose setters
     * each refresh its key states.
     */
    private void updateLengthLimits() {
        if (mEditTextMaxLength < mEditTextMinLength) {
            mEditTextMaxLength = mEditTextMinLength;
        }

        // Setting the panel VISIBLE here undoes a dismissPanel() from an earlier type switch, so a
        // panel that is switched back to reappears.
        if (mKeyboardView != null) {
            mKeyboardView.setEditTextMinLength(mEditTextMinLength);
            mKeyboardView.setEditTextMaxLength(mEditTextMaxLength);
            ((View) mKeyboardView).setVisibility(VISIBLE);
        }

        if (mImageViewPucker != null) {
            mImageViewPucker.setVisibility(mPuckerShow ? VISIBLE : GONE);
        }
    }

    /**
     * The boolean result goes back to the panel; the number panel ignores it.
     */
    private boolean onCharPressed(String key) {
        if (mCharPressListener != null && mCharPressListener.onCharPress(key)) {
            return true;
        }
        return onKeyInput(key);
    }

    /**
     * Without a consuming listener, only a selection is removed. With no selection this returns
     * false, and the number panel then falls back to dispatching a KEYCODE_DEL event.
     */
    private boolean onDeletePressed() {
        if (mDeletePressListener != null && mDeletePressListener.onDeletePress()) {
            return true;
        }
        return deleteSelection();
    }

    /**
     * Always returns false, whether or not a listener is set.
     */
    private boolean onDonePressed() {
        if (mDonePressListener != null) {
            mDonePressListener.onDonePress();
        }
        return false;
    }

    /**
     * A set listener replaces the built-in vibration entirely rather than adding to it.
     */
    private void onHapticFeedbackRequested() {
        if (mHapticFeedbackListener != null) {
            mHapticFeedbackListener.onHapticFeedback();
            return;
        }
        performVibration();
    }

    /**
     * A set listener replaces the built-in click sound in the same way.
     */
    private void onPlaySoundRequested() {
        if (mPlaySoundEffectListener != null) {
            mPlaySoundEffectListener.onPlaySoundEffect();
            return;
        }
        playClickSound();
    }

    /**
     * A selection is replaced by the key, and with no selection the key is inserted at the cursor;
     * for example, "1234" with 2..4 selected and key "7" gives "127".
     */
    private boolean onKeyInput(String textToAppend) {
        if (replaceSelection(textToAppend)) {
            return true;
        }
        return insertText(textToAppend);
    }

    private boolean deleteSelection() {
        return replaceSelection("");
    }

    /**
     * Null or empty text returns false, so onKeyInput reports the key as not handled.
     */
    private boolean insertText(String text) {
        if (mEditText == null || TextUtils.isEmpty(text)) {
            return false;
        }
        int start = mEditText.getSelectionStart();
        Editable editable = mEditText.getText();
        if (editable == null) {
            return false;
        }
        editable.insert(start, text);
        return true;
    }

    /**
     * Acts only when the field has a selection. After the replacement the cursor goes to the end
     * of the whole text, not to the end of the replacement: "1234" with 1..3 replaced by "9" gives
     * "194" with the cursor at 3.
     */
    private boolean replaceSelection(String replacement) {
        if (mEditText == null || mEditText.getText() == null) {
            return false;
        }
        if (!mEditText.hasSelection()) {
            return false;
        }
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        mEditText.getText().replace(start, end, replacement);
        mEditText.setSelection(mEditText.getText() != null ? mEditText.getText().length() : 0);
        return true;
    }

    private void onPuckerClick() {
        hide();
    }

    // Password fields try the haptic helper first, then fall back to the view's haptic feedback.
    private boolean performVibration() {
        // Both the per-view flag and the system haptic setting must be on; the IGNORE flags below
        // then bypass the view and global checks, since those were already made here.
        if (mKeyPressVibration && mHapticFeedbackEnabled) {
            if (mEditText != null) {
                int inputType = mEditText.getInputType() & InputType.TYPE_MASK_VARIATION;
                // Only the variation is compared, so a text field with either password variation
                // takes the helper path.
                if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    if (sendKeyEvent(false)) {
                        return true;
                    }
                }
            }
            return performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return false;
    }

    /**
     * down is passed through to the helper with otherwise fixed arguments; a false result sends
     * performVibration on to performHapticFeedback.
     */
    private boolean sendKeyEvent(boolean down) {
        if (mHapticKeyboardSender == null) {
            return false;
        }
        return mHapticKeyboardSender.vibrate(2, 41, 41, 30, 30, -1, down);
    }

    /**
     * Returns true only when a click was requested from AudioManager, which needs both the flag
     * and the system setting to be on.
     */
    private boolean playClickSound() {
        if (mKeyPressPlaySound && mSoundEffectsEnabled) {
            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            return true;
        }
        return false;
    }

    private void refreshLayout() {
        updateLayout();
        updateLengthLimits();
    }

    /**
     * dismissPanel() is called on the outgoing panel only when the type actually changes, and
     * before the field is switched to the new panel.
     */
    private void switchKeyboardView(int keyboardType) {
        if (mKeyboardType != keyboardType) {
            mKeyboardType = keyboardType;
            if (mKeyboardView != null) {
                mKeyboardView.dismissPanel();
            }
        }

        if (mKeyboardType == 1) {
            mKeyboardView = (KeyboardInputPanel) findViewById(R.id.number_keyboard_view);
        } else {
            mKeyboardView = (KeyboardInputPanel) findViewById(R.id.standard_keyboard_view);
        }
        mKeyboardView.setBindEditText(mEditText);

        bindKeyboardListeners();
    }

    /**
     * Tablet mode, display rotation and navigation-bar presence are read afresh on every call.
     */
    private void updateLayout() {
        boolean tablet = DeviceUtils.isTabletMode();
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        boolean hasNavigationBar = DeviceUtils.hasNavigationBar();

        updateRootLayoutMargins(rotation, tablet, hasNavigationBar);
        updateTopLayout();
        updateBottomLayout(tablet, rotation, hasNavigationBar);
    }

    /**
     * Margins change only when there is no navigation bar. In ROTATION_90 the end margin is
     * skipped on tablets, while in ROTATION_270 it is set on any device; in both, the bottom
     * margin is set only for type 0. Other rotations reapply the params unchanged, so margins set
     * earlier remain.
     */
    private void updateRootLayoutMargins(int rotation, boolean tablet, boolean hasNavigationBar) {
        if (mRootLayout == null) {
            return;
        }

        if (hasNavigationBar) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRootLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                if (!tablet) {
                    layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.keyboardx_root_layout_margin_end));
                }
                if (mKeyboardType == 0) {
                    layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.keyboardx_root_layout_margin_bottom);
                }
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.keyboardx_root_layout_margin_end));
                if (mKeyboardType == 0) {
                    layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.keyboardx_root_layout_margin_bottom);
                }
                break;
            default:
                break;
        }

        mRootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Hiding the pucker also centres the top layout's content; showing it leaves the gravity as it
     * was.
     */
    private void updateTopLayout() {
        if (mTopLayout == null) {
            return;
        }

        if (mPuckerShow) {
            mImageViewPucker.setVisibility(VISIBLE);
        } else {
            mImageViewPucker.setVisibility(GONE);
            mTopLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The layout is hidden on tablets and shown elsewhere. Only without a navigation bar, in
     * ROTATION_0 or ROTATION_180, is its height set from a dimension; landscape keeps the current
     * height.
     */
    private void updateBottomLayout(boolean tablet, int rotation, boolean hasNavigationBar) {
        if (mBottomLayout == null) {
            return;
        }

        mBottomLayout.setVisibility(GONE);
        if (tablet) {
            return;
        }
        mBottomLayout.setVisibility(VISIBLE);

        if (hasNavigationBar) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mBottomLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.keyboardx_bottom_layout_height_no_navigation_bar);
                mBottomLayout.setLayoutParams(layoutParams);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                break;
        }
    }

    /**
     * Only onTextChanged does work; it passes the field's text as it stands after the change.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onInputTextChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Unregistering stops the field from calling into this view; calling setBindEditText again
     * registers the watcher anew.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mEditText != null) {
            mEditText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * Returning true consumes the delete, so neither selection removal nor the panel's own delete
     * runs.
     */
    public interface DeletePressListener {
        boolean onDeletePress();
    }

    /**
     * Called on Done; it cannot consume the press, because onDonePressed returns false regardless.
     */
    public interface DonePressListener {
        void onDonePress();
    }

    /**
     * Returning true stops the key from being written into the field.
     */
    public interface CharPressListener {
        boolean onCharPress(String key);
    }

    /**
     * When set, called instead of the built-in vibration.
     */
    public interface HapticFeedbackListener {
        void onHapticFeedback();
    }

    public interface PlaySoundEffectListener {
        void onPlaySoundEffect();
    }
}

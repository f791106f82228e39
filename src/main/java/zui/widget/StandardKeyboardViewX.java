/*
 * A two-layout on-screen keyboard built on KeyboardView: a letter/number layout and a symbols
 * layout, both loaded from XML. It recomputes each key's x position and width from the view width,
 * then draws styled function keys (done, shift, delete, mode change) and the pressed key over the
 * base drawing. Keyboard input arrives through keyActionListener. Delete, shift, done, mode-change
 * and cancel are handled in place, and any other code is sent as a single character to the char
 * listener. onPress stores the pressed key in touchedKey. Every onDraw rebuilds the touchedKeys
 * overlay list before painting it, and ACTION_UP clears touchedKey.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zui.platform.R;

/**
 * Also implements KeyboardInputPanel, so callers can bind an EditText, set length bounds and
 * register delete, done, char, haptic and sound listeners.
 */
public class StandardKeyboardViewX extends KeyboardView implements KeyboardInputPanel {

    private static final String TAG = "StandardKeyboardView";// 日志
    /**
     * Style overrides used to repaint one key. The draw helpers treat a color of -1 as "use the
     * default"; any field that is not assigned keeps its Java default (0 for colors, null for the
     * icon).
     */
    static class TouchedKey {
        public Keyboard.Key key;
        public int backgroundColor;
        public Drawable icon;
        public int textColor;

        public TouchedKey() {
        }
    }

    /**
     * Overlay entries for function keys. It is cleared and refilled by buildTouchedKeys on every
     * onDraw, stays null until the first draw, and is also edited by refreshShiftKey.
     */
    public ArrayList<TouchedKey> touchedKeys;
    public Keyboard symbolsKeyboard;
    public Keyboard letterKeyboard;

    /**
     * The key currently held down. It is set in handlePress from onPress, cleared on ACTION_UP,
     * and painted last so it sits above every touchedKeys entry.
     */
    private TouchedKey touchedKey;
    private int textSize;
    private Canvas canvas;
    private int keyPressBgColor;
    private float cornerRadius;
    private Drawable deletePressDrawable;
    private Drawable deleteIconDrawable;
    private Drawable capsLockPressDrawable;
    private Drawable capsLockNormalDrawable;
    private Drawable capsLockIconDrawable;
    private int functionKeyPressBgColor;
    private int capsLockPressBgColor;
    private int functionKeyNormalBgColor;
    private int confirmKeyNormalBgColor;
    private int confirmKeyPressBgColor;
    private int confirmKeyTextNormalColor;
    private int confirmKeyTextPressColor;
    /**
     * Pixel gap between neighbouring keys, loaded in loadColors; layoutKeys needs it, so it must
     * be set before a keyboard is laid out.
     */
    private int keyGap;
    private int keyTextNormalColor;
    private int keyTextPressColor;
    private Paint paint;
    private Typeface typeface;
    private Context context;
    /**
     * True while letter labels are uppercase and their codes have been shifted down by 32.
     */
    private boolean capsLocked = false;
    /**
     * True while letterKeyboard is shown. isWideKey and the space width in layoutKeys depend on
     * it, so it must be updated before setKeyboard is called.
     */
    private boolean letterMode = true;
    /**
     * Becomes true once layoutKeys finishes a full pass; onDraw retries the layout until then, for
     * example when setKeyboard ran while the width was still 0.
     */
    private boolean keysLaidOut = false;
    /**
     * Last size seen by onSizeChanged (with the previous one), replayed by resendSize after a
     * keyboard swap.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int oldWidth = 0;
    private int oldHeight = 0;
    private EditText boundEditText = null;// 绑定的EditText
    /**
     * Length bounds reconciled by clampEditTextLength. Integer.MAX_VALUE for the max means "no max
     * set yet".
     */
    private int editTextMinLength = 0;
    private int editTextMaxLength = Integer.MAX_VALUE;
    private KeyDeletePressListener deleteListener = null;
    private KeyDonePressListener doneListener = null;
    private KeyCharPressListener charListener = null;
    private HapticFeedbackListener hapticListener = null;
    private PlaySoundEffectListener soundListener = null;

    /**
     * KeyboardView calls onPress when a key goes down and calls onKey and onRelease when it is
     * released.
     */
    private OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:// delete键
                    onDeleteKey();
                    break;
                case Keyboard.KEYCODE_SHIFT:// 大小写切换键
                    toggleCapsLock();
                    break;
                case Keyboard.KEYCODE_DONE:// 确认
                    onDoneKey();
                    break;
                case Keyboard.KEYCODE_MODE_CHANGE:// ?123 abc
                    switchKeyboard();
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    clearInput();
                    break;
                // Every other code is sent as a character, including letter codes that
                // toggleCapsLock has moved to uppercase.
                default:
                    commitChar(primaryCode);
                    break;
            }
        }

        @Override
        public void onPress(int primaryCode) {
            handlePress(primaryCode);
        }

        @Override
        public void onRelease(int paramInt) {
            // Re-syncs the shift overlay entry with capsLocked and requests a redraw after each
            // key release.
            refreshShiftKey();
            invalidate();
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public StandardKeyboardViewX(Context context) {
        // Passes null attributes, so init uses the default length bounds from the styled-attribute
        // lookup.
        this(context, null);
    }

    public StandardKeyboardViewX(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        // init runs after super so the view exists before resources, keyboards and the listener
        // are attached.
        init(context, paramAttributeSet, 0);
    }

    public StandardKeyboardViewX(Context context, AttributeSet paramAttributeSet,
            int paramInt) {
        super(context, paramAttributeSet, paramInt);
        init(context, paramAttributeSet, paramInt);
    }

    /**
     * Swaps between the two layouts. letterMode is flipped first because setKeyboard immediately
     * calls layoutKeys, which reads it.
     */
    private void switchKeyboard() {
        if (letterMode) {
            letterMode = false;
            setKeyboard(symbolsKeyboard);
        } else {
            letterMode = true;
            setKeyboard(letterKeyboard);
        }
        // Replays the stored size so KeyboardView's size handling also runs for the newly set
        // keyboard.
        resendSize();
    }

    /**
     * Which keys get wideKeyWidth depends on the layout. Shift is wide only on letters, and '.'
     * only on symbols.
     */
    private boolean isWideKey(int primaryCode) {
        if (letterMode) {
            if ((primaryCode == Keyboard.KEYCODE_DELETE)// 删除键
                    || (primaryCode == Keyboard.KEYCODE_DONE)// 确认
                    || (primaryCode == Keyboard.KEYCODE_MODE_CHANGE)// ?123 abc
                    || (primaryCode == Keyboard.KEYCODE_SHIFT)// 切换大小写
            ) {
                return true;
            }
        } else {
            if ((primaryCode == Keyboard.KEYCODE_DELETE)// 删除键
                    || (primaryCode == Keyboard.KEYCODE_DONE)// 确认
                    || (primaryCode == Keyboard.KEYCODE_MODE_CHANGE)// ?123 abc
                    || (primaryCode == '.')
            ) {
                return true;
            }

        }
        return false;
    }

    /**
     * Checks whether the lowercased label occurs inside the alphabet string. So "Q" matches, and
     * so does a run of consecutive letters such as "de", while "1" and "?123" do not.
     */
    private boolean isLetter(String s) {
        return "abcdefghijklmnopqrstuvwxyz".indexOf(s.toLowerCase()) > -1;
    }

    /**
     * The space key takes the leftover width of the bottom row in layoutKeys and never gets an
     * icon in drawKeyIcon.
     */
    private boolean isSpace(int code) {
        return code == ' ';
    }

    /**
     * Finds the first key in the current layout whose primary code matches the pressed code and
     * records it as touchedKey. Delete, shift, mode change and done get press colors or icons;
     * other keys keep TouchedKey's default fields.
     */
    private void handlePress(int primaryCode) {
        Keyboard k = getKeyboard();// 获取当前使用的键盘布局
        List<Keyboard.Key> keys = k.getKeys();
        int i = 0;
        for (int max = keys.size(); i < max; i++) {
            Keyboard.Key key = keys.get(i);
            // Matching on codes[0] works for both letter cases, because toggleCapsLock rewrites
            // codes[0] together with the label.
            if (key.codes[0] == primaryCode) {
                TouchedKey touched = new TouchedKey();
                touched.key = key;
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:// delete键
                        touched.backgroundColor = functionKeyPressBgColor;
                        touched.icon = deletePressDrawable;
                        break;
                    case Keyboard.KEYCODE_SHIFT:// 大小写切换
                        touched.backgroundColor = functionKeyPressBgColor;
                        touched.icon = capsLockPressDrawable;
                        // onPress runs before onKey, so this refresh still sees the old capsLocked
                        // value; the toggle happens in onKey afterwards.
                        refreshShiftKey();
                        break;
                    case Keyboard.KEYCODE_MODE_CHANGE:// ?123 abc
                        touched.backgroundColor = functionKeyPressBgColor;
                        touched.textColor = keyTextNormalColor;
                        break;
                    case Keyboard.KEYCODE_DONE:// 完成键
                        touched.backgroundColor = confirmKeyPressBgColor;
                        touched.textColor = confirmKeyTextPressColor;
                        break;
                }
                setTouchKey(touched);
                break;
            }
        }
    }

    /**
     * Flips capsLocked and rewrites every letter key on the current layout: the label changes case
     * and codes[0] moves by 32. For example, 'a' (97) becomes 'A' (65), and back again. Shift keys
     * only trigger a refresh of their overlay entry.
     */
    private void toggleCapsLock() {
        List<Keyboard.Key> k = getKeyboard().getKeys();

        if (capsLocked) {
            capsLocked = false;
            for (Keyboard.Key key : k) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    refreshShiftKey();
                }
            }
        } else {
            capsLocked = true;
            for (Keyboard.Key key : k) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    refreshShiftKey();
                }
            }
        }
        // Reassigns the letter keyboard so the view lays out and redraws the keys with their
        // changed labels.
        setKeyboard(letterKeyboard);
    }

    /**
     * Called on ACTION_DOWN. The sound listener runs before the haptic listener, and each one is
     * optional.
     */
    private void playFeedback() {
        if (soundListener != null) {
            soundListener.onPlaySoundEffect();
        }
        if (hapticListener != null) {
            hapticListener.onHapticFeedback();
        }
    }

    /**
     * 刷新大小写切换键
     */
    private void refreshShiftKey() {
        // Before the first onDraw the overlay list does not exist yet, so there is nothing to
        // refresh.
        if (touchedKeys == null)
            return;
        // Removes every shift entry, so at most one remains after the re-add below.
        Iterator<TouchedKey> iterator = touchedKeys.iterator();
        while (iterator.hasNext()) {
            TouchedKey t = iterator.next();
            if (t.key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                iterator.remove();
            }
        }
        // On the symbols layout the removed shift entries are not restored.
        if (!getKeyboard().equals(letterKeyboard))// 不是字母键盘,就不用处理
            return;
        TouchedKey touched = new TouchedKey();
        // Uses the first shift key found and styles it from capsLocked: the pressed background and
        // icon when locked, the normal function background and icon otherwise.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] != Keyboard.KEYCODE_SHIFT) {
                continue;
            }
            touched.key = key;
            int backgroundColor = functionKeyNormalBgColor;
            touched.icon = capsLockNormalDrawable;
            if (capsLocked) {
                backgroundColor = capsLockPressBgColor;
                touched.icon = capsLockPressDrawable;
            }
            touched.backgroundColor = backgroundColor;
            touchedKeys.add(touched);
            break;
        }
        invalidate();
    }

    // 绘制用户点击后的按键到键盘上
    private void drawTouchedKeys(Canvas canvas) {
        // Paints the overlay in reverse list order. It skips the entry that shares the pressed
        // key's code, so drawTouchedKey's styling for that key is not painted twice.
        if (touchedKeys == null) {
            return;
        }
        if (touchedKeys.size() <= 0) {
            return;
        }
        for (int size = touchedKeys.size() - 1; size >= 0; size--) {
            TouchedKey touch = touchedKeys.get(size);
            if (touchedKey != null && touch.key.codes[0] == touchedKey.key.codes[0]) {
                continue;
            }
            // A shift entry whose key is not part of the current layout is skipped, so a
            // letter-layout shift key is not drawn over the symbols layout.
            if (touch.key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                if (!getKeyboard().getKeys().contains(touch.key)) {
                    continue;
                }
            }
            RectF keyRect = null;
            if (touch.backgroundColor != -1) {
                keyRect = drawKeyBackground(canvas, touch.key, touch.backgroundColor, -1.0f);
            } else {
                keyRect = drawKeyBackground(canvas, touch.key, -1, -1.0f);
            }
            if (touch.key.label != null) {
                if (touch.textColor != -1) {
                    drawKeyLabel(canvas, touch.key, keyRect, touch.textColor);
                } else {
                    drawKeyLabel(canvas, touch.key, keyRect, -1);
                }
            }
            // A custom icon takes precedence over the key's own icon, and icons are drawn after
            // the label.
            if (touch.icon != null) {
                drawKeyIcon(canvas, touch.key, touch.icon);
                continue;
            } else if (touch.key.icon != null) {
                drawKeyIcon(canvas, touch.key, touch.key.icon);
            }
        }
        // The pressed key is drawn last, on top of the overlay.
        drawTouchedKey(canvas);
    }

    /**
     * Rebuilds the overlay from the current layout on each draw. Done gets confirm colors; shift
     * gets the pressed or normal style from capsLocked; delete gets the function background and
     * delete icon; mode change gets the function background and normal text. Other keys are left
     * to KeyboardView's own drawing.
     */
    private void buildTouchedKeys() {
        if (touchedKeys == null) {
            touchedKeys = new ArrayList<TouchedKey>();
        } else {
            touchedKeys.clear();
        }
        // With no keyboard set, the list is left empty rather than null.
        if (getKeyboard() == null) {
            return;
        }
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Keyboard.Key key = keys.get(i);
            if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                TouchedKey touched = new TouchedKey();
                touched.key = key;
                touched.backgroundColor = confirmKeyNormalBgColor;
                touched.textColor = confirmKeyTextNormalColor;
                touchedKeys.add(touched);
            } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                TouchedKey touched = new TouchedKey();
                touched.key = key;
                if (capsLocked) {
                    touched.backgroundColor = capsLockPressBgColor;
                    touched.icon = capsLockPressDrawable;
                } else {
                    touched.backgroundColor = functionKeyNormalBgColor;
                    touched.icon = capsLockIconDrawable;
                }
                touchedKeys.add(touched);
            } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                final TouchedKey touched = new TouchedKey();
                touched.key = key;
                touched.backgroundColor = functionKeyNormalBgColor;
                touched.icon = deleteIconDrawable;
                touchedKeys.add(touched);
            } else if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                final TouchedKey touched = new TouchedKey();
                touched.key = key;
                touched.textColor = keyTextNormalColor;
                touched.backgroundColor = functionKeyNormalBgColor;
                touchedKeys.add(touched);
            }

        }
    }

    /**
     * Looks up a theme font name. Unless the name is null, empty or "system", it loads the .ttf of
     * that name from the system theme font folder. Any exception from createFromFile is swallowed
     * and null is returned, so the caller keeps its default font.
     */
    private Typeface getThemeFont() {
        String font = theme.ThemeManager.getInstance(context).getFontName();
        String fontFilePath = "";

        if (font != null && font.length() > 0 && !font.equals("system")) {
            fontFilePath = "/data/system/theme/fonts/" + font + ".ttf";
        }

        Typeface tf = null;
        try {
            if (fontFilePath.length() > 0) {
                tf = Typeface.createFromFile(fontFilePath);
            }
        } catch (Exception e) {
        }
        return tf;
    }

    /**
     * Sets only x and width for every key; y and height come from the XML layout. The key list
     * must follow a fixed order of at least 38 keys: rows of 10, 10, 9 and 9, then the bottom row.
     * Fewer keys make k.get throw.
     */
    private void layoutKeys() {
        if (getKeyboard() == null)
            return;
        if (getKeyboard().getKeys().size() == 0)
            return;

        // Reads the live width, not the viewWidth field. Before the view is measured this is 0,
        // and the early return leaves keysLaidOut false.
        int viewWidth = getWidth();
        if (viewWidth == 0)
            return;

        // Example: with a width of 1080 and keyGap 12, normalKeyWidth = (1080 - 108) / 10 = 97
        // after integer division.
        int normalKeyWidth = (viewWidth - 9 * keyGap) / 10;
        // Centers the ten-key row using the remainder lost to division; in the example (1080 -
        // 1078) / 2 = 1, so keyboardWidth is 1078.
        int keyboardStartX = (viewWidth - (10 * normalKeyWidth + 9 * keyGap)) / 2;
        int keyboardWidth = viewWidth - 2 * keyboardStartX;

        int letterNumberKeyboardSecondRowStartX = keyboardStartX;// 字母数字键盘start positon x
        // The nine-key row is centered on its own, which indents it by about half a key plus half
        // a gap; in the example (1080 - 969) / 2 = 55.
        int letterNumberKeyboardThirdRowStartX = (viewWidth - (9 * normalKeyWidth + 8 * keyGap)) / 2;
        int letterNumberKeyboardFourthRowStartX = keyboardStartX;

        // Chosen so that two wide keys, seven normal keys and eight gaps fill the fourth row; in
        // the example (1078 - 96 - 679) / 2 = 151.
        int wideKeyWidth = (keyboardWidth - 8 * keyGap - 7 * normalKeyWidth) / 2;

        // Bottom-row leftover for the space key. In letter mode two wide keys, two normal keys and
        // four gaps remain beside it: 1078 - 48 - 194 - 302 = 534. On symbols only two wide keys
        // and two gaps remain: 1078 - 24 - 302 = 752.
        int shiftKeyWidth_letter = keyboardWidth - 4 * keyGap - 2 * normalKeyWidth - 2 * wideKeyWidth;
        int shiftKeyWidth_symbol = keyboardWidth - 2 * keyGap - 2 * wideKeyWidth;

        List<Keyboard.Key> k = getKeyboard().getKeys();
        Keyboard.Key currentKey = null;

        // 字母数字键盘第一排按键布局
        int x = keyboardStartX;
        for (int i = 0; i < 10; i++) {
            currentKey = k.get(i);
            currentKey.x = x;
            currentKey.width = normalKeyWidth;
            x += normalKeyWidth + keyGap;
        }

        // 字母数字键盘第二排按键布局
        x = letterNumberKeyboardSecondRowStartX;
        for (int i = 10; i < 20; i++) {
            currentKey = k.get(i);
            currentKey.x = x;
            currentKey.width = normalKeyWidth;
            x += normalKeyWidth + keyGap;
        }

        // 字母数字键盘第三排按键布局
        x = letterNumberKeyboardThirdRowStartX;
        for (int i = 20; i < 29; i++) {
            currentKey = k.get(i);
            currentKey.x = x;
            currentKey.width = normalKeyWidth;
            x += normalKeyWidth + keyGap;
        }

        x = letterNumberKeyboardFourthRowStartX;
        // Fourth row, keys 29 to 37: wide keys are chosen by isWideKey, so the result depends on
        // letterMode.
        for (int i = 29; i < 38; i++) {
            currentKey = k.get(i);
            currentKey.x = x;
            if (isWideKey(currentKey.codes[0])) {// 宽度加大的按键
                currentKey.width = wideKeyWidth;
                x += wideKeyWidth + keyGap;
            } else {
                currentKey.width = normalKeyWidth;
                x += normalKeyWidth + keyGap;
            }
        }

        x = keyboardStartX;
        // Bottom row: every remaining key, starting at the left edge of the ten-key row.
        for (int i = 38; i < k.size(); i++) {
            currentKey = k.get(i);
            currentKey.x = x;
            if (isWideKey(currentKey.codes[0])) {
                currentKey.width = wideKeyWidth;
                x += wideKeyWidth + keyGap;
            } else if (isSpace(currentKey.codes[0])) {
                if (letterMode) {
                    currentKey.width = shiftKeyWidth_letter;
                    x += shiftKeyWidth_letter + keyGap;
                } else {
                    currentKey.width = shiftKeyWidth_symbol;
                    x += shiftKeyWidth_symbol + keyGap;
                }
            } else {
                currentKey.width = normalKeyWidth;
                x += normalKeyWidth + keyGap;
            }
        }
        keysLaidOut = true;
    }

    /**
     * A color of -1 falls back to the confirm key's normal background, and a radius of 0 or less
     * falls back to cornerRadius. The rectangle is shifted by the view padding and grown by one
     * pixel on every side. It is returned so the label can be centered in it.
     */
    private RectF drawKeyBackground(Canvas canvas, Keyboard.Key key, int backgroundColor,
            float radius) {
        if (backgroundColor != -1) {
            paint.setColor(backgroundColor);
        } else {
            paint.setColor(confirmKeyNormalBgColor);
        }
        float radiusCorner = cornerRadius;
        if (radius > 0) {
            radiusCorner = radius;
        }
        RectF keyRect = new RectF(key.x + getPaddingLeft() - 1, key.y + getPaddingTop() - 1, key.x
                + key.width + getPaddingLeft() + 1, key.y + key.height
                + getPaddingTop() + 1);
        canvas.drawRoundRect(keyRect, radiusCorner, radiusCorner, paint);
        return keyRect;
    }

    /**
     * Centers the drawable at its intrinsic size within the key; for example, a 60-pixel icon on a
     * 151-pixel key gets offsetX (151 - 60) / 2 = 45. Space keys are skipped.
     */
    private void drawKeyIcon(Canvas canvas, Keyboard.Key key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (key.codes[0] == 32) {
            return;
        }
        int offsetX = (key.width - drawable.getIntrinsicWidth()) / 2;
        int offsetY = (key.height - drawable.getIntrinsicHeight()) / 2;
        drawable.setBounds(key.x + getPaddingLeft() + offsetX, key.y + getPaddingTop() + offsetY,
                key.x + getPaddingLeft() + offsetX + drawable.getIntrinsicWidth(), key.y
                        + getPaddingTop()
                        + offsetY
                        + drawable.getIntrinsicHeight());// 距离顶部(会有padding)，距离左边(会有padding)
        drawable.draw(canvas);
    }

    /**
     * Reconfigures the shared paint (alignment, color, typeface, size) on each call, so no earlier
     * paint state carries over. A color of -1 means normal text color.
     */
    private void drawKeyLabel(Canvas canvas, Keyboard.Key key, RectF parent, int textColor) {
        if (key.label == null) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        if (textColor != -1) {
            paint.setColor(textColor);
        } else {
            paint.setColor(keyTextNormalColor);
        }
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Vertically centers the text: with top 0, bottom 100, fm.top -40 and fm.bottom 10 the
        // baseline is (100 + 40 - 10) / 2 = 65.
        int baseline = (int) ((parent.bottom + parent.top - fm.bottom - fm.top) / 2);// 使文字居中
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(key.label.toString(), parent.centerX(), baseline, paint);
    }

    /**
     * Unlike the overlay list, -1 here falls back to the press background and press text colors.
     */
    private void drawTouchedKey(Canvas canvas) {
        if (touchedKey != null) {
            RectF keyRect = null;
            if (touchedKey.backgroundColor != -1) {
                keyRect = drawKeyBackground(canvas, touchedKey.key,
                        touchedKey.backgroundColor, -1.0f);
            } else {
                keyRect = drawKeyBackground(canvas, touchedKey.key, keyPressBgColor, -1.0f);
            }
            if (touchedKey.key.label != null) {
                if (touchedKey.textColor != -1) {
                    drawKeyLabel(canvas, touchedKey.key, keyRect, touchedKey.textColor);
                } else {
                    drawKeyLabel(canvas, touchedKey.key, keyRect, keyTextPressColor);
                }
            }
            if (touchedKey.icon != null) {
                drawKeyIcon(canvas, touchedKey.key, touchedKey.icon);
            } else if (touchedKey.key.icon != null) {
                drawKeyIcon(canvas, touchedKey.key, touchedKey.key.icon);
            }
        }
    }

    /**
     * Length attributes are read first. loadColors must run before setupKeyboards, because
     * setKeyboard calls layoutKeys, which uses keyGap. No EditText is bound yet, so
     * clampEditTextLength returns at once here.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.StandardKeyboardViewX, defStyle, 0);
        editTextMinLength = a.getInteger(R.styleable.StandardKeyboardViewX_standard_editTextMinLength, 0);
        editTextMaxLength = a.getInteger(R.styleable.StandardKeyboardViewX_standard_editTextMaxLength, Integer.MAX_VALUE);
        a.recycle();
        loadColors();
        loadTypeface();
        loadKeyboards();
        setupKeyboards();
        clampEditTextLength();
    }

    private void loadColors() {
        keyPressBgColor = context
                .getColor(R.color.standard_keyboard_view_key_press_bg_color);
        functionKeyPressBgColor = context
                .getColor(R.color.standard_keyboard_view_function_key_press_bg_color);
        capsLockPressBgColor = context
                .getColor(R.color.standard_keyboard_view_capslock_key_press_bg_color);
        functionKeyNormalBgColor = context
                .getColor(R.color.standard_keyboard_view_function_key_normal_bg_color);
        confirmKeyNormalBgColor = context
                .getColor(R.color.standard_keyboard_view_confirm_key_normal_bg_color);
        confirmKeyPressBgColor = context
                .getColor(R.color.standard_keyboard_view_confirm_key_press_bg_color);
        keyTextNormalColor = context
                .getColor(R.color.standard_keyboard_view_key_text_normal_color);
        keyTextPressColor = context.getColor(R.color.standard_keyboard_view_key_text_press_color);
        confirmKeyTextNormalColor = context
                .getColor(R.color.standard_keyboard_view_confirm_key_text_normal_color);
        confirmKeyTextPressColor = context
                .getColor(R.color.standard_keyboard_view_confirm_key_text_press_color);
        textSize = getResources().getDimensionPixelSize(
                R.dimen.standard_keyboard_view_key_text_size);
        cornerRadius = getResources().getDimension(
                R.dimen.standard_keyboard_view_key_rectangle_radius_corner);
        deletePressDrawable = context
                .getDrawable(R.drawable.keyboardx_view_keyboard_key_delete_press);
        capsLockPressDrawable = context
                .getDrawable(R.drawable.standard_keyboard_view_keyboard_key_capslock_press);
        capsLockNormalDrawable = context
                .getDrawable(R.drawable.standard_keyboard_view_keyboard_key_caps_lock_normal);
        capsLockIconDrawable = context
                .getDrawable(R.drawable.standard_keyboard_view_keyboard_key_caps_lock_icon);
        deleteIconDrawable = context
                .getDrawable(R.drawable.keyboardx_view_keyboard_key_delete_icon);
        keyGap = getResources().getDimensionPixelSize(
                R.dimen.standard_keyboard_view_keyboard_default_gap);
    }

    private void loadTypeface() {
        // Sans-serif is the fallback whenever getThemeFont returns null.
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        Typeface theTypeface = getThemeFont();
        if (theTypeface != null) {
            typeface = theTypeface;
        }
    }

    private void loadKeyboards() {
        // Both layouts are built once; switching only swaps which one is set.
        letterKeyboard = new Keyboard(context, R.xml.standard_keyboard_view_letter_number_key);// 字母数字键盘实例
        symbolsKeyboard = new Keyboard(context, R.xml.standard_keyboard_view_symbols_key);// 符号键盘实例
    }

    private void setupKeyboards() {
        // The single Paint shared by all draw helpers; it must exist before the first draw.
        paint = new Paint();
        setOnKeyboardActionListener(keyActionListener);
        setKeyboard(letterKeyboard);// 默认加载字母数字键盘
    }

    /**
     * Casts the code to a char and passes it as a one-character string. Without a char listener
     * nothing is typed, and any exception from the listener is logged and dropped.
     */
    private void commitChar(int code) {
        try {
            if (charListener != null) {// 输出Edit
                                       // Char
                charListener.onKeyChar(Character.toString((char) code));
            }
        } catch (Exception e) {
            Log.i(TAG, "onKeyCharPress: get input char happens " + e.getMessage());
        }
    }

    private void onDeleteKey() {
        // A delete listener that returns true consumes the key. If there is no listener or it
        // returns false, a key-down KEYCODE_DEL event goes to the bound EditText, if one is set.
        if (deleteListener != null && deleteListener.onDelete()) {
        } else if (boundEditText != null) {
            boundEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        }
    }

    private void onDoneKey() {
        if (doneListener != null) {
            doneListener.onDone();
        }
    }

    private void setTouchKey(TouchedKey key) {
        touchedKey = key;
    }

    @Override
    public void setInputText(CharSequence str) {
    }

    @Override
    public void clearInput() {
        // Only the bound EditText is cleared; without one this does nothing.
        if (boundEditText != null) {
            boundEditText.setText("");
        }
    }

    @Override
    public void dismissPanel() {
        setVisibility(View.GONE);
    }

    public void resendSize() {
        // Does nothing until onSizeChanged has recorded a non-zero size.
        if (viewWidth != 0 && viewHeight != 0)
            onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight);
    }

    @Override
    public void setEditTextMaxLength(int digitCount) {
        // Negative values become 0 before the bounds are reconciled.
        editTextMaxLength = digitCount < 0 ? 0 : digitCount;
        clampEditTextLength();
    }

    @Override
    public void setEditTextMinLength(int digitCount) {
        editTextMinLength = digitCount < 0 ? 0 : digitCount;
        clampEditTextLength();
    }

    /**
     * Only works once an EditText is bound, and setBindEditText does not call it. If no max has
     * been set, it adopts the max of the first LengthFilter on the EditText, then raises the max
     * to at least the min. Example: min 6 with a filter max of 4 gives max 6.
     */
    public void clampEditTextLength() {
        if (boundEditText == null)
            return;

        if (Integer.MAX_VALUE == editTextMaxLength) {
            for (InputFilter filter : boundEditText.getFilters()) {
                if (filter instanceof InputFilter.LengthFilter) {
                    editTextMaxLength = ((InputFilter.LengthFilter) filter).getMax();
                    break;
                }
            }
        }

        if (editTextMaxLength < editTextMinLength) {
            editTextMaxLength = editTextMinLength;
        }
    }

    @Override
    public void setKeyboard(Keyboard k) {
        // Every keyboard assignment, including the caps toggle and the layout switch, re-runs
        // layoutKeys on the new keys.
        super.setKeyboard(k);
        layoutKeys();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!keysLaidOut) {
            layoutKeys();
        }
        // The base keys are drawn first, then the overlay is rebuilt and painted on top of them.
        super.onDraw(canvas);
        this.canvas = canvas;
        buildTouchedKeys();
        drawTouchedKeys(this.canvas);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Stores the sizes so resendSize can replay them after a keyboard swap.
        super.onSizeChanged(width, height, oldw, oldh);
        viewWidth = width;
        viewHeight = height;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The superclass runs first, which fires onPress, onKey and onRelease. Feedback then plays
        // on ACTION_DOWN, and the pressed highlight is dropped on ACTION_UP.
        boolean ret = super.onTouchEvent(me);
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                touchedKey = null;
                break;
        }
        return ret;
    }

    @Override
    public void setOnKeyDeletePressListener(KeyDeletePressListener paramKeyDeletePressListener) {
        this.deleteListener = paramKeyDeletePressListener;
    }

    @Override
    public void setOnKeyDonePressListener(KeyDonePressListener paramKeyDonePressListener) {
        this.doneListener = paramKeyDonePressListener;
    }

    @Override
    public void setBindEditText(EditText editText) {
        // Only stores the reference. Delete fallback, clearInput and clampEditTextLength read it
        // later.
        boundEditText = editText;
    }

    @Override
    public void setOnKeyCharPressListener(KeyCharPressListener listener) {
        charListener = listener;
    }

    @Override
    public void setOnKeyPressHapticFeedbackListener(HapticFeedbackListener listener) {
        hapticListener = listener;
    }

    @Override
    public void setOnKeyPressPlaySoundEffectListener(PlaySoundEffectListener listener) {
        soundListener = listener;
    }
}

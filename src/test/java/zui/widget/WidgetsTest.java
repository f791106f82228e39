/*
 * Robolectric tests that drive the zui widgets (index bar, tab bar, slide rows, tool bar,
 * keyboards and animated text) through real measure, layout, touch and key paths, then check
 * listener reports, view state and dialogs. The show, touch and key helpers are shared by most
 * tests. Touches run the main looper straight away, so that work the views post is done before
 * each assertion. JUnit builds a new instance for every test, so each test gets its own freshly
 * set-up activity.
 */
package zui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zui.platform.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Splitting on the empty string gives one-character strings with no leading empty entry: 27 in
     * all, with "#" first and then A to Z.
     */
    private static final List<String> ALPHABET = java.util.Arrays.asList(
            "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split(""));

    /**
     * Built with setup(), so the activity is already created, started and resumed when a test uses
     * it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Puts the view in a fresh FrameLayout as the activity content, then measures and lays out the
     * root with exact sizes in pixels. This gives the view real bounds at once, so later touch
     * coordinates land on its laid-out areas.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root, new ViewGroup.LayoutParams(width, height));
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        return view;
    }

    /**
     * Uses the same time for down time and event time, so every call is a one-event gesture unless
     * the caller chains DOWN, MOVE and UP. Idling the main looper afterwards runs anything the
     * view posted, such as a click queued after ACTION_UP.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends a full press as a DOWN then an UP. It does not idle the looper, so only work done
     * inside dispatch is seen at once.
     */
    private static void key(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void indexBarReportsTouchedAndKeyedLettersWithATick() {
        // A tall, narrow bar of 48 by 600 pixels gives each of the 27 entries about 22 pixels of
        // height.
        AlphabeticIndexBar bar = show(new AlphabeticIndexBar(activity), 48, 600);
        bar.setValidAlphabetList(ALPHABET);
        List<String> letters = new ArrayList<>();
        bar.setOnFocusedAlphabetChangeListener((before, after) -> letters.add(after));
        // Six pixels above the bottom edge falls on the last entry, so the latest report must be
        // "Z".
        touch(bar, MotionEvent.ACTION_DOWN, 24, bar.getHeight() - 6);
        assertEquals("Z", letters.get(letters.size() - 1));
        touch(bar, MotionEvent.ACTION_MOVE, 24, 10);
        touch(bar, MotionEvent.ACTION_UP, 24, 10);
        assertEquals("#", letters.get(letters.size() - 1));
        // The test expects the letter changes to have started the vibrator.
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        // Moves the clock on by one second before the next gesture starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(bar, MotionEvent.ACTION_DOWN, 24, 100);
        touch(bar, MotionEvent.ACTION_MOVE, 24, 120);
        // Holding the finger down for 1.5 seconds is expected to bring up a popup window that is
        // still showing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        touch(bar, MotionEvent.ACTION_UP, 24, 120);
        // Sets the focus without a touch, so the key press below starts from C and must report the
        // next entry, D.
        bar.setFocusAlphabet("C");
        key(bar, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("D", letters.get(letters.size() - 1));
    }

    @Test
    public void upFromALetterOverADotStaysInTheDotsRange() {
        // Adds landscape to the current qualifiers. This has to happen before the activity is
        // built, or the activity would keep the old configuration.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        AlphabeticIndexBar bar = new AlphabeticIndexBar(landscape);
        FrameLayout root = new FrameLayout(landscape);
        root.addView(bar, new FrameLayout.LayoutParams(48, 300));
        landscape.setContentView(root);
        bar.setValidAlphabetList(ALPHABET);
        List<String> letters = new ArrayList<>();
        bar.setOnFocusedAlphabetChangeListener((before, after) -> letters.add(after));
        // This bar is never measured or laid out here, so only the key path moves the focus:
        // DPAD_UP from D is expected to report C.
        bar.setFocusAlphabet("D");
        key(bar, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("C", letters.get(letters.size() - 1));
    }

    @Test
    public void aFirstTouchOnTheDefaultDotRowFocusesALetterInItsRange() {
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor reads the defaultValue attribute, set here to "2".
        AlphabeticIndexBar bar = new AlphabeticIndexBar(landscape, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.defaultValue, "2").build());
        FrameLayout root = new FrameLayout(landscape);
        root.addView(bar, new FrameLayout.LayoutParams(48, 300));
        landscape.setContentView(root);
        // Measures and lays out by hand, the same way show does, because this bar lives in the
        // landscape activity and not in the shared one.
        root.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 48, 300);
        bar.setValidAlphabetList(ALPHABET);
        List<String> letters = new ArrayList<>();
        bar.setOnFocusedAlphabetChangeListener((before, after) -> letters.add(after));
        touch(bar, MotionEvent.ACTION_DOWN, 24, 39);
        // Comparing the whole list checks that the first touch fires the listener exactly once,
        // with B.
        assertEquals("[B]", letters.toString());
    }

    /**
     * The id set here is the value the tab bar reports as its selection, so the tests number tabs
     * from 1.
     */
    private BottomBarItem item(int id, String text) {
        BottomBarItem item = new BottomBarItem(activity);
        item.setId(id);
        item.setText(text);
        return item;
    }

    @Test
    public void tabBarReportsAndDrawsTheSelectedTab() {
        BottomTabBar bar = new BottomTabBar(activity);
        for (int i = 1; i <= 3; i++) {
            // Width 0 with weight 1 splits the 600 pixels equally among the three tabs.
            bar.addView(item(i, "Tab " + i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        android.graphics.drawable.GradientDrawable divider = new android.graphics.drawable.GradientDrawable();
        // A divider 10 pixels tall, so its intrinsic height of 10 is what the measured height must
        // add.
        divider.setSize(1, 10);
        bar.setTopDivider(divider);
        show(bar, 600, ViewGroup.LayoutParams.WRAP_CONTENT);
        List<Integer> selected = new ArrayList<>();
        bar.setOnSelectoinChangeListener((tabBar, id) -> selected.add(id));
        bar.setSelection(2);
        assertEquals(2, bar.getSelectedItemId());
        // setSelection is expected both to change the selected id and to notify the listener
        // exactly once.
        assertEquals("[2]", selected.toString());
        BottomBarItem second = bar.findViewById(2);
        // Measures again with an unspecified height, so the bar's height comes only from its
        // content: the tallest item plus the 10 pixel divider.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(second.getMeasuredHeight() + divider.getIntrinsicHeight(), bar.getMeasuredHeight());
        int chosen = ((android.widget.TextView) second.findViewById(R.id.bottombar_item_text)).getCurrentTextColor();
        // The label inside the selected item is expected to have this exact text color.
        assertEquals(0xFF1E88E5, chosen);
        // Places the bar 300 pixels from its parent's left edge, so that the next checks separate
        // local coordinates from parent coordinates.
        bar.layout(300, 0, 900, bar.getMeasuredHeight());
        // The items must sit below the divider and reach the bar's bottom edge.
        assertEquals(bar.getHeight(), second.getBottom());
        bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, bar.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Even with the bar at left 300, the divider's bounds must start at 0, because drawing
        // uses the bar's own coordinates.
        assertEquals(0, divider.getBounds().left);
        View first = bar.findViewById(1);
        // The child's getLeft is already relative to the bar, which is the same frame that
        // dispatchTouchEvent on the bar expects.
        touch(bar, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2f, first.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, first.getLeft() + first.getWidth() / 2f, first.getHeight() / 2f);
        assertEquals(1, bar.getSelectedItemId());
    }

    @Test
    public void aTabBarsSideMarginAttributeSetsItsTouchSlots() {
        BottomTabBar bar = new BottomTabBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_margin, "0px").build());
        for (int i = 1; i <= 2; i++) {
            bar.addView(item(i, "Tab " + i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        show(bar, 600, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no side margin, a touch 3 pixels from the left edge is expected to select the first
        // tab, even though the items only wrap their content.
        touch(bar, MotionEvent.ACTION_DOWN, 3, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 3, bar.getHeight() / 2f);
        assertEquals(1, bar.getSelectedItemId());
    }

    @Test
    public void slideRowPartsCanBeTakenAway() {
        SlideViewLayout layout = new SlideViewLayout(activity);
        View fixed = new View(activity);
        layout.setFixedView(fixed);
        // Passing null must detach the view set before, so that it ends up with no parent.
        layout.setFixedView(null);
        assertEquals(null, fixed.getParent());
        SlideView row = new SlideView(activity);
        View content = new android.widget.TextView(activity);
        row.setContentView(content);
        row.setContentView(null);
        assertEquals(null, content.getParent());
    }

    @Test
    public void toolBarPutsTheItemsThatDoNotFitInAMoreSheet() {
        BottomToolBar bar = new BottomToolBar(activity);
        for (int i = 1; i <= 6; i++) {
            bar.addView(item(i, "Tool " + i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The items are added in code and not inflated, so onFinishInflate is called by hand to
        // run the bar's post-inflate setup before the bar is measured.
        bar.onFinishInflate();
        show(bar, 720, ViewGroup.LayoutParams.WRAP_CONTENT);
        View more = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // contentEquals compares the item's CharSequence text. If no child reads "More", more
            // stays null and the next assertion fails with an exception.
            if ("More".contentEquals(((BottomBarItem) bar.getChildAt(i)).getText())) {
                more = bar.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, more.getVisibility());
        bar.layout(300, 0, 1020, bar.getHeight());
        float x = more.getLeft() + more.getWidth() / 2f;
        float y = more.getTop() + more.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
        // One more idle makes sure that any dialog show posted by the click has run.
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Looks for the standard list id first, then falls back to searching the dialog's whole
        // view tree.
        ListView rest = sheet.findViewById(android.R.id.list) != null ? sheet.findViewById(android.R.id.list)
                : findList(sheet.getWindow().getDecorView());
        // Of the six tools, two are expected to be moved into the sheet's list.
        assertEquals(2, rest.getAdapter().getCount());
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if none is found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void numberKeyboardTypesDeletesAndHides() {
        KeyboardViewX keyboard = new KeyboardViewX(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.keyboard_type, "1").build());
        EditText edit = new EditText(activity);
        keyboard.setBindEditText(edit);
        show(keyboard, 720, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboard.setKeyboardVisible(true);
        // A one-element array, so that the lambda can change the count.
        int[] sounds = {0};
        keyboard.setOnKeyPressPlaySoundEffectListener(() -> sounds[0]++);
        keyboard.findViewById(R.id.num_1).performClick();
        keyboard.findViewById(R.id.num_2).performClick();
        assertEquals("12", edit.getText().toString());
        keyboard.findViewById(R.id.num_delete).performClick();
        assertEquals("1", edit.getText().toString());
        // Two digits and one delete make three key presses, and each press must trigger exactly
        // one sound callback.
        assertEquals(3, sounds[0]);
        // Showing the keyboard is expected to leave an animation set on it.
        assertTrue(keyboard.getAnimation() != null);
        NumberKeyboardViewX pad = keyboard.findViewById(R.id.number_keyboard_view);
        pad.clearInput();
        assertEquals("", edit.getText().toString());
        pad.dismissPanel();
        assertEquals(View.GONE, pad.getVisibility());
    }

    @Test
    public void keyboardLeavesAFieldBoundBeforeAndAPadTakesTheFieldsLimit() {
        KeyboardViewX keyboard = new KeyboardViewX(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.keyboard_editTextMaxLength, "2").build());
        EditText before = new EditText(activity);
        EditText after = new EditText(activity);
        keyboard.setBindEditText(before);
        // Binding a second field must detach the first, so text set on the old field never reaches
        // the new one.
        keyboard.setBindEditText(after);
        before.setText("12345");
        assertEquals("", after.getText().toString());

        NumberKeyboardViewX pad = new NumberKeyboardViewX(activity);
        // The field's LengthFilter allows 2 characters, and "12" already fills it. Binding the pad
        // is then expected to disable the digit keys, and num_3 is checked as one of them.
        after.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(2)});
        after.setText("12");
        pad.setBindEditText(after);
        assertTrue(!pad.findViewById(R.id.num_3).isEnabled());
    }

    @Test
    public void standardKeyboardTypesAndShiftsCase() {
        KeyboardViewX keyboard = new KeyboardViewX(activity);
        EditText edit = new EditText(activity);
        keyboard.setBindEditText(edit);
        show(keyboard, 720, ViewGroup.LayoutParams.WRAP_CONTENT);
        StandardKeyboardViewX standard = keyboard.findViewById(R.id.standard_keyboard_view);
        assertEquals(View.VISIBLE, standard.getVisibility());
        press(standard, 'q');
        // -1 is the shift code of Android's Keyboard class. After shifting, press has to find a
        // key whose first code is 'Q', so the layout must have changed to capitals.
        press(standard, -1);
        press(standard, 'Q');
        assertEquals("qQ", edit.getText().toString());
        // Switching to type 1 hides the standard view. The number pad's delete must then still act
        // on the same bound field.
        keyboard.setKeyboardType(1);
        assertEquals(View.GONE, standard.getVisibility());
        keyboard.findViewById(R.id.num_delete).performClick();
        assertEquals("q", edit.getText().toString());
        standard.clearInput();
        assertEquals("", edit.getText().toString());
    }

    /**
     * Finds a key by its first code and taps its centre. Key x and y do not include the view's
     * padding, so the padding is added. An unknown code fails with an AssertionError.
     */
    private static void press(StandardKeyboardViewX keyboard, int code) {
        for (android.inputmethodservice.Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + keyboard.getPaddingLeft();
                float y = key.y + key.height / 2f + keyboard.getPaddingTop();
                touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
                touch(keyboard, MotionEvent.ACTION_UP, x, y);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void animatedTextPlaysItsSweepAndTurn() {
        AnimTextView text = show(new AnimTextView(activity), 300, 80);
        text.setText("Hello");
        text.start();
        // start is expected to set the rotation to 70 degrees at once, and the view must be back
        // at 0 after one second.
        assertEquals(70f, text.getRotationY(), 1e-3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, text.getRotationY(), 1e-3);
        // Runs whatever is still queued on the main looper, so that nothing posted by the
        // animation is left over.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

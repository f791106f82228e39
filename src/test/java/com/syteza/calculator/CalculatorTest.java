/*
 * Drives the Calculator activity by clicking its on-screen keys, sending hardware key events,
 * dragging the history panel and recreating or reconfiguring the activity. It then reads back the
 * display text, stored history, clipboard, sensor listeners, window colours and analytics events.
 * Each test launches a fresh activity after registerAnalytics has installed UeProviderStub. Most
 * tests use press, which finds a key by its visible label and drains the main looper after each
 * click. launch, press and text are package-visible so that HistoryMenuTest reuses them.
 */
package com.syteza.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.HistoryDao;
import com.syteza.calculator.db.History;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ue.UeProviderStub;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Installed before every test; the clipboard and science-entry tests read its collected events
     * after idleAnalytics.
     */
    private UeProviderStub analytics;

    @Before
    public void registerAnalytics() {
        // Registering the stub under UeProviderStub.AUTHORITY makes calls to that authority during
        // the test reach this instance.
        analytics = Robolectric.setupContentProvider(UeProviderStub.class, UeProviderStub.AUTHORITY);
    }

    static ActivityController<Calculator> launch(Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible, so the
        // returned controller's activity has laid-out, clickable views.
        return Robolectric.buildActivity(Calculator.class, intent).setup();
    }

    static Calculator launch() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Clicks the shown key of each label in turn. */
    static void press(Activity activity, String... labels) {
        for (String label : labels) {
            // The search restarts from the decor view for every label, so a key that the previous
            // click made visible is found.
            Button key = find(activity.getWindow().getDecorView(), label);
            if (key == null) {
                throw new AssertionError("no key " + label);
            }
            key.performClick();
            // Idling the main looper runs work posted by the click, so the display is updated
            // before the next label is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Button find(View view, String label) {
        // Only shown buttons match, so a hidden button with the same label is skipped; the first
        // match in depth-first child order wins.
        if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button key = find(((ViewGroup) view).getChildAt(i), label);
                if (key != null) {
                    return key;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleAnalytics() {
        // Idling the main looper first lets pending analytics work be handed to the thread named
        // onEvent; idling that thread's looper then delivers the events to the stub. Any thread
        // with that name is assumed to be a HandlerThread.
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("onEvent".equals(thread.getName())) {
                shadowOf(((android.os.HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    @Test
    public void keysEvaluateAndEqualsRepeatsTheLastOperation() {
        Calculator calculator = launch();
        press(calculator, "1", "2", "+", "3", "×", "4", "=");
        // The result line shows the whole expression and the formula line shows 24, so × binds
        // before + (12 + 3×4 = 12 + 12).
        assertEquals("12+3×4=", text(calculator, R.id.result));
        assertEquals("24", text(calculator, R.id.formula));
        // A second = repeats the last operation, ×4, on 24, giving 96.
        press(calculator, "=");
        assertEquals("96", text(calculator, R.id.formula));
        // 0÷0 must show the NaN error string rather than a number.
        press(calculator, "0", "÷", "0", "=");
        assertEquals(calculator.getString(R.string.error_NaN), text(calculator, R.id.formula));
    }

    @Test
    public void displayLiesInsideTheWindowAtStart() {
        Calculator calculator = launch();
        View formula = calculator.findViewById(R.id.formula);
        int[] location = new int[2];
        formula.getLocationInWindow(location);
        // Both the top and the bottom of the formula view must fall within the decor view's
        // height.
        assertTrue(location[1] >= 0 && location[1] + formula.getHeight()
                <= calculator.getWindow().getDecorView().getHeight());
    }

    @Test
    public void deleteClearAndHeldDelete() {
        Calculator calculator = launch();
        press(calculator, "1", "2", "3", "DEL");
        assertEquals("12", text(calculator, R.id.formula));
        View delete = calculator.findViewById(R.id.del);
        // Keeping the key pressed makes the long click repeat deletes; after 150 ms of looper time
        // exactly one more character has gone, turning 12 into 1.
        delete.setPressed(true);
        delete.performLongClick();
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("1", text(calculator, R.id.formula));
        press(calculator, "C");
        assertEquals("", text(calculator, R.id.formula));
    }

    @Test
    public void hardwareKeysType() {
        Calculator calculator = launch();
        long now = SystemClock.uptimeMillis();
        // Bare ACTION_UP events with no matching down event are enough to type 7, + and 2.
        for (int code : new int[] {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_2}) {
            calculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Shift+6 needs this longer constructor, the one that takes a meta state, and must type ^.
        calculator.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6, 0,
                KeyEvent.META_SHIFT_ON));
        calculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        // 7+2^3 evaluates to 7+8 = 15 after Enter, so ^ binds tighter than +.
        assertEquals("7+2^3", text(calculator, R.id.formula));
        calculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("15", text(calculator, R.id.formula));
    }

    @Test
    public void scienceModeDegreesAndClear() {
        // The +land qualifier makes the next launched activity use landscape resources, where the
        // scientific keys are shown.
        RuntimeEnvironment.setQualifiers("+land");
        Calculator calculator = launch();
        TextView label = calculator.findViewById(R.id.deg);
        press(calculator, "sin");
        // Pressing sin enables the degree/radian toggle and shows the DEG label; sin(30) in
        // degrees must give 0.5.
        assertTrue(calculator.findViewById(R.id.deg_rad_toggle).isEnabled());
        assertEquals(View.VISIBLE, label.getVisibility());
        press(calculator, "3", "0", ")", "=");
        assertEquals("0.5", text(calculator, R.id.formula));
        // The key labelled DEG switches the label to RAD, so asin(1) gives π/2 as 1.57079632679; C
        // then brings DEG back.
        press(calculator, "C", "asin", "DEG");
        assertEquals("RAD", label.getText().toString());
        press(calculator, "1", ")", "=");
        assertEquals("1.57079632679", text(calculator, R.id.formula));
        press(calculator, "C");
        assertEquals("DEG", label.getText().toString());
        // The x^1/3 key gives a cube root of 27, which is 3; sin with no argument followed by =
        // gives the syntax error string.
        press(calculator, "x^1/3", "2", "7", ")", "=");
        assertEquals("3", text(calculator, R.id.formula));
        press(calculator, "sin", "=");
        assertEquals(calculator.getString(R.string.syntax_error), text(calculator, R.id.formula));
    }

    /** Drags the panel from fromY to toY in 10 px moves, lifts, and lets the snap finish. */
    private static void drag(com.syteza.calculator.widget.HistoryLayout layout, int fromY, int toY) {
        // Raw action codes are used: 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP, all at
        // x 100 with one event time.
        long down = SystemClock.uptimeMillis();
        layout.onTouchEvent(android.view.MotionEvent.obtain(down, down, 0, 100, fromY, 0));
        int step = toY > fromY ? 10 : -10;
        // Moves step by 10 px up to and including toY when the distance is a multiple of 10; for
        // example, 100 to 250 sends moves at 110, 120, …, 250, and the lift is always sent at toY.
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            layout.onTouchEvent(android.view.MotionEvent.obtain(down, down, 2, 100, y, 0));
        }
        layout.onTouchEvent(android.view.MotionEvent.obtain(down, down, 1, 100, toY, 0));
        // One second of looper time lets the release settle; computeScroll is called by hand
        // because the test never draws the view, which is where a view normally advances its
        // scroll.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        layout.computeScroll();
    }

    @Test
    public void historyPanelOpensAndASmallPushSettlesItBackOpen() {
        Calculator calculator = launch();
        // Leaves one finished entry, 1+1=, plus a newly typed digit before the panel is dragged.
        press(calculator, "1", "+", "1", "=", "1");
        com.syteza.calculator.widget.HistoryLayout layout = calculator.findViewById(R.id.history_layout);
        // Dragging down by the layout's full height opens the panel, which shows as a negative
        // scrollY.
        drag(layout, 100, 100 + layout.getHeight());
        int open = layout.getScrollY();
        assertTrue(open < 0);
        // A push of open/6 is upward because open is negative: for open = -1200 the drag runs from
        // 600 to 400, and the panel must snap back to the same open position.
        drag(layout, 600, 600 + open / 6);
        assertEquals(open, layout.getScrollY());
    }

    @Test
    public void aRebuildForANewConfigurationLeavesOneOrientationListener() {
        Context context = RuntimeEnvironment.getApplication();
        android.hardware.SensorManager sensors = context.getSystemService(android.hardware.SensorManager.class);
        // Gives the device an accelerometer and turns auto-rotate on before launch, so that
        // orientation listening can take place.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(
                android.hardware.Sensor.TYPE_ACCELEROMETER));
        android.provider.Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<Calculator> controller = launch(new Intent(Intent.ACTION_MAIN));
        // The listener count after launch is the baseline; after a configuration change and a
        // pause/resume cycle it must be unchanged, so no listener is left over from the rebuilt
        // activity.
        int listeners = shadowOf(sensors).getListeners().size();
        android.content.res.Configuration turned = new android.content.res.Configuration(
                controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity unless the activity declares that it handles
        // the change itself.
        controller.configurationChange(turned);
        controller.pause().resume();
        assertEquals(listeners, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void scienceIntentAndRotationButtonTurnTheScreen() {
        // The SCIENCE action must request landscape on its own; a normal launch reaches landscape
        // through the rotation-lock button.
        Calculator calculator = launch(new Intent("com.syteza.calculator.SCIENCE")).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, calculator.getRequestedOrientation());
        Calculator standard = launch();
        standard.findViewById(R.id.toggle_rotation_lock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, standard.getRequestedOrientation());
    }

    @Test
    public void longPressOnTheDisplayCopiesTheResult() {
        Calculator calculator = launch();
        press(calculator, "6", "×", "7");
        // Before = there is no result, so a long press copies nothing; after = the long press
        // copies 42, and the ZCU101 event must reach analytics.
        calculator.findViewById(R.id.formula).performLongClick();
        ClipboardManager clipboard = calculator.getSystemService(ClipboardManager.class);
        assertTrue(!clipboard.hasPrimaryClip());
        press(calculator, "=");
        calculator.findViewById(R.id.formula).performLongClick();
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        idleAnalytics();
        assertTrue(analytics.events().contains("ZCU101"));
    }

    @Test
    public void keysClickAndVibrate() throws Exception {
        // Turns this system setting on before launch; the test then expects a click sound and a
        // vibration from one key press.
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.DTMF_TONE_WHEN_DIALING, 1);
        Calculator calculator = launch();
        // Reads the private soundPool field by reflection, so renaming that field breaks this
        // test.
        java.lang.reflect.Field field = Calculator.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        android.media.SoundPool sounds = (android.media.SoundPool) field.get(calculator);
        // Reports the click sound as loaded before any key is pressed, as a real pool would once
        // loading finishes.
        shadowOf(sounds).notifyResourceLoaded(R.raw.zui_calculator_button_click, true);
        press(calculator, "5");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.zui_calculator_button_click));
        Vibrator vibrator = calculator.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void historyIsStoredListedNewestNextToTheDisplayAndKept() {
        ActivityController<Calculator> controller = launch(new Intent(Intent.ACTION_MAIN));
        Calculator calculator = controller.get();
        press(calculator, "2", "+", "2", "=", "3", "×", "3", "=", "1");
        // queryAll returns the newest row first (3×3=); the trailing 1 is never evaluated, so it
        // adds no row.
        List<History> stored = new HistoryDao(calculator).queryAll();
        assertEquals("3×3=", stored.get(0).result);
        assertEquals("2+2=", stored.get(1).result);
        RecyclerView list = calculator.findViewById(R.id.recycler_view_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Destroying the activity and launching it again makes the list come back from the
        // database; the reversed LinearLayoutManager puts position 0, the newest, at the bottom.
        controller.pause().stop().destroy();

        Calculator again = launch();
        RecyclerView restored = again.findViewById(R.id.recycler_view_history);
        assertEquals(2, restored.getAdapter().getItemCount());
        assertTrue(((androidx.recyclerview.widget.LinearLayoutManager) restored.getLayoutManager())
                .getReverseLayout());
    }

    @Test
    public void historyRowsStyleTheExpressionsScripts() {
        Calculator calculator = launch();
        press(calculator, "2", "+", "3", "=");
        History history = new HistoryDao(calculator).queryAll().get(0);
        // Replaces the stored row's spans with a single SUPER Span before binding; the bound text
        // must stay 2+3= and carry exactly one SuperscriptSpan.
        history.spans = new java.util.LinkedList<>(java.util.Collections.singletonList(
                new com.syteza.calculator.db.Span(
                        com.syteza.calculator.lexer.ScriptNode.Type.SUPER, 2, 3, 10)));
        // A fresh adapter over only this row, bound by hand through onCreateViewHolder and
        // onBindViewHolder, tests binding without the list's own layout pass.
        HistoryAdapter adapter = new HistoryAdapter(calculator,
                new java.util.LinkedList<>(java.util.Collections.singletonList(history)), false);
        RecyclerView parent = calculator.findViewById(R.id.recycler_view_history);
        HistoryAdapter.HistoryViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        Spanned expression = (Spanned) holder.resultText.getText();
        assertEquals("2+3=", expression.toString());
        assertEquals(1, expression.getSpans(0, 4, SuperscriptSpan.class).length);
    }

    @Test
    public void stateSurvivesRecreation() {
        ActivityController<Calculator> controller = launch(new Intent(Intent.ACTION_MAIN));
        press(controller.get(), "8", "-", "2", "=");
        // recreate saves and then restores instance state, so both the value 6 and the expression
        // 8-2= must come back.
        controller.recreate();
        assertEquals("6", text(controller.get(), R.id.formula));
        assertEquals("8-2=", text(controller.get(), R.id.result));
    }

    @Test
    public void barsFollowNightMode() {
        // In night mode the navigation bar must use the app background colour, and the status bar
        // must be 0xFF121212.
        RuntimeEnvironment.setQualifiers("+night");
        Calculator calculator = launch();
        assertEquals(calculator.getColor(R.color.app_default_background),
                calculator.getWindow().getNavigationBarColor());
        assertEquals(0xFF121212, calculator.getWindow().getStatusBarColor());
    }

    @Test
    public void scienceEntryReachesAnalytics() {
        // Launching in landscape with no key pressed must by itself log the ZCU106 event.
        RuntimeEnvironment.setQualifiers("+land");
        launch();
        idleAnalytics();
        assertTrue(analytics.events().contains("ZCU106"));
    }
}

/*
 * Exercises zui.widget views inside a plain Robolectric activity: ListViewX in its edit, slide,
 * float-menu and plain modes, SeekBar and Switch haptic ticks, SimpleToolbar, ModalActivity,
 * wrapping and font-scale-capped TextView, and ProgressBar sizing. Views are hosted by show, which
 * lays them out at exact sizes, and gestures are synthesized with touch, drag and release, where
 * drag spaces its moves 20 ms apart on the main looper clock so time-based behavior such as long
 * press, settling and bounce-back sees realistic timing. Results are read back through checked
 * positions, scroll offsets, listener calls and the latest FloatDialog.
 */
package zui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.FloatDialog;
import zui.app.ModalActivity;
import zui.platform.R;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own started activity.
     */
    private final org.robolectric.android.controller.ActivityController<Activity> controller =
            Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    /**
     * Wraps the view in a new FrameLayout that replaces the activity content, then measures and
     * lays it out at exactly width by height.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Draining the looper lets posted layout work finish before callers read child positions.
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * One event whose down and event times are equal; callers separate a DOWN from its UP by
     * idling the looper between them.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Presses at the start and moves to the end in 20 px steps, 20 ms apart, as a finger does;
     * returns the press time for release.
     */
    private static long drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // One move per 20 px along the longer axis, truncated: 380 px gives 19 moves, 20 px gives
        // 1, and zero distance gives none, leaving only a held press.
        int steps = (int) (Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 20);
        for (int i = 1; i <= steps; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The down time stays fixed while the event time advances with the looper clock, so
            // every move belongs to the same gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        return down;
    }

    /**
     * Takes the down time returned by drag so the UP ends that same gesture.
     */
    private static void release(View view, long down, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
    }

    /** An adapter that, like an array, refuses positions it does not hold. */
    private ArrayAdapter<String> rows(List<Integer> clicked) {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"One", "Two", "Three"}) {
            @Override
            public boolean isEnabled(int position) {
                // getItem throws for a position outside the three rows, so any isEnabled call with
                // such a position fails the test instead of returning true.
                getItem(position);
                return true;
            }
        };
    }

    /**
     * The android:category attribute selects the ListViewX mode, such as longPressEditMode or
     * leftSlideShowItem.
     */
    private ListViewX list(String category) {
        return new ListViewX(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.category, category).build());
    }

    @Test
    public void longPressEntersEditModeAndRowsAreCheckedByTapAndDrag() {
        ListViewX list = list("longPressEditMode");
        list.setAdapter(rows(null));
        show(list, 480, 800);
        View row = list.getChildAt(1);
        // Vertical middle of row 1, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // Holding the press for one second, past the long-press timeout, enters edit mode and
        // checks the pressed row 1.
        touch(list, MotionEvent.ACTION_DOWN, 240, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, 240, y);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.getCheckedItemPositions().get(1));
        // In edit mode each row shows its check view.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.slideview_check).getVisibility());
        // Once in edit mode a plain tap toggles a row: row 2 brings the count to 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, list.getCheckedItemCount());
        controller.windowFocusChanged(true);
        float bottom = list.getChildAt(2).getBottom() - 5;
        // Dragging at x=20 from just inside row 0 to just inside the bottom of row 2 checks row 0
        // too, giving three; rows already checked stay checked.
        release(list, drag(list, 20, list.getChildAt(0).getTop() + 5, 20, bottom), 20, bottom);
        assertEquals(3, list.getCheckedItemCount());
        assertTrue(list.getCheckedItemPositions().get(0));
        // Back leaves edit mode; once the looper has run, every check is cleared.
        list.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void aReversedDragUnchecksOnlyTheRowsItWentBackOverAndReportsItemIds() {
        ListViewX list = list("longPressEditMode");
        // ArrayAdapter item ids equal positions, so each reported entry reads "position:position".
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"A", "B", "C", "D", "E", "F"}));
        List<String> reported = new ArrayList<>();
        list.setOnEditModeStateListener(new ListViewX.OnEditModeStateListener() {
            public void onAllCheckChanged(ListView listView, boolean[] checkedStates) { }
            public String getItemTitle(ListView listView, int position) { return null; }
            public void onEditModeEnter(ListView listView, boolean[] checkedStates) { }
            public void onEditModeExit(ListView listView, boolean[] checkedStates) { }
            public void onEditBarCreated(ListView listView, View editBar) { }
            public void onItemCheckChanged(ListView listView, int position, long id, boolean isChecked) {
                reported.add(position + ":" + id);
            }
        });
        show(list, 480, 800);
        controller.windowFocusChanged(true);
        float y0 = list.getChildAt(0).getTop() + 5;
        // Long press on row 0 enters edit mode and checks it.
        touch(list, MotionEvent.ACTION_DOWN, 240, y0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, 240, y0);
        ShadowLooper.idleMainLooper();
        float from = list.getChildAt(1).getTop() + 5;
        float turn = list.getChildAt(4).getBottom() - 5;
        float to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        // Drags from row 1 down into row 4, checking rows 1 through 4, then the loop moves back up
        // in 20 px steps to the middle of row 2.
        long down = drag(list, 20, from, 20, turn);
        for (float y = turn - 20; y >= to; y -= 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        release(list, down, 20, to);
        // Going back over rows 4, 3 and 2 unchecks them, leaving only rows 0 and 1 checked; the
        // listener reported row 4 with id 4 along the way.
        assertEquals(2, list.getCheckedItemCount());
        assertTrue(list.getCheckedItemPositions().get(1));
        assertTrue(reported.contains("4:4"));
    }

    @Test
    public void swipingARowRevealsItsActionAndTappingItReportsTheRow() {
        ListViewX list = list("leftSlideShowItem");
        list.setAdapter(rows(null));
        List<Integer> actions = new ArrayList<>();
        list.setOnSlideOutItemClickListener((view, position, action) -> actions.add(position));
        show(list, 480, 800);
        controller.windowFocusChanged(true);
        View first = list.getChildAt(0);
        float top = first.getTop() + first.getHeight() / 2f;
        // A 20 px swipe on the first row, made of a single move.
        release(list, drag(list, 400, top, 380, top), 380, top);
        Canvas frame = new Canvas(android.graphics.Bitmap.createBitmap(480, 800,
                android.graphics.Bitmap.Config.ARGB_8888));
        // Thirty 16 ms frames advance and draw any settle animation; the short swipe leaves the
        // first row's content scroll back at 0.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            list.draw(frame);
        }
        assertEquals(0, first.findViewById(R.id.slideview_content).getScrollX());
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // A 300 px swipe, 15 moves, opens row 1 and scrolls its content past 0 to expose the
        // action.
        release(list, drag(list, 400, y, 100, y), 100, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(row.findViewById(R.id.slideview_content).getScrollX() > 0);
        // The action's visible rectangle is in window coordinates; subtracting the list's window
        // origin turns its centre into list-local coordinates for the tap.
        android.graphics.Rect action = new android.graphics.Rect();
        ((View) row.findViewById(R.id.slideview_title).getParent()).getGlobalVisibleRect(action);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);

        touch(list, MotionEvent.ACTION_DOWN, action.centerX() - origin[0], action.centerY() - origin[1]);
        touch(list, MotionEvent.ACTION_UP, action.centerX() - origin[0], action.centerY() - origin[1]);
        // Tapping the action reports position 1 to the slide-out listener.
        assertEquals("[1]", actions.toString());
    }

    @Test
    public void longPressOpensTheRowsFloatMenu() {
        ListViewX list = list("longPressFloatMenu");
        list.setAdapter(rows(null));
        List<CharSequence> chosen = new ArrayList<>();
        list.setFloatMenuAdapter(new FloatDialog.FloatDialogMenuListener() {
            @Override
            public void onMenuReady(android.view.Menu menu, View anchorView) {
                menu.add(0, 1, 0, "Pin");
                menu.add(0, 2, 1, "Share");
            }

            @Override
            public void onMenuItemSelected(MenuItem item) {
                chosen.add(item.getTitle());
            }
        });
        show(list, 480, 800);
        controller.windowFocusChanged(true);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // A zero-distance drag is just a press; idling one second and then releasing makes a long
        // press, which shows a FloatDialog filled by onMenuReady.
        long down = drag(list, 240, y, 240, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        release(list, down, 240, y);
        // The cast assumes the float menu is the most recent dialog.
        FloatDialog menu = (FloatDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        // Index 1 is Share, delivered to onMenuItemSelected.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("[Share]", chosen.toString());
        // The release's own click, which the list swallows after a long press (its flag is shared
        // by every list).
        list.performItemClick(row, 0, 0);
    }

    @Test
    public void seekBarTicksAtItsEndsOnlyWhilePressed() {
        SeekBar bar = show(new SeekBar(activity), 400, 60);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Reaching an end while not pressed does not vibrate; once pressed, reaching the minimum
        // does.
        bar.setProgress(bar.getMax());
        assertFalse(shadowOf(vibrator).isVibrating());
        bar.setPressed(true);
        bar.setProgress(bar.getMin());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void pullingTheListStretchesItAndItBouncesBack() {
        ListViewX list = list("normal");
        list.setAdapter(rows(null));
        show(list, 480, 800);
        controller.windowFocusChanged(true);
        // A 380 px pull down from near the top, in 19 moves, leaves the list translated downwards
        // while the finger is still held.
        long down = drag(list, 240, 20, 240, 400);
        assertTrue(list.getTranslationY() > 0);
        release(list, down, 240, 400);
        // Two seconds after release the translation is back at 0, within half a pixel.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, list.getTranslationY(), 0.5f);
    }

    @Test
    public void headerClicksDoNotReachTheCallersAdapter() {
        ListViewX list = list("normal");
        List<Integer> clicked = new ArrayList<>();
        // The header is added before the adapter, so list position 0 is the header and adapter row
        // 0 is list position 1.
        list.addHeaderView(new View(activity));
        list.setAdapter(rows(clicked));
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        show(list, 480, 800);
        // Clicking the header reports nothing; clicking list position 2 reports 1, the position
        // with the header left out. A header offset passed into the adapter's isEnabled would be
        // caught by its range check.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("[1]", clicked.toString());
    }

    @Test
    public void toolbarShowsActionsInlineAndTheRestInTheOverflowMenu() {
        SimpleToolbar toolbar = new SimpleToolbar(activity);
        List<CharSequence> chosen = new ArrayList<>();
        int[] navigations = {0};
        toolbar.setTitle("Notes");
        toolbar.setSubtitle("3 saved");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_up);
        toolbar.setNavigationOnClickListener(v -> navigations[0]++);
        toolbar.getMenu().add(0, 1, 0, "Search").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.getMenu().add(0, 2, 1, "Sort");
        toolbar.getMenu().add(0, 3, 2, "Help");
        toolbar.setOnMenuItemClickListener(item -> chosen.add(item.getTitle()));
        // Called once all items and the listener are set and before show lays the toolbar out.
        toolbar.updateMenuViews();
        show(toolbar, 720, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertEquals("Notes", toolbar.getTitle().toString());
        View overflow = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Clicks every visible ImageButton with a non-zero width, which covers the navigation
            // and overflow buttons; hidden or collapsed ones are skipped.
            if (child instanceof android.widget.ImageButton && child.isShown() && child.getWidth() > 0) {
                child.performClick();
            }
            if (child instanceof android.widget.TextView) {
                // Title and subtitle text views must fit within the toolbar's height.
                assertTrue(child.getBottom() <= toolbar.getHeight());
            }
        }
        assertEquals(1, navigations[0]);
        FloatDialog menu = (FloatDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        // Search is inline, so the overflow list holds Sort and Help; index 1 is Help.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("[Help]", chosen.toString());
    }

    public static class NotesActivity extends ModalActivity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(new View(this));
        }
    }

    @Test
    public void modalActivityFinishesFromItsNavigationButton() {
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        SimpleToolbar toolbar = notes.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar; afterwards the activity must be
        // finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(notes.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrappedTextDrawsEachLineBelowTheLast() {
        // A 60 by 400 text view, narrower than the long word below.
        TextView text = show(new TextView(activity), 60, 400);
        // Wrapping is on before the text is set; the 16-letter word cannot fit in 60 px, so
        // together with the explicit newline at least three lines are drawn.
        text.setWrapText(true);
        text.setText("abcdefghijklmnop\nnext");
        List<Float> lines = new ArrayList<>();
        text.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The Canvas subclass captures each drawText baseline instead of drawing; every line must
        // sit strictly below the one before it.
        text.draw(new Canvas(android.graphics.Bitmap.createBitmap(60, 400,
                android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String line, float x, float y, Paint paint) {
                lines.add(y);
            }
        });
        assertTrue(lines.size() >= 3);
        for (int i = 1; i < lines.size(); i++) {
            assertTrue(lines.get(i) > lines.get(i - 1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrappedTextMovesAWordWithItsPunctuationWhole() {
        TextView text = new TextView(activity);
        text.setWrapText(true);
        text.setText("Hi there, friend");
        // One pixel wider than "Hi there", so "Hi there," cannot fit and "there, " moves to the
        // second line whole, with its comma and trailing space.
        int width = (int) text.getPaint().measureText("Hi there") + 1;
        show(text, width, 400);
        List<String> lines = new ArrayList<>();
        text.draw(new Canvas(android.graphics.Bitmap.createBitmap(width, 400,
                android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String line, float x, float y, Paint paint) {
                lines.add(line);
            }
        });
        assertEquals("there, ", lines.get(1));
    }

    @Test
    @Config(fontScale = 2.0f)
    public void textSizeIsCappedAtTheGivenFontScale() {
        // Under a font scale of 2.0, a cap of 1.0 gives half the uncapped size; raising the cap to
        // 1.5 gives 1.5/2 of it, that is three quarters.
        TextView capped = new TextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontMaxScale, "1.0").build());
        TextView free = new TextView(activity);
        assertEquals(free.getTextSize() / 2, capped.getTextSize(), 0.5f);
        capped.setMaxFontScale(1.5f);
        assertEquals(free.getTextSize() * 3 / 4, capped.getTextSize(), 0.5f);
    }

    @Test
    public void progressBarSizesFollowTheSizeAttribute() {
        // The overridden device-type property selects the device-specific dimensions read below.
        ShadowSystemProperties.override("ro.config.zui.devicetype", "LEGION");
        ProgressBar small = new ProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.size, "small").build());
        ProgressBar large = new ProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.size, "large").build());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.progress_bar_min_width_small_legion),
                small.getMinWidth());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.progress_bar_min_width_large_legion),
                large.getMinWidth());
    }

    @Test
    public void switchTicksWhenPressedAndChanged() {
        // Being pressed while the checked state changes makes it vibrate; a freshly built Switch
        // starts unchecked.
        Switch toggle = show(new Switch(activity), 200, 80);
        toggle.setPressed(true);
        toggle.setChecked(true);
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(toggle.isChecked());
        assertFalse(new Switch(activity).isChecked());
    }
}

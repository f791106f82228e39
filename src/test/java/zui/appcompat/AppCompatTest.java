/*
 * Drives zui.appcompat's activity, toolbar, modal activity and seek bar through Robolectric. Notes
 * builds an options menu whose Sort item moves between the toolbar and its overflow depending on a
 * flag, and records chosen item titles. The overflow is opened by laying the toolbar out, finding
 * the overflow ImageView by its content description, clicking it and reading the list of the
 * FloatDialog it shows; choices flow back through onOptionsItemSelected. The seek bar test checks
 * that haptic ticks at the ends do not stop the caller's listener from receiving every value.
 */
package zui.appcompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.FloatDialog;
import zui.appcompat.app.AppCompatActivity;
import zui.appcompat.app.ModalFragmentActivity;
import zui.appcompat.widget.ZuiAppCompatSeekBar;
import zui.appcompat.widget.ZuiAppcompatToolbar;
import zui.platform.R;

@RunWith(RobolectricTestRunner.class)
public class AppCompatTest {

    public static class Notes extends AppCompatActivity {
        /**
         * Titles of selected items in selection order, compared through toString, e.g. "[Sort]".
         */
        final List<CharSequence> chosen = new ArrayList<>();
        /**
         * Read only in onCreateOptionsMenu, so changing it has no effect until the menu is
         * rebuilt.
         */
        boolean sortAsAction;

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            TextView text = new TextView(this);
            text.setId(View.generateViewId());
            setContentView(text);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Search is always shown inline and never appears in the overflow; Help, added without
            // a show-as-action flag, goes to the overflow.
            menu.add(0, 1, 0, "Search").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 2, 1, "Sort").setShowAsAction(sortAsAction
                    ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, 3, 2, "Help");
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Returning true marks the selection as handled.
            chosen.add(item.getTitle());
            return true;
        }
    }

    /**
     * Depth-first, pre-order search returning the first view of the given type whose content
     * description equals description; a null description matches any view of that type. Returns
     * null when nothing in the tree matches.
     */
    private static View find(View view, Class<?> type, CharSequence description) {
        if (type.isInstance(view) && (description == null || description.equals(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView openOverflow(ZuiAppcompatToolbar toolbar) {
        // An exact 720 by 112 pass gives the toolbar's children real bounds before the overflow
        // button is looked up and clicked.
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(112, View.MeasureSpec.EXACTLY));
        toolbar.layout(0, 0, 720, 112);
        View overflow = find(toolbar, ImageView.class,
                toolbar.getContext().getString(R.string.action_menu_overflow_description));
        assertNotNull(overflow);
        overflow.performClick();
        // Runs pending main-looper work so the dialog is shown before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        // The latest dialog is cast to FloatDialog; any other dialog type would throw
        // ClassCastException here.
        return ((FloatDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void toolbarIsTheActionBarAndItsOverflowSkipsActionItems() {
        Notes notes = Robolectric.buildActivity(Notes.class).setup().visible().get();
        // Content set with setContentView lands as the first child of the contentPanel container,
        // not directly in the window.
        ViewGroup panel = notes.findViewById(R.id.contentPanel);
        assertTrue(panel.getChildAt(0) instanceof TextView);
        ZuiAppcompatToolbar toolbar = notes.findViewById(R.id.toolbar);
        assertNotNull(notes.getSupportActionBar());
        ListView items = openOverflow(toolbar);
        // Two overflow rows, Sort and Help, because Search is an action item.
        assertEquals(2, items.getAdapter().getCount());
        // Row 0 is Sort, which must reach the activity's onOptionsItemSelected.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals("[Sort]", notes.chosen.toString());
    }

    @Test
    public void overflowFollowsARebuiltMenuAndNeedsNoListener() {
        Notes notes = Robolectric.buildActivity(Notes.class).setup().visible().get();
        ZuiAppcompatToolbar toolbar = notes.findViewById(R.id.toolbar);
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(112, View.MeasureSpec.EXACTLY));
        toolbar.layout(0, 0, 720, 112);
        // Order matters: set the flag, invalidate, then idle, so the menu is rebuilt on the looper
        // with Sort inline and only Help left in the overflow.
        notes.sortAsAction = true;
        notes.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        ListView items = openOverflow(toolbar);
        assertEquals(1, items.getAdapter().getCount());

        // A toolbar that is not the action bar, with one item and no click listener; choosing Help
        // must not throw and must not reach Notes.chosen, which stays empty.
        ZuiAppcompatToolbar plain = new ZuiAppcompatToolbar(notes);
        plain.getMenu().add(0, 1, 0, "Help");
        notes.setContentView(plain);
        ListView help = openOverflow(plain);
        help.performItemClick(help.getAdapter().getView(0, null, help), 0, 0);
        assertEquals("[]", notes.chosen.toString());
    }

    public static class Picker extends ModalFragmentActivity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(new View(this));
        }
    }

    @Test
    public void modalFragmentActivityFinishesFromItsNavigationButton() {
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        zui.widget.SimpleToolbar toolbar = picker.findViewById(R.id.toolbar);
        // The first ImageButton in the toolbar's tree is taken as its navigation button.
        find(toolbar, ImageButton.class, null).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void seekBarTicksAtItsEndsAndTellsTheCaller() {
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        ZuiAppCompatSeekBar bar = new ZuiAppCompatSeekBar(notes);
        notes.setContentView(bar);
        List<Integer> progress = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                progress.add(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 40 is an interior value, so there is no vibration; the maximum (100, per the assertion
        // below) triggers one. The listener receives both values even though the bar is never
        // pressed.
        bar.setProgress(40);
        assertTrue(!shadowOf(notes.getSystemService(Vibrator.class)).isVibrating());
        bar.setProgress(bar.getMax());
        assertEquals("[40, 100]", progress.toString());
        assertTrue(shadowOf(notes.getSystemService(Vibrator.class)).isVibrating());
    }
}

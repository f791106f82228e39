/*
 * Builds a PreferenceActivity screen out of zui preference types and checks how its rows are
 * rendered, clicked and persisted, along with the optional button bar and row recycling. Settings
 * creates one card-styled category holding three preferences, then a trailing placeholder at
 * screen level. Rows are reached by asking the list adapter for freshly built views by position.
 */
package zui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import zui.platform.R;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    public static class Settings extends PreferenceActivity {
        /**
         * Kept as fields so tests can drive them directly; wifi's key is the shared-preferences
         * key checked later.
         */
        PreferenceWithArrow account;
        SwitchPreferenceX wifi;

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            // The attribute set turns on card styling for the category, which decides the row
            // backgrounds checked below.
            PreferenceCategory group = new PreferenceCategory(this, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.cardStyle, "true").build());
            group.setTitle("General");
            screen.addPreference(group);
            account = new PreferenceWithArrow(this);
            account.setTitle("Account");
            group.addPreference(account);
            RadioButtonPreference radio = new RadioButtonPreference(this);
            radio.setTitle("Degrees");
            group.addPreference(radio);
            wifi = new SwitchPreferenceX(this);
            wifi.setKey("wifi");
            wifi.setTitle("Wi-Fi");
            group.addPreference(wifi);
            // Added to the screen after the category, not inside it. Flattened order: category 0,
            // Account 1, Degrees 2, Wi-Fi 3, placeholder 4.
            screen.addPreference(new PlaceHolderPreference(this));
            setPreferenceScreen(screen);
        }
    }

    /**
     * Passes no convertView, so each call builds a new row; views from earlier calls are not
     * updated by later clicks.
     */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    @Test
    public void screenShowsCardRowsWithTitlesAndPersistsValues() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListView list = settings.getListView();
        // Five adapter rows: the category header, its three children and the placeholder.
        assertEquals(5, list.getAdapter().getCount());
        View account = row(list, 1);
        TextView title = account.findViewById(android.R.id.title);
        assertEquals("Account", title.getText().toString());
        // A positive max width shows the title received a width cap when the row was bound.
        assertTrue(title.getMaxWidth() > 0);
        Drawable card = settings.getDrawable(R.drawable.preference_item_card_top_bg);
        // Compared by constant-state class rather than identity, since getDrawable returns a
        // separate instance; the first child of the card gets the top-card background.
        assertEquals(card.getConstantState().getClass(), account.getBackground().getConstantState().getClass());
        list.performItemClick(row(list, 2), 2, 2);
        // The state is read from a newly built row, so it reflects the preference's stored checked
        // state rather than the view that was clicked.
        assertTrue(((RadioButton) row(list, 2).findViewById(android.R.id.button1)).isChecked());
        // Row 3 is built so the switch goes through getView before the key events; the returned
        // view is not used.
        row(list, 3);
        // Right then Enter on the switch; afterwards the default shared preferences must hold true
        // under "wifi".
        settings.wifi.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settings.wifi.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wifi", false));
    }

    @Test
    public void buttonBarFinishesWithTheResult() {
        // The extra makes the button bar visible; the same intent is reused for both activities
        // below.
        Intent intent = new Intent().putExtra("extra_prefs_show_button_bar", true);
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        View bar = settings.findViewById(R.id.button_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Back finishes with RESULT_CANCELED; Next, on a fresh activity, sets RESULT_OK.
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        Settings again = Robolectric.buildActivity(Settings.class, intent).setup().get();
        again.findViewById(R.id.next_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void aRecycledRowTakesTheBackgroundOfThePreferenceBoundToIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preference first = new Preference(activity);
        Preference second = new Preference(activity);
        Drawable card = new android.graphics.drawable.ColorDrawable(0xFF336699);
        second.setBackground(card);
        ListView parent = new ListView(activity);
        // The row is built for first; rebinding it to second must replace the background with
        // second's exact drawable, checked with ==, rather than keep what first left on it.
        View row = first.getView(null, parent);
        assertTrue(card == second.getView(row, parent).getBackground());
    }
}

/*
 * Runs the library's dialogs in Robolectric and checks what each shows and which listener calls a
 * click, a back press or a dismiss produces. Each test builds a dialog on a plain activity, shows
 * it, drives it through list clicks or buttons, and runs the main looper so that posted callbacks
 * happen before the assertions. The record listeners write the button or position number into a
 * shared list, so the expected strings show the order of calls. The nested AlertActivity
 * subclasses fill controllerHolder after super.onCreate, and the last two tests start them to
 * check the activity-based layouts.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.message.dialog.MessageDialogController;
import zui.app.AlertActivity;
import zui.platform.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own activity and an empty
     * clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    private DialogInterface.OnClickListener record(String name) {
        // Records the name joined with the number passed to onClick. For example, a list row
        // reports its position, such as "item1", and a button reports its DialogInterface
        // constant, such as "button-1" for BUTTON_POSITIVE.
        return (dialog, which) -> clicks.add(name + which);
    }

    private static void click(ListView list, int position) {
        // The row view comes from the adapter because an off-screen list may have no child views;
        // the looper is run afterwards because dialogs can post their listener calls and
        // dismissals.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void actionSheetListsItemsAndDismissesOnAClick() {
        TextView custom = new TextView(activity);
        ActionDialog dialog = new ActionDialog.ActionDialogBuilder(activity)
                .setTitle("Share")
                .setItems(new String[] {"Mail", "Print"}, record("item"))
                .setCustomView(custom)
                .setButton(android.R.string.cancel, record("button"))
                .build();
        dialog.show();
        assertEquals("Share", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // A parent shows that the builder placed the custom view in the dialog's layout.
        assertNotNull(custom.getParent());
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        click(list, 1);
        assertEquals("[item1]", clicks.toString());
        // A list row click both reports the position and dismisses the sheet, so the sheet is
        // shown again before the button click.
        assertFalse(dialog.isShowing());
        dialog.show();
        ((Button) dialog.findViewById(android.R.id.button1)).performClick();
        ShadowLooper.idleMainLooper();
        // android.R.id.button1 is the positive button, so its listener receives BUTTON_POSITIVE
        // (-1).
        assertEquals("[item1, button-1]", clicks.toString());
    }

    @Test
    public void actionSheetMenuOpensSubmenusAndReportsTheItem() {
        List<CharSequence> selected = new ArrayList<>();
        ActionDialog dialog = new ActionDialog.ActionDialogBuilder(activity)
                .setMenuCallback(new ActionDialog.ActionDialogMenuListener() {
                    @Override
                    public void onMenuReady(Menu menu, View anchorView) {
                        menu.add(0, 1, 0, "Copy");
                        // The submenu "Send" sits in row 1 below "Copy" and holds one item,
                        // "Mail".
                        menu.addSubMenu(0, 2, 1, "Send").add(0, 3, 0, "Mail");
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        selected.add(item.getTitle());
                    }
                })
                .build();
        dialog.show();
        ListView list = dialog.getListView();
        click(list, 1);
        // The extra 20 ms of looper time lets a delayed switch to the submenu run before the list
        // is checked.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        // Clicking a submenu row keeps the dialog open and replaces the rows; per this assertion
        // the new list has two rows, and row 1 selects "Mail".
        assertEquals(2, list.getAdapter().getCount());
        click(list, 1);
        assertEquals("[Mail]", selected.toString());
    }

    @Test
    public void floatMenuReportsTheChosenItem() {
        List<CharSequence> selected = new ArrayList<>();
        FloatDialog menu = new FloatDialog.FloatDialogBuilder(activity)
                .setMenuCallback(new FloatDialog.FloatDialogMenuListener() {
                    @Override
                    public void onMenuReady(Menu items, View anchorView) {
                        items.add(0, 1, 0, "Cut");
                        items.add(0, 2, 1, "Paste");
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        selected.add(item.getTitle());
                    }
                })
                .create();
        // The float menu is shown anchored to the decor view, and its rows follow the order values
        // given in onMenuReady.
        menu.showAnchoredTo(activity.getWindow().getDecorView());
        click(menu.getListView(), 1);
        assertEquals("[Paste]", selected.toString());
    }

    @Test
    public void messageDialogShowsItsMessageAndBackRunsNegative() {
        MessageDialog dialog = new MessageDialog.MessageDialogBuilder(activity)
                .setTitle("Delete?")
                .setMessage("Two rows will go.")
                .setPositiveButton("OK", record("ok"))
                .setNegativeButton("Keep", record("keep"))
                .create();
        dialog.show();
        assertEquals("Two rows will go.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Back is routed to the negative button's listener, so "keep" is recorded with
        // BUTTON_NEGATIVE (-2), and the dialog is dismissed.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("[keep-2]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageDialogChoiceLists() {
        MessageDialog single = new MessageDialog.MessageDialogBuilder(activity)
                .setSingleChoiceItems(new String[] {"Deg", "Rad"}, 1, record("pick"))
                .create();
        single.show();
        ListView list = single.getListView();
        assertTrue(list.isShown());
        // The initial checked index 1 is reflected in the list before any click.
        assertEquals(1, list.getCheckedItemPosition());
        click(list, 0);
        assertEquals("[pick0]", clicks.toString());
        // A single-choice click reports the position but, unlike the action sheet, leaves the
        // dialog open.
        assertTrue(single.isShowing());

        boolean[] checked = {true, false};
        MessageDialog multi = new MessageDialog.MessageDialogBuilder(activity)
                .setMultiChoiceItems(new String[] {"Sound", "Vibrate"}, checked,
                        (dialog, which, isChecked) -> clicks.add("multi" + which + isChecked))
                .create();
        multi.show();
        click(multi.getListView(), 1);
        // The caller's checked array is updated in place, so row 1 turns true, and the listener
        // receives the same state.
        assertTrue(checked[1]);
        // Both dialogs write to the one clicks list, so the earlier "pick0" stays in front.
        assertEquals("[pick0, multi1true]", clicks.toString());
    }

    public static class RenameActivity extends AlertActivity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            controllerHolder.title = "Rename";
            // viewType 2 is the layout that the editor test expects to contain android.R.id.edit
            // with the given hint.
            controllerHolder.viewType = 2;
            controllerHolder.hint = "Name";
            controllerHolder.negativeButtonText = "Cancel";
        }

        void showError(CharSequence text) {
            // The error goes through the activity's delegate, which shows it in
            // android.R.id.message and hides it later.
            delegate.setErrorText(text);
        }
    }

    public static class NoticeActivity extends AlertActivity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            controllerHolder.title = "Notice";
            controllerHolder.message = "Saved.";
        }
    }

    public static class PermissionActivity extends AlertActivity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // viewType 3 lays out controllerHolder.groups; each group here has one item titled
            // after the group.
            controllerHolder.viewType = 3;
            controllerHolder.groups = new ArrayList<>();
            for (String name : new String[] {"Storage", "Camera"}) {
                MessageDialogController.Group group = new MessageDialogController.Group();
                group.title = name;
                group.items = new ArrayList<>();
                // Item is an inner class of Group, so each item is created through its group
                // instance.
                MessageDialogController.Group.Item item = group.new Item();
                item.title = name + " access";
                group.items.add(item);
                controllerHolder.groups.add(group);
            }
        }
    }

    @Test
    public void alertActivityShowsTheMessageAndACallersGroups() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("Saved.", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The groups are added to the first child of the scroll view in list order, so child 1 is
        // the Camera group.
        ViewGroup groups = (ViewGroup) ((ViewGroup) permission.findViewById(R.id.scrollView)).getChildAt(0);
        assertEquals("Camera access",
                ((TextView) groups.getChildAt(1).findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void alertActivityShowsTheEditorAndFinishesOnDismiss() {
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class).setup().get();
        EditText edit = rename.findViewById(android.R.id.edit);
        assertEquals("Name", edit.getHint().toString());
        rename.showError("Enter a name");
        TextView error = rename.findViewById(android.R.id.message);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The second error, 1 s after the first, restarts the hide timer: it is still visible 1.5
        // s later and gone after another second. So the hide delay is longer than 1.5 s and at
        // most 2.5 s from the last call.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rename.showError("Too long");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, error.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());
        ((Button) rename.findViewById(android.R.id.button2)).performClick();
        // android.R.id.button2 is the negative button; dismissing the dialog finishes the hosting
        // activity.
        assertTrue(rename.isFinishing());
    }
}

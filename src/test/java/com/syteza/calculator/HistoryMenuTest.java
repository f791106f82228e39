/*
 * Tests the long-press menu on history rows and the HistoryEditActivity it can open. twoRows gives
 * each test a Calculator whose history list holds 2+2= at position 0 and 1+1= at position 1, with
 * 5 still typed. choose long-presses a row, checks that the three-item FloatDialog is shown and
 * clicks one item: 0 deletes, 1 copies and 2 edits. The edit tests build HistoryEditActivity from
 * the intent the calculator sent; one hands the editor's result back to the calculator through
 * receiveResult.
 */
package com.syteza.calculator;

import static com.syteza.calculator.CalculatorTest.launch;
import static com.syteza.calculator.CalculatorTest.press;
import static com.syteza.calculator.CalculatorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.HistoryDao;
import app.dialog.FloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ue.UeProviderStub;

@RunWith(RobolectricTestRunner.class)
public class HistoryMenuTest {

    private Calculator calculator;
    /**
     * The calculator's history list, whose adapter count is checked after deletes and after
     * returned results.
     */
    private RecyclerView list;

    @Before
    public void twoRows() {
        Robolectric.setupContentProvider(UeProviderStub.class, UeProviderStub.AUTHORITY);
        calculator = launch();
        press(calculator, "1", "+", "1", "=", "2", "+", "2", "=", "5");
        list = calculator.findViewById(R.id.recycler_view_history);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Long-presses the row and picks the menu item. */
    private void choose(int row, int item) {
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // The menu is taken as the latest dialog shown, so it must be a FloatDialog that is
        // showing and has exactly three items.
        FloatDialog menu = (FloatDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        assertEquals(3, items.getAdapter().getCount());
        // performItemClick needs a row view, which getView builds from the adapter; the item index
        // serves as both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Idling runs the dismissal posted by the click, so the menu must be closed afterwards.
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
    }

    @Test
    public void deleteRemovesTheRowFromTheListAndTheDatabase() {
        // Deleting row 0, the newer 2+2=, must leave 1+1= in both the list and the database and
        // show the success toast.
        choose(0, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1+1=", new HistoryDao(calculator).queryAll().get(0).result);
        assertEquals(calculator.getString(R.string.delete_successufully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheRowsFormulaOnTheClipboard() {
        // Row 1 is 1+1=, so the formula that is copied is 2.
        choose(1, 1);
        ClipboardManager clipboard = calculator.getSystemService(ClipboardManager.class);
        assertEquals("2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(calculator.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editScreenSelectsAndDeletesRows() {
        // The edit item starts HistoryEditActivity for a result, and the pressed row starts out
        // selected, giving the title 1 selected.
        choose(0, 2);
        Intent request = shadowOf(calculator).getNextStartedActivityForResult().intent;
        ActivityController<HistoryEditActivity> controller =
                Robolectric.buildActivity(HistoryEditActivity.class, request).setup();
        HistoryEditActivity editor = controller.get();
        assertEquals("1 selected", text(editor, R.id.title));
        // Select-all toggles: the first press selects both rows and the second clears them; delete
        // with nothing selected must keep the screen open and leave the delete button disabled.
        editor.findViewById(R.id.select_all_button).performClick();
        assertEquals("2 selected", text(editor, R.id.title));
        editor.findViewById(R.id.select_all_button).performClick();
        editor.findViewById(R.id.del_view_text).performClick();
        assertFalse(editor.isFinishing());
        assertFalse(editor.findViewById(R.id.del_view_text).isEnabled());

        // With every row selected, delete empties the database and finishes the editor; handing
        // the result back must empty the calculator's list.
        editor.findViewById(R.id.select_all_button).performClick();
        editor.findViewById(R.id.del_view_text).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(new HistoryDao(calculator).queryAll().isEmpty());
        shadowOf(calculator).receiveResult(request, Activity.RESULT_OK,
                shadowOf(editor).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Keeps the height at which each divider line is drawn. */
    private static class Lines extends android.graphics.Canvas {
        final java.util.List<Float> heights = new java.util.ArrayList<>();

        @Override
        public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
            android.graphics.RectF bounds = new android.graphics.RectF();
            path.computeBounds(bounds, true);
            // Only drawPath calls are recorded, each by the top of its path's bounds, which is the
            // height of a horizontal divider.
            heights.add(bounds.top);
        }
    }

    private static Lines dividers(RecyclerView rows) {
        Lines lines = new Lines();
        // Drawing the whole list runs its item decorations together with the rows, so every path
        // drawn during the pass is collected.
        rows.draw(lines);
        return lines;
    }

    @Test
    public void dividersSitAboveEveryRowButTheFirstWhereverTheListStands() {
        Lines lines = dividers(list);
        // Two rows give one divider, drawn at the top of the newest row, position 0, within 2 px.
        assertEquals(1, lines.heights.size());
        android.view.View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(newest.getTop(), lines.heights.get(0), 2f);

        choose(0, 2);
        Intent request = shadowOf(calculator).getNextStartedActivityForResult().intent;
        // Fifteen copies of the two stored rows put 30 entries into the mDeleteHistories extra,
        // enough for the editor's list to scroll.
        java.util.ArrayList<com.syteza.calculator.db.History> many = new java.util.ArrayList<>();
        for (int i = 0; i < 15; i++) {
            many.addAll(new HistoryDao(calculator).queryAll());
        }
        request.putExtra("mDeleteHistories", many);
        HistoryEditActivity editor = Robolectric.buildActivity(HistoryEditActivity.class, request)
                .setup().get();
        RecyclerView rows = editor.findViewById(R.id.expression_list);
        // After scrolling one view height, the first child is no longer position 0, so every
        // visible row, including the topmost, must get a divider: one per child.
        rows.scrollBy(0, rows.getHeight());
        assertTrue(rows.getChildAdapterPosition(rows.getChildAt(0)) > 0);
        assertEquals(rows.getChildCount(), dividers(rows).heights.size());
    }

    @Test
    public void aFailedDeleteReturnsNoRowsAsDeleted() {
        choose(0, 2);
        // Deleting the rows from the database after the editor has opened makes the editor's
        // delete fail. The editor must stay open, and cancel must return an empty mDeleteHistories
        // list.
        Intent request = shadowOf(calculator).getNextStartedActivityForResult().intent;
        HistoryEditActivity editor = Robolectric.buildActivity(HistoryEditActivity.class, request)
                .setup().get();
        HistoryDao dao = new HistoryDao(calculator);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (com.syteza.calculator.db.History history : dao.queryAll()) {
            ids.add(history.rowId);
        }
        dao.deleteByIds(ids);
        editor.findViewById(R.id.del_view_text).performClick();
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.cancel_button).performClick();
        assertTrue(((java.util.List<?>) shadowOf(editor).getResultIntent()
                .getSerializableExtra("mDeleteHistories")).isEmpty());
    }
}

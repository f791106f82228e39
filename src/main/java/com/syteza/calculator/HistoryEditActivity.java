/*
 * Screen for choosing History records to delete. It receives a list and a selected index through
 * the launching Intent, reverses the list, and shows it with EditModeAdapter. Selection is tracked
 * as a set of list positions, kept in step through the adapter's listener callbacks. Deleting
 * removes the chosen rows from the database by row id and finishes the activity, and finish always
 * returns the deleted records as the result. On recreation, the already reversed list and the
 * first visible position come back from the saved state.
 */
package com.syteza.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsEvents;
import app.db.HistoryDao;
import com.syteza.calculator.db.History;
import decoration.SimpleDividerDecoration;
import keyinput.ToastUtils;
import keyinput.ZuiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HistoryEditActivity extends BaseActivity {
    /**
     * Held in reversed order from the first onCreate onward. The same instance is given to the
     * adapter, so both see removals.
     */
    private LinkedList<History> histories;
    private RecyclerView recyclerView;
    private Context context;
    private EditModeAdapter editAdapter;
    private LinearLayoutManager layoutManager;
    private int checkedPosition = -1; //进入编辑界面时选中的的项，退出编辑界面做自动定位
    private HistoryDao mHistoryDao;
    /**
     * True when every row is selected; the select-all button flips it and passes it to the
     * adapter.
     */
    private boolean allSelected;
    private ImageView closeButton;
    private TextView selectAllButton;
    private TextView titleText;
    private RelativeLayout bottomBar;
    private TextView deleteButton;
    /**
     * Records removed from the database during this visit, which finish returns.
     */
    private LinkedList<History> mDeleteHistories = new LinkedList<>();
    /**
     * Positions in the reversed list, not row ids. A position stays in the set until it is
     * unselected or a delete succeeds.
     */
    private Set<Integer> checkedPositions = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZuiLog.info("HistoryEditActivity", "onCreate :: savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_mode);
        context = HistoryEditActivity.this;
        mHistoryDao = new HistoryDao(context);
        Intent data = getIntent();
        if (data == null) {
            finish();
        }
        boolean isFirstLaunch = savedInstanceState == null;
        if (isFirstLaunch) {
            // The extra must be a non-null List of History. Any other value fails the cast or
            // the copy.
            histories = new LinkedList<>((List<History>) data.getSerializableExtra("mDeleteHistories"));
            checkedPosition = data.getIntExtra("checked_position", -1);
        } else {
            histories = (LinkedList<History>) savedInstanceState.getSerializable("mDeleteHistories");
            checkedPosition = savedInstanceState.getInt("checked_position", -1);
        }
        initViews();
        setupList(isFirstLaunch);
    }

    @Override
    public void finish() {
        // RESULT_OK is always sent with the deleted list. The list is empty if nothing was
        // deleted.
        Intent data = new Intent();
        data.putExtra("mDeleteHistories", mDeleteHistories);
        ZuiLog.debug("HistoryEditActivity", "deleteHistories :: data = " + data);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onPause() {
        // Passing 0, 0 turns off the transition animation when this screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    private boolean isPortraitMode() {
        // Multi-window mode counts as non-portrait here, so the non-portrait row layout is used in
        // split screen.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isInMultiWindowMode();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.app_defalut_alert_dialog_background;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ZuiLog.debug("HistoryEditActivity", "onSaveInstanceState :: ");
        // The list saved here is already reversed, so setupList does not reverse it again on
        // restore.
        outState.putSerializable("mDeleteHistories", histories);
        // The first visible position replaces the entering selection, so after recreation the list
        // scrolls back to where the user was rather than to the chosen item.
        outState.putSerializable("checked_position", checkedPosition = layoutManager.findFirstVisibleItemPosition());
        super.onSaveInstanceState(outState);
    }

    private void updateSelectionUi() {
        if (checkedPositions == null || checkedPositions.isEmpty()) {
            titleText.setText(R.string.select_title);
        } else {
            //设置title
            int count = checkedPositions.size();
            // For example, 3 checked rows show the plural string with 3 filled in.
            titleText.setText(getResources().getQuantityString(R.plurals.string_number_selected, count, count));
        }
        // Select-all switches to its cancel text only when the count equals the list size, for
        // example 5 of 5.
        if (checkedPositions != null && histories != null && checkedPositions.size() == histories.size()) {
            //设置全选选已经选中
            allSelected = true;
            selectAllButton.setText(R.string.menu_select_all_cancel);
        } else {
            allSelected = false;
            selectAllButton.setText(R.string.menu_select_all);
        }
    }

    private void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            checkedPositions.add(position);
        } else {
            // On a Set this boxes position and removes that value, not an index.
            checkedPositions.remove(position);
        }
    }

    private void updateDeleteButtons() {
        if (checkedPositions != null && !checkedPositions.isEmpty()) {
            bottomBar.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            bottomBar.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    private void deleteSelected() {
        if (checkedPositions != null && !checkedPositions.isEmpty()) {
            List<Long> deleteIds = new ArrayList<>();
            LinkedList<History> deleteHistories = new LinkedList<>();
            for (Integer position : checkedPositions) {
                History history = editAdapter.getHistory(position);
                if (history != null) {
                    deleteIds.add(history.rowId);
                    deleteHistories.add(history);
                }
            }

            // Database rows are deleted first. The in-memory lists and the returned result change
            // only if that succeeds, so a failure leaves the selection as it was.
            if (!mHistoryDao.deleteByIds(deleteIds)) {
                ToastUtils.showLongToast(context, R.string.del_fail_tips);
            } else {
                ToastUtils.showLongToast(context, R.string.del_success_tips);
                mDeleteHistories.addAll(deleteHistories);  //保存已删除的项，在退出时返回
                if (checkedPositions != null) {
                    checkedPositions.clear();
                }
                // Analytics receive 1 when everything was selected and 2 for a partial selection.
                if (allSelected) {
                    AnalyticsEvents.eventSelectAll(1);
                } else {
                    AnalyticsEvents.eventSelectAll(2);
                }
                editAdapter.removeItems(deleteHistories);
                finish(); //删除选中项，并退出编辑界面
            }
        } else {
            bottomBar.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        closeButton = findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = findViewById(R.id.title);
        titleText.setText(R.string.select_title);

        selectAllButton = findViewById(R.id.select_all_button);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editAdapter != null) {
                    // The flag is flipped before the adapter call, and the listener callbacks then
                    // rebuild checkedPositions and the title.
                    allSelected = !allSelected;
                    editAdapter.setAllChecked(allSelected);
                }
            }
        });
    }

    private void setupList(boolean isFirstLaunch) {
        int position;
        if (isFirstLaunch) {
            // checkedPosition indexes the list as received, before reversal, and must lie within
            // it. After reversal the same record sits at size - 1 - index; for 5 records and index
            // 1 that is 3. indexOf finds it there, returning the first equal element.
            History checkedHistory = histories.get(checkedPosition);
            checkedHistory.marked = true;
            Collections.reverse(histories);
            position = histories.indexOf(checkedHistory);
            setItemSelected(position, true);
        } else {
            // On restore the saved first visible position is used as is, and the selection is
            // rebuilt from each History's marked flag, which was saved along with the list.
            position = checkedPosition;
            if (histories != null && !histories.isEmpty()) {
                int size = histories.size();
                for(int i = 0; i <size; i++) {
                    setItemSelected(i, histories.get(i).marked);
                }
            }
        }

        //设置标题和选择全部按钮状态
        updateSelectionUi();

        editAdapter = new EditModeAdapter(this, histories, isPortraitMode());
        editAdapter.setOnEditModeStateListener(new EditModeAdapter.EditModeStateListener() {
            @Override
            public void onItemChecked(int position, boolean isSelected) {
                //编辑模式选中项改变，触发更新显示
                setItemSelected(position, isSelected);
                updateSelectionUi();
                updateDeleteButtons();
            }

            @Override
            public void onCheckedStatesChanged(SparseBooleanArray checkedStates) {
                //编辑模式选中项集合变化后触发更新显示，暂时用于全选按钮状态更新选中项同步
                if (checkedStates != null && checkedStates.size() > 0) {
                    for (int i = 0; i < checkedStates.size(); i++) {
                        setItemSelected(i, checkedStates.get(i));
                    }
                }
                updateSelectionUi();
                updateDeleteButtons();
            }
        });

        // No position is selected when restoring with nothing marked, so the delete controls start
        // disabled.
        if (checkedPositions.isEmpty()) {
            bottomBar.setEnabled(false);
            deleteButton.setEnabled(false);
        }

        recyclerView.setAdapter(editAdapter);
        // On first launch this scrolls to the entering item's new index; on restore, to the saved
        // first visible row.
        layoutManager.scrollToPosition(position);
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.del_view_content);
        deleteButton = findViewById(R.id.del_view_text);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.expression_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        // Stacking from the end fills the list from the bottom, so a short list sits at the bottom
        // and the last records of the reversed list are shown first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerDecoration(context));
    }

    private void initViews() {
        initTopBar();
        initRecyclerView();
        initBottomBar();
    }
}

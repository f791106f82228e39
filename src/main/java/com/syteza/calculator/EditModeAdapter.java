/*
 * Binds a list of History records to rows that each have a checkbox for picking items. Each row
 * shows the localized formula and result. The checked state lives both in each History's marked
 * field and in a position-keyed SparseBooleanArray, and changes are reported through
 * EditModeStateListener. The list is held by reference, so removeItems and the check handlers
 * change the caller's list too.
 */
package com.syteza.calculator;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.expression.SymbolMap;
import com.syteza.calculator.db.History;
import keyinput.ScriptSpanFormatter;
import keyinput.ZuiLog;

import java.util.LinkedList;
import java.util.List;

public class EditModeAdapter extends RecyclerView.Adapter<EditModeAdapter.EditViewHolder> {
    private final static String TAG = EditModeAdapter.class.getSimpleName();

    private SymbolMap formatter;
    private Context context;
    private LinkedList<History> histories;
    private EditModeStateListener stateListener;
    private boolean isPortrait;
    /**
     * Keys are list positions and values are the checked flag. It is filled by setAllChecked, and
     * by row clicks only when a listener is set.
     */
    private SparseBooleanArray checkedStates;

    public EditModeAdapter(Context context, LinkedList<History> histories, boolean isPortrait) {
        this.context = context;
        this.histories = histories;
        this.isPortrait = isPortrait;
        checkedStates = new SparseBooleanArray();
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The orientation is fixed at construction, since isPortrait has no setter.
        int layoutId = isPortrait ? R.layout.edit_mode_list_item_portrait : R.layout.edit_mode_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new EditViewHolder(view);
    }

    /**
     * Each entry is removed by equals, first match only, and entries that are not found are just
     * logged. Returns false only for null or empty input; otherwise it returns true even if
     * nothing matched, and redraws the whole list.
     */
    public boolean removeItems(List<History> deletedHistories) {

        if (deletedHistories == null || deletedHistories.isEmpty()) {
            return false;
        }

        for (History history : deletedHistories) {
            boolean ok = histories.remove(history);

            ZuiLog.debug(TAG, "removeItems :: history = " + history + " => " + ok);
        }
        notifyDataSetChanged();

        return true;
    }

    /**
     * Writes the flag into every History and into checkedStates at each index, calling the
     * listener once per item with the array as filled so far. For 3 items that is three calls, and
     * the last one sees keys 0 to 2.
     */
    public void setAllChecked(boolean isChecked) {
        for(int i = 0; i < histories.size(); i++) {
            histories.get(i).marked = isChecked;
            checkedStates.put(i,isChecked);
            if (stateListener != null) {
                stateListener.onCheckedStatesChanged(checkedStates);
            }
        }
        notifyDataSetChanged();
    }

    public History getHistory(int position) {
        // Returns null for a null or empty list; otherwise a position outside the list throws
        // IndexOutOfBoundsException.
        return null == histories || histories.isEmpty() ? null : histories.get(position);
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        if (formatter == null) {
            // The SymbolMap is built lazily on the first bind, from the context given to the
            // constructor.
            formatter = new SymbolMap(context);
        }

        holder.bindData(histories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnEditModeStateListener(EditModeStateListener listener) {
        stateListener = listener;
    }

    public interface EditModeStateListener {
        void onItemChecked(int position, boolean isChecked);
        void onCheckedStatesChanged(SparseBooleanArray checkedStates);
    }

    public class EditViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final CheckBox checkBox;
        public final TextView expressionText;
        public final TextView resultText;
        public History history;

        public EditViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            expressionText = (TextView) itemView.findViewById(R.id.expressionText);
            resultText = (TextView) itemView.findViewById(R.id.resultText);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the checkbox, which runs the change
                    // listener below.
                    checkBox.performClick();
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This also runs when bindData calls setChecked on a recycled box whose state
                    // differs, writing the same marked value back. The position is read at event
                    // time, so it follows the item's current place in the list.
                    histories.get(getAdapterPosition()).marked = isChecked;
                    if (stateListener != null) {
                        checkedStates.put(getAdapterPosition(), isChecked);
                        stateListener.onItemChecked(getAdapterPosition(), isChecked);
                    }
                }
            });
        }

        private void bindData(History history, int position) {
            this.history = history;

            String formattedFormula = history.formula;
            String formattedResult = history.result;
            if (formatter != null) {
                formattedFormula = formatter.localize(history.formula);
                formattedResult = formatter.localize(history.result);
            }
            if (history.hasSpans()) {
                ScriptSpanFormatter.setSpannedText(resultText, formattedResult, history.spans);
            } else {
                resultText.setText(formattedResult);
            }
            expressionText.setText(formattedFormula);
            // Restores the checkbox from the History, so a recycled row shows this item's state
            // rather than the previous one's.
            checkBox.setChecked(history.marked);
        }

        @Override
        public String toString() {
            return "" + expressionText.getText() + resultText.getText();
        }
    }
}

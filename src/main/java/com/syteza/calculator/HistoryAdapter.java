/*
 * Shows saved History records as rows of formula and result, with new records added at the head.
 * Every add or removal redraws the list and, when a DataSetObserver is set, calls its onChanged.
 * Long presses go to an ItemLongClickListener with the row's adapter position. stateMode decides
 * whether the first row is enabled.
 */
package com.syteza.calculator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.expression.SymbolMap;
import com.syteza.calculator.db.History;
import keyinput.ScriptSpanFormatter;
import keyinput.ZuiLog;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for the list of formulas and corresponding results.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>  {
    private SymbolMap formatter;
    private Context context;
    private LinkedList<History> histories;
    /**
     * Notified after each add or removal, once the RecyclerView itself has been told.
     */
    private DataSetObserver dataObserver;
    private ItemLongClickListener itemLongClickListener;
    private boolean isPortrait;
    /**
     * Defaults to 4; bind reads it to decide whether row 0 is enabled.
     */
    private int stateMode = 4;



    public HistoryAdapter(Context context, LinkedList<History> history, boolean isPortrait) {
        this.context = context;
        histories = history;
        this.isPortrait = isPortrait;
    }

    /**
     * Removes by index; an index outside the list throws before anything is notified.
     */
    public void removeItemAt(int position) {
        histories.remove(position);
        notifyDataSetChanged();

        // notify observer
        if (dataObserver != null) {
            dataObserver.onChanged();
        }

    }

    /**
     * Removes each given History by equals, first match only, and logs whether it was found.
     * Returns false for null or empty input, and true otherwise even if nothing matched.
     */
    public boolean removeItems(List<History> deletedHistories) {

        if (deletedHistories == null || deletedHistories.isEmpty()) {
            return false;
        }

        for (History history : deletedHistories) {
            boolean ok = histories.remove(history);

            ZuiLog.debug("HistoryAdapter", "removeItems :: history = " + history + " => " + ok);
        }

        notifyDataSetChanged();
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
        return true;
    }

    public void setStateMode(int stateMode) {
        // Redraws only when the mode actually changes, since bind reads the mode for row 0.
        if (this.stateMode != stateMode) {
            this.stateMode = stateMode;
            notifyDataSetChanged();
        }
    }

    public void addHistoryFirst(History history) {
        // The list is created here if the adapter was built with null.
        if (histories == null) {
            histories = new LinkedList<>();
        }

        histories.addFirst(history);
        notifyDataSetChanged();

        // notify observer
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
    }

    /**
     * Returns null for a null or empty list; an out-of-range position on a non-empty list throws.
     */
    public History getHistory(int position) {
        return null == histories || histories.isEmpty() ? null : histories.get(position);
    }

    public void setDataObserver(DataSetObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so every id shifts when a record is added at the head.
        return position;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {

        if(formatter == null) {
            // Created on first bind from the constructor's context and reused afterward.
            formatter = new SymbolMap(context);
        }

        holder.bind(histories.get(position), position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = isPortrait ? R.layout.history_list_item_portrait : R.layout.history_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Returns the adapter's own list, so direct changes to it bypass the notifications above.
     */
    public LinkedList<History> getHistories() {
        return histories;
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView expressionText;
        public final TextView resultText;
        public History history;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            expressionText = (TextView) itemView.findViewById(R.id.expressionText);
            resultText = (TextView) itemView.findViewById(R.id.resultText);

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                        // updating, and the listener receives it as given. Returning true consumes
                        // the long press even when no listener is set.
                        itemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    return true;
                }
            });
        }

        public void bind(History history, int position) {
            this.history = history;
            String formattedFormula = history.formula;
            String formattedResult = history.result;
            if (formatter != null) {
                formattedFormula = formatter.localize(history.formula);
                formattedResult = formatter.localize(history.result);
            }
            // Spans apply only to the result text; the formula is always set as plain text.
            if (history.hasSpans()) {
                ScriptSpanFormatter.setSpannedText(resultText, formattedResult, history.spans);
            } else {
                resultText.setText(formattedResult);
            }
            expressionText.setText(formattedFormula);

            // With stateMode 0 every row is enabled. With any other mode, including the default 4,
            // the row at position 0 is disabled and the rest are enabled.
            if (position == 0 && stateMode != 0) {
                rootView.setEnabled(false);
            } else {
                rootView.setEnabled(true);
            }
        }

        @Override
        public String toString() {
            return "" + expressionText.getText() + resultText.getText();
        }
    }
}

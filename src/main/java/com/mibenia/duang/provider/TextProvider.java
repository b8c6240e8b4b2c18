/*
 * Shows the labelled cells of a multiple-choice grid and tracks which ones are checked. The
 * checkedItems map is the only state: a bind marks a cell selected if its label is a key, and a
 * tap adds or removes the label with the cell's position as the value. Each change is reported
 * through onSelect or onCancelSelect. getCheckValues returns the checked positions in ascending
 * order.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A cell of a multiple choice grid (week days, days of the month): a tap checks or unchecks it.
 */
public class TextProvider extends ItemViewBinder<String, TextProvider.ViewHolder> {

    public interface OnItemSelectLisener {
        void onSelect();

        void onCancelSelect();
    }

    /** label → index of the checked cells */
    private HashMap<String, Integer> checkedItems = new HashMap<>();
    /**
     * May be null; taps then toggle the cells silently.
     */
    private OnItemSelectLisener onItemSelectLisener;

    public TextProvider(Context context) {
    }

    public void setOnItemSelectLisener(OnItemSelectLisener onItemSelectLisener) {
        this.onItemSelectLisener = onItemSelectLisener;
    }

    /**
     * The given map is stored by reference, not copied, so later taps change the caller's map as
     * well.
     */
    public void setCheckedItems(HashMap<String, Integer> checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * Because the map is keyed by label, two cells with the same text share one entry. Checked
     * positions {5, 0, 3} come back as [0, 3, 5].
     */
    public List<Integer> getCheckValues() {
        List<Integer> values = new ArrayList<>(checkedItems.values());
        Collections.sort(values);
        return values;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_text, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final String text) {
        holder.tvText.setText(text);
        // Derived from the map on each bind, so a recycled cell shows its own label's state.
        holder.tvText.setSelected(checkedItems.containsKey(text));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedItems.containsKey(text)) {
                    checkedItems.remove(text);
                    holder.tvText.setSelected(false);
                    if (onItemSelectLisener != null) {
                        onItemSelectLisener.onCancelSelect();
                    }
                } else {
                    // Stores the cell's position as it stands at tap time.
                    checkedItems.put(text, getPosition(holder));
                    holder.tvText.setSelected(true);
                    if (onItemSelectLisener != null) {
                        onItemSelectLisener.onSelect();
                    }
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.tv_text);
        }
    }
}

/*
 * Registers one observer on whatever adapter is set. On a full change, an insert or a remove, it
 * switches between itself and the empty view by the adapter's item count. The switch works through
 * visibility, with exactly one of the two visible. Nothing happens until setEmptyView supplies a
 * view.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has no items.
 */
public class SupportRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Item changes and moves keep the count the same, so they are not observed.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SupportRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregisters from the old adapter first, so that adapter's later changes no longer toggle
        // this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Also runs for a null adapter, which counts as empty.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            // The list hides itself while it is empty, and the first insert that makes the count
            // nonzero shows it again.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    public static class SupportViewHolder extends RecyclerView.ViewHolder {
        public SupportViewHolder(View itemView) {
            super(itemView);
        }
    }
}

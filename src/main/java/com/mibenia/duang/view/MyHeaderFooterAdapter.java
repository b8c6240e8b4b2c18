/*
 * Adds a footer to a wrapped adapter. The footer count starts at zero, and addFooterItem raises it
 * and tells the footer adapter about the new position. Every footer inflates the same layout and
 * binds nothing. The header count is fixed at zero, so there are no header positions, and creating
 * a header holder only throws.
 */
package com.mibenia.duang.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter;
import com.mibenia.duang.R;

/**
 * Wraps a to-do list's adapter with an empty footer (footer_todo) that keeps the last row clear of
 * the add button. It adds no header, so the wrapped rows keep their positions.
 */
public class MyHeaderFooterAdapter extends AbstractHeaderFooterWrapperAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    private int footerCount;

    public MyHeaderFooterAdapter(RecyclerView.Adapter adapter) {
        // The wrapped adapter's rows come first, and the footers follow them.
        setAdapter(adapter);
    }

    /**
     * Each call adds one more footer, so two calls give two blank footers.
     */
    public void addFooterItem() {
        footerCount++;
        // footerCount - 1 is the new footer's local position, for example 0 on the first call. The
        // wrapper places it after the wrapped rows.
        getFooterAdapter().notifyItemInserted(footerCount - 1);
    }

    @Override
    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public int getFooterItemCount() {
        return footerCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHeaderItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw new IllegalStateException("no header");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateFooterItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_todo, parent, false);
        // An anonymous subclass is used because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindHeaderItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int localPosition) {
    }

    @Override
    public void onBindFooterItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int localPosition) {
    }
}

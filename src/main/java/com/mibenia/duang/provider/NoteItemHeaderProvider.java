/*
 * Shows the date heading above a day's notes in the note list. Unlike the note header, the string
 * item is first reformatted by DateHelper.getDateString with format code 5, and only then put into
 * tv_date.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.util.DateHelper;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The date heading the notes of a day in the note list.
 */
public class NoteItemHeaderProvider extends ItemViewBinder<String, RecyclerView.ViewHolder> {

    public NoteItemHeaderProvider(Context context) {
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_note_item_header, parent, false)) {
        };
    }

    /**
     * The date string must be in whatever form DateHelper.getDateString expects.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull String date) {
        ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText(DateHelper.getDateString(date, 5));
    }
}

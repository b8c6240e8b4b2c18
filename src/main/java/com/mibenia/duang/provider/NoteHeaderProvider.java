/*
 * Shows the heading of a note. The string item is put into the tv_date view exactly as given, so
 * any formatting of the date and time must happen before it reaches this binder.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The date and time at the top of a note.
 */
public class NoteHeaderProvider extends ItemViewBinder<String, RecyclerView.ViewHolder> {

    public NoteHeaderProvider(Context context) {
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the one
        // view is found at bind time.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_note_header, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull String date) {
        ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText(date);
    }
}

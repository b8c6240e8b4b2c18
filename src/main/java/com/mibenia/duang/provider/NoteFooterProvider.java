/*
 * Shows the fixed footer layout under a note. The Integer item only selects this binder in the
 * MultiType list: nothing is bound, so the row's content comes entirely from provider_note_footer.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The line under a note that is shared as a picture: where it comes from.
 */
public class NoteFooterProvider extends ItemViewBinder<Integer, RecyclerView.ViewHolder> {

    public NoteFooterProvider(Context context) {
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_note_footer, parent, false)) {
        };
    }

    /**
     * Deliberately empty, because the layout is static.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Integer item) {
    }
}

/*
 * Binds the blank NoteEmpty row under the note editor's content. A tap anywhere on it calls the
 * OnOperationListener's onClick, with no position, so the editor can move to the end of the note.
 * The row itself shows nothing from the item.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.NoteEmpty;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The blank area under the note editor's rows: a tap goes to the end of the note.
 */
public class NoteEmptyItemProvider extends ItemViewBinder<NoteEmpty, RecyclerView.ViewHolder> {

    public interface OnOperationListener {
        void onClick();
    }

    /**
     * May be null; taps are then ignored.
     */
    private OnOperationListener onOperationListener;

    public NoteEmptyItemProvider(Context context) {
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
        // needs no cached views.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_note_empty, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull NoteEmpty item) {
        // A new listener is set on each bind, and it reads the field when tapped, so a later
        // setOnOperationListener still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.onClick();
                }
            }
        });
    }
}

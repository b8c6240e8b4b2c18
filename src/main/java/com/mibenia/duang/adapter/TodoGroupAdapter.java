/*
 * Adapter that shows a list of to-do groups in a RecyclerView, one row per MemoTodoGroup, with its
 * content text as the row title. Each row holder gets a reference to the adapter, so one click
 * handler can reach the adapter's optional Callback. The handler checks which view was tapped and
 * reports the edit icon, the delete icon or the row itself to that callback, passing the adapter
 * position. The adapter reads from the caller's list directly, so that list decides what is shown.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;

import java.util.List;

public class TodoGroupAdapter extends RecyclerView.Adapter<TodoGroupAdapter.ButtonVH> {
    /**
     * May stay null. Clicks are then ignored, because the holder checks for it before dispatching.
     */
    private Callback mCallback;
    /**
     * The caller's list itself, not a copy. Adding or removing entries needs a matching notify
     * call on this adapter for the rows to follow.
     */
    private List<MemoTodoGroup> memoTodoGroupList;

    public TodoGroupAdapter(Context context, List<MemoTodoGroup> memoTodoGroupList) {
        this.memoTodoGroupList = memoTodoGroupList;
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public ButtonVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo_group, parent, false);
        // The holder gets the adapter so its click handler can read mCallback at click time, which
        // means a callback set after binding still takes effect.
        return new ButtonVH(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonVH holder, int position) {
        holder.title.setText(memoTodoGroupList.get(position).content);
        holder.ivEdit.setTag(position);
    }

    @Override
    public int getItemCount() {
        return memoTodoGroupList.size();
    }

    public static class ButtonVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView ivEdit;
        final ImageView ivDelete;

        final TodoGroupAdapter adapter;

        public ButtonVH(@NonNull View itemView, TodoGroupAdapter adapter) {
            super(itemView);


            title = itemView.findViewById(R.id.md_title);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            ivDelete = itemView.findViewById(R.id.iv_delete);


            this.adapter = adapter;
            // The same listener serves the row and both icons, and onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            ivEdit.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapter.mCallback != null) {
                int id = v.getId();
                if (id == R.id.iv_edit) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was
                    // removed and layout has not yet run, so callbacks should check it before
                    // indexing the list.
                    adapter.mCallback.onEditClicked(getAdapterPosition());
                } else if (id == R.id.iv_delete) {
                    adapter.mCallback.onDeleteClicked(getAdapterPosition());
                } else {
                    // Any clicked view other than the two icons counts as a click on the item,
                    // which covers itemView itself.
                    adapter.mCallback.onItemClicked(getAdapterPosition());
                }
            }
        }
    }

    public interface Callback {
        void onItemClicked(int position);

        void onEditClicked(int position);

        void onDeleteClicked(int position);
    }
}

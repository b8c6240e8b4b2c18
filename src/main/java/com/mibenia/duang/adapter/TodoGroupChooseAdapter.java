/*
 * Shows a list of MemoTodoGroup rows, each as a round dot in the list's colour next to its title,
 * and reports a tapped row to a Callback by its adapter position. The adapter keeps the caller's
 * list itself, so the caller changes that list and then calls a notify method. setCallback can be
 * called at any time, and taps made before it are ignored.
 */
package com.mibenia.duang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;

import java.util.List;

/**
 * The lists to choose from when adding a to-do item, each with its colour.
 */
public class TodoGroupChooseAdapter extends RecyclerView.Adapter<TodoGroupChooseAdapter.ViewHolder> {

    public interface Callback {
        void onItemClicked(int position);
    }

    private final List<MemoTodoGroup> memoTodoGroupList;
    private Callback callback;

    public TodoGroupChooseAdapter(Activity activity, List<MemoTodoGroup> memoTodoGroupList) {
        this.memoTodoGroupList = memoTodoGroupList;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo_group_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MemoTodoGroup group = memoTodoGroupList.get(position);
        // Color.parseColor throws IllegalArgumentException when group.color is not a colour string
        // such as "#RRGGBB".
        holder.ivDot.setImageDrawable(TextDrawable.builder().buildRound("", Color.parseColor(group.color)));
        holder.tvTitle.setText(group.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays right after rows move. It is RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    callback.onItemClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return memoTodoGroupList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivDot;
        final TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ivDot = itemView.findViewById(R.id.iv_dot);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}

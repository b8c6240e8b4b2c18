/*
 * Turns a MemoTodoGroup into a row: a round dot in the group's colour, its name and its count.
 * Each bind makes one click listener, shared by the content view and the three buttons. The
 * listener routes a click by the clicked view's id to the OperationCallback. It reads the adapter
 * position only when the click happens. Until setOperationCallback gets a non-null callback, every
 * click is ignored.
 */
package com.mibenia.duang.provider;

import android.content.Context;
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

import me.drakeet.multitype.ItemViewBinder;

/**
 * An active to-do list of the overview: its colour, name and count of items due today; swiped
 * left it offers finish, edit and delete.
 */
public class TodoGroupProvider extends ItemViewBinder<MemoTodoGroup, TodoGroupProvider.ViewHolder> {

    /**
     * Each method receives the row's adapter position at the time of the click and the group that
     * was bound to that row.
     */
    public interface OperationCallback {
        void onItemClicked(int position, MemoTodoGroup memoTodoGroup);

        void onDeleteClicked(int position, MemoTodoGroup memoTodoGroup);

        void onEditClicked(int position, MemoTodoGroup memoTodoGroup);

        void onCompliteClicked(int position, MemoTodoGroup memoTodoGroup);
    }

    private OperationCallback operationCallback;

    /**
     * The context argument is accepted but not used.
     */
    public TodoGroupProvider(Context context) {
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_todo_group_provider, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final MemoTodoGroup group) {
        // group.color must be a string that Color.parseColor accepts, such as "#3F51B5"; otherwise
        // this line throws while the row binds.
        holder.ivDot.setImageDrawable(TextDrawable.builder().buildRound("", Color.parseColor(group.color)));
        holder.tvTitle.setText(group.content);
        holder.tvNumbers.setText(String.valueOf(group.numbers));
        // A new listener is made on each bind so that it captures this bind's group. The position
        // still comes from getPosition(holder) at click time, so a row that moved after binding
        // reports where it is now.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback == null) {
                    return;
                }
                // Any id other than the three buttons, which in practice means the content view,
                // falls through to onItemClicked.
                int id = v.getId();
                if (id == R.id.btn_delete) {
                    operationCallback.onDeleteClicked(getPosition(holder), group);
                } else if (id == R.id.btn_edit) {
                    operationCallback.onEditClicked(getPosition(holder), group);
                } else if (id == R.id.btn_complite) {
                    operationCallback.onCompliteClicked(getPosition(holder), group);
                } else {
                    operationCallback.onItemClicked(getPosition(holder), group);
                }
            }
        };
        holder.content.setOnClickListener(listener);
        holder.btnDelete.setOnClickListener(listener);
        holder.btnEdit.setOnClickListener(listener);
        holder.btnComplite.setOnClickListener(listener);
    }

    /**
     * Finds the child views once per inflated row, so later binds only set their values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final View content;
        final ImageView ivDot;
        final TextView tvTitle;
        final TextView tvNumbers;
        final View btnDelete;
        final View btnEdit;
        final View btnComplite;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.ll_content_view);
            ivDot = itemView.findViewById(R.id.iv_dot);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNumbers = itemView.findViewById(R.id.tv_numbers);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            btnComplite = itemView.findViewById(R.id.btn_complite);
        }
    }
}

package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.TodoTimeTypeBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The today, tomorrow and "create list" rows of the to-do overview.
 */
public class TodoTimeTypeProvider extends ItemViewBinder<TodoTimeTypeBean, TodoTimeTypeProvider.ViewHolder> {

    public interface OperationCallback {
        void onItemClicked(int position, TodoTimeTypeBean todoTimeTypeBean);
    }

    /**
     * ICONS is indexed by item.type, so type must be from 0 to 4; a type outside that range makes
     * the bind throw ArrayIndexOutOfBoundsException. Types 2 and 3 hold 0 instead of a drawable
     * id.
     */
    private static final int[] ICONS = {R.drawable.todo_sun, R.drawable.todo_tomoro_sun, 0, 0, R.drawable.todo_add_group};
    private OperationCallback operationCallback;

    /**
     * The context argument is not used.
     */
    public TodoTimeTypeProvider(Context context) {
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_todo_time_type_provider, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final TodoTimeTypeBean item) {
        holder.ivImg.setImageResource(ICONS[item.type]);
        holder.tvTitle.setText(item.title);
        // A negative count shows empty text. For example, -1 shows "" while 0 shows "0".
        holder.tvNumbers.setText(item.numbers >= 0 ? String.valueOf(item.numbers) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onItemClicked(getPosition(holder), item);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImg;
        final TextView tvTitle;
        final TextView tvNumbers;

        ViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNumbers = itemView.findViewById(R.id.tv_numbers);
        }
    }
}

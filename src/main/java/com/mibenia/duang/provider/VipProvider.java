/*
 * Shows an ItemInfo's name and price in a plain row and sends taps to the OperationCallback with
 * the current position. The holder keeps no view references, so both TextViews are looked up by id
 * on every bind.
 */
package com.mibenia.duang.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.pay.ItemInfo;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A VIP offer: its name and price; a tap buys it.
 */
public class VipProvider extends ItemViewBinder<ItemInfo, RecyclerView.ViewHolder> {

    public interface OperationCallback {
        void onItemClicked(int position, ItemInfo itemInfo);
    }

    private OperationCallback operationCallback;

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The empty braces create an anonymous subclass, because RecyclerView.ViewHolder is
        // abstract and cannot be instantiated directly.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.itemlayout_vip_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @NonNull final ItemInfo item) {
        ((TextView) holder.itemView.findViewById(R.id.vipTypeTitleTv)).setText(item.getName());
        ((TextView) holder.itemView.findViewById(R.id.priceTv)).setText(item.getPrice());
        // The position is read when the tap happens, not when the row is bound, so it stays
        // correct after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onItemClicked(getPosition(holder), item);
                }
            }
        });
    }
}

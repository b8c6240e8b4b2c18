/*
 * Binds LocalFileBackUp entries to the same row layout as the other backup list. The row shows the
 * file name, and the second text view holds the file path rather than a time. A tap hands the
 * row's current position and the bound entry to the OperationCallback, if one is set.
 */
package com.mibenia.duang.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.LocalFileBackUp;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A row of the local backups: a backup file of the shared storage (before Android 10); a tap chooses it.
 */
public class LocalBackUpProvider extends ItemViewBinder<LocalFileBackUp, RecyclerView.ViewHolder> {

    /**
     * Set by the screen that lists backups, through setOperationCallback.
     */
    public interface OperationCallback {
        void onItemClicked(int position, LocalFileBackUp item);
    }

    private OperationCallback operationCallback;

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and this row
        // caches no views.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_backup_provider, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @NonNull final LocalFileBackUp item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(item.fileName);
        ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(item.filePath);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the tap happens, so a callback set later still applies; while it is
                // null, taps are ignored.
                if (operationCallback != null) {
                    // The position is asked for at tap time, so it stays correct after earlier
                    // rows change.
                    operationCallback.onItemClicked(getPosition(holder), item);
                }
            }
        });
    }
}

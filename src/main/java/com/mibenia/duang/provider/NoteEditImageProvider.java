/*
 * Shows a picture row of a note, with the image loaded by Glide from the item's content. Whether
 * an OnOperationListener is set decides the mode. With a listener, the row is framed while
 * item.isFocurs holds, the delete button is shown, and taps report onFocurs or onDelete with the
 * row's current position. Without one, the row is never selected and the delete button is gone.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.NoteItem;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A picture row of a note. In the editor a tap focuses it (it is framed) and its button deletes
 * it; read only it just shows.
 */
public class NoteEditImageProvider extends ItemViewBinder<NoteItem, NoteEditImageProvider.ViewHolder> {

    public interface OnOperationListener {
        void onFocurs(int position);

        void onDelete(int position);
    }

    /**
     * Used only as the Glide request context.
     */
    private final Context context;
    private OnOperationListener onOperationListener;

    public NoteEditImageProvider(Context context) {
        this.context = context;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.provider_note_editimage, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull NoteItem item) {
        Glide.with(context).load(item.content).into(holder.ivImage);
        // The selection state is set on every bind, so a recycled row loses a previous item's
        // frame.
        holder.itemView.setSelected(onOperationListener != null && item.isFocurs);
        // GONE rather than INVISIBLE, so a read-only row takes no space for the button.
        holder.ivDelete.setVisibility(onOperationListener != null ? View.VISIBLE : View.GONE);
        // Listeners capture the holder, not a position, and look the position up at tap time.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.onFocurs(getPosition(holder));
                }
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.onDelete(getPosition(holder));
                }
            }
        });
    }

    /**
     * Caches the image and delete views of the inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}

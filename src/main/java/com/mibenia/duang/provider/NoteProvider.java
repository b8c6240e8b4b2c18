/*
 * Binds each Note of the note list to a card with its content text, its creation date and an
 * optional image. The date passes through DateHelper.getDateString with format code 3. The image
 * view is hidden when the note has no image URL; otherwise Glide loads the URL centre-cropped. A
 * tap hands the row's current position and the note to the OperationCallback, if one is set.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.util.DateHelper;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A note of the note list: its first text, its first picture and its time.
 */
public class NoteProvider extends ItemViewBinder<Note, NoteProvider.ViewHolder> {

    public interface OperationCallback {
        void onItemClicked(int index, Note data);
    }

    /**
     * Used only as the Glide request context.
     */
    private final Context context;
    private OperationCallback operationCallback;

    public NoteProvider(Context context) {
        this.context = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_note_provider, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final Note note) {
        holder.tvContent.setText(note.content);
        holder.tvTime.setText(DateHelper.getDateString(note.createDate, 3));
        // TextUtils.isEmpty treats null like "", so both hide the image.
        if (TextUtils.isEmpty(note.imgUrl)) {
            holder.ivImg.setVisibility(View.GONE);
        } else {
            // VISIBLE must be set again, because a recycled holder may still be GONE from a note
            // without an image.
            holder.ivImg.setVisibility(View.VISIBLE);
            Glide.with(context).load(note.imgUrl).centerCrop().into(holder.ivImg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read when the tap happens; while it is null, taps do nothing.
                if (operationCallback != null) {
                    // The position is looked up at tap time, so it stays right after the list
                    // changes.
                    operationCallback.onItemClicked(getPosition(holder), note);
                }
            }
        });
    }

    /**
     * Caches the three views of the note card.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvContent;
        final TextView tvTime;
        final ImageView ivImg;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivImg = itemView.findViewById(R.id.iv_img);
        }
    }
}

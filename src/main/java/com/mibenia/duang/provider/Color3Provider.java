/*
 * Binds each colour string of a RecyclerView list to a swatch item: the swatch image is tinted
 * with that colour and a tick shows on the one matching chooseColor. A tap records the tapped
 * colour as chosen and reports its position and colour to the listener given at construction.
 * setChooseColor sets the tick from outside and takes effect on the next bind.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A colour swatch of the memo colour label (array_colors3); the chosen colour carries a tick.
 */
public class Color3Provider extends ItemViewBinder<String, Color3Provider.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(int position, String color);
    }

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Null until set; String.valueOf turns null into "null", which a parseable colour string never
     * equals, so then no tick shows.
     */
    private String chooseColor;

    public Color3Provider(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setChooseColor(String chooseColor) {
        this.chooseColor = chooseColor;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_color3, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; SRC_IN
        // keeps the image's shape and paints it in that colour.
        holder.ivColor.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        holder.ivCheck.setVisibility(color.equalsIgnoreCase(String.valueOf(chooseColor)) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field changes here: rows already drawn keep their ticks until they are
                // bound again. getPosition is read at tap time so it follows later moves of the
                // row.
                chooseColor = color;
                listener.onClick(getPosition(holder), color);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivColor;
        final ImageView ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            ivColor = itemView.findViewById(R.id.iv_color);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}

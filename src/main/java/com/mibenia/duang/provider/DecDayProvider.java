/*
 * Binds each DecDay to a card: title, the count from getDayText, the target date formatted by
 * DateHelper, and a background that is either a picture loaded with Glide or a plain colour. The
 * inflated layout is chosen per instance, the default one for the public constructor or one a
 * subclass passes to the protected one, and any such layout must hold the four view ids ViewHolder
 * looks up. Taps go to the optional OperationCallback, read at tap time.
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

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A countdown card: its background (a colour or a picture), its title, its date and the days until
 * it (N), since it (N+) or 0 on the day. The subclasses give the layout for the size of the count.
 */
public class DecDayProvider extends ItemViewBinder<DecDay, DecDayProvider.ViewHolder> {

    public interface OperationCallback {
        void onItemClicked(int position, DecDay decDay);
    }

    private final Context context;
    /**
     * Resource id inflated for every card of this binder.
     */
    private final int layout;
    private OperationCallback operationCallback;

    public DecDayProvider(Context context) {
        this(context, R.layout.item_decday_provider);
    }

    protected DecDayProvider(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    /** The count of a card: days until the (next) date, "N+" for days since, "0" on the day. */
    public static String getDayText(DecDay decDay) {
        // The interval comes from DateHelper, from the target date as parsed by StringUtil and its
        // repeatType; only its sign and size are used below.
        int interval = DateHelper.dayInterval(DateHelper.millisecondInterval(
                DateHelper.createNewDate(StringUtil.stringToDate(decDay.targetDate), decDay.repeatType)));
        // A negative interval is shown without its sign and with a plus: -3 gives "3+", 5 gives
        // "5" and 0 gives "0".
        return interval < 0 ? (-interval) + "+" : String.valueOf(interval);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final DecDay decDay) {
        holder.tvTitle.setText(decDay.title);
        holder.tvDay.setText(getDayText(decDay));
        holder.tvDate.setText(DateHelper.getDateString(decDay.targetDate, 7));
        // bgType 1 means bgContent is a picture source for Glide; any other value uses bgColor,
        // which Color.parseColor must be able to read.
        if (decDay.bgType == 1) {
            Glide.with(context).load(decDay.bgContent).centerCrop().into(holder.ivBg);
        } else {
            // Clearing the drawable first stops a recycled card from showing, over the new colour,
            // the picture of the DecDay it last held.
            holder.ivBg.setImageDrawable(null);
            holder.ivBg.setBackgroundColor(Color.parseColor(decDay.bgColor));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setOperationCallback, or with it set to null, do nothing.
                if (operationCallback != null) {
                    operationCallback.onItemClicked(getPosition(holder), decDay);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivBg;
        final TextView tvTitle;
        final TextView tvDay;
        final TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            ivBg = itemView.findViewById(R.id.iv_bg);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDay = itemView.findViewById(R.id.tv_day);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}

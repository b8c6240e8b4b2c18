/*
 * Adapts a list of drawable resource ids to circular color rows for an AdapterView: getView reuses
 * rows through a Holder kept in the view tag, sets each row's image from the id at its position,
 * and shows a check mark only on the row whose position equals checkItem, which setCheckItem
 * changes.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mibenia.duang.R;

import java.util.List;

/**
 * colorlist
 ***/

public  class ColorListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Integer> list;

    /**
     * Defaults to 0, so the first row shows the check mark until setCheckItem is called; a
     * position outside the list checks no row.
     */
    private int checkItem;

    public ColorListAdapter(Context context, List<Integer> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class Holder{
        ImageView colorImg;
        ImageView checkImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its Holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView==null) {
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_circle_color, null);
            holder=new Holder();
            holder.colorImg=(ImageView)convertView.findViewById(R.id.img_1);
            holder.checkImg=(ImageView)convertView.findViewById(R.id.img_2);

            convertView.setTag(holder);
        }else {
            holder=(Holder)convertView.getTag();
        }

        holder.colorImg.setImageResource(list.get(position));
        if (checkItem==position) {
            holder.checkImg.setImageResource(R.drawable.ic_done_white);
        } else {
            holder.checkImg.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Only stores the position. Rows show the new check mark once the caller redraws the list,
     * for example with notifyDataSetChanged.
     */
    public void setCheckItem(int position) {
        this.checkItem = position;
    }
}

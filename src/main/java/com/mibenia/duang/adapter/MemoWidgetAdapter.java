/*
 * Shows memos in a RecyclerView either as a text card or as a square image tile, and runs a
 * multi-select check mode. Both clickable views in a row carry their Memo as a tag, and the
 * adapter itself is the click and long-click listener, so it reads that tag to know which memo was
 * touched. The first long press asks the host to start an action mode, turns check mode on and
 * toggles that memo. While in check mode, taps toggle selection; otherwise taps go to
 * OnItemClickLisener. Selections are kept by memo id in a map that is dropped when check mode
 * ends, and each change redraws every row.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.db.manager.MemoItemDbManager;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ScreenUtils;
import com.mibenia.duang.view.SupportRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * desc   : 便签列表适配器
 */

public class MemoWidgetAdapter extends RecyclerView.Adapter<MemoWidgetAdapter.MemoHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private List<Memo> memoList;

    private LayoutInflater mInflater;

    private boolean mCheckMode;
    /**
     * Null until the first toggle and reset to null when check mode ends; isChecked and
     * getSelectedCount treat null as no selection.
     */
    private HashMap<Long, Memo> mCheckedItems;

    private OnItemLongPressedLisener mOnItemLongPressedLisener;
    private OnItemSelectLisener mOnItemSelectLisener;
    private OnItemClickLisener mOnItemClickLisener;

    public MemoWidgetAdapter(Context context,
                             List<Memo> ml,
                             OnItemLongPressedLisener onItemLongPressedLisener,
                             OnItemSelectLisener onItemSelectLisener,
                             OnItemClickLisener onItemClickLisener) {
        mContext = context;
        memoList = ml;
        mInflater = LayoutInflater.from(context);
        mOnItemLongPressedLisener = onItemLongPressedLisener;
        mOnItemSelectLisener = onItemSelectLisener;
        mOnItemClickLisener = onItemClickLisener;
    }

    @Override
    public MemoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MemoHolder(mInflater.inflate(R.layout.memo_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MemoHolder holder, int position) {
        Memo memo = memoList.get(position);
        // Content is stored as HTML and shown as styled text.
        holder.content.setText(Html.fromHtml(memo.getMContent()));

        // Both views are tagged because either one may be the visible, clickable part of this row.
        holder.hoverView.setTag(R.string.memo_data, memo);
        holder.hoverView.setTag(R.string.memo_id, memo.id);
        holder.imageContainerView.setTag(R.string.memo_data, memo);
        holder.imageContainerView.setTag(R.string.memo_id, memo.id);
        if (memo.mOrder == -1) {
            holder.uploadView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the layout, unlike GONE.
            holder.uploadView.setVisibility(View.INVISIBLE);
        }

        // mAttributes is read as a colour string. Color.parseColor throws IllegalArgumentException
        // if it is not one.
        if (!TextUtils.isEmpty(memo.mAttributes)) {
            holder.viewDot.setVisibility(View.VISIBLE);
            holder.viewDot.setBackgroundColor(Color.parseColor(memo.mAttributes));
        } else {
            holder.viewDot.setVisibility(View.INVISIBLE);
        }

        // Uses the image tile when a wallpaper path is set and the rendered content has fewer than
        // two characters, for example empty content.
        if (!TextUtils.isEmpty(memo.getMWallId()) && (TextUtils.isEmpty(memo.getMContent()) || Html.fromHtml(memo.getMContent()).length() < 2)) {
            //有壁纸 且 无文字内容时展示图片
            holder.imageContainerView.setVisibility(View.VISIBLE);
            holder.hoverView.setVisibility(View.GONE);
            // The tile side is half the screen width minus 12 dp. On a 1080 px wide screen at
            // density 3, that is 540 - 36 = 504 px.
            int length = ScreenUtils.getScreenWidth(mContext) / 2 - DensityUtils.dp2px(mContext, 12.0F);

            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(length, length);
            holder.ivBg.setLayoutParams(imgLp);//使imageview和布局同大小

            // Paths that do not start with http are treated as local files.
            if (!memo.getMWallId().startsWith("http")) {
                holder.ivBg.setVisibility(View.VISIBLE);
                //本地图片
                if (FileUtils.fileIsExists(memo.getMWallId())) {
                    Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
                } else {
                    //if the file is deleted from local

                    MemoItem mi = MemoItemDbManager.getInstance().getFirstImageMemoItem(memo.id);
                    if (mi != null) {
                        memo.setMWallId(mi.content);
                        MemoDbManager.getInstance().update(memo);
                        Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
                    } else {
                        holder.ivBg.setVisibility(View.GONE);
                    }
                }
            } else {
                //线上图片
                holder.ivBg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
            }
            Glide.with(mContext).load(memo.getMWallId()).into(holder.ivBg);
            holder.imageContainerView.setLayoutParams(new RelativeLayout.LayoutParams(length, length));
            // The selection overlay on a tile shows only when check mode is on and this memo is
            // selected.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    holder.imageHoverView.setVisibility(View.VISIBLE);
                } else {
                    holder.imageHoverView.setVisibility(View.GONE);
                }
            } else {
                holder.imageHoverView.setVisibility(View.GONE);
            }
            holder.imageContainerView.setOnClickListener(this);

            holder.imageContainerView.setOnLongClickListener(this);

            // Long.parseLong throws NumberFormatException on a non-numeric time. An empty time
            // clears the date text of the recycled holder.
            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                holder.tvDate.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            } else {
                holder.tvDate.setText("");
            }
        } else {
            holder.imageContainerView.setVisibility(View.GONE);
            holder.hoverView.setVisibility(View.VISIBLE);
            // The text card has three backgrounds: selected in check mode, unselected in check
            // mode, and normal.
            if (mCheckMode) {
                if (isChecked(memo.id)) {
                    holder.hoverView.setBackgroundResource(R.drawable.hover_multi_background_normal);
                } else {
                    holder.hoverView.setBackgroundResource(R.drawable.hover_border_normal);
                }
            } else {
                holder.hoverView.setBackgroundResource(R.drawable.hover_background);
            }
            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                holder.date.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            } else {
                holder.date.setText("");
            }
            holder.hoverView.setOnClickListener(this);

            holder.hoverView.setOnLongClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    /**
     * Turning check mode off discards every selection, and the full refresh redraws all
     * backgrounds.
     */
    public void setCheckMode(boolean checkMode) {
        mCheckMode = checkMode;
        if (!checkMode) {
            mCheckedItems = null;
        }
        notifyDataSetChanged();
    }


    public boolean getCheckMode() {
        return mCheckMode;
    }

    /**
     * Adds the memo and calls onSelect, or removes it and calls onCancelSelect.
     * mOnItemSelectLisener is called without a null check, so it must be supplied.
     */
    public void toggleCheckedId(long id, Memo memo, View tag) {
        if (mCheckedItems == null) {
            mCheckedItems = new HashMap<Long, Memo>();
        }
        if (!mCheckedItems.containsKey(id)) {
            mCheckedItems.put(id, memo);
            mOnItemSelectLisener.onSelect();
        } else {
            mCheckedItems.remove(id);
            mOnItemSelectLisener.onCancelSelect();
        }
        notifyDataSetChanged();
    }

    public boolean isChecked(long id) {
        return mCheckedItems == null ? false : mCheckedItems.containsKey(id);
    }

    /**
     * Holds the views of memo_item for both the text card and the image tile.
     */
    static public class MemoHolder extends SupportRecyclerView.SupportViewHolder {
        public TextView date;
        public TextView content;
        private View hoverView;
        private View uploadView;
        private View viewDot;
        private ImageView ivBg;
        private View imageHoverView;
        private TextView tvDate;
        private View imageContainerView;

        public MemoHolder(View root) {
            super(root);
            content = (TextView) root.findViewById(R.id.content);
            date = (TextView) root.findViewById(R.id.date);
            hoverView = root.findViewById(R.id.hover);
            uploadView = root.findViewById(R.id.uploading);
            viewDot = root.findViewById(R.id.view_dot);
            ivBg = (ImageView) root.findViewById(R.id.iv_bg);
            imageContainerView = root.findViewById(R.id.rl_imagecontainer);
            imageHoverView = root.findViewById(R.id.view_hover);
            tvDate = (TextView) root.findViewById(R.id.tv_date);
        }
    }

    @Override
    public void onClick(View v) {
        // The tile and the text card share one path, since both carry the memo tag.
        switch (v.getId()) {
            case R.id.rl_imagecontainer:
            case R.id.hover: {
                Memo memo = (Memo) v.getTag(R.string.memo_data);
                if (mCheckMode) {
                    toggleCheckedId(memo.id, memo, v);
                } else {
                    if (mOnItemClickLisener != null) {
                        mOnItemClickLisener.onItemClick(v);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The first long press starts the action mode and check mode; after that, a long press
        // just toggles selection like a tap.
        if (!mCheckMode) {
            mOnItemLongPressedLisener.startActionMode();
            setCheckMode(true);
        }
        Memo memo = (Memo) v.getTag(R.string.memo_data);
        toggleCheckedId(memo.id, memo, v);
        return true;
    }

    /**
     * Returns 0 when no selection map exists yet.
     */
    public int getSelectedCount() {
        if (mCheckedItems == null) {
            return 0;
        }
        return mCheckedItems.size();
    }

    public interface OnItemLongPressedLisener {
        void startActionMode();
    }

    public interface OnItemSelectLisener {
        void onSelect();

        void onCancelSelect();
    }

    public interface OnItemClickLisener {
        public void onItemClick(View v);
    }
}

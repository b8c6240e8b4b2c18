/*
 * Binds memos to a RecyclerView as either a text card or a square image card, and runs a
 * multi-select mode on top of them. Each card view carries its Memo and id as tags, and the
 * adapter itself is the click and long-click listener, reading the Memo back from the tag. A click
 * opens DuangMemoActivity outside check mode or toggles selection inside it, while a long click
 * first enters check mode through OnItemLongPressedLisener. Selected memos live in mCheckedItems,
 * and deleteSelectedMemos or mergeSelectedMemos act on them through MemoDbManager and report to
 * OnItemSelectLisener.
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
import com.mibenia.duang.DuangMemoActivity;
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
 * adapter of memo
 */

public class MemoAdapter extends RecyclerView.Adapter<MemoAdapter.MemoHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private List<Memo>                 memoList;
    private LayoutInflater             mInflater;
    private boolean                    mCheckMode;

    /**
     * Selected memos keyed by memo id; null until the first toggle and set back to null when check
     * mode ends, so every reader checks for null first.
     */
    private HashMap<Long, Memo> mCheckedItems;

    private OnItemLongPressedLisener mOnItemLongPressedLisener;
    private OnItemSelectLisener      mOnItemSelectLisener;

    public interface OnItemLongPressedLisener {
        void startActionMode();
    }

    public interface OnItemSelectLisener {
        void onSelect();

        void onCancelSelect();
    }


    /**
     * Both listeners are called by the selection code without null checks, so they must be
     * non-null.
     */
    public MemoAdapter(Context context, List<Memo> memoList, OnItemLongPressedLisener onItemLongPressedLisener, OnItemSelectLisener onItemSelectLisener) {
        this.mContext = context;
        this.memoList = memoList;
        this.mInflater = LayoutInflater.from(context);
        this.mOnItemLongPressedLisener = onItemLongPressedLisener;
        this.mOnItemSelectLisener = onItemSelectLisener;
    }

    @Override
    public MemoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemoHolder(mInflater.inflate(R.layout.memo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MemoHolder memoHolder, int position) {
        final Memo memo = memoList.get(position);
        memoHolder.content.setText(Html.fromHtml(memo.getMContent()));
        // setTag with a key needs a resource id, which the R.string ids supply; the click handlers
        // read memo_data back to find the memo.
        memoHolder.hoverView.setTag(R.string.memo_data, memo);
        memoHolder.hoverView.setTag(R.string.memo_id, memo.id);

        memoHolder.imageContainerView.setTag(R.string.memo_data, memo);
        memoHolder.imageContainerView.setTag(R.string.memo_id, memo.id);

        if (memo.mOrder == -1) {
            memoHolder.uploadView.setVisibility(View.VISIBLE);
        } else {
            memoHolder.uploadView.setVisibility(View.INVISIBLE);
        }

        // mAttributes holds a color string for the dot; Color.parseColor throws
        // IllegalArgumentException if it is not a recognized color.
        if (!TextUtils.isEmpty(memo.mAttributes)) {
            memoHolder.viewDot.setVisibility(View.VISIBLE);
            memoHolder.viewDot.setBackgroundColor(Color.parseColor(memo.mAttributes));
        } else {
            memoHolder.viewDot.setVisibility(View.INVISIBLE);
        }

        // A memo becomes an image card only when it has a wall id and its text is empty or renders
        // to fewer than 2 characters, for example a single line break; otherwise the text card is
        // shown and the image container hidden.
        if (!TextUtils.isEmpty(memo.getMWallId()) && (TextUtils.isEmpty(memo.getMContent()) ||
                android.text.Html.fromHtml(memo.getMContent()).length()<2)) {
            memoHolder.imageContainerView.setVisibility(View.VISIBLE);
            memoHolder.hoverView.setVisibility(View.GONE);

            int width = ScreenUtils.getScreenWidth(mContext);
            // Square side for the image: half the screen width minus DensityUtils.dp2px(mContext,
            // 12.0F); with a 1080 px screen and a dp2px result of 36, each side is 540 - 36 = 504
            // px.
            int imageHeight = width / 2 - DensityUtils.dp2px(mContext,12.0F);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(imageHeight, imageHeight);
            memoHolder.ivBg.setLayoutParams(para);

            // A wall id not starting with http is treated as a local file path. If that file is
            // gone, the content of the memo's first image item is written back as its wall id and
            // saved to the database during binding; with no such item the image view is hidden.
            if(!memo.getMWallId().startsWith("http")){
                memoHolder.ivBg.setVisibility(View.VISIBLE);

                if(FileUtils.fileIsExists(memo.getMWallId())){
                    Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
                }else{
                    MemoItem firstImageMemoItem = MemoItemDbManager.getInstance().getFirstImageMemoItem(memo.id);
                    if(firstImageMemoItem!=null){
                        memo.setMWallId(firstImageMemoItem.content);
                        MemoDbManager.getInstance().update(memo);

                        Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
                    }else{
                        memoHolder.ivBg.setVisibility(View.GONE);
                    }
                }
            }else{
                memoHolder.ivBg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
            }

            Glide.with(mContext).load(memo.getMWallId()).into(memoHolder.ivBg);
            memoHolder.imageContainerView.setLayoutParams(new RelativeLayout.LayoutParams(imageHeight, imageHeight));

            // The image card marks selection by showing imageeHoverView over the picture, while
            // the text card below swaps its background drawable instead.
            if (mCheckMode) {
                // Check item
                if (isChecked(memo.id)) {
                    memoHolder.imageeHoverView.setVisibility(View.VISIBLE);
                } else {
                    memoHolder.imageeHoverView.setVisibility(View.GONE);
                }
            } else {
                memoHolder.imageeHoverView.setVisibility(View.GONE);
            }

            memoHolder.imageContainerView.setOnClickListener(this);
            memoHolder.imageContainerView.setOnLongClickListener(this);

            // mUpdatedTime is parsed as a long for DateHelper, so a non-numeric value throws
            // NumberFormatException; an empty value skips setting the date.
            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                memoHolder.tvDate.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            }

        } else {
            memoHolder.imageContainerView.setVisibility(View.GONE);
            memoHolder.hoverView.setVisibility(View.VISIBLE);


            if (mCheckMode) {
                // Check item
                if (isChecked(memo.id)) {
                    memoHolder.hoverView.setBackgroundResource(R.drawable.hover_multi_background_normal);
                } else {
                    memoHolder.hoverView.setBackgroundResource(R.drawable.hover_border_normal);
                }
            } else {
                memoHolder.hoverView.setBackgroundResource(R.drawable.hover_background);
            }

            if (!TextUtils.isEmpty(memo.mUpdatedTime)) {
                memoHolder.date.setText(DateHelper.getGridDate(mContext, Long.parseLong(memo.mUpdatedTime)));
            }


            memoHolder.hoverView.setOnClickListener(this);
            memoHolder.hoverView.setOnLongClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    /**
     * Turning check mode off discards the whole selection by nulling mCheckedItems; either way
     * every row is rebound so the selection visuals match.
     */
    public void setCheckMode(boolean isCheckPattern) {
        mCheckMode = isCheckPattern;
        if (!mCheckMode) {
            mCheckedItems = null;
        }
        notifyDataSetChanged();
    }


    public boolean getCheckMode() {
        return mCheckMode;
    }



    /**
     * Adds the memo when its id is absent and removes it when present, calling onSelect or
     * onCancelSelect to match, then rebinds all rows.
     */
    public void toggleCheckedId(long id,Memo memo,View view) {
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
        return mCheckedItems != null && mCheckedItems.containsKey(id);
    }

    /**
     * Text cards and image cards both go to modeCheckClick; clicks on any other id are ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.hover: //矩形的memo
                modeCheckClick(view);
                break;
            case R.id.rl_imagecontainer: //包含图片的memo
                modeCheckClick(view);
                break;
        }
    }

    /**
     * check mode click
     *
     * @param view the clicked view
     */
    private void modeCheckClick(View view) {
        Memo memo = (Memo) view.getTag(R.string.memo_data);

        if (mCheckMode) {
            // 已处于CheckMode下，单击的效果为多选
            toggleCheckedId(memo.id, memo, view);
            notifyDataSetChanged();
        } else {
            // Not in check mode
            // 跳转到DuangMemoActivity
            DuangMemoActivity.start(mContext,memo.id );

        }

    }

    /**
     * Returning true consumes the long press so the view does not also deliver a click.
     */
    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()){
            case R.id.hover: //矩形的memo
                modeCheckLongClick(view);
                break;
            case R.id.rl_imagecontainer: //包含图片的memo
                modeCheckLongClick(view);
                break;
        }
        return true;
    }


    /**
     * Outside check mode the host's action mode is started and check mode turned on before the
     * pressed memo is toggled, so one long press both enters check mode and toggles that memo into
     * the selection.
     */
    private void modeCheckLongClick(View view) {
        if (!mCheckMode) {
            mOnItemLongPressedLisener.startActionMode();
            setCheckMode(true);
        }

        final Memo memo = (Memo) view.getTag(R.string.memo_data);

        toggleCheckedId(memo.id, memo, view);
    }


    public int getSelectedCount() {
        if (mCheckedItems == null) {
            return 0;
        } else {
            return mCheckedItems.size();
        }
    }

    /**
     * Calls deleteMemoLogic for each selected memo, then empties the selection and reports
     * onCancelSelect once; memoList and the displayed rows are not changed here.
     */
    public void deleteSelectedMemos() {
        if (mCheckedItems == null || mCheckedItems.size() == 0) {
            return;
        } else {
            for (Long id : mCheckedItems.keySet()) {
                MemoDbManager.getInstance().deleteMemoLogic(mCheckedItems.get(id));

            }
            mCheckedItems.clear();
            mOnItemSelectLisener.onCancelSelect();

        }
    }

    /**
     * HashMap iteration order, not selection order, decides how contents are joined. Every
     * selected memo is removed with deleteMemoPhysics, and the last one iterated is reused: its
     * content becomes the joined text, its cursor position 0, and it is inserted again. Memos
     * holding "a", "b" and "c" leave one memo with the three joined in iteration order, such as
     * "bca".
     */
    public void mergeSelectedMemos() {
        if (mCheckedItems == null || mCheckedItems.size() == 0) {
            return;
        } else {
            Memo memo = null;
            StringBuilder strContent = new StringBuilder("");

            for (Long id : mCheckedItems.keySet()) {
                memo = mCheckedItems.get(id);
                strContent.append(memo.getMContent());
                MemoDbManager.getInstance().deleteMemoPhysics(mCheckedItems.get(id));
            }

            if (memo != null) {
                memo.setMContent(strContent.toString());
                memo.setMCursorPosition(0);
                MemoDbManager.getInstance().insertMemo(memo);
            }
            mCheckedItems.clear();
            mOnItemSelectLisener.onCancelSelect();
        }
    }


    /**
     * One layout holds both the text card (hoverView with content and date) and the image card
     * (imageContainerView with ivBg, imageeHoverView and tvDate); onBindViewHolder shows one and
     * hides the other.
     */
    public static class MemoHolder extends SupportRecyclerView.SupportViewHolder {

        public TextView  content;
        public TextView  date;
        private View     hoverView, uploadView, viewDot;
        private View     imageContainerView;
        private TextView tvDate;
        private View     imageeHoverView;
        private ImageView ivBg;

        public MemoHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            date = (TextView) itemView.findViewById(R.id.date);
            hoverView = itemView.findViewById(R.id.hover);
            uploadView = itemView.findViewById(R.id.uploading);
            viewDot = itemView.findViewById(R.id.view_dot);
            ivBg = itemView.findViewById(R.id.iv_bg);

            imageContainerView = itemView.findViewById(R.id.rl_imagecontainer);
            imageeHoverView = itemView.findViewById(R.id.view_hover);
            tvDate = itemView.findViewById(R.id.tv_date);

        }
    }
}

/*
 * Shows to-do items in a RecyclerView with check-off, drag-to-reorder and swipe-to-remove, built
 * on the advrecyclerview draggable and swipeable adapter interfaces. mDatas is the shared list:
 * binding reads it, the checkbox listener changes an item's status in place, onMoveItem reorders
 * it, and SwipeLeftResultAction removes from it. Changes reach the host through the optional
 * EventListener, which each callback checks for null before use. Stable ids from MemoTodo.id let
 * the library follow items while they move.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.mibenia.duang.R;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.ViewUtils;

import java.util.ArrayList;

/**
 * 待办列表 Adapter
 */
public class MemoTodoAdapter extends RecyclerView.Adapter<MemoTodoAdapter.ViewHolder>
        implements DraggableItemAdapter<MemoTodoAdapter.ViewHolder>, SwipeableItemAdapter<MemoTodoAdapter.ViewHolder>{

    private Context mContext;
    private int mLastRemovedPosition = -1;

    private EventListener mEventListener;

    private  ArrayList<MemoTodo> mDatas;

    public MemoTodoAdapter(  ArrayList<MemoTodo> mDatas ,Context context) {
        this.mDatas = mDatas;
        setHasStableIds(true); // this is required for D&D feature.
        this.mContext = context;

    }

    /**
     * onItemSwipeRemoved arrives only after the item has already been removed from mDatas.
     */
    public interface EventListener {
        void onItemComplite(MemoTodo memoTodo);

        void onItemViewClicked(int position,MemoTodo memoTodo);

        void onItemDragStart();

        void onItemDragEnd(int fromPosition, int toPosition);

        void onItemSwipeRemoved(int position,MemoTodo memoTodo);
    }

    /**
     * getSwipeableContainerView returns mContainer, so a swipe slides that container while
     * itemView stays in place and shows the background set in onSetSwipeBackground.
     */
    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private LinearLayout mContainer;
        private View mDragHandle;
        private TextView tvContent;
        private CheckBox checkBox;
        private TextView tvRuleTip;
        private LinearLayout mContentView;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView.findViewById(R.id.container);
            mDragHandle = itemView.findViewById(R.id.drag_handle);
            tvContent = (TextView) itemView.findViewById(R.id.tv_todo_content);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_complite);
            tvRuleTip = (TextView) itemView.findViewById(R.id.tv_rule_tip);
            mContentView = (LinearLayout) itemView.findViewById(R.id.ll_content_view);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    @Override
    public MemoTodoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_todo, parent, false);
        return new MemoTodoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemoTodoAdapter.ViewHolder holder, int position) {
        holder.tvContent.setText(mDatas.get(position).content);
        // Status 0 is drawn as open, with normal text and an unchecked box; any other status gets
        // disabled-color strike-through text and a checked box.
        if (mDatas.get(position).status == 0) {
            noCompliteViewPresent(holder.tvContent);
            holder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
            holder.tvRuleTip.getPaint().setFlags(0);
            holder.tvRuleTip.getPaint().setAntiAlias(true);


            holder.checkBox.setChecked(false);
        } else {
            compliteViewPresent(holder.tvContent);
            compliteViewPresent(holder.tvRuleTip);
            holder.checkBox.setChecked(true);
        }

        // repeatType 0 hides the rule tip; any other value parses repeatRule as JSON into
        // RepeatRule through fastjson to build the short tip text.
        if (mDatas.get(position).repeatType == 0) {
            holder.tvRuleTip.setVisibility(View.GONE);
        } else {
            holder.tvRuleTip.setVisibility(View.VISIBLE);
            holder.tvRuleTip.setText(TodoUtils.getShotRuleTips(JSONObject.parseObject(mDatas.get(position).repeatRule, RepeatRule.class),mContext));
        }


        // A listener attached in an earlier bind is still on the recycled checkbox when setChecked
        // runs above, so it can fire during binding; the two early returns make it do nothing
        // whenever the box already matches the item's status, so only a real change flips status
        // between 0 and 1 and reports onItemComplite.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getAdapterPosition reads the holder's current position, which stays correct
                // after drags and removals that shift items without rebinding them.
                int adapterPosition = holder.getAdapterPosition();
                MemoTodo memoTodo = mDatas.get(adapterPosition);
                if (memoTodo.status == 0 && !isChecked){
                    return;
                }

                if (memoTodo.status == 1 && isChecked){
                    return;
                }

                if (isChecked) {
                    compliteViewPresent(holder.tvContent);
                    compliteViewPresent(holder.tvRuleTip);
                    memoTodo.status = 1;
                } else {
                    noCompliteViewPresent(holder.tvContent);
                    holder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                    holder.tvRuleTip.getPaint().setFlags(0);
                    holder.tvRuleTip.getPaint().setAntiAlias(true);
                    // When unchecked, only repeatType 1 refreshes the tip text; other repeat types
                    // keep the text already shown.
                    if (mDatas.get(adapterPosition).repeatType == 1) {
                        holder.tvRuleTip.setText(TodoUtils.getShotRuleTips(JSONObject.parseObject(mDatas.get(adapterPosition).repeatRule, RepeatRule.class), mContext));
                    }

                    memoTodo.status = 0;
                }
                if (mEventListener != null){
                    mEventListener.onItemComplite(memoTodo);
                }
            }
        });


        holder.mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mEventListener != null) {
                    mEventListener.onItemViewClicked(adapterPosition,mDatas.get(adapterPosition));
                }
            }
        });



    }

    /**
     * Resets the paint flags to 0, dropping strike-through, and turns anti-aliasing back on
     * because the flag reset cleared it.
     */
    private void noCompliteViewPresent(TextView textView) {
        textView.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
        textView.getPaint().setFlags(0);
        textView.getPaint().setAntiAlias(true);
    }

    private void compliteViewPresent(TextView textView) {
        textView.setTextColor(mContext.getResources().getColor(R.color.content_text_color_dis));
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * Each item's id must be unique and unchanged while it is in the list, since stable ids are
     * enabled in the constructor.
     */
    @Override
    public long getItemId(int position) {
          return mDatas.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();

    }

    /**
     * x and y are relative to itemView, so the container's position and rounded translation are
     * subtracted to get coordinates inside it. Example: left 16 and translationX -40.3 give
     * (int)(-39.8) = -39 and offsetX -23, so a touch at x 100 is tested at 123 against the drag
     * handle.
     */
    @Override
    public boolean onCheckCanStartDrag(MemoTodoAdapter.ViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MemoTodoAdapter.ViewHolder holder, int position) {
        return null;
    }

    /**
     * A move is refused when either end holds a completed item (status 1). Otherwise the item is
     * removed and reinserted: moving from 0 to 2 in [A, B, C] gives [B, C, A].
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        if (mDatas.get(fromPosition).status == 1 ||  mDatas.get(toPosition).status == 1){ //完成状态的不能移动
            return;
        }



        final MemoTodo item = mDatas.remove(fromPosition);

        mDatas.add(toPosition, item);

    }


    /**
     * Both drag callbacks rebind every row before telling the listener; onItemDragEnd passes on
     * the start and end positions the library supplies.
     */
    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragStart();
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onItemDragEnd(fromPosition, toPosition);
        }
    }

    /**
     * Any drop position is accepted; completed items are guarded in onMoveItem instead.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }





    /**
     * A touch on the drag handle blocks horizontal swiping so the gesture can become a drag; a
     * touch elsewhere allows only a left swipe.
     */
    @Override
    public int onGetSwipeReactionType(MemoTodoAdapter.ViewHolder holder, int position, int x, int y) {
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return Swipeable.REACTION_CAN_NOT_SWIPE_BOTH_H;
        } else {
            return Swipeable.REACTION_CAN_SWIPE_LEFT;
        }
    }

    @Override
    public void onSwipeItemStarted(MemoTodoAdapter.ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    /**
     * An unmatched type leaves bgRes at 0, and setBackgroundResource(0) removes the background.
     */
    @Override
    public void onSetSwipeBackground(MemoTodoAdapter.ViewHolder holder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    /**
     * Right and left swipes both return a SwipeLeftResultAction that removes the item; a canceled
     * swipe returns null, so nothing is removed.
     */
    @Override
    public SwipeResultAction onSwipeItem(MemoTodoAdapter.ViewHolder holder, int position, int result) {
        switch (result) {
            // swipe right
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new MemoTodoAdapter.SwipeLeftResultAction(this, position);
            // swipe left
            case Swipeable.RESULT_SWIPED_LEFT:
                return new MemoTodoAdapter.SwipeLeftResultAction(this, position);
            // other --- do nothing
            case Swipeable.RESULT_CANCELED:
            default:
                return null;
        }
    }

    /**
     * Private alias so the library constants can be written as Swipeable.X.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }

    /**
     * Removal runs in onPerformAction, the listener hears of it after the slide animation, and
     * onCleanUp drops the adapter reference. mPosition is the position at swipe time and is used
     * both for the removal and for the callback.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;

        SwipeLeftResultAction(MemoTodoAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // memoTodo stays null unless this removal ran, which the check in onSlideAnimationEnd
            // relies on.
            memoTodo = mAdapter.mDatas.remove(mPosition);
            mAdapter.notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeRemoved(mPosition, memoTodo);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }


    /**
     * May be null; every callback checks for null before calling it.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }
}

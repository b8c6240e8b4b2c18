/*
 * Shows one day's to-dos in a RecyclerView, grouped under headers, from a single mixed Items list
 * of MemoTodo rows and MemoTodoGroup headers. Binding, ids, view types, drag ranges and swipes all
 * look up entries by adapter position and check their runtime type. Ticking a checkbox changes the
 * to-do's status in place and reports it through EventListener. Dragging is limited to the to-dos
 * between two headers, and onMoveItem reorders the list directly. A swipe in either direction
 * removes the to-do through SwipeLeftResultAction, which reports the removal once the slide ends.
 * The adapter keeps the caller's Items object, so every reorder or removal here also changes the
 * caller's list.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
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
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.ViewUtils;

import me.drakeet.multitype.Items;

public class MemoTodoDayAdapter extends RecyclerView.Adapter<MemoTodoDayAdapter.ViewHolder>
        implements DraggableItemAdapter<MemoTodoDayAdapter.ViewHolder>,
        SwipeableItemAdapter<MemoTodoDayAdapter.ViewHolder> {
    /**
     * Mixed list where each index is an adapter position; it must change only together with the
     * matching notify calls, since every method reads it by position.
     */
    private Items mDatas;
    private int mLastRemovedPosition = -1;
    private EventListener mEventListener;
    private Context mContext;
    /**
     * Rebuilt on every header bind, so it holds only the dot of the last header bound.
     */
    private TextDrawable mDotDrawable;

    public MemoTodoDayAdapter(Items datas, Context context) {
        mDatas = datas;
        // getItemId supplies these ids from the to-do and group ids.
        setHasStableIds(true);// this is required for swiping feature.
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a to-do row and any other type is a header, matching getItemViewType. Both
        // layouts use the same ViewHolder class, so the fields for views missing from a layout are
        // null.
        if (viewType == 0) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.item_todo, parent, false);
            return new ViewHolder(v);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.item_todo_day_group, parent, false);
            return new ViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Chooses the branch by the entry's class rather than by view type, so to-do views are
        // only touched on holders built from item_todo.
        if (mDatas.get(position) instanceof MemoTodo) {
            MemoTodo memoTodo = (MemoTodo) mDatas.get(position);
            viewHolder.tvContent.setText(memoTodo.content);
            // Status 0 is not done and 1 is done. The rule tip is reset to the primary colour with
            // no flags, because a recycled holder may still carry the struck-through done style.
            if (memoTodo.status == 0) {
                //未完成时
                noCompliteViewPresent(viewHolder.tvContent);
                viewHolder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                // setFlags(0) also clears anti-aliasing, which is why the next line turns it back
                // on.
                viewHolder.tvRuleTip.getPaint().setFlags(0);
                viewHolder.tvRuleTip.getPaint().setAntiAlias(true);
                viewHolder.checkBox.setChecked(false);
            } else {
                //已完成
                compliteViewPresent(viewHolder.tvContent);
                compliteViewPresent(viewHolder.tvRuleTip);
                viewHolder.checkBox.setChecked(true);
            }
            // A repeatType of 0 hides the tip. Any other value parses the repeatRule JSON into a
            // RepeatRule and shows its short text.
            if (memoTodo.repeatType == 0) {
                //非循环代办
                viewHolder.tvRuleTip.setVisibility(View.GONE);
            } else {
                viewHolder.tvRuleTip.setVisibility(View.VISIBLE);
                RepeatRule repeatRule = JSONObject.parseObject(memoTodo.repeatRule, RepeatRule.class);
                CharSequence ruleTips = TodoUtils.getShotRuleTips(repeatRule, mContext);
                viewHolder.tvRuleTip.setText(ruleTips);
            }
            // A new listener is attached on every bind. The setChecked calls above may run while
            // an earlier bind's listener is still attached, and the status check inside turns such
            // calls into no-ops.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the position at click time, because rows may have moved since binding.
                    // NO_POSITION means the holder no longer maps to an entry.
                    int p = viewHolder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MemoTodo memoTodo = (MemoTodo) mDatas.get(p);
                    // For example, if status is 1 and the box reports checked, the to-do is
                    // already done, so nothing changes and the listener is not called.
                    if (memoTodo.status == 0 && !isChecked ||
                            memoTodo.status == 1 && isChecked) {
                        //重复点击，无效
                        return;
                    }
                    if (isChecked) {
                        //完成
                        compliteViewPresent(viewHolder.tvContent);
                        compliteViewPresent(viewHolder.tvRuleTip);
                        // Only the in-memory object changes here; the change reaches the outside
                        // only through onItemComplite.
                        memoTodo.status = 1;
                    } else {
                        //未完成时
                        noCompliteViewPresent(viewHolder.tvContent);
                        viewHolder.tvRuleTip.setTextColor(TodoUtils.getPrimaryColor(mContext));
                        viewHolder.tvRuleTip.getPaint().setFlags(0);
                        viewHolder.tvRuleTip.getPaint().setAntiAlias(true);
                        // On un-ticking, the rule text is rebuilt only when repeatType is exactly
                        // 1.
                        if (memoTodo.repeatType == 1) {
                            RepeatRule repeatRule = JSONObject.parseObject(memoTodo.repeatRule, RepeatRule.class);
                            CharSequence ruleTips = TodoUtils.getShotRuleTips(repeatRule, mContext);
                            viewHolder.tvRuleTip.setText(ruleTips);
                        }
                        memoTodo.status = 0;
                    }
                    if (mEventListener != null) {
                        mEventListener.onItemComplite(memoTodo);
                    }
                }
            });
            viewHolder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = viewHolder.getAdapterPosition();
                    if (mEventListener != null) {
                        mEventListener.onItemViewClicked(p, (MemoTodo) mDatas.get(p));
                    }
                }
            });

        }
        // Headers show the group's title and a round dot in the group colour. Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            MemoTodoGroup memoTodoGroup = (MemoTodoGroup) mDatas.get(position);
            viewHolder.title.setText(memoTodoGroup.content);
            mDotDrawable = TextDrawable.builder().buildRound("", Color.parseColor(memoTodoGroup.color));
            viewHolder.ivDot.setImageDrawable(mDotDrawable);
        }
    }

    /**
     * 未完成待办 - 文字展示
     *
     * @param tvContent
     */
    private void noCompliteViewPresent(TextView tvContent) {
        tvContent.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
        tvContent.getPaint().setFlags(0);
        tvContent.getPaint().setAntiAlias(true);
    }

    /**
     * 完成待办 - 文字展示
     *
     * @param tvContent
     */
    private void compliteViewPresent(TextView tvContent) {
        tvContent.setTextColor(mContext.getResources().getColor(R.color.content_text_color_dis));
        // Adds strike-through and keeps anti-aliasing in the same flag set.
        tvContent.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvContent.getPaint().setAntiAlias(true);
    }

    @Override
    public long getItemId(int position) {
        // To-do rows use their own id. Entries of any other class get NO_ID.
        if (mDatas.get(position) instanceof MemoTodo) {
            return ((MemoTodo) mDatas.get(position)).id;
        }
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            // Header ids are negated, so they never meet a to-do's id (both are positive times).
            return -((MemoTodoGroup) mDatas.get(position)).id;
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a MemoTodo gets type 1 and is inflated as a header.
        if (mDatas.get(position) instanceof MemoTodo) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 是否加载拖动  false 不加载
     *
     * @param holder
     * @param position
     * @param x
     * @param y
     * @return
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // Headers never start a drag. For to-dos, a drag starts only when the touch lands on the
        // drag handle.
        if (!(mDatas.get(position) instanceof MemoTodo)) {
            return false;
        }
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        //x,y 是整个ItemView 中的点击相对，变换成手柄中的坐标点
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * 拖拽相关
     *
     * @param holder
     * @param position
     * @return
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // The range runs from the first to the last to-do of the row's section, so a to-do cannot
        // be dragged past a header.
        int first = findFirstSectionItem(position);
        int last = findLastSectionItem(position);
        return new ItemDraggableRange(first, last);
    }

    /**
     * 寻找所在分组第一个待办的位置
     *
     * @param position
     * @return
     */
    private int findFirstSectionItem(int position) {
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            throw new IllegalStateException("section item is expected");
        }
        int firstSectionPosition = 0;
        // Walks back until the entry just before i is a header. For [H, A, B, H, C] at position 2,
        // it checks A and then H, and returns 1. With no header before the row, it returns 0.
        for (int i = position; i > 0; i--) {
            if (mDatas.get(i - 1) instanceof MemoTodoGroup) {
                firstSectionPosition = i;
                break;
            }
        }
        return firstSectionPosition;
    }

    /**
     * 寻找所在分组最后一个待办的位置
     *
     * @param position
     * @return
     */
    private int findLastSectionItem(int position) {
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            throw new IllegalStateException("section item is expected");
        }
        int lastSectionPosition = position;
        int count = getItemCount() - 1;
        // Walks forward until the next entry is a header or the list ends. For [H, A, B, H, C] at
        // position 1, it stops at 2 because index 3 is a header.
        while (lastSectionPosition < count && !(mDatas.get(lastSectionPosition + 1) instanceof MemoTodoGroup)) {
            lastSectionPosition++;
        }
        return lastSectionPosition;
    }

    /**
     * 拖拽执行移动方法
     *
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // A move is refused when the item at either end is done, leaving the list unchanged.
        if (((MemoTodo) mDatas.get(fromPosition)).status == 1 || ((MemoTodo) mDatas.get(toPosition)).status == 1) {
            //禁止修改完成的待办
            return;
        }
        // Removing and then inserting shifts every item between the two positions by one. Moving
        // from 1 to 3 in [A, B, C, D] gives [A, C, D, B].
        MemoTodo todo = (MemoTodo) mDatas.remove(fromPosition);
        mDatas.add(toPosition, todo);
    }

    /**
     * 检查是否可以放下，这里不做限制
     *
     * @param fromPosition
     * @param toPosition
     * @return
     */
    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // No extra check is needed here, since the movable span is already limited by
        // onGetItemDraggableRange.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds every row when a drag starts and again when it finishes, then informs the
        // listener.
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
     * 删除操作 或 拖拽操作
     *
     * @param holder
     * @param position
     * @param x
     * @param y
     * @return
     */
    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // Headers cannot be swiped, and a touch on the drag handle also blocks swiping so that the
        // gesture becomes a drag.
        if (mDatas.get(position) instanceof MemoTodoGroup) {
            //头部无法删除
            return Swipeable.REACTION_CAN_NOT_SWIPE_ANY;
        }
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return Swipeable.REACTION_CAN_NOT_SWIPE_ANY;
        } else {
            return 2;
        }
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        // Rebinds every row when a swipe starts.
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        // An unknown type leaves bgRes at 0, and setBackgroundResource(0) removes the background.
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

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        // Both directions use the same removal action, which captures the position at the moment
        // of the swipe.
        switch (result) {
            // swipe left --- remove
            case Swipeable.RESULT_SWIPED_LEFT:
                return new SwipeLeftResultAction(this, position);
            // swipe right --- remove
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new SwipeLeftResultAction(this, position);

            // other --- do nothing
            default:
                return null;
        }
    }

    /**
     * Only one listener is held, and null is allowed because every call site checks for it.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface EventListener {
        //完成事件变更
        void onItemComplite(MemoTodo memoTodo);

        //点击事件
        void onItemViewClicked(int position, MemoTodo memoTodo);

        //节点更新
        void onItemDragEnd(int oldPosition, int newPosition);

        //节点拖拽开始
        void onItemDragStart();

        //删除代办
        void onItemSwipeRemoved(int position, MemoTodo memoTodo);
    }

    /**
     * A single holder class serves both the to-do and header layouts. findViewById leaves null any
     * field whose view the inflated layout lacks.
     */
    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private LinearLayout mContainer;
        private View mDragHandle;
        private TextView tvContent;
        private CheckBox checkBox;
        private TextView tvRuleTip;
        private LinearLayout mContentView;
        private TextView title;
        private ImageView ivDot;

        public ViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);
            tvContent = v.findViewById(R.id.tv_todo_content);
            checkBox = v.findViewById(R.id.cb_complite);
            tvRuleTip = v.findViewById(R.id.tv_rule_tip);
            mContentView = v.findViewById(R.id.ll_content_view);
            title = v.findViewById(R.id.title);
            ivDot = v.findViewById(R.id.iv_dot);
        }

        @Override
        public View getSwipeableContainerView() {
            // The container is the part that slides during a swipe, and it is the view whose
            // offset onCheckCanStartDrag subtracts.
            return mContainer;
        }
    }

    private interface Swipeable extends SwipeableItemConstants {
    }

    /**
     * Removes the swiped to-do in onPerformAction and reports it to the listener only after the
     * slide animation ends.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MemoTodoDayAdapter mAdapter;
        private final int mPosition;
        private MemoTodo memoTodo;

        SwipeLeftResultAction(MemoTodoDayAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Keeps the removed to-do for onSlideAnimationEnd. The cast holds because headers
            // never accept a swipe.
            memoTodo = (MemoTodo) mAdapter.mDatas.remove(mPosition);
            mAdapter.notifyItemRemoved(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            // memoTodo is still null if onPerformAction has not run, in which case nothing is
            // reported.
            if (mAdapter.mEventListener != null && memoTodo != null) {
                mAdapter.mEventListener.onItemSwipeRemoved(mPosition, memoTodo);
            }
        }

        @Override
        protected void onCleanUp() {
            // After cleanup the action no longer refers to the adapter.
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
}

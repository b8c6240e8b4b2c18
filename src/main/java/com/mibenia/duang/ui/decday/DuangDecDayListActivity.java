/*
 * Lists stored DecDays page by page, lets the user drag them into a new order, and writes that
 * order back when leaving. loadData reads pageSize rows of page currentPage from DecDayDbManager,
 * tags each with a viewType from its absolute day distance, and appends it to the shared Items
 * list. The ClassLinker then picks one of four binders by that tag. Scrolling to the bottom loads
 * the next page, while change and delete events reset to page 1 and reload. Dragging goes through
 * MyItemTouchHelperCallback and the ActionCallback methods, swaps entries in items and sets
 * isMove; onBackPressed then saves each entry's position as orderNum on an IO thread before
 * finishing.
 */
package com.mibenia.duang.ui.decday;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.VipActivity;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.provider.DecDayProvider0t100;
import com.mibenia.duang.provider.DecDayProvider100t200;
import com.mibenia.duang.provider.DecDayProvider200t300;
import com.mibenia.duang.provider.DecDayProvider300t1000;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.CustomRecyclerScrollViewListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangDecDayListActivity extends BaseNoActionBarActivity implements ActionCallback {
    private TextView tvEmpty;
    private RecyclerView rvNote;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;

    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private FloatingActionButton fabAdd;

    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;

    /**
     * Next page to fetch, starting at 1; loadData increments it after every read and the event
     * handlers set it back to 1.
     */
    private int currentPage = 1;
    /**
     * Rows asked for per page; a page shorter than this marks the end of the data.
     */
    private int pageSize = 20;

    private ActionBar actionBar;
    private CustomRecyclerScrollViewListener customRecyclerScrollViewListener;
    private CompositeDisposable compositeDisposable;
    /**
     * Set by the first drag swap and not cleared afterwards; it makes onBackPressed save the order
     * before finishing.
     */
    private boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decday_list);

        // Holds the order-saving subscription so onDestroy can dispose it.
        compositeDisposable = new CompositeDisposable();
        // Registration feeds the two onEvent handlers; onDestroy undoes it.
        EventBus.getDefault().register(this);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("倒数日");
        }

        tvEmpty = findViewById(R.id.tv_empty_tip);
        rvNote = (RecyclerView) findViewById(R.id.rv_note);
        linearLayoutManager = new LinearLayoutManager(this);
        rvNote.setLayoutManager(linearLayoutManager);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();

        // The four binders get the same click callback, each opening the detail screen at the
        // tapped DecDay's id.
        DecDayProvider0t100 provider0t100 = new DecDayProvider0t100(this);
        provider0t100.setOperationCallback(new DecDayProvider0t100.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DuangDecDayDetailActivity.start(DuangDecDayListActivity.this, decDay.id);
            }
        });

        DecDayProvider100t200 provider100t200 = new DecDayProvider100t200(this);
        provider100t200.setOperationCallback(new DecDayProvider100t200.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DuangDecDayDetailActivity.start(DuangDecDayListActivity.this, decDay.id);
            }
        });

        DecDayProvider200t300 provider200t300 = new DecDayProvider200t300(this);
        provider200t300.setOperationCallback(new DecDayProvider200t300.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DuangDecDayDetailActivity.start(DuangDecDayListActivity.this, decDay.id);
            }
        });

        DecDayProvider300t1000 provider300t1000 = new DecDayProvider300t1000(this);
        provider300t1000.setOperationCallback(new DecDayProvider300t1000.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DuangDecDayDetailActivity.start(DuangDecDayListActivity.this, decDay.id);
            }
        });

        // 根据 viewType 决定 DecDay 绑定到哪个 ViewBinder
        multiTypeAdapter.register(DecDay.class)
                .to(provider0t100, provider100t200, provider200t300, provider300t1000)
                .withClassLinker(new ClassLinker<DecDay>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<DecDay, ?>> index(int position, @NonNull DecDay decDay) {
                        // loadData gives each item a viewType from 0 to 3 before adding it; any
                        // other value falls back to the first binder.
                        int viewType = decDay.viewType;
                        if (viewType==0) {
                            return DecDayProvider0t100.class;
                        } else if (viewType == 1) {
                            return DecDayProvider100t200.class;
                        } else if (viewType == 2) {
                            return DecDayProvider200t300.class;
                        } else if (viewType == 3) {
                            return DecDayProvider300t1000.class;
                        }

                        return DecDayProvider0t100.class;
                    }
                });

        // The adapter is given this Items instance, which loadData and onMove then change in place
        // before notifying.
        multiTypeAdapter.setItems(items);
        rvNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; only the bottom load-more gesture is used, to fetch the next
        // page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // loadData runs synchronously on the main thread; finishLoadMore(1000) ends the
                // footer animation after a 1000 ms delay.
                loadData();
                refreshlayout.finishLoadMore(1000);
            }
        });

        refreshLayout.setFooterHeight(36);
        // First load reads page 1 into the empty list.
        loadData();

        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuangAddDecDayActivity.start(DuangDecDayListActivity.this);
            }
        });
        customRecyclerScrollViewListener = new CustomRecyclerScrollViewListener() {
            @Override
            public void show() {
                showFab();
            }

            @Override
            public void hide() {
                hideFab();
            }
        };
        rvNote.addOnScrollListener(customRecyclerScrollViewListener);

        // Long-press drags are routed through MyItemTouchHelperCallback back to this activity's
        // ActionCallback methods.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(this);
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvNote);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        mlp.topMargin = BarUtils.getStatusBarHeight(this);
    }

    private void loadData() {
        ArrayList<DecDay> decdays = DecDayDbManager.getInstance().getDecDays(currentPage, pageSize);
        // Marks the end of the data when the page comes back short. Example: 13 rows against a
        // page size of 20 means no further page is asked for.
        refreshLayout.setNoMoreData(decdays.size() < pageSize);

        // Page 1 is a fresh start, so the list is cleared rather than appended to; this is how the
        // change and delete events reload everything.
        if (currentPage == 1) {
            items.clear();
        }
        // For each row, DateHelper derives a signed day count from targetDate and repeatType, and
        // that count is bucketed by absolute value.
        for (DecDay decDay : decdays) {
            int interval = DateHelper.dayInterval(DateHelper.millisecondInterval(
                    DateHelper.createNewDate(StringUtil.stringToDate(decDay.targetDate), decDay.repeatType)));
            // The sign is dropped so past and future dates share the buckets. Example: -150 gives
            // 150 and viewType 1; 99 gives 0, 100 gives 1, and 300 or more gives 3.
            int absInterval = Math.abs(interval);
            if (absInterval < 100) {
                decDay.viewType = 0;
            } else if (absInterval<200) {
                decDay.viewType = 1;
            } else if (absInterval<300) {
                decDay.viewType = 2;
            } else {
                decDay.viewType = 3;
            }
            items.add(decDay);
        }
        multiTypeAdapter.notifyDataSetChanged();
        // Advances even when the page was empty or short, so the next load-more asks for the
        // following page.
        currentPage++;

        // With nothing loaded at all the empty tip replaces the list.
        if (items.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed so a pending reorder is saved on this path too.
                onBackPressed();
                return true;
            case R.id.action_upload:
                // The upload item opens VipActivity.
                VipActivity.start(this);
                return true;
        }
        return false;
    }

    private void hideFab() {
        int margin = ((CoordinatorLayout.LayoutParams) fabAdd.getLayoutParams()).bottomMargin;
        // Slides the button down by its own height plus its bottom margin. Example: 56 px tall
        // with a 16 px margin moves it 72 px.
        ViewPropertyAnimator
                .animate(fabAdd)
                .translationY(fabAdd.getHeight() + margin)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    private void showFab() {
        // Returns the button to its laid-out position, decelerating.
        ViewPropertyAnimator
                .animate(fabAdd)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.decday_list_menu, menu);
        return true;
    }

    @Subscribe
    public void onEvent(EventDecDayChange event) {
        // A change event reloads from page 1, which clears items and rebuilds the list from the
        // database.
        currentPage = 1;
        loadData();
    }

    @Subscribe
    public void onEvent(EventDecDayDelete event) {
        // Deletion reloads the same way, starting again at page 1.
        currentPage = 1;
        loadData();
    }

    @Override
    public void onMove(int start, int end) {
        // Swaps the dragged and target positions in the backing list to match the drag; a long
        // drag arrives as a series of such calls, each moving the item one step.
        Collections.swap(items, start, end);
        multiTypeAdapter.notifyItemMoved(start, end);
        // Marks the order as changed for onBackPressed.
        isMove = true;
    }

    @Override
    public void startMove() {
        // Load-more is switched off while an item is dragged, so no new page is appended while
        // positions are being swapped.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void endMove() {
        // Load-more comes back on once the dragged view is released.
        refreshLayout.setEnableLoadMore(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposes the save subscription if it is still running, so its callbacks do not reach a
        // destroyed activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // When items were moved, every loaded DecDay gets orderNum equal to its current index and
        // is written back on an IO thread; only rows already in items are updated.
        if (isMove) {
            //保存数据
            showDialog("修改保存中...", false);
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    for (int i=0; i<items.size(); i++) {
                        if (items.get(i) instanceof DecDay) {
                            DecDay decDay = (DecDay) items.get(i);
                            decDay.orderNum = i;
                            DecDayDbManager.getInstance().updateDecday(decDay);
                        }
                    }
                    // A single value signals that all updates ran; the observer then closes the
                    // dialog and finishes.
                    emitter.onNext(0);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer integer) {
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the user sees a toast, but the screen still finishes.
                            dismissDialog();
                            ToastUtils.showToast(DuangDecDayListActivity.this, "修改保存失败");
                            finish();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // With no drag, back behaves normally.
            super.onBackPressed();
        }
    }

    /**
     * Bridges ItemTouchHelper's drag callbacks to the ActionCallback given at construction, which
     * here is the activity.
     */
    public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private ActionCallback actionCallback;

        public MyItemTouchHelperCallback(ActionCallback actionCallback) {
            this.actionCallback = actionCallback;
        }

        /**
         * getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)这个方法
         * 用于控制拖拽的状态（上下左右和与合起来的）如果你想RecyclerView的垂直拖拽，那么返回ItemTouchHelper.UP | ItemTouchHelper.DOWN
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swipe flags are 0, so items can only be dragged, never swiped away, and onSwiped
            // stays empty.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * onMove(RecyclerView recyclerView,RecyclerView.ViewHolder srcViewHolder,RecyclerView.ViewHolder targetViewHolder)这个方法是我们
         * 拖拽过程中的回调，参数中包含着我们拖拽的ViewHolder还有目前拖拽到的ViewHolder,我们可以在这个方法中交换我们的数据的位置和调用
         * notifyItemMoved(int fromPosition, int toPosition)交换Item的位置。
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
            // Hands the adapter positions of the dragged and target holders to the activity;
            // returning true tells ItemTouchHelper the move was done.
            actionCallback.onMove(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A drag begins with a long press on any item, with no separate handle.
            return true;
        }

        /**
         * 拖动开始变化时动画
         *说明：
         * ItemTouchHelper.ACTION_STATE_IDLE：空闲状态 值常量0
         * ItemTouchHelper.ACTION_STATE_SWIPE：滑动 值常量1
         * ItemTouchHelper.ACTION_STATE_DRAG：开始拖拽 值常量2
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // startMove runs on every action state change, including the change back to idle. The
            // alpha change is limited to non-idle states, and this also keeps the view holder,
            // which can be null when the selection is cleared, from being touched.
            actionCallback.startMove();

            //修改Item的透明度
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setAlpha(0.8f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Re-enables load-more when the dragged view is released.
            actionCallback.endMove();

            //完成拖拽后恢复Item的透明度
            viewHolder.itemView.setAlpha(1.0f);
        }
    }

}

package com.mibenia.duang;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.provider.CompliteTodoGroupProvider;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.view.SwipeItemLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class DuangTodoGroupManagerActivity extends BaseActivity {

    /**
     * This is the same list that setItems hands to the adapter, so each add or remove below needs
     * a following notifyDataSetChanged before the RecyclerView shows it.
     */
    private Items items;
    private RecyclerView rvTodoRecord;
    private MultiTypeAdapter multiTypeAdapter;
    private CompliteTodoGroupProvider todoGroupProvider;
    private LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout refreshLayout;
    private boolean isEdit = false;
    private TextView tvEmptyTip;
    private ActionBar actionBar;
    /**
     * The group from the latest delete or restore click. The dialog's confirm handler reads this
     * field rather than a captured copy, so it acts on whichever group was stored last.
     */
    private MemoTodoGroup memoTodoGroup;
    /**
     * Holds the loadData subscription so onDestroy can cancel it, which stops a late onNext from
     * touching views after the activity is gone.
     */
    private CompositeDisposable compositeDisposable;
    private TextDrawable mDotDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadData runs, because that method's onSubscribe adds to it.
        compositeDisposable = new CompositeDisposable();
        setContentView(R.layout.activity_todo_main);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("已完成清单");
        }
        tvEmptyTip = findViewById(R.id.tv_empty_tip);
        rvTodoRecord = findViewById(R.id.rv_todo_record);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvTodoRecord.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 0,
                DensityUtils.dp2px(this, 0.5f),
                ContextCompat.getColor(this, R.color.light_divider_color));
        rvTodoRecord.addItemDecoration(itemDecoration);
        // Lets rows built with SwipeItemLayout respond to swipe gestures inside this RecyclerView.
        rvTodoRecord.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        todoGroupProvider = new CompliteTodoGroupProvider(this);
        multiTypeAdapter.register(MemoTodoGroup.class, todoGroupProvider);
        todoGroupProvider.setOperationCallback(new CompliteTodoGroupProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, MemoTodoGroup todoMain) {

            }

            @Override
            public void onDeleteClicked(int position, MemoTodoGroup todoGroup) {
                memoTodoGroup = todoGroup;
                showDeleteTodoGroupDialog(position);
            }

            @Override
            public void onCompliteClicked(int position, MemoTodoGroup todoGroup) {
                memoTodoGroup = todoGroup;
                // The new status is saved before the row is removed by its adapter position. For
                // example, restoring the second of three rows removes index 1 and leaves two rows,
                // so the empty tip stays hidden.
                memoTodoGroup.status = 0;
                MemoTodoGroupDbManager.getInstance().update(memoTodoGroup);
                items.remove(position);
                multiTypeAdapter.notifyDataSetChanged();
                updateView();
                EventBus.getDefault().post(new EventMemoTodoChange());
                Toast.makeText(DuangTodoGroupManagerActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
            }
        });
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // The database query runs on the io scheduler, and the result is delivered on the main
        // thread because onNext changes items and views.
        Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> emitter) throws Exception {
                Items loadedItems = new Items();
                loadedItems.addAll(MemoTodoGroupDbManager.getInstance().getCompliteMemoTodoGroups());
                emitter.onNext(loadedItems);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Items loadedItems) {
                        Log.e("TODO", "ok");
                        // Clearing before addAll replaces the list instead of appending to it, so
                        // calling loadData again does not duplicate rows.
                        items.clear();
                        items.addAll(loadedItems);
                        multiTypeAdapter.notifyDataSetChanged();
                        updateView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the load fails, the list and the empty tip keep their previous state.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the up arrow enabled in onCreate. Other menu items return false so they are
            // not consumed here.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }


    /**
     * The index is captured when the dialog is built, and the confirm handler removes exactly that
     * position from items.
     */
    public void showDeleteTodoGroupDialog(final int index) {
        new MaterialDialog.Builder(this)
                .title("删除")
                .content("确定要删除该清单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        MemoTodoGroupDbManager.getInstance().delete(memoTodoGroup);
                        MemoTodoDbManager.getInstance().deleteMemoTodoByGroupId(memoTodoGroup.id);
                        items.remove(index);
                        multiTypeAdapter.notifyDataSetChanged();
                        updateView();
                        dialog.dismiss();
                        EventBus.getDefault().post(new EventMemoTodoChange());
                    }
                })
                .show();
    }


    private void updateView() {
        // The tip shows only when items is empty, for example after the last row is deleted or
        // restored.
        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a load that is still pending, so its callbacks never reach views that
        // are already destroyed.
        if (compositeDisposable != null) {
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.dispose();
            }
        }
    }
}

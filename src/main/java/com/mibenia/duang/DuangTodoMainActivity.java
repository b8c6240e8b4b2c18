/*
 * Shows the to-do home screen as one list: a Today row and a Tomorrow row with their to-do counts,
 * one row per to-do group with its count, and a closing "create list" row. loadData builds that
 * list on the IO scheduler from the two database managers and swaps it into the shared items on
 * the main thread. The dialogs' confirm buttons, the hide-done menu toggle and each
 * EventMemoTodoChange event all end by calling loadData again. Group row callbacks store the
 * touched group in the memoTodoGroup field before opening a dialog, and the dialog buttons act on
 * that field, so it must be set first.
 */
package com.mibenia.duang;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.bean.TodoTimeTypeBean;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.provider.ColorProvider;
import com.mibenia.duang.provider.ListSpacingItemDecoration;
import com.mibenia.duang.provider.TodoGroupProvider;
import com.mibenia.duang.provider.TodoTimeTypeProvider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangTodoMainActivity extends BaseActivity {

    private RecyclerView rvTodoRecord;
    private ActionBar actionBar;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list shared with the adapter and refilled in place by loadData. Its order is Today
     * at index 0, Tomorrow at 1, then the groups, then the create row.
     */
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private TodoGroupProvider todoGroupProvider;
    private TodoTimeTypeProvider todoTimeTypeProvider;
    /**
     * Tells showAddTodoGroupDialog to edit the stored group instead of creating one; only
     * onEditClicked sets it, and confirming or dismissing the dialog clears it.
     */
    private boolean isEdit = false;
    /**
     * The group the open dialog works on, set by a row callback or created fresh when adding.
     */
    private MemoTodoGroup memoTodoGroup;
    /**
     * Round colour dot shown in the add dialog, rebuilt each time a colour is picked.
     */
    private TextDrawable mDotDrawable;
    /**
     * Collects every loadData subscription so onDestroy can dispose them and no late result
     * reaches this activity after it is gone.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * In-memory copy of the stored hide-done flag, flipped by the menu item; loadData itself reads
     * the flag from pm.
     */
    private boolean isHideDone=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideDone=pm.getIsHideDone();
        // Registers for EventMemoTodoChange; onDestroy unregisters.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
        setContentView(R.layout.activity_todo_main);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("清单");
        }
        rvTodoRecord = findViewById(R.id.rv_todo_record);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvTodoRecord.setLayoutManager(linearLayoutManager);
        // 0.5dp gap between rows, converted to pixels for this screen's density.
        rvTodoRecord.addItemDecoration(new ListSpacingItemDecoration(DensityUtils.dp2px(this, 0.5f)));
        rvTodoRecord.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        todoGroupProvider = new TodoGroupProvider(this);
        multiTypeAdapter.register(MemoTodoGroup.class, todoGroupProvider);
        todoTimeTypeProvider = new TodoTimeTypeProvider(this);
        multiTypeAdapter.register(TodoTimeTypeBean.class, todoTimeTypeProvider);
        todoGroupProvider.setOperationCallback(new TodoGroupProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, MemoTodoGroup memoTodoGroup) {
                DuangTodoListActivity.start(DuangTodoMainActivity.this, memoTodoGroup);
            }

            @Override
            public void onDeleteClicked(int position, MemoTodoGroup memoTodoGroup) {
                // The dialog's confirm callback reads this field, so it has to be stored before
                // the dialog opens.
                DuangTodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                showDeleteTodoGroupDialog();
            }

            @Override
            public void onEditClicked(int position, MemoTodoGroup memoTodoGroup) {
                DuangTodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                // With isEdit true the dialog reuses this group and fills in its name and colour.
                isEdit = true;
                showAddTodoGroupDialog();
            }

            @Override
            public void onCompliteClicked(int position, MemoTodoGroup memoTodoGroup) {
                DuangTodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                showCompliteTodoGroupDialog();
            }
        });
        todoTimeTypeProvider.setOperationCallback(new TodoTimeTypeProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, TodoTimeTypeBean todoTimeTypeBean) {
                // The type values match the ones loadData assigns: 0 for Today, 1 for Tomorrow, 4
                // for the create row; any other value does nothing.
                switch (todoTimeTypeBean.type) {
                    case 0:
                        // The Today, Tomorrow and create rows are always present, so a size of 3
                        // means no groups exist; with one group the size is 4 and the check
                        // passes.
                        if(items.size()<=3){
                            ToastUtils.showToast(DuangTodoMainActivity.this,"你还没有待办清单，请先创建一个清单。");
                            return;
                        }
                        DuangTodoDayListActivity.start(DuangTodoMainActivity.this, null, TodoUtils.getDateString(Calendar.getInstance().getTime()));
                        break;
                    case 1:
                        Calendar calendar = Calendar.getInstance();
                        // Moves the calendar one day ahead to get tomorrow's date; it is only used
                        // if the group check passes.
                        calendar.add(Calendar.DATE, 1);
                        if(items.size()<=3){
                            ToastUtils.showToast(DuangTodoMainActivity.this,"你还没有待办清单，请先创建一个清单。");
                            return;
                        }
                        DuangTodoDayListActivity.start(DuangTodoMainActivity.this, null, TodoUtils.getDateString(calendar.getTime()));
                        break;
                    case 4:
                        showAddTodoGroupDialog();
                        break;
                }
            }
        });
        // The adapter keeps this same items object, so later refills need only
        // notifyDataSetChanged.
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        // First fill; the list stays empty until the background load delivers.
        loadData();
    }

    /**
     * Builds a fresh Items off the main thread and touches the shared items only in onNext, on the
     * main thread. Each call adds a new subscription; if calls overlap, every result fully
     * replaces the list, so the last one to arrive wins.
     */
    private void loadData() {
        io.reactivex.Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> observableEmitter) throws Exception {
                Items itemData = new Items();

                //获取今天
                Calendar calendar = Calendar.getInstance();
                // The calendar is at the current time here, so this is today's count; the
                // hide-done flag is read from pm each time the load runs.
                List todosToday = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoMainActivity.this, calendar,pm.getIsHideDone());
                Log.e("TODO","today:"+todosToday.size());
                itemData.add(new TodoTimeTypeBean(0, "今天",todosToday.size()));

                //获取明天
                calendar.add(Calendar.DATE, 1);
                // The calendar was moved forward one day just above, so the same query now counts
                // tomorrow.
                List todosTomorrow = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoMainActivity.this, calendar,pm.getIsHideDone());
                Log.e("TODO","tomoro:"+todosTomorrow.size());
                itemData.add(new TodoTimeTypeBean(1, "明天",todosTomorrow.size()));

                //获取Group
                List<MemoTodoGroup> memoTodoGroups = MemoTodoGroupDbManager.getInstance().getMemoTodoGroups();
                // A separate calendar at the current time, passed together with each group's id
                // for the per-group count.
                Calendar calendarYear = Calendar.getInstance();
                for (MemoTodoGroup memoTodoGroup : memoTodoGroups) {
                    List memoTodos = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoMainActivity.this,
                            calendarYear, memoTodoGroup.id,pm.getIsHideDone());
                    // The count is stored on the group object so the group row can show it.
                    memoTodoGroup.numbers=memoTodos.size();
                    itemData.add(memoTodoGroup);
                }

                // The create row has no to-dos, so its count is -1.
                itemData.add(new TodoTimeTypeBean(4, "创建清单",-1));

                // Emits once and completes; a database exception goes to onError instead and
                // leaves the current list as it was.
                observableEmitter.onNext(itemData);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Items>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Tracked so onDestroy can stop a load that has not finished.
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(Items items) {
                // Clear followed by addAll replaces the contents but keeps the same list object
                // the adapter holds.
                Log.e("TODO","ok");
                //渲染ui
                DuangTodoMainActivity.this.items.clear();
                DuangTodoMainActivity.this.items.addAll(items);
                multiTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // Only prints the stack trace; the screen keeps its old rows.
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_complite_group) {
            IntentUtil.startActivity(this, DuangTodoGroupManagerActivity.class, null);
        } else if (id == R.id.action_history) {
            IntentUtil
                    .startActivity(this, DuangTodoRecordActivity.class, null);
        }else if(id== R.id.action_hide_done){
            // Flips the flag and the menu checkmark together, for example from false to true, then
            // saves the flag to pm and reloads so every count is recomputed with the new setting.
            if(isHideDone){
                isHideDone=false;
                item.setChecked(isHideDone);
            }else{
                isHideDone=true;
                item.setChecked(isHideDone);
            }
            pm.setIsHideDone(isHideDone);
            loadData();
        }
        // Every item other than home returns false.
        return false;
    }

    private void showAddTodoGroupDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_add_todo_group, null);
        ImageView ivDot = inflate.findViewById(R.id.iv_dot);
        EditText etAddGroup = inflate.findViewById(R.id.et_add_group);
        RecyclerView rvColors = inflate.findViewById(R.id.rv_colors);
        // A local list of colour strings from resources that hides the items field; its first
        // entry is the default colour for a new group.
        Items items = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));
        if (!isEdit) {
            memoTodoGroup = new MemoTodoGroup();
            // A new group starts with the first colour, so the dot and the saved group always have
            // a colour.
            memoTodoGroup.color = (String) items.get(0);
            mDotDrawable = TextDrawable.builder().buildRound("", Color.parseColor((String) items.get(0)));
            ivDot.setImageDrawable(mDotDrawable);
        } else {
            mDotDrawable = TextDrawable.builder().buildRound("", Color.parseColor(memoTodoGroup.color));
            ivDot.setImageDrawable(mDotDrawable);
            etAddGroup.setText(memoTodoGroup.content);
            // Puts the cursor at the end of the filled-in name.
            etAddGroup.setSelection(etAddGroup.getText().length());
        }
        // Colour swatches laid out three rows high, scrolling sideways.
        rvColors.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(items);
        multiTypeAdapter.register(String.class, new ColorProvider(this, new ColorProvider.OnItemClickListener() {
            @Override
            public void onClick(int position, String color) {
                mDotDrawable = TextDrawable.builder().buildRound("", Color.parseColor(color));
                ivDot.setImageDrawable(mDotDrawable);
                // The chosen colour is written to the group at once. It reaches the database only
                // through the positive button, and the negative button takes it back.
                memoTodoGroup.color = color;
            }
        }));
        rvColors.setAdapter(multiTypeAdapter);
        // The colour before any pick, kept so the cancel button can restore it.
        final String color = memoTodoGroup.color;
        new MaterialDialog.Builder(this)
                .customView(inflate, true)
                .title(isEdit ? "编辑" : "添加清单")
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling puts back the colour the group had before the dialog.
                        memoTodoGroup.color = color;
                    }
                })
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // An empty or whitespace-only name saves nothing and shows a toast; the
                        // name is trimmed before it is stored.
                        if (!TextUtils.isEmpty(etAddGroup.getText().toString().trim())) {
                            memoTodoGroup.content = etAddGroup.getText().toString().trim();
                            if (isEdit) {
                                MemoTodoGroupDbManager.getInstance().update(memoTodoGroup);
                            } else {
                                // Only a new group gets a creation date; editing keeps the
                                // existing one.
                                memoTodoGroup.createDate = StringUtil.converToString(new Date());
                                MemoTodoGroupDbManager.getInstance().insertTodoGroup(memoTodoGroup);
                            }
                            loadData();
                            // Leaves edit mode so the next open of this dialog adds a new group
                            // unless onEditClicked sets it again.
                            isEdit = false;
                            dialog.dismiss();
                        } else {
                            Toast.makeText(DuangTodoMainActivity.this, "请输入清单名称", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                // leave edit mode however the dialog is closed
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isEdit = false;
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Deletes the group held in memoTodoGroup, which onDeleteClicked sets before calling this.
     */
    public void showDeleteTodoGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("删除")
                .content("确定要删除该清单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The group row is deleted first; its id is still read from the in-memory
                        // object to remove the group's to-dos.
                        MemoTodoGroupDbManager.getInstance().delete(memoTodoGroup);
                        MemoTodoDbManager.getInstance().deleteMemoTodoByGroupId(memoTodoGroup.id);
                        loadData();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Marks the group held in memoTodoGroup as completed; onCompliteClicked sets it before calling
     * this.
     */
    public void showCompliteTodoGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("完成")
                .content("完成后，清单将隐藏；可在已完成清单页重新开启。")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Status 1 is the completed state that the dialog text describes; the
                        // group is saved and the list reloaded.
                        memoTodoGroup.status = 1;
                        MemoTodoGroupDbManager.getInstance().update(memoTodoGroup);
                        loadData();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Subscribe
    public void onEvent(EventMemoTodoChange eventMemoTodoChange) {
        loadData();
        Log.e("TODO","ok1");
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and disposes pending loads, so no event or late result touches
        // this activity's views after destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.todo_main_menu, menu);
        // The checkmark comes from the stored flag, the same value onCreate copied into
        // isHideDone, so the two start in agreement.
        menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());
        return true;
    }


}

package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.adapter.MemoTodoAdapter;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.db.manager.MemoTodoRecordDbManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.AddTodoView;
import com.mibenia.duang.view.AdjustSizeLinearLayout;
import com.mibenia.duang.view.MyHeaderFooterAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 分组todo列表页面,备忘录列表界面
 */
public class DuangTodoListActivity extends BaseActivity {
    /**
     * Swipe-to-refresh container; initView turns off both refresh and load-more, so it only hosts
     * the list.
     */
    private SmartRefreshLayout refreshLayout;
    private FloatingActionButton fabAdd;
    private MemoTodoAdapter mAdapter;
    private RecyclerView rvTodo;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.Adapter mWrappedAdapter;

    /**
     * Backing list for the adapter. setDatas clears and refills this same instance rather than
     * reassigning it, and every change is followed by a notify on mAdapter.
     */
    private ArrayList<MemoTodo> memoTodos;
    private int currentDeleteMemoTodoPosition;
    private MemoTodo currentDeleteMemoTodo;
    /**
     * Row index and item being edited; doAdd uses currentPosition to refresh or drop that row when
     * an edit is saved.
     */
    private int currentPosition;
    private MemoTodo currentMemoTodo;
    private AddTodoView addTodoView;
    /**
     * True between tapping an item and the save that follows; doAdd updates when it is set and
     * inserts otherwise, and the FAB click clears it.
     */
    private boolean isInEdit = false;
    private AdjustSizeLinearLayout adjustSizeLinearLayout;
    private View transView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Read from the pm preference in onCreate, flipped by the hide-done menu item, and passed to
     * every list query and needShow check.
     */
    private boolean isHideDone = false;
    /**
     * The day being viewed, now by default; it is replaced only when the date dialog is confirmed
     * and it also supplies the day stamped on completions.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Assigned in onCreateOptionsMenu; updateDateMenu dereferences it, so that method can run only
     * after the menu exists.
     */
    private MenuItem dateMenuItem;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The group this screen shows, fixed for the activity's lifetime; seletecMemoTodoGroup is the
     * target chosen in the add view and is reset to it after each doAdd.
     */
    private MemoTodoGroup currentMemoTodoGroup;
    private MemoTodoGroup seletecMemoTodoGroup;
    private TextView tvEmptyTip;
    private MyHeaderFooterAdapter myHeaderFooterAdapter;
    /**
     * Pending day inside the date dialog; it reaches currentCalendar only when the positive button
     * is pressed.
     */
    private Calendar selectCalendar;
    /**
     * Cache of calendar markers keyed by each marker's toString; filled by setCalendarSchems,
     * replaced with an empty map by resetCalendarSchems, and first assigned in onCreate after
     * initView.
     */
    private Map<String, com.haibin.calendarview.Calendar> mSchemes;
    private List<MemoTodoGroup> memoTodoGroupList;
    /**
     * Collects setDatas subscriptions so onDestroy can dispose them and a load that finishes later
     * never reaches onNext.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Holds only the latest marker computation; each setCalendarSchems call overwrites it, and
     * onDestroy disposes whatever it holds then.
     */
    Disposable disposable;
    /**
     * Extras key shared by start() and onCreate for the group being shown.
     */
    private static final String GROUP = "group";

    /**
     * Recognizer and listener chain are rebuilt by initAsr on every voice start and handed to the
     * dialog through input.
     */
    protected MyRecognizer myRecognizer;//语音识别类
    private ChainRecogListener chainRecogListener;//识别回调监听器
    private DigitalDialogInput input;

    /**
     * Launch entry point: the group travels as a Serializable under GROUP and onCreate casts it
     * back, so the screen expects to be started this way.
     */
    public static void start(Context context, MemoTodoGroup todoGroup) {
        Intent intent = new Intent(context, DuangTodoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(GROUP, todoGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because setDatas, called inside it, adds its subscription in
        // onSubscribe as soon as it subscribes.
        compositeDisposable = new CompositeDisposable();
        // Loaded before initView so the first query already honors the hide-done setting.
        isHideDone = pm.getIsHideDone();
        setContentView(R.layout.activity_todo_list);
        // Read before initView, which uses its content for the title and its id for queries; a
        // launch without this extra leaves it null.
        currentMemoTodoGroup = (MemoTodoGroup) getIntent().getSerializableExtra(GROUP);
        // The add target starts as the shown group.
        seletecMemoTodoGroup = currentMemoTodoGroup;
        initView();
        mSchemes = new HashMap<>();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the keyboard closed when the activity is rebuilt with saved state.
        KeyBoardUtils.hideInputMethod(this);
    }

    private void initView() {
        setTitle(currentMemoTodoGroup.content);

        addTodoView = findViewById(R.id.include_add_todo);
        // Both new and edited items come back through this callback; isInEdit decides in doAdd
        // whether it inserts or updates.
        addTodoView.setOperationListener(new AddTodoView.OperationListener() {
            @Override
            public void addTodo(MemoTodo todo, MemoTodoGroup seletecMemoTodoGroup) {
                doAdd(todo, seletecMemoTodoGroup);
            }
        });
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        addTodoView.initData(this, currentMemoTodoGroup);
        adjustSizeLinearLayout = (AdjustSizeLinearLayout) findViewById(R.id.all_content);
        transView = findViewById(R.id.trans_view);

        rvTodo = findViewById(R.id.rv_todo);
        coordinatorLayout = findViewById(R.id.coordinator);

        final Context context = this;

        mLayoutManager = new LinearLayoutManager(context);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires material_shadow_z3 to be a nine-patch; any other drawable type throws
        // ClassCastException here.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        // Dragging starts only on a long press and never on a plain move, so short touches and
        // swipes do not pick a row up.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // adapter
        memoTodos = new ArrayList<>();
        // Called before mAdapter exists; the result is delivered through the main-thread
        // scheduler, so onNext runs only after initView has returned and mAdapter is set.
        setDatas();
        mAdapter = new MemoTodoAdapter(memoTodos, this);
        // Wrapping order: drag wraps the base adapter, swipe wraps the drag wrapper, and the
        // header/footer adapter wraps the swipe wrapper and is the one the RecyclerView gets.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        final GeneralItemAnimator animator = new DraggableItemAnimator();
        // Change animations are turned off, so notifyItemChanged in doAdd does not run a change
        // animation.
        animator.setSupportsChangeAnimations(false);
        myHeaderFooterAdapter = new MyHeaderFooterAdapter(mWrappedAdapter);


        rvTodo.setLayoutManager(mLayoutManager);
        rvTodo.setAdapter(myHeaderFooterAdapter);
        rvTodo.setItemAnimator(animator);
        if (!supportsViewElevation()) {
            rvTodo.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }
        rvTodo.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider_h), true));


        // NOTE:
        // The initialization order is very important! This order determines the priority of touch event handling.
        //
        // priority: TouchActionGuard > Swipe > DragAndDrop
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(rvTodo);
        mRecyclerViewSwipeManager.attachRecyclerView(rvTodo);
        mRecyclerViewDragDropManager.attachRecyclerView(rvTodo);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        // Opens an empty add form: isInEdit is cleared so doAdd inserts, and the FAB hides until
        // showHideAddTodoView(true) brings it back.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInEdit = false;
                addTodoView.startAdd(null);
                addTodoView.showSoftBoard();
                addTodoView.setVisibility(View.VISIBLE);
                fabAdd.hide();
            }
        });
        // Long press goes through the permission dialog; voice input starts in start() only after
        // the grant or when no prompt is needed.
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                grandAudioPermission();
                return false;
            }
        });

        // This screen has neither pull-to-refresh nor paging.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        mAdapter.setEventListener(new MemoTodoAdapter.EventListener() {
            @Override
            public void onItemSwipeRemoved(int position, MemoTodo item) {
                updateView();
                MemoTodoDbManager.getInstance().deleteMemoTodo(item);
                currentDeleteMemoTodo = item;
                currentDeleteMemoTodoPosition = position;
                Snackbar.make(coordinatorLayout, "正在删除中...", Snackbar.LENGTH_LONG)
                        .setAction("撤销", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The null check makes undo one-shot for each removal.
                                if (currentDeleteMemoTodo != null) {
                                    MemoTodoDbManager.getInstance().insertTodo(currentDeleteMemoTodo);
                                    memoTodos.add(currentDeleteMemoTodoPosition, currentDeleteMemoTodo);
                                    mAdapter.notifyDataSetChanged();
                                    updateView();
                                    currentDeleteMemoTodo = null;
                                    EventBus.getDefault().post(new EventMemoTodoChange());
                                }
                            }
                        }).show();
                // Posted right after the delete, before any undo, so listeners see the removal at
                // once.
                EventBus.getDefault().post(new EventMemoTodoChange());
            }

            @Override
            public void onItemComplite(MemoTodo memoTodo) {
                if (memoTodo.status == 0) {
                    List<MemoTodoRecord> memoTodoRecords = MemoTodoRecordDbManager.getInstance().getMemoTodoRecords(memoTodo.id, TodoUtils.SDF.format(currentCalendar.getTime()));
                    for (MemoTodoRecord memoTodoRecord : memoTodoRecords) {
                        MemoTodoRecordDbManager.getInstance().delete(memoTodoRecord);
                    }

                    // updateDate is the viewed day, not the wall clock.
                    memoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoDbManager.getInstance().update(memoTodo);

                    resetData();
                    resetCalendarSchems();
                } else {
                    memoTodo.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    memoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoDbManager.getInstance().update(memoTodo);
                    MemoTodoRecord memoTodoRecord = new MemoTodoRecord();
                    memoTodoRecord.todoId = memoTodo.id;
                    memoTodoRecord.content = memoTodo.content;
                    // createDate is the real current time through StringUtil, while excuteDate
                    // below is the viewed day, so completing on a past day keeps both.
                    memoTodoRecord.createDate = StringUtil.converToString(new Date());
                    memoTodoRecord.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoRecordDbManager.getInstance().insertTodoRecord(memoTodoRecord);
                    resetData();
                    resetCalendarSchems();
                }
            }

            @Override
            public void onItemViewClicked(int position, MemoTodo memoTodo) {
                isInEdit = true;
                currentPosition = position;
                currentMemoTodo = memoTodo;
                addTodoView.startAdd(currentMemoTodo);
                addTodoView.showSoftBoard();
            }

            @Override
            public void onItemDragStart() {
                // Load-more is switched off at drag start and again at drag end, so the refresh
                // layout stays inert around a drag.
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemDragEnd(int fromPosition, int toPosition) {
                // Rewrites orderNum as the list index for every row between the two positions,
                // inclusive, and stores each one. Example: a drag from 5 to 2 updates indexes 2,
                // 3, 4 and 5 with orderNum 2 to 5; rows outside that range keep their numbers.
                int temp = 0, start = 0;
                if (fromPosition > toPosition) {
                    temp = fromPosition;
                    start = toPosition;
                } else {
                    temp = toPosition;
                    start = fromPosition;
                }
                while (start <= temp) {
                    MemoTodo memoTodo = memoTodos.get(start);
                    memoTodo.orderNum = start;
                    MemoTodoDbManager.getInstance().update(memoTodo);
                    start++;
                }
                refreshLayout.setEnableLoadMore(false);
            }
        });

        // A shown keyboard makes the overlay and the add view visible and hides the FAB; a hidden
        // keyboard resets and hides them only when addTodoView.isDialogShow() returns true.
        adjustSizeLinearLayout.setSoftKeyBoardListener(new AdjustSizeLinearLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int keyboardHeight) {
                showHideAddTodoView(false);
                addTodoView.updateTvRepeat();
            }

            @Override
            public void keyBoardInvisable(int keyboardHeight) {
                if (addTodoView.isDialogShow()) {
                    addTodoView.reInit();
                    showHideAddTodoView(true);
                }
            }
        });
        // Tapping the dimmed overlay closes the keyboard, resets the add form and hides the
        // overlay.
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideInputMethod(DuangTodoListActivity.this);
                addTodoView.reInit();
                transView.setVisibility(View.GONE);
            }
        });

        // At this point the async load has not delivered, so the list is still empty and the tip
        // stays visible until updateView runs in onNext.
        if (memoTodos.size() == 0)
            tvEmptyTip.setVisibility(View.VISIBLE);
        else
            tvEmptyTip.setVisibility(View.GONE);

        myHeaderFooterAdapter.addFooterItem();

        // Loaded on the main thread; showCopyGroupDialog appends each new group to this list.
        memoTodoGroupList = MemoTodoGroupDbManager.getInstance().getMemoTodoGroups();
    }

    /**
     * 授予录音权限
     */
    private void grandAudioPermission() {
        // Any grant path leads to start(); closing the dialog does nothing, and onNoNeedShow
        // starts recognition without asking.
        PermissionsDialog mPermissionsDialog = new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
            @Override
            public void onRequestPermission(List<PermissionInfo> permissionInfos) {
                PermissionsManager.processChoosePermissions(DuangTodoListActivity.this, permissionInfos, new SimplePermissionsResultCallBack() {
                    @Override
                    public void onGrantedSuccess() {
                        start();
                    }
                });
            }

            @Override
            public void onClickClose() {
            }

            @Override
            public void onNoNeedShow() {
                start();
            }
        });
        mPermissionsDialog.show();
    }

    private void doAdd(MemoTodo memoTodo, MemoTodoGroup seletecMemoTodoGroup) {
        this.seletecMemoTodoGroup = seletecMemoTodoGroup;
        if (isInEdit) {
            isInEdit = false;
            memoTodo.updateDate = StringUtil.converToString(new Date());
            memoTodo.groupId = this.seletecMemoTodoGroup.id;
            MemoTodoDbManager.getInstance().update(memoTodo);
            if (TodoUtils.needShow(this, currentCalendar, memoTodo, isHideDone) && this.seletecMemoTodoGroup.id == currentMemoTodoGroup.id)
                mAdapter.notifyItemChanged(currentPosition);
            else {
                // The size check keeps a stale currentPosition from throwing; the row is dropped
                // when the edit moves it out of this group or off this day.
                if (memoTodos.size() > currentPosition)
                    memoTodos.remove(currentPosition);
                mAdapter.notifyDataSetChanged();
            }

            resetCalendarSchems();
        } else {
            memoTodo.groupId = seletecMemoTodoGroup.id;
            memoTodo.startDate = StringUtil.converToString(currentCalendar.getTime());
            // The id returned by the insert is kept on the object so later updates and deletes
            // address the stored row.
            long todoId = MemoTodoDbManager.getInstance().insertTodo(memoTodo);
            memoTodo.id = todoId;
            if (TodoUtils.needShow(this, currentCalendar, memoTodo, isHideDone) && this.seletecMemoTodoGroup.id == currentMemoTodoGroup.id)
                memoTodos.add(0, memoTodo);
            mAdapter.notifyDataSetChanged();
            updateView();
        }

        // After each save the add target falls back to the shown group.
        this.seletecMemoTodoGroup = currentMemoTodoGroup;
        currentMemoTodo = memoTodo;
        EventBus.getDefault().post(new EventMemoTodoChange());
    }

    private void setDatas() {

        Observable.create(new ObservableOnSubscribe<ArrayList<MemoTodo>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<MemoTodo>> emitter) throws Exception {
                // The query reads currentCalendar, the group id and isHideDone at the moment it
                // runs on the io thread, not when setDatas was called.
                emitter.onNext(MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoListActivity.this, currentCalendar, currentMemoTodoGroup.id, isHideDone));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MemoTodo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<MemoTodo> memoTodos) {
                        // The parameter shadows the field, so the outer list is named through the
                        // activity.
                        DuangTodoListActivity.this.memoTodos.clear();
                        DuangTodoListActivity.this.memoTodos.addAll(memoTodos);
                        mAdapter.notifyDataSetChanged();
                        updateView();
                        EventBus.getDefault().post(new EventMemoTodoChange());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onPause() {
        // Cancels a drag still in progress before the activity pauses and closes the keyboard.
        mRecyclerViewDragDropManager.cancelDrag();
        KeyBoardUtils.hideInputMethod(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending loads from touching the adapter and views that are
        // released below.
        if (null != compositeDisposable && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        // The RecyclerView lets go of its adapter and animator before the wrapper chain is
        // released below.
        if (rvTodo != null) {
            rvTodo.setItemAnimator(null);
            rvTodo.setAdapter(null);
            rvTodo = null;
        }

        // Releases the chain starting at the swipe wrapper; the header/footer adapter was already
        // detached from the view above.
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        // Stops a marker computation that is still running so it does not push markers into a
        // dialog that no longer exists.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 支持悬浮动画
     */
    private boolean supportsViewElevation() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The hide-done item reflects the stored preference, and the date item is titled from
        // currentCalendar.
        getMenuInflater().inflate(R.menu.todo_list_menu, menu);
        menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());
        dateMenuItem = menu.findItem(R.id.action_todo_calendar);
        updateDateMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, including ids not handled here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            KeyBoardUtils.hideInputMethod(this);
            finish();
            return true;
        } else if (id == R.id.action_todo_calendar) {
            showDateChooseDialog();
            return true;
        } else if (id == R.id.action_share) {
            // Builds the group name followed by one line per listed item, prefixed ✗ for status 0
            // and ✓ otherwise. Example: items milk (status 0) and eggs (status 1) under group Shop
            // give "Shop\n✗milk\n✓eggs". Only rows now in memoTodos, for the viewed day and
            // hide-done filter, are included.
            StringBuilder stringBuilder = new StringBuilder(currentMemoTodoGroup.content);
            for (int i = 0; i < memoTodos.size(); i++) {
                stringBuilder.append("\n");
                MemoTodo memoTodo = memoTodos.get(i);
                if (memoTodo.status == 0)
                    stringBuilder.append("✗");
                else
                    stringBuilder.append("✓");
                stringBuilder.append(memoTodo.content);
            }
            share(stringBuilder.toString());
            return true;
        } else if (id == R.id.action_copy) {
            showCopyGroupDialog();
            return true;
        } else if (id == R.id.action_hide_done) {
            // Toggles the flag and the check mark together, stores the choice, then reloads so the
            // filter takes effect.
            if (isHideDone) {
                isHideDone = false;
                item.setChecked(false);
            } else {
                isHideDone = true;
                item.setChecked(true);
            }
            pm.setIsHideDone(isHideDone);
            resetData();
            return true;
        } else if (id == R.id.action_history) {
            // Opens the completion history screen with no extras.
            IntentUtil.startActivity(this, DuangTodoRecordActivity.class, null);
            return true;
        }
        return true;
    }

    /**
     * 显示日历弹窗
     */
    private void showDateChooseDialog() {
        // Starts at now, so confirming without a pick returns the view to today.
        selectCalendar = Calendar.getInstance();
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_date, null);
        final CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        final TextView tvDateTip = (TextView) view.findViewById(R.id.tv_date_tip);
        // Marks the month of the viewed day when the dialog opens.
        setCalendarSchems(currentCalendar, calendarView);
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                Calendar calendar = Calendar.getInstance();
                // Day 1 first, so that a day this month has and the new one lacks cannot roll over.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                // When the shown month is today's month, the day becomes today's day of month; any
                // other month selects its first day. Either way the label and pending selection
                // follow, and markers are computed for that month.
                if (TodoUtils.getMonthSpace(TodoUtils.SDF.format(calendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime())) == 0) {
                    calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                }
                // Full label with year, month and day for any date that is not near today.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String dateStr = sdf.format(calendar.getTime());
                tvDateTip.setText(dateStr);
                selectCalendar = calendar;
                // Days already present in mSchemes are not recomputed, so paging back to a month
                // seen before reuses its markers.
                setCalendarSchems(selectCalendar, calendarView);
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only user clicks change the selection; selections the view makes itself are
                // ignored.
                if (isClick) {
                    Calendar tempC = Calendar.getInstance();
                    tempC.set(Calendar.YEAR, calendar.getYear());
                    tempC.set(Calendar.MONTH, calendar.getMonth() - 1);
                    tempC.set(Calendar.DAY_OF_MONTH, calendar.getDay());

                    // Day offset of the clicked day from today: 0 is labeled today, -1 yesterday,
                    // 1 tomorrow, and anything else gets the full date.
                    int space = TodoUtils.getDaySpace(TodoUtils.SDF.format(tempC.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
                    if (space == 0) {
                        tvDateTip.setText("今天");
                    } else if (space == -1) {
                        tvDateTip.setText("昨天");
                    } else if (space == 1) {
                        tvDateTip.setText("明天");
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        String dateStr = sdf.format(tempC.getTime());
                        tvDateTip.setText(dateStr);
                    }
                    selectCalendar = tempC;
                }
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });

        // Initial label matches the initial selectCalendar of now.
        tvDateTip.setText("今天");

        new MaterialDialog.Builder(this)
                .customView(view, true)
                .title("日期")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button commits the pending day, then the list reloads
                        // and the menu title updates.
                        currentCalendar = selectCalendar;
                        resetData();
                        updateDateMenu();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void updateDateMenu() {
        // Same labeling as the dialog, but other days use a shorter month-and-day format to fit
        // the menu item.
        int space = TodoUtils.getDaySpace(TodoUtils.SDF.format(currentCalendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
        if (space == 0) {
            dateMenuItem.setTitle("今天");
        } else if (space == -1) {
            dateMenuItem.setTitle("昨天");
        } else if (space == 1) {
            dateMenuItem.setTitle("明天");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            dateMenuItem.setTitle(sdf.format(currentCalendar.getTime()));
        }
    }

    public void showCopyGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("复制清单")
                .input("请输入清单名称", currentMemoTodoGroup.content + "-副本", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // An empty name only shows a toast; nothing is created.
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(DuangTodoListActivity.this, "请输出清单名称", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            MemoTodoGroup memoTodoGroup = new MemoTodoGroup();
                            memoTodoGroup.content = input.toString();
                            memoTodoGroup.createDate = StringUtil.converToString(new Date());
                            memoTodoGroup.color = currentMemoTodoGroup.color;
                            long temp = MemoTodoGroupDbManager.getInstance().insertTodoGroup(memoTodoGroup);
                            memoTodoGroup.id = temp;
                            memoTodoGroupList.add(memoTodoGroup);

                            //复制todo
                            List<MemoTodo> memoTodos = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoListActivity.this, currentMemoTodoGroup.id, false);
                            for (int i = 0; i < memoTodos.size(); i++) {
                                MemoTodo memoTodo = memoTodos.get(i);
                                memoTodo.groupId = memoTodoGroup.id;
                                memoTodo.status = 0;
                                memoTodo.createDate = StringUtil.converToString(new Date());

                                MemoTodoDbManager.getInstance().insertTodo(memoTodo);
                            }
                            EventBus.getDefault().post(new EventMemoTodoChange());
                            Toast.makeText(DuangTodoListActivity.this, "清单复制成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).negativeText("取消")
                .show();
    }

    /**
     * This String overload is picked by the call in initView over Activity.setTitle(CharSequence);
     * it also enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
     */
    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    public void resetData() {
        // Stores this group as the current one in pm before reloading the list.
        pm.setCurrentTodoGroupId(currentMemoTodoGroup.id);
        setDatas();
    }

    private void share(String text) {
        // Plain-text share through the system chooser; the subject comes from the share action's
        // string resource.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    private void updateView() {
        // Any list change clears the marker cache, and the empty tip tracks whether memoTodos has
        // rows.
        resetCalendarSchems();
        if (memoTodos.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else
            tvEmptyTip.setVisibility(View.GONE);
    }

    public void showHideAddTodoView(boolean isHide) {
        // Passing true hides the overlay and add view and shows the FAB; false does the opposite.
        transView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        addTodoView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        if (isHide) {
            fabAdd.show();
        } else {
            fabAdd.hide();
        }
    }

    /**
     * 设置日历小圆点
     */
    private void setCalendarSchems(Calendar calendar, final CalendarView calendarView) {

        // Works on a copy because the map step moves DAY_OF_MONTH through the whole month, and the
        // caller's calendar may be currentCalendar.
        Calendar t = Calendar.getInstance();
        t.setTime(calendar.getTime());
        // Runs on the single scheduler, so marker passes run one at a time, and the result is
        // applied to the view on the main thread.
        disposable = Observable.just(t).map(new Function<Calendar, Map<String, com.haibin.calendarview.Calendar>>() {
            @Override
            public Map<String, com.haibin.calendarview.Calendar> apply(Calendar calendar) throws Exception {
                List<MemoTodo> memoTodos = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoListActivity.this, currentMemoTodoGroup.id, false);

                /** 设置最大日数 */
                int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Walks every day of the copy's month, from 28 to 31 days by getActualMaximum.
                // Each marker's key is probed in mSchemes with all three colors a marker can
                // carry; a hit on any ends the loop, so that day and the days after it are not
                // recomputed in this pass.
                for (int i = 1; i <= count; i++) {
                    calendar.set(Calendar.DAY_OF_MONTH, i);
                    com.haibin.calendarview.Calendar template = new com.haibin.calendarview.Calendar();
                    template.setYear(calendar.get(Calendar.YEAR));
                    template.setMonth(calendar.get(Calendar.MONTH) + 1);
                    template.setDay(calendar.get(Calendar.DATE));
                    template.setSchemeColor(TodoUtils.getPrimaryColor(DuangTodoListActivity.this));//如果单独标记颜色、则会使用这个颜色
                    if (mSchemes.get(template.toString()) != null) {
                        break;
                    }
                    template.setSchemeColor(0xff666666);//如果单独标记颜色、则会使用这个颜色
                    if (mSchemes.get(template.toString()) != null) {
                        break;
                    }
                    template.setSchemeColor(0xffffffff);//如果单独标记颜色、则会使用这个颜色
                    if (mSchemes.get(template.toString()) != null) {
                        break;
                    }

                    List<MemoTodo> needShowList = new ArrayList<>();
                    List<MemoTodo> finishShowList = new ArrayList<>();
                    for (MemoTodo todo : memoTodos) {
                        if (TodoUtils.needShow(DuangTodoListActivity.this, calendar, todo, isHideDone)) {
                            if (todo.status == 0) {
                                needShowList.add(todo);
                            } else {
                                finishShowList.add(todo);
                            }
                        }
                    }
                    if (needShowList.size() + finishShowList.size() > 0) {
                        if (needShowList.size() > 0) {
                            template.setSchemeColor(TodoUtils.getPrimaryColor(DuangTodoListActivity.this));//如果单独标记颜色、则会使用这个颜色
                        } else {
                            template.setSchemeColor(0xff666666);//如果单独标记颜色、则会使用这个颜色
                        }
                    } else {
                        template.setSchemeColor(0xffffffff);//如果单独标记颜色、则会使用这个颜色
                    }
                    // The final color is part of the marker stored under its key, so a later pass
                    // finds it with one of the three probes.
                    mSchemes.put(template.toString(), template);
                }
                // Returns the whole cache, so markers of other months already computed are passed
                // to the view as well.
                return mSchemes;
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, com.haibin.calendarview.Calendar>>() {
                    @Override
                    public void accept(Map<String, com.haibin.calendarview.Calendar> stringCalendarMap) throws Exception {
                        calendarView.setSchemeDate(stringCalendarMap);
                    }
                });
    }

    /**
     * Replaces the cache with an empty map; the next setCalendarSchems pass then recomputes every
     * day it reaches.
     */
    public void resetCalendarSchems() {
        mSchemes = new HashMap<>();
    }

    /**
     * 语音导入部分
     */

    protected boolean running = false;

    /**
     * Voice input: running is true from here until onActivityResult. A fresh recognizer is built,
     * two recognizer parameters are set, and the input is handed to the dialog activity through a
     * static setter before it is launched with request code 2, the code onActivityResult checks.
     */
    protected void start() {
        initAsr();
        Map<String, Object> params = new HashMap<>();

        params.put("accept-audio-volume", false);
        params.put("vad.endpoint-timeout", 0);

        input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
        BaiduASRDigitalDialog.setInput(input);

        Intent asrIntent = new Intent(this, BaiduASRDigitalDialog.class);
        running = true;
        startActivityForResult(asrIntent, 2);
    }

    private void initAsr() {
        // A recognizer is built with one listener, and that listener is then swapped for the chain
        // listener below.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, listener);

        chainRecogListener = new ChainRecogListener();
        // DigitalDialog不需要加handler DigitalDialogInput会注入
        chainRecogListener.addListener(new MessageStatusRecogListener(null));
        myRecognizer.setEventListener(chainRecogListener); // 替换掉原来的listener
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so the release check at the end is reached with running false.
        running = false;
        // 接收DigitalDialog返回参数
        if (requestCode == 2) {
            // Only the first recognized string is used; a cancel, a missing list or an empty list
            // leaves result empty and adds nothing.
            String result = "";
            if (resultCode == RESULT_OK) {
                ArrayList results = data.getStringArrayListExtra("results");
                if (null != results && results.size() > 0) {
                    result += results.get(0);
                }
            }

            if (!TextUtils.isEmpty(result)) {
                MemoTodo newTodo = new MemoTodo();
                newTodo.content = result;
                newTodo.repeatType = 0;
                doAdd(newTodo, currentMemoTodoGroup);
            }
        }
        // Since running was just cleared, an existing recognizer is released after any activity
        // result, whatever its request code.
        if (!running && null != myRecognizer) {
            myRecognizer.release();
        }
    }
}

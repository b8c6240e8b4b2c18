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

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.mibenia.duang.adapter.MemoTodoDayAdapter;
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
import com.mibenia.duang.util.ToastUtils;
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
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;

import org.greenrobot.eventbus.EventBus;

/**
 * 备忘清单
 */
public class DuangTodoDayListActivity extends BaseActivity {
    /**
     * Bundle keys shared by start() and onCreate: GROUP carries a serialized MemoTodoGroup and
     * DATE carries the day as a string.
     */
    private static final String GROUP = "group";
    private static final String DATE = "date";

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView rvTodo;
    private MemoTodoDayAdapter mAdapter;
    private Items items;
    private LinearLayoutManager mLayoutManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private SmartRefreshLayout refreshLayout;
    private FloatingActionButton fabAdd;
    private AddTodoView addTodoView;
    private MemoTodo currentMemoTodo;
    private MemoTodoGroup seletecMemoTodoGroup;
    private AdjustSizeLinearLayout adjustSizeLinearLayout;
    private View transView;
    private boolean isInEdit = false;
    private TextView tvEmptyTip;
    private MemoTodo currentDeleteMemoTodo;
    private int currentDeleteMemoTodoPosition;
    private List<MemoTodoGroup> memoTodoGroupList;
    private MemoTodoGroup currentMemoTodoGroup;
    private MyHeaderFooterAdapter myHeaderFooterAdapter;
    private boolean isHideDone = false;

    /**
     * The day whose list is shown; every read and every completion record is keyed to this day,
     * not to today.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    Disposable disposable;

    private int currentPosition;

    /**
     * Holds the subscription of each setDatas load so onDestroy can cancel a load still in flight
     * before views are released.
     */
    private CompositeDisposable compositeDisposable;


    /**
     * 启动代办清单页
     * @param context
     * @param memoTodoGroup
     * @param date
     */
    public static void start(Context context, MemoTodoGroup memoTodoGroup, String date) {
        Intent starter = new Intent(context, DuangTodoDayListActivity.class);
        Bundle bundle = new Bundle();
        // A null group is allowed here; onCreate then falls back to the first stored group.
        bundle.putSerializable(GROUP, memoTodoGroup);
        bundle.putString(DATE, date);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView runs, because initView calls setDatas, which adds its
        // subscription to this container.
        compositeDisposable = new CompositeDisposable();
        isHideDone = pm.getIsHideDone();
        setContentView(R.layout.activity_todo_day_list);
        currentMemoTodoGroup = (MemoTodoGroup) getIntent().getSerializableExtra(GROUP);
        // Moves the viewed day from the current time to the date passed in the intent; the
        // calendar fields stay on this activity.
        currentCalendar.setTime(TodoUtils.getDate(getIntent().getStringExtra(DATE)));
        memoTodoGroupList = MemoTodoGroupDbManager.getInstance().getMemoTodoGroups();
        // With no group in the intent, the first group from the database is used, so a launch
        // without a group still works when at least one group exists.
        if(currentMemoTodoGroup == null){
            if(memoTodoGroupList.size() > 0){
                currentMemoTodoGroup = memoTodoGroupList.get(0);
                seletecMemoTodoGroup = currentMemoTodoGroup;
            }
        }
        if(currentMemoTodoGroup != null){
            initView();
            mSchemes = new HashMap<>();
        }else{
            ToastUtils.showToast(mActivity, "你还没创建清单，请先创建一个哦~");
            finish();
        }
    }

    /**
     * 页面恢复时隐藏软键盘
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Hiding the keyboard here stops an add view restored from saved state from reopening with
        // the input method up.
        KeyBoardUtils.hideInputMethod(this);
    }

    private void initView() {
        int spaceDay = TodoUtils.getDaySpace(TodoUtils.SDF.format(currentCalendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
        if(spaceDay == 0){
            setTitle("今天");
        }else if(spaceDay == -1){
            setTitle("昨天");
        }else if(spaceDay == 1){
            setTitle("明天");
        }else{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            setTitle(simpleDateFormat.format(currentCalendar.getTime()));
        }
        addTodoView = findViewById(R.id.include_add_todo);
        addTodoView.setOperationListener(new AddTodoView.OperationListener() {
            @Override
            public void addTodo(MemoTodo todo, MemoTodoGroup group) {
                doAdd(todo, group);
            }
        });
        tvEmptyTip = findViewById(R.id.tv_empty_tip);
        addTodoView.initData(this, currentMemoTodoGroup);
        adjustSizeLinearLayout = findViewById(R.id.all_content);
        transView = findViewById(R.id.trans_view);
        rvTodo = (RecyclerView) findViewById(R.id.rv_todo);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        mLayoutManager = new LinearLayoutManager(this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        items = new Items();
        // setDatas runs before mAdapter exists. This works because the loaded list is delivered
        // through the main-thread scheduler, which can only run after initView has returned.
        setDatas();

        mAdapter = new MemoTodoDayAdapter(items, this);


        // Wrapping order matters: drag wraps the real adapter, swipe wraps the drag wrapper, and
        // the header/footer adapter wraps both. onDestroy releases this chain through
        // mWrappedAdapter.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        final GeneralItemAnimator animator = new DraggableItemAnimator();

        // Disable change animations.
        animator.setSupportsChangeAnimations(false);

        // Wraps mWrappedAdapter with a header/footer adapter and sets it to the view.
        myHeaderFooterAdapter = new MyHeaderFooterAdapter(mWrappedAdapter);


        rvTodo.setLayoutManager(mLayoutManager);
        rvTodo.setAdapter(myHeaderFooterAdapter);
        rvTodo.setItemAnimator(animator);


        if (!supportsViewElevation()) {
            // Without native elevation support a drawn shadow is needed.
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
        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInEdit = false;
                addTodoView.startAdd(null);
                addTodoView.showSoftBoard();
                addTodoView.setVisibility(View.VISIBLE);
                fabAdd.hide();
            }
        });
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                grandAudioPermission();
                // Returning false leaves the long press unconsumed, so the normal click path can
                // still react.
                return false;
            }
        });
        // Pull-to-refresh and load-more are both off; the layout is used only as a container.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        mAdapter.setEventListener(new MemoTodoDayAdapter.EventListener() {
            @Override
            public void onItemSwipeRemoved(int postion, MemoTodo item) {
                // Refreshes the empty tip for the items list as the adapter left it after the
                // swipe, before the row is deleted from the database.
                updateView();
                MemoTodoDbManager.getInstance().deleteMemoTodo(item);
                currentDeleteMemoTodo = item;
                currentDeleteMemoTodoPosition = postion;

                Snackbar.make(coordinatorLayout, "正在删除中...", Snackbar.LENGTH_LONG).setAction("撤销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentDeleteMemoTodo != null) {
                            MemoTodoDbManager.getInstance().insertTodo(currentDeleteMemoTodo);
                            items.add(currentDeleteMemoTodoPosition, currentDeleteMemoTodo);
                            mAdapter.notifyDataSetChanged();
                            updateView();
                            currentDeleteMemoTodo = null;
                            EventBus.getDefault().post(new EventMemoTodoChange());
                        }
                    }
                }).show();
                // Posted right after the delete, and posted again if undo restores the row, so
                // listeners on other pages see both changes.
                EventBus.getDefault().post(new EventMemoTodoChange());
            }

            @Override
            public void onItemComplite(MemoTodo item) {
                if(item.status == 0){
                    //标记为未完成
                    List<MemoTodoRecord> processMemoTodoRecords = MemoTodoRecordDbManager.getInstance().getMemoTodoRecords(item.id, TodoUtils.SDF.format(currentCalendar.getTime()));
                    for(MemoTodoRecord processMemoTodoRecord : processMemoTodoRecords){
                        MemoTodoRecordDbManager.getInstance().delete(processMemoTodoRecord);
                    }
                    item.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoDbManager.getInstance().update(item);
                    resetData();
                }else{
                    //处理完成逻辑
                    item.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    item.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoDbManager.getInstance().update(item);
                    MemoTodoRecord memoTodoRecord = new MemoTodoRecord();
                    memoTodoRecord.todoId = item.id;
                    memoTodoRecord.content= item.content;
                    memoTodoRecord.createDate = StringUtil.converToString(new Date());
                    memoTodoRecord.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    MemoTodoRecordDbManager.getInstance().insertTodoRecord(memoTodoRecord);
                    resetData();
                }
            }

            @Override
            public void onItemViewClicked(int position, MemoTodo item) {
                isInEdit = true;
                currentPosition = position;
                currentMemoTodo = item;
                if(currentMemoTodo.memoTodoGroup != null){
                    currentMemoTodoGroup = currentMemoTodo.memoTodoGroup;
                    addTodoView.setMemoTodoGroup(currentMemoTodo.memoTodoGroup);
                }
                addTodoView.startAdd(currentMemoTodo);
                addTodoView.showSoftBoard();
            }

            @Override
            public void onItemDragStart() {
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemDragEnd(int fromPosition, int toPosorion) {
                // Every row between the two positions has moved, so each one gets its list index
                // as orderNum. For example, a drag from 5 to 2 rewrites the rows at indexes 2, 3,
                // 4 and 5, four database updates in all.
                int maxPosition = fromPosition>toPosorion?fromPosition:toPosorion;
                int minPosition = fromPosition>toPosorion?toPosorion:fromPosition;
                for(int i =minPosition; i<=maxPosition;i++){
                    MemoTodo mt = (MemoTodo) items.get(i);
                    mt.orderNum = i;
                    MemoTodoDbManager.getInstance().update(mt);
                }
                refreshLayout.setEnableLoadMore(false);
            }
        });

        adjustSizeLinearLayout.setSoftKeyBoardListener(new AdjustSizeLinearLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int height) {
                showHideAddTodoView(false);
                addTodoView.updateTvRepeat();
            }

            @Override
            public void keyBoardInvisable(int height) {
                // Only acts while the add view's dialog is up; it resets the form and restores the
                // add button.
                if (addTodoView.isDialogShow()) {
                    addTodoView.reInit();
                    showHideAddTodoView(true);
                }
            }
        });

        // Tapping the dim overlay outside the add view dismisses the input method and resets the
        // form.
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideInputMethod(DuangTodoDayListActivity.this);
                addTodoView.reInit();
                transView.setVisibility(View.GONE);
            }
        });
        // items is still empty at this point because the load is asynchronous, so the tip starts
        // visible; updateView in onNext hides it once rows arrive.
        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }
        // Appends a footer row after the list content.
        myHeaderFooterAdapter.addFooterItem();
    }

    private void grandAudioPermission() {
        // The dialog asks for the permissions used by voice input. Recognition starts only when
        // the dialog says no request is needed or when the user grants them; closing the dialog
        // does nothing.
        PermissionsDialog permissionsDialog = new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(),
                new PermissionsDialog.OnPermissonListener() {
                    @Override
                    public void onNoNeedShow() {
                        start();
                    }

                    @Override
                    public void onClickClose() {

                    }

                    @Override
                    public void onRequestPermission(List<PermissionInfo> permissionInfoList) {
                        PermissionsManager.processChoosePermissions(DuangTodoDayListActivity.this, permissionInfoList,
                                new SimplePermissionsResultCallBack() {
                                    @Override
                                    public void onGrantedSuccess() {
                                        start();
                                    }
                                });
                    }
                });
        permissionsDialog.show();
    }

    private void setDatas(){
        Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> subscriber) throws Exception {
                Items loadedItems = new Items();
                List<MemoTodo> memoTodos = MemoTodoDbManager.getInstance().getMemoTodos(DuangTodoDayListActivity.this, currentCalendar, isHideDone);
                if (memoTodos.size() > 0) {
                    MemoTodoGroup todoGroup = MemoTodoGroupDbManager.getInstance().getMemoTodoGroup(memoTodos.get(0).groupId);
                    loadedItems.add(todoGroup);
                    for (MemoTodo memoTodo : memoTodos) {

                        if (todoGroup != null && memoTodo.groupId != todoGroup.id) {
                            todoGroup = MemoTodoGroupDbManager.getInstance().getMemoTodoGroup(memoTodo.groupId);
                            loadedItems.add(todoGroup);
                        }
                        memoTodo.memoTodoGroup = todoGroup;
                        loadedItems.add(memoTodo);
                    }
                }
                subscriber.onNext(loadedItems);
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Items>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Items loadedItems) {
                // The same items instance handed to the adapter is cleared and refilled, so the
                // adapter sees the new rows after notifyDataSetChanged.
                items.clear();
                items.addAll(loadedItems);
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

    private void doAdd(MemoTodo memoTodo, MemoTodoGroup memoTodoGroup) {
        seletecMemoTodoGroup = memoTodoGroup;
        if (isInEdit) {
            isInEdit = false;
            memoTodo.updateDate = StringUtil.converToString(new Date());
            memoTodo.groupId = memoTodoGroup.id;
            MemoTodoDbManager.getInstance().update(memoTodo);
            resetData();
        } else {
            memoTodo.groupId = memoTodoGroup.id;
            memoTodo.startDate = StringUtil.converToString(currentCalendar.getTime());
            memoTodo.id = MemoTodoDbManager.getInstance().insertTodo(memoTodo);
            if(TodoUtils.needShow(DuangTodoDayListActivity.this, currentCalendar, memoTodo, isHideDone)){
                resetData();
            }
        }
        seletecMemoTodoGroup = currentMemoTodoGroup;
        currentMemoTodo = memoTodo;
    }

    private boolean supportsViewElevation() {
        return true;
    }

    @Override
    public void onPause() {
        // Cancelling here ends a drag in progress when the page loses focus, so no row is left in
        // a dragged state.
        mRecyclerViewDragDropManager.cancelDrag();
        KeyBoardUtils.hideInputMethod(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops a pending load from delivering rows after the list and adapters
        // below are torn down.
        if(compositeDisposable != null && !compositeDisposable.isDisposed()){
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

        // Detaching the animator and adapter before releasing the wrapper chain unhooks the
        // RecyclerView from the drag and swipe wrappers.
        if (rvTodo != null) {
            rvTodo.setItemAnimator(null);
            rvTodo.setAdapter(null);
            rvTodo = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.todo_day_list_menu, menu);
        // The checkbox is read from the stored preference rather than from isHideDone; both hold
        // the same value after onCreate.
        menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            KeyBoardUtils.hideInputMethod(this);
            finish();
        }else if(id == R.id.action_share){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<items.size();i++){
                if(items.get(i) instanceof MemoTodo){
                    MemoTodo mp = (MemoTodo) items.get(i);
                    if(mp.status == 0){
                        sb.append("✗");
                    }else{
                        sb.append("✓");
                    }
                    sb.append(mp.content);
                }else{
                    sb.append("-"+ ((MemoTodoGroup)items.get(i) ).content + "-");
                }
                sb.append("\n");
            }
            share(sb.toString());
        }else if (id == R.id.action_hide_done){

            if(isHideDone){
                isHideDone = false;
                item.setChecked(false);
            }else{
                isHideDone = true;
                item.setChecked(true);
            }
            pm.setIsHideDone(isHideDone);
            resetData();

        }else if(id == R.id.action_history){
            IntentUtil.startActivity(this, DuangTodoRecordActivity.class, null);
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Sets the title only when an action bar exists, and enables the up arrow that
     * onOptionsItemSelected handles as a finish.
     */
    private void setTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
        }
    }


    public void resetData(){
        pm.setCurrentTodoGroupId(currentMemoTodoGroup.id);
        setDatas();
    }

    private void share(String text){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The new-task flag is set on the share intent, and the chooser lets the user pick the
        // target app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,"Share"));
    }

    private void updateView(){
        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else{
            tvEmptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * True hides the add view and its overlay and brings back the add button; false does the
     * opposite.
     */
    public void showHideAddTodoView(boolean isShow) {
        transView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        addTodoView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        if (isShow) {
            fabAdd.show();
        } else {
            fabAdd.hide();
        }
    }

    private Map<String, com.haibin.calendarview.Calendar> mSchemes;

    protected MyRecognizer myRecognizer;

    private DigitalDialogInput input; // 悬浮或者全屏识别界面的输入参数
    private ChainRecogListener chainRecogListener;
    protected boolean running = false;

    /**
     * Builds a new recognizer on each call, then opens the recognition dialog with request code 2.
     * The parameters turn off volume callbacks and set the endpoint timeout to 0 for long speech.
     * running stays true until onActivityResult.
     */
    protected void start() {
        initAsr();
        Map<String, Object> params = new HashMap<>();
        // 不回调音量信息
        params.put("accept-audio-volume", false);
        // 长语音识别
        params.put("vad.endpoint-timeout", 0);

        // The dialog activity reads its input from a static setter, so setInput must run before
        // the intent starts it.
        input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
        BaiduASRDigitalDialog.setInput(input);
        Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
        running = true;
        startActivityForResult(intent, 2);
    }


    private void initAsr() {
        // The recognizer and the chain listener each get their own status listener;
        // setEventListener then routes recognizer events through the chain.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, listener);

        chainRecogListener = new ChainRecogListener();
        chainRecogListener.addListener(new MessageStatusRecogListener(null));

        myRecognizer.setEventListener(chainRecogListener);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle the request
        running = false;
        if (requestCode == 2) {
            String message = "";
            if (resultCode == RESULT_OK) {
                // Only the first recognition result is used, and only when the dialog returned
                // RESULT_OK with at least one entry.
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    message += results.get(0);
                }

            }
            if (!TextUtils.isEmpty(message)) {
                MemoTodo memoTodo = new MemoTodo();
                memoTodo.content = message;
                memoTodo.repeatType = 0;
                doAdd(memoTodo, currentMemoTodoGroup);
            }
        }
        if (!running) {
            if (myRecognizer != null) {
                myRecognizer.release();
            }
        }
    }
}

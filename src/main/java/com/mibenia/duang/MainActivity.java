/*
 * Builds the home screen: a two-column staggered grid of memos, buttons to the memo editor, to-do
 * lists, notes and countdown days, and a settings menu. Memos load through an RxJava subscription
 * into the memos list that MemoAdapter also holds. They reload whenever an EventMemoChange arrives
 * on EventBus and after each batch action. A long press makes the adapter call startActionMode,
 * whose menu deletes or merges the selected memos, while onSelect and onCancelSelect keep the
 * count in its title. onCreate also starts the local backup once a day, and onDestroy unregisters
 * from EventBus and disposes the subscriptions.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mibenia.duang.adapter.MemoAdapter;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.NoteGroup;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.db.manager.NoteGroupDbManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.ui.decday.DuangDecDayListActivity;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.view.SupportRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The home screen: the ways into the to-do lists, notes and countdown days, the memos (pinned
 * first, then the newest), a button for a new memo, and long-press to select memos and delete or
 * merge them.
 */
public class MainActivity extends BaseActivity implements MemoAdapter.OnItemLongPressedLisener, MemoAdapter.OnItemSelectLisener {

    /**
     * Shared by reference with MemoAdapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<Memo> memos = new ArrayList<>();
    /**
     * Holds every memo-load subscription so onDestroy can cancel them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MemoAdapter memoAdapter;
    /**
     * Non-null only while the selection mode is shown; showSelectedCount relies on this.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SupportRecyclerView rvMemos = findViewById(R.id.srv_memos);
        rvMemos.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // This activity serves as both the long-press listener and the selection listener.
        memoAdapter = new MemoAdapter(this, memos, this, this);
        rvMemos.setAdapter(memoAdapter);
        rvMemos.setEmptyView(findViewById(R.id.empty_view));
        findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangMemoActivity.start(mActivity, -1);
            }
        });
        findViewById(R.id.tv_fun_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivity(mActivity, DuangTodoMainActivity.class, null);
            }
        });
        findViewById(R.id.tv_fun_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes open in the first note group, which is created if none exists.
                DuangNoteListActivity.start(mActivity, noteGroupId());
            }
        });
        findViewById(R.id.tv_fun_decday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivity(mActivity, DuangDecDayListActivity.class, null);
            }
        });
        // The daily local backup that Settings promises: the first start of a day makes it.
        if (!StringUtil.converToString(new Date(), "yyyy-MM-dd").equals(pm.getLocalBackUpDate())) {
            // Runs when the stored backup date differs from today as yyyy-MM-dd, including when
            // none is stored, since equals with null is false.
            LocalBackupService.start(this);
        }
        // Stays registered until onDestroy, so a memo change posted from another screen reloads
        // this grid.
        EventBus.getDefault().register(this);
        loadMemos();
    }

    /** The notes' group: the first one, made on first use. */
    private long noteGroupId() {
        List<NoteGroup> groups = NoteGroupDbManager.getInstance().getNoteGroups();
        // If any group exists, the first in the returned list is used and the rest are never
        // opened from here.
        if (!groups.isEmpty()) {
            return groups.get(0).id;
        }
        NoteGroup group = new NoteGroup();
        group.content = getString(R.string.fun_note);
        group.createDate = StringUtil.converToString(new Date());
        // The id that insertNoteGroup returns is used as the new group's id.
        return NoteGroupDbManager.getInstance().insertNoteGroup(group);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting) {
            IntentUtil.startActivity(this, DuangSettingActivity.class, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadMemos() {
        // Each call adds a new subscription to the composite; each result replaces the list's
        // contents wholesale before the adapter is told.
        compositeDisposable.add(MemoDbManager.getInstance().getAllMemo("%").subscribe(new Consumer<List<Memo>>() {
            @Override
            public void accept(List<Memo> list) {
                memos.clear();
                memos.addAll(list);
                memoAdapter.notifyDataSetChanged();
            }
        }));
    }

    @Subscribe
    public void onMemoChange(EventMemoChange event) {
        loadMemos();
    }

    @Override
    public void startActionMode() {
        actionMode = startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // With nothing selected, the click is consumed and the mode stays open.
                if (memoAdapter.getSelectedCount() == 0) {
                    return true;
                }
                if (item.getItemId() == R.id.delete) {
                    memoAdapter.deleteSelectedMemos();
                } else if (item.getItemId() == R.id.merge) {
                    memoAdapter.mergeSelectedMemos();
                    Toast.makeText(mActivity, R.string.merge_success, Toast.LENGTH_SHORT).show();
                }
                // Finishing the mode runs onDestroyActionMode, which leaves check mode; the grid
                // is then reloaded from the database to show the deletion or merge.
                mode.finish();
                loadMemos();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field stops showSelectedCount from updating a mode that has ended.
                actionMode = null;
                memoAdapter.setCheckMode(false);
            }
        });
    }

    @Override
    public void onSelect() {
        showSelectedCount();
    }

    @Override
    public void onCancelSelect() {
        showSelectedCount();
    }

    private void showSelectedCount() {
        if (actionMode != null) {
            int count = memoAdapter.getSelectedCount();
            // For example, one selected memo uses selected_one_count and three use
            // selected_more_count, each formatted with the count.
            actionMode.setTitle(count > 1 ? getString(R.string.selected_more_count, count)
                    : getString(R.string.selected_one_count, count));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing cancels any memo load still running, so its callback cannot touch the adapter
        // after the activity is gone.
        compositeDisposable.dispose();
    }
}

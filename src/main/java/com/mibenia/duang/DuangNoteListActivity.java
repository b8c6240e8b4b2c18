/*
 * Shows notes as a paged list grouped under date headers, with a floating add button that slides
 * away while the list scrolls. onCreate wires a MultiTypeAdapter over one shared Items list and
 * loads the first page if the launching intent carried a group id. loadData is the only method
 * that fills items. Each call reads the page in currentPage, appends it and advances the counter.
 * Both the load-more footer and the EventNoteChange subscriber call it, and setting currentPage
 * back to 1 first makes it rebuild the list from scratch.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.NoteItemHeaderProvider;
import com.mibenia.duang.provider.NoteProvider;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.CustomRecyclerScrollViewListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangNoteListActivity extends BaseActivity {

    public static final String GROUP_ID = "group_id";
    private  RecyclerView rvNote;
    private SmartRefreshLayout refreshLayout;
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private TextView tvEmpty;
    private FloatingActionButton fabAdd;
    private LinearLayoutManager linearLayoutManager;
    private ActionBar actionBar;

    /**
     * Page index for the next loadData call, starting at 1; only onEvent moves it back to 1.
     */
    private int currentPage = 1;

    /**
     * Rows asked for per page; a page shorter than this marks the end of the data.
     */
    private int pageSize = 20;

    /**
     * Formatted date of the last header appended, so that following notes with the same formatted
     * date share it; empty means no header has been added yet.
     */
    private String  currentCreateDate = "";
    private CustomRecyclerScrollViewListener customRecyclerScrollViewListener;
    /**
     * Stays -1 when the intent lacks GROUP_ID, and then nothing is loaded on create or on note
     * changes.
     */
    private  long groupId;

    /**
     * Puts groupId under GROUP_ID, which onCreate reads back with -1 as the default.
     */
    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, DuangNoteListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(GROUP_ID, groupId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        // Paired with unregister in onDestroy, so onEvent only receives note changes while the
        // activity exists.
        EventBus.getDefault().register(this);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("每日随记");
        }

        tvEmpty = findViewById(R.id.tv_empty_tip);
        rvNote = findViewById(R.id.rv_note);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvNote.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                0, DensityUtils.dp2px(this, 0.5f), ContextCompat.getColor(this, R.color.light_divider_color));
        rvNote.addItemDecoration(dividerItemDecoration);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        // 注册类型与 View 的对应关系
        final NoteProvider noteProvider = new NoteProvider(this);
        noteProvider.setOperationCallback(new NoteProvider.OperationCallback() {
            @Override
            public void onItemClicked(int index, Note data) {
                DuangNoteDetailActivity.start(DuangNoteListActivity.this, data.id);
            }
        });
        // Items entries are rendered by class: Note entries through noteProvider, which opens the
        // detail screen on click, and String entries as header rows.
        multiTypeAdapter.register(String.class, new NoteItemHeaderProvider(this));
        multiTypeAdapter.register(Note.class, noteProvider);

        multiTypeAdapter.setItems(items);

        rvNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        // Pull-to-refresh is off, so further pages come only from the load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
                // Ends the footer's loading state after a 1000 ms delay; loadData has already run
                // synchronously by then.
                refreshLayout.finishLoadMore(1000);
            }
        });
        refreshLayout.setFooterHeight(36);


        Intent intent = getIntent();
        groupId = intent.getLongExtra(GROUP_ID, -1);
        // Without a group id the list stays empty and the empty tip is never set up by loadData.
        if (groupId != -1) {
            loadData();
        }

        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangAddNoteActivity.start(DuangNoteListActivity.this);
            }
        });

        // The scroll listener decides when to call show and hide; both only animate the add
        // button.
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
    }

    /**
     * Appends page currentPage to items, putting a header before each note whose formatted date
     * differs from the previous note's, then refreshes the adapter. With pageSize 20, a page of 12
     * notes sets no-more-data and the footer stops offering load-more. A page of exactly 20 keeps
     * it on, so the next request may come back empty.
     */
    private void loadData() {
        ArrayList<Note> notes = NoteDbManager.getInstance().getNotes(currentPage, pageSize);
        refreshLayout.setNoMoreData(notes.size() < pageSize);
        // Page 1 means a fresh load: the list and the header tracker are both reset, so the first
        // note always gets a header.
        if (currentPage == 1) {
            currentCreateDate = "";
            items.clear();
        }
        for(Note note : notes) {
            // Only neighbouring notes are compared, so the same date split by another date gets a
            // second header.
            if (!DateHelper.getDateString(note.createDate, 5).equals(currentCreateDate)) {
                items.add(note.createDate);
                currentCreateDate = DateHelper.getDateString(note.createDate, 5);
            }
            items.add(note);
        }

        multiTypeAdapter.notifyDataSetChanged();
        // Advanced even after an empty page.
        currentPage++;
        // When no entries exist after this load, the empty tip replaces the whole refresh layout.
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
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_upload) {
            VipActivity.start(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts UploadService only after the user confirms; the negative button just closes the
     * dialog.
     */
    private void showUploadDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要将图片备份到云端？（结合数据备份一起使用，数据永不丢失）")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UploadService.start(DuangNoteListActivity.this);
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_list_menu, menu);
        return true;
    }

    private void hideFab() {
        // The cast requires the button's parent to be a CoordinatorLayout. Adding the bottom
        // margin to the height moves the button fully below the bottom edge.
        int fabBottomMargin = ((CoordinatorLayout.LayoutParams) fabAdd.getLayoutParams()).bottomMargin;
        // Accelerates out when hiding, while showFab decelerates back to translation 0.
        ViewPropertyAnimator.animate(fabAdd).translationY(fabAdd.getHeight() + fabBottomMargin)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    private void showFab() {
        ViewPropertyAnimator.animate(fabAdd).translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    @Subscribe
    public void onEvent(EventNoteChange eventNoteChange) {
        // Any note change restarts from page 1, so loadData clears items and only the first page
        // is shown again until more are loaded.
        currentPage = 1;
        if (groupId != -1) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



}

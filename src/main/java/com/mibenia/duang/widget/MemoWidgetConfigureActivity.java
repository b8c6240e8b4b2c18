/*
 * Binds a newly placed home-screen widget to one memo. onCreate first sets a cancelled result and
 * reads the widget id. It then fills a two-column staggered list with the memos that
 * getAllMemo("%") delivers asynchronously. A tap reaches onItemClick, which stores the memo–widget
 * pair, draws the widget through MemoWidgetProvider.update and returns RESULT_OK with the same id.
 * The appWidgetId field carries the id from onCreate to the click.
 */
package com.mibenia.duang.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.MemoWidgetAdapter;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Shown when the widget is added: the memos to choose from; the one tapped is the widget's.
 */
public class MemoWidgetConfigureActivity extends BaseActivity implements MemoWidgetAdapter.OnItemClickLisener {
    private final List<Memo> memos = new ArrayList<>();
    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that backing out, or finishing on a missing id, reports a
        // cancel to the widget host.
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid id there is nothing to bind, so the screen closes before inflating its
        // layout.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.activity_memo_widget_configure);
        getSupportActionBar().setTitle(R.string.title_configure_widget);
        androidx.recyclerview.widget.RecyclerView rvMemos = findViewById(R.id.rv_memos);
        rvMemos.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The long-press and select callbacks are left empty, because this screen only reacts to
        // plain item clicks, which reach onItemClick through the last argument.
        final MemoWidgetAdapter adapter = new MemoWidgetAdapter(this, memos, new MemoWidgetAdapter.OnItemLongPressedLisener() {
            @Override
            public void startActionMode() {
            }
        }, new MemoWidgetAdapter.OnItemSelectLisener() {
            @Override
            public void onSelect() {
            }

            @Override
            public void onCancelSelect() {
            }
        }, this);
        rvMemos.setAdapter(adapter);
        // The results are appended to the same list the adapter already holds, and the adapter is
        // then told to redraw.
        MemoDbManager.getInstance().getAllMemo("%").subscribe(new Consumer<List<Memo>>() {
            @Override
            public void accept(List<Memo> list) {
                memos.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(View v) {
        // The item view must carry its Memo as a tag under the memo_data key; the cast and the id
        // read depend on it.
        Memo memo = (Memo) v.getTag(R.string.memo_data);
        MemoWidget memoWidget = new MemoWidget();
        memoWidget.memoId = memo.id;
        memoWidget.widgetId = appWidgetId;
        // Stored before drawing, so that later redraws from the provider find this pair in the
        // MemoWidget table.
        DBManager.getInstance().insertMemoWidget(memoWidget);
        MemoWidgetProvider.update(this, Collections.singletonList(memoWidget));
        // The result carries the same widget id so the host accepts the configuration.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}

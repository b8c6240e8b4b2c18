/*
 * Shows the done to-do records from the database as one flat list in which a date header row comes
 * before each run of records that share an excuteDate. loadPage fetches the next page of PAGE_SIZE
 * records and appends them to rows, adding a header each time the date changes. The adapter draws
 * String rows as headers and MemoTodoRecord rows as items. Pull-to-refresh is off and only
 * load-more is used, and setNoMoreData stops further loads once a short page arrives.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.manager.MemoTodoRecordDbManager;
import com.mibenia.duang.util.TodoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of the to-do lists: the items done, newest day first, under the day they were done
 * for, a page of 20 at a time; scrolling to the end loads the next page.
 */
public class DuangTodoRecordActivity extends BaseActivity {
    /**
     * Records fetched per page; a page shorter than this marks the end of the history.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Mixed rows in display order: String date headers and MemoTodoRecord entries; the adapter
     * reads this list directly.
     */
    private final List<Object> rows = new ArrayList<>();
    private final RecordAdapter adapter = new RecordAdapter();
    private SmartRefreshLayout refreshLayout;
    /**
     * Number of the last page loaded; incremented before each query, so the first query asks for
     * page 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("历史记录");
        RecyclerView rvRecord = findViewById(R.id.rv_todo_record);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        rvRecord.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadPage();
                // loadPage runs synchronously, so the load-more indicator can be ended at once.
                layout.finishLoadMore(0);
            }
        });
        loadPage();
        // The empty tip is set only once, after the first page.
        findViewById(R.id.tv_empty_tip).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPage() {
        page++;
        List<MemoTodoRecord> records = MemoTodoRecordDbManager.getInstance().getMemoTodoRecords(page, PAGE_SIZE);
        for (MemoTodoRecord record : records) {
            // The row before a new record is always a record, since a header is always followed
            // straight away by its record.
            Object last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            // A header goes in when the list is empty or the date changes, and this holds across
            // pages too. For example, if page 1 ends with a record for day X and page 2 starts
            // with another record for day X, no second header is added.
            if (last == null || (last instanceof MemoTodoRecord && !((MemoTodoRecord) last).excuteDate.equals(record.excuteDate))) {
                rows.add(record.excuteDate);
            }
            rows.add(record);
        }
        // For example, 20 records leave loading on, while 7 turn it off. If the last page holds
        // exactly 20, one more load fetches nothing and then stops.
        refreshLayout.setNoMoreData(records.size() < PAGE_SIZE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rows: a day (String) heads the records (MemoTodoRecord) done for it. */
    private class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // 0 marks a date header and 1 a record; onCreateViewHolder picks the layout by this
            // value.
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0
                    ? R.layout.provider_time_line_title : R.layout.item_todo_record, parent, false);
            // An empty anonymous holder is enough because binding looks the views up by id each
            // time.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText((String) row);
                ((TextView) holder.itemView.findViewById(R.id.tv_week_day)).setText(TodoUtils.getDateString((String) row, 0));
            } else {
                // A record row shows its content and its createDate.
                MemoTodoRecord record = (MemoTodoRecord) row;
                ((TextView) holder.itemView.findViewById(R.id.tv_todo_content)).setText(record.content);
                ((TextView) holder.itemView.findViewById(R.id.tv_excutetime)).setText(record.createDate);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}

// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), which no registry serves
// (2.x is served under another package). It holds a list (a RecyclerView) and, with load-more on,
// calls its OnLoadMoreListener when the list is scrolled to its end, showing the footer until
// finishLoadMore(delayed); setNoMoreData stops it. Pull to refresh is not offered (the app turns it off).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Places its RecyclerView and footer one above the other. A load starts when a downward scroll
 * reaches the end of the list, and no other load starts until finishLoadMore runs. Unlike the
 * library, there is no pull gesture for refreshing or for loading more.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnLoadMoreListener onLoadMoreListener;
    private View footer;
    private int footerHeight = LayoutParams.WRAP_CONTENT;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean loading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                getChildAt(i).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        if (enableLoadMore && !noMoreData && !loading && onLoadMoreListener != null) {
            loading = true;
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
            onLoadMoreListener.onLoadMore(this);
        }
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    /**
     * The argument is ignored and pull to refresh never exists here, while the library turns it on
     * or off.
     */
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        return this;
    }

    public SmartRefreshLayout setFooterHeight(float heightDp) {
        footerHeight = (int) (heightDp * getResources().getDisplayMetrics().density);
        if (footer != null) {
            footer.getLayoutParams().height = footerHeight;
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (footer != null) {
                    footer.setVisibility(GONE);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}

package com.mibenia.duang.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells hide when a list is scrolled down (to read on) and show when it is scrolled back up.
 */
public abstract class CustomRecyclerScrollViewListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    private int scrolled;
    private boolean visible = true;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolled += dy;
        }
        if (visible && scrolled > THRESHOLD) {
            hide();
            visible = false;
            scrolled = 0;
        } else if (!visible && scrolled < -THRESHOLD) {
            show();
            visible = true;
            scrolled = 0;
        }
    }

    public abstract void show();

    public abstract void hide();
}

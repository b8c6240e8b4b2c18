package com.mibenia.duang.ui.decday;

/**
 * Told of a drag of the countdown list: it starts, moves an item from one place to another, ends.
 */
public interface ActionCallback {
    void startMove();

    void onMove(int start, int end);

    void endMove();
}

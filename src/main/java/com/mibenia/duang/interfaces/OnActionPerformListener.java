/*
 * Callback that reports an action as an int type plus any number of arguments.
 */
package com.mibenia.duang.interfaces;

public interface OnActionPerformListener {
    public void onActionPerform(int actionType, Object... params);
}

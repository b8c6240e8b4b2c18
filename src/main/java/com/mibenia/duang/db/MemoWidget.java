/*
 * Pairs a memo id with an int widget id as a plain serializable record that MemoWidgetDao stores;
 * unlike the syncable entities, it has no row-version or op-type fields.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity mapped to table "memowidget": which home-screen widget shows which memo.
 */
public class MemoWidget implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("MEMO_ID")
    public long memoId;

    @SerializedName("WIDGET_ID")
    public int widgetId;

    public MemoWidget() {
    }

    /**
     * Argument order matches the memowidget columns as readEntity reads them.
     */
    public MemoWidget(long id, long memoId, int widgetId) {
        this.id = id;
        this.memoId = memoId;
        this.widgetId = widgetId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMemoId() {
        return memoId;
    }

    public void setMemoId(long memoId) {
        this.memoId = memoId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}

package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "memotodorecord": the completion of a to-do item on one day.
 */
public class MemoTodoRecord implements Serializable, SyncableEntity {

    /**
     * Fixed serialization version, so the fields must stay compatible with instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("TODO_ID")
    public long todoId;

    @SerializedName("CONTENT")
    public String content;

    @SerializedName("CREATE_DATE")
    public String createDate;

    /**
     * This key must match the EXCUTE_DATE column name exactly; renaming the field or the key alone
     * breaks the JSON-to-column match.
     */
    @SerializedName("EXCUTE_DATE")
    public String excuteDate;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    public MemoTodoRecord() {
    }

    /**
     * Argument order follows the table's column order, which readEntity relies on when passing
     * cursor values.
     */
    public MemoTodoRecord(long id, long todoId, String content, String createDate, String excuteDate, int rowVersion, int opType) {
        this.id = id;
        this.todoId = todoId;
        this.content = content;
        this.createDate = createDate;
        this.excuteDate = excuteDate;
        this.rowVersion = rowVersion;
        this.opType = opType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTodoId() {
        return todoId;
    }

    public void setTodoId(long todoId) {
        this.todoId = todoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExcuteDate() {
        return excuteDate;
    }

    public void setExcuteDate(String excuteDate) {
        this.excuteDate = excuteDate;
    }

    @Override
    public int getRowVersion() {
        return rowVersion;
    }

    @Override
    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    @Override
    public int getOpType() {
        return opType;
    }

    @Override
    public void setOpType(int opType) {
        this.opType = opType;
    }
}

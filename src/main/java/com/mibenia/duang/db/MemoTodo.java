/*
 * Holds one memotodo row, which MemoTodoDao reads and writes and Gson serializes under the table's
 * column names. MemoTodoDao builds it with the thirteen-argument constructor in column order and
 * sets id after an insert. memoTodoGroup is stored in neither the table nor the JSON, so it is
 * null after each load until it is set.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "memotodo": a to-do item of a list (status 0 open, 1 done).
 */
public class MemoTodo implements Serializable, SyncableEntity {

    /**
     * Fixed, so Java-serialized items stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 0 until MemoTodoDao.updateKeyAfterInsert writes the row id after an insert.
     */
    @SerializedName("_id")
    public long id;

    /**
     * Stored in a NOT NULL column, so an unset groupId is saved as 0.
     */
    @SerializedName("GROUP_ID")
    public long groupId;

    /**
     * Nullable, like every String field here; the table keeps null as NULL.
     */
    @SerializedName("CONTENT")
    public String content;

    @SerializedName("STATUS")
    public int status;

    @SerializedName("CREATE_DATE")
    public String createDate;

    @SerializedName("START_DATE")
    public String startDate;

    @SerializedName("UPDATE_DATE")
    public String updateDate;

    /**
     * Spelled as the EXCUTE_DATE column is; changing the SerializedName would change the JSON key.
     */
    @SerializedName("EXCUTE_DATE")
    public String excuteDate;

    @SerializedName("REPEAT_TYPE")
    public int repeatType;

    /**
     * JSON of a RepeatRule, or null; it is not parsed here.
     */
    @SerializedName("REPEAT_RULE")
    public String repeatRule;

    /**
     * orderNum, rowVersion and opType are NOT NULL columns and default to 0 in a new MemoTodo().
     */
    @SerializedName("ORDER_NUM")
    public int orderNum;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    /** Not stored: the list the item belongs to, set for display. */
    public transient MemoTodoGroup memoTodoGroup;

    /**
     * Leaves ids and ints at 0, and strings and memoTodoGroup null.
     */
    public MemoTodo() {
    }

    /**
     * Used by MemoTodoDao.readEntity, so the arguments follow the column order, with status 4th
     * and repeatType 9th; memoTodoGroup is left null.
     */
    public MemoTodo(long id, long groupId, String content, int status, String createDate, String startDate, String updateDate, String excuteDate, int repeatType, String repeatRule, int orderNum, int rowVersion, int opType) {
        this.id = id;
        this.groupId = groupId;
        this.content = content;
        this.status = status;
        this.createDate = createDate;
        this.startDate = startDate;
        this.updateDate = updateDate;
        this.excuteDate = excuteDate;
        this.repeatType = repeatType;
        this.repeatRule = repeatRule;
        this.orderNum = orderNum;
        this.rowVersion = rowVersion;
        this.opType = opType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getExcuteDate() {
        return excuteDate;
    }

    public void setExcuteDate(String excuteDate) {
        this.excuteDate = excuteDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * The rowVersion and opType accessors implement SyncableEntity.
     */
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

/*
 * Holds one to-do list row as public fields with matching accessors. MemoTodoGroupDao fills it
 * from a cursor through the eight-argument constructor or the setters, and reads it back through
 * the getters when binding a statement. Each @SerializedName key equals its table column name, so
 * Gson JSON of the object uses the same keys as the database. The row-version and op-type
 * accessors implement SyncableEntity, so code written against that interface can handle this row
 * like other syncable rows.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "memotodogroup": a to-do list (status 0 active, 1 finished).
 */
public class MemoTodoGroup implements Serializable, SyncableEntity {

    /**
     * Fixed value, so instances serialized earlier stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("CONTENT")
    public String content;

    @SerializedName("COLOR")
    public String color;

    @SerializedName("CREATE_DATE")
    public String createDate;

    @SerializedName("STATUS")
    public int status;

    @SerializedName("ORDER_NUM")
    public int orderNum;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    /** Not stored: the count of items due, set for display. */
    public transient int numbers;

    /**
     * Leaves id 0, strings null and ints 0 until Gson or the setters fill them.
     */
    public MemoTodoGroup() {
    }

    /**
     * Arguments come in the table's column order, which is the order readEntity passes them from
     * the cursor.
     */
    public MemoTodoGroup(long id, String content, String color, String createDate, int status, int orderNum, int rowVersion, int opType) {
        this.id = id;
        this.content = content;
        this.color = color;
        this.createDate = createDate;
        this.status = status;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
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

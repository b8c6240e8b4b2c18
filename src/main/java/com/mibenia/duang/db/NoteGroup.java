/*
 * Holds one NOTE_GROUP row as a plain object that NoteGroupDao reads and writes, that Gson maps to
 * and from JSON under keys equal to the column names, and that Java serialization can pass whole.
 * Row version and op type are reached through the SyncableEntity overrides, so code written
 * against that interface can read and set them without knowing this type.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "NOTE_GROUP": a group of notes.
 */
public class NoteGroup implements Serializable, SyncableEntity {

    /**
     * Fixed at 1, so compatible changes to the class do not change the serialized form's version
     * check.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("CONTENT")
    public String content;

    @SerializedName("CREATE_DATE")
    public String createDate;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    public NoteGroup() {
    }

    /**
     * Takes the columns in table order, the order NoteGroupDao.readEntity passes them.
     */
    public NoteGroup(long id, String content, String createDate, int rowVersion, int opType) {
        this.id = id;
        this.content = content;
        this.createDate = createDate;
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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

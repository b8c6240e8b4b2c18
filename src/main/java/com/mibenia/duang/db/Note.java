/*
 * Holds one note row as public fields with accessors. NoteDao builds it through the eight-argument
 * constructor or the setters and reads it back through the getters when binding. Each
 * @SerializedName key equals its column name in the NOTE table, so Gson JSON and the database
 * share the same names. The row-version and op-type accessors implement SyncableEntity, so sync
 * code written against that interface can handle notes.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "NOTE": a note of the daily notes (status 0 live, 1 deleted).
 */
public class Note implements Serializable, SyncableEntity {

    /**
     * Fixed serialization version, so changed fields must stay compatible with instances
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("CONTENT")
    public String content;

    /**
     * imgUrl is stored as nullable TEXT, and a null value stays null through a save and a reload.
     */
    @SerializedName("IMG_URL")
    public String imgUrl;

    /**
     * A primitive int, stored in a NOT NULL column; its default is 0.
     */
    @SerializedName("STATUS")
    public int status;

    @SerializedName("CREATE_DATE")
    public String createDate;

    @SerializedName("UPDATE_DATE")
    public String updateDate;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    public Note() {
    }

    /**
     * Parameter order follows the NOTE columns, with status between imgUrl and createDate, which
     * is the order NoteDao.readEntity passes them.
     */
    public Note(long id, String content, String imgUrl, int status, String createDate, String updateDate, int rowVersion, int opType) {
        this.id = id;
        this.content = content;
        this.imgUrl = imgUrl;
        this.status = status;
        this.createDate = createDate;
        this.updateDate = updateDate;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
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

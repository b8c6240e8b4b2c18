/*
 * Holds one memo as a plain data object with two mappings: MemoDao reads and writes its fields to
 * the Memo table, and the @SerializedName annotations give Gson the JSON key for each field. Each
 * JSON key is the same string as the matching MemoDao column name, from _id through OP_TYPE, so a
 * memo's JSON and its row use the same names. rowVersion and opType are reached through overridden
 * getters and setters of SyncableEntity.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "Memo".
 */
public class Memo implements Serializable, SyncableEntity {

    /**
     * A fixed serialVersionUID lets Java serialization read a stored Memo back after a rebuild, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1;

    /**
     * A boxed Long, so an unsaved memo can have a null id; MemoDao then leaves _id unbound and
     * SQLite picks the id on insert.
     */
    @SerializedName("_id")
    public Long id;

    @SerializedName("content")
    public String mContent;

    @SerializedName("createdtime")
    public String mCreatedTime;

    @SerializedName("updatedtime")
    public String mUpdatedTime;

    @SerializedName("hash")
    public String mHash;

    /**
     * int fields start at 0 when the no-argument constructor is used. They map to NOT NULL columns
     * in MemoDao.
     */
    @SerializedName("orderid")
    public int mOrder;

    @SerializedName("lastsynctime")
    public String mLastSyncTime;

    @SerializedName("status")
    public String mStatus;

    @SerializedName("guid")
    public String mGuid;

    @SerializedName("enid")
    public String mEnid;

    @SerializedName("wallid")
    public String mWallId;

    @SerializedName("attributes")
    public String mAttributes;

    @SerializedName("cursorposition")
    public int mCursorPosition;

    @SerializedName("syncstatus")
    public int mSyncStatus;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    /**
     * Leaves every reference field null and every int 0. Gson can use this constructor before it
     * fills the fields from JSON.
     */
    public Memo() {
    }

    /**
     * Parameter order is the column ordinal order that MemoDao.readEntity uses, from id at 0 to
     * opType at 15.
     */
    public Memo(Long id, String mContent, String mCreatedTime, String mUpdatedTime, String mHash, int mOrder, String mLastSyncTime, String mStatus, String mGuid, String mEnid, String mWallId, String mAttributes, int mCursorPosition, int mSyncStatus, int rowVersion, int opType) {
        this.id = id;
        this.mContent = mContent;
        this.mCreatedTime = mCreatedTime;
        this.mUpdatedTime = mUpdatedTime;
        this.mHash = mHash;
        this.mOrder = mOrder;
        this.mLastSyncTime = mLastSyncTime;
        this.mStatus = mStatus;
        this.mGuid = mGuid;
        this.mEnid = mEnid;
        this.mWallId = mWallId;
        this.mAttributes = mAttributes;
        this.mCursorPosition = mCursorPosition;
        this.mSyncStatus = mSyncStatus;
        this.rowVersion = rowVersion;
        this.opType = opType;
    }

    /**
     * The M-prefixed accessors below are the names MemoDao calls when binding and reading each
     * column.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMContent() {
        return mContent;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public String getMCreatedTime() {
        return mCreatedTime;
    }

    public void setMCreatedTime(String mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }

    public String getMUpdatedTime() {
        return mUpdatedTime;
    }

    public void setMUpdatedTime(String mUpdatedTime) {
        this.mUpdatedTime = mUpdatedTime;
    }

    public String getMHash() {
        return mHash;
    }

    public void setMHash(String mHash) {
        this.mHash = mHash;
    }

    public int getMOrder() {
        return mOrder;
    }

    public void setMOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public String getMLastSyncTime() {
        return mLastSyncTime;
    }

    public void setMLastSyncTime(String mLastSyncTime) {
        this.mLastSyncTime = mLastSyncTime;
    }

    public String getMStatus() {
        return mStatus;
    }

    public void setMStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getMGuid() {
        return mGuid;
    }

    public void setMGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public String getMEnid() {
        return mEnid;
    }

    public void setMEnid(String mEnid) {
        this.mEnid = mEnid;
    }

    public String getMWallId() {
        return mWallId;
    }

    public void setMWallId(String mWallId) {
        this.mWallId = mWallId;
    }

    public String getMAttributes() {
        return mAttributes;
    }

    public void setMAttributes(String mAttributes) {
        this.mAttributes = mAttributes;
    }

    public int getMCursorPosition() {
        return mCursorPosition;
    }

    public void setMCursorPosition(int mCursorPosition) {
        this.mCursorPosition = mCursorPosition;
    }

    public int getMSyncStatus() {
        return mSyncStatus;
    }

    public void setMSyncStatus(int mSyncStatus) {
        this.mSyncStatus = mSyncStatus;
    }

    /**
     * rowVersion and opType are stored in the ROW_VERSION and OP_TYPE columns, the same names that
     * DecDayDao uses.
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

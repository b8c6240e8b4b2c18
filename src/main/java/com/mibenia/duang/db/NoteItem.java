/*
 * Holds one NOTE_ITEM row, tied to its note by noteId and carrying a position, as a plain object
 * that NoteItemDao reads and writes and that Gson maps to JSON under keys equal to the column
 * names. styles is the stored string form beside a parsed NoteStyle that is never stored, and the
 * editor keeps its focus state on the same object. Row version and op type go through the
 * SyncableEntity overrides.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * Entity mapped to table "NOTE_ITEM": a row of a note (type 0 text, 1 image).
 */
public class NoteItem implements Serializable, SyncableEntity {

    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public long id;

    @SerializedName("NOTE_ID")
    public long noteId;

    @SerializedName("TYPE")
    public int type;

    /**
     * Starts as an empty string for objects made with the no-argument constructor; the full
     * constructor, and so readEntity, may still set it to null when the column is NULL.
     */
    @SerializedName("CONTENT")
    public String content = "";

    @SerializedName("STYLES")
    public String styles;

    @SerializedName("POSITION")
    public int position;

    @SerializedName("SYNC")
    public int sync;

    @SerializedName("ROW_VERSION")
    public int rowVersion;

    @SerializedName("OP_TYPE")
    public int opType;

    /** Not stored: the parsed form of styles, and the editor's focus. */
    public transient NoteStyle noteStyle = new NoteStyle();
    /**
     * transient keeps these fields out of Java serialization and, by Gson's default, out of JSON;
     * after Java deserialization noteStyle is null rather than a fresh NoteStyle, as field
     * initializers do not run for a deserialized object.
     */
    public transient boolean isFocurs;
    public transient int focursPosition;

    public NoteItem() {
    }

    /**
     * Takes the columns in table order, the order NoteItemDao.readEntity passes them.
     */
    public NoteItem(long id, long noteId, int type, String content, String styles, int position, int sync, int rowVersion, int opType) {
        this.id = id;
        this.noteId = noteId;
        this.type = type;
        this.content = content;
        this.styles = styles;
        this.position = position;
        this.sync = sync;
        this.rowVersion = rowVersion;
        this.opType = opType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStyles() {
        return styles;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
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

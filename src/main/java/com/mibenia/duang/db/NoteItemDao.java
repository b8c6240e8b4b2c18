/*
 * Maps NoteItem objects to NOTE_ITEM rows for greenDAO: createTable and dropTable manage the
 * table, the two bindValues overloads copy the nine stored fields into statement arguments, and
 * readKey and the readEntity pair rebuild a key or an item from a cursor row. Insert sets the new
 * row id on the item through updateKeyAfterInsert, which later updates and deletes by key rely on.
 * The transient editor fields of NoteItem have no column and never pass through here.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for NoteItem rows in table "NOTE_ITEM", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class NoteItemDao extends AbstractDao<NoteItem, Long> {

    public static final String TABLENAME = "NOTE_ITEM";

    /**
     * Properties of entity NoteItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals are the column positions used by readEntity's offsets; NoteId is a
         * plain long column, with no foreign key constraint in createTable.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property NoteId = new Property(1, long.class, "noteId", false, "NOTE_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Styles = new Property(4, String.class, "styles", false, "STYLES");
        public final static Property Position = new Property(5, int.class, "position", false, "POSITION");
        public final static Property Sync = new Property(6, int.class, "sync", false, "SYNC");
        public final static Property RowVersion = new Property(7, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(8, int.class, "opType", false, "OP_TYPE");
    }

    public NoteItemDao(DaoConfig config) {
        super(config);
    }

    public NoteItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated create do nothing rather than fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but CONTENT and STYLES is NOT NULL, matching the primitive fields that
        // always bind a value.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"NOTE_ID\" INTEGER NOT NULL ,"  + // 1: noteId
                "\"TYPE\" INTEGER NOT NULL ,"  + // 2: type
                "\"CONTENT\" TEXT,"  + // 3: content
                "\"STYLES\" TEXT,"  + // 4: styles
                "\"POSITION\" INTEGER NOT NULL ,"  + // 5: position
                "\"SYNC\" INTEGER NOT NULL ,"  + // 6: sync
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 7: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 8: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteItem entity) {
        // Cleared first so CONTENT or STYLES left unbound for a null string become NULL, not the
        // values of the item bound before on this statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getNoteId());
        stmt.bindLong(3, entity.getType());

        String content = entity.getContent();
        // A null content is stored as NULL, so an item saved with null reads back with null, not
        // the empty string the no-argument constructor would give.
        if (content != null) {
            stmt.bindString(4, content);
        }

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(5, styles);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getSync());
        stmt.bindLong(8, entity.getRowVersion());
        stmt.bindLong(9, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteItem entity) {
        // Mirrors the DatabaseStatement overload argument for argument; the two must change
        // together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getNoteId());
        stmt.bindLong(3, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(5, styles);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getSync());
        stmt.bindLong(8, entity.getRowVersion());
        stmt.bindLong(9, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id column is NOT NULL, so this always yields a value; offset is where this table's
        // columns start in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public NoteItem readEntity(Cursor cursor, int offset) {
        // With offset 0, content is read from column 3 and styles from 4; a query that puts five
        // other columns first passes offset 5, moving them to 8 and 9. isNull keeps a NULL column
        // as null.
        NoteItem entity = new NoteItem( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // noteId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // styles
            cursor.getInt(offset + 5), // position
            cursor.getInt(offset + 6), // sync
            cursor.getInt(offset + 7), // rowVersion
            cursor.getInt(offset + 8) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteItem entity, int offset) {
        // Overwrites every stored field of an existing item; its transient fields such as
        // noteStyle are left untouched.
        entity.setId(cursor.getLong(offset + 0));
        entity.setNoteId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStyles(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.getInt(offset + 5));
        entity.setSync(cursor.getInt(offset + 6));
        entity.setRowVersion(cursor.getInt(offset + 7));
        entity.setOpType(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteItem entity, long rowId) {
        // Sets the SQLite row id on the item and returns it as its key; an insert given row 40
        // leaves item.id at 40.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteItem entity) {
        // null comes back only for a null item; an unsaved item returns its id as it stands.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteItem entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing NoteItem objects in place.
        return true;
    }

}

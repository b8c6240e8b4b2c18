/*
 * Maps Note objects to rows of the NOTE table through greenDAO's AbstractDao, keyed by the long id
 * in _id. createTable and dropTable manage the schema. The base class calls bindValues to write an
 * entity into statement parameters, and readKey and readEntity to rebuild it. The NOT NULL status
 * column sits between the nullable text columns, so positions follow the Properties order rather
 * than column type, with bind position equal to ordinal plus one. Any column change must be made
 * in Properties, createTable, both bindValues overloads and both readEntity methods.
 * updateKeyAfterInsert copies the new row id onto the entity.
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
 * DAO for Note rows in table "NOTE", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class NoteDao extends AbstractDao<Note, Long> {

    /**
     * Used inside double quotes in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "NOTE";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(2, String.class, "imgUrl", false, "IMG_URL");
        /**
         * Status sits at ordinal 3, so it is read at offset+3 and bound at position 4, between the
         * text columns.
         */
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property CreateDate = new Property(4, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(5, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property RowVersion = new Property(6, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(7, int.class, "opType", false, "OP_TYPE");
    }

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run on a database that already has the table; without it,
        // execSQL fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns allow NULL to match their String fields, and the integer columns are NOT
        // NULL because their fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"CONTENT\" TEXT,"  + // 1: content
                "\"IMG_URL\" TEXT,"  + // 2: imgUrl
                "\"STATUS\" INTEGER NOT NULL ,"  + // 3: status
                "\"CREATE_DATE\" TEXT,"  + // 4: createDate
                "\"UPDATE_DATE\" TEXT,"  + // 5: updateDate
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 6: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 7: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        // Resets every parameter to NULL, so a skipped null string below is stored as NULL instead
        // of a value left from an earlier entity on the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String imgUrl = entity.getImgUrl();
        // A null image URL is left unbound, so the column gets NULL.
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
        // Bound unconditionally between the optional strings; position 4 is Status at ordinal 3.
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
        stmt.bindLong(7, entity.getRowVersion());
        stmt.bindLong(8, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement, so
        // the two must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
        stmt.bindLong(7, entity.getRowVersion());
        stmt.bindLong(8, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first of this entity's columns, counted from offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // offset is where the note's columns start in the cursor. isNull keeps NULL text columns
        // as Java null, while status is read at offset+3 between them.
        Note entity = new Note( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgUrl
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // updateDate
            cursor.getInt(offset + 6), // rowVersion
            cursor.getInt(offset + 7) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Rewrites every field of an existing object, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImgUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRowVersion(cursor.getInt(offset + 6));
        entity.setOpType(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Puts the row id that SQLite assigned onto the note and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity) {
        // Null only for a null entity; an unsaved note still reports its id of 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Note entity) {
        // A primitive long key can never be null, so presence cannot be tested and every call
        // throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update stored notes.
        return true;
    }

}

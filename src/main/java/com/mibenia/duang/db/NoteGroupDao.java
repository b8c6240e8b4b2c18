/*
 * Maps NoteGroup objects to NOTE_GROUP rows for greenDAO: createTable and dropTable manage the
 * table, the bindValues overloads turn an entity into statement arguments, and readKey and
 * readEntity turn a cursor row back into a key or an entity. After an insert the new row id is
 * written back into the entity, so the same object can then be updated or deleted by key. No state
 * is kept here beyond what AbstractDao holds.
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
 * DAO for NoteGroup rows in table "NOTE_GROUP", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class NoteGroupDao extends AbstractDao<NoteGroup, Long> {

    public static final String TABLENAME = "NOTE_GROUP";

    /**
     * Properties of entity NoteGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, the number readEntity adds to its offset;
         * the fourth marks Id as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property CreateDate = new Property(2, String.class, "createDate", false, "CREATE_DATE");
        public final static Property RowVersion = new Property(3, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(4, int.class, "opType", false, "OP_TYPE");
    }

    public NoteGroupDao(DaoConfig config) {
        super(config);
    }

    public NoteGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ROW_VERSION and OP_TYPE are NOT NULL since their fields are primitive ints that always
        // bind a value, while CONTENT and CREATE_DATE may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"CONTENT\" TEXT,"  + // 1: content
                "\"CREATE_DATE\" TEXT,"  + // 2: createDate
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 3: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 4: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteGroup entity) {
        // Clearing first leaves each skipped argument as NULL; without it a null content or date
        // would keep the value bound for the previous entity when the statement is reused.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        // A null string is left unbound instead of being passed to bindString, so it is stored as
        // SQL NULL.
        if (content != null) {
            stmt.bindString(2, content);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }
        stmt.bindLong(4, entity.getRowVersion());
        stmt.bindLong(5, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteGroup entity) {
        // Same binding as the DatabaseStatement overload, for the platform statement type; a
        // column change has to be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }
        stmt.bindLong(4, entity.getRowVersion());
        stmt.bindLong(5, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so the result is never null here; offset is the index of
        // this entity's first column in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public NoteGroup readEntity(Cursor cursor, int offset) {
        // isNull is checked first so a NULL column becomes null in the entity; the int columns are
        // read directly as they cannot be NULL.
        NoteGroup entity = new NoteGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createDate
            cursor.getInt(offset + 3), // rowVersion
            cursor.getInt(offset + 4) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteGroup entity, int offset) {
        // Fills an existing object in place from the same columns, for reusing an instance rather
        // than building a new one.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRowVersion(cursor.getInt(offset + 3));
        entity.setOpType(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteGroup entity, long rowId) {
        // Writes the id SQLite assigned into the entity and returns it as its key; an insert that
        // gets row 12 leaves entity.id at 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteGroup entity) {
        // Returns null only for a null entity; any other entity gives its id, boxed, even when it
        // is still 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteGroup entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO apply updates and refreshes to existing NoteGroup objects.
        return true;
    }

}

/*
 * Maps MemoTodoRecord objects to rows of the memotodorecord table through greenDAO's AbstractDao,
 * keyed by the long id in _id. Schema setup and teardown go through createTable and dropTable. The
 * base class calls bindValues to write an entity into statement parameters, and readKey and
 * readEntity to rebuild it from a cursor. All of these follow the Properties order, with bind
 * position equal to ordinal plus one, so changing a column means editing every one of them.
 * updateKeyAfterInsert stores the id of a newly inserted row on the entity.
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
 * DAO for MemoTodoRecord rows in table "memotodorecord", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class MemoTodoRecordDao extends AbstractDao<MemoTodoRecord, Long> {

    public static final String TABLENAME = "memotodorecord";

    /**
     * Properties of entity MemoTodoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give cursor offsets: ExcuteDate, at ordinal 4, is read at offset+4 and bound at
         * position 5.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * A non-null long stored without any foreign-key constraint, so a record can point at an
         * id that has no row.
         */
        public final static Property TodoId = new Property(1, long.class, "todoId", false, "TODO_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property ExcuteDate = new Property(4, String.class, "excuteDate", false, "EXCUTE_DATE");
        public final static Property RowVersion = new Property(5, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(6, int.class, "opType", false, "OP_TYPE");
    }

    public MemoTodoRecordDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns the CREATE into a no-op on an existing table; without it, execSQL
        // fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three TEXT columns accept NULL like their String fields, and every INTEGER column is
        // NOT NULL because its field is primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"memotodorecord\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"TODO_ID\" INTEGER NOT NULL ,"  + // 1: todoId
                "\"CONTENT\" TEXT,"  + // 2: content
                "\"CREATE_DATE\" TEXT,"  + // 3: createDate
                "\"EXCUTE_DATE\" TEXT,"  + // 4: excuteDate
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 5: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 6: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodorecord\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodoRecord entity) {
        // Resets all parameters to NULL first, so the string columns skipped below become NULL
        // instead of keeping values from an earlier bind on the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTodoId());

        String content = entity.getContent();
        // A null string is skipped and stays NULL from clearBindings.
        if (content != null) {
            stmt.bindString(3, content);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(5, excuteDate);
        }
        stmt.bindLong(6, entity.getRowVersion());
        stmt.bindLong(7, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodoRecord entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement, so both must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTodoId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(5, excuteDate);
        }
        stmt.bindLong(6, entity.getRowVersion());
        stmt.bindLong(7, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id sits at the first column of this entity, counted from offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodoRecord readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, which may hold other columns
        // before it. isNull turns SQL NULL into Java null for the text fields.
        MemoTodoRecord entity = new MemoTodoRecord( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // todoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // excuteDate
            cursor.getInt(offset + 5), // rowVersion
            cursor.getInt(offset + 6) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodoRecord entity, int offset) {
        // Overwrites every field of an existing object from the same cursor positions that the
        // constructing readEntity uses.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTodoId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExcuteDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRowVersion(cursor.getInt(offset + 5));
        entity.setOpType(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodoRecord entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodoRecord entity) {
        // Null only for a null entity; an unsaved entity reports its default id of 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodoRecord entity) {
        // The primitive long id cannot be null, so presence cannot be told apart and the call
        // always throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to update stored records.
        return true;
    }

}

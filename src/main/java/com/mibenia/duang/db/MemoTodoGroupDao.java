/*
 * Maps MemoTodoGroup objects to rows of the memotodogroup table through greenDAO's AbstractDao,
 * keyed by the long id in column _id. createTable and dropTable manage the schema. The base class
 * calls bindValues to turn an entity into statement parameters, and readKey and readEntity to
 * rebuild it from a cursor. Properties ordinals, cursor offsets and bind positions all follow one
 * column order, with bind position equal to ordinal plus one, so any column change must be made in
 * every one of them. After an insert, updateKeyAfterInsert writes the new row id back into the
 * entity.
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
 * DAO for MemoTodoGroup rows in table "memotodogroup", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class MemoTodoGroupDao extends AbstractDao<MemoTodoGroup, Long> {

    public static final String TABLENAME = "memotodogroup";

    /**
     * Properties of entity MemoTodoGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is both the cursor offset and the bind position minus one: Status, at
         * ordinal 4, is read at offset+4 and bound at position 5. The true flag marks Id as the
         * primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property OrderNum = new Property(5, int.class, "orderNum", false, "ORDER_NUM");
        public final static Property RowVersion = new Property(6, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(7, int.class, "opType", false, "OP_TYPE");
    }

    public MemoTodoGroupDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT columns allow NULL to match the String fields, while the INTEGER columns are NOT
        // NULL because their fields are primitives and always hold a value.
        db.execSQL("CREATE TABLE " + constraint + "\"memotodogroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"CONTENT\" TEXT,"  + // 1: content
                "\"COLOR\" TEXT,"  + // 2: color
                "\"CREATE_DATE\" TEXT,"  + // 3: createDate
                "\"STATUS\" INTEGER NOT NULL ,"  + // 4: status
                "\"ORDER_NUM\" INTEGER NOT NULL ,"  + // 5: orderNum
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 6: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 7: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodogroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodoGroup entity) {
        // Clearing first resets every parameter to NULL, so a null string skipped below is stored
        // as NULL instead of keeping a value bound earlier on this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        // A null content is left unbound, which after clearBindings writes SQL NULL into the
        // nullable TEXT column.
        if (content != null) {
            stmt.bindString(2, content);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getOrderNum());
        stmt.bindLong(7, entity.getRowVersion());
        stmt.bindLong(8, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodoGroup entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement, so
        // the two must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getOrderNum());
        stmt.bindLong(7, entity.getRowVersion());
        stmt.bindLong(8, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is _id, the first of this entity's columns counted from offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodoGroup readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor, so the same code can read
        // a row whose columns follow other tables' columns. The isNull checks keep SQL NULL text
        // as Java null.
        MemoTodoGroup entity = new MemoTodoGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.getInt(offset + 4), // status
            cursor.getInt(offset + 5), // orderNum
            cursor.getInt(offset + 6), // rowVersion
            cursor.getInt(offset + 7) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodoGroup entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setOrderNum(cursor.getInt(offset + 5));
        entity.setRowVersion(cursor.getInt(offset + 6));
        entity.setOpType(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodoGroup entity, long rowId) {
        // rowId is the id SQLite gave the new row, and storing it keeps the object matching that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodoGroup entity) {
        // Returns null only for a null entity; an entity that was never stored still reports its
        // id, which is 0 by default.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodoGroup entity) {
        // A primitive long id can never be null, so there is no absent-key state to test, and
        // every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored MemoTodoGroup rows may be updated.
        return true;
    }

}

/*
 * Maps MemoTodo objects to rows of memotodo for greenDAO. Properties names the thirteen columns,
 * createTable and dropTable manage the table, the two bindValues overloads fill insert and update
 * statements, and the two readEntity forms and readKey rebuild objects from a cursor. For every
 * column, ordinal n in Properties is cursor offset n and statement index n+1, so a column has to
 * be added or moved in all of these places at once. The table name is lower case, unlike the
 * upper-case column names, and is quoted in both SQL strings.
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
 * DAO for MemoTodo rows in table "memotodo", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class MemoTodoDao extends AbstractDao<MemoTodo, Long> {

    /**
     * Lower case, and matched by the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "memotodo";

    /**
     * Properties of entity MemoTodo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 give the cursor offsets read in readEntity; Id alone is the primary key
         * and maps to "_id".
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "GROUP_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property CreateDate = new Property(4, String.class, "createDate", false, "CREATE_DATE");
        public final static Property StartDate = new Property(5, String.class, "startDate", false, "START_DATE");
        public final static Property UpdateDate = new Property(6, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property ExcuteDate = new Property(7, String.class, "excuteDate", false, "EXCUTE_DATE");
        public final static Property RepeatType = new Property(8, int.class, "repeatType", false, "REPEAT_TYPE");
        /**
         * Example: RepeatRule has ordinal 9, so it is read at offset + 9 and bound at index 10.
         */
        public final static Property RepeatRule = new Property(9, String.class, "repeatRule", false, "REPEAT_RULE");
        public final static Property OrderNum = new Property(10, int.class, "orderNum", false, "ORDER_NUM");
        public final static Property RowVersion = new Property(11, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(12, int.class, "opType", false, "OP_TYPE");
    }

    public MemoTodoDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Without ifNotExists, running this on an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Six nullable TEXT columns hold content, the four dates and repeatRule. The seven INTEGER
        // columns are NOT NULL, and _id is AUTOINCREMENT.
        db.execSQL("CREATE TABLE " + constraint + "\"memotodo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"GROUP_ID\" INTEGER NOT NULL ,"  + // 1: groupId
                "\"CONTENT\" TEXT,"  + // 2: content
                "\"STATUS\" INTEGER NOT NULL ,"  + // 3: status
                "\"CREATE_DATE\" TEXT,"  + // 4: createDate
                "\"START_DATE\" TEXT,"  + // 5: startDate
                "\"UPDATE_DATE\" TEXT,"  + // 6: updateDate
                "\"EXCUTE_DATE\" TEXT,"  + // 7: excuteDate
                "\"REPEAT_TYPE\" INTEGER NOT NULL ,"  + // 8: repeatType
                "\"REPEAT_RULE\" TEXT,"  + // 9: repeatRule
                "\"ORDER_NUM\" INTEGER NOT NULL ,"  + // 10: orderNum
                "\"ROW_VERSION\" INTEGER NOT NULL ,"  + // 11: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 12: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodo entity) {
        // Cleared first because the statement is reused: a null String below is not bound, and
        // only the clearing makes it NULL rather than the previous row's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        // Each nullable String is bound only when it is non-null; the integer fields are always
        // bound.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // STATUS is NOT NULL, so status is bound whatever its value.
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(6, startDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(7, updateDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(8, excuteDate);
        }
        stmt.bindLong(9, entity.getRepeatType());

        // Example: a MemoTodo with repeatRule null leaves index 10 unbound, so REPEAT_RULE is
        // stored as NULL and read back as null.
        String repeatRule = entity.getRepeatRule();
        if (repeatRule != null) {
            stmt.bindString(10, repeatRule);
        }
        // The last three fields are NOT NULL integers and are bound at 11, 12 and 13 whatever
        // their values.
        stmt.bindLong(11, entity.getOrderNum());
        stmt.bindLong(12, entity.getRowVersion());
        stmt.bindLong(13, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodo entity) {
        // Same bindings as the DatabaseStatement overload above, for greenDAO paths that use the
        // platform SQLiteStatement; the two must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(6, startDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(7, updateDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(8, excuteDate);
        }
        stmt.bindLong(9, entity.getRepeatType());

        String repeatRule = entity.getRepeatRule();
        if (repeatRule != null) {
            stmt.bindString(10, repeatRule);
        }
        stmt.bindLong(11, entity.getOrderNum());
        stmt.bindLong(12, entity.getRowVersion());
        stmt.bindLong(13, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodo readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull, so NULL gives null; the integer columns, all NOT
        // NULL, are read with getInt.
        MemoTodo entity = new MemoTodo( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // startDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // updateDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // excuteDate
            cursor.getInt(offset + 8), // repeatType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // repeatRule
            cursor.getInt(offset + 10), // orderNum
            cursor.getInt(offset + 11), // rowVersion
            cursor.getInt(offset + 12) // opType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodo entity, int offset) {
        // Refreshes an existing object in place with the same offsets; memoTodoGroup is left as it
        // was.
        entity.setId(cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExcuteDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRepeatType(cursor.getInt(offset + 8));
        entity.setRepeatRule(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrderNum(cursor.getInt(offset + 10));
        entity.setRowVersion(cursor.getInt(offset + 11));
        entity.setOpType(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodo entity, long rowId) {
        // Puts the new row id into the entity, so the object can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodo entity) {
        // With a primitive id, every non-null entity yields a key, 0 if it was never inserted; the
        // result is null only for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodo entity) {
        // Any greenDAO path that calls hasKey fails with this exception for MemoTodo.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh MemoTodo objects in place.
        return true;
    }

}

/*
 * Maps MemoWidget objects to rows of the memowidget table through greenDAO's AbstractDao, keyed by
 * _id. All three columns are NOT NULL integers, so binding and reading need no null handling, and
 * each uses the same Properties order, with bind position equal to ordinal plus one.
 * updateKeyAfterInsert writes the id of a new row back onto the entity.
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
 * DAO for MemoWidget rows in table "memowidget", keyed by a primitive long id, in the pattern of DecDayDao: the
 * column order is the same in Properties, createTable, both bindValues overloads and readEntity.
 */
public class MemoWidgetDao extends AbstractDao<MemoWidget, Long> {

    public static final String TABLENAME = "memowidget";

    /**
     * Properties of entity MemoWidget.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * WidgetId is an int field but is declared here with ordinal 2, so it is read with getInt
         * at offset+2 and bound at position 3.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property MemoId = new Property(1, long.class, "memoId", false, "MEMO_ID");
        public final static Property WidgetId = new Property(2, int.class, "widgetId", false, "WIDGET_ID");
    }

    public MemoWidgetDao(DaoConfig config) {
        super(config);
    }

    public MemoWidgetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call harmless on an existing table; otherwise execSQL fails
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is unique beyond _id, so the same memo or widget id can appear in several
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"memowidget\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"  + // 0: id
                "\"MEMO_ID\" INTEGER NOT NULL ,"  + // 1: memoId
                "\"WIDGET_ID\" INTEGER NOT NULL );"); // 2: widgetId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memowidget\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoWidget entity) {
        // Clears any values left from an earlier use of the reused statement before all three are
        // bound again.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());
        // The int widget id is widened to long for bindLong and read back with getInt.
        stmt.bindLong(3, entity.getWidgetId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoWidget entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());
        stmt.bindLong(3, entity.getWidgetId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the first column of this entity at offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoWidget readEntity(Cursor cursor, int offset) {
        // Reads three NOT NULL integer columns starting at offset, so no isNull check is needed.
        MemoWidget entity = new MemoWidget( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // memoId
            cursor.getInt(offset + 2) // widgetId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoWidget entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setMemoId(cursor.getLong(offset + 1));
        entity.setWidgetId(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoWidget entity, long rowId) {
        // Stores the row id that SQLite assigned so the object matches its new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoWidget entity) {
        // Returns null only when the entity is null; otherwise returns the id, even the default 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoWidget entity) {
        // A primitive long key is never null, so this cannot report absence and always throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update stored rows.
        return true;
    }

}

/*
 * Maps DecDay objects to rows of the DEC_DAY SQLite table and back, for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * prepared insert or update statement, and readKey and both readEntity methods turn a cursor row
 * back into a key or an entity. All of them share one fixed column order, given by the ordinals in
 * Properties, so the schema, the bind positions and the cursor offsets must change together. After
 * an insert, updateKeyAfterInsert copies the new row id into the entity.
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
 * The key type is the boxed Long, while the Id property below is declared long.class, so readKey
 * and getKey return a boxed value.
 */
public class DecDayDao extends AbstractDao<DecDay, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DEC_DAY";

    /**
     * Properties of entity DecDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It is used as the cursor offset in readEntity
         * and, plus one, as the bind position in bindValues. For example, Title has ordinal 1, so
         * it is read at offset + 1 and bound at position 2. The true in Id marks the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property BgColor = new Property(3, String.class, "bgColor", false, "BG_COLOR");
        public final static Property BgContent = new Property(4, String.class, "bgContent", false, "BG_CONTENT");
        public final static Property BgType = new Property(5, int.class, "bgType", false, "BG_TYPE");
        public final static Property TargetDate = new Property(6, String.class, "targetDate", false, "TARGET_DATE");
        public final static Property RepeatType = new Property(7, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property CardType = new Property(8, int.class, "cardType", false, "CARD_TYPE");
        public final static Property Sync = new Property(9, int.class, "sync", false, "SYNC");
        public final static Property OrderNum = new Property(10, int.class, "orderNum", false, "ORDER_NUM");
        public final static Property RowVersion = new Property(11, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(12, int.class, "opType", false, "OP_TYPE");
    }


    public DecDayDao(DaoConfig config) {
        super(config);
    }
    
    public DecDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "DEC_DAY", so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every INTEGER column is NOT NULL, which is why readEntity reads them with getInt and no
        // null check; only the TEXT columns can hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEC_DAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"BG_COLOR\" TEXT," + // 3: bgColor
                "\"BG_CONTENT\" TEXT," + // 4: bgContent
                "\"BG_TYPE\" INTEGER NOT NULL ," + // 5: bgType
                "\"TARGET_DATE\" TEXT," + // 6: targetDate
                "\"REPEAT_TYPE\" INTEGER NOT NULL ," + // 7: repeatType
                "\"CARD_TYPE\" INTEGER NOT NULL ," + // 8: cardType
                "\"SYNC\" INTEGER NOT NULL ," + // 9: sync
                "\"ORDER_NUM\" INTEGER NOT NULL ," + // 10: orderNum
                "\"ROW_VERSION\" INTEGER NOT NULL ," + // 11: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 12: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEC_DAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DecDay entity) {
        // The statement may be reused across entities. Clearing first resets every parameter to
        // NULL, so a field skipped below because it is null is stored as NULL rather than keeping
        // the previous entity's value.
        stmt.clearBindings();
        // Id is bound at position 1 on every call, with no null check.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        // A null string is not bound, which leaves the parameter NULL after clearBindings above.
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }
 
        String bgContent = entity.getBgContent();
        if (bgContent != null) {
            stmt.bindString(5, bgContent);
        }
        // int values are widened to long for bindLong; the column is declared INTEGER NOT NULL.
        stmt.bindLong(6, entity.getBgType());
 
        String targetDate = entity.getTargetDate();
        if (targetDate != null) {
            stmt.bindString(7, targetDate);
        }
        stmt.bindLong(8, entity.getRepeatType());
        stmt.bindLong(9, entity.getCardType());
        stmt.bindLong(10, entity.getSync());
        stmt.bindLong(11, entity.getOrderNum());
        stmt.bindLong(12, entity.getRowVersion());
        // Position 13 is the last column, opType, whose ordinal is 12 plus one.
        stmt.bindLong(13, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DecDay entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's own SQLiteStatement;
        // the two bodies must stay identical in order and positions.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }
 
        String bgContent = entity.getBgContent();
        if (bgContent != null) {
            stmt.bindString(5, bgContent);
        }
        stmt.bindLong(6, entity.getBgType());
 
        String targetDate = entity.getTargetDate();
        if (targetDate != null) {
            stmt.bindString(7, targetDate);
        }
        stmt.bindLong(8, entity.getRepeatType());
        stmt.bindLong(9, entity.getCardType());
        stmt.bindLong(10, entity.getSync());
        stmt.bindLong(11, entity.getOrderNum());
        stmt.bindLong(12, entity.getRowVersion());
        stmt.bindLong(13, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at the row's starting offset with no null check, since _id is declared NOT
        // NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DecDay readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order. The offset lets the entity's columns begin partway along
        // the cursor row; with offset 5, for example, id is column 5 and title is column 6.
        DecDay entity = new DecDay( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bgColor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bgContent
            cursor.getInt(offset + 5), // bgType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetDate
            cursor.getInt(offset + 7), // repeatType
            cursor.getInt(offset + 8), // cardType
            cursor.getInt(offset + 9), // sync
            cursor.getInt(offset + 10), // orderNum
            cursor.getInt(offset + 11), // rowVersion
            cursor.getInt(offset + 12) // opType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DecDay entity, int offset) {
        // Overwrites an existing instance in place, using the same offsets as the readEntity
        // above, so both must change together.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBgContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBgType(cursor.getInt(offset + 5));
        entity.setTargetDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRepeatType(cursor.getInt(offset + 7));
        entity.setCardType(cursor.getInt(offset + 8));
        entity.setSync(cursor.getInt(offset + 9));
        entity.setOrderNum(cursor.getInt(offset + 10));
        entity.setRowVersion(cursor.getInt(offset + 11));
        entity.setOpType(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DecDay entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowId returned by the insert is the new _id.
        // It is stored on the entity and also returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DecDay entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DecDay entity) {
        // Every call throws UnsupportedOperationException, so this method cannot be used to test
        // whether a DecDay has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that DecDay instances may be changed in place, as the
        // three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}

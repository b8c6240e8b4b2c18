/*
 * Maps Memo objects to rows of the Memo SQLite table and back, for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues copies a memo into a prepared statement,
 * and readKey and both readEntity methods rebuild a key or a memo from a cursor row. Unlike the
 * integer columns, the id is nullable here: it is bound only when present and read with a null
 * check, so a memo without an id gets one from SQLite on insert. Properties ordinals, bind
 * positions and cursor offsets share one column order and must be changed together.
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
 * Keyed by Long, the same boxed type as Memo.id, so a missing key is simply null.
 */
public class MemoDao extends AbstractDao<Memo, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "Memo";

    /**
     * Properties of entity Memo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is declared Long.class (nullable), and the column names are lower-case strings equal
         * to Memo's JSON keys. Ordinal plus one gives the bind position: MContent, ordinal 1, is
         * bound at 2 and read at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MContent = new Property(1, String.class, "mContent", false, "content");
        public final static Property MCreatedTime = new Property(2, String.class, "mCreatedTime", false, "createdtime");
        public final static Property MUpdatedTime = new Property(3, String.class, "mUpdatedTime", false, "updatedtime");
        public final static Property MHash = new Property(4, String.class, "mHash", false, "hash");
        public final static Property MOrder = new Property(5, int.class, "mOrder", false, "orderid");
        public final static Property MLastSyncTime = new Property(6, String.class, "mLastSyncTime", false, "lastsynctime");
        public final static Property MStatus = new Property(7, String.class, "mStatus", false, "status");
        public final static Property MGuid = new Property(8, String.class, "mGuid", false, "guid");
        public final static Property MEnid = new Property(9, String.class, "mEnid", false, "enid");
        public final static Property MWallId = new Property(10, String.class, "mWallId", false, "wallid");
        public final static Property MAttributes = new Property(11, String.class, "mAttributes", false, "attributes");
        public final static Property MCursorPosition = new Property(12, int.class, "mCursorPosition", false, "cursorposition");
        public final static Property MSyncStatus = new Property(13, int.class, "mSyncStatus", false, "syncstatus");
        public final static Property RowVersion = new Property(14, int.class, "rowVersion", false, "ROW_VERSION");
        public final static Property OpType = new Property(15, int.class, "opType", false, "OP_TYPE");
    }


    public MemoDao(DaoConfig config) {
        super(config);
    }
    
    public MemoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "Memo", so it
        // does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL. As an INTEGER PRIMARY KEY, a NULL id on insert makes SQLite choose
        // the next id, and AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        // The INTEGER columns are NOT NULL, so readEntity reads them with no null check.
        db.execSQL("CREATE TABLE " + constraint + "\"Memo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"content\" TEXT," + // 1: mContent
                "\"createdtime\" TEXT," + // 2: mCreatedTime
                "\"updatedtime\" TEXT," + // 3: mUpdatedTime
                "\"hash\" TEXT," + // 4: mHash
                "\"orderid\" INTEGER NOT NULL ," + // 5: mOrder
                "\"lastsynctime\" TEXT," + // 6: mLastSyncTime
                "\"status\" TEXT," + // 7: mStatus
                "\"guid\" TEXT," + // 8: mGuid
                "\"enid\" TEXT," + // 9: mEnid
                "\"wallid\" TEXT," + // 10: mWallId
                "\"attributes\" TEXT," + // 11: mAttributes
                "\"cursorposition\" INTEGER NOT NULL ," + // 12: mCursorPosition
                "\"syncstatus\" INTEGER NOT NULL ," + // 13: mSyncStatus
                "\"ROW_VERSION\" INTEGER NOT NULL ," + // 14: rowVersion
                "\"OP_TYPE\" INTEGER NOT NULL );"); // 15: opType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Memo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Memo entity) {
        // The statement may be reused across entities. Clearing resets every parameter to NULL, so
        // each null field skipped below is stored as NULL rather than keeping the previous memo's
        // value.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, which lets SQLite assign the id on insert;
        // updateKeyAfterInsert then copies that id back into the memo.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mContent = entity.getMContent();
        // A null string is not bound and stays NULL in the row.
        if (mContent != null) {
            stmt.bindString(2, mContent);
        }
 
        String mCreatedTime = entity.getMCreatedTime();
        if (mCreatedTime != null) {
            stmt.bindString(3, mCreatedTime);
        }
 
        String mUpdatedTime = entity.getMUpdatedTime();
        if (mUpdatedTime != null) {
            stmt.bindString(4, mUpdatedTime);
        }
 
        String mHash = entity.getMHash();
        if (mHash != null) {
            stmt.bindString(5, mHash);
        }
        // mOrder is an int widened to long, bound at position 6 for the orderid column.
        stmt.bindLong(6, entity.getMOrder());
 
        String mLastSyncTime = entity.getMLastSyncTime();
        if (mLastSyncTime != null) {
            stmt.bindString(7, mLastSyncTime);
        }
 
        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(8, mStatus);
        }
 
        String mGuid = entity.getMGuid();
        if (mGuid != null) {
            stmt.bindString(9, mGuid);
        }
 
        String mEnid = entity.getMEnid();
        if (mEnid != null) {
            stmt.bindString(10, mEnid);
        }
 
        String mWallId = entity.getMWallId();
        if (mWallId != null) {
            stmt.bindString(11, mWallId);
        }
 
        String mAttributes = entity.getMAttributes();
        if (mAttributes != null) {
            stmt.bindString(12, mAttributes);
        }
        // Positions 13 to 16 are the last four integer columns, ordinals 12 to 15 plus one; opType
        // at 16 is the final column.
        stmt.bindLong(13, entity.getMCursorPosition());
        stmt.bindLong(14, entity.getMSyncStatus());
        stmt.bindLong(15, entity.getRowVersion());
        stmt.bindLong(16, entity.getOpType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Memo entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's own SQLiteStatement;
        // the two bodies must stay identical in order and positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(2, mContent);
        }
 
        String mCreatedTime = entity.getMCreatedTime();
        if (mCreatedTime != null) {
            stmt.bindString(3, mCreatedTime);
        }
 
        String mUpdatedTime = entity.getMUpdatedTime();
        if (mUpdatedTime != null) {
            stmt.bindString(4, mUpdatedTime);
        }
 
        String mHash = entity.getMHash();
        if (mHash != null) {
            stmt.bindString(5, mHash);
        }
        stmt.bindLong(6, entity.getMOrder());
 
        String mLastSyncTime = entity.getMLastSyncTime();
        if (mLastSyncTime != null) {
            stmt.bindString(7, mLastSyncTime);
        }
 
        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(8, mStatus);
        }
 
        String mGuid = entity.getMGuid();
        if (mGuid != null) {
            stmt.bindString(9, mGuid);
        }
 
        String mEnid = entity.getMEnid();
        if (mEnid != null) {
            stmt.bindString(10, mEnid);
        }
 
        String mWallId = entity.getMWallId();
        if (mWallId != null) {
            stmt.bindString(11, mWallId);
        }
 
        String mAttributes = entity.getMAttributes();
        if (mAttributes != null) {
            stmt.bindString(12, mAttributes);
        }
        stmt.bindLong(13, entity.getMCursorPosition());
        stmt.bindLong(14, entity.getMSyncStatus());
        stmt.bindLong(15, entity.getRowVersion());
        stmt.bindLong(16, entity.getOpType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The null check lets a row whose _id is NULL yield a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Memo readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, matching the Memo constructor's parameter order. The
        // offset lets the memo's columns begin partway along the cursor row; with offset 2, for
        // example, id is column 2 and content is column 3.
        Memo entity = new Memo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mContent
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mCreatedTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mUpdatedTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mHash
            cursor.getInt(offset + 5), // mOrder
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mLastSyncTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mGuid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mEnid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mWallId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mAttributes
            cursor.getInt(offset + 12), // mCursorPosition
            cursor.getInt(offset + 13), // mSyncStatus
            cursor.getInt(offset + 14), // rowVersion
            cursor.getInt(offset + 15) // opType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Memo entity, int offset) {
        // Overwrites an existing memo in place with the same offsets as the readEntity above; the
        // two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMCreatedTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMUpdatedTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMHash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMOrder(cursor.getInt(offset + 5));
        entity.setMLastSyncTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMGuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMEnid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMWallId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMAttributes(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMCursorPosition(cursor.getInt(offset + 12));
        entity.setMSyncStatus(cursor.getInt(offset + 13));
        entity.setRowVersion(cursor.getInt(offset + 14));
        entity.setOpType(cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Memo entity, long rowId) {
        // rowId is the new _id, because _id is an INTEGER PRIMARY KEY. It is stored on the memo so
        // later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Memo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Memo entity) {
        // A memo counts as having a key only when its id is non-null; a new memo with a null id
        // does not.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Memo instances may be changed in place, as the
        // three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}

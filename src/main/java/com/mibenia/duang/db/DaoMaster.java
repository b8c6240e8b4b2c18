/*
 * Sets up the greenDAO schema at version 6 for ten entity tables. It creates or drops each table,
 * registers each DAO class so that its config lands in daoConfigMap, and hands that map to new
 * DaoSession objects. OpenHelper creates the tables when the database is first created.
 * DevOpenHelper handles an upgrade by dropping every table and recreating it, which discards all
 * stored rows. newDevSession opens a writable database through DevOpenHelper and returns a session
 * with session-scoped identity caching.
 */
package com.mibenia.duang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper receives this value, and raising it sends an existing database through
     * onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The flag is passed to each DAO unchanged; onCreate passes false because a newly created
        // database has no tables yet.
        DecDayDao.createTable(db, ifNotExists);
        MemoDao.createTable(db, ifNotExists);
        MemoItemDao.createTable(db, ifNotExists);
        MemoTodoDao.createTable(db, ifNotExists);
        MemoTodoGroupDao.createTable(db, ifNotExists);
        MemoTodoRecordDao.createTable(db, ifNotExists);
        MemoWidgetDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        NoteGroupDao.createTable(db, ifNotExists);
        NoteItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // The same ten tables as createAllTables, so an upgrade leaves no old table behind for the
        // recreate step.
        DecDayDao.dropTable(db, ifExists);
        MemoDao.dropTable(db, ifExists);
        MemoItemDao.dropTable(db, ifExists);
        MemoTodoDao.dropTable(db, ifExists);
        MemoTodoGroupDao.dropTable(db, ifExists);
        MemoTodoRecordDao.dropTable(db, ifExists);
        MemoWidgetDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        NoteGroupDao.dropTable(db, ifExists);
        NoteItemDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses. The constructors pass SCHEMA_VERSION up so the stored
     * version can be compared with it when the database opens.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table absent from the old schema does not stop the drop;
            // onCreate then rebuilds the current set of tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each call opens a new helper and database, and the returned session works on that database.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration puts one DaoConfig per DAO into daoConfigMap, which newSession reads. A DAO
        // left out here would be missing from the map that DaoSession looks up.
        registerDaoClass(DecDayDao.class);
        registerDaoClass(MemoDao.class);
        registerDaoClass(MemoItemDao.class);
        registerDaoClass(MemoTodoDao.class);
        registerDaoClass(MemoTodoGroupDao.class);
        registerDaoClass(MemoTodoRecordDao.class);
        registerDaoClass(MemoWidgetDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(NoteGroupDao.class);
        registerDaoClass(NoteItemDao.class);
    }
    
    /**
     * Uses the Session identity scope, so the session caches the entities it loads; the overload
     * below lets the caller pick another scope type.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

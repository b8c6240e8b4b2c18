/*
 * Opens the app's greenDAO database once and hands out a shared session with entity caching turned
 * off, so every query returns fresh objects. init must run first: it stores the Application, opens
 * a writable database through MCDevOpenHelper, which creates or upgrades the schema on open, and
 * builds the session that getDaoSession and the widget helpers read. upgradeDB creates the tables
 * added at each schema step. The widget helpers query, insert and delete MemoWidget rows through
 * that session.
 */
package com.mibenia.duang.db.dbhelper;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.db.DaoMaster;
import com.mibenia.duang.db.DaoSession;
import com.mibenia.duang.db.DecDayDao;
import com.mibenia.duang.db.MemoItemDao;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.MemoWidgetDao;
import com.mibenia.duang.db.NoteDao;
import com.mibenia.duang.db.NoteGroupDao;
import com.mibenia.duang.db.NoteItemDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DBManager {
    public static final String DB_NAME = "EverMemo";

    public static final String MEMO_TABLE_NAME = "Memo";
    public static final String MEMO_WIDGET_TABLE_NAME = "memowidget";
    public static final String MEMO_TODO_GROUP_TABLE_NAME = "memotodogroup";
    public static final String MEMO_TODO_TABLE_NAME = "memotodo";
    public static final String MEMO_TODO_RECORD_TABLE_NAME = "memotodorecord";

    /**
     * These static fields are shared across the process; mDaoSession stays null until init runs,
     * so getDaoSession and every helper below need init first.
     */
    private static DBManager mInstance = null;
    private static DaoSession mDaoSession;
    private static Application mApplication;

    /**
     * Lazy singleton; the second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Application application) {
        mApplication = application;
        initDB();
    }

    private void initDB() {
        // getWritableDatabase opens the file and lets the helper run its create or upgrade
        // callbacks before the session is built on it.
        MCDevOpenHelper mcDevOpenHelper = new MCDevOpenHelper(mApplication, DB_NAME);
        SQLiteDatabase db = mcDevOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // IdentityScopeType.None keeps no entity cache, so each load builds new objects and a
        // change made elsewhere shows up on the next query.
        mDaoSession = daoMaster.newSession(IdentityScopeType.None);
    }

    /**
     * Builds a new helper on each call rather than reusing the one from initDB.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        MCDevOpenHelper mcDevOpenHelper = new MCDevOpenHelper(mApplication, DB_NAME);
        return mcDevOpenHelper.getWritableDatabase();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * The cases fall through on purpose: e.g. oldVersion 2 runs version2to3 and version3to4,
     * breaks at case 4, then runs version4to5. An old version outside 1 to 4 returns before
     * anything runs, and nothing runs unless newVersion is larger.
     */
    public void upgradeDB(Database db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            // 逐级升级，旧版本号不在1~4之间时不做处理
            switch (oldVersion) {
                case 1:
                    version1to2(db);
                case 2:
                    version2to3(db);
                case 3:
                    version3to4(db);
                case 4:
                    break;
                default:
                    return;
            }
            version4to5(db);
        }

    }

    /**
     * createTable with true only creates a table that is missing, so repeating a step leaves
     * existing tables and their rows alone.
     */
    private void version1to2(Database db) {
        MemoWidgetDao.createTable(db, true);
    }

    private void version2to3(Database db) {
        MemoTodoGroupDao.createTable(db, true);
        MemoTodoDao.createTable(db, true);
        MemoTodoRecordDao.createTable(db, true);
    }

    private void version3to4(Database db) {
        NoteDao.createTable(db, true);
        NoteItemDao.createTable(db, true);
        DecDayDao.createTable(db, true);
        NoteGroupDao.createTable(db, true);
    }

    private void version4to5(Database db) {
        MemoItemDao.createTable(db, true);
    }

    /**
     * Deletes straight in SQL by primary key; no entity is loaded first.
     */
    public void deleteMemoWidget(long id) {
        getDaoSession().getMemoWidgetDao().queryBuilder()
                .where(MemoWidgetDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns every widget bound to the memo, or an empty list, never null.
     */
    public List<MemoWidget> getMemoWidget(long memoId) {
        List<MemoWidget> list = getDaoSession().getMemoWidgetDao().queryBuilder()
                .where(MemoWidgetDao.Properties.MemoId.eq(memoId)).list();
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public List<MemoWidget> getAllMemoWidget() {
        List<MemoWidget> list = getDaoSession().getMemoWidgetDao().queryBuilder().list();
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The id is the current time in milliseconds, overwriting any id the caller set; the return
     * value is the row id that insert reports.
     */
    public long insertMemoWidget(MemoWidget memoWidget) {
        memoWidget.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMemoWidgetDao().insert(memoWidget);
    }

}

/*
 * Database open helper for the greenDAO schema: DaoMaster.OpenHelper handles creation, and this
 * subclass handles a version rise by rebuilding the schema through MigrationHelper while copying
 * the rows of the listed DAOs' tables across. Both constructors pass straight to the parent; the
 * three-argument form adds a cursor factory.
 */
package com.mibenia.duang.db.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.db.DaoMaster;
import com.mibenia.duang.db.DecDayDao;
import com.mibenia.duang.db.MemoDao;
import com.mibenia.duang.db.MemoItemDao;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.MemoWidgetDao;
import com.mibenia.duang.db.NoteDao;
import com.mibenia.duang.db.NoteGroupDao;
import com.mibenia.duang.db.NoteItemDao;

import org.greenrobot.greendao.database.Database;

public class MCDevOpenHelper extends DaoMaster.OpenHelper {

    public MCDevOpenHelper(Context context, String name) {
        super(context, name);
    }

    public MCDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Every table is dropped and recreated, and the DAOs listed here get their rows restored:
        // all of them, so an upgrade keeps every row.
        if (newVersion > oldVersion) {
            // Only a DAO passed here gets its table copied out before the drop and back in
            // afterwards; a DaoMaster table whose DAO is not in this list would be recreated
            // empty. Nothing happens when newVersion is equal or lower.
            MigrationHelper.getInstance().migrate(db,
                    DecDayDao.class,
                    MemoDao.class,
                    MemoItemDao.class,
                    MemoTodoDao.class,
                    MemoTodoGroupDao.class,
                    MemoTodoRecordDao.class,
                    NoteDao.class,
                    NoteGroupDao.class,
                    NoteItemDao.class,
                    MemoWidgetDao.class);
        }
    }
}

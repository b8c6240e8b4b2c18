/*
 * Names the tables a user backup covers. clearData empties them, and getImportConfig builds the
 * config that restores them from the file exported under DBManager.DB_NAME in a given folder.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.db.DecDayDao;
import com.mibenia.duang.db.MemoDao;
import com.mibenia.duang.db.MemoItemDao;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.NoteDao;
import com.mibenia.duang.db.NoteGroupDao;
import com.mibenia.duang.db.NoteItemDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The tables of the user's data (all but the widgets of this device), as a backup holds them.
 */
public class OwnBackUpUtil {
    public static final List<String> TABLES = Arrays.asList(DecDayDao.TABLENAME, MemoDao.TABLENAME,
            MemoItemDao.TABLENAME, MemoTodoDao.TABLENAME, MemoTodoGroupDao.TABLENAME, MemoTodoRecordDao.TABLENAME,
            NoteDao.TABLENAME, NoteGroupDao.TABLENAME, NoteItemDao.TABLENAME);

    /**
     * Deletes every row of each listed table, in list order. The tables themselves, and any table
     * not in the list, remain.
     */
    public static void clearData(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    /**
     * Uses the same list as clearData, so a restore refills exactly the tables that were cleared.
     */
    public static ImportConfig getImportConfig(SQLiteDatabase db, File directory) {
        return new ImportConfig(db, DBManager.DB_NAME, directory, TABLES);
    }
}

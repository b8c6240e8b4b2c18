package com.mibenia.duang.db.manager;

import android.os.SystemClock;

import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoTodoRecordDbManager extends BaseSyncDbManager<MemoTodoRecord>{

    private static MemoTodoRecordDbManager mInstance = null;

    private MemoTodoRecordDbManager() {
        super(MemoTodoRecord.class,
                DBManager.getInstance().getDaoSession().getMemoTodoRecordDao(),
                MemoTodoRecordDao.Properties.RowVersion);
    }

    public static MemoTodoRecordDbManager getInstance() {
        if (mInstance == null) {
            synchronized (MemoTodoRecordDbManager.class) {
                if (mInstance == null) {
                    mInstance = new MemoTodoRecordDbManager();
                }
            }
        }
        return mInstance;
    }

    public void insertTodoRecord(MemoTodoRecord todoRecord){
        SystemClock.sleep(1);
        todoRecord.setId(Calendar.getInstance().getTimeInMillis());
        insert(todoRecord);
    }

    /**
     * Pages count from 1: with pageSize 20, page 1 reads rows 0 to 19 and page 3 skips 40 rows.
     * The newest execution date comes first, then the newest creation date.
     */
    public ArrayList<MemoTodoRecord> getMemoTodoRecords(int page, int pageSize){
        List<MemoTodoRecord> list = daoSession.getMemoTodoRecordDao().queryBuilder()
                .where(MemoTodoRecordDao.Properties.OpType.notEq(-1))
                .orderDesc(MemoTodoRecordDao.Properties.ExcuteDate)
                .orderDesc(MemoTodoRecordDao.Properties.CreateDate)
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .list();
        return new ArrayList<>(list);
    }

    /**
     * The date is matched as an exact string, so it must use the same format as the stored
     * ExcuteDate. Matching records come newest first, with id breaking ties.
     */
    public ArrayList<MemoTodoRecord> getMemoTodoRecords(long todoId, String excuteDate){
        List<MemoTodoRecord> list = daoSession.getMemoTodoRecordDao().queryBuilder()
                .where(MemoTodoRecordDao.Properties.TodoId.eq(todoId),
                        MemoTodoRecordDao.Properties.ExcuteDate.eq(excuteDate),
                        MemoTodoRecordDao.Properties.OpType.notEq(-1))
                .orderDesc(MemoTodoRecordDao.Properties.CreateDate)
                .orderDesc(MemoTodoRecordDao.Properties.Id)
                .list();
        return new ArrayList<>(list);
    }
}

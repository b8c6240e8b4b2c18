package com.mibenia.duang.db.manager;

import android.os.SystemClock;

import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoTodoGroupDbManager extends BaseSyncDbManager<MemoTodoGroup>{

    private static MemoTodoGroupDbManager mInstance = null;

    private MemoTodoGroupDbManager() {
        super(MemoTodoGroup.class,
                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao(),
                MemoTodoGroupDao.Properties.RowVersion);
    }

    public static MemoTodoGroupDbManager getInstance() {
        if (mInstance == null) {
            synchronized (MemoTodoGroupDbManager.class) {
                if (mInstance == null) {
                    mInstance = new MemoTodoGroupDbManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Any existing id is overwritten by the clock value, and the inherited insert result is
     * returned to the caller.
     */
    public long insertTodoGroup(MemoTodoGroup memoTodoGroup){
        SystemClock.sleep(1);
        memoTodoGroup.setId(Calendar.getInstance().getTimeInMillis());
        return insert(memoTodoGroup);
    }

    public ArrayList<MemoTodoGroup> getCompliteMemoTodoGroups(){
        List<MemoTodoGroup> groups = daoSession.getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Status.eq(1)
                        ,MemoTodoGroupDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).list();
        return new ArrayList<>(groups);
    }

    public ArrayList<MemoTodoGroup> getMemoTodoGroups(){
        List<MemoTodoGroup> list = daoSession.getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Status.eq(0)
                        ,MemoTodoGroupDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).list();
        return new ArrayList<>(list);
    }

    /**
     * unique() returns null when no non-hidden group has this id and throws if more than one row
     * matches; the orderings have no effect on a single row.
     */
    public MemoTodoGroup getMemoTodoGroup(Long id){
        return daoSession.getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Id.eq(id)
                        ,MemoTodoGroupDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).unique();
    }
}

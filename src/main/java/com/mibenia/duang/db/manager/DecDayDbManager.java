/*
 * Singleton sync manager for DecDay rows on top of BaseSyncDbManager, adding time-based ids, paged
 * and full listings ordered by OrderNum, and a lookup by id. Every read here leaves out logically
 * deleted rows (OpType -1). getNeedUploadDecDays wraps a query for background type 1 rows with
 * Sync 0 in an RxJava Observable that runs on the io scheduler and delivers on the Android main
 * thread.
 */
package com.mibenia.duang.db.manager;

import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.DecDayDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DecDayDbManager extends BaseSyncDbManager<DecDay>{


    private static DecDayDbManager mInstance = null;

    private DecDayDbManager() {
        // Needs DBManager.init to have run, since the DAO comes from its session.
        super(DecDay.class,DBManager.getInstance().getDaoSession().getDecDayDao(), DecDayDao.Properties.RowVersion);
    }

    public static DecDayDbManager getInstance() {
        if (mInstance == null) {
            synchronized (DecDayDbManager.class) {
                if (mInstance == null) {
                    mInstance = new DecDayDbManager();
                }
            }
        }
        return mInstance;
    }


    public long insertDecDay(DecDay decDay) {
        // The id is the current time in milliseconds, replacing any id the caller set; insert then
        // stamps the version and op type 0.
        decDay.id = Calendar.getInstance().getTimeInMillis();
        return insert(decDay);
    }

    public void updateDecday(DecDay decDay) {
        update(decDay);
    }

    public void deleteDecDay(DecDay decDay) {
        delete(decDay);
    }

    public DecDay findDecDayById(long id) {
        // unique() gives null when no live row has this id, including when the row is logically
        // deleted.
        DecDay decDay = daoSession.getDecDayDao().queryBuilder()
                .where(DecDayDao.Properties.Id.eq(id),DecDayDao.Properties.OpType.notEq(-1)).unique();
        return decDay;
    }


    public ArrayList<DecDay> getDecDays(int currentPage, int pageCount) {
        ArrayList<DecDay> decDays= new ArrayList<>();
        // Pages start at 1: e.g. page 3 with 20 per page skips 40 rows and returns rows 41 to 60.
        decDays.addAll(daoSession.getDecDayDao().queryBuilder().where(DecDayDao.Properties.OpType.notEq(-1))
                .orderAsc(DecDayDao.Properties.OrderNum)
                .offset((currentPage-1)*pageCount).limit(pageCount)
                .list());
        return decDays;
    }

    public ArrayList<DecDay> getAllDecDays() {
        ArrayList<DecDay> decDays= new ArrayList<>();
        decDays.addAll(daoSession.getDecDayDao().queryBuilder()
                .where(DecDayDao.Properties.OpType.notEq(-1))
                .orderAsc(DecDayDao.Properties.OrderNum).list());
        return decDays;
    }


    //查询背景类型为1且未同步的数据
    public Observable<List<DecDay>> getNeedUploadDecDays() {
        return Observable.create(new ObservableOnSubscribe<List<DecDay>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DecDay>> emitter) throws Exception {
                List<DecDay> needUpload = new ArrayList<>();
                // Clears the session before querying so the result is read fresh from the
                // database.
                daoSession.clear();
                try {
                    List<DecDay> decDays = daoSession.getDecDayDao().queryBuilder().where(
                            DecDayDao.Properties.BgType.eq(1),
                            DecDayDao.Properties.Sync.eq(0),
                            DecDayDao.Properties.OpType.notEq(-1)
                            )
                            .list();
                    if (decDays != null && decDays.size() > 0) {
                        needUpload.addAll(decDays);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always emits exactly one list and then completes; a query error is printed and
                // yields an empty list, so subscribers never get onError from the query.
                emitter.onNext(needUpload);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }




}

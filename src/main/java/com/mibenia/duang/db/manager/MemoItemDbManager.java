/*
 * Manages memo item rows through a shared greenDAO session, using inherited insert, update and
 * delete calls plus queries of its own. Rows are hidden rather than removed: the bulk delete sets
 * OpType to -1 and raises RowVersion, and every query here skips OpType -1. The upload observable
 * reads unsynced items of type 1 or 2 on an I/O thread and hands the list to the main thread.
 * getFirstImageMemoItem picks the earliest synced item of those types for a memo, and getInstance
 * builds a single instance lazily.
 */
package com.mibenia.duang.db.manager;

import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.MemoItemDao;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.UserPreferenceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MemoItemDbManager extends BaseSyncDbManager<MemoItem>{

    private static MemoItemDbManager mInstance = null;

    private MemoItemDbManager() {
        super(MemoItem.class,
                DBManager.getInstance().getDaoSession().getMemoItemDao(),
                MemoItemDao.Properties.RowVersion);
    }

    /**
     * Creates the instance on the first call; the second null check under the class lock stops two
     * threads that both saw null from each building one.
     */
    public static MemoItemDbManager getInstance() {
        if (mInstance == null) {
            synchronized (MemoItemDbManager.class) {
                if (mInstance == null) {
                    mInstance = new MemoItemDbManager();
                }
            }
        }
        return mInstance;
    }

    public void insertMemoItem(MemoItem memoItem){
        // A positive id is kept as given. An id of zero or below is replaced by the current time
        // in milliseconds, or by the last such id plus one within the same millisecond.
        if (memoItem.getId() <= 0){
            memoItem.setId(nextTimeId());
        }
        insert(memoItem);
    }

    public void deleteMemoItem(MemoItem memoItem){
        delete(memoItem);
    }

    /**
     * Returns every non-hidden item of the memo in the order the query gives; the null check falls
     * back to an empty list, so callers never receive null.
     */
    public List<MemoItem> getMemoItems(long memoId){
        List<MemoItem> items = daoSession.getMemoItemDao().queryBuilder()
                .where(MemoItemDao.Properties.MemoId.eq(memoId),
                        MemoItemDao.Properties.OpType.notEq(-1))
                .list();
        if (null != items){
            return items;
        }
        return new ArrayList<MemoItem>();
    }

    /**
     * Hides all of a memo's items in one statement, with RowVersion one past the stored data
     * version. For example, a data version of 7 writes RowVersion 8 and OpType -1 to each item
     * whose MemoId matches.
     */
    public void deleteMemoItemByMemoId(long memoId){
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("MEMO_ITEM").append(" SET")
                .append(" ").append(MemoItemDao.Properties.OpType.columnName).append(" = ?,")
                .append(" ").append(MemoItemDao.Properties.RowVersion.columnName).append(" = ?")
                .append(" WHERE ").append(MemoItemDao.Properties.MemoId.columnName).append(" = ?");
        daoSession.getDatabase().execSQL(sb.toString(), new String[]{String.valueOf(-1), String.valueOf(dataVersion + 1), String.valueOf(memoId)});
        // Raw SQL bypasses the session's entity cache, so clearing it makes later loads see the
        // new OpType and RowVersion instead of cached objects.
        daoSession.clear();
    }

    public Observable<List<MemoItem>> getNeedUploadMemoItem(){
        return Observable.create(new ObservableOnSubscribe<List<MemoItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MemoItem>> e) throws Exception {
                List<MemoItem> list = new ArrayList<>();
                // Clears cached entities so the query returns rows as stored, including changes
                // made by raw SQL elsewhere.
                daoSession.clear();
                try {
                    List<MemoItem> items = daoSession.getMemoItemDao().queryBuilder()
                            .where(MemoItemDao.Properties.Type.in(1, 2),
                                    MemoItemDao.Properties.Sync.eq(0),
                                    MemoItemDao.Properties.OpType.notEq(-1))
                            .list();
                    if (items != null && !items.isEmpty()) {
                        list.addAll(items);
                    }
                }catch (Exception ex){
                    // A failing query is only printed; the subscriber still gets one empty list
                    // followed by completion rather than an error.
                    ex.printStackTrace();
                }
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void updateMemoItem(MemoItem memoItem){
        update(memoItem);
    }

    /**
     * Orders by ascending Id and returns the first match, so the lowest id wins; returns null when
     * the memo has no synced, non-hidden item of type 1 or 2.
     */
    public MemoItem getFirstImageMemoItem(long memoId) {
        List<MemoItem> list = daoSession.getMemoItemDao().queryBuilder()
                .where(MemoItemDao.Properties.MemoId.eq(memoId),
                        MemoItemDao.Properties.Type.in(1, 2),
                        MemoItemDao.Properties.Sync.eq(1),
                        MemoItemDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoItemDao.Properties.Id)
                .list();
        if (list != null && !list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

}

/*
 * Singleton sync manager for Memo rows on top of BaseSyncDbManager, adding creation with
 * timestamps and a default status, two delete paths, a filtered search delivered through RxJava,
 * and a lookup by id. The two removals differ: deleteMemoLogic sets MStatus to "delete", while
 * deleteMemoPhysics marks the row with op type -1 and asks MemoItemDbManager to remove the memo's
 * items.
 */
package com.mibenia.duang.db.manager;

import android.os.SystemClock;

import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MemoDbManager extends BaseSyncDbManager<Memo> {

    private static MemoDbManager mInstance = null;

    private MemoDbManager() {
        super(Memo.class, DBManager.getInstance().getDaoSession().getMemoDao(), MemoDao.Properties.RowVersion);
    }

    public static MemoDbManager getInstance() {
        if (mInstance == null) {
            synchronized (MemoDbManager.class) {
                if (mInstance == null) {
                    mInstance = new MemoDbManager();
                }
            }
        }
        return mInstance;
    }

    public void insertMemo(Memo memo) {
        SystemClock.sleep(1);   //避免连续插入时时间戳相同
        // Created and updated times come from separate clock reads, so they can differ by a
        // millisecond; both are stored as decimal strings of epoch milliseconds.
        memo.setMCreatedTime(String.valueOf(System.currentTimeMillis()));
        memo.setMSyncStatus(1);
        // Status "common" is what getAllMemo filters on.
        memo.setMStatus("common");
        memo.setMUpdatedTime(String.valueOf(System.currentTimeMillis()));
        insert(memo);
    }

    public void deleteMemoPhysics(Memo memo) {
        // The base delete only marks the row with op type -1 and keeps it in the table.
        delete(memo);
        MemoItemDbManager.getInstance().deleteMemoItemByMemoId(memo.id);
    }

    public void deleteMemoLogic(Memo memo) {
        memo.setMStatus("delete");//修改status
        // The row stays live with op type 1 but drops out of getAllMemo, which lists only "common"
        // memos.
        update(memo);
    }

    public Observable<List<Memo>> getAllMemo(String condition) {
        return Observable.create(new ObservableOnSubscribe<List<Memo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Memo>> emitter) throws Exception {
                List<Memo> memoList = new ArrayList<>();
                daoSession.clear();
                try {
                    List<Memo> memos;
                        // condition goes into LIKE unchanged, so the caller supplies the
                        // wildcards, e.g. "%milk%". Results sort by MOrder ascending, then most
                        // recently updated first among equal MOrder; MUpdatedTime is compared as a
                        // string, which matches numeric order for timestamps of equal length.
                        memos = daoSession.getMemoDao().queryBuilder()
                                .where(MemoDao.Properties.MStatus.eq("common"),
                                        MemoDao.Properties.MContent.like(condition),
                                        MemoDao.Properties.OpType.notEq(-1))
                                .orderAsc(MemoDao.Properties.MOrder)
                                .orderDesc(MemoDao.Properties.MUpdatedTime)
                                .list();
                    if (memos != null && memos.size() > 0) {
                        memoList.addAll(memos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                emitter.onNext(memoList);
                emitter.onComplete();

            }
        })
                //异步
                .subscribeOn(Schedulers.io())
                //UI
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Memo findMemoById(Long id){
       // Returns null when the memo is absent or logically deleted.
       return daoSession.getMemoDao().queryBuilder().where(
               MemoDao.Properties.Id.eq(id),MemoDao.Properties.OpType.notEq(-1)).unique();
    }

}

/*
 * Stores the items of a note and finds which of them still need uploading. Items are hidden
 * instead of removed: deleting by note sets OpType -1 and a RowVersion one past the stored data
 * version, and every query here excludes OpType -1. The upload query picks up Sync 0 items of type
 * 1 off the main thread, while getFirstImageNoteItem accepts only Sync 1 items and returns the one
 * with the lowest id. The two insert overloads differ in whether the caller's id is kept.
 */
package com.mibenia.duang.db.manager;

import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.NoteItemDao;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.UserPreferenceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NoteItemDbManager extends BaseSyncDbManager<NoteItem> {

    private static NoteItemDbManager mInstance = null;

    private NoteItemDbManager() {
        super(NoteItem.class,
                DBManager.getInstance().getDaoSession().getNoteItemDao(),
                NoteItemDao.Properties.RowVersion);
    }

    public static NoteItemDbManager getInstance() {
        if (mInstance == null) {
            synchronized (NoteItemDbManager.class) {
                if (mInstance == null) {
                    mInstance = new NoteItemDbManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Inserts with whatever id the item already carries; the other overload replaces it.
     */
    public void insertNoteItem(NoteItem noteItem, boolean isLocal){
        insert(noteItem);
    }

    /**
     * With a stored data version of 3, every item of the note gets OpType -1 and RowVersion 4 in
     * one statement.
     */
    public void deleteNoteItemByNoteId(long noteId){
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("NOTE_ITEM").append(" SET")
                .append(" ").append(NoteItemDao.Properties.OpType.columnName).append(" = ?,")
                .append(" ").append(NoteItemDao.Properties.RowVersion.columnName).append(" = ?")
                .append(" WHERE ").append(NoteItemDao.Properties.NoteId.columnName).append(" = ?");
        daoSession.getDatabase().execSQL(sb.toString(), new String[]{String.valueOf(-1), String.valueOf(dataVersion + 1), String.valueOf(noteId)});
        // Clears the entity cache because the raw update bypassed it; cached items would otherwise
        // keep their old OpType.
        daoSession.clear();
    }

    public void insertNoteItem(NoteItem noteItem){
        // The id becomes the current time in milliseconds, or the last id plus one within the
        // same millisecond, replacing any existing id.
        noteItem.setId(nextTimeId());
        insert(noteItem);
    }

    public void updateNoteItem(NoteItem noteItem){
        update(noteItem);
    }

    /**
     * The null check guarantees a list, so a note with no visible items gives an empty one.
     */
    public List<NoteItem> getNoteItems(long noteId){
        List<NoteItem> noteItems = daoSession.getNoteItemDao().queryBuilder()
                .where(NoteItemDao.Properties.NoteId.eq(noteId),
                        NoteItemDao.Properties.OpType.notEq(-1))
                .list();
        if (null != noteItems){
            return noteItems;
        }
        return new ArrayList<NoteItem>();
    }

    /**
     * Only type 1 counts here, unlike MemoItemDbManager, which also accepts type 2; the lowest id
     * wins, and the result is null if nothing matches.
     */
    public NoteItem getFirstImageNoteItem(long noteId) {
        List<NoteItem> list = daoSession.getNoteItemDao().queryBuilder()
                .where(NoteItemDao.Properties.NoteId.eq(noteId),
                        NoteItemDao.Properties.Type.eq(1),
                        NoteItemDao.Properties.Sync.eq(1),
                        NoteItemDao.Properties.OpType.notEq(-1))
                .orderAsc(NoteItemDao.Properties.Id)
                .list();
        if (list != null && !list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

    /**
     * Emits the items of type 1 that are not yet synced and not deleted.
     * @return
     */
    public Observable<List<NoteItem>> getNeedUploadNoteItems() {
        // The query runs on the I/O scheduler each time someone subscribes, and the list is
        // delivered on the Android main thread.
        return Observable.create(new ObservableOnSubscribe<List<NoteItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NoteItem>> e) throws Exception {
                List<NoteItem> list = new ArrayList<>();
                // Dropping cached entities first makes the query build fresh objects from the
                // stored rows.
                daoSession.clear();
                try {
                    List<NoteItem> items = daoSession.getNoteItemDao().queryBuilder()
                            .where(NoteItemDao.Properties.Type.eq(1),
                                    NoteItemDao.Properties.Sync.eq(0),
                                    NoteItemDao.Properties.OpType.notEq(-1))
                            .list();
                    if (items != null && !items.isEmpty()) {
                        list.addAll(items);
                    }
                }catch (Exception ex){
                    // Errors are printed and swallowed, so the subscriber still receives exactly
                    // one list, possibly empty, and then completion.
                    ex.printStackTrace();
                }
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}

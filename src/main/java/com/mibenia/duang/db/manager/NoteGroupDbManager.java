/*
 * Stores note groups, giving each new one the current millisecond time as id, and reads back the
 * newest group not marked OpType -1. The single instance is created lazily on first use.
 */
package com.mibenia.duang.db.manager;

import com.mibenia.duang.db.NoteGroup;
import com.mibenia.duang.db.NoteGroupDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoteGroupDbManager extends BaseSyncDbManager<NoteGroup> {

    private static NoteGroupDbManager mInstance = null;

    private NoteGroupDbManager() {
        super(NoteGroup.class,
                DBManager.getInstance().getDaoSession().getNoteGroupDao(),
                NoteGroupDao.Properties.RowVersion);
    }

    public static NoteGroupDbManager getInstance() {
        if (mInstance == null) {
            synchronized (NoteGroupDbManager.class) {
                if (mInstance == null) {
                    mInstance = new NoteGroupDbManager();
                }
            }
        }
        return mInstance;
    }

    public long insertNoteGroup(NoteGroup noteGroup){
        noteGroup.setId(Calendar.getInstance().getTimeInMillis());
        return insert(noteGroup);
    }

    /**
     * Because of limit(1), the list holds at most one group, the one with the latest creation
     * date, and is empty when none remain.
     */
    public ArrayList<NoteGroup> getNoteGroups(){
        List<NoteGroup> groups = daoSession.getNoteGroupDao()
                .queryBuilder()
                .where(NoteGroupDao.Properties.OpType.notEq(-1))
                .orderDesc(NoteGroupDao.Properties.CreateDate)
                .limit(1)
                .list();
        return new ArrayList<>(groups);
    }

}

/*
 * Stores notes and lists them newest first in pages. Removal here works through Status:
 * deleteNoteLogic sets Status 1 and saves, and getNotes returns only Status 0. findNoteById checks
 * only OpType, so it still finds such notes. One insert overload stamps a millisecond id, and the
 * other keeps the note's own id.
 */
package com.mibenia.duang.db.manager;

import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteDao;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoteDbManager extends BaseSyncDbManager<Note> {

    private static NoteDbManager mInstance = null;

    private NoteDbManager() {
        super(Note.class,
                DBManager.getInstance().getDaoSession().getNoteDao(),
                NoteDao.Properties.RowVersion);
    }

    public static NoteDbManager getInstance() {
        if (mInstance == null) {
            synchronized (NoteDbManager.class) {
                if (mInstance == null) {
                    mInstance = new NoteDbManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces any id with the current millisecond time and returns the inherited insert result.
     */
    public long insertNote(Note note){
        note.setId(Calendar.getInstance().getTimeInMillis());
        return insert(note);
    }

    /**
     * Keeps the id already on the note, so the caller must supply it.
     */
    public void insertNote(Note note, boolean fromRemote){
        insert(note);
    }

    public void updateNote(Note note){
        update(note);
    }

    public void deleteNoteLogic(Note note){
        note.setStatus(1);
        update(note);
    }

    public Note findNoteById(long id){
        return daoSession.getNoteDao()
                .queryBuilder()
                .where(NoteDao.Properties.Id.eq(id),
                        NoteDao.Properties.OpType.notEq(-1))
                .unique();
    }

    /**
     * Page 1 starts at offset 0, and each later page skips pageSize more notes.
     */
    public ArrayList<Note> getNotes(int page, int pageSize){
        List<Note> list = daoSession.getNoteDao()
                .queryBuilder()
                .where(NoteDao.Properties.Status.eq(0),
                        NoteDao.Properties.OpType.notEq(-1))
                .orderDesc(NoteDao.Properties.CreateDate)
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .list();
        return new ArrayList<>(list);
    }

}

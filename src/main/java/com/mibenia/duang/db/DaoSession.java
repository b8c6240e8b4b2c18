/*
 * Holds one DAO for each of the ten entities, built for a single session. The constructor clones
 * each DaoConfig from the master's map before giving the clone an identity scope of the requested
 * type, so every session gets its own scope objects. It then builds each DAO from its config and
 * this session, and registers the DAO under its entity class so the inherited generic entity
 * methods can find it. clear() empties the identity scope of all ten configs, so cached entity
 * objects are dropped, while database rows are left untouched.
 */
package com.mibenia.duang.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are kept after construction so that clear() can reach each identity scope.
     */
    private final DaoConfig decDayDaoConfig;
    private final DaoConfig memoDaoConfig;
    private final DaoConfig memoItemDaoConfig;
    private final DaoConfig memoTodoDaoConfig;
    private final DaoConfig memoTodoGroupDaoConfig;
    private final DaoConfig memoTodoRecordDaoConfig;
    private final DaoConfig memoWidgetDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig noteGroupDaoConfig;
    private final DaoConfig noteItemDaoConfig;

    /**
     * Each DAO is created once per session, and the getters return these same instances.
     */
    private final DecDayDao decDayDao;
    private final MemoDao memoDao;
    private final MemoItemDao memoItemDao;
    private final MemoTodoDao memoTodoDao;
    private final MemoTodoGroupDao memoTodoGroupDao;
    private final MemoTodoRecordDao memoTodoRecordDao;
    private final MemoWidgetDao memoWidgetDao;
    private final NoteDao noteDao;
    private final NoteGroupDao noteGroupDao;
    private final NoteItemDao noteItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get() returns null for a DAO class that DaoMaster did not register, and clone() would
        // then throw here.
        decDayDaoConfig = daoConfigMap.get(DecDayDao.class).clone();
        decDayDaoConfig.initIdentityScope(type);

        memoDaoConfig = daoConfigMap.get(MemoDao.class).clone();
        memoDaoConfig.initIdentityScope(type);

        memoItemDaoConfig = daoConfigMap.get(MemoItemDao.class).clone();
        memoItemDaoConfig.initIdentityScope(type);

        memoTodoDaoConfig = daoConfigMap.get(MemoTodoDao.class).clone();
        memoTodoDaoConfig.initIdentityScope(type);

        memoTodoGroupDaoConfig = daoConfigMap.get(MemoTodoGroupDao.class).clone();
        memoTodoGroupDaoConfig.initIdentityScope(type);

        memoTodoRecordDaoConfig = daoConfigMap.get(MemoTodoRecordDao.class).clone();
        memoTodoRecordDaoConfig.initIdentityScope(type);

        memoWidgetDaoConfig = daoConfigMap.get(MemoWidgetDao.class).clone();
        memoWidgetDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        noteGroupDaoConfig = daoConfigMap.get(NoteGroupDao.class).clone();
        noteGroupDaoConfig.initIdentityScope(type);

        noteItemDaoConfig = daoConfigMap.get(NoteItemDao.class).clone();
        noteItemDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one receives this
        // session.
        decDayDao = new DecDayDao(decDayDaoConfig, this);
        memoDao = new MemoDao(memoDaoConfig, this);
        memoItemDao = new MemoItemDao(memoItemDaoConfig, this);
        memoTodoDao = new MemoTodoDao(memoTodoDaoConfig, this);
        memoTodoGroupDao = new MemoTodoGroupDao(memoTodoGroupDaoConfig, this);
        memoTodoRecordDao = new MemoTodoRecordDao(memoTodoRecordDaoConfig, this);
        memoWidgetDao = new MemoWidgetDao(memoWidgetDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        noteGroupDao = new NoteGroupDao(noteGroupDaoConfig, this);
        noteItemDao = new NoteItemDao(noteItemDaoConfig, this);

        // This maps each entity class to its DAO for the inherited methods that take an entity
        // object.
        registerDao(DecDay.class, decDayDao);
        registerDao(Memo.class, memoDao);
        registerDao(MemoItem.class, memoItemDao);
        registerDao(MemoTodo.class, memoTodoDao);
        registerDao(MemoTodoGroup.class, memoTodoGroupDao);
        registerDao(MemoTodoRecord.class, memoTodoRecordDao);
        registerDao(MemoWidget.class, memoWidgetDao);
        registerDao(Note.class, noteDao);
        registerDao(NoteGroup.class, noteGroupDao);
        registerDao(NoteItem.class, noteItemDao);
    }
    
    /**
     * Call this after rows change outside this session's DAOs, so later loads do not return stale
     * cached objects.
     */
    public void clear() {
        decDayDaoConfig.clearIdentityScope();
        memoDaoConfig.clearIdentityScope();
        memoItemDaoConfig.clearIdentityScope();
        memoTodoDaoConfig.clearIdentityScope();
        memoTodoGroupDaoConfig.clearIdentityScope();
        memoTodoRecordDaoConfig.clearIdentityScope();
        memoWidgetDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        noteGroupDaoConfig.clearIdentityScope();
        noteItemDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the session's single DAO instances, all working on the database given to
     * the constructor.
     */
    public DecDayDao getDecDayDao() {
        return decDayDao;
    }

    public MemoDao getMemoDao() {
        return memoDao;
    }

    public MemoItemDao getMemoItemDao() {
        return memoItemDao;
    }

    public MemoTodoDao getMemoTodoDao() {
        return memoTodoDao;
    }

    public MemoTodoGroupDao getMemoTodoGroupDao() {
        return memoTodoGroupDao;
    }

    public MemoTodoRecordDao getMemoTodoRecordDao() {
        return memoTodoRecordDao;
    }

    public MemoWidgetDao getMemoWidgetDao() {
        return memoWidgetDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public NoteGroupDao getNoteGroupDao() {
        return noteGroupDao;
    }

    public NoteItemDao getNoteItemDao() {
        return noteItemDao;
    }

}

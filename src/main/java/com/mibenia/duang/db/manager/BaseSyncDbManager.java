/*
 * Shared write and sync logic for one greenDAO entity table whose rows carry a row version and an
 * operation type. Each local write stamps the row with the stored data version plus one and an op
 * type (0 insert, 1 update, -1 logical delete), so getAllNeedUpload and getChangedCount find local
 * changes as rows above the last synced version. Rows coming from elsewhere go through merge or
 * mergeInTx, which write only entities at or above the local data version, and
 * updateRowVersionWhereGreaterThan rewrites versions in bulk. Subclasses supply the entity class,
 * its DAO and its row version property.
 */
package com.mibenia.duang.db.manager;

import android.database.Cursor;

import com.mibenia.duang.db.DaoSession;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.entity.SyncableEntity;
import com.mibenia.duang.manager.UserPreferenceManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public abstract class BaseSyncDbManager<T extends SyncableEntity> {

    protected final Class<T> entityClass;
    protected final AbstractDao<T, Long> dao;
    protected final Property rowVersionProperty;
    protected DaoSession daoSession;

    protected BaseSyncDbManager(Class<T> entityClass, AbstractDao<T, Long> dao, Property rowVersionProperty) {
        this.entityClass = entityClass;
        this.dao = dao;
        this.rowVersionProperty = rowVersionProperty;
        // The session is read at construction, so DBManager.init must already have run or this
        // field stays null.
        daoSession = DBManager.getInstance().getDaoSession();
    }

    private long lastTimeId;

    /**
     * The current time in milliseconds as a new id, or the last such id plus one when a second
     * insert falls within the same millisecond.
     */
    protected long nextTimeId() {
        // E.g. last id 1000 with the clock still at 1000 gives 1001; a clock behind the last id
        // still yields last plus one, so ids from one manager only increase.
        lastTimeId = Math.max(Calendar.getInstance().getTimeInMillis(), lastTimeId + 1);
        return lastTimeId;
    }

    public String getTableName() {
        return dao.getTablename();
    }

    /**
     * Builds List<T> as a Type carrying T's runtime class, which a class literal cannot express
     * because generics are erased.
     */
    public Type getListType() {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{entityClass};
            }

            @Override
            public Type getRawType() {
                return List.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 更新
     *
     * @param entity
     */
    public void update(T entity) {
        // The new version is the stored data version plus one, e.g. 41 becomes 42, which puts the
        // row above the last synced version.
        int rowVersion = UserPreferenceManager.getInstance().getDataVersion();
        entity.setRowVersion(rowVersion + 1);
        entity.setOpType(1);
        dao.update(entity);
    }

    /**
     * 插入
     *
     * @param entity
     * @return
     */
    public Long insert(T entity) {
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();

        entity.setRowVersion(dataVersion + 1);
        entity.setOpType(0);
        // insertOrReplace means an entity whose id already exists replaces that row instead of
        // failing.
        return dao.insertOrReplace(entity);
    }

    /**
     * 逻辑删除：标记为删除后更新
     *
     * @param entity
     */
    public void delete(T entity) {
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();
        entity.setRowVersion(dataVersion + 1);
        // Logical delete: the row stays with op type -1, and the subclasses' queries filter it out
        // with OpType notEq(-1).
        entity.setOpType(-1);
        dao.update(entity);
    }


    /**
     * 获取表的最大版本号
     *
     * @return 该表的最大数据版本号
     */
    public int getMaxRowVersion() {
        // MAX over an empty table or an all-null column yields SQL NULL, which is read as 0 below.
        String sql = "SELECT MAX(" + rowVersionProperty.columnName + ") FROM " + dao.getTablename();
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
        int maxVersion = 0;
        if (cursor.moveToFirst()) {
            if (!cursor.isNull(0)) {
                maxVersion = cursor.getInt(0);
            }
        }
        cursor.close();
        return maxVersion;

    }


    /**
     * 插入/更新本地数据库合并(本地数据版本号<=该实体的版本号时，才插入或更新数据)
     *
     * @param entity
     */
    public void merge(SyncableEntity entity) {
        int userDataVersion = UserPreferenceManager.getInstance().getDataVersion();
        int entityVersion = entity.getRowVersion();
        // Equal versions are accepted: with local version 42, an entity at 42 is written and one
        // at 41 is skipped.
        if (userDataVersion <= entityVersion) {
            // The cast is unchecked, so callers must pass an entity of this manager's type.
            dao.insertOrReplace((T) entity);
        }
    }

    public void mergeInTx(List<? extends SyncableEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        int userDataVersion = UserPreferenceManager.getInstance().getDataVersion();
        List<T> putList = new ArrayList<>();
        for (SyncableEntity entity : entities) {
            int entityVersion = entity.getRowVersion();
            // Same version rule as merge, but every accepted entity is written in one transaction.
            if (userDataVersion <= entityVersion) {
                putList.add((T) entity);
            }
        }
        if (!putList.isEmpty()) {
            dao.insertOrReplaceInTx(putList);
        }
    }

    /**
     * 把版本号大于指定版本号的数据更新为另一个版本号
     *
     * @param fromDataVersion 指定的版本号
     * @param toDataVersion   用来更新的版本号
     */
    public void updateRowVersionWhereGreaterThan(int fromDataVersion, int toDataVersion) {
        // This raw SQL goes around the DAO, which is why the session is cleared right after it.
        String sql = "UPDATE " + dao.getTablename()
                + " SET " + rowVersionProperty.columnName + " = ? WHERE " + rowVersionProperty.columnName + " > ?";
        daoSession.getDatabase().execSQL(sql, new Object[]{toDataVersion, fromDataVersion});
        daoSession.clear();
    }

    /**
     * Includes logically deleted rows, so deletions are picked up as changes too.
     */
    public List<T> getAllNeedUpload(int lastDataVersion) {
        return dao.queryBuilder()
                .where(rowVersionProperty.gt(lastDataVersion))
                .list();
    }

    /**
     * 本地更改的更改次数
     */
    public long getChangedCount(int lastDataVersion) {
        return dao.queryBuilder().where(rowVersionProperty.gt(lastDataVersion)).count();
    }


}

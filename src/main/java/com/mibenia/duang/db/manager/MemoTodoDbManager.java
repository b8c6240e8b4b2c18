package com.mibenia.duang.db.manager;

import android.content.Context;
import android.os.SystemClock;

import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.UserPreferenceManager;
import com.mibenia.duang.util.TodoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoTodoDbManager extends BaseSyncDbManager<MemoTodo>{

    private static MemoTodoDbManager mInstance = null;

    private MemoTodoDbManager() {
        super(MemoTodo.class,
                DBManager.getInstance().getDaoSession().getMemoTodoDao(),
                MemoTodoDao.Properties.RowVersion);
    }

    public static MemoTodoDbManager getInstance() {
        if (mInstance == null) {
            synchronized (MemoTodoDbManager.class) {
                if (mInstance == null) {
                    mInstance = new MemoTodoDbManager();
                }
            }
        }
        return mInstance;
    }

    public long insertTodo(MemoTodo memoTodo){
        SystemClock.sleep(1);
        memoTodo.setId(Calendar.getInstance().getTimeInMillis());
        return insert(memoTodo);
    }

    public void deleteMemoTodo(MemoTodo memoTodo){
        delete(memoTodo);
    }

    public void deleteMemoTodoByGroupId(long groupId){
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("memotodo").append(" SET")
                .append(" ").append(MemoTodoDao.Properties.OpType.columnName).append(" = ?,")
                .append(" ").append(MemoTodoDao.Properties.RowVersion.columnName).append(" = ?")
                .append(" WHERE ").append(MemoTodoDao.Properties.GroupId.columnName).append(" = ?");
        daoSession.getDatabase().execSQL(sb.toString(), new String[]{String.valueOf(-1), String.valueOf(dataVersion + 1), String.valueOf(groupId)});
        daoSession.clear();
    }

    /**
     * Sorts by group, then status, then order number, all ascending; ties go to the newest
     * creation date, then the largest id.
     */
    public ArrayList<MemoTodo> getMemoTodos(Context context, Calendar calendar, boolean canExcute){
        List<MemoTodo> memoTodos = daoSession.getMemoTodoDao().queryBuilder()
                .where(MemoTodoDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoDao.Properties.GroupId)
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.CreateDate)
                .orderDesc(MemoTodoDao.Properties.Id).list();

        List<MemoTodoGroup> list = MemoTodoGroupDbManager.getInstance().getCompliteMemoTodoGroups();

        ArrayList<MemoTodo> todos = new ArrayList<>();
        BIG:
        for (MemoTodo todo : memoTodos) {
            for (MemoTodoGroup group : list) {
                if (todo.getGroupId() == group.getId()){
                    continue BIG;
                }
            }
            if (TodoUtils.needShow(context, calendar, todo, canExcute)){
                todos.add(todo);
            }
        }
        return todos;
    }

    public ArrayList<MemoTodo> getMemoTodos(Context context, Calendar calendar, long groupId, boolean canExcute){
        List<MemoTodo> memoTodos = daoSession.getMemoTodoDao().queryBuilder()
                .where(MemoTodoDao.Properties.GroupId.eq(groupId),
                        MemoTodoDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.CreateDate)
                .orderDesc(MemoTodoDao.Properties.Id).list();

        List<MemoTodoGroup> list = MemoTodoGroupDbManager.getInstance().getCompliteMemoTodoGroups();

        ArrayList<MemoTodo> todos = new ArrayList<>();
        BIG:
        for (MemoTodo todo : memoTodos) {
            for (MemoTodoGroup group : list) {
                if (todo.getGroupId() == group.getId()){
                    continue BIG;
                }
            }
            if (TodoUtils.needShow(context, calendar, todo, canExcute)){
                todos.add(todo);
            }
        }
        return todos;
    }

    public ArrayList<MemoTodo> getMemoTodos(Context context, long groupId, boolean hasDone){
        List<MemoTodo> memoTodos = daoSession.getMemoTodoDao().queryBuilder()
                .where(MemoTodoDao.Properties.GroupId.eq(groupId),
                        MemoTodoDao.Properties.OpType.notEq(-1))
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.UpdateDate)
                .list();
        ArrayList<MemoTodo> todos = new ArrayList<>();
        todos.addAll(memoTodos);
        return todos;
    }



    public static MemoTodo getMemoTodo(long groupId, String content, int status, String createDate){
        MemoTodo todo = new MemoTodo();
        todo.setGroupId(groupId);
        todo.setContent(content);
        todo.setStatus(status);
        todo.setCreateDate(createDate);
        todo.setStartDate(createDate);
        return todo;
    }
}

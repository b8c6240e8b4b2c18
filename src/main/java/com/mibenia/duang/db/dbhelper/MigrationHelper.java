/*
 * Rebuilds every greenDAO table at the new schema while carrying rows over, without needing to
 * know the old version. migrate runs four steps in a fixed order: copy each listed DAO's existing
 * table into a temporary _TEMP table, drop all tables, create them again from the current
 * entities, then fill each new table from its copy; dropping before copying would lose the rows.
 * restoreData lines the copy's columns up with the new ones, adding missing columns with defaults
 * from getTableType, while getColumns and isTableExists supply the column and table checks. A
 * failure on one table is reported and that table skipped, so the rest still migrate.
 */
package com.mibenia.duang.db.dbhelper;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.mibenia.duang.db.DaoMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class MigrationHelper {

    /**
     * Created on first use, with no lock around the null check.
     */
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    /**
     * 自动化greenDao更新：不需要关心数据库当前版本
     *
     * @param db
     * @param daoClasses
     */
    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //1、生成临时表{@value xxx_TEMP}
        generateTempTables(db, daoClasses);
        //2、删除旧表
        DaoMaster.dropAllTables(db, true);
        //3、创建新表
        DaoMaster.createAllTables(db, false);
        //4、把临时表的数据恢复到新表
        restoreData(db, daoClasses);
    }


    /**
     * For each listed DAO whose table exists, copies its columns and rows into a temporary table
     * named with a _TEMP suffix; a table new in this schema has nothing to copy and is skipped.
     * CREATE TABLE AS copies column names and data but no keys or constraints, which is enough
     * since the copy only feeds an INSERT. A failure here is printed and leaves that table without
     * a copy, so restoreData skips it and the new table starts empty.
     */
    @SafeVarargs
    private final void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            //先获取表名
            String tableName = daoConfig.tablename;

            // 只处理确实存在的表
            if (!isTableExists(db, false, tableName)) {
                continue;
            }

            try {
                //临时表名称
                String tempTableName = daoConfig.tablename.concat("_TEMP");
                //删除已有的临时表
                db.execSQL("DROP TABLE IF EXISTS " + tempTableName + ";");

                //将原表的结构和数据复制到临时表
                db.execSQL("CREATE TEMPORARY TABLE " + tempTableName + " AS SELECT * FROM " + tableName + ";");
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * SQLite's catalogue tables: sqlite_master lists the main schema, sqlite_temp_master the
     * temporary one.
     */
    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String SQLITE_TEMP_MASTER = "sqlite_temp_master";

    /**
     * 表存在时返回true，不存在或查询失败时返回false
     */
    private boolean isTableExists(Database db, boolean temporary, String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        String dbName = temporary ? SQLITE_TEMP_MASTER : SQLITE_MASTER;
        // The table name is bound as a parameter; only the catalogue name is concatenated, and it
        // is one of the two constants above.
        String sql = "SELECT COUNT(*) FROM " + dbName + " WHERE type = ? AND name = ?";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(sql, new String[]{"table", tableName});
            // A query that returns no row counts as table not found.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * For each _TEMP copy, adds the columns the new schema has and the copy lacks, then copies the
     * shared columns into the freshly created table. Columns the new schema no longer has are left
     * behind. Any SQLException is logged, skips the table and leaves its _TEMP copy in place.
     */
    @SafeVarargs
    private final void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");

            // 只处理临时表存在的数据
            if (!isTableExists(db, true, tempTableName)) {
                continue;
            }
            try {
                // get all columns from tempTable, take careful to use the columns list
                List<String> columns = getColumns(db, tempTableName);
                ArrayList<String> properties = new ArrayList<>(columns.size());//新表的全部字段名
                // E.g. the copy has id and title and the new schema has id, title and an int
                // color: color is added to the copy as INTEGER DEFAULT 0, then INSERT INTO t
                // (id,title,color) SELECT id,title,color FROM t_TEMP runs, so old rows get color
                // 0. Columns that exist only in the copy are never named and so are dropped.
                for (int j = 0; j < daoConfig.properties.length; j++) {
                    String columnName = daoConfig.properties[j].columnName;//daoConfig.properties[j].columnName 新表字段名
                    if (columns.contains(columnName)) {
                        properties.add(columnName);
                    } else {
                        //创建新增字段
                        db.execSQL("ALTER TABLE " + tempTableName + " ADD COLUMN " + columnName + getTableType(daoConfig.properties[j].type));
                        properties.add(columnName);
                    }
                }
                // Guards against an entity with no properties, which would give an empty column
                // list and invalid SQL.
                if (properties.size() > 0) {
                    final String columnSQL = TextUtils.join(",", properties);
                    //有字段
                    String insertTableStringBuilder = "INSERT INTO " + tableName + " (" +
                            columnSQL +
                            ") SELECT " +
                            columnSQL +
                            " FROM " + tempTableName + ";";
                    db.execSQL(insertTableStringBuilder);
                }

                // The copy is dropped only after the insert succeeded; an exception jumps past
                // this line and keeps it.
                db.execSQL("DROP TABLE " + tempTableName);
            } catch (SQLException e) {
                Log.e("MigrationHelper", "restoring " + tableName + " failed, its rows stay in " + tempTableName, e);
            }
        }
    }

    /**
     * Maps a property's Java type to the SQL type and default for an added column. Only primitive
     * int, long, boolean and String are matched, so boxed types such as Long or Integer fall to
     * TEXT with no default, and existing rows get NULL there.
     */
    private static Object getTableType(Class<?> cls) {
        if (cls.equals(int.class)) {
            return " INTEGER DEFAULT 0";
        } else if (cls.equals(long.class)) {
            return " Long DEFAULT 0";
        } else if (cls.equals(String.class)) {
            return " TEXT ";
        } else if (cls.equals(boolean.class)) {
            return " NUMERIC DEFAULT 0";
        } else {
            return " TEXT";
        }
    }

    /**
     * Reads the column names from a one-row query; the cursor reports names even when the table
     * has no rows. Any failure is logged and gives an empty list, which makes restoreData treat
     * every new column as missing.
     */
    private List<String> getColumns(Database db, String tableName) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 1", null);
            if (cursor != null) {
                //获取查询的字段名数组
                columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
            return columns;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return columns;
    }

}

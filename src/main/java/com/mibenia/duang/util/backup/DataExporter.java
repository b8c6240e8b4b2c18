package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the tables of a database into a file of the config's folder.
 */
public abstract class DataExporter {
    protected final SQLiteDatabase db;

    protected DataExporter(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract void export(ExportConfig config) throws Exception;

    public void closeDb() {
        db.close();
    }
}

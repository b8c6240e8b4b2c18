/*
 * Bundles what an export needs: the open database, the base name of the output file, and the
 * folder. ExportDataTask reads these through the getters.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * What to export: a database, the name its file takes (dbName + ".json") and the folder.
 */
public class ExportConfig {

    /**
     * JSON is the only format listed.
     */
    public enum ExportType {
        JSON
    }

    /**
     * The exporter closes this database when the export ends.
     */
    private final SQLiteDatabase db;
    private final String databaseName;
    private final File directory;
    private final ExportType type;

    public ExportConfig(SQLiteDatabase db, String databaseName, File directory, ExportType type) {
        this.db = db;
        this.databaseName = databaseName;
        this.directory = directory;
        this.type = type;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public File getDirectory() {
        return directory;
    }
}

package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * What to import: the database, the folder of the exported file, and the tables to restore.
 */
public class ImportConfig {
    public SQLiteDatabase db;
    public File directory;
    public Iterable<String> tables;
    private final String databaseName;

    public ImportConfig(SQLiteDatabase db, String databaseName, File directory, Iterable<String> tables) {
        this.db = db;
        this.databaseName = databaseName;
        this.directory = directory;
        this.tables = tables;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}

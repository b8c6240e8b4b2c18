/*
 * Lists the database's own tables from sqlite_master, leaving out Android's locale table and
 * SQLite's autoincrement counters. It collects each table's rows into one JSON object keyed by
 * table name. Only after every table is read does it create the folder and write the whole object
 * in UTF-8. A failing query or write is thrown to the caller, and ExportDataTask turns it into a
 * false result.
 */
package com.mibenia.duang.util.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes every table of the database as JSON into dbName.json: {"table": [{"column": value}]}.
 */
public class DataJsonExporter extends DataExporter {
    private final File directory;

    public DataJsonExporter(SQLiteDatabase db, File directory) {
        super(db);
        this.directory = directory;
    }

    @Override
    public void export(ExportConfig config) throws Exception {
        JSONObject json = new JSONObject();
        // Both cursors are closed by try-with-resources even when a JSON or query step throws.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (tables.moveToNext()) {
                json.put(tables.getString(0), rows(tables.getString(0)));
            }
        }
        // Creates the folder and any missing parents; an existing folder is left alone. If it
        // still can't be created, opening the file below throws.
        directory.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, config.getDatabaseName() + ".json")), StandardCharsets.UTF_8)) {
            writer.write(json.toString());
        }
    }

    private JSONArray rows(String table) throws Exception {
        JSONArray rows = new JSONArray();
        // The double quotes let a table name that clashes with an SQL keyword or holds a space
        // still parse.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\"", null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Read as long, so integers beyond the int range keep their exact
                            // value.
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        // Null and blob columns fall here and are not written. A null column
                        // therefore has no key in its row object rather than a JSON null.
                        default:
                            break;
                    }
                }
                rows.put(row);
            }
        }
        return rows;
    }
}

package com.mibenia.duang.util.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Reads dbName.json of DataJsonExporter and puts a table's rows back into the database.
 */
public class DataJsonImporter {
    private final JSONObject json;

    public DataJsonImporter(SQLiteDatabase db, String databaseName, File directory) throws Exception {
        json = new JSONObject(new String(Files.readAllBytes(new File(directory, databaseName + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Inserts the table's rows of the file, replacing rows of the same key; only the given columns
     * when columns is not null. A table the file lacks is left as it is.
     */
    public void restoreTable(SQLiteDatabase db, String table, String[] columns) throws Exception {
        JSONArray rows = json.optJSONArray(table);
        if (rows == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String column = keys.next();
                    if (columns != null && !java.util.Arrays.asList(columns).contains(column)) {
                        continue;
                    }
                    Object value = row.get(column);
                    if (value instanceof Number && !(value instanceof Double)) {
                        values.put(column, ((Number) value).longValue());
                    } else if (value instanceof Double) {
                        values.put(column, (Double) value);
                    } else {
                        values.put(column, String.valueOf(value));
                    }
                }
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

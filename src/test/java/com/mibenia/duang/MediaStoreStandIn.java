/*
 * Keeps a small media store for tests: each inserted row goes into an in-memory list, and its file
 * bytes live in a cache folder under the row's id as the file name. insert hands out the id and a
 * date-added stamp. query returns the rows whose relative path matches, newest first. openFile and
 * delete use the Uri's last path segment, which is the id appended by insert, to find the file.
 * Deleting leaves a null slot so every later id still equals its list position plus one.
 */
package com.mibenia.duang;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for Android's media store, which is the host's and which Robolectric lacks:
 * files inserted with a name and a relative path, kept in a folder, found by their relative path
 * (newest first), opened and deleted by id.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Position i holds the row with id i + 1; deleted rows become null instead of being removed,
     * so positions never shift.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    private File dir;

    @Override
    public boolean onCreate() {
        // Files sit under the app's cache dir, one file per id, and are created by whoever writes
        // through openFile.
        dir = new File(getContext().getCacheDir(), "media-store");
        dir.mkdirs();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Ids come from the list size, which never shrinks, so they stay unique: the third insert
        // gets id 3 even if the first was deleted.
        long id = rows.size() + 1;
        row.put(MediaStore.Files.FileColumns._ID, id);
        // Adding the id to the seconds keeps rows inserted in the same second apart: ids 1 and 2
        // at second 1000 get 1001 and 1002, so later inserts always look newer.
        row.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Walking from the end gives newest first; sortOrder, projection and the selection text
        // are ignored.
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            // Deleted rows are skipped; only selectionArgs[0] is compared, against the row's
            // relative path, so every inserted row needs a relative path.
            if (row != null && row.getAsString(MediaStore.Files.FileColumns.RELATIVE_PATH).equals(selectionArgs[0])) {
                long id = row.getAsLong(MediaStore.Files.FileColumns._ID);
                // Size is read from the file on disk at query time, so a row whose file was never
                // written reports 0.
                cursor.addRow(new Object[]{id, row.getAsString(MediaStore.Files.FileColumns.DISPLAY_NAME),
                        new File(dir, String.valueOf(id)).length(), row.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED)});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "w", is turned into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The id minus one is the row's list position; its slot is nulled so the row drops out of
        // later queries.
        rows.set((int) ContentUris.parseId(uri) - 1, null);
        // Reports 1 only when the file existed and was removed; the row is cleared either way.
        return new File(dir, uri.getLastPathSegment()).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Restores from a backup file in the shared media store, found by its MediaStore id rather than a
 * path. Every restore step comes from ResumeDataActivity; only where the bytes are read from
 * differs.
 */
package com.mibenia.duang;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Restores a local backup of the media store (Android 10 and later), by its id.
 */
public class Resume2DataActivity extends ResumeDataActivity {
    private static final String FILE_ID = "fileId";

    /**
     * Only the id extra is set; TYPE and PATH are absent, and the openBackup here does not read
     * them.
     */
    public static void start(Context context, long fileId) {
        context.startActivity(new Intent(context, Resume2DataActivity.class).putExtra(FILE_ID, fileId));
    }

    @Override
    protected InputStream openBackup() throws IOException {
        // Appends the id to the external Files content URI; -1 is the value used when no id was
        // passed.
        return getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                getIntent().getLongExtra(FILE_ID, -1)));
    }
}

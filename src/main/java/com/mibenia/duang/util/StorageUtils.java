package com.mibenia.duang.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * A folder of the app's own external files (internal files when there is no external storage),
     * made when missing.
     */
    public static String getDirPath(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A folder of the app's external cache (internal cache when there is no external storage), made
     * when missing.
     */
    public static File getExternalDiskCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        File dir = new File(root != null ? root : context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}

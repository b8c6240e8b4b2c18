/*
 * File helpers: an existence check, recursive deletion, zipping a single file and flat unzipping.
 * The two zip helpers share one 8 KiB copy loop.
 */
package com.mibenia.duang.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        // A null or empty path returns false without touching the disk.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a folder with all it holds. */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null when the path is not a readable folder. Only dir.delete() then
        // runs, which also removes a plain file at that path.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The folder is deleted last because File.delete fails on a folder that is not empty.
        // Every delete result is ignored.
        dir.delete();
    }

    /** Packs one file into a zip of that one entry. */
    public static void zip(String filePath, String zipPath) throws IOException {
        File file = new File(filePath);
        try (InputStream in = new FileInputStream(file); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The entry takes the file's name alone, with no folder path.
            out.putNextEntry(new ZipEntry(file.getName()));
            copy(in, out);
            out.closeEntry();
        }
    }

    /** Unpacks the files of a zip into a folder. */
    public static void unzip(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Only the last part of each entry name is kept, so "a/b.txt" becomes
                // dirPath/b.txt, and entries with the same name overwrite each other.
                File target = new File(dir, new File(entry.getName()).getName());
                // Directory entries are skipped, since the output is flat.
                if (!entry.isDirectory()) {
                    try (OutputStream out = new FileOutputStream(target)) {
                        // Each copy reads only the current entry, because ZipInputStream reports
                        // end of stream at the end of each entry.
                        copy(in, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}

/*
 * Each start runs on its own worker thread. It exports the database to a JSON file in the app's
 * cache, copies that file to the dated backup file opened by open(), and then records today's
 * date. Any exception is printed and swallowed, so the completion event and stopSelf() still run
 * on the main thread even when the backup failed. The database is closed in every case.
 */
package com.mibenia.duang.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.backup.DataJsonExporter;
import com.mibenia.duang.util.backup.ExportConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

/**
 * Backs the database up as JSON into a dated .memo file of the backup folder (before Android 10
 * JiShiBen/backup/ of the shared storage, from 10 on Documents/JiShiBen/backup/ of the media
 * store), then posts EventLocalBackupComplite on the main thread.
 */
public class LocalBackupService extends Service {
    /**
     * The same relative path is placed under the shared storage root before Android 10 and under
     * Documents from Android 10 on.
     */
    public static final String BACKUP_DIR = "JiShiBen/backup/";

    public static void start(Context context) {
        context.startService(new Intent(context, LocalBackupService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Database export and file copying run off the main thread; only the completion step goes
        // back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                backup();
                // This runs after backup() returns whether it succeeded or failed, because
                // backup() catches every exception itself.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventLocalBackupComplite());
                        stopSelf();
                    }
                });
            }
        }).start();
        // If the process is killed, the system does not restart the service to redo this backup.
        return START_NOT_STICKY;
    }

    private void backup() {
        File dir = StorageUtils.getExternalDiskCacheDir(this, "backup");
        // The exporter is built from the same database and folder as the config; export() then
        // writes into that folder.
        ExportConfig config = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), DBManager.DB_NAME, dir, ExportConfig.ExportType.JSON);
        DataJsonExporter exporter = new DataJsonExporter(config.getDb(), config.getDirectory());
        try {
            exporter.export(config);
            // The copy reads the DB_NAME + ".json" file that export() is expected to leave in the
            // cache folder.
            File json = new File(dir, DBManager.DB_NAME + ".json");
            // The name has the pattern year-month-day_hour-minute-second, so backup names sort in
            // time order. Before Android 10, two backups in the same second write to the same
            // file, and FileOutputStream overwrites it.
            String name = StringUtil.converToString(new Date(), "yyyy-MM-dd_HH-mm-ss") + ".memo";
            try (OutputStream out = open(name)) {
                Files.copy(json.toPath(), out);
            }
            // Only the day is stored, and only when the export and the copy both completed,
            // because an exception skips this line.
            new PreferenceManager(this).setLocalBackUpDate(StringUtil.converToString(new Date(), "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDb runs in finally, so the database is released on success and on failure
            // alike.
            exporter.closeDb();
        }
    }

    private OutputStream open(String name) throws Exception {
        // From Android 10 on, the file is created as a MediaStore row in the external Files
        // collection, with its name, MIME type and relative path, and the stream is opened on the
        // row's uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + BACKUP_DIR);
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            return resolver.openOutputStream(uri);
        }
        // Before Android 10, the folder is created directly under the external storage root. The
        // result of mkdirs is ignored; if the folder is missing, FileOutputStream throws and
        // backup() catches the exception.
        File dir = new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
        dir.mkdirs();
        return new FileOutputStream(new File(dir, name));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

/*
 * Restores app data from a JSON backup on a background thread. openBackup supplies the stream: a
 * local file or a URL here, a media store entry in Resume2DataActivity. restore copies the stream
 * into a cache directory under the database's name, builds the import config from it, clears the
 * existing data and imports each listed table. Back on the UI thread, success clears the DAO
 * session cache and posts change events so the memo, note, to-do and countdown screens reload.
 * Failure leaves an error message on screen.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.backup.DataJsonImporter;
import com.mibenia.duang.util.backup.ImportConfig;
import com.mibenia.duang.util.backup.OwnBackUpUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Restores a backup: clears the data, then imports the backup's tables. Type 1 is a local backup
 * file, type 2 a cloud backup file by its URL.
 */
public class ResumeDataActivity extends BaseActivity {
    private static final String TYPE = "type";
    private static final String PATH = "path";

    /**
     * Type 2 reads path as a URL; any other type reads it as a local file.
     */
    public static void start(Context context, int type, String path) {
        context.startActivity(new Intent(context, ResumeDataActivity.class).putExtra(TYPE, type).putExtra(PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_data);
        getSupportActionBar().setTitle("数据恢复");
        final TextView tvTip = findViewById(R.id.tv_tip);
        tvTip.setText("数据恢复中，请勿退出...");
        // The restore does network and disk I/O, so it runs off the UI thread and posts its result
        // back through UiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = restore();
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // Clearing the session's cached entities makes later queries read the
                            // imported rows rather than copies held from before.
                            DBManager.getInstance().getDaoSession().clear();
                            EventBus.getDefault().post(new EventMemoChange());
                            EventBus.getDefault().post(new EventNoteChange());
                            EventBus.getDefault().post(new EventMemoTodoChange());
                            EventBus.getDefault().post(new EventDecDayChange());
                            ToastUtils.showToast(mActivity, "恢复成功");
                            finish();
                        } else {
                            tvTip.setText("恢复失败，备份文件无法读取");
                        }
                    }
                });
            }
        }).start();
    }

    /** The backup's content. */
    protected InputStream openBackup() throws IOException {
        String path = getIntent().getStringExtra(PATH);
        // Any type other than 2, including the default of 1 when the extra is absent, opens path
        // as a file.
        if (getIntent().getIntExtra(TYPE, 1) == 2) {
            return new URL(path).openStream();
        }
        return new FileInputStream(path);
    }

    private boolean restore() {
        File dir = StorageUtils.getExternalDiskCacheDir(this, "restore");
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
        try (InputStream in = openBackup()) {
            // The copy takes the file name the importer looks for, the database name plus ".json",
            // and replaces any copy left by an earlier restore.
            Files.copy(in, new File(dir, DBManager.DB_NAME + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING);
            ImportConfig config = OwnBackUpUtil.getImportConfig(db, dir);
            DataJsonImporter importer = new DataJsonImporter(config.db, config.getDatabaseName(), config.directory);
            // Data is cleared only after the backup has been copied and its config read, so a
            // backup that can't be read or parsed fails before anything is deleted.
            OwnBackUpUtil.clearData(db);
            for (String table : config.tables) {
                importer.restoreTable(config.db, table, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The database handle is closed whether the restore succeeded or not.
            db.close();
        }
    }
}

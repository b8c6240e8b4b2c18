/*
 * Tests local backup and restore through the settings, history and restore screens, and also the
 * home screen's once-a-day automatic backup. Before each test, MediaStoreStandIn is registered as
 * the MediaStore provider and the storage permissions are granted. Memos are inserted directly
 * through MemoDbManager. The backup service that a screen starts is then run by hand with
 * runBackup. memoCount reads the database afresh to see what a restore brought back.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.fragment.SettingFragment;
import com.mibenia.duang.service.LocalBackupService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackupTest extends AppTest {

    @Before
    public void mediaStore() {
        // Registered under MediaStore.AUTHORITY so that the app's calls to that authority reach
        // this class.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Memo memo(String text) {
        Memo memo = new Memo();
        // The content is stored as HTML, the same form the app reads back when it renders memos.
        memo.setMContent(android.text.Html.toHtml(new android.text.SpannableString(text)));
        MemoDbManager.getInstance().insertMemo(memo);
        return memo;
    }

    private static long memoCount() {
        // Clearing the session cache makes the count come from the database rather than from
        // entities already held in memory.
        DBManager.getInstance().getDaoSession().clear();
        // Rows whose OpType is -1 are left out of the count.
        return DBManager.getInstance().getDaoSession().getMemoDao().queryBuilder()
                .where(com.mibenia.duang.db.MemoDao.Properties.OpType.notEq(-1)).count();
    }

    /** Runs the backup service that the screen started, as Android would. */
    private static void runBackup(android.app.Activity from) throws Exception {
        // Robolectric records started services instead of running them, so the service is built
        // from the very intent the screen sent, and its start command runs once.
        Intent start = shadowOf(from).getNextStartedService();
        assertEquals(LocalBackupService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocalBackupService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void backedUpMemosComeBackWhenRestored() throws Exception {
        memo("第一条");
        Memo second = memo("第二条");
        DuangSettingActivity settings = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragment fragment = (SettingFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // Clicks the local_backup preference the way the framework would, and the next line
        // confirms the dialog it opens.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("local_backup"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        runBackup(settings);
        // The 备份成功 (backup succeeded) toast marks the end of the backup.
        waitFor(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));

        // Removing one memo physically makes the restore visible: 1 row before it, 2 after it.
        MemoDbManager.getInstance().deleteMemoPhysics(second);
        assertEquals(1, memoCount());

        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("local_resume"));
        Local2BackUpHistoryActivity history = Robolectric.buildActivity(Local2BackUpHistoryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView backups = history.findViewById(R.id.rv_backup);
        // Laid out so that the list creates a row view that can be clicked.
        layout(history.getWindow().getDecorView());
        assertEquals(1, backups.getAdapter().getItemCount());
        // Tapping the backup opens a dialog whose negative button leads on to the restore screen
        // in this flow.
        backups.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        Resume2DataActivity restore = Robolectric.buildActivity(Resume2DataActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The restore screen finishes itself when it is done, which is the signal to count again.
        waitFor(restore::isFinishing);
        assertEquals(2, memoCount());
    }

    @Test
    public void homeScreenBacksUpOnceADay() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackup(first);
        // The first home screen starts a backup; once that has run, the stored backup date is no
        // longer empty.
        waitFor(() -> !new com.mibenia.duang.manager.PreferenceManager(first).getLocalBackUpDate().isEmpty());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With today's backup date stored, a second home screen starts no backup service.
        assertTrue(shadowOf(second).getNextStartedService() == null);
    }
}

/*
 * Robolectric tests of cloud sync and backup, watched through EventBus messages. Before each test,
 * cloud() points the Bmob and OSS stores at new temporary directories, starts the OSS server and
 * initialises the SDK. It then signs up an account allowed two backups, saves its login in the
 * preferences and registers the test for events. sync() runs SyncDataService until the success
 * message arrives. reinstall() replaces the database and resets the sync state, so a later sync
 * behaves as on a second device with the same account.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.event.async.EventAsyncMessage;
import com.mibenia.duang.manager.UserPreferenceManager;
import com.mibenia.duang.service.SyncDataService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class SyncTest extends AppTest {
    /**
     * Every EventAsyncMessage text and a "load end" marker are appended here in the order they are
     * posted; sync() and the failure test clear the list before waiting on it.
     */
    private final List<String> messages = new ArrayList<>();

    @Subscribe
    public void onMessage(EventAsyncMessage event) {
        messages.add(event.message);
    }

    @Subscribe
    public void onLoadEnd(com.mibenia.duang.event.async.EventLoadFullDataEnd event) {
        messages.add("load end");
    }

    @Before
    public void cloud() throws Exception {
        // Each test gets empty store directories, so cloud data from one test cannot reach
        // another; the properties are set before the server and the SDK start.
        System.setProperty("bmob.store", Files.createTempDirectory("bmob").toString());
        System.setProperty("oss.store", Files.createTempDirectory("oss").toString());
        server.OssServer.start();
        BaseApplication.getInstance().initSDK(RuntimeEnvironment.getApplication());
        MemoUserBean user = new MemoUserBean();
        user.setUsername("tongbu");
        user.setPassword("secret1");
        // Two backups are allowed; the backup test expects 1 left after one upload.
        user.setBackUpTimes(2);
        // A one-element array lets the listener set a flag the waiting lambda can read; it is set
        // whether or not signUp failed.
        boolean[] done = new boolean[1];
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean result, BmobException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        com.mibenia.duang.manager.PreferenceManager pm = new com.mibenia.duang.manager.PreferenceManager(RuntimeEnvironment.getApplication());
        pm.setUserName("tongbu");
        pm.setPassword("secret1");
        pm.setLoginDate(com.mibenia.duang.util.StringUtil.converToString(new java.util.Date()));
        // Registration on the process-wide default bus happens after setup, and stopListening
        // removes it, so a finished test instance never receives events from a later test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private void sync() throws Exception {
        // Clearing first keeps the success message of an earlier sync from ending this wait at
        // once.
        messages.clear();
        Robolectric.buildService(SyncDataService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> messages.contains("数据云同步成功"));
    }

    /** A second install: a fresh database and settings, the same account. */
    private void reinstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The open database is closed before its file is deleted, and init then creates an empty
        // one under the same name.
        DBManager.getInstance().getDaoSession().getDatabase().close();
        app.deleteDatabase(DBManager.DB_NAME);
        DBManager.getInstance().init(app);
        dropSingletons();
        // Resetting the data version and first full timestamp to -1 leaves the next sync with the
        // same values as a new install.
        UserPreferenceManager.getInstance().setDataVersion(-1);
        UserPreferenceManager.getInstance().setFirstFullTimestamp(-1);
    }

    private static Memo memo(String text) {
        Memo memo = new Memo();
        memo.setMContent(android.text.Html.toHtml(new android.text.SpannableString(text)));
        MemoDbManager.getInstance().insertMemo(memo);
        return memo;
    }

    private static List<String> memoTexts() {
        // Clearing the session drops cached entities, so the query reads what is now in the
        // database.
        DBManager.getInstance().getDaoSession().clear();
        List<String> texts = new ArrayList<>();
        for (Memo memo : DBManager.getInstance().getDaoSession().getMemoDao().queryBuilder()
                .where(com.mibenia.duang.db.MemoDao.Properties.OpType.notEq(-1)).list()) {
            // The stored HTML wraps the text in a paragraph that converts back with trailing
            // newlines, so the text is trimmed.
            texts.add(android.text.Html.fromHtml(memo.getMContent()).toString().trim());
        }
        // Sorting makes the comparison independent of row order; "丙" (U+4E19) sorts before "乙"
        // (U+4E59), which is the order the tests expect.
        java.util.Collections.sort(texts);
        return texts;
    }

    @Test
    public void secondInstallGetsTheDataAndItsLaterChanges() throws Exception {
        Memo first = memo("甲");
        sync();
        memo("乙");
        DuangMemoActivity editor = Robolectric.buildActivity(DuangMemoActivity.class,
                new Intent().putExtra(DuangMemoActivity.MEMO, first.id)).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.content)).setText("丙");
        editor.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitFor(editor::isFinishing);
        sync();

        reinstall();
        assertEquals(0, memoTexts().size());
        sync();
        assertEquals(java.util.Arrays.asList("丙", "乙"), memoTexts());
    }

    @Test
    public void cloudBackupUploadsPicturesAndIsRestored() throws Exception {
        Memo memo = memo("带图");
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        // The picture is three bytes, so its uploaded copy can be recognised by size.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        com.mibenia.duang.db.MemoItem item = new com.mibenia.duang.db.MemoItem();
        item.memoId = memo.id;
        // The item points at the local picture file; after upload, its content must become a URI
        // whose file still has the three bytes, and its sync flag must be 1.
        item.type = 1;
        item.content = picture.getPath();
        com.mibenia.duang.db.manager.MemoItemDbManager.getInstance().insertMemoItem(item);

        OldBackupActivity backups = Robolectric.buildActivity(OldBackupActivity.class).setup().get();
        backups.findViewById(R.id.tv_backup).performClick();
        // The backup button starts UploadService asynchronously; the service is run by hand once
        // its intent has been recorded.
        waitFor(() -> shadowOf(backups).peekNextStartedService() != null);
        Robolectric.buildService(com.mibenia.duang.service.UploadService.class, shadowOf(backups).getNextStartedService()).create().startCommand(0, 1);
        androidx.recyclerview.widget.RecyclerView list = backups.findViewById(R.id.rv_backup);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The account started with two backups, so one upload leaves one.
        assertEquals(Integer.valueOf(1), BmobUser.getCurrentUser(MemoUserBean.class).getBackUpTimes());
        DBManager.getInstance().getDaoSession().clear();
        com.mibenia.duang.db.MemoItem uploaded = com.mibenia.duang.db.manager.MemoItemDbManager.getInstance().getMemoItems(memo.id).get(0);
        assertEquals(1, uploaded.sync);
        assertEquals(3, Files.size(java.nio.file.Paths.get(java.net.URI.create(uploaded.content))));

        reinstall();
        layout(backups.getWindow().getDecorView());
        // After the reinstall, tapping the single backup and confirming starts ResumeDataActivity,
        // which finishes once the restore is done and leaves only the backed-up memo.
        list.getChildAt(0).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        ResumeDataActivity restore = Robolectric.buildActivity(ResumeDataActivity.class, shadowOf(backups).getNextStartedActivity()).setup().get();
        waitFor(restore::isFinishing);
        assertEquals(java.util.Collections.singletonList("带图"), memoTexts());
    }

    @Test
    public void resetMakesThisDeviceTheCloudsAndAutoSyncNeedsVip() throws Exception {
        memo("甲");
        sync();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        android.widget.Switch auto = vip.findViewById(R.id.tgbtn_auto_async);
        // Turning on auto sync is refused for this account, so the switch must be unchecked
        // straight after being checked.
        auto.setChecked(true);
        assertEquals(false, auto.isChecked());

        vip.findViewById(R.id.ll_reset_async_data).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        waitFor(() -> shadowOf(vip).peekNextStartedService() != null);
        // Confirming the reset starts a service and sets the data version to -1; the next sync
        // then uploads this device's data. A reinstall followed by a sync must therefore bring
        // back exactly "甲".
        assertEquals(-1, UserPreferenceManager.getInstance().getDataVersion());
        sync();
        reinstall();
        sync();
        assertEquals(java.util.Collections.singletonList("甲"), memoTexts());
    }

    @Test
    public void upgradeKeepsEveryRow() throws Exception {
        memo("旧版本的笔记");
        android.database.sqlite.SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
        // The stored schema version is set to 5 and every handle is closed, so the init that
        // follows opens the file through the upgrade path; the memo must still be there
        // afterwards.
        db.setVersion(5);
        db.close();
        DBManager.getInstance().getDaoSession().getDatabase().close();
        DBManager.getInstance().init(RuntimeEnvironment.getApplication());
        dropSingletons();
        assertEquals(java.util.Collections.singletonList("旧版本的笔记"), memoTexts());
    }

    @Test
    public void brokenFullDataEndsTheLoadingState() throws Exception {
        memo("甲");
        sync();
        // Every stored cloud object whose name starts with "syncData1" is overwritten with bytes
        // that are not an archive.
        try (java.util.stream.Stream<java.nio.file.Path> objects = Files.walk(java.nio.file.Paths.get(System.getProperty("oss.store")))) {
            for (java.nio.file.Path object : (Iterable<java.nio.file.Path>) objects::iterator) {
                if (object.getFileName().toString().startsWith("syncData1")) {
                    Files.write(object, "不是压缩包".getBytes("UTF-8"));
                }
            }
        }
        reinstall();
        // Local sync files are removed after the reinstall, so the service has to load the
        // corrupted cloud copy.
        for (java.io.File left : new java.io.File(com.mibenia.duang.service.SyncDataUtils.getSyncPath()).listFiles()) {
            left.delete();
        }
        messages.clear();
        Robolectric.buildService(SyncDataService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> messages.contains("载入全量数据失败"));
        // A failed full load must still post the load-end event, along with the failure message.
        assertEquals(true, messages.contains("load end"));
    }
}

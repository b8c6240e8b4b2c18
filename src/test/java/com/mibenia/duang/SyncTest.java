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
    private final List<String> messages = new ArrayList<>();

    @Subscribe
    public void onMessage(EventAsyncMessage event) {
        messages.add(event.message);
    }

    @Before
    public void cloud() throws Exception {
        System.setProperty("bmob.store", Files.createTempDirectory("bmob").toString());
        System.setProperty("oss.store", Files.createTempDirectory("oss").toString());
        server.OssServer.start();
        BaseApplication.getmInstance().initSDK(RuntimeEnvironment.getApplication());
        MemoUserBean user = new MemoUserBean();
        user.setUsername("tongbu");
        user.setPassword("secret1");
        boolean[] done = new boolean[1];
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean result, BmobException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private void sync() throws Exception {
        messages.clear();
        Robolectric.buildService(SyncDataService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> messages.contains("数据云同步成功"));
    }

    /** A second install: a fresh database and settings, the same account. */
    private void reinstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBManager.getInstance().getDaoSession().getDatabase().close();
        app.deleteDatabase(DBManager.DB_NAME);
        DBManager.getInstance().init(app);
        dropSingletons();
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
        DBManager.getInstance().getDaoSession().clear();
        List<String> texts = new ArrayList<>();
        for (Memo memo : DBManager.getInstance().getDaoSession().getMemoDao().queryBuilder()
                .where(com.mibenia.duang.db.MemoDao.Properties.OpType.notEq(-1)).list()) {
            texts.add(android.text.Html.fromHtml(memo.getMContent()).toString().trim());
        }
        java.util.Collections.sort(texts);
        return texts;
    }

    @Test
    public void secondInstallGetsTheDataAndItsLaterChanges() throws Exception {
        memo("甲");
        sync();
        memo("乙");
        sync();

        reinstall();
        assertEquals(0, memoTexts().size());
        sync();
        assertEquals(java.util.Arrays.asList("乙", "甲"), memoTexts());
    }
}

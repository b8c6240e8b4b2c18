package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.dbhelper.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsPrivacyThenSeedsAndListsMemos() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());

        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // The seeding runs after the click and ends with the next activity being started, so the
        // counts below are only checked once a started activity has been recorded.
        waitFor(() -> shadowOf(splash.get()).getNextStartedActivity() != null);

        assertEquals(3, DBManager.getInstance().getDaoSession().getMemoDao().count());
        assertEquals(3, DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().count());
        assertEquals(8, DBManager.getInstance().getDaoSession().getMemoTodoDao().count());
        assertEquals(2, DBManager.getInstance().getDaoSession().getNoteDao().count());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView memos = main.findViewById(R.id.srv_memos);
        // The main list fills asynchronously; the test passes once the adapter holds the three
        // seeded memos.
        waitFor(() -> memos.getAdapter().getItemCount() == 3);
    }
}

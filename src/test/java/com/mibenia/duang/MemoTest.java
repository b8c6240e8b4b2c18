/*
 * Exercises the memo editor and the home list under Robolectric. The editor is opened with a memo
 * id extra, -1 for a new memo; text is typed and back is pressed, which saves. memos() then reads
 * the database afresh, counting only rows with status "common" and an op type other than -1. seed
 * writes memos straight to the database, bypassing the editor, and home builds the main screen
 * whose list the selection tests use.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

public class MemoTest extends AppTest {

    /**
     * An id of -1 opens an empty editor for a new memo.
     */
    private DuangMemoActivity openEditor(long memoId) {
        Intent intent = new Intent().putExtra(DuangMemoActivity.MEMO, memoId);
        return Robolectric.buildActivity(DuangMemoActivity.class, intent).setup().get();
    }

    private void typeAndLeave(DuangMemoActivity editor, String text) throws Exception {
        EditText content = editor.findViewById(R.id.content);
        content.setText(text);
        // Back saves the typed text; the activity then finishes, possibly after queued work.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(editor::isFinishing);
    }

    private List<Memo> memos() {
        // Clearing the session makes each call read the stored rows instead of cached objects.
        DBManager.getInstance().getDaoSession().clear();
        // Only rows with status "common" and an op type other than -1 are counted, so memos the
        // app has removed do not appear.
        return DBManager.getInstance().getDaoSession().getMemoDao().queryBuilder()
                .where(com.mibenia.duang.db.MemoDao.Properties.MStatus.eq("common"),
                        com.mibenia.duang.db.MemoDao.Properties.OpType.notEq(-1)).list();
    }

    private static String text(Memo memo) {
        // Content is stored as HTML; converting it back and trimming drops the line breaks the
        // paragraph markup leaves around the text.
        return android.text.Html.fromHtml(memo.getMContent()).toString().trim();
    }

    private MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition holds at once, so this only goes through waitFor's own work before
        // returning the screen.
        waitFor(() -> true);
        return main;
    }

    @Test
    public void writtenMemoIsSavedOnBackAndListed() throws Exception {
        typeAndLeave(openEditor(-1), "买牛奶");
        assertEquals(1, memos().size());
        assertEquals("买牛奶", text(memos().get(0)));

        RecyclerView list = home().findViewById(R.id.srv_memos);
        // The list is measured and laid out by hand at 1000 by 2000.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static Memo seed(String text) {
        Memo memo = new Memo();
        // Stored as HTML, the same form the editor saves, so text() reads it back as typed.
        memo.setMContent(android.text.Html.toHtml(new android.text.SpannableString(text)));
        MemoDbManager.getInstance().insertMemo(memo);
        return memo;
    }

    private static RecyclerView listed(MainActivity main, int count) throws Exception {
        RecyclerView list = main.findViewById(R.id.srv_memos);
        // The list fills in later, so this waits for the expected count and then lays out so the
        // rows exist as children.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        layout(main.getWindow().getDecorView());
        return list;
    }

    @Test
    public void selectedMemosMergeIntoOne() throws Exception {
        seed("第一条");
        seed("第二条");
        MainActivity main = home();
        RecyclerView list = listed(main, 2);
        // A long press starts selection with the first row; a plain tap then adds the second.
        list.getChildAt(0).findViewById(R.id.hover).performLongClick();
        list.getChildAt(1).findViewById(R.id.hover).performClick();
        // Layout again so the merge control, shown once memos are selected, can be clicked.
        layout(main.getWindow().getDecorView());
        main.findViewById(R.id.merge).performClick();

        listed(main, 1);
        List<Memo> left = memos();
        assertEquals(1, left.size());
        // The one memo left holds the text of both seeds.
        assertTrue(text(left.get(0)).contains("第一条") && text(left.get(0)).contains("第二条"));
    }

    @Test
    public void selectedMemosAreDeleted() throws Exception {
        seed("留下");
        seed("删掉");
        MainActivity main = home();
        RecyclerView list = listed(main, 2);
        // The list shows the later seed first, so child 0 is "删掉" and "留下" is the memo that stays.
        list.getChildAt(0).findViewById(R.id.hover).performLongClick();
        layout(main.getWindow().getDecorView());
        main.findViewById(R.id.delete).performClick();

        listed(main, 1);
        assertEquals("留下", text(memos().get(0)));
    }

    @Test
    public void pinnedMemoComesFirst() throws Exception {
        Memo old = seed("旧的");
        seed("新的");
        DuangMemoActivity editor = openEditor(old.id);
        // Pins the older memo, then leaves with its text unchanged so the pin is saved.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_uptop));
        typeAndLeave(editor, "旧的");

        RecyclerView list = listed(home(), 2);
        // The older memo is listed first even though a newer one exists.
        assertEquals("旧的", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString().trim());
    }

    @Test
    public void blankNewMemoIsNotStoredAndEmptiedMemoIsRemoved() throws Exception {
        // Text of spaces only counts as blank, so no memo is stored.
        typeAndLeave(openEditor(-1), "   ");
        assertEquals(0, memos().size());

        Memo memo = seed("会被清空");
        // Emptying an existing memo removes it instead of saving an empty one.
        typeAndLeave(openEditor(memo.id), "");
        assertEquals(0, memos().size());
    }

    @Test
    public void undoAndRedoRestoreTheText() throws Exception {
        DuangMemoActivity editor = openEditor(-1);
        EditText content = editor.findViewById(R.id.content);
        content.setText("一");
        content.setText("一二");
        editor.findViewById(R.id.iv_action_undo).performClick();
        assertEquals("一", content.getText().toString());
        editor.findViewById(R.id.iv_action_redo).performClick();
        assertEquals("一二", content.getText().toString());
    }

    @Test
    public void stampsAndColourLabelGoIntoTheMemo() throws Exception {
        DuangMemoActivity editor = openEditor(-1);
        EditText content = editor.findViewById(R.id.content);
        editor.findViewById(R.id.iv_action_time).performClick();
        editor.findViewById(R.id.iv_action_dairy).performClick();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Time then date stamps give, for example, " [09:05]  [2024-03-01] ", each stamp wrapped
        // in single spaces.
        assertTrue(content.getText().toString().matches(" \\[\\d\\d:\\d\\d\\]  \\[" + today + "\\] "));

        editor.findViewById(R.id.iv_action_color).performClick();
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView colors = dialog.getCustomView().findViewById(R.id.rv_colors);
        layout(dialog.getWindow().getDecorView());
        // Picks the first colour and confirms; the colour bar then shows and the memo stores
        // "#F44336" as its attributes.
        colors.getChildAt(0).performClick();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_color).getVisibility());
        typeAndLeave(editor, "带颜色");
        assertEquals("#F44336", memos().get(0).getMAttributes());

        editor = openEditor(memos().get(0).id);
        editor.findViewById(R.id.iv_action_color).performClick();
        dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Cancelling the colour dialog on a coloured memo clears its label, stored as "".
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
        typeAndLeave(editor, "带颜色");
        assertEquals("", memos().get(0).getMAttributes());
    }

    @Test
    public void shareCopyCountAndDelete() throws Exception {
        Memo memo = seed("hello world 你好");
        DuangMemoActivity editor = openEditor(memo.id);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // Share starts a chooser wrapping the send intent, whose text is the memo's plain text.
        assertEquals("hello world 你好", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).trim());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) editor.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("hello world 你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.word_count));
        android.app.Dialog count = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // For "hello world 你好": words are hello, world, 你 and 好, so 4; characters are 5 + 1 + 5 +
        // 1 + 2 = 14, and without the two spaces 12.
        assertEquals("字数  4\n\n字符数  14\n\n字符数（不计空格）  12\n",
                ((android.widget.TextView) count.findViewById(R.id.message)).getText().toString());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        android.view.ViewGroup buttons = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout);
        // The second button in the confirm dialog's button layout confirms the deletion, which
        // finishes the editor.
        buttons.getChildAt(1).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, memos().size());
    }

    @Test
    public void editsAreSavedEveryFiveSeconds() throws Exception {
        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
        // Routes the computation scheduler to a test clock, so the 5-second save timer fires only
        // when the test advances it.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            Memo memo = seed("草稿");
            DuangMemoActivity editor = openEditor(memo.id);
            ((EditText) editor.findViewById(R.id.content)).setText("改过的草稿");
            clock.advanceTimeBy(5, java.util.concurrent.TimeUnit.SECONDS);
            // After 5 seconds the edit is saved while the editor stays open.
            waitFor(() -> "改过的草稿".equals(text(memos().get(0))));
            assertFalse(editor.isFinishing());

            ((EditText) editor.findViewById(R.id.content)).setText("");
            clock.advanceTimeBy(5, java.util.concurrent.TimeUnit.SECONDS);
            // An emptied memo is removed by the timed save as well.
            waitFor(() -> memos().isEmpty());
        } finally {
            // Restores RxJava's schedulers so later tests get real time again.
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }
}

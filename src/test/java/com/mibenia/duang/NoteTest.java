/*
 * Tests the note editor, list and detail screens under Robolectric. The editor is a RecyclerView
 * of editable rows in which a newline splits the text into separate rows. row() finds a row's
 * EditText by child position, so each change that adds or removes rows is followed by layout
 * before rows are looked up. writeNote types paragraphs into the first row, saves through the menu
 * and waits for the editor to finish. The other tests check joining rows, row styles, sharing as a
 * picture, paging, item storage and event bus cleanup.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NoteTest extends AppTest {

    /**
     * The index counts children now laid out, not adapter positions, so it only works after
     * layout.
     */
    private static EditText row(RecyclerView list, int index) {
        return list.getChildAt(index).findViewById(R.id.et_edit);
    }

    private DuangAddNoteActivity writeNote(String... paragraphs) throws Exception {
        DuangAddNoteActivity editor = Robolectric.buildActivity(DuangAddNoteActivity.class).setup().get();
        RecyclerView rows = editor.findViewById(R.id.rv_add_note);
        layout(editor.getWindow().getDecorView());
        // Joined by newlines, which the editor splits into one row per paragraph.
        row(rows, 0).setText(String.join("\n", paragraphs));
        // Layout again so the rows made by the split exist before saving.
        layout(editor.getWindow().getDecorView());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(editor::isFinishing);
        return editor;
    }

    @Test
    public void writtenNoteIsListedOpenedAndDeleted() throws Exception {
        writeNote("今天去了公园", "晚上看了书");
        List<Note> notes = NoteDbManager.getInstance().getNotes(1, 20);
        assertEquals(1, notes.size());
        // The note's content is its first paragraph; each paragraph is kept as a separate item.
        assertEquals("今天去了公园", notes.get(0).content);
        assertEquals(2, NoteItemDbManager.getInstance().getNoteItems(notes.get(0).id).size());

        DuangNoteListActivity list = Robolectric.buildActivity(DuangNoteListActivity.class,
                new Intent().putExtra("group_id", 1L)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_note);
        layout(list.getWindow().getDecorView());
        // The one note gives two adapter items; the second is the one whose tap opens the note.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick();

        Intent open = shadowOf(list).getNextStartedActivity();
        DuangNoteDetailActivity detail = Robolectric.buildActivity(DuangNoteDetailActivity.class, open).setup().get();
        RecyclerView detailRows = detail.findViewById(R.id.rv_note_detail);
        layout(detail.getWindow().getDecorView());
        // In the detail list, the second paragraph sits at child 2.
        assertEquals("晚上看了书", row(detailRows, 2).getText().toString());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The list screen built earlier empties too, so it learns of the deletion while still
        // open.
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void backspaceAtARowsStartJoinsItToTheRowAbove() throws Exception {
        DuangAddNoteActivity editor = Robolectric.buildActivity(DuangAddNoteActivity.class).setup().get();
        RecyclerView rows = editor.findViewById(R.id.rv_add_note);
        layout(editor.getWindow().getDecorView());
        row(rows, 0).setText("上半\n下半");
        layout(editor.getWindow().getDecorView());
        // One newline gives three adapter items, with the two text rows first.
        assertEquals(3, rows.getAdapter().getItemCount());

        EditText second = row(rows, 1);
        // With the cursor at the start of the second row, backspace joins it onto the first: "上半"
        // and "下半" become "上半下半".
        second.setSelection(0);
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        layout(editor.getWindow().getDecorView());
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("上半下半", row(rows, 0).getText().toString());
    }

    @Test
    public void formatChangesTheFocusedRowsStyle() throws Exception {
        DuangAddNoteActivity editor = Robolectric.buildActivity(DuangAddNoteActivity.class).setup().get();
        RecyclerView rows = editor.findViewById(R.id.rv_add_note);
        layout(editor.getWindow().getDecorView());
        row(rows, 0).setText("标题");
        editor.findViewById(R.id.iv_action_bold).performClick();
        editor.findViewById(R.id.iv_action_justify_center).performClick();
        editor.findViewById(R.id.iv_action_txt_color).performClick();
        // Layout before reaching the size control inside fl_action, after the colour tap.
        layout(editor.getWindow().getDecorView());
        editor.findViewById(R.id.fl_action).findViewById(R.id.iv_action_big).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(editor::isFinishing);

        NoteItem saved = NoteItemDbManager.getInstance().getNoteItems(NoteDbManager.getInstance().getNotes(1, 20).get(0).id).get(0);
        // The saved style JSON must hold bold 1, centred gravity 1 and size 17; the message shows
        // the styles if not.
        assertTrue(saved.styles, saved.styles.contains("\"bold\":1") && saved.styles.contains("\"textGravity\":1")
                && saved.styles.contains("\"textSize\":17"));
    }

    @Test
    public void sharedNoteIsAPictureOfTheNote() throws Exception {
        writeNote("分享的随记");
        Note note = NoteDbManager.getInstance().getNotes(1, 20).get(0);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Adds a 200 by 100 red picture as an item at position 1, after the note's text.
        NoteItem image = new NoteItem();
        image.noteId = note.id;
        image.type = 1;
        image.content = file.getPath();
        image.position = 1;
        NoteItemDbManager.getInstance().insertNoteItem(image);
        DuangNoteDetailActivity detail = Robolectric.buildActivity(DuangNoteDetailActivity.class,
                new Intent().putExtra("noteId", note.id)).setup().get();
        layout(detail.getWindow().getDecorView());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shared(detail);
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture is passed as a content Uri, read back through the content resolver.
        assertEquals("content", picture.getScheme());
        Bitmap shot;
        try (java.io.InputStream in = detail.getContentResolver().openInputStream(picture)) {
            shot = BitmapFactory.decodeStream(in);
        }
        int reds = 0;
        // Samples the middle column every 4 pixels; a sample counts as red when red is above 200
        // and green and blue are below 60.
        for (int y = 0; y < shot.getHeight(); y += 4) {
            int pixel = shot.getPixel(shot.getWidth() / 2, y);
            reds += Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60 ? 1 : 0;
        }
        // More than 20 red samples show the picture item was drawn into the shared image.
        assertTrue("the picture is in the shared image", reds > 20);
    }

    @Test
    public void notesComeAPageAtATime() throws Exception {
        for (int i = 0; i < 25; i++) {
            Note note = new Note();
            note.content = "随记" + i;
            // Dates run from 2026-12-01 to 2026-12-25, so the newest note is dated the 25th.
            note.createDate = String.format("2026-12-%02d 08:00:00", 1 + i);
            NoteDbManager.getInstance().insertNote(note);
            // Two milliseconds between inserts keep each note's insert time distinct.
            Thread.sleep(2);
        }
        DuangNoteListActivity list = Robolectric.buildActivity(DuangNoteListActivity.class,
                new Intent().putExtra("group_id", 1L)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_note);
        layout(list.getWindow().getDecorView());
        // The first load gives 40 adapter items, topped by the newest date.
        assertEquals(40, rows.getAdapter().getItemCount());
        assertEquals("2026年12月25日", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        // Scrolling far past the end loads the rest, bringing the count to 50.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 50);
    }

    @Test
    public void itemsInsertedInOneMillisecondKeepTheirOwnRows() {
        // Items are inserted back to back, so several share a millisecond; all 20 of each kind
        // must still be stored under id 7.
        for (int i = 0; i < 20; i++) {
            NoteItem noteItem = new NoteItem();
            noteItem.noteId = 7L;
            NoteItemDbManager.getInstance().insertNoteItem(noteItem);
            com.mibenia.duang.db.MemoItem memoItem = new com.mibenia.duang.db.MemoItem();
            memoItem.memoId = 7L;
            com.mibenia.duang.db.manager.MemoItemDbManager.getInstance().insertMemoItem(memoItem);
        }
        assertEquals(20, NoteItemDbManager.getInstance().getNoteItems(7L).size());
        assertEquals(20, com.mibenia.duang.db.manager.MemoItemDbManager.getInstance().getMemoItems(7L).size());
    }

    @Test
    public void closedScreensLeaveTheEventBus() {
        org.robolectric.android.controller.ActivityController<DuangNoteListActivity> list = Robolectric.buildActivity(
                DuangNoteListActivity.class, new Intent().putExtra("group_id", 1L)).setup();
        org.robolectric.android.controller.ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        org.robolectric.android.controller.ActivityController<DuangTodoMainActivity> todo = Robolectric.buildActivity(DuangTodoMainActivity.class).setup();
        // Destroying each screen must unregister it from the default EventBus.
        list.destroy();
        vip.destroy();
        todo.destroy();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(list.get()));
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(vip.get()));
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(todo.get()));
    }
}

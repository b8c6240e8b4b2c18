/*
 * Drives the memo editor's media buttons under Robolectric and stands in for the screens they lead
 * to. The picker's gallery is replaced by calling the result listener that the editor's click
 * stores in PictureSelector's config. The crop, drawing and voice screens are built from the
 * intents the editor started, worked, and their results handed back with receiveResult. Each test
 * starts from openNewEditor, which grants permissions and clears the picker's state, and most end
 * with leave, which presses back and reads the single saved memo. A picker listener must be set by
 * a button click before pickAndCrop can use it.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoItemDbManager;
import com.rm.freedrawview.FreeDrawView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The memo editor's pictures, drawings, text from a picture and voice input.
 */
public class MemoMediaTest extends AppTest {

    /**
     * The editor under test, shared by the helpers; set by openNewEditor, and replaced when the
     * drawing test reopens a saved memo.
     */
    private DuangMemoActivity editor;

    private DuangMemoActivity openNewEditor() throws Exception {
        // With these granted, the buttons open their screens directly; the last test builds its
        // editor without this step and gets a permission dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Cleared so a test can tell that a later click reached the picker: the listener is
        // non-null again only after the picker was opened.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener = null;
        // PictureSelector ignores a second open within 600 ms of the last, a time that outlives a test.
        java.lang.reflect.Field lastOpen = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastOpen.setAccessible(true);
        lastOpen.set(null, 0L);
        editor = Robolectric.buildActivity(DuangMemoActivity.class).setup().get();
        // Moves the Robolectric clock a second past setup before any button is tapped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return editor;
    }

    private Memo leave() throws Exception {
        // Back is how a memo is saved; the tests read the result from the database afterwards.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Saving finishes the activity, possibly after queued work, so this polls instead of
        // checking once.
        waitFor(editor::isFinishing);
        // Drops greenDAO's cached entities so the query reads the rows as stored rather than stale
        // objects.
        DBManager.getInstance().getDaoSession().clear();
        // unique() expects at most one memo row, which holds because each test writes one new
        // memo.
        return DBManager.getInstance().getDaoSession().getMemoDao().queryBuilder().unique();
    }

    private ShadowActivity.IntentForResult started(Class<?> cls) {
        ShadowActivity.IntentForResult next;
        // Each call consumes queued intents, skipping those for other classes, so a second call
        // for the same class only sees intents started later.
        while ((next = shadowOf(editor).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        // Reached when the queue runs dry without a match.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The user picks the picture in PictureSelector's gallery, then finishes the crop screen. */
    private void pickAndCrop(File picture) {
        LocalMedia media = LocalMedia.create();
        media.setPath(picture.getAbsolutePath());
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Calls the listener the way the gallery would, with a fresh list holding the one picked
        // file.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(result));
        // The editor answers a pick by starting the crop screen, and that intent is run as a real
        // activity.
        ShadowActivity.IntentForResult crop = started(UCropActivity.class);
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The done control is found by position: the first child of the first child of the content
        // view.
        View done = ((ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        done.performClick();
        // Hands the crop screen's result code and data back to the editor, as onActivityResult
        // would receive them.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    private File picture(int width, int height) throws Exception {
        // Always the same path, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A solid red picture of the requested size, written as PNG at full quality.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickedPictureIsCroppedIntoTheMemoAndBecomesItsTile() throws Exception {
        openNewEditor().findViewById(R.id.iv_action_insert_image).performClick();
        // A 1440 by 960 picture, so the width stored for the item can be checked below.
        pickAndCrop(picture(1440, 960));

        Memo memo = leave();
        List<MemoItem> items = MemoItemDbManager.getInstance().getMemoItems(memo.id);
        assertEquals(1, items.size());
        // Type 1 is the picture item; the picture also becomes the memo's tile, which is why
        // content equals the wall id.
        assertEquals(1, items.get(0).type);
        assertEquals(items.get(0).content, memo.getMWallId());
        // The stored style records a width of 720 for the 1440-pixel-wide pick.
        assertTrue(items.get(0).styles.contains("\"width\":720"));
    }

    @Test
    public void drawingIsSavedAndOpensAgainWithItsState() throws Exception {
        openNewEditor().findViewById(R.id.iv_action_draw).performClick();
        ShadowActivity.IntentForResult request = started(DuangDrawActivity.class);
        DuangDrawActivity draw = Robolectric.buildActivity(DuangDrawActivity.class, request.intent).setup().get();
        // The canvas needs a size from layout before it accepts touches.
        layout(draw.getWindow().getDecorView());
        FreeDrawView canvas = draw.findViewById(R.id.free_draw_view);
        // One stroke from (10, 10) to (200, 300) over 20 ms; the 200 shows up again in the saved
        // state below.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 300, 0));
        draw.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The result carries no data, so the editor must find the drawing without extras.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);

        Memo memo = leave();
        MemoItem drawing = MemoItemDbManager.getInstance().getMemoItems(memo.id).get(0);
        // Type 2 is the drawing item; its content is the path of a non-empty picture file.
        assertEquals(2, drawing.type);
        assertTrue(new File(drawing.content).length() > 0);

        // A second editor, opened on the saved memo's id, lets the test check that the drawing
        // reopens.
        editor = Robolectric.buildActivity(DuangMemoActivity.class, new Intent().putExtra(DuangMemoActivity.MEMO, memo.id)).setup().get();
        androidx.recyclerview.widget.RecyclerView items = editor.findViewById(R.id.rv_other);
        layout(editor.getWindow().getDecorView());
        // Tapping the drawing's tile should start the drawing screen again with the saved strokes.
        items.getChildAt(0).findViewById(R.id.iv_image).performClick();
        String state = started(DuangDrawActivity.class).intent.getStringExtra("drawState");
        // The state passed back holds the stroke's coordinates, so "200" from the stroke's end
        // point appears in it.
        assertTrue(state.contains("200"));
    }

    @Test
    public void textRecognisedInAPictureIsAppended() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.png");
        // Draws black 72-point "HELLO WORLD" on a white 900 by 200 picture with AWT and writes it
        // as PNG for recognition.
        java.awt.image.BufferedImage awt = new java.awt.image.BufferedImage(900, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = awt.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 72));
        g.drawString("HELLO WORLD", 40, 130);
        javax.imageio.ImageIO.write(awt, "png", image);

        openNewEditor();
        // Taps the recognition button a second apart until the picker has really opened, which
        // shows as its listener being set again.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            editor.findViewById(R.id.iv_action_ocr).performClick();
            return SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null;
        });
        pickAndCrop(image);
        EditText content = editor.findViewById(R.id.content);
        // Recognition may finish later, so this polls until the text shows up in the memo body.
        waitFor(() -> content.getText().toString().contains("HELLO WORLD"));
    }

    @Test
    public void spokenWordsAreAppended() throws Exception {
        openNewEditor().findViewById(R.id.iv_action_voice).performClick();
        // The voice button starts the recognition dialog for a result; the test then runs that
        // dialog itself.
        ShadowActivity.IntentForResult request = started(com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog.class);
        Activity dialog = Robolectric.buildActivity(com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog.class, request.intent).setup().get();
        // The dialog's first child is the text field and its second the button that returns the
        // text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("明天开会");
        ((Button) layout.getChildAt(1)).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        // The spoken text is appended with a trailing newline, and the editor's running flag is
        // cleared afterwards.
        assertEquals("明天开会\n", ((EditText) editor.findViewById(R.id.content)).getText().toString());
        assertFalse(editor.running);
    }

    @Test
    public void pictureInsertedAfterAnUnfinishedRecognitionIsAnItem() throws Exception {
        openNewEditor();
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            editor.findViewById(R.id.iv_action_ocr).performClick();
            return SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null;
        });
        // Clears the recognition pick's listener so the picture button's click sets a new one.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener = null;
        // A second's gap so the picture button's tap is not treated as a repeat of the last open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        editor.findViewById(R.id.iv_action_insert_image).performClick();
        pickAndCrop(picture(100, 100));

        Memo memo = leave();
        // Exactly one item, so the pick went to picture insertion and was not taken for
        // recognition.
        assertEquals(1, MemoItemDbManager.getInstance().getMemoItems(memo.id).size());
    }

    @Test
    public void tappedPermissionRowAsksForThePermission() {
        // Built without openNewEditor, so no permissions are granted and the voice button shows
        // the permission dialog.
        editor = Robolectric.buildActivity(DuangMemoActivity.class).setup().get();
        editor.findViewById(R.id.iv_action_voice).performClick();
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        layout(dialog.getWindow().getDecorView());
        // The dialog's first row is the one for recording; tapping it must make the editor request
        // that permission.
        dialog.getRecyclerView().getChildAt(0).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
    }
}

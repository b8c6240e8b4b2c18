/*
 * Shows one stored note as a scrolling list: a header bound from the note's creation date, then
 * each of its items shown as text or image depending on the item's type. onCreate registers the
 * view binders and attaches an empty list to the adapter, then initData fills that shared list
 * from the database using the id passed through start. The options menu opens the editor, deletes
 * the note after confirmation and posts a change event, or shares a JPEG capture of the list.
 * Sharing appends a footer entry, captures the list after a short delay, and removes the footer
 * again once the save reports back.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.provider.NoteEditImageProvider;
import com.mibenia.duang.provider.NoteEditTextProvider;
import com.mibenia.duang.provider.NoteFooterProvider;
import com.mibenia.duang.provider.NoteHeaderProvider;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.viewcapture.CaptureManager;
import com.mibenia.duang.util.viewcapture.ViewCapture;

import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Function: 随记详情
 */
public class DuangNoteDetailActivity extends BaseActivity {
    /**
     * Extra key written by start and read by initData, which falls back to -1 when the extra is
     * absent.
     */
    public static final String NOTE_ID = "noteId";
    private MultiTypeAdapter multiTypeAdapter;
    private ActionBar actionBar;
    private RecyclerView reNoteDetail;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The one list the adapter renders: a String entry goes to the header binder, an Integer entry
     * to the footer binder, and NoteItem entries to the content binders.
     */
    private Items items;
    private Note note;
    private long noteId;

    /**
     * Puts the id in the intent extras under NOTE_ID so initData can load that note.
     */
    public static void start(Context context, long noteId) {
        Intent starter = new Intent(context, DuangNoteDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(NOTE_ID, noteId);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("随记");
        }

        reNoteDetail = findViewById(R.id.rv_note_detail);
        linearLayoutManager = new LinearLayoutManager(this);
        reNoteDetail.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        // MultiTypeAdapter picks a binder by the entry's class, so the header and footer need no
        // wrapper types.
        multiTypeAdapter.register(String.class, new NoteHeaderProvider(this));
        multiTypeAdapter.register(Integer.class, new NoteFooterProvider(this));

        multiTypeAdapter.register(NoteItem.class)
                .to(new NoteEditTextProvider(this, false), new NoteEditImageProvider(this))
                .withClassLinker(new ClassLinker<NoteItem>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<NoteItem, ?>> index(int position, @NonNull NoteItem noteItem) {
                        // Type 0 is bound as text and 1 as an image; any other value falls back to
                        // the text binder.
                        switch (noteItem.type) {
                            case 0:
                                return NoteEditTextProvider.class;
                            case 1:
                                return NoteEditImageProvider.class;
                            default:
                                return NoteEditTextProvider.class;
                        }
                    }
                });

        // The adapter keeps this same Items instance, so the entries initData adds later show up
        // after notifyDataSetChanged.
        multiTypeAdapter.setItems(items);
        reNoteDetail.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        initData();

    }

    private void initData() {
        // A missing extra gives -1, which is then passed to both database lookups.
        noteId = getIntent().getLongExtra(NOTE_ID, -1);
        List<NoteItem> noteItems = NoteItemDbManager.getInstance().getNoteItems(noteId);
        note = NoteDbManager.getInstance().findNoteById(noteId);
        // Clearing first keeps a repeated call from adding the header and items twice.
        items.clear();
        items.add(note.getCreateDate());
        for (NoteItem noteItem : noteItems) {
            // styles holds JSON for a NoteStyle; a null or empty string skips parsing and leaves
            // noteStyle as it was.
            if (!TextUtils.isEmpty(noteItem.styles)) {
                noteItem.noteStyle = JSON.parseObject(noteItem.styles, NoteStyle.class);
            }
            items.add(noteItem);
        }
        multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit: {
                // This screen closes after opening the editor, so going back from the editor skips
                // this view.
                DuangAddNoteActivity.start(this, noteId);
                finish();
                return true;
            }
            case R.id.action_delete: {
                showDeleteDialog();
                return true;
            }
            case R.id.action_share: {
                share();
                return true;
            }

        }
        // Returning false for unhandled ids lets the default menu handling run.
        return false;
    }


    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要删除吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Subscribers to EventNoteChange learn of the deletion; the screen then
                        // closes because the note it shows is gone.
                        NoteDbManager.getInstance().deleteNoteLogic(note);
                        EventBus.getDefault().post(new EventNoteChange());
                        finish();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    private void share() {
        // Adds the Integer footer as the last entry so it is part of the captured image.
        items.add(1);
        multiTypeAdapter.notifyDataSetChanged();
        showDialog("截图中...", true);
        // The 300 ms delay gives the list time to bind the new footer before the view is captured.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCapture.with(reNoteDetail).asJPG().setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                    @Override
                    public void onSaveResult(boolean isSuccess, String path, Uri uri) {
                        // On a failed save no chooser opens, but the footer removal and dialog
                        // dismissal below still run.
                        if (isSuccess) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, "分享到..."));
                        }
                        // Removes the entry at the last index, which is the footer share added as
                        // long as nothing was appended after it.
                        items.remove(items.size()-1);
                        multiTypeAdapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                }).save();
            }
        }, 300L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_edit, action_delete and action_share ids handled
        // in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.note_detail_menu, menu);
        return true;
    }

}

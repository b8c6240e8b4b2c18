/*
 * Edits one note as a vertical list of text and image items in a multi-type RecyclerView, with a
 * single NoteEmpty placeholder always kept last. The list `items`, the focused item `cNoteItem`
 * and its index `cPosition` are shared by everything here: the text, image and placeholder
 * callbacks, the toolbar clicks and the style fragment all read or move them and then notify the
 * adapter. An image is added through a permission check, a single-image gallery pick and a crop;
 * the crop result reaches onActivityResult, and addImage inserts the image after the focused item.
 * Every save goes through one PublishSubject, fed by a ten-second timer while resumed and by back,
 * home or the save menu item. The keyboard height observer sizes the style panel to match the
 * keyboard.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.bean.NoteEmpty;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.fragment.TextStyleFragment;
import com.mibenia.duang.interfaces.OnActionPerformListener;
import com.mibenia.duang.keyboard.KeyboardHeightObserver;
import com.mibenia.duang.keyboard.KeyboardHeightProvider;
import com.mibenia.duang.provider.NoteEditImageProvider;
import com.mibenia.duang.provider.NoteEditTextProvider;
import com.mibenia.duang.provider.NoteEmptyItemProvider;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.NoteStyleUtils;
import com.mibenia.duang.util.PermissionUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UiHandler;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Is its own click listener for the toolbar icons, and is registered as the keyboard height
 * observer only between onResume and onPause.
 */
public class DuangAddNoteActivity extends BaseActivity implements View.OnClickListener, KeyboardHeightObserver {
    private int requestMode = 10001;
    private ActionBar actionBar;
    /**
     * The item that toolbar and style-panel actions change. It is set in initData before any
     * callback can run, and it should be the only item whose isFocurs is true.
     */
    private NoteItem cNoteItem;
    /**
     * True when opened with a note id, and set by the first save that inserts the note, so later
     * saves update that row instead of inserting another.
     */
    private boolean isEdit = false;

    private RecyclerView rvAddNote;
    private ImageView ivActionColor, ivActionInsertImage;
    private ImageView ivActionBold, ivActionItalic, ivActionUnderline;
    private ImageView ivActionAlignLeft, ivActionAlignRight, ivActionAlignCenter;
    private ImageView ivActionIndent, ivActionOutdent;
    /**
     * Hosts TextStyleFragment and uses three states: VISIBLE while the panel is open, INVISIBLE
     * while it only reserves the keyboard's height, and GONE when collapsed.
     */
    FrameLayout flAction;
    private TextStyleFragment textStyleFragment;

    private LinearLayoutManager linearLayoutManager;
    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * NoteItem rows followed by one NoteEmpty. Index size() - 2 in the placeholder click and the
     * NoteEmpty check in addImage depend on the placeholder being last.
     */
    private Items items;
    /**
     * Holds -1 for a new note until the first save stores the id returned by insertNote.
     */
    private long noteId;
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Updated only from onKeyboardHeightChanged; any height above zero counts as showing.
     */
    private boolean isKeyboardShowing;

    /**
     * Extra key for the id. When it is absent, initData falls back to -1 and treats the screen as
     * a new note.
     */
    public static final String NOTE_ID = "noteId";


    /**
     * Opens the editor on a new, empty note.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DuangAddNoteActivity.class);
        context.startActivity(starter);
    }

    /**
     * Opens an existing note for editing. An id of -1 would be read back as "no id" and give a new
     * note.
     */
    public static void start(Context context, long noteId) {
        Intent starter = new Intent(context, DuangAddNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(NOTE_ID, noteId);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // Created before anything can emit into it. The subscriber is attached at the end of
        // onCreate, and the autosave timer that feeds it starts only in onResume.
        savePublishSubject = PublishSubject.create();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("随记");
        }
        rvAddNote = (RecyclerView) findViewById(R.id.rv_add_note);
        linearLayoutManager = new LinearLayoutManager(this);
        rvAddNote.setLayoutManager(linearLayoutManager);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        NoteEditTextProvider noteEditTextProvider = new NoteEditTextProvider(this, true);
        noteEditTextProvider.setOnOperationListener(new NoteEditTextProvider.OnOperationListener() {
            // Called when a text row is tapped. It moves the focus flag from the old item to the
            // tapped one, records its index and syncs the style panel and toolbar tint to that
            // item's style. Only model state changes here; the adapter is not notified.
            @Override
            public void onEdit(int position) {
                Logger.e("onEdit:position:" + position);
                cNoteItem.isFocurs = false;
                cNoteItem = (NoteItem) items.get(position);
                cNoteItem.isFocurs = true;
                cPosition = position;
                if (textStyleFragment != null) {
                    textStyleFragment.setNoteStyle(cNoteItem.noteStyle);
                }
                updateView(cNoteItem.noteStyle);
            }

            // Splits the row at Enter. The text before the cursor stays in this item and the text
            // after moves to a new text item at position + 1, which takes the focus. For example,
            // content "abc\n" with newContent "de" leaves "abc" here and inserts "de" below. Every
            // later index shifts, so the whole list is refreshed.
            @Override
            public void onKeyEnter(int position, String content, String newContent) {
                Logger.e("onKeyEnter:" + content + "," + newContent);
                NoteItem currentNoteItem = (NoteItem) items.get(position);
                // Drops only the last newline, the one the Enter key added; any earlier line
                // breaks stay.
                if (content.endsWith("\n")) {
                    currentNoteItem.content = content.substring(0, content.lastIndexOf("\n"));
                } else {
                    currentNoteItem.content = content;
                }
                currentNoteItem.isFocurs = false;
                // Runs while cNoteItem is still the old focused item, so the new row copies that
                // item's style before focus moves to it.
                NoteItem newNoteItem = getNoteItem(0);
                newNoteItem.content = newContent;
                items.add(position + 1, newNoteItem);
                multiTypeAdapter.notifyDataSetChanged();
                rvAddNote.scrollToPosition(position + 1);


                cNoteItem = newNoteItem;
                cNoteItem.isFocurs = true;
                cPosition = position + 1;

            }

            // Merges this text row into the one above when Delete is pressed at its start. It does
            // nothing at index 0, past the end, when the row above is an image (type 1), or when
            // cPosition already points at the row above.
            @Override
            public void onKeyDelete(int position) {
                Logger.e("onKeyDeleteposition:" + position);
                if (position > 0 && items.size() > position && cPosition != position - 1) {
                    NoteItem lastNoteItem = (NoteItem)items.get(position - 1);
                    NoteItem currentNoteItem = (NoteItem)items.get(position);
                    if (lastNoteItem.type == 0) {
                        lastNoteItem.isFocurs = true;
                        // The cursor offset is taken before appending, so it lands at the join.
                        // For example, "ab" + "cd" becomes "abcd" with the cursor at 2.
                        lastNoteItem.focursPosition = lastNoteItem.content.length();
                        lastNoteItem.content = lastNoteItem.content + currentNoteItem.content;
                        items.remove(position);
                        multiTypeAdapter.notifyDataSetChanged();
                        cNoteItem = lastNoteItem;
                        cNoteItem.isFocurs = true;
                        cPosition = position - 1;
                    }
                }
            }

            // Keeps the model in step with the typed text and cursor, so a later full refresh
            // rebinds each row with its current content and caret. The adapter is not notified
            // here.
            @Override
            public void onTextChange(int position, String content, int focusPosition) {
                Logger.e("onTextChangeposition:" + position+",content:"+content+",focusPosition"+focusPosition);
                NoteItem currentNoteItem = (NoteItem) items.get(position);
                currentNoteItem.content = content;
                currentNoteItem.isFocurs = true;
                currentNoteItem.focursPosition = focusPosition;
            }
        });
        NoteEditImageProvider noteEditImageProvider = new NoteEditImageProvider(this);
        noteEditImageProvider.setOnOperationListener(new NoteEditImageProvider.OnOperationListener() {
            // An image row was tapped. Both the old and the new index are notified so that both
            // rows redraw their focus state.
            @Override
            public void onFocurs(int position) {
                NoteItem currentNoteItem = (NoteItem) items.get(position);
                currentNoteItem.isFocurs = true;
                cNoteItem.isFocurs = false;
                multiTypeAdapter.notifyItemChanged(position);
                multiTypeAdapter.notifyItemChanged(cPosition);
                cNoteItem = currentNoteItem;
                // Needed when the image tapped is already the focused one. In that case
                // currentNoteItem and cNoteItem are the same object, and the previous line has
                // just cleared its flag.
                cNoteItem.isFocurs = true;
                cPosition = position;

            }

            // Removes the image at this index. The item that shifts into the freed index gets the
            // focus flag, and the list scrolls there only if such an item exists.
            @Override
            public void onDelete(int position) {
                items.remove(position);
                if (items.size() > position) {
                    cNoteItem = (NoteItem) items.get(position);
                    cNoteItem.isFocurs = true;
                }
                multiTypeAdapter.notifyDataSetChanged();
                if (items.size() > position) {
                    rvAddNote.scrollToPosition(position);
                }
            }
        });

        NoteEmptyItemProvider noteEmptyItemProvider = new NoteEmptyItemProvider(this);
        noteEmptyItemProvider.setOnOperationListener(new NoteEmptyItemProvider.OnOperationListener() {
            // Tapping the placeholder focuses the last real item, which sits at size() - 2 because
            // NoteEmpty is last, and then opens the keyboard. For example, with three entries the
            // focus goes to index 1. With only the placeholder present, nothing happens.
            @Override
            public void onClick() {
                if (items.size() >= 2) {
                    cNoteItem.isFocurs = false;
                    // Clears the old flag before reassigning, so only one item stays focused.
                    cNoteItem = (NoteItem) items.get(items.size() - 2);
                    cNoteItem.isFocurs = true;
                    cPosition = items.size() - 2;
                    multiTypeAdapter.notifyItemChanged(cPosition);
                    showSoftBoard(rvAddNote);
                }

            }
        });

        multiTypeAdapter.register(NoteEmpty.class, noteEmptyItemProvider);
        // Each NoteItem is bound by type: 1 uses the image binder, and 0 or any other value uses
        // the text binder.
        multiTypeAdapter.register(NoteItem.class).to(
                noteEditTextProvider,
                noteEditImageProvider).withClassLinker(new ClassLinker<NoteItem>() {
            @NonNull
            @Override
            public Class<? extends ItemViewBinder<NoteItem, ?>> index(int position, @NonNull NoteItem noteItem) {
                switch (noteItem.type) {
                    case 1:
                        return NoteEditImageProvider.class;
                    case 0:
                    default:
                        return NoteEditTextProvider.class;
                }
            }
        });

        // The adapter gets this same list. All later edits change `items` in place and then call a
        // notify method.
        multiTypeAdapter.setItems(items);
        rvAddNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        // Must follow the adapter setup because initData calls notifyDataSetChanged. It must also
        // come before the style listener and the toolbar can act, because they dereference
        // cNoteItem.
        initData();


        flAction = (FrameLayout) findViewById(R.id.fl_action);

        textStyleFragment = new TextStyleFragment();
        textStyleFragment.setOnActionPerformListener(new OnActionPerformListener() {
            // Action codes change the focused item. 0 and 1 change the text size by +1 and -1. 2,
            // 3 and 4 set alignment 2, 0 and 1. 5 sets the color from the first argument, read as
            // a String. 6 to 9 toggle bold, italic, underline and strikethrough. 10 and 11 indent
            // and outdent the whole item. Unknown codes change nothing but still resync.
            @Override
            public void onActionPerform(int action, Object... obj) {
                switch (action) {
                    case 0:
                        NoteStyleUtils.changeTextSize(cNoteItem.noteStyle,1);
                        break;
                    case 1:
                        NoteStyleUtils.changeTextSize(cNoteItem.noteStyle,-1);
                        break;
                    case 2:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle,2);
                        break;
                    case 3:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle,0);
                        break;
                    case 4:
                        NoteStyleUtils.changeAlign(cNoteItem.noteStyle,1);
                        break;
                    case 5:
                        if (obj != null && obj.length > 0) {
                            NoteStyleUtils.changeColor(cNoteItem.noteStyle,(String) obj[0]);
                        }
                        break;
                    case 6:
                        NoteStyleUtils.changeBold(cNoteItem.noteStyle);
                        break;
                    case 7:
                        NoteStyleUtils.changeItalic(cNoteItem.noteStyle);
                        break;
                    case 8:
                        NoteStyleUtils.changeUnderline(cNoteItem.noteStyle);
                        break;
                    case 9:
                        NoteStyleUtils.changeStrikeThrough(cNoteItem.noteStyle);
                        break;
                    case 10:
                        NoteStyleUtils.indent(cNoteItem);
                        break;
                    case 11:
                        NoteStyleUtils.outdent(cNoteItem);
                        break;
                    default:
                        break;
                }
                // After any action, the fragment, the toolbar tint and the focused row are all
                // refreshed from the changed style.
                if (textStyleFragment != null) {
                    textStyleFragment.setNoteStyle(cNoteItem.noteStyle);
                }
                updateView(cNoteItem.noteStyle);
                multiTypeAdapter.notifyItemChanged(cPosition);
            }
        });
        // Adds the style panel into the fl_action container that flAction refers to.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_action, textStyleFragment, TextStyleFragment.class.getName()).commit();

        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // Starting the provider is posted on the root layout, so it runs after onCreate returns
        // rather than during it.
        findViewById(R.id.mCoordinatorLayout).post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();//开始监听键盘
            }
        });

        ivActionColor = (ImageView) findViewById(R.id.iv_action_txt_color);
        ivActionInsertImage = (ImageView) findViewById(R.id.iv_action_insert_image);

        ivActionBold = (ImageView) findViewById(R.id.iv_action_bold);
        ivActionItalic = (ImageView) findViewById(R.id.iv_action_italic);
        ivActionUnderline = (ImageView) findViewById(R.id.iv_action_underline);

        ivActionAlignLeft = (ImageView) findViewById(R.id.iv_action_justify_left);
        ivActionAlignRight = (ImageView) findViewById(R.id.iv_action_justify_right);
        ivActionAlignCenter = (ImageView) findViewById(R.id.iv_action_justify_center);

        ivActionIndent = (ImageView) findViewById(R.id.iv_action_indent);
        ivActionOutdent = (ImageView) findViewById(R.id.iv_action_outdent);

        ivActionColor.setOnClickListener(this);
        ivActionInsertImage.setOnClickListener(this);

        ivActionBold.setOnClickListener(this);
        ivActionItalic.setOnClickListener(this);
        ivActionUnderline.setOnClickListener(this);

        ivActionAlignLeft.setOnClickListener(this);
        ivActionAlignRight.setOnClickListener(this);
        ivActionAlignCenter.setOnClickListener(this);

        ivActionIndent.setOnClickListener(this);
        ivActionOutdent.setOnClickListener(this);

        // Saves are funnelled through this subject so that autosave ticks and the explicit save
        // run one at a time: concatMap waits for each save() to finish before starting the next.
        // Both are asked for on the main thread, so save() runs there, and the result comes back
        // on the main thread. The value tells whether to leave afterwards: true closes the screen,
        // false (autosave) stays. A failed save stays too, and the next save runs as usual.
        savePublishSubject.concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean saveAddLeave) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        try {
                            save();
                            emitter.onNext(saveAddLeave);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mActivity, "保存失败");
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The save subscription lives in mCompositeDisposable and is disposed only in
                // onDestroy, so autosaves keep using it across pause and resume.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean saveAddLeave) {
                // The dialog is dismissed after every save, including autosaves and failed saves.
                // Only a true value posts EventNoteChange and closes the screen. Exceptions from
                // save() are caught inside the inner observable and arrive here as false, not
                // through onError.
                dismissDialog();
                if (saveAddLeave) {
                    EventBus.getDefault().post(new EventNoteChange());
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initData() {
        // A missing extra yields -1, which selects the new-note branch.
        noteId = getIntent().getLongExtra(NOTE_ID, -1);
        if (noteId != -1) {
            isEdit = true;
            List<NoteItem> noteItems = NoteItemDbManager.getInstance().getNoteItems(noteId);
            items.clear();
            for (int i = 0; i < noteItems.size(); i++) {
                NoteItem noteItem = noteItems.get(i);
                if (!TextUtils.isEmpty(noteItem.styles)) {
                    noteItem.noteStyle = JSON.parseObject(noteItem.styles, NoteStyle.class);
                }
                if (i == 0) {
                    cNoteItem = noteItem;
                }
                items.add(noteItem);
            }
            // The placeholder is appended after the loaded rows, so it ends up last.
            items.add(new NoteEmpty());
        } else {
            // A new note starts with one blank text item, at index 0, before the placeholder.
            cNoteItem = new NoteItem();
            items.add(cNoteItem);
            items.add(new NoteEmpty());
        }

        cNoteItem.isFocurs = true;
        cNoteItem.focursPosition = 0;

        cPosition = 0;

        multiTypeAdapter.notifyDataSetChanged();

        if (!isEdit) {
            // The keyboard is opened after a 200 ms delay, and only for a new note; an existing
            // note opens without it.
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showInputMethod(getRootLayout());
                }
            }, 200);
        }

    }

    /**
     * Adds the cropped image as a new focused item right after the focused one. Its size comes
     * from a bounds-only decode. If the image would sit directly before the placeholder, a blank
     * text row is added after it. For example, [text, NoteEmpty] with cPosition 0 becomes [text,
     * image, text, NoteEmpty] with cPosition 1.
     */
    private void addImage(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixel data is loaded.
        options.inJustDecodeBounds = true;

        File file = new File(resultUri.getPath());
        String filePath = file.getAbsolutePath();
        BitmapFactory.decodeFile(filePath, options);

        cNoteItem.isFocurs = false;
        // The image copies the style of the previously focused item, then its width and height are
        // overwritten with the decoded size.
        NoteItem noteItem = getNoteItem(1);
        noteItem.noteStyle.width = options.outWidth;
        noteItem.noteStyle.height = options.outHeight;
        noteItem.content = filePath;

        items.add(cPosition + 1, noteItem);
        cNoteItem = noteItem;
        cPosition++;

        // cPosition has already been moved to the image, so this checks the entry just after it.
        if (items.get(cPosition + 1) instanceof NoteEmpty) {
            NoteItem emptyTextItem = getNoteItem(0);
            emptyTextItem.isFocurs = false;
            items.add(cPosition + 1, emptyTextItem);
        }

        multiTypeAdapter.notifyDataSetChanged();
        rvAddNote.scrollToPosition(cPosition);


    }

    /**
     * Opens the gallery only once album permission is granted; otherwise it shows a short toast.
     */
    private void grandStoragePermission() {
        PermissionUtils.grandAlbumPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
            @Override
            public void success() {
                //选择图片
                callGallery();
            }

            @Override
            public void fail() {
                ToastUtils.showShort("没有权限");
            }
        });
    }


    /**
     * Opens a single-image gallery picker without the camera entry and passes the chosen image to
     * startCrop.
     */
    private void callGallery() {
        // 进入相册
        PictureSelector.create(DuangAddNoteActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // In single selection mode, the result's first entry is the chosen image.
                        String path = result.get(0).getAvailablePath();
                        Uri uri;
                        // Content URIs and http paths are parsed as they are; a plain file path is
                        // wrapped with Uri.fromFile.
                        if (!PictureMimeType.isContent(path) && !PictureMimeType.isHasHttp(path)) {
                            uri = Uri.fromFile(new File(path));
                        } else {
                            uri = Uri.parse(path);
                        }
                        if (uri != null) {
                            startCrop(uri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // The color and insert-image icons return early, so they skip the restyle below. Every
        // other icon changes the focused item's style, then refreshes the toolbar tint and rebinds
        // that row. Left, right and center map to alignments 0, 2 and 1.
        int id = v.getId();
        if (id == R.id.iv_action_txt_color) {
            showSetTextStyleView();
            return;
        } else if (id == R.id.iv_action_insert_image) {//选择照片，剪裁，保存。添加到数据。
            grandStoragePermission();
            return;
        } else if (id == R.id.iv_action_bold) {
            NoteStyleUtils.changeBold(cNoteItem.noteStyle);
        } else if (id == R.id.iv_action_italic) {
            NoteStyleUtils.changeItalic(cNoteItem.noteStyle);
        } else if (id == R.id.iv_action_underline) {
            NoteStyleUtils.changeUnderline(cNoteItem.noteStyle);
        } else if (id == R.id.iv_action_justify_left) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle,0);
        } else if (id == R.id.iv_action_justify_right) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle,2);
        } else if (id == R.id.iv_action_justify_center) {
            NoteStyleUtils.changeAlign(cNoteItem.noteStyle,1);
        } else if (id == R.id.iv_action_indent) {
            NoteStyleUtils.indent(cNoteItem);
        } else if (id == R.id.iv_action_outdent) {
            NoteStyleUtils.outdent(cNoteItem);
        }
        updateView(cNoteItem.noteStyle);
        multiTypeAdapter.notifyItemChanged(cPosition);
    }

    /**
     * Tints bold, italic and underline when their flag is 1. A null style leaves every tint
     * unchanged.
     */
    private void updateView(NoteStyle noteStyle) {
        if (noteStyle != null) {
            if (noteStyle.italic == 1) {
                setInUse(ivActionItalic);
            } else {
                setNotInUse(ivActionItalic);
            }

            if (noteStyle.bold == 1) {
                setInUse(ivActionBold);
            } else {
                setNotInUse(ivActionBold);
            }

            if (noteStyle.underline == 1) {
                setInUse(ivActionUnderline);
            } else {
                setNotInUse(ivActionUnderline);
            }

            // All three alignment icons are cleared first, so at most one is tinted. A textGravity
            // other than 0, 1 or 2 leaves all three untinted.
            setNotInUse(ivActionAlignLeft);
            setNotInUse(ivActionAlignCenter);
            setNotInUse(ivActionAlignRight);
            switch (noteStyle.textGravity) {
                case 0:
                    setInUse(ivActionAlignLeft);
                    break;
                case 2:
                    setInUse(ivActionAlignRight);
                    break;
                case 1:
                    setInUse(ivActionAlignCenter);
                    break;
            }
        }
    }

    /**
     * Marks an icon as active with the theme's primary color.
     */
    private void setInUse(ImageView imageView) {
        imageView.setColorFilter(getColorPrimary());
    }

    /**
     * Marks an icon as inactive with the tintColor resource.
     */
    private void setNotInUse(ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.tintColor));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_note_menu, menu);
        return true;
    }

    /**
     * The home arrow and the save item both save and then close the screen; neither closes without
     * saving first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //保存
            saveNoteAndLeave();
            return true;
        }

        if (item.getItemId() == R.id.action_save) {
            saveNoteAndLeave();
            return false;
        }


        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop adds an image.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            addImage(data);
        }

        // A crop error is handled whatever the request code is.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Writes the crop to a new PNG in the "img" storage directory, named with the current time in
     * milliseconds. It keeps the source aspect ratio, caps the output at 720 by 720 and allows
     * free-style cropping. The result comes back through onActivityResult.
     */
    private void startCrop(@NonNull Uri uri) {
        String filePath = StorageUtils.getDirPath(this, "img");

        String destinationFileName = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";

        // For example, a 2000 by 1000 source would be scaled to fit within 720 by 720.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(filePath, destinationFileName))).useSourceImageAspectRatio().withMaxResultSize(720, 720);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.start(DuangAddNoteActivity.this);
    }


    /**
     * Shows the crop error's message, or a fixed unknown-error text when UCrop returns no error.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the style panel. When opening it, the keyboard is hidden first; the following
     * zero-height callback sees the panel VISIBLE and leaves it open.
     */
    private void showSetTextStyleView() {
        if (flAction.getVisibility() == View.VISIBLE) {
            flAction.setVisibility(View.GONE);
        } else {
            if (isKeyboardShowing) {
                KeyBoardUtils.hideInputMethod(this);
            }
            flAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index of cNoteItem within items. Every callback that moves the focus updates it, and
     * notifyItemChanged uses it.
     */
    private int cPosition;

    /**
     * Builds a focused, empty item of the given type with its cursor at 0, copying the current
     * item's style. If the clone throws, the exception is printed and the item is still returned
     * without the copied style.
     */
    private NoteItem getNoteItem(int type) {
        NoteItem noteItem = new NoteItem();
        noteItem.type = type;
        noteItem.isFocurs = true;
        noteItem.focursPosition = 0;
        noteItem.content = "";
        try {
            // Cloning gives the new item its own style object, so later style changes do not
            // affect the original.
            noteItem.noteStyle = cNoteItem.noteStyle.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteItem;
    }

    /**
     * Back is handled in layers. It first closes the keyboard, then the style panel, and only then
     * saves and leaves. The key is consumed in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isKeyboardShowing) {
                KeyBoardUtils.hideInputMethod(this);
                return true;
            }
            if (flAction.getVisibility() == View.VISIBLE) {
                flAction.setVisibility(View.GONE);
                return true;
            }

            saveNoteAndLeave();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the saving dialog and queues a save that closes the screen. The dialog is dismissed in
     * the save subscriber.
     */
    private void saveNoteAndLeave() {
        if (isKeyboardShowing) {
            KeyBoardUtils.hideInputMethod(this);
        }
        showDialog("保存中...", false);
        // Queued behind any autosave that is still running.
        savePublishSubject.onNext(true);
    }


    private PublishSubject<Boolean> savePublishSubject;

    private boolean inSave = false;

    /**
     * Runs on the main thread. It writes nothing unless some text item or image item has non-empty
     * content, so an empty new note is never stored. In edit mode the note row is updated and all
     * of its items are deleted and inserted again from the current list.
     */
    private void save() {
        Logger.e("AddNoteActivity","saveStart");
        Note note = new Note();
        // Editing reloads the stored row, so its status and creation date are kept; only
        // updateDate changes.
        if (isEdit) {
            note = NoteDbManager.getInstance().findNoteById(noteId);
        } else {
            note.status = 0;
            note.createDate = StringUtil.converToString(new Date());
        }
        note.updateDate = StringUtil.converToString(new Date());

        // The first non-empty text and the first non-empty image path become the note's summary
        // fields, content and imgUrl.
        String firstContent = "";
        String firstImg = "";
        for (Object object : items) {
            if (object instanceof NoteItem) {
                NoteItem noteItem = (NoteItem) object;
                if (noteItem.type == 0
                        && !TextUtils.isEmpty(noteItem.content)
                        && TextUtils.isEmpty(firstContent)) {
                    firstContent = noteItem.content;
                }
                if (noteItem.type == 1
                        && !TextUtils.isEmpty(noteItem.content)
                        && TextUtils.isEmpty(firstImg)) {
                    firstImg = noteItem.content;
                }
            }
        }

        // With only blank text rows and no images, the condition is false and nothing is written.
        if (!TextUtils.isEmpty(firstContent) || !TextUtils.isEmpty(firstImg)) {
            note.content = firstContent;
            note.imgUrl = firstImg;

            if (isEdit) {
                NoteDbManager.getInstance().updateNote(note);
                NoteItemDbManager.getInstance().deleteNoteItemByNoteId(noteId);
            } else {
                // Switching to edit mode here means the next autosave updates this row and
                // replaces its items, rather than inserting the note again.
                isEdit = true;
                noteId = NoteDbManager.getInstance().insertNote(note);
            }
            Logger.e("AddNoteActivity","items:"+items.size());
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i) instanceof NoteItem) {
                    NoteItem noteItem = (NoteItem) items.get(i);
                    Logger.e("AddNoteActivity","NoteItem:"+noteItem.content);
                    noteItem.noteId = noteId;
                    // Stored as JSON and parsed back into noteStyle by initData.
                    noteItem.styles = JSON.toJSONString(noteItem.noteStyle);
                    // Each item's position is its list index. Since NoteEmpty is last, the stored
                    // items get 0, 1, 2 and so on with no gaps.
                    noteItem.position = i;
                    NoteItemDbManager.getInstance().insertNoteItem(noteItem);
                }
            }
            Logger.e("AddNoteActivity","saveEnd");
        }
    }


    /**
     * Disposes the save subscription and stops the keyboard height provider.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        keyboardHeightProvider.close();
    }

    /**
     * Holds the save subscription for the whole life of the activity.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Opens the keyboard for the given view; a null view is ignored.
     */
    public void showSoftBoard(View v) {
        if (v != null)
            KeyBoardUtils.showInputMethod(v);
    }

    /**
     * While the keyboard is up, the panel becomes INVISIBLE at the keyboard's height. For example,
     * an 800 px keyboard gives an 800 px invisible panel. When the height drops to 0, the panel
     * collapses to GONE unless showSetTextStyleView made it VISIBLE.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Logger.e("onKeyboardHeightChanged:" + height + "," + orientation);
        // Any positive height counts as the keyboard showing.
        isKeyboardShowing = height > 0;
        // When the keyboard is up, setting the panel INVISIBLE replaces an open VISIBLE panel.
        if (height != 0) {
            flAction.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = flAction.getLayoutParams();
            layoutParams.height = height;
            flAction.setLayoutParams(layoutParams);
        } else {
            if (flAction.getVisibility() != View.VISIBLE) {
                flAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reattaches the keyboard observer and starts autosave. The first tick comes 10 seconds after
     * resume and then every 10 seconds. Each tick queues a save that stays on the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        // A new composite is needed because onPause disposes the previous one and sets it to null.
        clockCompositeDisposable = new CompositeDisposable();
        // 每 10 秒自动保存一次
        Observable.interval(10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        clockCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        savePublishSubject.onNext(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Holds only the autosave timer, and is replaced on every resume.
     */
    private CompositeDisposable clockCompositeDisposable = new CompositeDisposable();

    /**
     * Stops the autosave timer, detaches the keyboard observer and collapses a panel left
     * INVISIBLE by the keyboard. An open VISIBLE panel stays as it is.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (clockCompositeDisposable != null && !clockCompositeDisposable.isDisposed()) {
            clockCompositeDisposable.dispose();
            clockCompositeDisposable = null;
        }
        keyboardHeightProvider.setKeyboardHeightObserver(null);
        // An INVISIBLE panel is only reserving keyboard space, so it is collapsed to GONE.
        if (flAction.getVisibility() == View.INVISIBLE) {
            flAction.setVisibility(View.GONE);
        }
    }

}

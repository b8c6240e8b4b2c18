/*
 * Edits one memo: a text body in an EditText plus a list of image and drawing items in a
 * RecyclerView, with undo and redo, inserted dates, a colour stripe, pinning, sharing, and OCR and
 * voice input that append text to the body. Every save request goes through savePublishSubject,
 * whether it comes from the 5-second timer, the back key, the home button or a change to the first
 * item. Its concatMap runs saveMemo and then rewrites the item list, one request at a time, and a
 * request carrying true finishes the screen once the save has gone through. Text edits reach the
 * Originator history through afterTextChanged, and isUndoOrRedo keeps undo and redo from recording
 * their own setText. Crop, drawing and voice results come back through onActivityResult, keyed by
 * request code.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSON;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.mibenia.duang.bean.DrawDataBean;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.db.manager.MemoItemDbManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.EventMemoSaveLeave;
import com.mibenia.duang.memo.Memory;
import com.mibenia.duang.memo.Originator;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.provider.Color3Provider;
import com.mibenia.duang.provider.MemoEditImageProvider;
import com.mibenia.duang.util.CopyUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.PermissionUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.Util;
import com.mibenia.duang.view.MaterialDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.umeng.analytics.MobclickAgent;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for every toolbar icon and the edit container, and as the
 * TextWatcher on the body field.
 */
public class DuangMemoActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    public static final String LogTag = "MemoActivity Log";
    public static final String MEMO = "memo";
    /**
     * Request codes for the new drawing, drawing re-edit and voice dialog screens; crop results
     * arrive under UCrop's own request code instead.
     */
    private static final int DRAW_REQUEST_CODE = 10002;
    private static final int EDIT_DRAW_REQUEST_CODE = 10003;
    private static final int VOICE_REQUEST_CODE = 10004;

    /**
     * Opens the editor for an existing memo by its database id. An intent without this extra is
     * read back as -1, and onCreate then builds a new, empty memo.
     */
    public static void start(Context context, long memoId) {
        Intent intent = new Intent(context, DuangMemoActivity.class);
        intent.putExtra(MEMO, memoId);
        context.startActivity(intent);
    }

    /**
     * Preference key for a count of save-and-leave actions. It goes up by one on each leave and
     * stays at 5 once it gets there.
     */
    public static String sEditCount = "EditCount";
    /**
     * Holds only the autosave timer; onResume builds it and onPause disposes it and sets it to
     * null.
     */
    private CompositeDisposable clockCompositeDisposable;
    /**
     * Holds the save pipeline subscription for the activity's whole life; onDestroy disposes it.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * initAsr builds a new one on each voice start, and onActivityResult releases it when the
     * voice dialog returns.
     */
    protected MyRecognizer myRecognizer;

    protected boolean running = false; // 记录语音识别是否在运行中

    private ChainRecogListener chainRecogListener;
    private Context mContext;
    private RecyclerView rvOther;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvCreateDate,tvTextSize;
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Position and item last tapped in the attachment list. updateDrawMemoItem writes the
     * re-edited drawing into this item and treats position 0 as the first item.
     */
    private int currentPosition;
    private MemoItem cMemoItem;

    /**
     * Sets up the memo, the history, the attachment list and the save pipeline; later steps rely
     * on the fields set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first because the attachment callbacks and the pipeline subscription further
        // down both refer to them.
        savePublishSubject = PublishSubject.create();
        mCompositeDisposable = new CompositeDisposable();
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        mContentEditText = findViewById(R.id.content);
        viewColor = findViewById(R.id.view_color);

        // A missing memo id reads as -1 and means a new memo; otherwise the stored memo is loaded
        // and edited in place.
        if (getIntent().getLongExtra(MEMO, -1) != -1) {
            memo = MemoDbManager.getInstance().findMemoById(getIntent().getLongExtra(MEMO, -1));
            mCreateNew = false;
        } else {
            memo = new Memo();
            memo.setMContent("");
            mCreateNew = true;
        }
        // A new memo opens with the keyboard shown and the body focused.
        if (mCreateNew) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mContentEditText.requestFocus();
        }

        findViewById(R.id.edit_container).setOnClickListener(this);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 显示返回键
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (mCreateNew) {
                actionBar.setTitle(R.string.new_memo);
            } else {
                actionBar.setTitle(R.string.edit_memo);
            }
        }

        // The stored content is HTML. It is turned back into a Spanned and then into a plain
        // String, so the editor and the history both work on unstyled text.
        String contentHtml = memo.getMContent();
        Spanned spanned = Html.fromHtml(contentHtml); // already saved html formatted text
        String baseText = spanned.toString();
        // The cursor starts at the end of the text, for example at 12 for a 12-character body, and
        // this becomes the first history state.
        int mCurrentCursorPosition = baseText.length();
        mHistory = new Originator(new Memory(baseText, mCurrentCursorPosition));

        // The TextWatcher is only added after this call, so this first setText adds no history
        // state whatever the flag says.
        isUndoOrRedo = false;
        setNoteContent(baseText, mCurrentCursorPosition);

        mContentEditText.addTextChangedListener(this);
        // Baseline for saveMemo's change check on an existing memo. A later save sets
        // contentChange only when the text differs from this copy.
        mLastSaveContent = mContentEditText.getText().toString();

        // mAttributes holds the colour as a string for Color.parseColor. An empty value leaves the
        // stripe as the layout draws it.
        if (!TextUtils.isEmpty(memo.mAttributes)) {
            viewColor.setBackgroundColor(Color.parseColor(memo.mAttributes));
        }
        rvOther = findViewById(R.id.rv_other);
        linearLayoutManager = new LinearLayoutManager(this);
        rvOther.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.setItems(items);
        MemoEditImageProvider memoEditImageProvider = new MemoEditImageProvider(this);
        // A tap records the item as current. A type 2 item is a drawing, so it reopens the drawing
        // screen with its saved state, and the result replaces it in updateDrawMemoItem.
        memoEditImageProvider.setOnOperationListener(new MemoEditImageProvider.OnOperationListener() {
            @Override
            public void onFocurs(int position) {
                currentPosition = position;
                cMemoItem = (MemoItem) items.get(position);
                if (cMemoItem.type == 2) {
                    DuangDrawActivity.startForResult(DuangMemoActivity.this, EDIT_DRAW_REQUEST_CODE, cMemoItem.noteStyle.drawState);
                }
            }

            // Deletes the item from the database at once rather than at the next save. If the
            // deleted item was first, MWallId moves to the new first item's content, or to an
            // empty string when none is left. A save is then requested so the memo row picks up
            // the change.
            @Override
            public void onDelete(int position) {
                // Ignores a position past the end of the list.
                if (items.size() > position) {
                    MemoItem memoItem = (MemoItem) items.get(position);
                    MemoItemDbManager.getInstance().deleteMemoItem(memoItem);
                    items.remove(position);
                    multiTypeAdapter.notifyDataSetChanged();
                    otherChange = true;
                    if (position == 0) {
                        if (items.size() > 0) {
                            MemoItem firstItem = (MemoItem) items.get(0);
                            memo.setMWallId(firstItem.content);
                        } else {
                            memo.setMWallId("");
                        }
                        contentChange = true;
                        savePublishSubject.onNext(false);
                    }
                }

            }
        });
        multiTypeAdapter.register(MemoItem.class, memoEditImageProvider);
        rvOther.setAdapter(multiTypeAdapter);

        ivActionInsertImage = findViewById(R.id.iv_action_insert_image);
        ivActionUndo = findViewById(R.id.iv_action_undo);
        ivActionRedo = findViewById(R.id.iv_action_redo);
        ivActionTime = findViewById(R.id.iv_action_time);
        ivActionDairy = findViewById(R.id.iv_action_dairy);
        ivActionColor = findViewById(R.id.iv_action_color);
        ivActionDraw = findViewById(R.id.iv_action_draw);
        ivActionOcr = findViewById(R.id.iv_action_ocr);
        ivActionVoice = findViewById(R.id.iv_action_voice);

        ivActionInsertImage.setOnClickListener(this);
        ivActionRedo.setOnClickListener(this);
        ivActionUndo.setOnClickListener(this);
        ivActionTime.setOnClickListener(this);
        ivActionDairy.setOnClickListener(this);
        ivActionColor.setOnClickListener(this);
        ivActionDraw.setOnClickListener(this);
        ivActionOcr.setOnClickListener(this);
        ivActionVoice.setOnClickListener(this);

        // Existing memos reload their items. styles holds the JSON of each item's NoteStyle, and
        // an item without styles keeps the NoteStyle it was constructed with.
        if (!mCreateNew && memo != null && memo.id != null) {
            List<MemoItem> itemList = MemoItemDbManager.getInstance().getMemoItems(memo.id);
            for (int i = 0; i < itemList.size(); i++) {
                MemoItem singleItem = itemList.get(i);
                if (!TextUtils.isEmpty(singleItem.styles)) {
                    singleItem.noteStyle = JSON.parseObject(singleItem.styles, NoteStyle.class);
                }
                items.add(singleItem);
            }
            multiTypeAdapter.notifyDataSetChanged();
        }

        // concatMap runs each save request to its end before it starts the next, so timer, leave
        // and item-change saves never overlap. Each inner Observable emits the request's leave
        // flag once, or false if writing the items failed.
        savePublishSubject.concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final Boolean saveAddLeave) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        Logger.e("save:", "save:" + saveAddLeave);
                        saveMemo(saveAddLeave);
                        // Items are rewritten only when something changed them since the last
                        // successful write. Each is stamped with memo.id as saveMemo left it, its
                        // style serialised to JSON and its list index as position, then passed to
                        // insertMemoItem.
                        if (items.size() > 0) {
                            if (otherChange) {
                                Logger.e("save:", "saveOthers");
                                try {
                                    for (int i = 0; i < items.size(); i++) {
                                        MemoItem memoItem = (MemoItem) items.get(i);
                                        memoItem.memoId = memo.id;
                                        memoItem.styles = JSON.toJSONString(memoItem.noteStyle);
                                        memoItem.position = i;
                                        MemoItemDbManager.getInstance().insertMemoItem(memoItem);
                                    }
                                    otherChange = false;
                                } catch (Exception e) {
                                    // A failed write keeps otherChange, so the next save tries
                                    // again, and the screen stays open.
                                    e.printStackTrace();
                                    ToastUtils.showToast(mActivity, "保存失败");
                                    emitter.onNext(false);
                                    emitter.onComplete();
                                    return;
                                }
                            }
                        }

                        // Refreshes the count shown by showInfo after every save request.
                        wordCount = Util.wordCount(mContentEditText.getText().toString());
                        emitter.onNext(saveAddLeave);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            // Runs on the main thread. A true flag means the user is leaving: the counter is
            // raised, other screens are told through EventBus, and the activity finishes. showInfo
            // runs in both cases.
            @Override
            public void onNext(Boolean saveAddLeave) {
                if (saveAddLeave) {
                    // The counter stops at 5: a stored 3 becomes 4, and a stored 5 is left alone.
                    int c = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(sEditCount, 0);
                    if (c < 5) {
                        c++;
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(sEditCount, c).commit();
                    }
                    EventBus.getDefault().post(new EventMemoChange());
                    EventBus.getDefault().post(new EventMemoSaveLeave());
                    finish();
                }
                showInfo();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        //启动OCR
        initOcr();

        // 显示栏
        tvCreateDate = findViewById(R.id.tv_create_date);
        tvTextSize = findViewById(R.id.tv_text_size);
        // Initial count for the info bar; later saves refresh it.
        wordCount = Util.wordCount(mContentEditText.getText().toString());
        showInfo();
    }

    /**
     * The memo being edited. saveMemo writes its content, cursor, updated time, order and colour
     * through MemoDbManager.
     */
    private Memo memo;
    private EditText mContentEditText;
    /**
     * True until the memo is first inserted. saveMemo sets it true again after it deletes a memo
     * that was emptied, so the next non-empty save inserts a new row.
     */
    private boolean mCreateNew;
    /**
     * Undo and redo history of body text and cursor; its lastSize and nextSize decide the tint of
     * the two buttons.
     */
    private Originator mHistory;
    private String mLastSaveContent;
    /**
     * Set by undo and redo just before their setText. afterTextChanged then skips recording that
     * one change and clears the flag.
     */
    private boolean isUndoOrRedo;
    private ImageView ivActionUndo;
    private ImageView ivActionRedo;
    private ImageView ivActionInsertImage;
    private ImageView ivActionTime;
    private ImageView ivActionDairy;
    private ImageView ivActionColor;
    private ImageView ivActionDraw;
    private ImageView ivActionOcr;
    private ImageView ivActionVoice;
    private ActionBar actionBar;
    private View viewColor;
    /**
     * Colour last tapped in the picker; the positive button copies it into the memo.
     */
    private String chooseColor;
    private DigitalDialogInput input;
    /**
     * Marks that the memo row needs an update with a new updated time; saveMemo clears it after
     * the update.
     */
    private boolean contentChange = false;
    /**
     * Marks that the item list needs rewriting; it is cleared only after every item has been
     * inserted.
     */
    private boolean otherChange = false;
    private MaterialDialog deleteMemoDialog;
    private MaterialDialog wordCountDialog;
    private PublishSubject<Boolean> savePublishSubject;
    /**
     * Set only by the OCR token callback; gotoOcr and onDestroy check it.
     */
    private boolean isOcrReady = false;
    private boolean isGotoOcr = false;
    /**
     * Word count shown in the info bar.
     */
    private int wordCount = 0;

    /**
     * Steps the history back and puts that state's text and cursor into the field. The flag is set
     * first so this setText is not recorded as a new state.
     */
    private void undo() {
        isUndoOrRedo = true;
        mHistory.undo();
        setDataToNoteContent();
    }

    /**
     * Copies the current history state, text and cursor, into the field.
     */
    private void setDataToNoteContent() {
        setNoteContent(mHistory.getState().getContent(), mHistory.getState().getSelectionEnd());
    }

    /**
     * Clamps the cursor to the text length. For example, a stored cursor of 10 on a 6-character
     * text lands at 6 instead of throwing.
     */
    private void setNoteContent(String data, int cursorPosition) {
        mContentEditText.setText(data);
        if (data.length() >= cursorPosition) {
            mContentEditText.setSelection(cursorPosition);
        } else {
            mContentEditText.setSelection(data.length());
        }
    }

    /**
     * Steps the history forward, with the same flag guard as undo.
     */
    private void redo() {
        isUndoOrRedo = true;
        mHistory.redo();
        setDataToNoteContent();
    }

    /**
     * Also refreshes the undo and redo tints, and sets the pin item's check mark from the memo's
     * current order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_note_menu, menu);
        updateUndoAndRedo();

        // mOrder == -1 marks a memo pinned to the top
        if (memo.mOrder == -1) {
            menu.findItem(R.id.action_uptop).setChecked(true);
        } else {
            menu.findItem(R.id.action_uptop).setChecked(false);
        }
        return true;
    }

    /**
     * Pinning only changes mOrder in memory. The change reaches the database at the next update in
     * saveMemo, and at the latest on leaving, because a leave always updates.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            saveMemoAndLeave();
            return true;
        } else if (id == R.id.action_share) {
            share();
            return true;
        } else if (id == R.id.action_copy) {
            String content = mContentEditText.getText().toString();
            CopyUtils.getInstance().copy(mActivity, content);
            Toast.makeText(DuangMemoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_uptop) {
            if (memo.mOrder == -1) {
                memo.mOrder = 0;
                item.setChecked(false);
                Toast.makeText(DuangMemoActivity.this, "取消置顶", Toast.LENGTH_SHORT).show();
            } else {
                item.setChecked(true);
                memo.mOrder = -1;
                Toast.makeText(DuangMemoActivity.this, "置顶成功", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        } else if (id == R.id.word_count) {
            showWordCount();
            return true;
        }
        return true;
    }

    /**
     * Image insertion and OCR both start here. Once permission is granted the gallery opens, and
     * isGotoOcr, set beforehand, later decides what the cropped image is used for.
     */
    private void grandStoragePermission() {
        PermissionUtils.grandAlbumPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
            @Override
            public void success() {
                callGallery();
            }

            @Override
            public void fail() {
                ToastUtils.showShort("没有权限");
            }
        });
    }

    /**
     * 外置式相册
     */
    private void callGallery() {
        // Picks a single image with no camera entry. The image goes straight to cropping, and
        // onActivityResult takes over once the crop returns.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isDisplayCamera(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Single selection mode gives one result. Content and http paths are
                        // parsed as URIs, and any other path is treated as a local file.
                        LocalMedia media = result.get(0);
                        String path = media.getAvailablePath();
                        Uri uri = null;
                        if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                            uri = Uri.parse(path);
                        } else {
                            uri = Uri.fromFile(new File(path));
                        }
                        if (uri != null) {
                            startCrop(uri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Dispatches results by request code. It only reads data for RESULT_OK and crop errors, and
     * always releases a running recognizer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                // This request code serves both image insertion and OCR. isGotoOcr, set in gotoOcr
                // and cleared by the insert image button, picks the path and is reset, so the next
                // picked image is inserted.
                if (isGotoOcr) {
                    isGotoOcr = false;
                    ocrStart(data);
                } else {
                    addImage(data);
                }
            } else if (requestCode == DRAW_REQUEST_CODE) {
                addDraw(data);
            } else if (requestCode == EDIT_DRAW_REQUEST_CODE) {
                updateDrawMemoItem(data);
            } else if (requestCode == VOICE_REQUEST_CODE) {
                // The voice dialog returns its candidates under results, and only the first is
                // kept. A newline is added so the next dictation starts on its own line. The
                // setText passes through the watcher, so the dictated text becomes one undo step.
                ArrayList<String> result = data.getStringArrayListExtra("results");
                String saveContent = "";
                if (result != null && result.size() > 0) {
                    String content = result.get(0) + "";
                    saveContent = content;
                }

                if (!TextUtils.isEmpty(saveContent)) {
                    saveContent += "\n";
                    mContentEditText.setText(mContentEditText.getText().append(saveContent));
                }

            }
        }
        // Crop errors are shown whichever action started the crop.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        // Any result that arrives while running is set releases the recognizer made for the voice
        // dialog, and start builds a new one next time.
        if (running) {
            running = false;
            if (myRecognizer != null) { // 如果当前已经连接模型，则释放资源
                try {
                    myRecognizer.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops into a new PNG in the app's img directory, named img_ plus the current time in
     * milliseconds. The result keeps the source aspect ratio, can be adjusted freely, and is
     * capped at 720 by 720 pixels.
     */
    private void startCrop(Uri uri) {
        String name = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(StorageUtils.getDirPath(this, "img"), name)));
        uCrop = uCrop.useSourceImageAspectRatio().withMaxResultSize(720, 720);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        //设置图片压缩质量
        options.setCompressionQuality(100);
        //是否隐藏底部容器，默认显示
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Shows the crop error's message, or a generic toast when UCrop returns no error object.
     */
    private void handleCropError(Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the cropped file as a type 1 item with no drawing state.
     */
    private void addImage(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        String path = new File(resultUri.getPath()).getAbsolutePath();
        addImageMemoItem(path, null, 1);
    }

    /**
     * The drawing screen hands back its image path and state through static fields of DrawDataBean
     * rather than the intent. They are read and nulled at once so a later result cannot pick up
     * old values. An item is added only when both are non-empty.
     */
    private void addDraw(Intent data) {
        String imagePath = DrawDataBean.imagePath;
        String drawState = DrawDataBean.drawState;
        DrawDataBean.drawState = null;
        DrawDataBean.imagePath = null;
        if (!TextUtils.isEmpty(imagePath)) {
            if (!TextUtils.isEmpty(drawState)) {
                addImageMemoItem(imagePath, drawState, 2);
            }
        }
    }

    /**
     * Decodes only the image bounds, not its pixels, to size the item; if the file cannot be
     * decoded, outWidth and outHeight come back as -1. An empty drawing state is stored as an
     * empty string, never null.
     */
    private void addImageMemoItem(String imagePath, String drawState, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outWidth、options.outHeight时，
         * 已经可以得到了。
         */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        MemoItem memoItem = new MemoItem();
        memoItem.type = type;
        memoItem.noteStyle.width = options.outWidth;
        memoItem.noteStyle.height = options.outHeight;
        memoItem.content = imagePath;
        if (!TextUtils.isEmpty(drawState)) {
            memoItem.noteStyle.drawState = drawState;
        } else {
            memoItem.noteStyle.drawState = "";
        }
        items.add(memoItem);
        multiTypeAdapter.notifyDataSetChanged();
        otherChange = true;
        // The first item added sets the memo's MWallId, and a save is requested at once so the
        // memo row records it.
        if (items.size() == 1) {
            memo.setMWallId(imagePath);
            contentChange = true;
            savePublishSubject.onNext(false);
        }
    }

    /**
     * Replaces the tapped drawing's image, size and state in place, keeping its position. If it is
     * at position 0, MWallId follows the new image path and a save is requested.
     */
    private void updateDrawMemoItem(Intent data) {
        String imagePath = DrawDataBean.imagePath;
        String drawState = DrawDataBean.drawState;
        DrawDataBean.drawState = null;
        DrawDataBean.imagePath = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outWidth、options.outHeight时，
         * 已经可以得到了。
         */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        cMemoItem.noteStyle.width = options.outWidth;
        cMemoItem.noteStyle.height = options.outHeight;
        cMemoItem.content = imagePath;
        if (!TextUtils.isEmpty(drawState)) {
            cMemoItem.noteStyle.drawState = drawState;
        } else {
            cMemoItem.noteStyle.drawState = "";
        }
        multiTypeAdapter.notifyDataSetChanged();
        otherChange = true;
        if (currentPosition == 0) {
            memo.setMWallId(imagePath);
            contentChange = true;
            savePublishSubject.onNext(false);
        }

    }

    /**
     * Shows the colours from array_colors3 in a horizontal grid of three rows, with the memo's
     * current colour marked. The positive button applies the last tapped colour, or only shows the
     * stripe if none was tapped. The negative button hides the stripe and clears mAttributes.
     * Neither sets contentChange, so the colour is stored by the next update in saveMemo.
     */
    public void chooseColorDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_choose_memo_color, null);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_colors);
        Items colors = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));
        rv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter mColorsAdapter = new MultiTypeAdapter(colors);
        Color3Provider color3Provider = new Color3Provider(this, new Color3Provider.OnItemClickListener() {
            @Override
            public void onClick(final int position, final String color) {
                chooseColor = color;
                mColorsAdapter.notifyDataSetChanged();
            }
        });
        color3Provider.setChooseColor(memo.getMAttributes());
        mColorsAdapter.register(String.class, color3Provider);
        rv.setAdapter(mColorsAdapter);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .customView(v, true)
                .title("选择颜色")
                .negativeText("移除")
                .positiveText("确定")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        viewColor.setVisibility(View.VISIBLE);
                        if (chooseColor != null) {
                            memo.setMAttributes(chooseColor);
                            viewColor.setBackgroundColor(Color.parseColor(memo.getMAttributes()));
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        viewColor.setVisibility(View.INVISIBLE);
                        memo.setMAttributes("");
                        dialog.dismiss();
                    }
                }).canceledOnTouchOutside(false).show();

    }


    /**
     * Tints undo with the primary colour when there is a state to go back to, and redo when there
     * is one ahead; a button with nothing to do uses tintColor.
     */
    private void updateUndoAndRedo() {
        if (mHistory.lastSize() > 0) {
            setInUse(ivActionUndo);
        } else {
            setNotInUse(ivActionUndo);
        }

        if (mHistory.nextSize() > 0) {
            setInUse(ivActionRedo);
        } else {
            setNotInUse(ivActionRedo);
        }
    }

    private void setInUse(ImageView imageView) {
        imageView.setColorFilter(getColorPrimary());
    }

    private void setNotInUse(ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.tintColor));
    }

    /**
     * Shares the body as plain text, without the attached items.
     */
    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        intent.putExtra(Intent.EXTRA_TEXT, mContentEditText.getText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Util.wordCount fills three slots, which are shown in index order under the three labels.
     */
    private void showWordCount() {
        int[] counts = new int[3];
        Util.wordCount(mContentEditText.getText().toString(), counts);
        String msg =
                getString(R.string.words) + "  " + counts[0] + "\n\n" +
                        getString(R.string.characters_no_spaces) + "  " + counts[1] + "\n\n" +
                        getString(R.string.characters_without_spaces) + "  " + counts[2] + "\n";

        wordCountDialog = new MaterialDialog(this);
        wordCountDialog.setTitle(getString(R.string.word_count))
                .setMessage(msg)
                .setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordCountDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Builds the dialog on the first tap and reuses it on later taps.
     */
    private void showDeleteDialog() {
        if (deleteMemoDialog == null) {
            deleteMemoDialog = new MaterialDialog(this);
            deleteMemoDialog.setTitle("提示")
                    .setMessage("确定删除笔记？")
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAndLeave();
                            deleteMemoDialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMemoDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            deleteMemoDialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit pushes the whole text and cursor as a new history state. getSelectionEnd gives -1
     * when there is no selection, and that is stored as 0. The change made by undo or redo is
     * skipped once and the flag cleared.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (!isUndoOrRedo) {
            int cursorPosition = 0;
            int temp = mContentEditText.getSelectionEnd();
            if (-1 != temp) {
                cursorPosition = temp;
            }
            mHistory.newState(new Memory(editable.toString(), cursorPosition));
        } else {
            isUndoOrRedo = false;
        }
        updateUndoAndRedo();
    }

    /**
     * Stopping the timer here means no autosave runs while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (clockCompositeDisposable != null && !clockCompositeDisposable.isDisposed()) {
            clockCompositeDisposable.dispose();
            clockCompositeDisposable = null;
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Each resume starts a fresh timer, so the first autosave comes 5 seconds after the screen
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clockCompositeDisposable = new CompositeDisposable();
        // While the screen is resumed, an autosave is requested every 5 seconds, on the main
        // thread because the save reads and may set the text. onPause disposes this timer and
        // onResume builds a new one.
        Observable.interval(5000, 5000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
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
        MobclickAgent.onResume(this);
    }

    /**
     * The created time is stored as a millisecond string. A memo without one yet shows today's
     * date.
     */
    private void showInfo() {
        Date createDate = new Date();
        if (!TextUtils.isEmpty(memo.getMCreatedTime())) {
            createDate = new Date(Long.parseLong(memo.getMCreatedTime()));
        }
        tvCreateDate.setText("创建时间：" + StringUtil.converToString(createDate, "yyyy-MM-dd"));

        tvTextSize.setText("字数：" + wordCount);
    }

    /**
     * Back does not close the screen directly. It requests a save with leave set, and the pipeline
     * finishes the activity after the save.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveMemoAndLeave();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void saveMemoAndLeave() {
        savePublishSubject.onNext(true);
    }

    /**
     * A memo never inserted, with id null or 0, has nothing to delete, but the leave event is
     * posted and the screen closes in either case. This path uses deleteMemoLogic, while saveMemo
     * uses deleteMemoPhysics for a memo that was emptied.
     */
    private void deleteAndLeave() {
        if (memo.getId() != null && memo.getId() != 0) {
            MemoDbManager.getInstance().deleteMemoLogic(memo);
            EventBus.getDefault().post(new EventMemoChange());
        }
        EventBus.getDefault().post(new EventMemoSaveLeave());
        finish();
    }

    /**
     * Hides the keyboard before finishing, on every path that closes the screen.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void hideKeyboard() {
        if (KeyBoardUtils.isKeybordShow(this)) {
            KeyBoardUtils.hideInputMethod(this);
        }
    }

    /**
     * Chooses between insert, permanent delete and update from mCreateNew, the body text and the
     * items. A new memo with blank text and no items is not saved at all. For an existing memo,
     * the text is compared with the last saved copy to set contentChange.
     */
    private void saveMemo(Boolean saveAddLeave) {
        if (mCreateNew) {
            if (items.size() == 0) {
                if (mContentEditText.getText().toString().trim().length() == 0) {
                    return;
                }
            }
        } else {
            if (mLastSaveContent == null) {
                mLastSaveContent = mContentEditText.getText().toString();
            } else {
                if (!mLastSaveContent.equals(mContentEditText.getText().toString())) {
                    contentChange = true;
                    mLastSaveContent = mContentEditText.getText().toString();
                }
            }
        }
        try {
            // An empty field is given one space before conversion to HTML; that setText also goes
            // through the watcher and adds a history state.
            if (TextUtils.isEmpty(mContentEditText.getText())) {
                mContentEditText.setText(" ");
            }
            memo.setMContent(Html.toHtml(mContentEditText.getText()));
            memo.setMCursorPosition(mContentEditText.getSelectionStart());

            if (mCreateNew) {
                mCreateNew = false;
                MemoDbManager.getInstance().insertMemo(memo);
                Logger.e("save", "insertMemo");
            } else {
                // An existing memo whose text trims to empty and that has no items is removed for
                // good, including a body reduced to the single space set above. mCreateNew goes
                // back to true, so typing again inserts a new row.
                if (mContentEditText.getText().toString().trim().length() == 0 && items.size() == 0) {
                    MemoDbManager.getInstance().deleteMemoPhysics(memo);
                    Logger.e("save", "deleteMemoPhysics");
                    mCreateNew = true;
                } else {
                    // Only a real change to the text or the first item moves the updated time. A
                    // leave still writes the row, so a pin toggled with no text edit is saved when
                    // the user leaves.
                    if (contentChange) {
                        memo.setMUpdatedTime(System.currentTimeMillis() + "");
                    }
                    if (contentChange || saveAddLeave) {
                        MemoDbManager.getInstance().update(memo);
                        Logger.e("save", "update");
                        // After each update, the memo id is sent to the app's own service through
                        // an intent restricted to this package.
                        Intent intent = new Intent();
                        intent.setAction("com.mibenia.memo.ACTION_UPDATE");
                        intent.setPackage(getPackageName());
                        intent.putExtra("memoId", memo.getId());
                        startService(intent);
                        contentChange = false;
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Tapping the area around the field toggles the soft keyboard.
        if (viewId == R.id.edit_container) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 显示或者隐藏键盘的方法：toggleSoftInputFromWindow
            inputMethodManager.toggleSoftInputFromWindow(findViewById(R.id.edit_container).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            Logger.e("onClick", "edit_container");
        } else if (viewId == R.id.iv_action_insert_image) {
            isGotoOcr = false;
            grandStoragePermission();
        } else if (viewId == R.id.iv_action_undo) {
            undo();
        } else if (viewId == R.id.iv_action_redo) {
            redo();
        } else if (viewId == R.id.iv_action_time) {
            addTime();
        } else if (viewId == R.id.iv_action_dairy) {
            addDairy();
        } else if (viewId == R.id.iv_action_color) {
            chooseColorDialog();
        } else if (viewId == R.id.iv_action_draw) {
            gotoDraw();
        } else if (viewId == R.id.iv_action_ocr) {
            gotoOcr();
        } else if (viewId == R.id.iv_action_voice) {
            grandAudioPermission();
        }
    }

    /**
     * An empty state string starts a new drawing; its result comes back under DRAW_REQUEST_CODE.
     */
    private void gotoDraw() {
        DuangDrawActivity.startForResult(this, DRAW_REQUEST_CODE, "");
    }

    /**
     * Inserts the current date, formatted by DateHelper.getDateString, at the cursor start, in
     * square brackets padded with spaces. The insert goes through the watcher and becomes an undo
     * step.
     */
    private void addTime() {
        int cursorPosition = mContentEditText.getSelectionStart();
        String content = StringUtil.converToString(new Date());
        content = DateHelper.getDateString(content, 3);
        mContentEditText.getText().insert(cursorPosition, " [" + content + "] ");
    }

    /**
     * Same as addTime, with the other DateHelper format.
     */
    private void addDairy() {
        int cursorPosition = mContentEditText.getSelectionStart();
        String content = StringUtil.converToString(new Date());
        content = DateHelper.getDateString(content, 8);
        mContentEditText.getText().insert(cursorPosition, " [" + content + "] ");
    }

    /**
     * Disposes the save pipeline and releases OCR only if its token was obtained.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) mCompositeDisposable.dispose();
        try {
            if (isOcrReady) {
                OCR.getInstance(mActivity).release();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * The token fetch is asynchronous, so a tap on OCR right after the screen opens may still find
     * isOcrReady false. Exceptions during setup are only logged.
     */
    private void initOcr() {
        try {
            OCR.getInstance(mActivity).initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken accessToken) {
                    accessToken.getAccessToken();
                    // Only a successful token enables OCR, and gotoOcr refuses to start otherwise.
                    isOcrReady = true;
                }

                @Override
                public void onError(OCRError error) {
                    isOcrReady = false;
                }
            }, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recognises the cropped image with direction detection and joins the returned lines with
     * newlines. It then converts punctuation and line breaks before appending the text to the
     * body; the progress dialog closes on success and on error.
     */
    private void ocrStart(Intent data) {
        showDialog("文字识别中...", false);
        Uri resultUri = UCrop.getOutput(data);
        String imagePath = new File(resultUri.getPath()).getAbsolutePath();
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        // 设置本地图片
        param.setImageFile(new File(imagePath));
        OCR.getInstance(mActivity).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder builder = new StringBuilder();
                for (WordSimple wordSimple : result.getWordList()) {
                    builder.append(wordSimple.getWords());
                    builder.append("\n");
                }

                String resultStr = builder.toString();

                // 英文标点替换为中文标点
                String[] sourceStrArray = new String[]{"\"", "'", ",", "[.]", ";", "[?]", "!"};
                String[] tagStrArray = new String[]{"“", "‘", "，", "。", "；", "？", "！"};
                for (int i = 0; i < sourceStrArray.length; i++) {
                    resultStr = resultStr.replaceAll(sourceStrArray[i], tagStrArray[i]);
                }
                // 只在句末标点后保留换行，并分段
                resultStr = resultStr.replaceAll("。\n", "。&");
                resultStr = resultStr.replaceAll("？\n", "？&");
                resultStr = resultStr.replaceAll("！\n", "！&");
                resultStr = resultStr.replaceAll("\n", "");
                resultStr = resultStr.replaceAll("。&", "。\n\n");
                resultStr = resultStr.replaceAll("？&", "？\n\n");
                resultStr = resultStr.replaceAll("！&", "！\n\n");
                // Appending through setText makes the whole recognised text one undo step.
                mContentEditText.setText(mContentEditText.getText().append(resultStr));
                dismissDialog();
            }

            @Override
            public void onError(OCRError error) {
                ToastUtils.showToast(mActivity, "" + error.getMessage());
                dismissDialog();
            }
        });
    }


    /**
     * Sets isGotoOcr before the gallery opens so the cropped image is recognised instead of
     * attached.
     */
    private void gotoOcr() {
        if (isOcrReady) {
            isGotoOcr = true;
            grandStoragePermission();
        } else {
            ToastUtils.showToast(mActivity, "文字识别初始化失败");
        }

    }

    /**
     * Shows the voice permission dialog. start runs once the permissions are granted, or directly
     * when the dialog reports that nothing needs asking; closing the dialog does nothing.
     */
    private void grandAudioPermission() {
        new PermissionsDialog(DuangMemoActivity.this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
            @Override
            public void onRequestPermission(List<PermissionInfo> list) {

                PermissionsManager.processChoosePermissions(mActivity, list, new SimplePermissionsResultCallBack() {

                    @Override
                    public void onGrantedSuccess() {
                        start();
                    }

                });
            }

            @Override
            public void onClickClose() {

            }

            @Override
            public void onNoNeedShow() {
                start();
            }
        }).show();
    }

    /**
     * 开始录音点击事件
     */
    protected void start() {
        // Builds a new recognizer and listener chain and passes them, with the parameters, to the
        // digital dialog through its static setInput before launching it. running is set just
        // before launch so onActivityResult releases the recognizer. The recognised text comes
        // back under VOICE_REQUEST_CODE.
        try {
            initAsr();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("vad", "dnn");
            params.put("pid", 1537);
            input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
            BaiduASRDigitalDialog.setInput(input);
            Intent mIntent = new Intent(DuangMemoActivity.this,
                    BaiduASRDigitalDialog.class);
            // running = true表示启动了正在录音
            running = true;
            // 开始对话识别
            startActivityForResult(mIntent, VOICE_REQUEST_CODE);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recognizer gets one MessageStatusRecogListener at construction, and setEventListener
     * then gives it the chain, which holds a second one. The same chain is what start passes to
     * the dialog.
     */
    private void initAsr() {
        MessageStatusRecogListener listener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, listener);
        chainRecogListener = new ChainRecogListener();
        chainRecogListener.addListener(new MessageStatusRecogListener(null));
        // 给引擎设置回调
        myRecognizer.setEventListener(chainRecogListener);
    }

}

package com.mibenia.duang;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the seeding subscription so onDestroy can dispose it. It is created in onCreate before
     * firstInit can subscribe.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        // Once consent has been stored, the privacy dialogs are skipped on every later launch.
        if (pm.getIsShowPrivacy()) {
            firstInit();
        } else {
            showPrivacyStatement();
        }

    }

    private void firstInit() {
        // If neither flag is set, there is nothing to seed and the app moves on at once.
        if (!pm.getFirstUse() && !pm.getFirstHasTodo()) {
            nextStep();
        } else {
            // The dialog is shown with `false`, presumably not cancelable, so seeding is not
            // interrupted by a back press.
            showDialog("初始化中，请勿退出", false);
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                    if (pm.getFirstUse()) {
                        initTODOData();
                        initData();
                    } else if (pm.getFirstHasTodo()) {
                        initTODOData();
                    }
                    // The flags are cleared on the IO thread before the observer runs, and cleared
                    // again in onComplete/onError.
                    pm.setFirstUse(false);
                    pm.setFirstHasTodo(false);
                    e.onNext(0);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed seed still moves on to the next screen and clears both
                            // flags, so seeding is not retried on the next launch even if some
                            // rows were already inserted.
                            e.printStackTrace();
                            dismissDialog();
                            nextStep();
                            pm.setFirstUse(false);
                            pm.setFirstHasTodo(false);
                        }

                        @Override
                        public void onComplete() {
                            dismissDialog();
                            nextStep();
                            pm.setFirstUse(false);
                            pm.setFirstHasTodo(false);
                        }
                    });
        }
    }
    /**
     * Sends the user to the PIN screen with type 4 when PIN protection is on, otherwise to the
     * main screen.
     */
    private void nextStep(){
        if (pm.getPinOpen()) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            IntentUtil.startActivity(this, DuangCustomPinActivity.class, bundle);
        } else {
            IntentUtil.startActivity(this, MainActivity.class, null);
        }
        // Finishing removes the splash screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
    /**
     * Inserts two welcome memos. Memo content is stored as HTML from Html.toHtml on a plain
     * SpannableString, with the cursor set to position 0.
     */
    private void initData() {
        Memo startMemo = new Memo();
        String content = "长按，可以对笔记进行批量删除、批量合并!\n\n";
        SpannableString stringBuilder = new SpannableString(content);
        startMemo.setMContent(Html.toHtml(stringBuilder));
        startMemo.setMCursorPosition(0);
        MemoDbManager.getInstance().insertMemo(startMemo);

        Memo myMemo = new Memo();
        content = "当我第一次想到要做记事软件的时候，其实我是拒绝的，已经有那么多的记事软件了，后来一想可以加特效，duang～～我就接受了！希望你把它介绍给更多人。——我是作者小明，欢迎加微信（微信号：example_user01）吐槽！\n\n";
        stringBuilder = new SpannableString(content);
        myMemo.setMContent(Html.toHtml(stringBuilder));
        myMemo.setMCursorPosition(0);
        MemoDbManager.getInstance().insertMemo(myMemo);
    }

    /**
     * Seeds one hint memo, three to-do groups, items for two of those groups, and the sample notes
     * from the bundled note.json asset.
     */
    private void initTODOData() {
        Memo firstMemo = new Memo();
        firstMemo.setMContent(Html.toHtml(new SpannableString("下拉进入待办清单、每日随记。\n\n")));
        firstMemo.setMCursorPosition(0);
        MemoDbManager.getInstance().insertMemo(firstMemo);

        MemoTodoGroup todoGroup = new MemoTodoGroup();
        todoGroup.content = "收集箱";
        todoGroup.createDate = StringUtil.converToString(new Date());
        todoGroup.color = "#4CAF50";
        // The id returned for this group is not kept, so the group starts with no items.
        MemoTodoGroupDbManager.getInstance().insertTodoGroup(todoGroup);

        MemoTodoGroup guide = new MemoTodoGroup();
        guide.content = "操作引导";
        guide.createDate = StringUtil.converToString(new Date());
        guide.color = "#FF9800";
        // insertTodoGroup returns the new row id, and that id links each following to-do item to
        // this group.
        long guideId = MemoTodoGroupDbManager.getInstance().insertTodoGroup(guide);

        // Each item is built with the guide group's id, its text, 0 and the current time as a
        // string.
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(guideId, "左滑删除", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(guideId, "按住右侧按钮拖动排序", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(guideId, "点击编辑", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(guideId, "点击左侧圆圈完成", 0, StringUtil.converToString(new Date())));

        MemoTodoGroup life = new MemoTodoGroup();
        life.content = "购物清单";
        life.createDate = StringUtil.converToString(new Date());
        life.color = "#FF4081";
        long lineId = MemoTodoGroupDbManager.getInstance().insertTodoGroup(life);

        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(lineId, "洋葱", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(lineId, "西红柿", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(lineId, "土鸡蛋", 0, StringUtil.converToString(new Date())));
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(lineId, "生菜", 0, StringUtil.converToString(new Date())));

        // readAssets returns null when the asset can't be read. A null or empty string makes
        // gson.fromJson return null, which the check below skips.
        String s = readAssets(this, "note.json");
        Gson gson = new Gson();
        NoteJson noteJson = gson.fromJson(s, NoteJson.class);
        if (noteJson != null) {
            if (noteJson.noteList != null) {
                for (Note note : noteJson.noteList) {
                    // Each parsed Note and NoteItem is inserted with the flag set to true. Either
                    // list may be absent from the JSON.
                    NoteDbManager.getInstance().insertNote(note, true);
                }
            }
            if (noteJson.noteItemList != null) {
                for (NoteItem note : noteJson.noteItemList) {
                    NoteItemDbManager.getInstance().insertNoteItem(note, true);
                }
            }
        }
    }

    /**
     * Gson target for note.json. The JSON keys must match the field names noteList and
     * noteItemList.
     */
    public class NoteJson implements Serializable {
        public List<Note> noteList;
        public List<NoteItem> noteItemList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the observer from calling dismissDialog or nextStep after this activity
        // has been destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset. It returns null for a null or empty filename or when the asset can't be
     * opened.
     */
    public String readAssets(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return null;
        }
        try {
            InputStream fis = context.getAssets().open(
                    filename);
            byte[] buffer = null;
            try {
                int length = fis.available();
                buffer = new byte[length];
                // A single read call is used, so the buffer holds only what that call returns.
                fis.read(buffer);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Returning from inside finally means any buffer that was allocated is decoded,
                // even if read or close threw.
                if (buffer != null)
                    return new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the consent dialog with two links that open the service agreement and privacy policy
     * from bundled HTML assets in a web view.
     */
    private void showPrivacyStatement() {
        View content = getLayoutInflater().inflate(R.layout.layout_privacy_statement, null);
        TextView tv_service = content.findViewById(R.id.tv_service);
        TextView tv_privacy = content.findViewById(R.id.tv_privacy);
        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangWebViewActivity.start(mActivity, "用户服务协议", "file:///android_asset/jishiben_service.html");
            }
        });

        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangWebViewActivity.start(mActivity, "隐私政策", "file:///android_asset/jishiben_privacy.html");
            }
        });
        new MaterialDialog.Builder(this)
                .customView(content, false)
                .title("个人信息保护指引")
                .positiveText("同意")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Agreeing stores consent, initialises the SDKs through the application,
                        // and only then starts seeding. SDK setup therefore waits until the user
                        // has agreed.
                        pm.setIsShowPrivacy(true);
                        BaseApplication.getInstance().initSDK(mActivity);
                        firstInit();
                        dialog.dismiss();

                    }
                })
                .negativeText("不同意")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        showPrivacyReComfirm();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * Second chance after a refusal. Agreeing follows the same steps as in showPrivacyStatement,
     * refusing again closes the app, and the neutral button reopens the full statement.
     */
    private void showPrivacyReComfirm() {
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("您的信息仅用于为您提供服务，我们会坚决保障您的隐私信息安全。如果您仍不同意我们的用户协议和隐私政策，很遗憾我们将无法继续为您服务。")
                .positiveText("同意")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        pm.setIsShowPrivacy(true);
                        BaseApplication.getInstance().initSDK(mActivity);
                        firstInit();
                        dialog.dismiss();
                    }
                })
                .negativeText("不同意并退出")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // Finishing here leaves consent unset, so both dialogs appear again on the
                        // next launch.
                        finish();
                    }
                })
                .neutralText("查看完整协议")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showPrivacyStatement();
                    }
                })
                .cancelable(false)
                .show();
    }
}

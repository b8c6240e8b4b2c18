/*
 * Shows and edits the logged-in Bmob user's profile: username, nickname, email and avatar.
 * initDatas loads the user and records baseline values, and hasInfoChange compares the edited
 * fields against them to decide whether leaving needs a save prompt. An avatar change runs from a
 * head tap through a VIP check, album permission, a single-image PictureSelector and a UCrop crop.
 * onActivityResult then uploads the cropped file with uploadblock and swaps in the new URL.
 * saveAddExit writes nickname, email and avatar URL in one update and posts EventLogin when it
 * succeeds.
 */
package com.mibenia.duang.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.PermissionUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.CircleImageView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class UserInfoDetailActivity extends BaseActivity {


    private TextView tvUserName;
    private CircleImageView ivHead;
    private View llHead;
    /**
     * The logged-in user loaded in initDatas; the update and delete calls all go through this
     * instance.
     */
    private MemoUserBean memoUserBean;
    /**
     * avatarUrl, nickName and email hold the values loaded at start and act as the baseline for
     * hasInfoChange. uploadImageUrl starts equal to avatarUrl and is replaced only by a successful
     * upload, so a new avatar counts as a change.
     */
    private String uploadImageUrl, avatarUrl, nickName, email;
    private EditText etEmail, etNickName;
    private int requestMode = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_detail);
        setTitle("个人信息");
        // Order matters: views are found first, so listeners can be attached and initDatas can
        // fill them.
        initViews();
        initEvents();
        initDatas();
    }

    private void setTitle(String name) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(name);
        }
    }

    protected void initViews() {
        tvUserName = (TextView) this.findViewById(R.id.tv_username);
        ivHead = (CircleImageView) this.findViewById(R.id.iv_head);
        llHead = this.findViewById(R.id.ll_head);
        etEmail = (EditText) this.findViewById(R.id.et_email);
        etNickName = (EditText) this.findViewById(R.id.et_nickname);
    }

    protected void initEvents() {
        llHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar changes are gated on VIP status; a non-VIP user gets the limit dialog
                // instead of the picker.
                VipUtils.checkIsVip(mActivity, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isSuccess) {
                        if (isSuccess) {
                            grandStoragePermission();
                        } else {
                            VipUtils.showVipLimitDialog(pm, mActivity);
                        }
                    }
                });
            }
        });
        findViewById(R.id.ll_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen and closes this one without the save prompt, so
                // unsaved edits here are dropped.
                ChangePasswordActivity.start(mActivity);
                finish();
            }
        });
    }


    /**
     * Deletes the current account after a second confirmation. Whether or not the delete succeeds,
     * the callback logs out, blanks the stored name, password and login date, posts EventLogin and
     * closes the screen.
     */
    public void confirmSecond() {
        new MaterialDialog.Builder(mActivity)
                .title("再次确认")
                .content("注销账号后，该账号下的所有信息将被清除，真的要注销？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        memoUserBean.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    ToastUtils.showToast(mActivity, "注销成功");
                                } else {
                                    ToastUtils.showToast(mActivity, "出错：" + e.getMessage());
                                }
                                BmobUser.logOut();
                                pm.setUserName("");
                                pm.setPassword("");
                                pm.setLoginDate("");
                                EventBus.getDefault().post(new EventLogin());
                                finish();
                            }
                        });
                    }
                })
                .negativeText("取消")
                .show();
    }

    protected void initDatas() {
        try {
            // The null check below skips filling the views when no user object is returned.
            memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
            if (memoUserBean != null) {
                tvUserName.setText(memoUserBean.getUsername());
                // An empty nickname records "" as the baseline, so a field that stays empty
                // compares as unchanged.
                if (!TextUtils.isEmpty(memoUserBean.getNickname())) {
                    etNickName.setText(memoUserBean.getNickname());
                    nickName = memoUserBean.getNickname();
                } else {
                    nickName = "";
                }
                if (!TextUtils.isEmpty(memoUserBean.getAvatarUrl())) {
                    Glide.with(this).load(memoUserBean.getAvatarUrl()).into(ivHead);
                    // Both URLs start equal, so the avatar counts as changed only after an upload
                    // replaces uploadImageUrl.
                    uploadImageUrl = avatarUrl = memoUserBean.getAvatarUrl();
                } else {
                    ivHead.setImageResource(R.drawable.ic_default_avatar);
                    avatarUrl = "";
                    uploadImageUrl = "";
                }
                if (!TextUtils.isEmpty(memoUserBean.getEmail())) {
                    etEmail.setText(memoUserBean.getEmail());
                    email = memoUserBean.getEmail();
                } else {
                    email = "";
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Shown when leaving with edits. Save runs saveAddExit, which closes the screen only if the
     * update succeeds; Cancel discards the edits and finishes.
     */
    public void showSaveTipDialog() {
        new MaterialDialog.Builder(mActivity)
                .title("提示")
                .content("你还有未保存的修改信息，是否保存？")
                .positiveText("保存").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        saveAddExit();
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and the save action both skip the network when nothing changed and just close
                // the screen.
                if (hasInfoChange()) {
                    showSaveTipDialog();
                } else {
                    finish();
                }
                return true;
            case R.id.action_save:
                if (hasInfoChange()) {
                    saveAddExit();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes nickname, email and the current avatar URL onto the user in one update. On success it
     * posts EventLogin and finishes; on failure the screen stays open with the edits intact. The
     * progress dialog is dismissed in both cases.
     */
    private void saveAddExit() {
        String nickNameNew = etNickName.getText().toString().trim();
        String emailNew = etEmail.getText().toString().trim();
        showDialog("保存中...", false);
        memoUserBean.setNickname(nickNameNew);
        memoUserBean.setEmail(emailNew);
        memoUserBean.setAvatarUrl(uploadImageUrl);
        memoUserBean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventLogin());
                    finish();
                } else {
                    Toast.makeText(mActivity, "出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                dismissDialog();
            }
        });
    }

    private boolean hasInfoChange() {
        String nickNameNew = etNickName.getText().toString().trim();
        String emailNew = etEmail.getText().toString().trim();
        // Fields are trimmed before comparing, so extra spaces alone are not a change. Example:
        // baseline nickname "Tom" and field " Tom " trim to equal values, so with the same email
        // and avatar the method returns false.
        return !nickNameNew.equals(nickName) || !emailNew.equals(email) || !uploadImageUrl.equals(avatarUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userinfo_detail, menu);
        return true;
    }

    /**
     * 申请文件存储权限
     */
    private void grandStoragePermission() {
        // The picker opens only after album permission is granted; a denial shows a short toast
        // and stops there.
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
     * Opens a single-image gallery with no camera entry; the chosen image goes to the cropper, not
     * straight to upload.
     */
    private void callGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Single selection mode, so the first entry is the chosen image.
                        String originalPath = result.get(0).getAvailablePath();
                        Uri resultUri = null;
                        if (PictureMimeType.isContent(originalPath) || PictureMimeType.isHasHttp(originalPath)) {
                            resultUri = Uri.parse(originalPath);
                        } else {
                            File file = new File(originalPath);
                            resultUri = Uri.fromFile(file);
                        }
                        if (resultUri != null) {
                            startCrop(resultUri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful crop (REQUEST_CROP with RESULT_OK) leads to an upload, using the local
        // path of the cropped output. UCrop.RESULT_ERROR goes to handleCropError, and every result
        // is still passed to super.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            uploadImage(new File(resultUri.getPath()).getAbsolutePath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 头像截图裁剪失败
     */
    private void handleCropError(Intent result) {
        // UCrop's error extra may be absent, and then a generic message is shown instead.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    private void startCrop(Uri uri) {
        // The millisecond timestamp gives each crop its own file, such as img_<millis>.png, in the
        // img directory from StorageUtils.
        String destinationFileName = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(StorageUtils.getDirPath(this, "img"), destinationFileName)));
        // Output is capped at 300x300 and opens at a 1:1 frame; free-style cropping lets the user
        // change that frame.
        uCrop.withMaxResultSize(300, 300).withAspectRatio(1, 1);
        UCrop.Options op = new UCrop.Options();
        op.setCompressionFormat(Bitmap.CompressFormat.PNG);
        op.setCompressionQuality(90);
        op.setHideBottomControls(false);
        op.setFreeStyleCropEnabled(true);
        uCrop.withOptions(op);
        uCrop.start(UserInfoDetailActivity.this);
    }

    /**
     * Uploads the cropped file to Bmob storage. On success its URL replaces uploadImageUrl and is
     * shown in the head view, but the user record changes only when saveAddExit runs. On failure
     * uploadImageUrl keeps its previous value, and the dialog is dismissed either way.
     */
    private void uploadImage(String imgPath) {
        showDialog("头像上传中...", false);
        BmobFile bmobFile = new BmobFile(new File(imgPath));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    uploadImageUrl = bmobFile.getFileUrl();
                    Glide.with(mActivity).load(uploadImageUrl).into(ivHead);
                    ToastUtils.showToast(mActivity, "上传成功");
                } else {
                    ToastUtils.showToast(mActivity, "出错:" + e.getMessage());
                }
                dismissDialog();
            }
        });
    }


}

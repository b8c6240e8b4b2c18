/*
 * Signs a user in with an account and password or through QQ, both paths ending in a Bmob account
 * login. Both login buttons are gated by isAgree, which mirrors the privacy checkbox. The QQ path
 * starts in doQQLogin, and the SDK result arrives through onActivityResult at the listener. That
 * listener stores the openid and token, fetches the QQ profile in updateUserInfo and calls
 * loginLeanCloud; if that login fails, registerLeanCloud creates an account with the openid as
 * username and retries. A successful login posts EventLogin, which this activity also receives and
 * uses to finish itself.
 */
package com.mibenia.duang.ui.login;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.DuangWebViewActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class DuangLoginActivity extends BaseActivity {


    private TextView btnLogin;
    private TextView btnRegister;
    private EditText etEmail;
    private EditText etPassword;
    private View viewQQLogin;
    private TextView tvForgetPassword;
    private CheckBox cbPrivacy;
    private TextView tvPrivacy;
    private TextView tvUserService;

    private String sEmail;
    private String sPassword;
    private ProgressDialog progressDialog;
    private boolean isLogin = false;
    /**
     * Mirrors the privacy checkbox; it starts false, so both login buttons refuse until the box is
     * ticked.
     */
    private boolean isAgree = false;

    private static final String APP_ID = "YOUR_QQ_APP_ID";//QQ互联应用id
    /**
     * Static so the SDK instance created in initData carries over to later instances of this
     * activity; it is only created while still null.
     */
    public static Tencent mTencent;
    public UserInfo mUserInfo;
    /**
     * Created on the first QQ login attempt and reused; onActivityResult passes it to the SDK, so
     * the QQ login result reaches it there.
     */
    private IUiListener listener;

    /**
     * Every QQ-based account uses this one password, both to sign up and to log in.
     */
    private static final String LEANCLOUD_PASSWORD = "YOUR_DEFAULT_PASSWORD"; //QQ登录时默认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so onEvent can finish this screen when any EventLogin is posted,
        // including the one loginSuccess posts itself.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("登录");
        }

        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnRegister = (TextView) findViewById(R.id.btn_registor);
        etEmail = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        viewQQLogin = findViewById(R.id.ll_qq_login);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(etEmail, mActivity);
                KeyBoardUtils.closeKeybord(etPassword, mActivity);

                // Validation and login run only once the agreement box is ticked; otherwise the
                // agreement row shakes and turns red.
                if (isAgree) {
                    if (invalidate()) {
                        doLogin();
                    }
                } else {
                    needAgreeTip();
                    ToastUtils.showToast(mActivity, "请先同意用户服务协议和隐私政策");
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangRegistorActivity.start(DuangLoginActivity.this);
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterForgetEmailDialog();
            }
        });

        viewQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {
                    doQQLogin();
                } else {
                    needAgreeTip();
                    ToastUtils.showToast(mActivity, "请先同意用户服务协议和隐私政策");
                }
            }
        });

        cbPrivacy = findViewById(R.id.cb_privacy);
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag changes; the red tint set by needAgreeTip stays after the box is
                // ticked.
                isAgree = isChecked;
            }
        });

        tvPrivacy = findViewById(R.id.tv_privacy);
        tvUserService = findViewById(R.id.tv_user_service);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangWebViewActivity.start(mActivity, "隐私政策", "file:///android_asset/jishiben_privacy.html");
            }
        });

        tvUserService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangWebViewActivity.start(mActivity, "用户服务协议", "file:///android_asset/jishiben_service.html");
            }
        });

        initData();
    }


    private void needAgreeTip() {
        // The offsets are pixels: the row moves 10 px right and left three times, then settles at
        // 0, over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.ll_agree), "translationX",
                0, 10, -10, 10, -10, 10, -10, 0);
        animator.setDuration(500);
        animator.start();
        ColorStateList colorStateList = ColorStateList.valueOf(Color.RED);
        cbPrivacy.setButtonTintList(colorStateList);
        cbPrivacy.setTextColor(Color.RED);
    }

    private void initData() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, this);
        }

    }

    private void doLogin() {
        showDialog("登录中...", false);
        //使用输入的账号密码，通过【BmobUser.loginByAccount】进行登录
        BmobUser.loginByAccount(sEmail, sPassword, new LogInListener<MemoUserBean>() {

            @Override
            public void done(MemoUserBean user, BmobException e) {
                dismissDialog();
                if (e == null) {//登录成功，保存账号信息到本地
                    ToastUtils.showToast(mActivity, "登录成功");
                    // loginSuccess posts EventLogin, which makes onEvent call finish; the writes
                    // below still run because finish only schedules the close.
                    loginSuccess();

                    pm.setUserName(sEmail);
                    pm.setPassword(sPassword);
                    pm.setLoginDate(StringUtil.converToString(new Date()));
                } else {//提示
                    ToastUtils.showToast(mActivity, "登录失败：" + e.getMessage());
                }

            }
        });
    }

    /**
     * Trims both fields and toasts the first failure: the account must be 4 to 18 characters and
     * the password 6 to 18. For example, a 3-character account "abc" fails before the password is
     * checked.
     */
    private boolean invalidate() {
        sEmail = etEmail.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(sEmail)) {
            ToastUtils.showToast(mActivity, "请输入账号");
            return false;
        } else if (sEmail.length() < 4 || sEmail.length() > 18) {
            ToastUtils.showToast(mActivity, "账号长度必须为4～18位。");
            return false;
        }
        if (TextUtils.isEmpty(sPassword)) {
            ToastUtils.showToast(mActivity, "请输入密码");
            return false;
        } else if (sPassword.length() < 6 || sPassword.length() > 18) {
            ToastUtils.showToast(mActivity, "密码长度必须为6～18位。");
            return false;
        }

        return true;
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, DuangLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_register) {
            DuangRegistorActivity.start(this);
            return true;
        }

        return false;
    }

    /**
     * Reads access_token, expires_in and openid from the QQ login response. The token and openid
     * are applied to the SDK only when all three are non-empty, while the openid is saved whenever
     * it is non-empty. A missing key makes getString throw, and the catch below only logs it, so
     * nothing after the failing read runs.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }

            if (!TextUtils.isEmpty(openId)) {
                pm.setQQOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ 登录
     */
    private void doQQLogin() {
        // This progress dialog is closed by onError, onCancel, loginFail or loginSuccess,
        // depending on how the flow ends.
        progressDialog = ProgressDialog.show(this, null, "正在登录中...");
        if (listener == null) {
            // Built once and kept in the field so onActivityResult can hand the same listener to
            // the SDK.
            listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // Stores the openid before updateUserInfo, which needs a valid session, and
                    // before loginLeanCloud, which logs in with that saved openid.
                    initOpenidAndToken((JSONObject) o);
                    updateUserInfo();
                }

                @Override
                public void onError(UiError uiError) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(mActivity, "出错");
                }

                @Override
                public void onCancel() {
                    progressDialog.dismiss();
                    ToastUtils.showToast(mActivity, "取消登录");
                }

                @Override
                public void onWarning(int code) {

                }
            };
        }
        // With no valid session the SDK login screen opens; otherwise the current session is
        // logged out first and updateUserInfo is called directly.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", listener);
        } else {
            mTencent.logout(this);
            updateUserInfo();
        }
    }

    /**
     * Filled from the QQ profile response and copied into a new account by registerLeanCloud; they
     * stay null if the profile lacks them.
     */
    private String nickName;
    private String figureUrl;

    private void updateUserInfo() {
        // Without a valid session the flow stops at loginFail, which only closes the progress
        // dialog.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    isLogin = false;
                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        if (json.has("nickname")) {
                            nickName = json.getString("nickname");
                        }
                        if (json.has("figureurl")) {
                            figureUrl = json.getString("figureurl_qq_2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing failed, because the catch only logs; the account login
                    // needs only the saved openid, not the profile fields.
                    loginLeanCloud();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWarning(int code) {

                }

            };
            // A new UserInfo is built on each call from the SDK's current token.
            mUserInfo = new UserInfo(this, mTencent.getQQToken());
            mUserInfo.getUserInfo(listener);

        } else {
            loginFail();
        }
    }

    private void loginFail() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loginSuccess() {
        isLogin = true;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        EventBus.getDefault().post(new EventLogin());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN) {
            // The SDK returns the QQ login result through this activity; forwarding it with the
            // stored listener triggers onComplete, onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 开始登录leanCloud
     */
    private void loginLeanCloud() {
        //使用已保存的QQ openId和默认密码，通过【BmobUser.loginByAccount】进行登录，判断用户是否存在
        BmobUser.loginByAccount(pm.getQQOpenId(), LEANCLOUD_PASSWORD, new LogInListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean user, BmobException e) {
                dismissDialog();
                if (e == null) {//登录成功，保存账号信息到本地
                    Toast.makeText(DuangLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    loginSuccess();

                    pm.setUserName(pm.getQQOpenId());
                    pm.setPassword(LEANCLOUD_PASSWORD);
                    pm.setLoginDate(StringUtil.converToString(new Date()));
                } else {//用户不存在时注册
                    // Any login error, whatever its cause, leads to sign-up.
                    registerLeanCloud();
                }

            }

        });

    }

    /**
     * 注册leanCloud
     */
    private void registerLeanCloud() {
        final MemoUserBean user = new MemoUserBean();
        user.setUsername(pm.getQQOpenId());
        user.setPassword(LEANCLOUD_PASSWORD);
        // New QQ-based accounts start with their backup-times field set to 2.
        user.setBackUpTimes(2);
        // Nickname and avatar are copied only when non-empty, so sign-up still proceeds after a
        // failed profile fetch.
        if (!TextUtils.isEmpty(nickName)) {
            user.setNickname(nickName);
        }
        if (!TextUtils.isEmpty(figureUrl)) {
            user.setAvatarUrl(figureUrl);
        }

        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean bean, BmobException e) {
                if (e == null) {
                    // After sign-up succeeds, the same account login runs again with the openid
                    // and the shared password.
                    loginLeanCloud();
                } else {
                    ToastUtils.showToast(mActivity, "登录失败：" + e.getMessage());
                    loginFail();
                }
            }
        });
    }


    /**
     * 重置密码的对话框
     */
    private void enterForgetEmailDialog() {
        new MaterialDialog.Builder(DuangLoginActivity.this).title("找回密码")
                .content("通过邮箱找回密码（注册时提交的邮箱号）")
                .inputRange(4, 30)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input("请输入邮箱号", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (TextUtils.isEmpty(input) || !input.toString().contains("@")) {
                            ToastUtils.showToast(DuangLoginActivity.this, "请输入正确的邮箱号");
                            return;
                        }
                        showDialog("请求中...", false);
                        //发送重置密码邮件
                        BmobUser.resetPasswordByEmail(input.toString(), new UpdateListener() {

                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // On success a second dialog names the address the reset mail
                                    // went to.
                                    resetPasswordTip("重置密码请求成功，请到" + input.toString() + "邮箱进行密码重置操作");
                                } else {
                                    ToastUtils.showToast(DuangLoginActivity.this, "出错：" + e.getMessage());
                                }
                                // Runs after either branch, so the progress dialog closes on both
                                // outcomes.
                                dismissDialog();
                            }
                        });
                    }
                }).negativeText("取消")
                .show();
    }


    /**
     * 重置密码的提示对话框
     */
    private void resetPasswordTip(String tip) {
        new MaterialDialog.Builder(DuangLoginActivity.this).title("密码找回")
                .content(tip)
                .positiveText("知道了")
                .show();
    }


    @Subscribe
    public void onEvent(EventLogin event) {
        // Any posted EventLogin closes this screen, including the one from this activity's own
        // loginSuccess and the one the password-change screen posts.
        finish();
    }

}

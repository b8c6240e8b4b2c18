/*
 * Registers a new account with Bmob and then signs in with the same credentials. A tap on the
 * button first checks the agreement checkbox, then validates the three fields, then calls signUp.
 * When signUp succeeds it calls loginByAccount, which posts EventLogin, closes the screen and
 * stores the name, password and login date in pm. invalidate() fills the shared sName and
 * sPassword fields, so it must run before doRegister and startLogin read them.
 */
package com.mibenia.duang.ui.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.DuangWebViewActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DuangRegistorActivity extends BaseActivity {

    private TextView btnLogin;
    private EditText etName, etPassword, etRePassword;
    /**
     * Trimmed copies of the three inputs, set only by invalidate(); doRegister and startLogin read
     * sName and sPassword, so they hold whatever the last validation stored.
     */
    private String sName, sPassword, sRePassword;
    private ActionBar actionBar;
    /**
     * Mirrors the privacy checkbox and starts false, so registration stays blocked until the user
     * ticks it.
     */
    private boolean isAgree = false;
    private CheckBox cbPrivacy;
    private TextView tvPrivacy, tvUserService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("注册");
        }
        btnLogin = findViewById(R.id.btn_login);
        etName = findViewById(R.id.et_name);
        etPassword = findViewById(R.id.et_password);
        etRePassword = findViewById(R.id.et_repassword);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard from all three fields, since any one of them may hold focus
                // when the button is tapped.
                KeyBoardUtils.closeKeybord(etName, mActivity);
                KeyBoardUtils.closeKeybord(etPassword, mActivity);
                KeyBoardUtils.closeKeybord(etRePassword, mActivity);
                // Validation runs only after agreement; an unticked box shakes the agreement row
                // and shows a toast instead.
                if (isAgree) {
                    if (invalidate()) {
                        doRegister();
                    }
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

    }

    private void doRegister() {
        // The progress dialog is not cancelable; the signUp callback dismisses it whatever the
        // outcome.
        showDialog("注册中...", false);
        MemoUserBean user = new MemoUserBean();
        user.setUsername(sName);
        user.setPassword(sPassword);
        user.setBackUpTimes(2);
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean myUser, BmobException e) {
                dismissDialog();
                if (e == null) {
                    ToastUtils.showToast(mActivity, "注册成功");
                    // On success the just-created credentials log in at once, so the user lands
                    // signed in without typing them again.
                    startLogin(sName, sPassword);
                } else {
                    ToastUtils.showToast(mActivity, "注册失败：" + e.getMessage());
                }
            }
        });
    }

    private void needAgreeTip() {
        // Shakes the agreement row sideways: translationX steps 0, 10, -10, 10, -10, 10, -10 and
        // back to 0 over 500 ms, so it ends where it started.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.ll_agree), "translationX", 0, 10, -10, 10, -10, 10, -10, 0);
        animator.setDuration(500);
        animator.start();
        // Tints the checkbox and its text red to point at what must be ticked.
        cbPrivacy.setButtonTintList(ColorStateList.valueOf(Color.RED));
        cbPrivacy.setTextColor(Color.RED);
    }

    private void startLogin(String name, String pswd) {
        BmobUser.loginByAccount(name, pswd, new LogInListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean myUser, BmobException e) {
                dismissDialog();
                if (e == null) {
                    ToastUtils.showToast(mActivity, "登录成功");
                    // loginSuccess posts EventLogin and finishes the activity, and the callback
                    // then goes on to store the name, password and current login date in pm.
                    loginSuccess();
                    pm.setUserName(name);
                    pm.setPassword(pswd);
                    pm.setLoginDate(StringUtil.converToString(new Date()));
                } else {
                    ToastUtils.showToast(mActivity, "登录失败：" + e.getMessage());
                }
            }
        });
    }

    private void loginSuccess() {
        EventBus.getDefault().post(new EventLogin());
        finish();
    }

    /**
     * Returns true only when every check passes; the first failing check shows its toast and
     * returns false, so at most one message appears. Example: name "abc" with matching passwords
     * "123456" fails the 4–18 account length check.
     */
    private boolean invalidate() {
        sName = etName.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();
        sRePassword = etRePassword.getText().toString().trim();
        if (TextUtils.isEmpty(sName)) {
            ToastUtils.showToast(this, "请输入账号");
            return false;
        } else if (TextUtils.isEmpty(sPassword)) {
            ToastUtils.showToast(this, "请输入密码");
            return false;
        } else if (TextUtils.isEmpty(sRePassword)) {
            ToastUtils.showToast(this, "请输入确认密码");
            return false;
        } else if (sName.length() < 4 || sName.length() > 18) {
            ToastUtils.showToast(this, "账号长度必须为4～18位。");
            return false;
        } else if (sPassword.length() < 6 || sPassword.length() > 18) {
            ToastUtils.showToast(this, "密码长度必须为6～18位");
            return false;
        } else if (!sRePassword.equals(sPassword)) {
            ToastUtils.showToast(this, "两次输入密码不一致6～18位");
            return false;
        }
        return true;
    }

    /**
     * Starts this screen from the given context with a plain explicit intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DuangRegistorActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the action bar up arrow is handled, and it closes the screen; every other item
        // returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
}

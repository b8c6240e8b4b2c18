/*
 * Lets a signed-in user change their password through the Bmob user service. The button handler
 * runs invalidate, which trims both fields into sOldPassword and sPassword and toasts the first
 * rule broken. Only when both pass does doChangePassword send those two values to the server. On
 * success the session is ended, a login event is posted and the login screen is opened; on failure
 * the error appears both in tvTip and as a toast.
 */
package com.mibenia.duang.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码页面
 */
public class ChangePasswordActivity extends BaseNoActionBarActivity {

    private Button btnRegister;
    private EditText etOldPassword;
    private EditText etPassword;
    private ImageView ivClose;
    private TextView tvTip;

    /**
     * Hold the trimmed field text from the latest invalidate call; doChangePassword relies on that
     * call having just run.
     */
    private String sOldPassword;
    private String sPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature requests must come before setContentView, so this stays at the top of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 更改title布局高度，兼容沉浸式布局效果
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Shifts the toolbar down by the status bar height, measured at runtime for this device.
        params.topMargin = BarUtils.getStatusBarHeight(this);

        initViews();
        initEvents();
        initDatas();
    }

    protected void initViews() {
        btnRegister = (Button) findViewById(R.id.btn_registor);
        etOldPassword = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    protected void initDatas() {

    }

    protected void initEvents() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (invalidate()) {
                                                   doChangePassword();
                                               }
                                           }
                                       }
        );
        ivClose.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           finish();
                                       }
                                   }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Checks the old password first, then the new one; each must be non-empty and 6 to 18
     * characters after trimming, e.g. "  abc12  " trims to 5 characters and is rejected. Returns
     * false at the first failure.
     */
    private boolean invalidate() {
        sOldPassword = etOldPassword.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(sOldPassword)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sOldPassword.length() < 6 || sOldPassword.length() > 18) {
            Toast.makeText(this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(sPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sPassword.length() < 6 || sPassword.length() > 18) {
            Toast.makeText(this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    private void doChangePassword() {
        showDialog("修改中...", false);
        // The callback runs when the server replies and closes the progress dialog opened just
        // above before handling either outcome.
        BmobUser.updateCurrentUserPassword(sOldPassword, sPassword, new UpdateListener() {

            @Override
            public void done(BmobException e) {
                dismissDialog();
                String result = "";
                if (e == null) {// 密码修改成功
                    Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                    // After a successful change the current session is dropped, so the user must
                    // sign in again with the new password on the login screen opened below.
                    BmobUser.logOut();   //清除缓存用户对象
                    pm.setPassword("");
                    pm.setLoginDate("");
                    // Posted before the login screen starts; an open DuangLoginActivity receives
                    // EventLogin and finishes, so only the newly started one remains.
                    EventBus.getDefault().post(new EventLogin());
                    DuangLoginActivity.start(ChangePasswordActivity.this);
                    finish();
                } else {
                    // Error code 210 gets a fixed old-password message; any other code is shown as
                    // its number followed directly by the server message.
                    if (e.getErrorCode() != 210) {
                        result = "修改失败：" + e.getErrorCode() + e.getMessage();
                    } else {
                        result = "修改失败：旧密码错误";
                    }

                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(result);

                    ToastUtils.showToast(ChangePasswordActivity.this, result);
                }

            }
        });
    }
}

/*
 * PIN lock screen built on the lollipin AppLockActivity, themed from preferences, with a
 * forgot-PIN dialog that can lift the lock. The launching intent's type extra (default 4) and from
 * extra (default -1) are read before super.onCreate. After a correct PIN of type 4, MainActivity
 * is opened unless the screen came from the widget. In the forgot dialog, a long press on the
 * message reveals a stored four-digit number and an input field; entering the code derived from
 * that number turns PIN off, clears the passcode and closes the screen.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.view.MaterialDialog;

import java.util.Random;

/**
 * 自定义密码锁界面，用于自定义密码时Activity的Context
 */
public class DuangCustomPinActivity extends AppLockActivity {
    public static final String FROM = "from";
    /**
     * widget启动
     */
    public static final int FROM_WIDGET = 0;
    MaterialDialog rateTipDialog;
    EditText etCode;
    TextView tvMsg;
    PreferenceManager pm;
    /**
     * Becomes true only after the long press, which is also when inviteCode gets its value; the
     * positive button checks it to choose between validating and just closing.
     */
    boolean isEtCodeShow = false;

    private int inviteCode = 0;
    private String msg = "不要逗我，密码居然忘了，只能加我微信example_user让我来救你啦！记得备注－大哥救我－，不然我是不会加你的！";
    private int mType;
    private int from = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pm = new PreferenceManager(this);
        initTheme();
        Intent intent = getIntent();
        // Read before super.onCreate, so any override that the library's onCreate triggers already
        // sees these values.
        mType = intent.getIntExtra("type", 4);
        from = intent.getIntExtra(FROM, -1);
        super.onCreate(savedInstanceState);
    }

    private void initTheme() {
        ThemeUtils.Theme theme = ThemeUtils.Theme.mapValueToTheme(pm.getTheme());
        ThemeUtils.changeTheme(this, theme);
    }

    @Override
    public void showForgotDialog() {
        // The dialog and its views are built once; later calls only reshow it, keeping any number
        // already revealed.
        if (null == rateTipDialog) {
            rateTipDialog = new MaterialDialog(this);
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.pincode_forget_dialog_content, null);
            etCode = (EditText) view.findViewById(R.id.et_code);
            etCode.setVisibility(View.GONE);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            tvMsg.setText(msg);
            tvMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A stored non-zero number is reused, so the same number appears across
                    // dialogs and launches until a successful unlock resets it to 0.
                    if (pm.getInviteCode() != 0) {
                        inviteCode = pm.getInviteCode();
                    } else {
                        Random random = new Random();
                        // nextInt(9999) gives 0..9998; % 9000 folds that to 0..8999, and + 1000
                        // yields 1000..9999, so the number always has four digits and is never 0,
                        // the value meaning none is stored.
                        int i = random.nextInt(9999) % 9000 + 1000;
                        inviteCode = i;
                        pm.setInviteCode(i);
                    }
                    tvMsg.setText(msg + "(" + inviteCode + ")");
                    etCode.setVisibility(View.VISIBLE);
                    isEtCodeShow = true;
                    return false;
                }
            });
            rateTipDialog.setTitle("忘记密码")
                    .setPositiveButton("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isEtCodeShow) {
                                // A wrong code keeps the dialog open; success turns PIN off,
                                // closes the dialog and finishes this screen.
                                if (validateCode(etCode.getText().toString())) {
                                    pm.setPinOpen(false);
                                    rateTipDialog.dismiss();
                                    finish();
                                }
                            } else {
                                rateTipDialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("算了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateTipDialog.dismiss();
                        }
                    })
                    .setContentView(view)
                    .show();
        } else {
            rateTipDialog.show();
        }
    }

    @Override
    public void onPinSuccess(int attempts) {
        // Only type 4, the default when no extra is passed, opens MainActivity, and only when not
        // launched from the widget; otherwise nothing further happens here.
        if (mType == 4) {
            if (from != FROM_WIDGET) {
                IntentUtil.startActivity(this, MainActivity.class, null);
            }
        }
    }

    @Override
    public void onPinFailure(int attempts) {

    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    private boolean validateCode(String code) {
        // Exactly four characters are required, so a derived code below 1000 must be typed with
        // leading zeros.
        if (code.length() != 4) {
            Toast.makeText(this, "万能码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        int i = inviteCode;
        // Each remainder fills one decimal digit. For example, 1234 gives 0, 1, 4 and 2 for mod 2,
        // 3, 5 and 7, so m = 142 and the accepted input is 0142. The largest possible m is 1246,
        // so it always fits in four digits.
        int m = i % 2 * 1000 + i % 3 * 100 + i % 5 * 10 + i % 7;
        if (Integer.parseInt(code) == m) {
            // Cleared so that the next forgot flow draws a new number.
            pm.setInviteCode(0);
            try {
                // Clearing the passcode is best effort: an exception is swallowed and the unlock
                // still counts as a success.
                mLockManager.getAppLock().setPasscode(null);
            } catch (Exception e) {

            }
            Toast.makeText(this, "恭喜你，成功解锁！", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            Toast.makeText(this, "万能码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public String getStepText(int attemptNumber) {
        return super.getStepText(attemptNumber);
    }

    @Override
    public String getForgotText() {
        // For type 0 the forgot text is empty; every other type keeps the library's text.
        if (mType == 0) {
            return "";
        } else {
            return super.getForgotText();
        }
    }

    @Override
    public int getType() {
        return super.getType();
    }

}

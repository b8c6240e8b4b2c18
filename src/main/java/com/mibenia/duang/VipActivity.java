/*
 * Shows the account and data-safety screen. It reads the current cloud user to fill in the name,
 * avatar, VIP badge and tip. It also wires up login, logout, two-step account deletion, cloud-data
 * reset and an auto-sync switch. initUserView is the one place that redraws user state; onCreate,
 * both logout paths and the EventLogin handler call it after the session changes. onCreate
 * registers the activity on the default EventBus and onDestroy unregisters it, so the onEvent
 * handlers run only during that span. autoLogin replays stored credentials when the saved login
 * date is at least a day off, and posts EventLogin on success so the header and sync service
 * refresh.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.async.EventAsyncInfo;
import com.mibenia.duang.event.async.EventAsyncMessage;
import com.mibenia.duang.manager.GeneralPreferenceManager;
import com.mibenia.duang.service.SyncDataService;
import com.mibenia.duang.service.SyncDataUtils;
import com.mibenia.duang.ui.login.DuangLoginActivity;
import com.mibenia.duang.ui.login.DuangOpenVipActivity;
import com.mibenia.duang.ui.login.DuangOpenVipCodeActivity;
import com.mibenia.duang.ui.login.UserInfoDetailActivity;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.VipUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipActivity extends BaseActivity {
    private ActionBar actionBar;
    private ImageView ivHead;
    private TextView tvName;
    private View loginBottom;
    private Switch autoSyncSwitch;
    /**
     * Cached session user, refreshed only by initUserView. Null means no session, which makes the
     * header click open login instead of the profile detail and disables the admin shortcut.
     */
    private MemoUserBean memoUserBean;
    private View loginView;
    private TextView tvVipTip;
    private TextView tvSyncDataInfo;
    private TextView tvSyncDataMessage;

    /**
     * Starts the screen with no extras; all state is read from the cloud session and preferences
     * in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are bound, so EventBus events can arrive while some view
        // fields are still null; onEvent(EventAsyncMessage) guards for that.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_vip);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("账号、数据安全");
        }
        loginView = findViewById(R.id.ll_login);
        tvName = findViewById(R.id.tv_name);
        ivHead = findViewById(R.id.iv_head);
        // Branches on the cached memoUserBean, so the result follows the last initUserView call
        // rather than a fresh session check.
        loginView.setOnClickListener(v -> {
            if (memoUserBean == null) {
                DuangLoginActivity.start(VipActivity.this);
            } else {
                IntentUtil.startActivity(mActivity, UserInfoDetailActivity.class, null);
            }
        });
        findViewById(R.id.ll_login_bottom).setOnClickListener(v -> {
            //给指定用户提供手动功能
            if (memoUserBean != null && memoUserBean.getUsername().equals("demo_admin")) {
                DuangOpenVipCodeActivity.start(mActivity);
            }
        });
        tvVipTip = findViewById(R.id.tv_vip_tip);
        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            // Clears the cloud session and blanks the stored username, password and login date, so
            // the next autoLogin takes its logout branch instead of replaying credentials.
            BmobUser.logOut();
            pm.setUserName("");
            pm.setPassword("");
            pm.setLoginDate("");
            // Redraws after clearing, so the header shows the logged-out text and the bottom bar
            // and menu are hidden.
            initUserView();
            ToastUtils.showToast(mActivity, "退出登录成功");
        });
        findViewById(R.id.btn_logoff).setOnClickListener(v -> {
            // Deletion needs two dialogs: this one only leads to confirmSecond, which does the
            // actual delete.
            new MaterialDialog.Builder(mActivity)
                    .title("注销账号")
                    .content("注销账号后，该账号下的所有信息将被永久清除，是否继续？（如果仅需要退出账号，可点击退出登录按钮）")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            confirmSecond();
                        }
                    })
                    .negativeText("取消")
                    .show();

        });
        loginBottom = findViewById(R.id.ll_login_bottom);

        // Must run after tvName, ivHead, tvVipTip and loginBottom are bound, since initUserView
        // writes to all of them.
        initUserView();

        findViewById(R.id.btn_lucky).setOnClickListener(v -> DuangOpenVipActivity.start(mActivity));
        //旧版备份数据
        findViewById(R.id.ll_old_backup).setOnClickListener(v -> OldBackupActivity.start(mActivity));

        // 自动登录
        autoLogin();

        tvSyncDataInfo = (TextView) findViewById(R.id.tv_async_info);
        tvSyncDataMessage = (TextView) findViewById(R.id.tv_async_message);

        // 设置自动同步：如果没有自动同步的特权，提示弹窗
        autoSyncSwitch = (Switch) findViewById(R.id.tgbtn_auto_async);
        // The initial state is applied before the listener is attached, so loading the saved value
        // does not fire it.
        autoSyncSwitch.setChecked(GeneralPreferenceManager.getInstance().getAutoSync());
        autoSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Without the privilege, this shows the VIP dialog and flips the switch back. That
                // setChecked(false) re-enters this listener with isChecked false, which stores
                // false.
                if (VipUtils.needShowOpenVip()) {
                    VipUtils.showVipLimitDialog(pm, mActivity);
                    autoSyncSwitch.setChecked(false);
                    return;
                } else {
                    // Saves the flag, then starts the sync service at once rather than waiting for
                    // a later start.
                    GeneralPreferenceManager.getInstance().setAutoSync(true);
                    // 启动服务
                    SyncDataService.start(mActivity);
                }
            } else {
                // Turning off only stores the flag; nothing here stops the service.
                GeneralPreferenceManager.getInstance().setAutoSync(false);
            }
        });

        // Reset overwrites cloud data with this device's data. The dialog is non-cancelable, so
        // only its two buttons close it.
        findViewById(R.id.ll_reset_async_data).setOnClickListener(v -> {
            new MaterialDialog.Builder(mActivity)
                    .title("风险提示")
                    .content("该操作会造成：\n" +
                            "1.云端数据会被重置成当前设备数据。\n" +
                            "2.其他设备中的记事本重启后，数据会自动清空，并替换为云端数据。\n" +
                            "3.之后自动云同步功能，将确保所有设备数据一致。\n" +
                            "\n" +
                            "如果你目前已在多个设备使用过记事本，一定要搞清楚哪个设备中的记事本数据才是你想要的，然后在那个设备进行该重置操作。\n" +
                            "\n" +
                            "确定要在本设备继续执行这个操作？")
                    .negativeText("取消")
                    .positiveText("确定")
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        // 重置
                        SyncDataUtils.resetSyncDataInfo(new SyncDataUtils.IResetSyncDataCallback() {
                            @Override
                            public void onSuccess() {
                                // After a successful reset the sync service is started, so the new
                                // cloud state is synced right away.
                                UiHandler.post(() -> {
                                    ToastUtils.showShort("重置成功");
                                    SyncDataService.start(mActivity);
                                });
                            }

                            @Override
                            public void onFail(String message) {
                                UiHandler.post(() -> ToastUtils.showShort(message));
                            }

                            @Override
                            public void onNeedLogin() {
                                // A missing session sends the user to login with a hint instead of
                                // just reporting a failure.
                                UiHandler.post(() -> {
                                    DuangLoginActivity.start(mActivity);
                                    ToastUtils.showShort("请先登录~");
                                });
                            }
                        });
                    })
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .cancelable(false)
                    .show();
        });

        // Starts syncing if a session already exists; a later EventLogin starts it the same way
        // through onEvent.
        if (BmobUser.isLogin()) {
            // 启动服务
            SyncDataService.start(mActivity);
        }


    }

    /**
     * The positive button deletes the cached user record remotely. Whether the delete succeeds or
     * fails, it then logs out, clears stored credentials and closes the screen.
     */
    public void confirmSecond() {
        new MaterialDialog.Builder(mActivity)
                .title("再次确认")
                .content("注销账号后，该账号下的所有信息将被永久清除，真的要注销？")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    memoUserBean.delete(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            // A null exception means success; either outcome is only reported by
                            // toast.
                            if (e == null) {
                                ToastUtils.showToast(mActivity, "注销成功");
                            } else {
                                ToastUtils.showToast(mActivity, "出错：" + e.getMessage());
                            }
                            // Cleanup runs for both outcomes, so a failed delete still ends the
                            // session on this device.
                            BmobUser.logOut();
                            pm.setUserName("");
                            pm.setPassword("");
                            pm.setLoginDate("");
                            finish();
                        }
                    });
                })
                .negativeText("取消")
                .show();
    }

    private void initUserView() {
        // Re-reads the session user on every call; the field is shared with the click handlers
        // above.
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        if (memoUserBean != null) {
            // Falls back to the username when the nickname is null or empty.
            if (!TextUtils.isEmpty(memoUserBean.getNickname())) {
                tvName.setText(memoUserBean.getNickname());
            } else {
                tvName.setText(memoUserBean.getUsername());
            }
            if (!TextUtils.isEmpty(memoUserBean.getAvatarUrl())) {
                Glide.with(this).load(memoUserBean.getAvatarUrl()).into(ivHead);
            } else {
                ivHead.setImageResource(R.drawable.ic_default_avatar);
            }
            // A null or zero VIP type removes the badge. Any other value adds the badge and
            // reveals the VIP settings block; this method never hides that block again.
            if (memoUserBean.getVipType() != null && memoUserBean.getVipType() != 0) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip, 0, 0, 0);
                tvName.setCompoundDrawablePadding(10);
                findViewById(R.id.ll_vip_setting).setVisibility(View.VISIBLE);
            } else {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // A non-empty string from VipUtils shows the tip; null or empty hides it.
            String vipTipStr = VipUtils.getTempVipRemainDay();
            if (!TextUtils.isEmpty(vipTipStr)) {
                tvVipTip.setVisibility(View.VISIBLE);
                tvVipTip.setText(vipTipStr);
            } else {
                tvVipTip.setVisibility(View.GONE);
            }

        } else {
            tvName.setText("未登录(👆点头像登录)");
            ivHead.setImageResource(R.drawable.ic_head);
            tvVipTip.setVisibility(View.GONE);
        }

        // Bottom bar visibility follows the live session, not memoUserBean.
        if (BmobUser.isLogin()) {
            loginBottom.setVisibility(View.VISIBLE);
        } else {
            loginBottom.setVisibility(View.GONE);
        }
        // Makes onCreateOptionsMenu run again, so the logout menu appears or disappears with the
        // session.
        supportInvalidateOptionsMenu();
    }

    private void autoLogin() {
        // Stored credentials decide the path. If both the username and password are present, it
        // tries a periodic re-login; otherwise any leftover cloud session is ended.
        if (!TextUtils.isEmpty(pm.getUserName()) && !TextUtils.isEmpty(pm.getPassword())) {
            String lastLoginDate = pm.getLoginDate();
            if (!TextUtils.isEmpty(lastLoginDate)) {
                //自登陆
                try {
                    // Turns the gap since the saved date into days. Math.abs makes the sign
                    // irrelevant: if dayInterval yields 1 or -1 the re-login runs, and 0 skips it.
                    long intervalMille = DateHelper.millisecondInterval(StringUtil.stringToDate(lastLoginDate));
                    long days = DateHelper.dayInterval(intervalMille);
                    if (Math.abs(days) >= 1) {
                        BmobUser.loginByAccount(pm.getUserName(), pm.getPassword(), new LogInListener<MemoUserBean>() {
                            @Override
                            public void done(MemoUserBean memoUserBean, BmobException e) {
                                dismissDialog();
                                if (e == null) {
                                    ToastUtils.showShortCenter(mActivity, "自动登录成功");
                                    // Only success stores a new login date and posts EventLogin; a
                                    // failure keeps the old date, so the next open tries again.
                                    pm.setLoginDate(StringUtil.converToString(new Date()));
                                    EventBus.getDefault().post(new EventLogin());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A parse or date error is printed and auto-login is skipped for this open.
                    e.printStackTrace();
                }
            }
        } else {
            //自动退出登陆
            MemoUserBean memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
            // Runs only when credentials are missing, ending a session that stored state no longer
            // backs.
            if (memoUserBean != null && BmobUser.isLogin()) {
                BmobUser.logOut();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventLogin t) {
        // Login events redraw the header and, when a session is live, start the sync service.
        initUserView();
        if (BmobUser.isLogin()) {
            // 启动服务
            SyncDataService.start(mActivity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no items when logged out; returning true still lets the menu be shown.
        if (BmobUser.isLogin()) {
            getMenuInflater().inflate(R.menu.vip_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_logout) {
            // Same cleanup as the logout button, run from the menu entry.
            BmobUser.logOut();
            pm.setUserName("");
            pm.setPassword("");
            pm.setLoginDate("");
            initUserView();
            ToastUtils.showToast(this, "退出登录成功");
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(EventAsyncInfo eventAsyncInfo) {
    }

    @Subscribe
    public void onEvent(EventAsyncMessage eventAsyncMessage) {
        // Guards against messages that arrive before onCreate binds this view.
        if (tvSyncDataMessage != null) {
            // Hidden for every message except NoSuchKey, which shows the first-time sync hint
            // pointing at the reset button.
            tvSyncDataMessage.setVisibility(View.GONE);
            if (eventAsyncMessage.message.equals("NoSuchKey")) {
                tvSyncDataMessage.setVisibility(View.VISIBLE);
                tvSyncDataMessage.setText("你是首次启用自动云同步，需点击⬇️下方重置按钮(风险操作，请看懂提示语后再操作)");
            }
        }
    }
}

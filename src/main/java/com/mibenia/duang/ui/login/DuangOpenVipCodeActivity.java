/*
 * Generates activation codes for a chosen membership length and copies each one to the clipboard.
 * The four plan labels share onClick, which maps the tapped view to code type 2, 3, 6 or 12 and,
 * if a user is cached, saves a new ActivationBean holding a random 32-hex-character code and that
 * type to Bmob. The saved bean has no owner, so the redemption in DuangOpenVipActivity can claim
 * it. memoUserBean is refreshed on create and on each EventLogin, and the tv_open_vip label makes
 * all four plan labels visible.
 */
package com.mibenia.duang.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.ActivationBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.ToastUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangOpenVipCodeActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    /**
     * Cached current user; null means logged out, and gotoBuyVip then sends the user to the login
     * screen.
     */
    private MemoUserBean memoUserBean;
    private TextView tvTenYear;
    private TextView tvThreeMonth;
    private TextView tvSixMonth;
    private TextView tvOneYear;
    private int openType = 0;
    public static void start(Context context) {
        Intent starter = new Intent(context, DuangOpenVipCodeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pretty_open_code_vip);

        //得到ActionBar的引用&设置标题
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("开通VIP");

        }
        tvTenYear = (TextView) findViewById(R.id.tv_ten_year_open);
        tvThreeMonth = (TextView) findViewById(R.id.tv_three_month_open);
        tvSixMonth = (TextView) findViewById(R.id.tv_six_month_open);
        tvOneYear = (TextView) findViewById(R.id.tv_one_year_open);
        tvThreeMonth.setOnClickListener(this);
        tvSixMonth.setOnClickListener(this);
        tvOneYear.setOnClickListener(this);
        tvTenYear.setOnClickListener(this);
        // Reads the user before any click can reach gotoBuyVip.
        updateVipView();
        findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTenYear.setVisibility(View.VISIBLE);
                tvOneYear.setVisibility(View.VISIBLE);
                tvThreeMonth.setVisibility(View.VISIBLE);
                tvSixMonth.setVisibility(View.VISIBLE);
            }
        });
    }



    private void updateVipView() {
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //监听左上角的返回箭头
            case android.R.id.home:
                //销毁此Activity
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Code types match activationSuccess in DuangOpenVipActivity: 2 is ten years as a lifetime
        // member, 3 and 6 are months, 12 is one year.
        if (id == R.id.tv_ten_year_open) {
            openType = 2;
            gotoBuyVip(2);

        }  else if (id == R.id.tv_three_month_open) {
            openType = 3;
            gotoBuyVip(3);

        } else if (id == R.id.tv_six_month_open) {
            openType = 6;
            gotoBuyVip(6);
        } else if (id == R.id.tv_one_year_open) {
            openType = 12;
            gotoBuyVip(12);
        }
    }

    /**
     * Checks only the cached user; after logging in, the EventLogin handler refreshes it.
     */
    private void gotoBuyVip(int type) {
        if (memoUserBean != null) {
            startActivation(type);
            return;
        }
        DuangLoginActivity.start(mActivity);
        ToastUtils.showShortCenter(mActivity, "请先登录");

    }
    private void startActivation(int codeType) {
        final ActivationBean activationBean = new ActivationBean();
        // A random UUID with dashes removed, leaving 32 hex characters, is the code the redeemer
        // types in.
        final String code = UUID.randomUUID().toString().replaceAll("-", "");
        activationBean.setActivationCode(code);
        activationBean.setCodeType(codeType);
        // The code reaches the clipboard only after Bmob confirms the save; on failure the Bmob
        // error message is shown and nothing is copied.
        activationBean.save(new SaveListener<String>() {
            @Override
            public void done(String m,BmobException e) {
                if(e==null){
                    ToastUtils.showShortCenter(mActivity, "复制成功");

                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("text", code);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                }else{
                    ToastUtils.showShortCenter(mActivity, "" + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventLogin event) {
        //刷新
        updateVipView();
    }
}

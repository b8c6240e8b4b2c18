/*
 * Lets the user choose one of two home-screen memo styles, 0 or 1, and shows the app version. Each
 * of the two images and two views stores its style through setMemoViewType and then calls
 * updateCheckStatus. That method redraws the check marks from getMemoViewType and starts a service
 * in this package so the home-screen memo can update. A tip row opens a web page on adding the
 * widget.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public class DuangSetMemoViewTypeActivity extends BaseActivity {

    private ActionBar actionBar;
    private ImageView ivType1;
    private ImageView ivType2;
    private View viewType1;
    private View viewType2;

    private View viewUseTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_memo_view_type);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("设置桌面便签样式");
        }


        ivType1 = findViewById(R.id.iv_type1);
        ivType2 = findViewById(R.id.iv_type2);
        viewType1 = findViewById(R.id.view_type1);
        viewType2 = findViewById(R.id.view_type2);
        viewUseTip = findViewById(R.id.ll_show_use_tip);
        // Runs before any listener is attached, so the marks match the stored style on open; the
        // update service is also started on every open.
        updateCheckStatus();



        if (pm.getMemoViewType() == 0) {
            ivType1.setImageResource(R.drawable.ic_check_select);
            ivType2.setImageResource(R.drawable.ic_check_normal);
        } else {
            ivType1.setImageResource(R.drawable.ic_check_normal);
            ivType2.setImageResource(R.drawable.ic_check_select);
        }


        // The image and its surrounding view set the same style, so tapping either area selects
        // that option.
        ivType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.setMemoViewType(0);
                updateCheckStatus();
            }
        });

        ivType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.setMemoViewType(1);
                updateCheckStatus();
            }
        });

        viewType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.setMemoViewType(0);
                updateCheckStatus();
            }
        });

        viewType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pm.setMemoViewType(1);
                updateCheckStatus();
            }
        });

        // Opens an in-app web page on how to add the widget.
        viewUseTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuangWebViewActivity.start(mActivity, "如何添加小组件", "https://mp.weixin.qq.com/s/9kQbQ_h_DGRRSGZcotXb4g");
            }
        });

        TextView tvVersion = findViewById(R.id.tv_version);
        PackageManager packageManager = getPackageManager();
        try {
            // The version name is read from this package's own PackageInfo; if the lookup fails
            // the label shows a fallback text.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            tvVersion.setText("v" +packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText("未知");
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the result still comes from the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Any value other than 0 checks the second option.
     */
    private void updateCheckStatus() {
        if (pm.getMemoViewType() == 0) {
            ivType1.setImageResource(R.drawable.ic_check_select);
            ivType2.setImageResource(R.drawable.ic_check_normal);
        } else {
            ivType1.setImageResource(R.drawable.ic_check_normal);
            ivType2.setImageResource(R.drawable.ic_check_select);
        }
        // 启动服务更新桌面便签样式
        Intent intent = new Intent();
        intent.setAction("com.mibenia.memo.ACTION_UPDATE");
        // Setting the package makes the service intent explicit, which startService requires on
        // Android 5.0 and later.
        intent.setPackage(getPackageName());
        startService(intent);
    }
}

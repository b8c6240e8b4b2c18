/*
 * Activity base that applies the theme saved in preferences, inflates a fixed base layout and then
 * places each subclass's content inside that layout's root LinearLayout, with a translucent,
 * tinted status bar. It also resolves primary theme colors, can restart itself with or without
 * transitions, and keeps one reusable progress dialog. Subclasses must call setContentView only
 * after this onCreate has run, because their content is added to a view found in the base layout.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.ThemeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseNoActionBarActivity extends AppCompatActivity {

    public PreferenceManager pm;
    /**
     * 一个空的根容器
     */
    private LinearLayout rootLayout;
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pm is created first because initTheme reads the stored theme from it.
        pm = new PreferenceManager(this);
        // Applied before super.onCreate and before any layout is inflated, so views pick up the
        // chosen theme.
        initTheme();
        super.onCreate(savedInstanceState);
        // Calls super to bypass this class's override; the override would find no root_layout yet
        // and return without effect.
        super.setContentView(R.layout.activity_base_no_actionbar);
        // 透明状态栏
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintColor(Color.parseColor("#33000000"));
        // The tint manager draws a colored view behind the translucent status bar, which appears
        // only once tinting is enabled.
        tintManager.setStatusBarTintEnabled(true);
    }

    private void initTheme() {
        ThemeUtils.Theme theme = ThemeUtils.Theme.mapValueToTheme(pm.getTheme());
        ThemeUtils.changeTheme(this, theme);
    }

    public int getStatusBarColor() {
        // Returns colorPrimary, not colorPrimaryDark; subclasses can override this to change the
        // status bar color.
        return getColorPrimary();
    }

    /**
     * 主色调（深色）
     *
     * @return theme color
     */
    public int getColorPrimaryDark() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, data holds the final color int even when the attribute points to
        // a color resource.
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    /**
     * 主色调
     *
     * @return theme color
     */
    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * 供子Activity调用的方法
     *
     * @return rootLayout
     */
    public LinearLayout getRootLayout() {
        // Null until setContentView has run.
        return rootLayout;
    }

    /**
     * @param layoutResID layout
     */
    @Override
    public void setContentView(int layoutResID) {
        //调用自己重写的setContentView(View contentView);
        setContentView(View.inflate(this, layoutResID, null));
    }

    /**
     * 代替框架的setContentView
     *
     * @param contentView layout
     */
    @Override
    public void setContentView(View contentView) {
        // Looked up on each call; if the base layout lacks root_layout, the content is dropped
        // without error. Repeated calls append further children rather than replacing the earlier
        // ones.
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        if (rootLayout == null) return;
        //然后往这个layout中添加子Activity的内容
        rootLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 重新启动当前Activity
     *
     * @param ifWithAnim 是否要动画效果
     */
    public void reload(boolean ifWithAnim) {
        // Reusing the launching intent keeps its extras for the new instance.
        Intent intent = getIntent();
        // Overriding transitions both before and after finish, plus the no-animation flag on the
        // new intent, suppresses both the exit animation and the entry animation.
        if (!ifWithAnim) {
            // without animation
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        finish();

        if (!ifWithAnim) {
            overridePendingTransition(0, 0);
        }

        startActivity(intent);
    }


    /**
     * 显示对话框
     *
     * @param msg      对话框内容
     * @param isCancel 是否允许取消
     */
    protected void showDialog(String msg, boolean isCancel) {
        // One dialog serves all calls; later calls only swap the text and the cancelable flag.
        if (loadingDialog != null) {
            loadingDialog.setContent(msg);
            loadingDialog.setCancelable(isCancel);
            loadingDialog.show();
        } else {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(msg)
                    .progress(true, 0)
                    .show();
            loadingDialog.setCancelable(isCancel);
        }
    }

    /**
     * 隐藏对话框
     */
    protected void dismissDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}

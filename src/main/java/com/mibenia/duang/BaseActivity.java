/*
 * Gives each screen built on it the saved theme, a toolbar set as the support action bar, a slot
 * inside the shared activity_base layout for its own view, a restart helper and one reusable
 * progress dialog. A subclass must call super.onCreate before its own setContentView, because
 * onCreate installs activity_base, and the setContentView overrides look up root_layout inside it.
 * onCreate also sets pm and mActivity, which subclasses read.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.ThemeUtils;

/**
 * The base of the screens with an action bar: the chosen theme, a toolbar as the support action
 * bar, and the screen's content below it in root_layout.
 */
public class BaseActivity extends AppCompatActivity {

    public PreferenceManager pm;
    public FragmentActivity mActivity;
    /**
     * 一个空的根容器
     */
    private LinearLayout rootLayout;
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pm is made first because the theme to apply is read from it.
        pm = new PreferenceManager(this);
        mActivity = this;
        // The theme is applied before super.onCreate so it is in force when the window and its
        // views are created.
        ThemeUtils.changeTheme(this, ThemeUtils.Theme.mapValueToTheme(pm.getTheme()));
        super.onCreate(savedInstanceState);
        // The super call installs the base layout as the whole window content and skips the
        // overrides below, which only add views into root_layout.
        super.setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 主色调
     *
     * @return theme color
     */
    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference is followed to the final colour, so data holds the
        // colour value itself.
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's own root params are dropped;
        // setContentView(View) then gives it match_parent in both directions.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View contentView) {
        // Looked up on each call; if onCreate has not installed activity_base yet, nothing is
        // found and the call does nothing.
        rootLayout = findViewById(R.id.root_layout);
        if (rootLayout == null) return;
        // Each call adds one more child to the linear layout.
        rootLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 重新启动当前Activity
     *
     * @param ifWithAnim 是否要动画效果
     */
    public void reload(boolean ifWithAnim) {
        Intent intent = getIntent();
        // Without animation, the transition is cleared both before and after finish, and
        // NO_ANIMATION on the reused intent covers the new start, so the restart looks like the
        // screen refreshing in place.
        if (!ifWithAnim) {
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        finish();
        if (!ifWithAnim) {
            overridePendingTransition(0, 0);
        }
        // The intent that first started this activity starts it again, with the same extras.
        startActivity(intent);
    }

    /**
     * 显示对话框
     *
     * @param msg      对话框内容
     * @param isCancel 是否允许取消
     */
    protected void showDialog(String msg, boolean isCancel) {
        // Only one dialog per activity: later calls change its text and whether it can be
        // cancelled, then show it again.
        if (loadingDialog != null) {
            loadingDialog.setContent(msg);
            loadingDialog.setCancelable(isCancel);
            loadingDialog.show();
        } else {
            // progress(true, 0) makes an indeterminate spinner, and show() builds the dialog and
            // displays it in one step.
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
        // Does nothing if no dialog was ever made or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

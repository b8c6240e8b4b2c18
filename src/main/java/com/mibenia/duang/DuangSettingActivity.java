/*
 * Hosts the settings screen. It adds a SettingFragment into the container and listens on the
 * default EventBus for theme changes, answering each with reload(false). Registration in onCreate
 * is paired with unregistration in onDestroy. A separate dialog offers a jump to a store page and
 * falls back to a toast when no app can open the market link.
 */
package com.mibenia.duang;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.fragment.SettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangSettingActivity extends BaseActivity {

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("设置");
        }

        // Uses the framework fragment manager and adds a new SettingFragment on each onCreate.
        getFragmentManager().beginTransaction()
                .add(R.id.container, new SettingFragment())
                .commit();
        EventBus.getDefault().register(this);
    }

    /**
     * Non-cancelable, so the user must pick one of the two buttons. The positive button opens a
     * market details link, and the dialog closes whether or not a store app was found.
     */
    private void showITimeDialog() {
        new MaterialDialog.Builder(this)
                .title("隐藏福利")
                .content("恭喜你，即将跳转至我的另一个超级好用的应用《萌猪记账》，记账非常方便。")
                .positiveText("立即前往")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri uri = Uri.parse("market://details?id=com.yzd.habit.itally");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .negativeText("放弃")
                .cancelable(false)
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * Each posted EventThemeChange triggers reload(false) while this activity is registered.
     */
    @Subscribe
    public void onEvent(EventThemeChange eventThemeChange) {
        reload(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



}

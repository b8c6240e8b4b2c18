/*
 * Settings screen built from R.xml.prefs and stored in the shared preferences file "duang_pref".
 * onPreferenceTreeClick routes each tapped preference key to a dialog or activity. The PIN switch
 * round-trips through DuangCustomPinActivity: the request code records whether enabling or
 * disabling was asked, and onActivityResult stores the new state only on RESULT_OK. A manual
 * backup goes through a storage-permission check, then a confirm dialog, then a progress dialog
 * while LocalBackupService runs; the fragment is registered on EventBus between onCreate and
 * onDestroy so onBackupSuccess can close that dialog. Picking a theme stores its grid index and
 * posts EventThemeChange.
 */
package com.mibenia.duang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.mibenia.duang.DuangCustomPinActivity;
import com.mibenia.duang.DuangDonateActivity;
import com.mibenia.duang.DuangSetMemoViewTypeActivity;
import com.mibenia.duang.DuangWebViewActivity;
import com.mibenia.duang.Local2BackUpHistoryActivity;
import com.mibenia.duang.LocalBackUpHistoryActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.VipActivity;
import com.mibenia.duang.adapter.ColorListAdapter;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.PermissionUtils;
import com.mibenia.duang.util.ThemeUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.view.MaterialDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends PreferenceFragment{

    /**
     * Request codes that tell onActivityResult which PIN outcome to record: 12 means the user
     * asked to disable the PIN, 11 to enable it.
     */
    private static final int REQUEST_CODE_DISABLE = 12;
    private static final int REQUEST_CODE_ENABLE = 11;

    /**
     * The app's own PreferenceManager wrapper, separate from the framework one that
     * getPreferenceManager() returns; it holds the PIN flag and the theme index.
     */
    private PreferenceManager pm;

    private SwitchPreference spPin;
    /**
     * Cached PIN state, loaded in onCreate and changed only by a successful PIN result; it decides
     * which mode the PIN screen opens in.
     */
    private boolean isPinOpen = false;
    /**
     * Assigned when a manual backup starts; onBackupSuccess closes it only while it is still
     * showing.
     */
    private ProgressDialog progressDialog;

    private MaterialDialog closeAdDialog;

    /**
     * Built on the first showRateDialog call and reused on later calls.
     */
    private MaterialDialog rateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without this registration onBackupSuccess never
        // receives backup-complete events.
        EventBus.getDefault().register(this);
        pm = new PreferenceManager(getActivity());
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // the "duang_pref" file.
        getPreferenceManager().setSharedPreferencesName("duang_pref");

        addPreferencesFromResource(R.xml.prefs);

        isPinOpen = pm.getPinOpen();
        // The switch's checked state comes from the wrapper's stored flag, not from the switch's
        // own saved value.
        spPin = (SwitchPreference)this.findPreference("pin_code");
        spPin.setChecked(isPinOpen);
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (key.equals("change_theme")) {
            showChangeThemeDialog();
        } else if (key.equals("pin_code")) {
            Intent intent = new Intent(getActivity(), DuangCustomPinActivity.class);
            // The "type" extra tells the PIN screen what to do (1 to disable, 0 to enable), and
            // the matching request code tells onActivityResult which result to apply.
            if (isPinOpen) {
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CODE_DISABLE);
            }else {
                intent.putExtra("type", 0);
                startActivityForResult(intent, REQUEST_CODE_ENABLE);
            }
        } else if (key.equals("change_memo_view_type")) {
            Intent intent = new Intent(getActivity(), DuangSetMemoViewTypeActivity.class);
            startActivity(intent);
        } else if (key.equals("vip")) {
            Intent intent = new Intent(getActivity(), VipActivity.class);
            startActivity(intent);
        } else if (key.equals("privacy")) {
            // Opens a bundled asset HTML page in the in-app web view.
            DuangWebViewActivity.start(getActivity(), "隐私政策","file:///android_asset/jishiben_privacy.html");
        }
        else if (key.equals("action_donate")) {
            IntentUtil.startActivity(getActivity(), DuangDonateActivity.class, null);
        } else if("local_backup".equals(key)){

            //本地数据备份
            PermissionUtils.grandStoragePermission(((AppCompatActivity)getActivity()), new PermissionUtils.OnPermissionGrandListener() {
                @Override
                public void success() {
                    // The backup dialog appears only after storage permission is granted; on
                    // failure nothing happens.
                    showBackUpDialog();
                }

                @Override
                public void fail() { }
            });
        }
        else if("local_resume".equals(key)){
            showLocalResumeDialog();
        }
        else if ("question_contact".equals(key)) {
            showContact();
        }
        // The superclass is called for every key, including the ones handled above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    public void showChangeThemeDialog() {
        final ColorListAdapter colorListAdapter;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("更换主题");
        // A swatch's grid position is its index in THEME_RES_ARR, and that index is the value
        // saved as the theme.
        List colors = Arrays.asList(ThemeUtils.THEME_RES_ARR);
        colorListAdapter = new ColorListAdapter(getActivity(), colors);
        // Marks the currently saved theme index in the grid.
        colorListAdapter.setCheckItem(pm.getTheme());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.layout_colors_panel, null);
        GridView gridView = (GridView) view;
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setAdapter(colorListAdapter);
        builder.setView(view);

        // builder.show() returns the dialog, so the item listener can dismiss it.
        final AlertDialog dialog = builder.show();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The tapped position is stored as the theme index; for example, the third swatch
                // stores 2. Subscribers to EventThemeChange then re-apply the theme.
                pm.setTheme(position);
                EventBus.getDefault().post(new EventThemeChange());
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out of the PIN screen, leaves isPinOpen and the
        // stored flag unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DISABLE:
                    isPinOpen = false;
                    pm.setPinOpen(isPinOpen);
                    Toast.makeText(getActivity(), "关闭成功", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CODE_ENABLE:
                    isPinOpen = true;
                    pm.setPinOpen(isPinOpen);
                    Toast.makeText(getActivity(), "密码保护已开启", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Runs after every result. A SwitchPreference click has already flipped the switch, so
        // this puts it back to the stored state when the PIN screen is cancelled.
        spPin.setChecked(isPinOpen);
    }


    private void showRateDialog() {

        // Lazy creation means the button listeners are attached once; later calls only re-show the
        // same dialog.
        if(rateDialog == null){
            rateDialog = new MaterialDialog(getActivity());
            rateDialog.setTitle("好评")
                    .setMessage("赶紧记给个5星好评，安慰一下我。")
                    .setPositiveButton("立刻好评", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException exc) {
                                Toast.makeText(getActivity(), R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("残忍拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                }
            }).show();
        } else {
            rateDialog.show();
        }
    }

    private void showDonateOrRateDialog() {

        // Non-cancelable dialog, so it can only close through a button; the positive action
        // dismisses it after trying to open the store.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("哭晕在厕所")
                .content("赶紧记给个5星好评，安慰一下我~")
                .positiveText("立即好评")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exc) {
                            Toast.makeText(getActivity(), R.string.can_not_open_market, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .neutralText("残忍拒绝")
                .cancelable(false)
                .show();
    }

    private void showBackUpDialog(){

        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("本地数据备份")
                .content("为避免由于用户误删应用、误清除应用数据造成的数据丢失，应用会自动为您进行本地数据备份（频率是每日一次），您也可以主动进行备份。（本地备份仅会备份文本信息，图片信息请开通会员后进行云备份）")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        //开始备份
                        progressDialog = ProgressDialog.show(getActivity(), null,"备份数据中...");
                        // Runs asynchronously; the progress dialog stays up until onBackupSuccess
                        // receives an EventLocalBackupComplite.
                        LocalBackupService.start(getActivity());
                    }
                })
                .positiveText("立即备份")
                .negativeText("取消")
                .show();
    }

    private void showLocalResumeDialog(){

        // The cast requires the host activity to be a FragmentActivity (the backup branch casts to
        // AppCompatActivity), otherwise a ClassCastException is thrown.
        PermissionUtils.grandStoragePermission(((FragmentActivity)getActivity()), new PermissionUtils.OnPermissionGrandListener() {
            @Override
            public void success() {

                // On Android 10 (API 29) and above the Local2BackUpHistoryActivity screen is used;
                // older versions use LocalBackUpHistoryActivity.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Local2BackUpHistoryActivity.start((getActivity()));
                } else {
                    LocalBackUpHistoryActivity.start(getActivity());
                }
            }

            @Override
            public void fail() { }
        });
    }

    private void showContact(){
        // Static feedback/contact dialog; its only button just dismisses it.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("问题反馈与联系我们")
                .content("你可以通过以下联系方式找到我\n\n微信：demo_user01\n邮箱：support@contact.example \n\n欢迎前来反馈问题；感谢你的支持~")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("知道了")
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听备份成功事件
     */
    @Subscribe
    public void onBackupSuccess(EventLocalBackupComplite value){

        // A toast appears only while this fragment's own progress dialog is showing. Completions
        // with no manual backup in progress, or repeat events after dismissal, show nothing.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            ToastUtils.showToast(getActivity(),"备份成功");
        }
    }
}

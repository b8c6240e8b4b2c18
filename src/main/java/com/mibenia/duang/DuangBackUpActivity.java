/*
 * Backup-and-restore screen whose onCreate here only prepares state. start launches it from any
 * context. onCreate registers the activity with the default EventBus, resolves two external cache
 * directories, one named backup and one named cloudBackup, and loads the current Bmob user as a
 * MemoUserBean.
 */
package com.mibenia.duang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;

import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.util.StorageUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 备份和恢复
 */
public class DuangBackUpActivity extends BaseActivity {
    private static final String DATA_JSON = "EverMemo.json";
    private RecyclerView rvBackup;
    private MemoUserBean memoUserBean;
    private String dbBackupPath;
    private String cloudBackupPath;
    private ActionBar actionBar;
    private boolean isCloud = true;

    private TextView tvEmpty;
    private View tvBackUp;
    private SmartRefreshLayout refreshLayout;
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    private LinearLayoutManager linearLayoutManager;
    private ProgressDialog progressDialog;

    public static void start(Context context) {
        // Plain intent with no extras.
        Intent intent = new Intent(context, DuangBackUpActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The two paths use separate subfolders, which keeps local and cloud backup files apart.
        dbBackupPath = StorageUtils.getExternalDiskCacheDir(this, "backup").getPath();
        cloudBackupPath = StorageUtils.getExternalDiskCacheDir(this, "cloudBackup").getPath();
        // Fetched once at creation, so a later login or logout is not reflected until the screen
        // is recreated.
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
    }
}

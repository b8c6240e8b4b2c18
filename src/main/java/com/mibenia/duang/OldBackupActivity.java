/*
 * Lists the current user's cloud backups, fetched from Bmob newest first by createdAt, as
 * LocalFileBackUp rows in a MultiTypeAdapter. Tapping a row asks for confirmation, then passes its
 * file URL to ResumeDataActivity as type 2 and closes this screen. The backup button checks VIP
 * state and starts UploadService behind a progress dialog. When the service posts
 * EventBackupComplite, the list is cleared and fetched again. With no logged-in user, load shows a
 * toast and closes the screen.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.LocalFileBackUp;
import com.mibenia.duang.bean.MemoBackUpBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventBackupComplite;
import com.mibenia.duang.provider.LocalBackUpProvider;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The backups saved in the cloud by the upload service, newest first; one is restored in place of
 * the data. "备份到云端" starts the upload service (pictures and data), within the backups that the
 * user's VIP or trial allows.
 */
public class OldBackupActivity extends BaseActivity {
    /**
     * Rows behind the adapter; load only appends to it, so a refresh must clear it first.
     */
    private final Items items = new Items();
    private MultiTypeAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OldBackupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_backup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("云端备份");
        RecyclerView rvBackup = findViewById(R.id.rv_backup);
        rvBackup.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(items);
        // The local-backup row provider is reused for cloud rows: fileName carries the creation
        // time and filePath the download URL.
        LocalBackUpProvider provider = new LocalBackUpProvider();
        provider.setOperationCallback(new LocalBackUpProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, final LocalFileBackUp backUp) {
                new MaterialDialog.Builder(mActivity).title("恢复数据")
                        .content("恢复会先清空现有数据，再恢复这份备份的数据。")
                        .positiveText("恢复")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Type 2 makes ResumeDataActivity open the path as a URL. This
                                // screen is closed because the restore replaces the data behind
                                // it.
                                ResumeDataActivity.start(mActivity, 2, backUp.filePath);
                                finish();
                            }
                        }).show();
            }
        });
        adapter.register(LocalFileBackUp.class, provider);
        rvBackup.setAdapter(adapter);
        findViewById(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUtils.checkVipState(mActivity, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        // The upload starts only when the callback reports VIP.
                        if (isVip) {
                            // The dialog stays up until the reload started by EventBackupComplite
                            // finishes; load reuses the same dialog, and its callback dismisses
                            // it.
                            showDialog("云备份中...", true);
                            UploadService.start(mActivity);
                        }
                    }
                });
            }
        });
        EventBus.getDefault().register(this);
        load();
    }

    @Subscribe
    public void onBackupComplete(EventBackupComplite event) {
        // Cleared first because load only appends; otherwise each completed backup would list
        // every row twice.
        items.clear();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void load() {
        // Checked on every load, so a logged-out user never sees the list.
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
        if (user == null) {
            ToastUtils.showToast(this, "请先登录");
            finish();
            return;
        }
        showDialog("加载中...", true);
        // Filters on the user pointer; the leading minus in "-createdAt" sorts newest first.
        new BmobQuery<MemoBackUpBean>().addWhereEqualTo("memoUser", user).order("-createdAt")
                .findObjects(new FindListener<MemoBackUpBean>() {
                    @Override
                    public void done(List<MemoBackUpBean> list, BmobException e) {
                        // Dismissed on both success and failure.
                        dismissDialog();
                        if (e != null) {
                            // On error, the rows and the empty tip are left as they were.
                            ToastUtils.showToast(mActivity, "加载失败：" + e.getMessage());
                            return;
                        }
                        for (MemoBackUpBean bean : list) {
                            LocalFileBackUp backUp = new LocalFileBackUp();
                            backUp.fileName = bean.getCreatedAt();
                            backUp.filePath = bean.getBackUpFile().getFileUrl();
                            items.add(backUp);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty tip shows only when no backup came back.
                        findViewById(R.id.tv_empty_tip).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

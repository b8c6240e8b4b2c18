/*
 * Lists files ending in "memo" from the JiShiBen/backup/ folder on external storage, sorted by
 * name in descending order, and lets the user restore one or delete the whole folder. A tap
 * records the file path and offers three choices: back up first, restore directly, or cancel.
 * Restoring directly opens ResumeDataActivity with 1 and the path. Back up first starts
 * LocalBackupService, and onBackupSuccess, triggered by its EventLocalBackupComplite, reloads the
 * list and restores filePath if it is non-empty. Both delete choices remove the folder through
 * FileUtils, then either reload or start a new backup.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.LocalFileBackUp;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.LocalBackUpProvider;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalBackUpHistoryActivity extends BaseActivity {
  private SmartRefreshLayout refreshLayout;
  private RecyclerView rvBackup;
  private LinearLayoutManager linearLayoutManager;
  private Items items;
  private MultiTypeAdapter multiTypeAdapter;
  private TextView tvEmpty;

  private ActionBar actionBar;
  /**
   * Path of the tapped backup, where an empty string means no restore is pending after a backup
   * completes. It keeps its value after the dialog closes.
   */
  private String filePath = "";
  /**
   * Set by loadData and reused by the delete actions, so the menu deletes the folder that was last
   * listed.
   */
  private String savePath = "";

  public static void start(Context context) {
    Intent intent = new Intent(context, LocalBackUpHistoryActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registering here lets onBackupSuccess receive the completion event that ends a backup
    // started from this screen; onDestroy undoes it.
    EventBus.getDefault().register(this);

    setContentView(R.layout.activity_local_backup_history);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("备份记录");
    }

    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

    rvBackup = (RecyclerView) findViewById(R.id.rv_backup);
    linearLayoutManager = new LinearLayoutManager(this);
    rvBackup.setLayoutManager(linearLayoutManager);

    DividerItemDecoration dividerItemDecoration =
        new DividerItemDecoration(this, 0,
            DensityUtils.dp2px(this, 0.5f),
            ContextCompat.getColor(this, R.color.light_divider_color));
    rvBackup.addItemDecoration(dividerItemDecoration);

    items = new Items();
    multiTypeAdapter = new MultiTypeAdapter();
    LocalBackUpProvider backUpProvider = new LocalBackUpProvider();
    backUpProvider.setOperationCallback(new LocalBackUpProvider.OperationCallback() {
      @Override public void onItemClicked(int position, LocalFileBackUp localFileBackUp) {
        filePath = localFileBackUp.filePath;
        new MaterialDialog.Builder(mActivity).title("从本地分恢复数据")
            .content(
                "本地数据恢复将会先清除所有数据，然后恢复到之前的备份数据，所以在恢复之前最好先进行一次本地数据备份")
            .positiveText("先备份再恢复")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                startBackUp();
                dialog.dismiss();
              }
            })
            .negativeText("直接恢复")
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // Uses the row's own path directly; filePath already holds the same value.
                ResumeDataActivity.start(mActivity, 1,localFileBackUp.filePath);
                dialog.dismiss();
              }
            })
            .neutralText("取消")
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
              }
            })
            .show();
      }
    });
    multiTypeAdapter.register(LocalFileBackUp.class, backUpProvider);
    multiTypeAdapter.setItems(items);
    rvBackup.setAdapter(multiTypeAdapter);
    multiTypeAdapter.notifyDataSetChanged();

    tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);

    loadData();
  }

  // 开始本地备份
  public void startBackUp() {
    // The progress dialog stays up until onBackupSuccess calls dismissDialog.
    showDialog("数据备份中...", false);
    LocalBackupService.start(mActivity);
  }

  /**
   * Returns null when the folder is missing or cannot be listed; otherwise it returns a possibly
   * empty list sorted by fileName in descending order. The suffix check is a plain endsWith on
   * type, with no dot required.
   */
  public List<LocalFileBackUp> getAllFiles(String directoryPath, String type) {
    File dir = new File(directoryPath);
    if (!dir.exists()) return null;

    File[] files = dir.listFiles();
    if (files == null) return null;
    List<LocalFileBackUp> fileBackUps = new ArrayList<>();
    // 过滤出并按名称降序排序文件
    for (File file : files) {
      if (file.isFile() && file.getName().endsWith(type)) { // 只添加文件
        String fileName = file.getName(); // 获取文件名
        // 获取文件路径
        String absolutePath = file.getAbsolutePath();
        // Drops type plus one more character, expected to be the dot. For "a.memo" the length is
        // 6, and 6 - 4 - 1 = 1, giving "a".
        String substring = file.getName().substring(0, fileName.length() - type.length() - 1); // 去除后缀及其前面的点
        try {
          LocalFileBackUp localFileBackUp = new LocalFileBackUp();
          localFileBackUp.fileName = substring;
          localFileBackUp.filePath = absolutePath;
          fileBackUps.add(localFileBackUp);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // 按名称降序排列
    Collections.sort(fileBackUps, new Comparator<LocalFileBackUp>() {
      @Override public int compare(LocalFileBackUp f1, LocalFileBackUp f2) {
        return f2.fileName.compareTo(f1.fileName);
      }
    });
    return fileBackUps;
  }

  private void loadData() {
    // Recomputed on each load. Because onCreate calls loadData, savePath is set before the delete
    // menu can use it.
    savePath =
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/JiShiBen/backup/";
    List<LocalFileBackUp> allFiles = getAllFiles(savePath, "memo");
    // The null case covers a missing or unlistable folder reported by getAllFiles.
    if (allFiles == null || allFiles.size() <= 0) {
      tvEmpty.setVisibility(View.VISIBLE);
      refreshLayout.setVisibility(View.GONE);
      ToastUtils.showToast(this, "你还没有备份过");
      return;
    } else {
      items.clear();
      items.addAll(allFiles);
      multiTypeAdapter.notifyDataSetChanged();
      tvEmpty.setVisibility(View.GONE);
      refreshLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    EventBus.getDefault().unregister(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_local_backup, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.menu_clear_backup:
        new MaterialDialog.Builder(mActivity).title("删除所有备份记录")
            .content("备份数据记录会占用一些手机存储空间，可以定期进行删除；删除后，建议立即进行一次数据备份。")
            .positiveText("删除后立即备份")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // The reload is left to onBackupSuccess, which runs after the new backup
                // completes.
                FileUtils.deleteDirectory(savePath);
                ToastUtils.showToast(mActivity, "删除成功");
                // The chosen file is gone, so the backup started next restores nothing.
                filePath = "";
                startBackUp();
                dialog.dismiss();
              }
            })
            .negativeText("直接删除")
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                FileUtils.deleteDirectory(savePath);
                // Reloads so the list reflects the deleted folder.
                loadData();
                ToastUtils.showToast(mActivity, "删除成功");
                dialog.dismiss();
              }
            })
            .show();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Also fires for backups not started here, as long as this activity is registered. With an empty
   * filePath it only refreshes the list.
   */
  @Subscribe public void onBackupSuccess(EventLocalBackupComplite eventLocalBackupComplite) {
    dismissDialog();
    ToastUtils.showToast(mActivity, "备份成功");
    loadData();
    // 去恢复数据
    if (TextUtils.isEmpty(filePath)) {
      return;
    }
    ResumeDataActivity.start(mActivity, 1,filePath);
  }
}

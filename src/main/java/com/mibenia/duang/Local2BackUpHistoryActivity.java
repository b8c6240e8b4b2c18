/*
 * Lists backup files that MediaStore indexes under Documents/JiShiBen/backup/ and lets the user
 * restore one or wipe them all. Tapping a row stores its MediaStore id in fileId and offers three
 * choices: back up first, restore at once, or cancel. The backup runs in LocalBackupService. When
 * its EventLocalBackupComplite arrives, onBackupSuccess closes the progress dialog, reloads the
 * list and opens Resume2DataActivity if fileId is not -1. The menu deletes every indexed backup,
 * then either reloads the list or starts a fresh backup with fileId reset so nothing is restored.
 */
package com.mibenia.duang;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.mibenia.duang.bean.FileItem;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.Local2BackUpProvider;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Local2BackUpHistoryActivity extends BaseActivity {
  private SmartRefreshLayout refreshLayout;
  private RecyclerView rvBackup;
  private LinearLayoutManager linearLayoutManager;
  private Items items;
  private MultiTypeAdapter multiTypeAdapter;
  private TextView tvEmpty;
  private ActionBar actionBar;
  /**
   * MediaStore _ID of the backup last tapped, with -1 meaning no restore is pending. It keeps its
   * value after the dialog closes, whichever button is chosen, and onBackupSuccess reads it to
   * decide whether to restore once a backup finishes.
   */
  private long fileId = -1;

  public static void start(Context context) {
    Intent intent = new Intent(context, Local2BackUpHistoryActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registering here lets onBackupSuccess receive the completion event for any backup started
    // from this screen; onDestroy undoes it.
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
    Local2BackUpProvider backUpProvider = new Local2BackUpProvider();
    backUpProvider.setOperationCallback(new Local2BackUpProvider.OperationCallback() {
      @Override public void onItemClicked(int position, FileItem fileItem) {
        // Kept in a field rather than passed along because the back-up-first branch only restores
        // later, from onBackupSuccess.
        fileId = fileItem.id;
        new MaterialDialog.Builder(mActivity).title("从本地分恢复数据")
            .content(
                "本地数据恢复将会先清除所有数据，然后恢复到之前的备份数据，所以在恢复之前最好先进行一次本地数据备份")
            .positiveText("先备份再恢复")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // The restore waits for LocalBackupService: onBackupSuccess opens
                // Resume2DataActivity with fileId once the completion event arrives.
                startBackUp();
                dialog.dismiss();
              }
            })
            .negativeText("直接恢复")
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                Resume2DataActivity.start(mActivity,fileId);
                dialog.dismiss();
              }
            })
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
              }
            })
            .neutralText("取消")
            .show();
      }
    });
    multiTypeAdapter.register(FileItem.class, backUpProvider);
    // The adapter holds this same Items list, so loadData later fills it in place and only needs
    // notifyDataSetChanged.
    multiTypeAdapter.setItems(items);
    rvBackup.setAdapter(multiTypeAdapter);
    multiTypeAdapter.notifyDataSetChanged();

    // Must be assigned before loadData runs, since loadData toggles its visibility.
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
   * Returns the backups newest first as FileItem rows. The list is empty, never null, when the
   * query yields no cursor or no rows. getColumnIndexOrThrow throws if a projected column is
   * missing from the cursor.
   */
  public List<FileItem> getAllFiles() {
    ContentResolver contentResolver = getContentResolver();
    Uri uri = MediaStore.Files.getContentUri("external");
    String[] projection = {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DATE_ADDED // 时间戳
    };
    // RELATIVE_PATH is matched exactly, so files in subfolders of the backup folder are not
    // listed.
    String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
    String[] selectionArgs = { "Documents/JiShiBen/backup/" }; // 查询的相对路径，以`/`结尾
    String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"; // 按添加时间降序排列
    Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

    List<FileItem> fileItems = new ArrayList<>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        String name = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
        long time = cursor.getLong(
            cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
        fileItems.add(new FileItem(id, name, size, time));
      }
      cursor.close();
    }
    return fileItems;
  }

  /**
   * Shows either the list or the empty tip with a toast. On the empty path the old items stay in
   * the adapter, but their container is hidden.
   */
  private void loadData() {
    List<FileItem> allFiles = getAllFiles();
    if (allFiles == null || allFiles.size() <= 0) {
      tvEmpty.setVisibility(View.VISIBLE);
      refreshLayout.setVisibility(View.GONE);
      ToastUtils.showToast(mActivity, "你还没有备份过");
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
      // Ends with break and so returns false after showing the dialog, while the home case returns
      // true.
      case R.id.menu_clear_backup:
        new MaterialDialog.Builder(mActivity).title("删除所有备份记录")
            .content("备份数据记录会占用一些手机存储空间，可以定期进行删除；删除后，建议立即进行一次数据备份。")
            .positiveText("删除后立即备份")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // No loadData here: the list is refreshed in onBackupSuccess once the new backup
                // completes. fileId is reset to -1 so that callback does not try to restore a
                // deleted entry.
                deleteFilesInFolder(mActivity);
                ToastUtils.showToast(mActivity, "删除成功");
                fileId = -1;
                startBackUp();
                dialog.dismiss();
              }
            })
            .negativeText("直接删除")
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                deleteFilesInFolder(mActivity);
                // Reloads right away so the empty tip replaces the removed rows.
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
   * Deletes, one by one, each MediaStore entry whose RELATIVE_PATH equals the backup folder,
   * building each URI by appending its _ID to the collection URI. Environment.DIRECTORY_DOCUMENTS
   * is "Documents", so this matches the same path getAllFiles queries. Delete counts are not
   * checked, and nothing happens when the query returns null.
   */
  public void deleteFilesInFolder(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    Uri collection = MediaStore.Files.getContentUri("external");

    // 查询条件，找到备份目录下的所有文件
    String selection =
        MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
    String[] selectionArgs = {
        Environment.DIRECTORY_DOCUMENTS + "/JiShiBen/backup/"
    };

    // 查询所有匹配的文件
    Cursor cursor = contentResolver.query(collection, null, selection, selectionArgs, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        // 获取文件URI
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        Uri fileUri = ContentUris.withAppendedId(collection, id);
        // 删除文件
        contentResolver.delete(fileUri, null, null);
      }
      cursor.close();
    }
  }

  /**
   * Runs for every EventLocalBackupComplite posted while this activity is registered, not only for
   * backups it started.
   */
  @Subscribe public void onBackupSuccess(EventLocalBackupComplite eventLocalBackupComplite) {
    dismissDialog();
    ToastUtils.showToast(mActivity, "备份成功");
    loadData();
    // 去恢复数据
    if(fileId!=-1){
      Resume2DataActivity.start(mActivity,fileId);
    }
  }
}

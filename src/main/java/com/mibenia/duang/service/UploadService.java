/*
 * Foreground service that backs up the app's data to Bmob through a chain of asynchronous steps,
 * each started from the previous step's callback. First, startUpload gathers the note, DecDay and
 * memo rows whose images need uploading. uploadOneByOne then sends those images one at a time and
 * writes each returned URL back into its row. backupDbDataToSdCard exports the database to JSON,
 * and backUpToCloud uploads that file and saves a backup record for the current user. Finally
 * deleteHistoryBackUp, deleteBackUpFile and deleteBackUpData prune older backups. The steps share
 * uploadBeanList, currentUploadPosition and the notification builder, and every failure or finish
 * branch calls stopSelf.
 */
package com.mibenia.duang.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.mibenia.duang.R;
import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.bean.MemoBackUpBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.bean.UploadBean;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.db.manager.MemoItemDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;
import com.mibenia.duang.event.EventBackupComplite;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.backup.BackupRestoreCallback;
import com.mibenia.duang.util.backup.ExportConfig;
import com.mibenia.duang.util.backup.ExportDataTask;
import com.mibenia.duang.util.notification.NotificationUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadService extends Service {
    /**
     * Must equal the fully qualified class name, because isServiceRunning compares it against the
     * class names of running services.
     */
    public static final String NAME = "com.mibenia.duang.service.UploadService";
    /**
     * Set once in onNext and walked by currentUploadPosition; it is only used when it holds at
     * least one item.
     */
    private List<UploadBean> uploadBeanList;
    private int currentUploadPosition = 0;
    private CompositeDisposable compositeDisposable;
    /**
     * Stays null when notification permission is missing on Android 13 and later, and then every
     * progress callback skips its update.
     */
    private NotificationCompat.Builder builder;
    private NotificationUtils notificationUtils;
    /**
     * One id serves the foreground notification and its progress updates, so updates replace it
     * and onDestroy can cancel it.
     */
    private static final int NOTIFY_ID = 20001;

    private static final int REQUEST_CODE = 2001;
    private boolean isCloud = true;
    private String dbBackupPath;
    private String cloudBackupPath;
    private static final String DATA_JSON = "EverMemo.json";

    public UploadService() {
    }

    public static void start(Context context) {
        // If the backup service is already running, the call does nothing, so onStartCommand and
        // the upload chain are not triggered a second time.
        if (!isServiceRunning(context, NAME)) {
            context.startForegroundService(new Intent(context, UploadService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These are created here rather than in a constructor or onCreate, and startUpload and the
        // progress callbacks rely on both existing.
        compositeDisposable = new CompositeDisposable();
        notificationUtils = new NotificationUtils(this);

        Intent localIntent = new Intent(this, SplashActivity.class);
        // Tapping the progress notification opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // On Android 13 and later without POST_NOTIFICATIONS, a plain notification still satisfies
        // startForeground, but builder is left null so no progress is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Notification notification =
                    new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                            .setContentTitle("记事本")
                            .setContentText("数据备份中...")
                            .setSmallIcon(R.drawable.app_icon)
                            .build();
            startForeground(UploadService.NOTIFY_ID, notification);
        } else {
            builder = notificationUtils.getNotificationProgress("记事本", "数据备份中...", 0, pendingIntent);
            notificationUtils.getManager().notify(UploadService.NOTIFY_ID, builder.build());
            // From Android 10 the foreground service is started with the data-sync type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(UploadService.NOTIFY_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(UploadService.NOTIFY_ID, builder.build());
            }
        }
        // The backup chain begins only after startForeground has been called in either branch.
        startUpload();
        return super.onStartCommand(intent, flags, startId);
    }


    public void startUpload() {
        dbBackupPath = StorageUtils.getExternalDiskCacheDir(this, "backup").getPath();
        cloudBackupPath = StorageUtils.getExternalDiskCacheDir(this, "cloudBackup").getPath();
        // Observable.zip waits for one list from each manager and merges them into UploadBean
        // items: notes first (type 0), then DecDays (type 1), then memos (type 2). imagePath is
        // the item's content, or bgContent for a DecDay.
        Observable.zip(
                NoteItemDbManager.getInstance().getNeedUploadNoteItems(),
                DecDayDbManager.getInstance().getNeedUploadDecDays(),
                MemoItemDbManager.getInstance().getNeedUploadMemoItem(), new Function3<List<NoteItem>, List<DecDay>, List<MemoItem>, List<UploadBean>>() {
                    @Override
                    public List<UploadBean> apply(List<NoteItem> noteItems, List<DecDay> decDays, List<MemoItem> memoItems) throws Exception {
                        List<UploadBean> uploadBeanList = new ArrayList<>();
                        if (noteItems != null && !noteItems.isEmpty()) {
                            for (int i = 0; i < noteItems.size(); i++) {
                                UploadBean bean = new UploadBean();
                                bean.noteItem = noteItems.get(i);
                                bean.imagePath = noteItems.get(i).content;
                                bean.type = 0;
                                uploadBeanList.add(bean);
                            }
                        }
                        if (decDays != null && !decDays.isEmpty()) {
                            for (DecDay day : decDays) {
                                UploadBean bean = new UploadBean();
                                bean.decDay = day;
                                bean.imagePath = day.bgContent;
                                bean.type = 1;
                                uploadBeanList.add(bean);
                            }
                        }
                        if (memoItems != null && memoItems.size() > 0) {
                            for (MemoItem item : memoItems) {
                                UploadBean bean = new UploadBean();
                                bean.memoItem = item;
                                bean.imagePath = item.content;
                                bean.type = 2;
                                uploadBeanList.add(bean);
                            }
                        }
                        return uploadBeanList;
                    }
                }).subscribe(new Observer<List<UploadBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<UploadBean> uploadBeans) {
                // With nothing to upload, the image step is skipped and the JSON export starts at
                // once.
                if (uploadBeans == null || uploadBeans.isEmpty()) {
                    //待上传数据为空
                    //开始导出数据为JSON
                    backupDbDataToSdCard();
                } else {
                    //封装数据
                    uploadBeanList = uploadBeans;
                    uploadOneByOne();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure in any of the three queries ends the whole backup.
                ToastUtils.showToast(UploadService.this, "云备份失败:" + e.getMessage());
                EventBus.getDefault().post(new EventBackupComplite());
                stopSelf();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void uploadOneByOne() {
        // Requires uploadBeanList to be non-empty and currentUploadPosition to be below its size;
        // onNext ensures this for the first call.
        final BmobFile bmobFile = new BmobFile(new File(uploadBeanList.get(currentUploadPosition).imagePath));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // On success the row's local path is replaced by the remote URL and sync is set to
                // 1; a failed upload leaves the row unchanged, and the chain still moves on.
                if (e == null) {
                    UploadBean uploadBean = uploadBeanList.get(currentUploadPosition);
                    if (uploadBean.type == 0) {
                        NoteItem noteItem = uploadBean.noteItem;
                        noteItem.content = bmobFile.getFileUrl();
                        noteItem.sync = 1;
                        NoteItemDbManager.getInstance().updateNoteItem(noteItem);
                    } else if (uploadBean.type == 1) {
                        DecDay decDay = uploadBean.decDay;
                        decDay.bgContent = bmobFile.getFileUrl();
                        decDay.sync = 1;
                        DecDayDbManager.getInstance().updateDecday(decDay);
                    } else if (uploadBean.type == 2) {
                        MemoItem memoItem = uploadBean.memoItem;
                        memoItem.content = bmobFile.getFileUrl();
                        memoItem.sync = 1;
                        MemoItemDbManager.getInstance().updateMemoItem(memoItem);
                    }
                }
                // Each callback advances one position and starts the next upload, so uploads run
                // strictly in sequence. With 3 items, positions 0, 1 and 2 are sent; after the
                // third callback the position is 3, equal to the size, so the export starts.
                currentUploadPosition++;
                if (currentUploadPosition == uploadBeanList.size()) {
                    //数据库图片全部更新完成
                    //开始导出数据为JSON
                    backupDbDataToSdCard();
                } else {
                    uploadOneByOne();
                }

            }

            @Override
            public void onProgress(Integer value) {
                //返回的上传进度（百分比）
                if (builder != null) {
                    builder.setProgress(100, value, false);
                    // The count starts at 1, e.g. "记事本(图片上传 2/3)" while the second of three images
                    // uploads.
                    builder.setContentTitle("记事本(图片上传 " + (currentUploadPosition + 1) + "/" + uploadBeanList.size() + ")");
                    notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
                }
            }
        });
    }

    /**
     * isCloud is never changed here, so the export always goes to cloudBackupPath, where
     * backUpToCloud reads it.
     */
    private void backupDbDataToSdCard() {
        // 本地备份
        ExportDataTask exportDbTask = new ExportDataTask(new BackupRestoreCallback() {

            // 备份结束
            @Override
            public void hasFinished(boolean taskSuccess) {
                // The cloud upload proceeds whatever the export reported, since taskSuccess is not
                // checked.
                backUpToCloud();
            }

            @Override
            public Context getContext() {
                return UploadService.this;
            }
        });

        String backupPath = dbBackupPath;
        if (isCloud) {
            backupPath = cloudBackupPath;
        }
        File backupFile = new File(backupPath);
        // Exports the whole SQLite database as JSON under the name "EverMemo" into the chosen
        // folder.
        exportDbTask.execute(new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), "EverMemo",
                backupFile, ExportConfig.ExportType.JSON));
    }

    // 备份到服务器
    private void backUpToCloud() {
        // DATA_JSON has to name the file the export writes into cloudBackupPath.
        final String backUpFilePath = cloudBackupPath + File.separator + DATA_JSON;
        final BmobFile bmobFile = new BmobFile(new File(backUpFilePath));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // 上传完成之后保存到数据库
                if (e == null) {
                    // The record links the uploaded file to the current user; deleteHistoryBackUp
                    // later finds backups by this memoUser field.
                    final MemoBackUpBean backUpBean = new MemoBackUpBean();
                    backUpBean.setBackUpFile(bmobFile);
                    final MemoUserBean memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
                    backUpBean.setMemoUser(memoUserBean);
                    backUpBean.save(new SaveListener<String>() {
                        @Override
                        public void done(String s, BmobException e) {
                            if (e == null) {
                                ToastUtils.showToast(UploadService.this, "云备份成功");
                                EventBus.getDefault().post(new EventBackupComplite());
                                // Pruning starts only after the new record is saved, so the newest
                                // backup is one of the ten that are kept.
                                deleteHistoryBackUp(memoUserBean);
                            } else {
                                ToastUtils.showToast(UploadService.this, "云备份失败");
                                EventBus.getDefault().post(new EventBackupComplite());
                                stopSelf();
                            }
                        }
                    });

                } else {
                    ToastUtils.showToast(UploadService.this, "云备份失败:" + e.getMessage());
                    EventBus.getDefault().post(new EventBackupComplite());
                    stopSelf();
                }
            }

            @Override
            public void onProgress(Integer value) {
                //返回的上传进度（百分比）
                super.onProgress(value);
                if (builder != null) {
                    builder.setProgress(100, value, false);
                    // The title goes back to plain text, dropping the image count left by the
                    // upload step.
                    builder.setContentTitle("记事本");
                    notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
                }
            }
        });
    }

    private void deleteHistoryBackUp(MemoUserBean currentUser) {
        BmobQuery<MemoBackUpBean> bmobQuery = new BmobQuery<>();
        // Sorted newest first, skip 10 with limit 10 selects the user's 11th to 20th newest
        // backups. With 13 backups the 3 oldest are returned; with 10 or fewer the list is empty
        // and the service stops. At most ten are removed per run.
        bmobQuery.addWhereEqualTo("memoUser", currentUser);
        bmobQuery.order("-createdAt");
        // include loads the backUpFile pointer so that getFileUrl below returns the URL.
        bmobQuery.include("backUpFile");
        bmobQuery.setLimit(10)
                .setSkip(10)
                .findObjects(new FindListener<MemoBackUpBean>() {
                    @Override
                    public void done(final List<MemoBackUpBean> list, BmobException e) {
                        if (e == null) {
                            final ArrayList<String> backupUrls = new ArrayList<>();
                            ArrayList<BmobObject> bmobObjects = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                for (MemoBackUpBean bean : list) {
                                    backupUrls.add(bean.getBackUpFile().getFileUrl());
                                    bmobObjects.add(bean);
                                }
                                deleteBackUpFile(backupUrls, bmobObjects);
                            }else{
                                stopSelf();
                            }
                        } else {
                            stopSelf();
                        }
                    }
                });
    }

    public void deleteBackUpFile(ArrayList<String> urls, final List<BmobObject> bmobObjects) {
        if (urls != null && urls.size() > 0) {
            // The URLs are copied into an array because deleteBatch takes a String[].
            String[] backupUrls = new String[urls.size()];
            for (int i = 0; i < urls.size(); i++) {
                backupUrls[i] = urls.get(i);
            }
            BmobFile.deleteBatch(backupUrls, new DeleteBatchListener() {
                @Override
                public void done(String[] strings, BmobException e) {
                    if (e == null) {
                        // Records are deleted only after their stored files are deleted, so a
                        // failed file deletion leaves the records in place.
                        deleteBackUpData(bmobObjects);
                    } else {
                        stopSelf();
                    }
                }
            });
        } else{
            stopSelf();
        }
    }

    public void deleteBackUpData(List<BmobObject> list) {
        if (list != null && list.size() > 0) {
            // Both outcomes stop the service; only success logs.
            new BmobBatch().deleteBatch(list).doBatch(new QueryListListener<BatchResult>() {
                @Override
                public void done(List<BatchResult> list, BmobException e) {
                    if (e == null) {
                        Logger.e("deleteFile", "deleteBackUpData");
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            });
        }else{
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing cancels the zip subscription if it is still pending.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // stopForeground(true) removes the foreground notification; cancel and cancelAll then
        // clear what the manager still shows. builder is nulled so that a late progress callback
        // skips its update.
        stopForeground(true);
        if (notificationUtils != null) {
            notificationUtils.getManager().cancel(NOTIFY_ID);
            notificationUtils.getManager().cancelAll();
            notificationUtils = null;
        }
        builder = null;
        super.onDestroy();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager myAM = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> myList = (ArrayList<ActivityManager.RunningServiceInfo>) myAM
                .getRunningServices(Integer.MAX_VALUE);

        // Matches only on class name, comparing each running service's component class name with
        // serviceName.
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}

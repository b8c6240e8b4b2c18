/*
 * Runs one cloud sync pass as a foreground service for the logged-in user, keeping the local
 * database and files in object storage in step through integer data versions. onStartCommand posts
 * the notification, resolves the user's object names and calls startSync. startSync downloads and
 * parses the remote SyncDataInfo, and checkSyncDataInfo compares it with the locally stored
 * version to pick one branch: import a full backup, merge an incremental or previous incremental
 * package, upload changed rows, or upload a full backup. Each load ends by calling
 * checkSyncDataInfo again, so several branches can chain in one run. File and database work runs
 * on the io scheduler, storage callbacks are posted back to the main thread, and the chain
 * finishes in successStop or errorStop.
 */
package com.mibenia.duang.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.bmob.v3.BmobUser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.bean.SyncDataInfo;
import com.mibenia.duang.core.NetworkUtils;
import com.mibenia.duang.data.oss.OSSUtils;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.entity.SyncableEntity;
import com.mibenia.duang.db.manager.BaseSyncDbManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.async.EventAsyncInfo;
import com.mibenia.duang.event.async.EventAsyncMessage;
import com.mibenia.duang.event.async.EventLoadFullDataEnd;
import com.mibenia.duang.event.async.EventLoadFullDataStart;
import com.mibenia.duang.manager.GeneralPreferenceManager;
import com.mibenia.duang.manager.UserPreferenceManager;
import com.mibenia.duang.util.AppUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.backup.DataExporter;
import com.mibenia.duang.util.backup.DataJsonExporter;
import com.mibenia.duang.util.backup.DataJsonImporter;
import com.mibenia.duang.util.backup.ExportConfig;
import com.mibenia.duang.util.backup.ImportConfig;
import com.mibenia.duang.util.backup.OwnBackUpUtil;
import com.mibenia.duang.util.notification.NotificationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Started-only service whose fields hold the state of a single sync run; they are set in
 * onStartCommand and read by the asynchronous callbacks that follow.
 */
public class SyncDataService extends Service {

    /**
     * Fully qualified class name, passed to AppUtils.isServiceRunning so start does not launch a
     * second run while one is active.
     */
    public static final String NAME = "com.mibenia.duang.service.SyncDataService";

    /**
     * 增量上传条目数超过该值后做一次全量备份
     */
    private static final int INCRE_DATA_MAX_SIZE = 100;
    /**
     * 备份采用 json 文件
     */
    private static final String DATA_JSON = "EverMemo.json";

    /**
     * Incremental package name. The same IncreData.json and IncreData.json.zip in syncPath are
     * used both when uploading local changes and when downloading remote ones.
     */
    private static final String INCRE_DATA_JSON = "IncreData.json";

    /**
     * One id serves notify, both startForeground calls and the cancel in onDestroy, so the service
     * keeps and finally removes a single notification.
     */
    private static final int NOTIFY_ID = 20033;
    private static final int REQUEST_CODE = 3011;
    /**
     * Collects every Rx subscription of the run so onDestroy can dispose pending io work; it is
     * created in onStartCommand before any chain subscribes.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Local working directory; every json and zip of the run is written or unzipped here, so a new
     * file of the same name replaces the previous copy.
     */
    private String syncPath;

    /**
     * Remote object name of the sync info file, derived from the user id; it stays empty when no
     * user is logged in, and the service then stops before using it.
     */
    private String syncDataInfoObjectName = "";
    /**
     * Pool of data object names for this user; getEmptyFileObjectName picks from it a name the
     * current info does not reference.
     */
    private List<String> syncDataFileObjectNames;

    /**
     * Row count of the last incremental package. getJsonObject writes it on the io thread, and the
     * main-thread callback after the info upload reads it to decide on a full backup.
     */
    private int uploadDataSize;
    /**
     * Held so onDestroy can cancel the notification through the same manager; nulled there.
     */
    private NotificationUtils notificationUtils;
    /**
     * Set only on the branch that builds the full notification through NotificationUtils.
     */
    private NotificationCompat.Builder builder;

    /**
     * Starts a run only when the network is available and no run is active. startForegroundService
     * obliges the service to call startForeground soon, which onStartCommand does on both
     * notification branches before any sync work.
     */
    public static void start(Context context) {
        if (NetworkUtils.isNetworkAvailable() && !AppUtils.isServiceRunning(context, SyncDataService.NAME)) {
            Intent intent = new Intent(context, SyncDataService.class);
            context.startForegroundService(intent);
            showTipToast("自动云同步启动");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh container per start command, so subscriptions from a stopped run are never mixed
        // with the new one.
        this.compositeDisposable = new CompositeDisposable();
        notificationUtils = new NotificationUtils(this);
        // 没有通知权限时只发起简单的前台通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            // 创建简单通知
            Notification notification = new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                    .setContentTitle("记事本")
                    .setContentText("数据自动同步中...")
                    .setSmallIcon(R.drawable.app_icon)
                    .build();

            // Without the notification permission the service still has to enter the foreground,
            // so it uses a minimal notification built directly on the channel.
            startForeground(NOTIFY_ID, notification);
        } else {
            // 创建高级通知
            builder = notificationUtils.getNotification("记事本", "数据自动同步中...");

            // 通知管理者发起通知
            notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
            // From Android Q the foreground service type can be passed, and the data-sync type is
            // declared here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFY_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFY_ID, builder.build());
            }
        }

        // The path is resolved before login is checked; both later error paths stop before using
        // it.
        syncPath = SyncDataUtils.getSyncPath();

        // Both a login session and a current user object are needed, because the object names
        // below are derived from the user's objectId.
        boolean isLogin = BmobUser.isLogin();
        if (isLogin) {
            MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
            if (user != null) {
                String userId = user.getObjectId();
                this.syncDataInfoObjectName = SyncDataUtils.getSyncDataInfoObjectName(userId);
                this.syncDataFileObjectNames = SyncDataUtils.getSyncDataFileObjectNames(userId);
                startSync();

                // Decrements the free sync counter by one as soon as a sync is started, before the
                // asynchronous result is known.
                GeneralPreferenceManager.getInstance().setFreeAsyncTimes(GeneralPreferenceManager.getInstance().getFreeAsyncTimes() - 1);
            } else {
                errorStop("请先登录");
            }
        } else {
            errorStop("请先登录");
        }

        // The sync itself continues through callbacks, so this returns at once; the service stays
        // alive until successStop or errorStop calls stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载远程 syncDataInfo 文件
     */
    private void startSync() {
        // The info zip is saved into syncPath and unpacked beside it, where syncDataInfo.json is
        // then read.
        String saveFilePath = syncPath + File.separator + SyncDataUtils.SYNC_DATA_INFO_PATH + ".zip";
        // Three outcomes: a download to parse, a storage error that may mean no info exists yet,
        // or a plain failure that stops the run.
        OSSUtils.getInstance().downLoadSyncDataInfoFile(syncDataInfoObjectName, saveFilePath, new OSSUtils.IOSSDownloadFileListener() {
            @Override
            public void onSuccess(String filePath) {
                // Unzips the info archive next to itself and reads the syncDataInfo object from
                // the json inside; the emitted value is null when the directory path is empty or
                // the key is missing.
                Observable.create((ObservableEmitter<SyncDataInfo> emitter) -> {
                            try {
                                File zipFile = new File(filePath);
                                String directoryPath = zipFile.getParentFile().getPath();
                                // Emitting null instead of an error lets onNext report the problem
                                // through the same parse-failure message.
                                if (TextUtils.isEmpty(directoryPath)) {
                                    emitter.onNext(null);
                                    emitter.onComplete();
                                    return;
                                }
                                FileUtils.unzip(filePath, directoryPath);
                                File syncDataInfoFile = new File(directoryPath, SyncDataUtils.SYNC_DATA_INFO_PATH);
                                Gson gson = new Gson();
                                try (FileReader reader = new FileReader(syncDataInfoFile)) {
                                    JsonObject readJsonObject = gson.fromJson(reader, JsonObject.class);
                                    Type type = new TypeToken<SyncDataInfo>() {
                                    }.getType();
                                    // The info file wraps the data under a syncDataInfo key; a
                                    // file without it counts as unparseable and is emitted as
                                    // null.
                                    if (readJsonObject.has("syncDataInfo")) {
                                        emitter.onNext(gson.fromJson(readJsonObject.get("syncDataInfo"), type));
                                    } else {
                                        emitter.onNext(null);
                                    }
                                } catch (IOException e) {
                                    emitter.onError(e);
                                }
                            } catch (IOException e) {
                                emitter.onError(e);
                            }
                            emitter.onComplete();
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SyncDataInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registered so that onDestroy disposing the container stops
                                // delivery of the parse result.
                                compositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(SyncDataInfo syncDataInfo) {
                                // Null here comes from an empty directory path or a missing
                                // syncDataInfo key; either ends the run.
                                if (syncDataInfo != null) {
                                    // 校验是否需要全量备份同步
                                    checkSyncDataInfo(syncDataInfo);
                                    // checkSyncDataInfo only starts asynchronous work, so the
                                    // parsed remote info reaches subscribers straight away, before
                                    // any branch has finished.
                                    EventBus.getDefault().post(new EventAsyncInfo(syncDataInfo));
                                } else {
                                    errorStop("同步信息文件解析异常");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                errorStop("同步信息文件解析异常");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }

            @Override
            public void onError(String errorCode, String message) {
                // 返回到主线程处理
                UiHandler.post(() -> {
                    // NoSuchKey means the user has no info file at all. checkSyncDataInfo(null)
                    // uploads a first full backup when the local version is -1 and stops
                    // otherwise.
                    if ("NoSuchKey".equals(errorCode)) {
                        // 文件不存在，需要先全量同步
                        checkSyncDataInfo(null);
                    } else {
                        errorStop("同步信息文件下载失败");
                    }
                });
            }

            @Override
            public void onFail() {
                errorStop("同步信息文件下载失败");
            }
        });
    }


    /**
     * @param syncDataInfo 远端 syncDataInfo 解析后的对象
     */
    public void checkSyncDataInfo(SyncDataInfo syncDataInfo) {
        // 本地数据版本
        int dataVersion = UserPreferenceManager.getInstance().getDataVersion();
        // A local version of -1 means this install has never synced. With a remote full backup it
        // imports that; otherwise it uploads its own data as the first full backup, e.g. remote
        // info null gives startFullBackup(null, -1).
        if (dataVersion == -1) {
            // 本地数据版本为 -1，可能是新安装的应用
            if (syncDataInfo != null && syncDataInfo.getFullVersion() != -1) {
                // 远端数据有全量备份，直接下载并导入即可
                startLoadFullData(syncDataInfo);
            } else {
                // 无则直接上传本地全量备份
                startFullBackup(null, dataVersion);
            }
            return;
        }
        // A local version with no remote info cannot be reconciled: a full upload is only done
        // from version -1, so the run stops.
        if (syncDataInfo == null) {
            // 本地已有数据版本，但远端同步信息不存在，停止同步
            errorStop("非正常情况停止");
            return;
        }
        // The first-full timestamp is fixed when the very first full backup is made and copied
        // locally on every full import. A mismatch, such as local data cleared and rebuilt, forces
        // a fresh full import.
        if (syncDataInfo.getFullVersion() != -1 && syncDataInfo.getFirstFullTimestamp() != UserPreferenceManager.getInstance().getFirstFullTimestamp()) {
            // 说明远端已经做过全量备份
            // 如果本地初次全量备份时间和远端不一致，说明本地数据已经被清空
            // 需要下载之前的全量备份数据
            startLoadFullData(syncDataInfo);
            return;
        }
        // Version ladder example with full 3 and incremental 7: local 7 or more uploads its
        // changes, local 5 downloads the incremental package up to 7, and local 2 goes to the else
        // branch.
        if (syncDataInfo.getFullVersion() == -1) {
            // 远端无全量备份，无法同步，需要等待其他设备先同步全量版本
            errorStop("等待其他设备全量数据同步");
        } else if (dataVersion >= syncDataInfo.getFullVersion()) {
            // 本地数据版本高于等于远端全量备份数据版本，增量备份逻辑..
            if (dataVersion >= syncDataInfo.getIncreVersion()) {
                // 本地数据版本高于等于远端增量备份数据版本，上传本地变更数据..
                startUploadIncreData(syncDataInfo, dataVersion);
            } else {
                // 本地数据版本低于远端增量备份数据版本，下载远端增量数据..
                startLoadIncreData(syncDataInfo, dataVersion);
            }
        } else {
            // With full 7 and previous full 3, local 5 merges the previous incremental package,
            // which reaches version 7, and local 2 must import the full backup.
            if (dataVersion >= syncDataInfo.getPreFullVersion()) {
                // 本地数据版本至少高于上一个全量备份数据，下载对应的增量包，合并到本地..
                startLoadPreIncreData(syncDataInfo, dataVersion);
            } else {
                // 本地数据版本更低，需要先下载最新的全量数据
                startLoadFullData(syncDataInfo);
            }
        }
    }

    /**
     * Returns a pool name not referenced by the full, incremental or previous incremental file, so
     * an upload never overwrites a file a device may still need. Pool [A, B, C] with full A and
     * incremental B gives C; null info gives A; an empty pool or all names in use gives an empty
     * string.
     */
    private String getEmptyFileObjectName(SyncDataInfo syncDataInfo) {
        if (syncDataFileObjectNames != null && !syncDataFileObjectNames.isEmpty()) {
            if (syncDataInfo == null) {
                return syncDataFileObjectNames.get(0);
            }
            Set<String> usedFileSet = new HashSet<>();
            addIfNotNull(usedFileSet, syncDataInfo.getFullFile());
            addIfNotNull(usedFileSet, syncDataInfo.getIncreFile());
            addIfNotNull(usedFileSet, syncDataInfo.getPreIncreFile());
            for (String objectName : syncDataFileObjectNames) {
                if (!usedFileSet.contains(objectName)) {
                    return objectName;
                }
            }
        }
        return "";
    }

    /**
     * 内部工具方法：如果字符串不为空则加入到集合
     */
    private void addIfNotNull(Set<String> set, String value) {
        // Reset fields hold "" rather than null, so empty names are filtered too and do not mark
        // any pool name as used.
        if (value != null && !value.isEmpty()) {
            set.add(value);
        }
    }

    /**
     * 上传本地全量备份数据
     *
     * @param syncDataInfo 远端同步信息，首次全量备份时为 null
     * @param dataVersion  本次全量备份前的本地数据版本
     */
    private void startFullBackup(SyncDataInfo syncDataInfo, int dataVersion) {
        // Exports the whole local database to json in syncPath on the io thread, zips it and emits
        // the zip path for upload on the main thread.
        Observable.create((ObservableEmitter<String> emitter) -> {
                    File exportDir = new File(syncPath);
                    ExportConfig exportConfig = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(),
                            "EverMemo",
                            exportDir,
                            ExportConfig.ExportType.JSON);
                    DataExporter exporter = new DataJsonExporter(exportConfig.getDb(), exportConfig.getDirectory());
                    try {
                        exporter.export(exportConfig);
                    } catch (Exception e) {
                        Log.e("DataExporter", e.getMessage(), e);
                        emitter.onError(e);
                    } finally {
                        // The exporter's database handle is closed whether or not the export
                        // succeeded.
                        exporter.closeDb();
                    }
                    // The zip is built from DATA_JSON in syncPath, the directory the exporter was
                    // given.
                    String jsonFilePath = syncPath + File.separator + DATA_JSON;
                    String zipFilePath = jsonFilePath + ".zip";
                    FileUtils.zip(jsonFilePath, zipFilePath);
                    emitter.onNext(zipFilePath);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String zipFilePath) {
                        // Chosen from the pool against the old info, so the full and incremental
                        // files that info still lists stay intact while the new full backup
                        // uploads.
                        String objectName = getEmptyFileObjectName(syncDataInfo);
                        OSSUtils.getInstance().uploadSyncDataFile(objectName, zipFilePath, new OSSUtils.IOSSListener() {
                            @Override
                            public void onSuccess(String objectKey) {
                                UiHandler.post(() -> {
                                    // First backup: fullVersion 0 with no incremental or previous
                                    // entries. The local version is -1 here, so uploadSyncDataInfo
                                    // stores 0, matching fullVersion. The timestamp is saved
                                    // remotely and locally for the check in checkSyncDataInfo.
                                    if (syncDataInfo == null) {
                                        SyncDataInfo info = new SyncDataInfo();
                                        info.setFullVersion(0); // 0 表示第一次全量备份
                                        info.setFullFile(objectKey);
                                        info.setIncreVersion(-1);
                                        info.setIncreFile("");
                                        info.setPreFullVersion(-1);
                                        info.setPreIncreFile("");
                                        long firstFullTimestamp = Calendar.getInstance().getTimeInMillis();
                                        info.setFirstFullTimestamp(firstFullTimestamp);
                                        UserPreferenceManager.getInstance().setFirstFullTimestamp(firstFullTimestamp);
                                        uploadSyncDataInfo(info, dataVersion);
                                    } else {
                                        // Rotation example: full 3, incremental 7 with file B
                                        // becomes previous full 3 with file B, full 7 with the new
                                        // file, incremental -1. Devices at version 3 to 6 can
                                        // still catch up through B.
                                        syncDataInfo.setPreFullVersion(syncDataInfo.getFullVersion());
                                        syncDataInfo.setPreIncreFile(syncDataInfo.getIncreFile());
                                        syncDataInfo.setFullVersion(syncDataInfo.getIncreVersion());
                                        syncDataInfo.setFullFile(objectKey);
                                        syncDataInfo.setIncreVersion(-1);
                                        syncDataInfo.setIncreFile("");
                                        uploadSyncDataInfo(syncDataInfo, dataVersion);
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                UiHandler.post(() -> {
                                    errorStop("全量备份数据上传失败");
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        errorStop("全量备份数据导出失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 上传同步信息
     *
     * @param syncDataInfo 同步信息
     * @param dataVersion  原始数据版本
     */
    private void uploadSyncDataInfo(SyncDataInfo syncDataInfo, int dataVersion) {
        // The info is written to a local file first, and the upload sends that file.
        String infoLocalPath = SyncDataUtils.getSyncDataInfoPath(syncDataInfo);
        if (infoLocalPath == null) {
            // infoLocalPath 为 null，说明系统异常
            errorStop("未知异常，请稍后再试");
            return;
        }
        OSSUtils.getInstance().uploadSyncDataInfoFile(syncDataInfoObjectName, infoLocalPath, new OSSUtils.IOSSListener() {
            @Override
            public void onSuccess(String fileName) {
                UiHandler.post(() -> {
                    // Only after the info upload succeeds does the local version advance by one,
                    // e.g. -1 to 0 on a first backup, or 6 to 7 when the remote full version
                    // became 7.
                    UserPreferenceManager.getInstance().setDataVersion(dataVersion + 1);
                    EventBus.getDefault().post(new EventAsyncInfo(syncDataInfo));
                    successStop();
                });
            }

            @Override
            public void onFail() {
                UiHandler.post(() -> {
                    errorStop("全量备份同步信息上传失败");
                });
            }
        });
    }

    /**
     * 下载并导入远端全量备份数据
     */
    private void startLoadFullData(SyncDataInfo syncDataInfo) {
        // Pairs with the EventLoadFullDataEnd posted on completion, load error or download
        // failure, so listeners can show a loading state.
        EventBus.getDefault().post(new EventLoadFullDataStart());
        String fullFile = syncDataInfo.getFullFile();
        // The full backup is saved under the same zip name the upload uses. Unzipping it into
        // syncPath provides the files the importer reads.
        String saveFilePath = syncPath + File.separator + DATA_JSON + ".zip";
        File saveFile = new File(saveFilePath);
        OSSUtils.getInstance().downLoadBackUpFile(fullFile, saveFilePath, new OSSUtils.IOSSListener() {
            @Override
            public void onSuccess(String filePath) {
                UiHandler.post(() -> {
                    Observable.create((ObservableEmitter<Boolean> emitter) -> {
                                // On the io thread: unzip, clear local data, then restore each
                                // table listed in the import config, so the import replaces local
                                // data rather than merging with it.
                                String directoryPath = saveFile.getParentFile().getPath();
                                if (!TextUtils.isEmpty(directoryPath)) {
                                    FileUtils.unzip(filePath, directoryPath);
                                    SQLiteDatabase database = DBManager.getInstance().getSQLiteDatabase();
                                    // Clearing before restoring keeps local rows absent from the
                                    // backup from surviving the import.
                                    OwnBackUpUtil.clearData(database);
                                    ImportConfig importConfig = OwnBackUpUtil.getImportConfig(database, new File(directoryPath));
                                    try {
                                        DataJsonImporter importer = new DataJsonImporter(
                                                importConfig.db,
                                                importConfig.getDatabaseName(),
                                                importConfig.directory
                                        );
                                        for (String tableName : importConfig.tables) {
                                            importer.restoreTable(importConfig.db, tableName, null);
                                        }
                                    } catch (Exception e) {
                                        emitter.onError(e);
                                        Log.e("DataExporter", e.getMessage(), e);
                                    }
                                    emitter.onNext(true);
                                } else {
                                    emitter.onNext(false);
                                }
                                emitter.onComplete();
                            }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(Boolean success) {
                                    if (success) {
                                        // The local version becomes the full version and the
                                        // timestamp is copied, so the recursive check passes the
                                        // timestamp test. With full 7 and incremental 9 it then
                                        // downloads the incremental package.
                                        UserPreferenceManager.getInstance().setDataVersion(syncDataInfo.getFullVersion());
                                        UserPreferenceManager.getInstance().setFirstFullTimestamp(syncDataInfo.getFirstFullTimestamp());
                                        EventBus.getDefault().post(new EventMemoChange());
                                        checkSyncDataInfo(syncDataInfo);
                                    } else {
                                        errorStop("载入全量数据失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    EventBus.getDefault().post(new EventLoadFullDataEnd());
                                    errorStop("载入全量数据失败");
                                }

                                @Override
                                public void onComplete() {
                                    // Ends the loading state started by EventLoadFullDataStart. A
                                    // failed load posts the same event from onError, a failed
                                    // download from onFail.
                                    EventBus.getDefault().post(new EventLoadFullDataEnd());
                                }
                            });
                });
            }

            @Override
            public void onFail() {
                UiHandler.post(() -> {
                    EventBus.getDefault().post(new EventLoadFullDataEnd());
                    errorStop("下载全量数据文件失败");
                });
            }
        });
    }


    /**
     * 校验完成后才走到这里，说明本地数据版本不低于远端数据版本，所以这里只用校验本地数据有没有更新
     * (1) 有变动，上传最新的增量数据
     *
     * @param syncDataInfo 同步数据
     * @param dataVersion  本地数据版本
     */
    public void startUploadIncreData(SyncDataInfo syncDataInfo, int dataVersion) {
        // Changes are detected against the local dataVersion, while the package is built by
        // getJsonObject against the remote full version; an empty string means nothing to upload.
        Observable.create((ObservableEmitter<String> emitter) -> {
            boolean hasDataChange = hasDataChange(dataVersion);
            if (!hasDataChange) {
                emitter.onNext("");
                emitter.onComplete();
                return;
            }
            // The json is written under syncPath, then zipped beside it for upload.
            String jsonPath = new File(syncPath, INCRE_DATA_JSON).getAbsolutePath();
            Gson gson = new Gson();
            // 构造 data json
            JsonObject jsonObject = getJsonObject(syncDataInfo, gson);
            try (FileWriter writer = new FileWriter(jsonPath)) {
                gson.toJson(jsonObject, writer);
            } catch (IOException e) {
                e.printStackTrace();
                emitter.onError(e);
                return;
            }
            // 压缩上传的 json 数据
            String zipAbsolutePath = jsonPath + ".zip";
            FileUtils.zip(jsonPath, zipAbsolutePath);
            emitter.onNext(zipAbsolutePath);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String zipFilePath) {
                        // No local change since the current version counts as a finished sync.
                        if (TextUtils.isEmpty(zipFilePath)) {
                            // 无变化需要同步，同步成功
                            successStop();
                            return;
                        }
                        // The pool name excludes the current incremental file too, so the previous
                        // incremental package is not overwritten before the info update points at
                        // the new one.
                        String objectName = getEmptyFileObjectName(syncDataInfo);
                        OSSUtils.getInstance().uploadSyncDataFile(objectName, zipFilePath, new OSSUtils.IOSSListener() {
                            @Override
                            public void onSuccess(String objectKey) {
                                UiHandler.post(() -> {
                                    // With local version 6 the incremental entry becomes version 7
                                    // and points at the just uploaded object.
                                    syncDataInfo.setIncreFile(objectKey);
                                    syncDataInfo.setIncreVersion(dataVersion + 1);
                                    String infoLocalPath = SyncDataUtils.getSyncDataInfoPath(syncDataInfo);
                                    if (infoLocalPath == null) {
                                        errorStop("未知异常");
                                    } else {
                                        OSSUtils.getInstance().uploadSyncDataInfoFile(syncDataInfoObjectName, infoLocalPath, new OSSUtils.IOSSListener() {
                                            @Override
                                            public void onSuccess(String fileName) {
                                                UiHandler.post(() -> {
                                                    // Local and remote agree on dataVersion + 1. Above
                                                    // 100 packaged rows a full backup follows with the
                                                    // same dataVersion, so uploadSyncDataInfo stores the
                                                    // same version again and fullVersion becomes it,
                                                    // e.g. 7.
                                                    UserPreferenceManager.getInstance().setDataVersion(dataVersion + 1);
                                                    EventBus.getDefault().post(new EventAsyncInfo(syncDataInfo));
                                                    if (uploadDataSize > INCRE_DATA_MAX_SIZE) {
                                                        startFullBackup(syncDataInfo, dataVersion);
                                                    } else {
                                                        successStop();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {
                                                UiHandler.post(() -> {
                                                    errorStop("增量备份同步信息更新失败");
                                                });
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                UiHandler.post(() -> {
                                    errorStop("上传增量备份文件失败");
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        errorStop("导出增量备份数据失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * (1) 远端有其他设备上传的增量数据，下载并合并
     *
     * @param syncDataInfo 远端数据版本信息
     * @param dataVersion  本地数据版本
     */
    private void startLoadIncreData(SyncDataInfo syncDataInfo, int dataVersion) {
        // Downloads the current incremental package; after merging, the local version becomes the
        // incremental version. The empty tip leaves the error messages generic.
        startLoadIncreDataCommon(syncDataInfo, dataVersion, syncDataInfo.getIncreFile(), syncDataInfo.getIncreVersion(), "");
    }


    /**
     * (1) 下载上一个全量版本对应的增量数据并合并
     *
     * @param syncDataInfo 远端数据版本信息
     * @param dataVersion  本地数据版本
     */
    private void startLoadPreIncreData(SyncDataInfo syncDataInfo, int dataVersion) {
        // At rotation the full version was set to the old incremental version, and the previous
        // incremental file holds that package, so merging it brings the local version up to the
        // full version.
        startLoadIncreDataCommon(syncDataInfo, dataVersion, syncDataInfo.getPreIncreFile(), syncDataInfo.getFullVersion(), "上一个");
    }

    /**
     * (1) 下载远端增量数据文件并合并到本地
     *
     * @param syncDataInfo 远端数据版本信息
     * @param dataVersion  本地数据版本
     */
    private void startLoadIncreDataCommon(SyncDataInfo syncDataInfo, int dataVersion, String increFile, int increVersion, String tips) {
        // An empty file name means the info lists no such package even though the version check
        // chose it, so nothing can be downloaded.
        if (TextUtils.isEmpty(increFile)) {
            // 增量文件名为空，说明系统异常
            errorStop("未知异常");
            return;
        }
        // Downloaded to the name the upload path uses, replacing any local copy of an earlier
        // package.
        String saveFilePath = syncPath + File.separator + INCRE_DATA_JSON + ".zip";
        File saveFile = new File(saveFilePath);
        OSSUtils.getInstance().downLoadBackUpFile(increFile, saveFilePath, new OSSUtils.IOSSListener() {
            @Override
            public void onSuccess(String objectKey) {
                UiHandler.post(() -> {
                    Observable.create((ObservableEmitter<Boolean> emitter) -> {
                        // Runs on the io thread before the merge, with the local version and one
                        // past the target version, e.g. (5, 9) when merging up to version 8.
                        SyncDataUtils.updateRowVersionWhereGreaterThan(dataVersion, increVersion + 1);
                        String directoryPath = saveFile.getParentFile().getPath();
                        if (!TextUtils.isEmpty(directoryPath)) {
                            FileUtils.unzip(saveFilePath, directoryPath);
                            String jsonFullFilePath = directoryPath + File.separator + INCRE_DATA_JSON;
                            File jsonFile = new File(jsonFullFilePath);
                            Gson gson = new Gson();
                            JsonObject jsonObject;
                            try (FileReader reader = new FileReader(jsonFile)) {
                                jsonObject = gson.fromJson(reader, JsonObject.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                                return;
                            }
                            // Unzipping over the same IncreData.json means the file read here is
                            // the downloaded package, not a leftover upload.
                            mergeData(gson, jsonObject);
                            emitter.onNext(true);
                            emitter.onComplete();
                        } else {
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(Boolean success) {
                                    if (success) {
                                        // After a merge the local version equals the merged
                                        // version, and the recursive check then typically reaches
                                        // the upload branch, sending any local changes made before
                                        // the merge.
                                        UserPreferenceManager.getInstance().setDataVersion(increVersion);
                                        EventBus.getDefault().post(new EventMemoChange());
                                        checkSyncDataInfo(syncDataInfo);
                                    } else {
                                        errorStop("合并" + tips + "增量数据失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    errorStop("合并" + tips + "增量数据失败");
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                });
            }

            @Override
            public void onFail() {
                UiHandler.post(() -> {
                    errorStop("下载" + tips + "增量数据文件失败");
                });
            }
        });
    }


    /**
     * Builds one json object keyed by table name from every sync manager's rows needing upload
     * since the remote full version; a null list leaves the table key out. uploadDataSize is reset
     * and summed here for the full-backup threshold.
     */
    private JsonObject getJsonObject(SyncDataInfo syncDataInfo, Gson gson) {
        int version = syncDataInfo.getFullVersion();
        JsonObject jsonObject = new JsonObject();
        uploadDataSize = 0;
        for (BaseSyncDbManager dbManager : SyncDataUtils.getDbManagers()) {
            List<?> dataList = dbManager.getAllNeedUpload(version);
            if (dataList != null) {
                jsonObject.add(dbManager.getTableName(), gson.toJsonTree(dataList));
                uploadDataSize += dataList.size();
            }
        }
        return jsonObject;
    }


    /**
     * 获取有数据修改的条目
     *
     * @return > 0 有数据变更未备份，= 0 无数据变更未备份
     */
    public long getChangeDataCount(int dataVersion) {
        // Sums each manager's count of rows changed after dataVersion; zero means nothing to
        // upload.
        long count = 0L;
        for (BaseSyncDbManager dbManager : SyncDataUtils.getDbManagers()) {
            count += dbManager.getChangedCount(dataVersion);
        }
        return count;
    }

    /**
     * 本地是否有 > dataVersion 的变动数据
     *
     * @param dataVersion 当前数据版本
     * @return true => 有变更，false => 无变更
     */
    public boolean hasDataChange(int dataVersion) {
        // Used on the io thread by startUploadIncreData to skip packaging when nothing changed.
        return getChangeDataCount(dataVersion) > 0;
    }

    /**
     * 合并数据
     *
     * @param gson         Gson 对象用于类型转换
     * @param mergeJsonObj 远端 Json 对象
     */
    public static void mergeData(Gson gson, JsonObject mergeJsonObj) {
        // Mirror of getJsonObject: tables missing from the json are skipped, and each present
        // table is parsed with its manager's list type and merged with one mergeInTx call per
        // table.
        for (BaseSyncDbManager dbManager : SyncDataUtils.getDbManagers()) {
            String tableName = dbManager.getTableName();
            if (mergeJsonObj.has(tableName)) {
                Type listType = dbManager.getListType();

                // 解析远端数据
                List mergeList = (List) gson.fromJson(mergeJsonObj.get(tableName), listType);
                // An empty list leaves the table untouched, so no transaction runs.
                if (mergeList != null && !mergeList.isEmpty()) {
                    // 将远端数据和本地对比合并
                    List objects = new ArrayList<>();
                    // Copies the parsed entities into a plain list before mergeInTx receives them.
                    for (SyncableEntity entity : (List<SyncableEntity>) mergeList) {
                        objects.add(entity);
                    }
                    dbManager.mergeInTx(objects);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposing stops delivery of pending Rx results, so no callback can start further sync
        // steps after the service is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (notificationUtils != null) {
            // Removes the sync notification by its shared id, and cancelAll removes this app's
            // other posted notifications too.
            notificationUtils.getManager().cancel(NOTIFY_ID);
            notificationUtils.getManager().cancelAll();
            notificationUtils = null;
        }
        builder = null;

        this.compositeDisposable = null;
        // Leaves the foreground and removes the notification; it runs after the fields are
        // released.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through start, never bound, so binding returns no interface.
        return null;
    }


    /**
     * Posts the success message for UI subscribers, then stopSelf leads to onDestroy cleanup.
     */
    public void successStop() {
        showTipToast("数据云同步成功");
        EventBus.getDefault().post(new EventAsyncMessage("数据云同步成功"));
        stopSelf();
    }

    /**
     * Every failure path ends here with its own message, posted the same way as success, before
     * the service stops.
     */
    public void errorStop(String message) {
        showTipToast(message);
        EventBus.getDefault().post(new EventAsyncMessage(message));
        stopSelf();
    }


    private static void showTipToast(String message) {
    }
}

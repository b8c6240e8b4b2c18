/*
 * Builds the OSS object names for a user's sync descriptor and sync data files, and works on the
 * row versions of nine syncable tables through their database managers. In resetSyncDataInfo, a
 * SyncDataInfo with every version at -1 and every file name empty is written and zipped by
 * getSyncDataInfoPath. The zip is then uploaded under the name from getSyncDataInfoObjectName.
 * Only after that upload succeeds are the local data version and the table row versions reset.
 * getDbManagers supplies the table list that both row-version helpers iterate over.
 */
package com.mibenia.duang.service;

import cn.bmob.v3.BmobUser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.bean.SyncDataInfo;
import com.mibenia.duang.core.AppModel;
import com.mibenia.duang.data.oss.OSSConfig;
import com.mibenia.duang.data.oss.OSSUtils;
import com.mibenia.duang.db.entity.SyncableEntity;
import com.mibenia.duang.db.manager.BaseSyncDbManager;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.db.manager.MemoItemDbManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.db.manager.MemoTodoRecordDbManager;
import com.mibenia.duang.db.manager.NoteDbManager;
import com.mibenia.duang.db.manager.NoteGroupDbManager;
import com.mibenia.duang.db.manager.NoteItemDbManager;
import com.mibenia.duang.manager.UserPreferenceManager;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyncDataUtils {
    public static final String SYNC_DATA_INFO_PATH = "syncDataInfo.json";
    public static final String SYNC_DATA_INFO = "syncDataInfo";

    /**
     * 获取数据配置文件在oss上的名称
     */
    public static String getSyncDataInfoObjectName(String memoUserId) {
        // Object names share the prefix OSS_APP/OSS_SYNC_DATA/<memoUserId>/ joined with
        // File.separator ("/" on Android), so for user id "u1" the name ends in
        // "u1/syncDataInfo.json.zip", matching the ".zip" suffix added in getSyncDataInfoPath.
        String syncDataInfoObjectName = OSSConfig.OSS_APP + File.separator
                + OSSConfig.OSS_SYNC_DATA + File.separator
                + memoUserId + File.separator
                + SYNC_DATA_INFO_PATH + ".zip";

        return syncDataInfoObjectName;
    }

    public static List<String> getSyncDataFileObjectNames(String memoUserId) {
        // Returns exactly four names in fixed order, syncData1 to syncData4, each a zipped JSON
        // file in the same per-user folder as the descriptor.
        List<String> list = new ArrayList<>();

        String syncDataPath1 = OSSConfig.OSS_APP + File.separator
                + OSSConfig.OSS_SYNC_DATA + File.separator
                + memoUserId + File.separator
                + "syncData1.json" + ".zip";
        String syncDataPath2 = OSSConfig.OSS_APP + File.separator
                + OSSConfig.OSS_SYNC_DATA + File.separator
                + memoUserId + File.separator
                + "syncData2.json" + ".zip";
        String syncDataPath3 = OSSConfig.OSS_APP + File.separator
                + OSSConfig.OSS_SYNC_DATA + File.separator
                + memoUserId + File.separator
                + "syncData3.json" + ".zip";
        String syncDataPath4 = OSSConfig.OSS_APP + File.separator
                + OSSConfig.OSS_SYNC_DATA + File.separator
                + memoUserId + File.separator
                + "syncData4.json" + ".zip";

        list.add(syncDataPath1);
        list.add(syncDataPath2);
        list.add(syncDataPath3);
        list.add(syncDataPath4);

        return list;
    }

    public static void updateRowVersionWhereGreaterThan(int excludeVersion, int newVersion) {
        // Passes the same pair of arguments to every manager from getDbManagers; resetSyncDataInfo
        // calls it with -1 and 0.
        for (BaseSyncDbManager dbManager : getDbManagers()) {
            dbManager.updateRowVersionWhereGreaterThan(excludeVersion, newVersion);
        }
    }

    public static int getMaxRowVersion() {
        // Starting at 0 means the result is never below 0: if every table reports -1 or less, 0 is
        // returned. For table maxima 3, 7 and 5 the loop keeps 7.
        int maxVersion = 0;
        for (BaseSyncDbManager dbManager : getDbManagers()) {
            int version = dbManager.getMaxRowVersion();
            if (maxVersion < version) {
                maxVersion = version;
            }
        }
        return maxVersion;
    }

    public static List<BaseSyncDbManager<? extends SyncableEntity>> getDbManagers() {
        // A new list of nine managers in fixed order is built on each call, so callers can iterate
        // it without affecting each other.
        List<BaseSyncDbManager<? extends SyncableEntity>> list = new ArrayList<>();
        list.add(DecDayDbManager.getInstance());
        list.add(MemoDbManager.getInstance());
        list.add(MemoItemDbManager.getInstance());
        list.add(MemoTodoDbManager.getInstance());
        list.add(MemoTodoGroupDbManager.getInstance());
        list.add(MemoTodoRecordDbManager.getInstance());
        list.add(NoteDbManager.getInstance());
        list.add(NoteGroupDbManager.getInstance());
        list.add(NoteItemDbManager.getInstance());
        return list;
    }

    public static void resetSyncDataInfo(final IResetSyncDataCallback callback) {
        SyncDataInfo syncDataInfo = new SyncDataInfo();
        syncDataInfo.setFullVersion(-1);
        syncDataInfo.setFullFile("");
        syncDataInfo.setIncreVersion(-1);
        syncDataInfo.setIncreFile("");
        syncDataInfo.setPreFullVersion(-1);
        syncDataInfo.setPreIncreFile("");
        syncDataInfo.setFirstFullTimestamp(-1L);

        // Null means no Bmob user is logged in; then nothing is written or uploaded and the
        // callback gets onNeedLogin.
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);

        if (user != null) {
            String objectName = SyncDataUtils.getSyncDataInfoObjectName(user.getObjectId());
            String filePath = getSyncDataInfoPath(syncDataInfo);
            // Null here means writing or zipping the local descriptor failed, so the upload is
            // skipped and onFail is reported.
            if (filePath != null) {
                OSSUtils.getInstance().uploadSyncDataInfoFile(objectName, filePath, new OSSUtils.IOSSListener() {
                    // Local state is reset only after the remote descriptor upload succeeds, so a
                    // failed upload leaves the preference data version and the table row versions
                    // unchanged.
                    @Override
                    public void onSuccess(String url) {
                        //重置数据版本
                        UserPreferenceManager.getInstance().setDataVersion(-1);
                        //更新数据库Version
                        SyncDataUtils.updateRowVersionWhereGreaterThan(-1,0);
                        if(callback != null){
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFail() {
                        if(callback != null){
                            callback.onFail("重置失败");
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFail("重置失败");
                }
            }
        } else {
            if (callback != null) {
                callback.onNeedLogin();
            }
        }
    }

    public interface IResetSyncDataCallback {
        void onSuccess();

        void onFail(String errMsg);

        void onNeedLogin();
    }

    public static String getSyncPath() {
        // The folder is the "syncData" cache directory from StorageUtils under the application
        // context; getSyncDataInfoPath writes into it.
        File syncPath = StorageUtils.getExternalDiskCacheDir(AppModel.getApplicationContext(), "syncData");
        return syncPath.getPath();
    }

    public static String getSyncDataInfoPath(SyncDataInfo syncDataInfo){
        // Each call overwrites <syncPath>/syncDataInfo.json, with the info nested under the key
        // "syncDataInfo", e.g. {"syncDataInfo":{...}}.
        String filePath = new File(SyncDataUtils.getSyncPath(), SYNC_DATA_INFO_PATH).getAbsolutePath();
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(SyncDataUtils.SYNC_DATA_INFO, gson.toJsonTree(syncDataInfo));
        // try-with-resources closes the writer before zipping, so the zip reads the fully written
        // file.
        try(FileWriter writer = new FileWriter(filePath)) {
            // 将JsonObject写入文件
            gson.toJson(jsonObject, writer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The zip sits next to the JSON, e.g. .../syncData/syncDataInfo.json.zip; either
        // IOException returns null, which resetSyncDataInfo treats as failure.
        String zipPath = filePath + ".zip";
        try {
            FileUtils.zip(filePath, zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return zipPath;
    }
}

/*
 * Wraps one lazily created OSS client for uploading and downloading bucket objects. init() builds
 * the client on a background thread from the STS credential server and the endpoint in OSSConfig,
 * and records a date string that generated keys use as a folder. The upload methods build object
 * keys and pass them to uploadFile, which reports through IOSSListener. The download methods go
 * through one of two downloadFile overloads; each reads the whole object into memory and then
 * writes it to a local path. Until the background thread has assigned the client, uploads call
 * onFail at once and downloads return null without calling their listener.
 */
package com.mibenia.duang.data.oss;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mibenia.duang.core.AppModel;
import com.mibenia.duang.util.TimeUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文 件 名: OSSUtils
 * 描   述: oss上传下载文件
 * 下载时需要设置请求头的“Accept-Encoding”的值为“identity”，否则会引起crc的报错。
 */
public class OSSUtils {

    /**
     * Stays null until the thread started in initOSSClient assigns it; uploadFile and both
     * downloadFile overloads check it before use.
     */
    private OSS ossClient;
    /**
     * 上传文件目录时间
     */
    private String time;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance() call, without
     * explicit locking.
     */
    private static class LazyHolder {
        private static final OSSUtils INSTANCE = new OSSUtils();
    }

    /**
     * Private, so getInstance() is the only way to reach the shared instance.
     */
    private OSSUtils() {

    }

    public static OSSUtils getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Callers need to run this before any upload or download, because those return without a task
     * while the client is null.
     */
    public void init() {
        initOSSClient();
    }

    private void initOSSClient() {
        // Once a client exists this returns early, so repeated init calls keep the first client
        // and the first recorded date.
        if (ossClient != null) {
            return;
        }

        // The date is taken on the calling thread and kept for the life of the instance, so every
        // key generated later uses the folder of the day init ran.
        time = TimeUtils.getTime(TimeUtils.getCurrentTimeInLong(), TimeUtils.DEFAULT_DATE_FORMAT_4);

        // The client is built off the caller's thread, and init returns before ossClient is set,
        // so an upload issued right after init can still see null and fail.
        Thread thread = new Thread(() -> {
            OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(OSSConfig.OSS_STS_SERVER);
            // An endpoint given as an address (the setting pointing at this machine) needs the
            // host of the requests; for a named endpoint the SDK takes the name.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setIpWithHeader(java.net.URI.create(OSSConfig.OSS_ENDPOINT).getHost());
            ossClient = new OSSClient(AppModel.getApplicationContext(), OSSConfig.OSS_ENDPOINT, credentialProvider, conf);
        });
        thread.start();
    }

    /**
     * Computes the date on demand if init never ran, so the key builders still get a folder name.
     */
    public String getTime() {
        if (TextUtils.isEmpty(time)) {
            time = TimeUtils.getTime(TimeUtils.getCurrentTimeInLong(), TimeUtils.DEFAULT_DATE_FORMAT_4);
        }
        return time;
    }

    /**
     * 上传头像图片
     *
     * @param uuid
     * @param filePath
     * @param uploadFileListener
     * @return
     */
    public OSSAsyncTask uploadAvatar(String uuid, String filePath, IOSSListener uploadFileListener) {
        // Builds readingnote/<date>/<uuid>/avatar/<millis>.jpg; for uuid u1 at millisecond
        // 1700000000000 this gives readingnote/<date>/u1/avatar/1700000000000.jpg. The bucket name
        // is repeated as the first path segment inside the bucket.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(OSSConfig.BUCKET_NAME)
                .append(File.separator)
                .append(getTime())
                .append(File.separator)
                .append(uuid)
                .append(OSSConfig.OSS_AVATAR)
                .append(TimeUtils.getCurrentTimeInLong())
                .append(OSSConfig.OSS_JPG_STF);
        String objectKey = stringBuilder.toString();
        // The listener receives the public URL, OSS_PRE followed by the key, not the bare key.
        return uploadFile(objectKey, filePath, OSSConfig.OSS_PRE + objectKey, uploadFileListener);
    }

    /**
     * 上传图片
     *
     * @param filePath
     * @param uploadFileListener
     * @return
     */
    public OSSAsyncTask uploadPic(String filePath, IOSSListener uploadFileListener) {
        StringBuilder stringBuilder = new StringBuilder();
        // The key is readingnote/<date>/bookcover/<millis>.jpg, with no per-user segment.
        stringBuilder.append(OSSConfig.BUCKET_NAME)
                .append(File.separator)
                .append(getTime())
                .append(OSSConfig.BOOK_COVER_PATH)
                .append(TimeUtils.getCurrentTimeInLong())
                .append(OSSConfig.OSS_JPG_STF);
        String objectKey = stringBuilder.toString();
        return uploadFile(objectKey, filePath, OSSConfig.OSS_PRE + objectKey, uploadFileListener);
    }

    /**
     * 上传备份文件
     *
     * @param uuid
     * @param filePath
     * @param uploadFileListener
     * @return
     */
    public OSSAsyncTask uploadBackUpFile(String uuid, String filePath, IOSSListener uploadFileListener) {
        StringBuilder stringBuilder = new StringBuilder();
        // The key is readingnote/<date>/<uuid>/backupfile/<millis>.json.
        stringBuilder.append(OSSConfig.BUCKET_NAME)
                .append(File.separator)
                .append(getTime())
                .append(File.separator)
                .append(uuid)
                .append(OSSConfig.OSS_BACKUP)
                .append(TimeUtils.getCurrentTimeInLong())
                .append(OSSConfig.OSS_BACKUP_FILE_STF);

        String objectKey = stringBuilder.toString();
        // Unlike the image uploads, this passes the bare object key to the listener, which is the
        // form downLoadBackUpFile expects.
        return uploadFile(objectKey, filePath, objectKey, uploadFileListener);
    }

    /**
     * 上传同步数据文件
     *
     * @param objectKey
     * @param filePath
     * @param uploadFileListener
     * @return
     */
    public OSSAsyncTask uploadSyncDataInfoFile(String objectKey, String filePath, IOSSListener uploadFileListener) {
        // The caller supplies the full key, and the listener gets it back unchanged.
        return uploadFile(objectKey, filePath, objectKey, uploadFileListener);
    }

    /**
     * 上传同步数据文件
     *
     * @param objectKey
     * @param filePath
     * @param uploadFileListener
     * @return
     */
    public OSSAsyncTask uploadSyncDataFile(String objectKey, String filePath, IOSSListener uploadFileListener) {
        return uploadFile(objectKey, filePath, objectKey, uploadFileListener);
    }

    /**
     * Starts an asynchronous put of the local file and returns its task. resulPath is the value
     * that onSuccess hands to the listener. The listener is called on every path without a null
     * check, so it must not be null.
     */
    private OSSAsyncTask uploadFile(String objectKey, String filePath, String resulPath, IOSSListener uploadFileListener) {
        // Fails at once, with no task, while the client is not yet built.
        if (ossClient == null) {
            uploadFileListener.onFail();
            return null;
        }
        PutObjectRequest request = new PutObjectRequest(OSSConfig.BUCKET_NAME, objectKey, filePath);
        // Progress is only logged; listeners never receive progress events.
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The returned task lets the caller cancel or wait, but the outcome is reported only
        // through this callback.
        OSSAsyncTask task = ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                uploadFileListener.onSuccess(resulPath);
            }

            // Either exception may be null. Both are only logged, and the listener gets a bare
            // onFail with no error detail.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }

                uploadFileListener.onFail();
            }
        });


        return task;
    }

    /**
     * 下载备份文件
     *
     * @param objectKey
     * @param saveFilePath
     * @param downLoadFileListener
     * @return
     */
    public OSSAsyncTask downLoadBackUpFile(String objectKey, String saveFilePath, IOSSListener downLoadFileListener) {
        // Routes to the IOSSListener overload, which waits for the transfer to finish, so the
        // caller's thread is held for the whole download.
        return downloadFile(objectKey, saveFilePath, downLoadFileListener);
    }

    /**
     * 下载同步信息文件
     *
     * @param objectKey
     * @param saveFilePath
     * @param downLoadFileListener
     * @return
     */
    public OSSAsyncTask downLoadSyncDataInfoFile(String objectKey, String saveFilePath, IOSSDownloadFileListener downLoadFileListener) {
        // Routes to the non-blocking overload, which reports service errors and client errors
        // separately through onError.
        return downloadFile(objectKey, saveFilePath, downLoadFileListener);
    }

    /**
     * The whole object is buffered in memory and then written to disk in one call, so memory use
     * grows with the object's size.
     */
    private OSSAsyncTask downloadFile(String objectKey, String saveFilePath, IOSSDownloadFileListener downLoadFileListener) {
        // Returns null without notifying the listener, so a caller that waits only on the listener
        // gets no callback while the client is unbuilt.
        if (ossClient == null) {
            return null;
        }
        // 构造下载文件请求。
        GetObjectRequest get = new GetObjectRequest(OSSConfig.BUCKET_NAME, objectKey);
        Map<String, String> header = new HashMap<>(1);
        header.put("Accept-Encoding", "identity");
        get.setRequestHeaders(header);
        OSSAsyncTask task = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                try {
                    long length = result.getContentLength();
                    // The buffer is sized from the reported content length; a length of 0 yields
                    // an empty array and an empty file. A negative size after the int cast makes
                    // the array allocation throw, which the catch below reports as onFail.
                    byte[] buffer = new byte[(int) length];
                    // readFully repeats read() until the buffer is full. A stream that ends first
                    // throws EOFException and fails the download.
                    try (DataInputStream in = new DataInputStream(result.getObjectContent())) {
                        in.readFully(buffer);
                    }
                    File file = new File(saveFilePath);
                    // Missing parent directories are created; the FileOutputStream below creates
                    // or truncates the file itself. A path with no parent makes getParentFile()
                    // return null, which throws and ends in onFail.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                        if (file.exists()) {
                            file.createNewFile();
                        }
                    }
                    try (FileOutputStream fout = new FileOutputStream(saveFilePath)) {
                        fout.write(buffer);
                    }
                } catch (Exception e) {
                    // Any read or write failure reports onFail and skips onSuccess.
                    if (downLoadFileListener != null) {
                        downLoadFileListener.onFail();
                    }
                    return;
                }
                if (downLoadFileListener != null) {
                    downLoadFileListener.onSuccess(saveFilePath);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (downLoadFileListener != null) {
                    if (serviceException != null) {
                        // 服务异常
                        String errorCode = serviceException.getErrorCode();
                        String errorMessage = serviceException.getRawMessage();
                        Log.e("ErrorCode", errorCode);
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", errorMessage);
                        downLoadFileListener.onError(errorCode, errorMessage);
                    } else {
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            downLoadFileListener.onError("ClientException", clientExcepion.getMessage());
                        } else {
                            downLoadFileListener.onFail();
                        }
                    }
                }
            }
        });
        return task;
    }


    /**
     * Buffers and writes the file the same way as the other overload, but every failure collapses
     * to onFail, and this overload waits for completion.
     */
    private OSSAsyncTask downloadFile(String objectKey, String saveFilePath, IOSSListener downLoadFileListener) {
        if (ossClient == null) {
            return null;
        }
        // 构造下载文件请求。
        GetObjectRequest get = new GetObjectRequest(OSSConfig.BUCKET_NAME, objectKey);
        Map<String, String> header = new HashMap<>(1);
        header.put("Accept-Encoding", "identity");
        get.setRequestHeaders(header);
        OSSAsyncTask task = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                try {
                    long length = result.getContentLength();
                    byte[] buffer = new byte[(int) length];
                    try (DataInputStream in = new DataInputStream(result.getObjectContent())) {
                        in.readFully(buffer);
                    }
                    File file = new File(saveFilePath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                        if (file.exists()) {
                            file.createNewFile();
                        }
                    }
                    try (FileOutputStream fout = new FileOutputStream(saveFilePath)) {
                        fout.write(buffer);
                    }
                } catch (Exception e) {
                    if (downLoadFileListener != null) {
                        downLoadFileListener.onFail();
                    }
                    return;
                }
                if (downLoadFileListener != null) {
                    downLoadFileListener.onSuccess(saveFilePath);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (downLoadFileListener != null) {
                    downLoadFileListener.onFail();
                }
            }
        });
        // Blocks the calling thread until the request finishes, which makes downLoadBackUpFile
        // synchronous for its caller.
        task.waitUntilFinished();
        return task;
    }


    /**
     * Used for uploads and for the waiting download. Depending on the method, onSuccess receives a
     * public URL, an object key or a local file path.
     */
    public interface IOSSListener {

        void onSuccess(String filePath);

        void onFail();

    }

    /**
     * Used by downLoadSyncDataInfoFile; onError carries either a service error code and message,
     * or "ClientException" with the exception message.
     */
    public interface IOSSDownloadFileListener {

        void onSuccess(String filePath);

        void onError(String errorCode, String errorMessage);

        void onFail();

    }
}

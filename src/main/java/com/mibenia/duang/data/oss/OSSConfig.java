/*
 * Holds the constants that the OSS upload and download helpers build requests from: the
 * credential-server and endpoint addresses, which the oss.sts.server and oss.endpoint system
 * properties can override, plus the bucket name, the public URL prefix, and the folder and suffix
 * pieces that are joined into object keys.
 */
package com.mibenia.duang.data.oss;

public class OSSConfig {

    /**
     * The property is read once, when the class initializes, so setting it later has no effect.
     */
    public static final String OSS_STS_SERVER = System.getProperty("oss.sts.server", "https://sts.example/oss/");

    public static final String OSS_ENDPOINT = System.getProperty("oss.endpoint", "http://oss.example");
    /**
     * 返回文件路径的前缀（资源相对路径）
     */
    public static final String OSS_PRE = "https://oss.example/";

    // Bucket名称
    public static final String BUCKET_NAME = "readingnote";
    public static final String OSS_APP = "jishiben";

    public static final String OSS_SMALLDAILY_PRE = "readingnote/bookcover/";

    /**
     * 图片路径
     */
    public static final String BOOK_COVER_PATH = "/bookcover/";

    /**
     * 图片文件后缀
     */
    public static final String OSS_JPG_STF = ".jpg";

    /**
     * 个人头像
     */
    public static final String OSS_AVATAR = "/avatar/";

    /**
     * 备份文件目录
     */
    public static final String OSS_BACKUP = "/backupfile/";

    /**
     * 备份文件后缀
     */
    public static final String OSS_BACKUP_FILE_STF = ".json";


    /**
     * 同步数据存储上传文件
     */
    public static final String OSS_SYNC_DATA = "syncdata";

}

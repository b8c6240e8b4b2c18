package com.mibenia.duang.bean;

/**
 * A local backup file (before Android 10, in the backup folder of the shared storage).
 */
public class LocalFileBackUp {
    public String fileName;
    public String filePath;
}

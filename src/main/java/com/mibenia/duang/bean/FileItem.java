package com.mibenia.duang.bean;

/**
 * A local backup file in the media store (Android 10 and later): its id, name, size and the time
 * it was added, in seconds.
 */
public class FileItem {
    public long id;
    public String name;
    public long size;
    public long time;

    public FileItem(long id, String name, long size, long time) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.time = time;
    }
}

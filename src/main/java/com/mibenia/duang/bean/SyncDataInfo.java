/*
 * Serializable record of the result of a data sync, holding the version and file name of a full
 * sync and of an incremental one, the previous full version and incremental file, and the time of
 * the first full sync. Numbers start at -1 and names at the empty string, so a new instance reads
 * as "nothing synced yet".
 */
package com.mibenia.duang.bean;

import java.io.Serializable;

/**
 * 同步结果记录对象
 */
public class SyncDataInfo implements Serializable {
    /**
     * Kept fixed so saved instances still deserialize after the class changes. Changing it makes
     * old serialized copies fail to load.
     */
    private static final long serialVersionUID = -1796488510487573259L;
    private int fullVersion = -1;
    private String fullFile = "";
    private int increVersion = -1;
    private String increFile = "";
    private int preFullVersion = -1;
    private String preIncreFile = "";
    /**
     * Keeps the -1 "unset" convention, unlike a 0 timestamp, which would be a real instant.
     */
    private long firstFullTimestamp = -1;

    public int getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(int fullVersion) {
        this.fullVersion = fullVersion;
    }

    public String getFullFile() {
        return fullFile;
    }

    public void setFullFile(String fullFile) {
        this.fullFile = fullFile;
    }

    public int getIncreVersion() {
        return increVersion;
    }

    public void setIncreVersion(int increVersion) {
        this.increVersion = increVersion;
    }

    public String getIncreFile() {
        return increFile;
    }

    public void setIncreFile(String increFile) {
        this.increFile = increFile;
    }

    public int getPreFullVersion() {
        return preFullVersion;
    }

    public void setPreFullVersion(int preFullVersion) {
        this.preFullVersion = preFullVersion;
    }

    public String getPreIncreFile() {
        return preIncreFile;
    }

    public void setPreIncreFile(String preIncreFile) {
        this.preIncreFile = preIncreFile;
    }

    public long getFirstFullTimestamp() {
        return firstFullTimestamp;
    }

    public void setFirstFullTimestamp(long firstFullTimestamp) {
        this.firstFullTimestamp = firstFullTimestamp;
    }
}

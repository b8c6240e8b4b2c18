/*
 * Event wrapping one SyncDataInfo, which the constructor stores in a public field.
 */
package com.mibenia.duang.event.async;

import com.mibenia.duang.bean.SyncDataInfo;

//事件信息，有更新请广播外抛
public class EventAsyncInfo {

    public SyncDataInfo syncDataInfo;

    public EventAsyncInfo(SyncDataInfo syncDataInfo) {
        this.syncDataInfo = syncDataInfo;
    }
}

package com.mibenia.duang.bean.pay;

import java.util.List;

/**
 * The VIP offers of the pay server.
 */
public class GoodsInfo {
    private List<ItemInfo> itemInfoList;

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }
}

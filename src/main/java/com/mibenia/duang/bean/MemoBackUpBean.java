package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * A backup of a user's data in the cloud: the uploaded JSON file.
 */
public class MemoBackUpBean extends BmobObject {
    private BmobFile backUpFile;
    private MemoUserBean memoUser;

    public BmobFile getBackUpFile() {
        return backUpFile;
    }

    public void setBackUpFile(BmobFile backUpFile) {
        this.backUpFile = backUpFile;
    }

    public MemoUserBean getMemoUser() {
        return memoUser;
    }

    public void setMemoUser(MemoUserBean memoUser) {
        this.memoUser = memoUser;
    }
}

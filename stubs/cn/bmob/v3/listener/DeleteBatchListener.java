// Stand-in for the Bmob SDK (cn.bmob.v3): the callback of deleting files, with the URLs that failed.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DeleteBatchListener {
    public abstract void done(String[] failUrls, BmobException e);
}

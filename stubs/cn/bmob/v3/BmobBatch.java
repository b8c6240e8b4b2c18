// Stand-in for the Bmob SDK (cn.bmob.v3): several requests sent as one.
package cn.bmob.v3;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListListener;

/**
 * doBatch removes each queued object locally, and a row that is already gone yields a failed
 * BatchResult, not an error.
 */
public class BmobBatch {
    private final List<BmobObject> deletes = new ArrayList<>();

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        deletes.addAll(objects);
        return this;
    }

    public void doBatch(final QueryListListener<BatchResult> listener) {
        Bmob.run(new Bmob.Request<List<BatchResult>>() {
            @Override
            public List<BatchResult> run() {
                List<BatchResult> results = new ArrayList<>();
                for (BmobObject object : deletes) {
                    results.add(new BatchResult(object.remove()));
                }
                return results;
            }
        }, new Bmob.Callback<List<BatchResult>>() {
            @Override
            public void done(List<BatchResult> result, BmobException e) {
                listener.done(result, e);
            }
        });
    }
}

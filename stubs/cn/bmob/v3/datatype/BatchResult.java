// Stand-in for the Bmob SDK (cn.bmob.v3): the outcome of one request of a batch.
package cn.bmob.v3.datatype;

public class BatchResult {
    private final boolean success;

    public BatchResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

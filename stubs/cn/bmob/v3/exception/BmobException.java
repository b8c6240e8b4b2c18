// Stand-in for the Bmob SDK (cn.bmob.v3), the cloud backend of accounts, objects and files, which
// no registry serves: the error of a request.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

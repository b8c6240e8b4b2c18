// Stand-in for Baidu's speech recognition SDK: a listener that would report the recogniser's
// status to a Handler; the stand-in passes the final result on when a Handler is given.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

public class MessageStatusRecogListener implements IRecogListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        if (handler != null && results.length > 0) {
            handler.obtainMessage(0, results[0]).sendToTarget();
        }
    }
}

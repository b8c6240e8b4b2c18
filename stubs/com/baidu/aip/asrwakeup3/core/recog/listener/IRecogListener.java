// Stand-in for Baidu's speech recognition SDK (its demo core), which listens to a microphone, a
// device: the listener of recognition events.
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
    /** The final result of one recognition, best candidate first. */
    void onAsrFinalResult(String[] results);
}

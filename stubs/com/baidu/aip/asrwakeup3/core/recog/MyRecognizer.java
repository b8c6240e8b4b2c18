// Stand-in for Baidu's speech recognition SDK: the recogniser. The microphone is a device that is
// not rebuilt here; this stand-in only carries the listener that the dialog reports to.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

public class MyRecognizer {
    private IRecogListener eventListener;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.eventListener = listener;
    }

    public void setEventListener(IRecogListener listener) {
        this.eventListener = listener;
    }

    public IRecogListener getEventListener() {
        return eventListener;
    }

    public void release() {
        eventListener = null;
    }
}

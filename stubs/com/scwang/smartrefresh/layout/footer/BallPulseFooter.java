// Stand-in for SmartRefreshLayout 1.1's footer: shown under the list while more is loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BallPulseFooter extends TextView {

    public BallPulseFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("● ● ●");
    }

    public BallPulseFooter setAnimatingColor(int color) {
        setTextColor(color);
        return this;
    }
}

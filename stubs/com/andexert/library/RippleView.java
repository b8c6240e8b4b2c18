// Stand-in for the ripple effect library that LolliPin's keyboard uses (its fork is not served).
// It draws no ripple: when the button it sits in is released after a press, it tells its listener
// that the ripple has ended, which is when LolliPin checks the code typed so far.
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private RippleAnimationListener listener;
    private boolean wasPressed;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (wasPressed && !pressed && listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRippleAnimationEnd();
                }
            });
        }
        wasPressed = pressed;
    }
}

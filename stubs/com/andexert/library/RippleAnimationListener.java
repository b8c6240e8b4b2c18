// Stand-in for the ripple effect library that LolliPin's keyboard uses (its fork is not served):
// told when a button's ripple has finished.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}

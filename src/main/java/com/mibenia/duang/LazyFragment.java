package com.mibenia.duang;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A fragment that makes its view only when it is first shown (a page of a ViewPager that the user
 * turns to): until then it holds an empty frame.
 */
public abstract class LazyFragment extends BaseFragment {
    private FrameLayout frame;
    private Bundle savedState;
    private boolean created;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        created = false;
        frame = new FrameLayout(getActivity());
        super.setContentView(frame);
        if (getUserVisibleHint()) {
            create();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && frame != null && !created) {
            create();
        }
    }

    private void create() {
        created = true;
        onCreateViewLazy(savedState);
    }

    /**
     * Makes the view; setContentView puts it in the frame.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(View view) {
        if (frame == null || view == frame) {
            super.setContentView(view);
        } else {
            frame.removeAllViews();
            frame.addView(view);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return frame != null ? frame.findViewById(id) : super.findViewById(id);
    }
}

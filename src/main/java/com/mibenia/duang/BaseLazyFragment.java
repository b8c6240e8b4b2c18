/*
 * Lazy fragment base that, once LazyFragment calls onCreateViewLazy, inflates the layout from
 * getLayoutId and then runs initView and initData in that order. isFragmentShow combines this
 * fragment's user-visible hint with its parent's.
 */
package com.mibenia.duang;

import android.os.Bundle;

abstract public class BaseLazyFragment extends LazyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Must come before initView so that lookups there see the inflated views.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract int getLayoutId();

    /**
     * 该Fragment及父Fragment是否可见
     *
     * @return 是否可见
     */
    protected boolean isFragmentShow() {
        // Only the direct parent is checked: a visible child inside a hidden parent gives false,
        // and a visible child with no parent gives true.
        if (getUserVisibleHint()) {
            if (getParentFragment() != null) {
                return getParentFragment().getUserVisibleHint();
            } else {
                return true;
            }
        }
        return false;
    }


}

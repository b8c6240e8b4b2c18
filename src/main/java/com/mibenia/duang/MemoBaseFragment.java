package com.mibenia.duang;

/**
 * The base of the app's lazily made fragments: a fragment gives its layout, then sets up its
 * views (initView) and fills them (initData).
 */
public abstract class MemoBaseFragment extends BaseLazyFragment {

    @Override
    public void onBeforeInit() {
    }
}

/*
 * Base fragment that lets subclasses supply their root view through setContentView instead of
 * returning it from onCreateView. onCreate caches the host activity, its application context and a
 * PreferenceManager, then calls the abstract onBeforeInit hook. onCreateView stores the inflater
 * and container, then runs the one-argument onCreateView hook, where a subclass calls
 * setContentView, and returns whatever view was set. One reusable progress dialog is shown and
 * hidden through showDialog and dismissDialog.
 */
package com.mibenia.duang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.manager.PreferenceManager;

abstract public class BaseFragment extends Fragment {
    public FragmentActivity mActivity;
    public Context mContext;
    protected LayoutInflater mInflater;
    public PreferenceManager pm;

    private ViewGroup mContainer;
    private MaterialDialog loadingDialog;
    /**
     * fragment中的最外层view
     */
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The application context outlives this fragment's activity; mActivity is kept separately
        // for UI work such as building the dialog.
        mContext = getActivity().getApplicationContext();
        pm = new PreferenceManager(mActivity);
        // Runs after mActivity, mContext and pm are set, so subclasses may use all three in
        // onBeforeInit.
        onBeforeInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Kept so setContentView(int) can inflate with the real parent's layout params.
        mContainer = container;
        // Hook where a subclass calls setContentView; contentView is read right after it returns.
        onCreateView(savedInstanceState);
        // return view base contentView,如果为空，则相当于执行super.onCreateView(inflater, container, savedInstanceState)
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    /**
     * Empty by default, which leaves contentView null so the superclass's view is returned
     * instead.
     */
    protected void onCreateView(Bundle savedInstanceState) {

    }

    /**
     * 调用setContentView才有效
     *
     * @param layoutId fragment layout
     */
    public void setContentView(int layoutId) {
        // Needs mInflater, so it only works from onCreateView onward; the layout's root must be a
        // ViewGroup or the cast throws. Passing false takes the container's layout params but
        // leaves attaching to the fragment manager.
        setContentView((ViewGroup) mInflater.inflate(layoutId, mContainer, false));
    }

    /**
     * 调用setContentView才有效
     *
     * @param view fragment layout
     */
    public void setContentView(View view) {
        // Only takes effect if called before onCreateView returns, since that is when contentView
        // is handed back.
        contentView = view;
    }

    /**
     * 用户设置的contentview
     *
     * @return this fragment's root view
     */
    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Before a content view is set every lookup yields null; the cast to T is unchecked, so a
        // mismatched type fails at the caller's assignment.
        if (contentView != null) {
            return (T) contentView.findViewById(id);
        }
        return null;
    }

    public abstract void onBeforeInit();

    /**
     * 显示对话框
     *
     * @param msg      对话框内容
     * @param isCancel 是否允许取消
     */
    protected void showDialog(String msg, boolean isCancel) {
        // One dialog serves all calls; later calls only swap the text and the cancelable flag.
        if (loadingDialog != null) {
            loadingDialog.setContent(msg);
            loadingDialog.setCancelable(isCancel);
            loadingDialog.show();
        } else {
            // The first call builds an indeterminate progress dialog (progress(true, 0)) and shows
            // it at once.
            loadingDialog = new MaterialDialog.Builder(mActivity)
                    .content(msg)
                    .progress(true, 0)
                    .show();
            loadingDialog.setCancelable(isCancel);
        }
    }

    /**
     * 隐藏对话框
     */
    protected void dismissDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}

/*
 * Shows a dialog offering two payment choices and reports the user's pick to a registered
 * callback. onCreateDialog inflates the layout and routes clicks on the close, ali and wechat
 * views to onClick. onClick calls the matching callback method if a listener is set, then
 * dismisses the dialog in every case.
 */
package com.mibenia.duang.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mibenia.duang.R;

/**
 * 支付方式对话框
 */
public class PayTypeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by setOnLoginListener and cleared in onDestroy; while it is null, taps still dismiss the
     * dialog but notify no one.
     */
    private OnLoginListener mOnLoginListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the dialog content
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);
        // The close view has no branch in onClick, so tapping it only reaches the dismiss call.
        v.findViewById(R.id.close).setOnClickListener(this);

        v.findViewById(R.id.ali).setOnClickListener(this);
        v.findViewById(R.id.wechat).setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ali) {
            if (mOnLoginListener != null) {
                mOnLoginListener.onAliPay();
            }
        } else if (id == R.id.wechat) {
            if (mOnLoginListener != null) {
                mOnLoginListener.onWeChatPay();
            }
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        mOnLoginListener = null;
        super.onDestroy();
    }

    public interface OnLoginListener {
        void onAliPay();

        void onWeChatPay();
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        mOnLoginListener = loginListener;
    }

}

/*
 * Callback that receives the code string a user entered.
 */
package com.mibenia.duang.callback;

public interface OnBuyVipListener {
    void onCodeEnter(String code);
}

// Stand-in for Ping++ (com.pingplusplus.android), a payment service, which is billing: this
// stand-in never takes a payment. As Ping++ does, it starts its payment screen for the result
// REQUEST_CODE_PAYMENT; that screen answers "fail" (see PaymentActivity).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x0000200;

    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge), REQUEST_CODE_PAYMENT);
    }
}

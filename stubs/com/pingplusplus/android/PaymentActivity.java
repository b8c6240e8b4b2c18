// Stand-in for Ping++'s payment screen (see Pingpp): no payment channel is available, so it
// answers at once with the result "fail".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail").putExtra("error_msg", "no payment channel available"));
        finish();
    }
}

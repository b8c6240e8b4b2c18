/*
 * Turns a number typed by the user into a short code and shows it in a toast. The button handler
 * parses the trimmed text, shows a prompt for non-integers, and passes the value to getCode.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DuangOpenCodeGetActivity extends BaseActivity {

    private EditText editText;
    private Button btnGet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencode_get);
        editText = findViewById(R.id.et_edit);
        btnGet = findViewById(R.id.btn_get);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int key;
                try {
                    // Empty text and values outside int range also raise NumberFormatException
                    // here.
                    key = Integer.parseInt(editText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(DuangOpenCodeGetActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                String result = getCode(key);
                Toast.makeText(DuangOpenCodeGetActivity.this, result, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Each remainder fills one decimal place, and none exceeds 6. For key 23: 1*1000 + 2*100 +
     * 3*10 + 2 = 1232. For key 10 the leading place is 0, giving 103. A negative key gives
     * negative remainders, so -1 yields -1111.
     */
    private String getCode(int key) {
        return String.valueOf(key % 2 * 1000 + key % 3 * 100 + key % 5 * 10 + key % 7);
    }

}

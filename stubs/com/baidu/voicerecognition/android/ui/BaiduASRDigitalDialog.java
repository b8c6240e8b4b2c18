// Stand-in for Baidu's speech recognition dialog. Speech comes from a microphone, a device that is
// not rebuilt: this dialog takes the words typed into a plain field in place of speech and returns
// them as the SDK does, in the result extra "results" (best candidate first).
package com.baidu.voicerecognition.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends Activity {
    private static DigitalDialogInput input;

    public static void setInput(DigitalDialogInput dialogInput) {
        input = dialogInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText words = new EditText(this);
        words.setHint("请说话（在此输入代替语音）");
        Button done = new Button(this);
        done.setText("说完了");
        layout.addView(words);
        layout.addView(done);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = words.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    setResult(RESULT_CANCELED);
                } else {
                    if (input != null) {
                        input.listener.onAsrFinalResult(new String[]{text});
                    }
                    ArrayList<String> results = new ArrayList<>();
                    results.add(text);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("results", results));
                }
                finish();
            }
        });
    }
}

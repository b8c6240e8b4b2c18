/*
 * Donation screen: it shows a layout under an action bar with an up arrow, and tapping the image
 * copies a fixed text to the clipboard and confirms with a toast. Pressing home finishes the
 * activity.
 */
package com.mibenia.duang;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

/**
 * 捐赠页面
 */
public class DuangDonateActivity extends BaseActivity {
    private ActionBar actionBar;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private ImageView ivZfb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, so the title and up arrow
        // are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("捐赠");
        }
        // Fetched once here and reused on each tap.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ivZfb = (ImageView) findViewById(R.id.iv_zfb);
        ivZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception is only printed; since the toast comes after the copy, a failed
                // copy shows no toast.
                try {
                    String text = "donor@example.com";
                    // The label "text" is only the clip's description; the copied content is the
                    // string above.
                    myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(DuangDonateActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // super still runs after finish, so the framework's default handling also sees the
            // item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}

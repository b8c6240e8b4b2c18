/*
 * Lets the user draw on a FreeDrawView with undo, redo and clear-all buttons, and the save menu
 * item writes the picture to a PNG in the app's "draw" directory. The result does not travel in
 * the result intent but in DrawDataBean's static fields. The caller starts the screen with
 * startForResult, waits for RESULT_OK, then reads the image path and the serialized draw state
 * from those fields. Passing that state back in on a later start restores the strokes for more
 * editing.
 */
package com.mibenia.duang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mibenia.duang.bean.DrawDataBean;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.rm.freedrawview.FreeDrawView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Drawing with a finger. Done saves the picture as PNG and hands its path and the drawing's state
 * back in DrawDataBean; a state passed in opens that drawing again.
 */
public class DuangDrawActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for a serialized drawing state.
     */
    private static final String DRAW_STATE = "drawState";
    private FreeDrawView freeDrawView;

    /**
     * drawState may be null or empty for a blank canvas; onCreate restores only a non-empty state.
     */
    public static void startForResult(Activity activity, int requestCode, String drawState) {
        Intent intent = new Intent(activity, DuangDrawActivity.class);
        intent.putExtra(DRAW_STATE, drawState);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        freeDrawView = findViewById(R.id.free_draw_view);
        String drawState = getIntent().getStringExtra(DRAW_STATE);
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (!TextUtils.isEmpty(drawState)) {
            freeDrawView.restoreDrawState(drawState);
        }
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_redo).setOnClickListener(this);
        findViewById(R.id.btn_clear_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_undo) {
            freeDrawView.undoLast();
        } else if (id == R.id.btn_redo) {
            freeDrawView.redoLast();
        } else if (id == R.id.btn_clear_all) {
            freeDrawView.clearDrawAndHistory();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    private void save() {
        // An undo count of zero is taken to mean an empty canvas: nothing is written and the
        // screen stays open.
        if (freeDrawView.getUndoCount() == 0) {
            ToastUtils.showToast(this, "还没有画任何内容");
            return;
        }
        // The millisecond timestamp in the name keeps repeated saves from overwriting one another.
        File file = new File(StorageUtils.getDirPath(this, "draw"), "draw_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on success and on failure; the quality of 100 has
        // no effect on lossless PNG output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            freeDrawView.getDrawBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            ToastUtils.showToast(this, "保存失败");
            return;
        }
        // The static fields are filled before setResult and finish, so they are set by the time
        // the caller's onActivityResult runs.
        DrawDataBean.imagePath = file.getAbsolutePath();
        DrawDataBean.drawState = freeDrawView.getDrawState();
        setResult(RESULT_OK);
        finish();
    }
}

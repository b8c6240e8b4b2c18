package com.mibenia.duang.util.viewcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws a view (a list with all its rows, not only those on the screen) into a picture, saves it
 * in the app's cache and gives its content Uri, which another app may read.
 */
public class CaptureManager {

    public interface OnSaveResultListener {
        void onSaveResult(boolean isSuccess, String path, Uri uri);
    }

    private final View view;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private OnSaveResultListener listener;

    CaptureManager(View view) {
        this.view = view;
    }

    public CaptureManager asJPG() {
        format = Bitmap.CompressFormat.JPEG;
        return this;
    }

    public CaptureManager setOnSaveResultListener(OnSaveResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void save() {
        Context context = view.getContext();
        try {
            Bitmap bitmap = view instanceof RecyclerView ? drawList((RecyclerView) view) : draw(view);
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            File file = new File(dir, "capture_" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(format, 90, out);
            }
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            listener.onSaveResult(true, file.getAbsolutePath(), uri);
        } catch (Exception e) {
            listener.onSaveResult(false, null, null);
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private static Bitmap drawList(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int width = Math.max(1, list.getWidth());
        View[] rows = new View[adapter.getItemCount()];
        int height = 0;
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows[i] = holder.itemView;
            rows[i].measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rows[i].layout(0, 0, width, rows[i].getMeasuredHeight());
            height += rows[i].getMeasuredHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View row : rows) {
            row.draw(canvas);
            canvas.translate(0, row.getHeight());
        }
        return bitmap;
    }
}

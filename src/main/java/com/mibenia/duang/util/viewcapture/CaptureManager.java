/*
 * Captures a view as an image through a chain: ViewCapture.with creates the manager, asJPG and
 * setOnSaveResultListener set it up, and save starts the capture. A plain view is drawn at once at
 * its current size. For a RecyclerView, save instead creates a fresh row for every adapter item
 * and checks on the view's message queue until no Glide request inside them is running. Those rows
 * are then stacked into one tall bitmap. The file goes under the cache's share folder, and its Uri
 * comes from the FileProvider with the authority packageName.fileprovider.
 */
package com.mibenia.duang.util.viewcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;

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
    /**
     * Must be set before save, because write reports through it on both success and failure.
     */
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

    /**
     * The view's width at this call sizes the picture. Before layout it is zero, and the Math.max
     * calls turn that into one pixel.
     */
    public void save() {
        if (!(view instanceof RecyclerView)) {
            write(null);
            return;
        }
        final View[] rows = bindRows((RecyclerView) view);
        // Rows load their pictures (Glide) after they are bound: the list is drawn once none loads.
        view.post(new Runnable() {
            @Override
            public void run() {
                for (View row : rows) {
                    if (loading(row)) {
                        // Posts the same runnable again, so the check repeats every 50 ms until no
                        // row is loading.
                        view.postDelayed(this, 50);
                        return;
                    }
                }
                write(rows);
            }
        });
    }

    private void write(View[] rows) {
        Context context = view.getContext();
        try {
            // For a list, this runs in the posted runnable, so drawing and compressing happen on
            // the view's main thread.
            Bitmap bitmap = rows == null ? draw(view) : drawRows(rows, Math.max(1, view.getWidth()));
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            // Each capture gets a new file named from the current time in milliseconds. Earlier
            // captures remain in the folder.
            File file = new File(dir, "capture_" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 matters only for JPEG; PNG is lossless and ignores it.
                bitmap.compress(format, 90, out);
            }
            // The authority must match a FileProvider whose paths include this cache folder.
            // Otherwise this throws and the listener gets a failure.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            listener.onSaveResult(true, file.getAbsolutePath(), uri);
        } catch (Exception e) {
            // Any failure while drawing, writing or building the Uri is reported as false, with no
            // path and no Uri.
            listener.onSaveResult(false, null, null);
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white first, so areas the view leaves transparent come out white, also in a
        // JPEG, which has no alpha.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Creates and binds every row of the list. Each row is laid out before it is bound, so that an
     * image it loads knows its size and starts at once.
     */
    @SuppressWarnings("unchecked")
    private static View[] bindRows(RecyclerView list) {
        // Rows come straight from the adapter rather than the list's children, so every item is
        // included whether or not it is on screen. The holders are never attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        int width = Math.max(1, list.getWidth());
        View[] rows = new View[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // Asking the view type per position lets a list with mixed row layouts get the
            // matching holder for each item.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            rows[i] = holder.itemView;
            measure(rows[i], width);
            adapter.onBindViewHolder(holder, i);
        }
        return rows;
    }

    private static void measure(View row, int width) {
        // The width is fixed to the list's, and the unspecified height lets each row take the
        // height its content needs.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, width, row.getMeasuredHeight());
    }

    private static boolean loading(View view) {
        // Glide keeps its request on the target view under this tag. A request that is still
        // running means the image has not arrived.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        boolean loading = request instanceof Request && ((Request) request).isRunning();
        // Searches the children depth first and stops at the first view that is still loading.
        for (int i = 0; !loading && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            loading = loading(((ViewGroup) view).getChildAt(i));
        }
        return loading;
    }

    private static Bitmap drawRows(View[] rows, int width) {
        int height = 0;
        for (View row : rows) {
            // Measures again after binding, since loaded text and images can change a row's
            // height. For example, rows of 120 and 80 px give a bitmap 200 px tall.
            measure(row, width);
            height += row.getMeasuredHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View row : rows) {
            row.draw(canvas);
            // Moves the canvas down by the row's laid-out height, so the next row is drawn below
            // it.
            canvas.translate(0, row.getHeight());
        }
        return bitmap;
    }
}

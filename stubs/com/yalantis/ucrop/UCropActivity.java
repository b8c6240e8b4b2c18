// Stand-in for uCrop's crop screen (see UCrop): shows the picture; "完成" writes it, scaled down
// to the maximum size, to the destination and returns RESULT_OK with it; a failure returns
// UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT))) {
            bitmap = scale(BitmapFactory.decodeStream(in), intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
        } catch (Exception e) {
            fail(e);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        Button done = new Button(this);
        done.setText("完成");
        layout.addView(done);
        layout.addView(image);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static Bitmap scale(Bitmap source, int maxWidth, int maxHeight) throws Exception {
        if (source == null) {
            throw new Exception("无法读取图片");
        }
        float factor = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            factor = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        }
        if (factor == 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * factor)),
                Math.max(1, Math.round(source.getHeight() * factor)), true);
    }

    private void save() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_FORMAT) != null
                ? intent.getStringExtra(UCrop.EXTRA_FORMAT) : Bitmap.CompressFormat.JPEG.name());
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            bitmap.compress(format, intent.getIntExtra(UCrop.EXTRA_QUALITY, 90), out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        // Only the output Uri is returned here, unlike uCrop, whose result also carries the crop's
        // aspect ratio, width, height and offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        finish();
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}

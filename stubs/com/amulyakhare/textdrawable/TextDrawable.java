// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), which no registry serves:
// a round drawable of one colour with a text in its middle, made by builder().buildRound.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A fixed 48-pixel intrinsic size is set here; the library's builder leaves the size at -1
        // unless a width and height are given.
        setIntrinsicWidth(48);
        setIntrinsicHeight(48);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text != null && !text.isEmpty()) {
            textPaint.setTextSize(getBounds().height() / 2f);
            canvas.drawText(text, getBounds().centerX(), getBounds().centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}

// Stand-in for the FreeDrawView library (com.rm.freedrawview), which no registry serves: a view
// to draw on with a finger, with undo, redo, clear, and its strokes as a JSON state that can be
// restored to edit a drawing again.
package com.rm.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each finger stroke as a colour, a width and a flat list of points, and stores it with
 * Gson. A new stroke empties the redo list. Undo and redo move the last stroke from one list to
 * the other, and restoring a state also empties the redo list.
 */
public class FreeDrawView extends View {

    /** One stroke: its colour, width and points (x0, y0, x1, y1, ...). */
    static class Stroke {
        int color;
        float width;
        List<Float> points = new ArrayList<>();
    }

    private List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paintColor = Color.BLACK;
    private float paintWidth = 8f;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintWidthPx(float width) {
        paintWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                stroke.color = paintColor;
                stroke.width = paintWidth;
                strokes.add(stroke);
                undone.clear();
                addPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    addPoint(event);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(MotionEvent event) {
        List<Float> points = strokes.get(strokes.size() - 1).points;
        points.add(event.getX());
        points.add(event.getY());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            Path path = new Path();
            path.moveTo(stroke.points.get(0), stroke.points.get(1));
            for (int i = 2; i + 1 < stroke.points.size(); i += 2) {
                path.lineTo(stroke.points.get(i), stroke.points.get(i + 1));
            }
            if (stroke.points.size() == 2) {
                canvas.drawPoint(stroke.points.get(0), stroke.points.get(1), paint);
            } else {
                canvas.drawPath(path, paint);
            }
        }
    }

    public int getUndoCount() {
        return strokes.size();
    }

    public int getRedoCount() {
        return undone.size();
    }

    public void undoLast() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redoLast() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clearDrawAndHistory() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    public String getDrawState() {
        return new Gson().toJson(strokes);
    }

    public void restoreDrawState(String state) {
        List<Stroke> restored = new Gson().fromJson(state, new TypeToken<List<Stroke>>() {
        }.getType());
        strokes = restored != null ? restored : new ArrayList<Stroke>();
        undone.clear();
        invalidate();
    }

    /**
     * The drawing on a white background, at the size of the view.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}

// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), which no registry serves: a
// wheel of items, the selected one in the middle in its own colour. Dragging scrolls it; on
// release it settles on the nearest item and tells its OnItemSelectedListener. A cyclic wheel runs
// from its last item on to its first.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selected;
    private int visibleItemCount = 5;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private boolean cyclic;
    private float downY;
    private float offset;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
    }

    public void setData(List<?> data) {
        this.data = data;
        selected = Math.min(selected, Math.max(0, data.size() - 1));
        requestLayout();
        invalidate();
    }

    public List<?> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The body is empty, so the wheel is always drawn flat; the library's curved mode bends the
     * items as on a drum.
     */
    public void setCurved(boolean curved) {
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    private float itemHeight() {
        return paint.getTextSize() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (paint.getTextSize() * 5) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (itemHeight() * visibleItemCount));
    }

    private int wrap(int position) {
        if (data.isEmpty()) {
            return -1;
        }
        if (cyclic) {
            return ((position % data.size()) + data.size()) % data.size();
        }
        return position >= 0 && position < data.size() ? position : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        int shift = Math.round(-offset / h);
        float rest = offset + shift * h;
        int half = visibleItemCount / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            int position = wrap(selected + shift + i);
            if (position < 0) {
                continue;
            }
            paint.setColor(i == 0 ? selectedItemTextColor : itemTextColor);
            float y = getHeight() / 2f + i * h + rest - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            // On release the wheel jumps straight to its new item, with no fling and no easing
            // animation, unlike the library, which keeps scrolling and eases into place.
            case MotionEvent.ACTION_UP:
                offset = event.getY() - downY;
                int target = selected + Math.round(-offset / itemHeight());
                offset = 0;
                if (abs(event.getY() - downY) < itemHeight() / 2) {
                    target = selected + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                }
                int position = wrap(target);
                if (position < 0) {
                    position = target < 0 ? 0 : data.size() - 1;
                }
                selected = position;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float abs(float value) {
        return value < 0 ? -value : value;
    }
}

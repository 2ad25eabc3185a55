/*
 * Draws every choice as centred text in rows one fifth of the view's height, placed relative to
 * the selected row plus the drag offset. Touch moves add to the offset. When the finger lifts, the
 * offset is rounded to whole rows, the selection moves by that many rows and is clamped to the
 * data, the offset resets, and the listener gets the chosen item. setData resets the selection to
 * the middle index and clears any offset.
 */
package com.welverex.majiabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welverex.majiabao.home.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of choices: the one in the middle is selected. Dragging moves the wheel; when
 * the finger lifts it settles on the nearest choice and reports it. The middle choice of the data
 * is selected at first.
 */
public class PickerScrollView extends View {
    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Pickers> data = new ArrayList<>();
    private onSelectListener listener;
    private int selected;
    private float offset;
    private float lastY;

    public PickerScrollView(Context context) {
        super(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Pickers> data) {
        this.data = data;
        // Five items select index 2, four items also select index 2, and one item selects 0.
        selected = data.size() / 2;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Five rows fit in the view, with the middle one centred.
        return getHeight() / 5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A positive offset means a drag downward, which brings earlier items toward the
                // middle.
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A zero height gives no shift, which avoids dividing by zero before layout. With
                // 40 px rows, a drag of +90 rounds to 2, so the selection moves two items toward
                // the start of the list.
                int moved = rowHeight() == 0 ? 0 : Math.round(offset / rowHeight());
                // Clamping keeps the index inside the list. With empty data it ends at 0, and the
                // listener below is skipped.
                selected = Math.max(0, Math.min(data.size() - 1, selected - moved));
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            float y = getHeight() / 2f + (i - selected) * row + offset;
            // The selected item stays emphasised only while the drag is less than half a row away
            // from rest.
            boolean middle = i == selected && Math.abs(offset) < row / 2;
            paint.setTextSize(row * (middle ? 0.5f : 0.4f));
            paint.setColor(middle ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            // Adding a third of the text size moves the baseline down, so the text sits roughly
            // centred on y.
            canvas.drawText(data.get(i).getShowConetnt(), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }
}

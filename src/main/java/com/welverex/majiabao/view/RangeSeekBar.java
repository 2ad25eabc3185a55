/*
 * Maps ages 18 to 60 linearly onto the view's width minus one thumb radius at each end, which
 * keeps the thumb circles inside the view. On touch, the finger's x becomes a clamped age.
 * ACTION_DOWN picks the nearer thumb, and every DOWN, MOVE and UP moves that thumb and reports
 * both values. The values are floats and are not rounded to whole years.
 */
package com.welverex.majiabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range of ages, 18 to 60. The thumb nearer to the finger
 * follows it, the left one never passing the right one, and every move reports the range.
 */
public class RangeSeekBar extends View {
    public interface OnRangeChangedListener {
        void onRangeChanged(float leftValue, float rightValue);
    }

    private static final float MIN = 18;
    private static final float MAX = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener listener;
    private float left = MIN;
    private float right = MAX;
    private boolean draggingLeft;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float toX(float value) {
        // Width 300 and height 60 give a radius of 20 and a usable track of 260, so age 39 sits at
        // 20 + 0.5 × 260 = 150.
        return radius() + (value - MIN) / (MAX - MIN) * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        float value = MIN + (x - radius()) / (getWidth() - 2 * radius()) * (MAX - MIN);
        // Clamping keeps a finger past either end at 18 or 60.
        return Math.max(MIN, Math.min(MAX, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When the distances are equal, the left thumb is chosen.
                draggingLeft = Math.abs(value - left) <= Math.abs(value - right);
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft) {
                    // Each thumb is bounded by the other, so left never exceeds right; a thumb
                    // pushed past the other stops where the other one is.
                    left = Math.min(value, right);
                } else {
                    right = Math.max(value, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(left, right);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The track is half as thick as the thumb radius. The grey full track is drawn first so
        // that the pink selected range covers it.
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(toX(MIN), y, toX(MAX), y, paint);
        paint.setColor(Color.parseColor("#FF5A8C"));
        canvas.drawLine(toX(left), y, toX(right), y, paint);
        canvas.drawCircle(toX(left), y, radius(), paint);
        canvas.drawCircle(toX(right), y, radius(), paint);
    }
}

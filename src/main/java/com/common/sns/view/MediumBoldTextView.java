package com.common.sns.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose text is drawn medium bold: the glyphs are filled and outlined with a thin
 * stroke, heavier than regular and lighter than the font's bold.
 */
public class MediumBoldTextView extends AppCompatTextView {
    /** The outline width in pixels at density 1; scaled with the screen density. */
    private static final float STROKE_WIDTH = 0.6f;

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
        super.onDraw(canvas);
    }
}

package com.welverex.majiabao.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its listener and does not jump on its own to
 * a child that takes focus (a list filling in below, for example).
 */
public class NoAutoSlideScrollView extends ScrollView {
    public interface OnObservableScrollViewListener {
        void onObservableScrollViewListener(int l, int t, int oldl, int oldt);
    }

    private OnObservableScrollViewListener listener;

    public NoAutoSlideScrollView(Context context) {
        super(context);
    }

    public NoAutoSlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnObservableScrollViewListener(OnObservableScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onObservableScrollViewListener(l, t, oldl, oldt);
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}

package com.welverex.majiabao.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, and its height, from the change of the window's
 * visible height.
 */
public class SoftKeyBoardListener {
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** A change of the visible height smaller than this is not a keyboard. */
    private static final int KEYBOARD_MIN = 200;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = visible.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > KEYBOARD_MIN) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > KEYBOARD_MIN) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        });
    }
}

/*
 * Reads the screen size in pixels. getDeviceWh uses the resources' display metrics, and
 * getDisplayWidth uses the window's default display.
 */
package com.welverex.majiabao.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtils {
    /** The screen's width and height in pixels. */
    public static int[] getDeviceWh(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getMetrics reports the area available to the app, which can leave out system
        // bars, so it can differ from the resources' width.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}

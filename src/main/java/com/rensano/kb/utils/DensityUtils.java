package com.rensano.kb.utils;

import android.content.Context;

/**
 * Converts between pixels and density-independent pixels of the screen the context shows on.
 */
public class DensityUtils {
    private static DensityUtils instance;

    private DensityUtils() {
    }

    public static synchronized DensityUtils getInstance() {
        if (instance == null) {
            instance = new DensityUtils();
        }
        return instance;
    }

    /** The pixel length in dp, rounded to the nearest whole dp. */
    public int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}

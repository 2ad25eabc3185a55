/*
 * Converts dp to whole pixels by scaling with the display density and rounding half up: 10 dp at
 * density 2.75 gives (int)(27.5 + 0.5) = 28.
 */
package com.welverex.majiabao.utils;

import android.content.Context;

public class DpPxConversion {
    private static final DpPxConversion INSTANCE = new DpPxConversion();

    public static DpPxConversion getInstance() {
        return INSTANCE;
    }

    public int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Checks that the settings screen shows its title and that tapping the back icon finishes it at
 * once, so no wait is needed before the assertion.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VestSettingActivityTest extends StandInCase {
    @Test
    public void isTitledAndGoesBack() {
        VestSettingActivity activity = Robolectric.buildActivity(VestSettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

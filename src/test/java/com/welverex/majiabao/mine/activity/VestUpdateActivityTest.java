/*
 * Checks that saving a nickname made only of spaces raises the enter-nickname toast, sends no
 * update request and leaves the screen open. The spaces show that blank input counts as empty, not
 * just a zero-length field.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VestUpdateActivityTest extends StandInCase {
    @Test
    public void anEmptyNicknameIsNotSent() throws Exception {
        signIn("13800000001");
        VestUpdateActivity activity = Robolectric.buildActivity(VestUpdateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("   ");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // Settling before the count means a zero proves no update request was made, not merely
        // that none had been made yet.
        settle();
        assertEquals(0, calls("api/User.Info/update"));
        assertFalse(activity.isFinishing());
    }
}

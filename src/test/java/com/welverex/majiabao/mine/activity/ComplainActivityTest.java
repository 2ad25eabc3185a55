/*
 * Drives the complaint screen against the test server. Submitting with no reason only raises a
 * toast and leaves the screen open. Once a reason is typed, the same button files a complaint row
 * and closes the screen. The stored row is looked up under uid 1001, so this account must sign in
 * as that user.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ComplainActivityTest extends StandInCase {
    @Test
    public void reasonIsRequiredThenTheReportIsFiled() throws Exception {
        signIn("13800000001");
        // The toUid extra names the reported user, and it has to reach the server as to_uid for
        // the lookup at the end to match.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class).putExtra("toUid", "1006");
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_reason)).setText("发布广告");
        activity.findViewById(R.id.tv_submit).performClick();
        // Filing finishes later than the click, so the test waits for the screen to close before
        // querying the stored complaint.
        waitUntil(activity::isFinishing);
        assertNotNull(server.data.first("complaints", "uid", "1001", "to_uid", "1006", "content", "发布广告"));
    }
}

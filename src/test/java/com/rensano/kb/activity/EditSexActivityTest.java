/*
 * Checks the sex-editing screen: when signed in, the chosen sex is saved on the server and under
 * the "gender" preference, and the screen closes with a success toast; when not signed in, the
 * server's refusal is shown, the screen stays and no preference is written.
 */
package com.rensano.kb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.common.sns.utils.SharedPrefUtils;
import com.rensano.kb.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditSexActivityTest extends StandInCase {
    private EditSexActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSexActivity.class).putExtra("username", "晴天小雨");
        return Robolectric.buildActivity(EditSexActivity.class, intent).setup().get();
    }

    @Test
    public void pickedSexReachesServerAndIsStored() throws Exception {
        signIn("13800000001");
        EditSexActivity activity = open();
        activity.findViewById(R.id.imgV_men).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        // The save is answered on another thread, so the test waits for the screen to finish
        // instead of checking at once.
        waitUntil(activity::isFinishing);
        assertEquals("1", row("users", "1001").get("sex").getAsString());
        assertEquals("1", SharedPrefUtils.getInstance().getString("gender", null));
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRequestShowsServerMessageAndStays() {
        // This test never signs in, so the server refuses with its login prompt.
        EditSexActivity activity = open();
        activity.findViewById(R.id.imgV_women).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(SharedPrefUtils.getInstance().getString("gender", null));
    }
}

/*
 * Opens each of the five task target screens, checks its title and that back closes it, then
 * checks two screens' actions: sharing starts a chooser wrapping a send of the invitation text,
 * and the auth centre submits a certification for an account without one and shows the server's
 * refusal for one already certified.
 */
package com.rensano.kb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rensano.kb.R;
import com.welverex.majiabao.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskTargetActivitiesTest extends StandInCase {
    @Test
    public void eachOpensTitledAndGoesBack() {
        // A LinkedHashMap keeps the listed order, so the screens open one after another in that
        // order.
        Map<Class<? extends Activity>, String> titles = new LinkedHashMap<>();
        titles.put(ShareFriendActivity.class, "邀请好友");
        titles.put(MyAuthCenterActivity.class, "认证中心");
        titles.put(AddSayHiActivity.class, "文字招呼");
        titles.put(AddSayHiPicActivity.class, "图片招呼");
        titles.put(AddSayHiVoiceActivity.class, "语音招呼");
        for (Map.Entry<Class<? extends Activity>, String> screen : titles.entrySet()) {
            // Each screen is opened without signing in; the title and back button need no account.
            Activity activity = Robolectric.buildActivity(screen.getKey()).setup().get();
            assertEquals(screen.getValue(), ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
            activity.findViewById(R.id.iv_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shareOffersTheChooserWithTheInvitation() {
        ShareFriendActivity activity = Robolectric.buildActivity(ShareFriendActivity.class).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent itself in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_friend_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void authCenterStartsCertification() throws Exception {
        signIn("13800000001");
        MyAuthCenterActivity activity = Robolectric.buildActivity(MyAuthCenterActivity.class).setup().get();
        activity.findViewById(R.id.tv_start_auth).performClick();
        // Once the request is accepted the auth centre closes, leaving a certification with status
        // "0" on the server.
        waitUntil(activity::isFinishing);
        assertEquals("已提交认证，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.data.find("certifications", "uid", "1001").get("status").getAsString());

        // Signing in again within the test switches to 1003, whose certification has passed, so
        // the request is refused and the screen stays open.
        signIn("13800000003");
        MyAuthCenterActivity certified = Robolectric.buildActivity(MyAuthCenterActivity.class).setup().get();
        certified.findViewById(R.id.tv_start_auth).performClick();
        waitUntil(() -> "你已通过真人认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(certified.isFinishing());
    }
}

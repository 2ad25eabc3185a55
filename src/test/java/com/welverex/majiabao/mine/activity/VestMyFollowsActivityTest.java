/*
 * Covers the follow and fan lists. Following a user from their profile must put them first in my
 * follows list, and tapping that row opens their profile again. Another account's fans list shows
 * the single user who follows it. users() reads the list adapter of whichever activity is passed,
 * so both screens share it.
 */
package com.welverex.majiabao.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class VestMyFollowsActivityTest extends StandInCase {
    @SuppressWarnings("unchecked")
    private static List<UserInfoBean> users(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rcy_user);
        return ((BaseQuickAdapter<UserInfoBean, ?>) list.getAdapter()).getData();
    }

    @Test
    public void someoneFollowedOnTheirProfileIsInMyFollowsAndOpensFromThere() throws Exception {
        signIn("13800000001");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), PersonDataActivity.class).putExtra("user_uid", "1004");
        PersonDataActivity person = Robolectric.buildActivity(PersonDataActivity.class, profile).setup().get();
        TextView follow = person.findViewById(R.id.tv_person_follow);
        // The label must show the not-followed state before the click, otherwise the click would
        // unfollow.
        waitUntil(() -> follow.getText().toString().equals("＋ 关注"));
        follow.performClick();
        waitUntil(() -> follow.getText().toString().equals("已关注"));

        VestMyFollowsActivity follows = Robolectric.buildActivity(VestMyFollowsActivity.class).setup().get();
        // Three rows are expected once the new follow is in, with the newly followed user at the
        // top.
        waitUntil(() -> users(follows).size() == 3);
        assertEquals("夜跑的猫", users(follows).get(0).getNickname());
        assertEquals("我的关注", ((TextView) follows.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = follows.findViewById(R.id.rcy_user);
        // Idling lets the list lay out its rows, so the view holder at position 0 exists before it
        // is clicked.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(follows).getNextStartedActivity();
        assertEquals(PersonDataActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1004", opened.getStringExtra("user_uid"));
    }

    @Test
    public void myFansAreThoseWhoFollowMe() throws Exception {
        // A different account signs in here, and its fans list is expected to hold exactly one
        // follower, uid 1002.
        signIn("13800000004");
        VestMyFansActivity fans = Robolectric.buildActivity(VestMyFansActivity.class).setup().get();
        waitUntil(() -> !users(fans).isEmpty());
        assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, users(fans).size());
        assertEquals("1002", users(fans).get(0).getUid());
    }
}

/*
 * Tests two game dialogs on a bare AppCompatActivity with a signed-in user. The rule dialog asks
 * game/room/gameRule for its title and text, shows them and saves them under "rule_title" and
 * "rule_content" in SharedPrefUtils. When those keys already hold values it shows them without a
 * request, and a rule with empty content is neither shown nor saved. The history dialog shows the
 * lines it is given and closes.
 */
package com.welverex.sns.game.data.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.common.sns.utils.SharedPrefUtils;
import com.welverex.majiabao.StandInCase;
import com.welverex.sns.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

public class GameDialogsTest extends StandInCase {
    private AppCompatActivity activity;

    @Before
    public void open() throws Exception {
        signIn("13800000002");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Cleared after sign-in so the request counts cover only what the dialog sends.
        server.log.clear();
    }

    private static String text(RuleGameDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void ruleIsFetchedShownAndCached() {
        RuleGameDialog dialog = new RuleGameDialog(activity);
        dialog.show();
        // The rule arrives from the server asynchronously, so the test waits for text before
        // checking the title.
        waitUntil(() -> text(dialog, R.id.tv_game_rule).length() > 0);
        assertEquals("你画我猜", text(dialog, R.id.tv_game_hints));
        assertEquals("你画我猜", SharedPrefUtils.getInstance().getString("rule_title", ""));
        dialog.findViewById(R.id.tv_close).performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife take clicks again
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cachedRuleShowsWithoutRequest() {
        SharedPrefUtils.getInstance().putString("rule_title", "旧标题");
        SharedPrefUtils.getInstance().putString("rule_content", "旧规则");
        RuleGameDialog dialog = new RuleGameDialog(activity);
        // The text is read right after construction, without show(), so cached values reach the
        // view while the dialog is built.
        assertEquals("旧规则", text(dialog, R.id.tv_game_rule));
        settle(); // a request sent in the background would reach the server by now
        assertEquals(0, calls("game/room/gameRule"));
    }

    @Test
    public void ruleWithoutContentIsNeitherShownNorCached() {
        // The server's rule is given empty content before the dialog asks for it.
        server.data.tables.getAsJsonObject("game_rule").addProperty("content", "");
        RuleGameDialog dialog = new RuleGameDialog(activity);
        awaitCall("game/room/gameRule");
        // awaitCall shows the request went out, and settle lets its reply be handled before the
        // empty title and the unchanged cache are checked.
        settle();
        assertEquals("", text(dialog, R.id.tv_game_hints));
        assertEquals("", SharedPrefUtils.getInstance().getString("rule_title", ""));
    }

    @Test
    public void historyShowsGivenLinesAndCloses() {
        LiveGameHisDialog dialog = new LiveGameHisDialog(activity);
        dialog.show();
        // The history lines are handed over directly, with no server request.
        dialog.setHisListChange(Arrays.asList("第一轮 晴天小雨 猜中", "第二轮 山川行者 猜中"));
        RecyclerView list = dialog.findViewById(R.id.live_game_history_content);
        assertEquals(2, list.getAdapter().getItemCount());
        // Idling lays out the list's rows so getChildAt(1) returns the second line's view.
        ShadowLooper.idleMainLooper();
        assertEquals("第二轮 山川行者 猜中", ((TextView) list.getChildAt(1)).getText().toString());
        dialog.findViewById(R.id.live_game_history_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}

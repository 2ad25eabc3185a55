/*
 * Drives the profile-completion screen under Robolectric against the server that StandInCase
 * starts, and checks both the views and the rows that reach the server's users and certifications
 * tables. The helpers act as a user would: open signs in and waits for a nickname, pickAvatar
 * answers the photo chooser with an in-memory PNG, pickBirthday sets three number pickers, and
 * tapHobbies runs the hobby screen and passes its result back. Each helper waits on the main
 * looper until the screen or the server shows its step, so tests can chain them before tapping the
 * confirm button. Because StandInCase reloads the seed data before every test, tests can reuse the
 * same number and account.
 */
package com.rensano.kb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensano.kb.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditPersonDataPreActivityTest extends StandInCase {
    /**
     * Signs in before building the screen so its first requests go out for that account, and
     * returns only once the nickname view has text.
     */
    private EditPersonDataPreActivity open(String mobile) throws Exception {
        signIn(mobile);
        EditPersonDataPreActivity activity = Robolectric.buildActivity(EditPersonDataPreActivity.class).setup().get();
        waitUntil(() -> text(activity, R.id.tv_nickname).length() > 0);
        return activity;
    }

    /**
     * Casts to TextView, so an id of any other kind of view fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a photo on the device through the dialog and waits until the server took it as the avatar. */
    private static void pickAvatar(EditPersonDataPreActivity activity, String uid) {
        activity.findViewById(R.id.imgV_avator).performClick();
        // The avatar tap opens a dialog, and its album entry is what starts the chooser checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×30 bitmap compressed to PNG gives real image bytes for the screen to read and
        // upload.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier makes a new stream on each open, so the picked URI can be read more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Returns RESULT_OK with the picked URI as data, as the chooser would after a choice.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The users row gets an avatar starting with "upload/" only once the uploaded key has been
        // saved to the account.
        waitUntil(() -> row("users", uid).get("avatar").getAsString().startsWith("upload/"));
        settle();
    }

    private static void pickBirthday(EditPersonDataPreActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.tv_birthday).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.np_day)).setValue(day);
        // The month is given as shown: (1995, 3, 7) becomes "1995年3月7日" on screen and "1995-3-7"
        // on the server, as the first test checks.
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Opens the hobby screen, taps those choices, saves and hands its result back; answers the choices that were checked on opening. */
    private static List<String> tapHobbies(EditPersonDataPreActivity activity, String... hobbies) {
        activity.findViewById(R.id.tv_hobby).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Building the hobby screen from the intent the profile screen started gives it that
        // intent's extras, which is how hobbies chosen earlier arrive pre-checked.
        EditHobbyActivity screen = Robolectric.buildActivity(EditHobbyActivity.class, started.intent).setup().get();
        ViewGroup choices = screen.findViewById(R.id.gl_hobby);
        List<String> checked = new ArrayList<>();
        // Each box is read before it is tapped, so the returned list is the state on opening, not
        // after the taps.
        for (int i = 0; i < choices.getChildCount(); i++) {
            CheckBox choice = (CheckBox) choices.getChildAt(i);
            if (choice.isChecked()) {
                checked.add(choice.getText().toString());
            }
            if (Arrays.asList(hobbies).contains(choice.getText().toString())) {
                // A click toggles the box, so naming a hobby that is already checked unchecks it.
                choice.performClick();
            }
        }
        screen.findViewById(R.id.tv_save).performClick();
        // Hands the hobby screen's own result code and intent to the profile screen, as the
        // framework would when the hobby screen finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return checked;
    }

    /** Waits until the screen has started MainActivity (passing over the picker and hobby screens it started before). */
    private static void awaitMain(Activity activity) {
        waitUntil(() -> {
            // Each call takes the next started intent off the queue, so every poll skips one
            // earlier start until MainActivity comes up or the wait times out.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A chooser intent has no component, hence the null check before reading the class
            // name.
            return next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void completedProfileIsSavedAndOpensMain() throws Exception {
        EditPersonDataPreActivity activity = open("13800000001");
        activity.findViewById(R.id.tv_nickname).performClick();
        // Waits until the random-nickname path has been called twice, then settles so the answer
        // reaches the view before it is read.
        waitUntil(() -> calls("api/user.info/getRandNickname") == 2);
        settle();
        String nickname = text(activity, R.id.tv_nickname);
        // The new nickname is in no users row yet: it is written only on submit, as the check
        // after MainActivity opens shows.
        assertNull(server.data.find("users", "nickname", nickname));

        pickAvatar(activity, "1001");
        String key = row("users", "1001").get("avatar").getAsString();
        // Reading the saved key back under "majiabao-media/" proves the image bytes were stored,
        // not only the key.
        try (InputStream stored = new URL(server.address() + "majiabao-media/" + key).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);
        }
        pickBirthday(activity, 1995, 3, 7);
        assertEquals("1995年3月7日", text(activity, R.id.tv_birthday));
        tapHobbies(activity, "旅行", "电影");
        activity.findViewById(R.id.tv_ok).performClick();

        awaitMain(activity);
        assertTrue(activity.isFinishing());
        JsonObject me = row("users", "1001");
        assertEquals(nickname, me.get("nickname").getAsString());
        // No sex button was tapped, so "1" is what is saved when the default is kept.
        assertEquals("1", me.get("sex").getAsString());
        assertEquals("1995-3-7", me.get("birthday").getAsString());
        // The hobbies are stored as text holding a JSON array that wraps the array of choices.
        assertEquals("[[\"旅行\",\"电影\"]]", me.get("user_tags").getAsString());
        // A sex-"1" profile reaches MainActivity without any certification request.
        assertEquals(0, calls("api/User.Anchor/initCertification"));
    }

    @Test
    public void submitNeedsAvatarThenBirthdayThenHobby() throws Exception {
        EditPersonDataPreActivity activity = open("13800000002");
        // Each tap shows the prompt for the first thing still missing, in the order avatar,
        // birthday, hobby.
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("请先选择心仪头像", ShadowToast.getTextOfLatestToast());
        pickAvatar(activity, "1002");
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("请先选择出生日期", ShadowToast.getTextOfLatestToast());
        pickBirthday(activity, 2000, 1, 1);
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("请先选择兴趣爱好", ShadowToast.getTextOfLatestToast());
        settle();
        // Only one update call is counted in the whole test, while all three submits were refused
        // and the screen stays open.
        assertEquals(1, calls("api/User.Info/update"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hobbiesShowJoinedAndNoneChosenClearsThem() throws Exception {
        EditPersonDataPreActivity activity = open("13800000002");
        TextView hobby = activity.findViewById(R.id.tv_hobby);
        // Account 1002 opens with no hobby checked; three picks are shown joined with "、" in
        // black.
        assertEquals(Arrays.asList(), tapHobbies(activity, "旅行", "音乐", "宠物"));
        assertEquals("旅行、音乐、宠物", hobby.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.black), hobby.getCurrentTextColor());

        // Reopening shows the three as checked; tapping them again unchecks all and brings back
        // the placeholder text.
        assertEquals(Arrays.asList("旅行", "音乐", "宠物"), tapHobbies(activity, "旅行", "音乐", "宠物"));
        assertEquals("兴趣爱好", hobby.getText().toString());
        // A third opening finds none checked, so the cleared choice was kept, and submit still
        // asks for a hobby.
        assertEquals(Arrays.asList(), tapHobbies(activity));
        pickAvatar(activity, "1002");
        pickBirthday(activity, 2000, 1, 1);
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("请先选择兴趣爱好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeholderAvatarFollowsSexUntilOneIsAccepted() throws Exception {
        EditPersonDataPreActivity activity = open("13800000002");
        ImageView avatar = activity.findViewById(R.id.imgV_avator);
        activity.findViewById(R.id.imgV_sex_women).performClick();
        // Until an avatar is accepted, the placeholder picture follows the chosen sex.
        assertEquals(R.mipmap.icon_edit_avator_women_vest, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imgV_sex_man).performClick();
        assertEquals(R.mipmap.icon_edit_avator_man_vest, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        pickAvatar(activity, "1002");
        // Once an avatar is accepted, a sex tap leaves the very same drawable object in place.
        Object shown = avatar.getDrawable();
        activity.findViewById(R.id.imgV_sex_women).performClick();
        assertSame(shown, avatar.getDrawable());
    }

    @Test
    public void womenGoThroughCertificationFirst() throws Exception {
        EditPersonDataPreActivity activity = open("13800000001");
        activity.findViewById(R.id.imgV_sex_women).performClick();
        pickAvatar(activity, "1001");
        pickBirthday(activity, 1998, 12, 31);
        tapHobbies(activity, "摄影");
        activity.findViewById(R.id.tv_ok).performClick();
        awaitMain(activity);
        assertEquals("2", row("users", "1001").get("sex").getAsString());
        // Choosing women created a certification row with status "0" for 1001 before MainActivity
        // opened.
        assertEquals("0", server.data.find("certifications", "uid", "1001").get("status").getAsString());

        // Back with sex "2" also goes through certification; one already passed is refused and the screen stays.
        EditPersonDataPreActivity certified = open("13800000003");
        certified.findViewById(R.id.imgV_sex_women).performClick();
        certified.findViewById(R.id.iv_back).performClick();
        waitUntil(() -> "你已通过真人认证".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast no screen was started.
        assertNull(shadowOf(certified).getNextStartedActivity());
        assertFalse(certified.isFinishing());
    }
}

/*
 * Shows another user's profile page. The user id comes from the launching intent and is used to
 * fetch that user's info, which fills the header views. From here the viewer can follow or
 * unfollow, report, or open a chat, and a photo tab and a moments tab take turns as fragments in
 * one container. initView must run before initData, because initData wires listeners onto the
 * views and commits the first fragment with the fragmentManager set there. The activity registers
 * with EventBus in initData and unregisters in onDestroy. A scroll listener switches the title bar
 * between transparent and white once the page scrolls past 70dp.
 */
package com.welverex.majiabao.nearby.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.common.sns.http.HttpClient;
import com.common.sns.callback.ResponseCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.view.NoAutoSlideScrollView;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.nearby.R;
import com.welverex.majiabao.nearby.fragment.PersonMomentFragment;
import com.welverex.majiabao.nearby.fragment.PersonPhotoFragment;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VestPersonDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target user's id, read from the "user_uid" extra; it is sent as to_uid in every request and
     * handed to both fragments and to the report and chat screens.
     */
    String uid;
    private UserInfoBean userInfo;
    private ImageView img_back, img_report;
    private RelativeLayout rlly_title;
    private TextView tv_nickname, tv_sign, tv_hobby, tv_profession, tv_person_chat, tv_age;
    private NoAutoSlideScrollView scrollView;
    private ImageView img_head, img_bg, img_person_follow, img_sex;
    private TextView tv_constellation;
    private LinearLayout ll_sex_age;
    private TextView tv_fans_count, tv_follow_count;
    private TextView tv_tab_moments, tv_tab_album;
    private View tab_bottom_moments;
    private View tab_bottom_album;
    /**
     * Mirrors the follow icon: set from relation_attention when info loads and flipped only after
     * a successful add or delete, so a click sends the request that matches the last known server
     * state.
     */
    private boolean isFollow;

    private BaseDialog dialog;

    /**
     * Fragment now shown in fl_anchor; switchFragment hides it before showing the target, so it
     * must track the last committed transaction.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private PersonMomentFragment personMomentFragment;
    private PersonPhotoFragment personPhotoFragment;

    @Override
    public int initContentView() {
        return R.layout.activity_person_data_vest;
    }

    @Override
    public void initView() {
        super.initView();

        // Set here because both initData and switchFragment begin transactions on it.
        fragmentManager = getSupportFragmentManager();

        scrollView = findViewById(R.id.scrollView);
        rlly_title = findViewById(R.id.rlly_title);
        img_back = findViewById(R.id.img_back);
        img_report = findViewById(R.id.img_report);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_sign = findViewById(R.id.tv_sign);
        tv_hobby = findViewById(R.id.tv_hobby);
        tv_profession = findViewById(R.id.tv_profession);
        tv_person_chat = findViewById(R.id.tv_person_chat);
        img_head = findViewById(R.id.img_head);
        img_bg = findViewById(R.id.img_bg);
        tv_constellation = findViewById(R.id.tv_constellation);
        img_person_follow = findViewById(R.id.img_person_follow);
        ll_sex_age = findViewById(R.id.ll_sex_age);
        img_sex = findViewById(R.id.img_person_sex);
        tv_age = findViewById(R.id.tv_person_age);
        tv_fans_count = findViewById(R.id.tv_fans_count);
        tv_follow_count = findViewById(R.id.tv_follow_count);
        tv_tab_album = findViewById(R.id.tv_tab_album);
        tv_tab_moments = findViewById(R.id.tv_tab_moments);
        tab_bottom_album = findViewById(R.id.tab_bottom_album);
        tab_bottom_moments = findViewById(R.id.tab_bottom_moments);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initData() {
        super.initData();
        // getStringExtra returns null when the extra is absent, and that null is then put as
        // to_uid.
        uid = getIntent().getStringExtra("user_uid");

        dialog = new BaseDialog(this);
        // Delivers MomentsListBean comment events to setUpdateItem until onDestroy unregisters.
        EventBus.getDefault().register(this);

        img_back.setOnClickListener(this);
        img_report.setOnClickListener(this);
        img_person_follow.setOnClickListener(this);
        tv_person_chat.setOnClickListener(this);

        // Asynchronous; the fragment setup below runs without waiting for the profile data.
        getUserInfo();

        findViewById(R.id.lnly_tab_album).setOnClickListener(this);
        findViewById(R.id.lnly_tab_moments).setOnClickListener(this);

        // Photo tab is the default: it is added here and recorded as currentFragment, so the first
        // switch to moments hides it rather than stacking on top of it.
        personPhotoFragment = new PersonPhotoFragment();
        personPhotoFragment.setUid(uid);

        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_anchor, personPhotoFragment).show(personPhotoFragment);
        // Commits even if the activity state was already saved, at the cost of the change possibly
        // being lost on restore, instead of throwing.
        transaction.commitAllowingStateLoss();

        currentFragment = personPhotoFragment;

        scrollView.setOnObservableScrollViewListener(new NoAutoSlideScrollView.OnObservableScrollViewListener() {
            @Override
            public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
                // Example: at density 3 the threshold is 210px, so t = 211 gives a white bar with
                // black icons, while t = 210 or less gives a transparent bar (color 0) with white
                // icons.
                if (t > DensityUtil.dp2px(70.0F)) {
                    rlly_title.setBackgroundColor(getResources().getColor(R.color.white));
                    img_back.setColorFilter(getResources().getColor(R.color.black));
                    img_report.setColorFilter(getResources().getColor(R.color.black));
                } else {
                    rlly_title.setBackgroundColor(0);
                    img_back.setColorFilter(getResources().getColor(R.color.white));
                    img_report.setColorFilter(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Posts to_uid to getInfo. A code of "0" fills every header view from the returned
     * UserInfoBean. Any other code shows the server's msg as a toast, and onFail does nothing.
     */
    private void getUserInfo() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.e("VestPersonData", "person_result:" + result);
                Gson jsonParser = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
                // UserInfoBean for data instead of a generic map.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseResult = jsonParser.fromJson((String) result, type);
                if ("0".equals(baseResult.getCode())) {
                    userInfo = baseResult.getData();
                    Glide.with(VestPersonDataActivity.this).load(userInfo.getAvatar()).into(img_head);
                    Glide.with(VestPersonDataActivity.this).load(userInfo.getAvatar()).into(img_bg);
                    // Only "1" counts as followed; TextUtils.equals also tolerates a null value,
                    // which falls to the not-followed branch.
                    if (TextUtils.equals(userInfo.getRelation_attention(), "1")) {
                        img_person_follow.setImageResource(R.mipmap.icon_person_followed);
                        isFollow = true;
                    } else {
                        img_person_follow.setImageResource(R.mipmap.icon_person_follow);
                        isFollow = false;
                    }

                    //修改用户性别，年龄
                    tv_age.setText(userInfo.getAge() + "岁");
                    // Sex "1" picks the man icon and blue age text; any other value, null
                    // included, picks the woman icon and pink age text.
                    if (TextUtils.equals(userInfo.getSex(), "1")) {
                        img_sex.setImageResource(R.mipmap.icon_sex_man);
                        tv_age.setTextColor(getResources().getColor(R.color.color_525AE9));
                    } else {
                        img_sex.setImageResource(R.mipmap.icon_sex_woman);
                        tv_age.setTextColor(getResources().getColor(R.color.color_FF217A));
                    }
                    //修改用户昵称，爱好，签名
                    tv_nickname.setText(userInfo.getNickname());
                    // Null or empty hides the view; the text is still set, so an empty string is
                    // written to the hidden view.
                    if (TextUtils.isEmpty(userInfo.getHobby())) {
                        tv_hobby.setVisibility(View.GONE);
                    }
                    tv_hobby.setText(userInfo.getHobby());
                    if (TextUtils.isEmpty(userInfo.getProfession())) {
                        tv_profession.setVisibility(View.GONE);
                    }
                    tv_profession.setText(userInfo.getProfession());

                    if (TextUtils.isEmpty(userInfo.getConstellation())) {
                        tv_constellation.setVisibility(View.GONE);
                    }
                    tv_constellation.setText(userInfo.getConstellation());
                    // An empty or missing signature shows a fixed placeholder line instead of
                    // blank text.
                    if (TextUtils.isEmpty(userInfo.getText_signature())) {
                        tv_sign.setText("原来你从不曾离开。。。");
                    } else {
                        tv_sign.setText(userInfo.getText_signature());
                    }
                    //修改用户粉丝数、关注数
                    tv_fans_count.setText(userInfo.getFans_count());
                    tv_follow_count.setText(userInfo.getAttention_count());
                } else {
                    Toast.makeText(VestPersonDataActivity.this, baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object result) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    //个人信息
    private HashMap<String, String> initParams() {
        // Request body for getInfo; the follow requests build the same single to_uid entry
        // themselves.
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    /**
     * Runs on the main thread and forwards a comment update to the moments fragment, which is
     * created only the first time the moments tab is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        personMomentFragment.setUpdateItem(commentBean);
    }

    @Override
    public void onClick(View v) {
        // Dispatches all clicks registered in initData by view id.
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.img_report) {
            // Bottom dialog with a report entry; tapping it opens ComplainActivity with the target
            // id as toUid and closes the dialog.
            dialog.showBottomDialog("举报", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VestPersonDataActivity.this, ComplainActivity.class);
                    intent.putExtra("toUid", uid);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            });
        } else if (v.getId() == R.id.tv_person_chat) {
            // The chat screen is named by a class-name string with this context's package, so it
            // resolves only at launch time; the nickname is read from the label, which holds the
            // layout's text until the info has loaded.
            ComponentName name = new ComponentName(this, "com.welverex.sns.activity.VestFriendChatActivity");
            Intent intent = new Intent();
            intent.setComponent(name);
            intent.putExtra("toUid", uid);
            intent.putExtra("to_nickname", tv_nickname.getText().toString());
            startActivity(intent);
        } else if (v.getId() == R.id.img_person_follow) {
            // isFollow decides whether a click adds or removes the follow.
            if (isFollow)
                cancelAttention(uid);
            else
                addAttention(uid);
        } else if (v.getId() == R.id.lnly_tab_album) {
            // Selected tab gets color_common and its underline VISIBLE; the other tab gets
            // color_333333 and INVISIBLE, which keeps the underline's space in the layout.
            tv_tab_moments.setTextColor(getResources().getColor(R.color.color_333333));
            tv_tab_album.setTextColor(getResources().getColor(R.color.color_common));
            tab_bottom_moments.setVisibility(View.INVISIBLE);
            tab_bottom_album.setVisibility(View.VISIBLE);

            // Created on first use and then reused, so switching back shows the same instance with
            // its state.
            if (personPhotoFragment == null) {
                personPhotoFragment = new PersonPhotoFragment();
                personPhotoFragment.setUid(uid);
            }
            switchFragment(personPhotoFragment);
        } else if (v.getId() == R.id.lnly_tab_moments) {
            tv_tab_moments.setTextColor(getResources().getColor(R.color.color_common));
            tv_tab_album.setTextColor(getResources().getColor(R.color.color_333333));
            tab_bottom_moments.setVisibility(View.VISIBLE);
            tab_bottom_album.setVisibility(View.INVISIBLE);

            if (personMomentFragment == null) {
                personMomentFragment = new PersonMomentFragment();
                personMomentFragment.setUid(uid);
            }
            switchFragment(personMomentFragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus keeps no reference after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts to_uid to the add endpoint and parses the reply as a raw BaseBean. On code "0" it sets
     * isFollow, swaps the icon and bumps the fans label locally without refetching. Any other code
     * toasts the server message, and a failed request toasts a fixed failure text.
     */
    private void addAttention(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object result) {
                Toast.makeText(VestPersonDataActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                Gson jsonParser = new Gson();
                BaseBean baseResult = jsonParser.fromJson((String) result, BaseBean.class);
                if ("0".equals(baseResult.getCode())) {
                    Toast.makeText(VestPersonDataActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    isFollow = true;
                    img_person_follow.setImageResource(R.mipmap.icon_person_followed);
                    // Example: label "12" becomes "13"; the count comes from the displayed text,
                    // not from userInfo.
                    int count = Integer.parseInt(tv_fans_count.getText().toString()) + 1;
                    tv_fans_count.setText(String.valueOf(count));
                } else {
                    Toast.makeText(VestPersonDataActivity.this, baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", params, "api/User.Attention/add");
    }

    /**
     * Mirror of addAttention against the del endpoint: on code "0" it clears isFollow, restores
     * the follow icon and lowers the fans label by one.
     */
    private void cancelAttention(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object result) {
                Toast.makeText(VestPersonDataActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                Gson jsonParser = new Gson();
                BaseBean baseResult = jsonParser.fromJson((String) result, BaseBean.class);
                if ("0".equals(baseResult.getCode())) {
                    Toast.makeText(VestPersonDataActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    isFollow = false;
                    img_person_follow.setImageResource(R.mipmap.icon_person_follow);
                    // Example: label "13" becomes "12".
                    int count_fans = Integer.parseInt(tv_fans_count.getText().toString());
                    tv_fans_count.setText(String.valueOf(count_fans - 1));
                } else {
                    Toast.makeText(VestPersonDataActivity.this, baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", params, "api/User.Attention/del");
    }

    /**
     * No-op when either fragment is null or the target is already shown. A target not yet added is
     * added and shown in one transaction; later switches only hide and show, so both fragments
     * stay alive and keep their state. currentFragment is updated right after the commit is
     * scheduled.
     */
    private void switchFragment(Fragment targetFragment) {
        if (currentFragment == null || targetFragment == null || currentFragment == targetFragment) {
            return;
        }
        transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            if (!targetFragment.isAdded()) { // 没有加载
                // 隐藏当前Fragment
                transaction.hide(currentFragment).add(R.id.fl_anchor, targetFragment).show(targetFragment).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
            }
            currentFragment = targetFragment;
        }
    }
}

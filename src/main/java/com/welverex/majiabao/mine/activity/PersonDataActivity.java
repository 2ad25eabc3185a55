/*
 * Shows another user's profile screen for the uid passed in the "user_uid" intent extra, with a
 * profile tab and a moments-list tab. initData reads that uid, attaches listeners and starts two
 * asynchronous posts: one fills the avatar, follow state, sex badge and text fields, and the other
 * loads that user's moments into MomentsAdapter. Follow, like and unlike requests change the UI
 * only when the server answers with code "0", and the follow button's look is kept in step with
 * the isFollow flag in three places. EventBus is registered in onCreate and unregistered in
 * onDestroy, so comment events can reload the list or patch the item at mCommentPosition, which is
 * recorded when the comment popup opens.
 */
package com.welverex.majiabao.mine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.http.HttpClient;
import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.moment.adapter.MomentsAdapter;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.view.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private ImageView img_report;
    private TextView tv_nickname;
    private TextView tv_age;
    private ImageView img_sex;
    private TextView tv_sign;
    private TextView tv_person_follow;
    private TextView tv_hobby;
    private RecyclerView rcy_moment;
    private TextView tv_profession;
    private LinearLayout ll_chat;
    private ImageView img_head;
    private TextView tv_city;
    private LinearLayout ll_sex_age;
    /**
     * Stays null until the profile request succeeds with code "0", so any use of it must check for
     * null first, as the img_chat branch does.
     */
    private UserInfoBean userInfo;
    private LinearLayout ll_moment;
    private LinearLayout ll_person_info;
    private TextView tv_person_info;
    private TextView tv_moment;
    private TextView tv_person_distance;
    private ImageView img_bg;
    private BaseDialog dialog;
    /**
     * Mirrors what the follow button shows and decides which request onClick sends. It is false
     * until the profile loads, so a tap before then sends an add request.
     */
    private boolean isFollow;
    private MomentsAdapter momentsAdapter;
    /**
     * Adapter position of the moment whose comment popup was opened last; setUpdateItem writes an
     * incoming comment to this index. It defaults to 0.
     */
    private int mCommentPosition;
    /**
     * Taken from the intent extra and sent as to_uid by the profile, moments and follow requests.
     * It is also passed to the complaint and chat screens, so it is null everywhere if the extra
     * is missing.
     */
    String uid;


    @Override
    public int initContentView() {
        return R.layout.activity_person_data_mj;
    }


    @Override
    public void initView() {
        super.initView();
        img_back = findViewById(R.id.img_back);
        img_report = findViewById(R.id.img_report);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_age = findViewById(R.id.tv_age);
        img_sex = findViewById(R.id.img_sex);
        tv_sign = findViewById(R.id.tv_sign);
        tv_person_follow = findViewById(R.id.tv_person_follow);
        tv_hobby = findViewById(R.id.tv_hobby);
        rcy_moment = findViewById(R.id.rcy_moment);
        tv_profession = findViewById(R.id.tv_profession);
        ll_chat = findViewById(R.id.ll_chat);
        img_head = findViewById(R.id.img_head);
        tv_city = findViewById(R.id.tv_city);
        ll_sex_age = findViewById(R.id.ll_sex_age);
        ll_moment = findViewById(R.id.ll_moment);
        ll_person_info = findViewById(R.id.ll_person_info);
        img_bg = findViewById(R.id.img_bg);
        tv_person_distance = findViewById(R.id.tv_person_distance);
        tv_person_info = findViewById(R.id.tv_person_info);
        tv_moment = findViewById(R.id.tv_moment);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initData() {
        super.initData();
        // Read first because getUserInfo and getListMoments build their request parameters from
        // uid.
        uid = getIntent().getStringExtra("user_uid");
        // One dialog instance serves both report flows, the profile one and the per-moment one.
        dialog = new BaseDialog(this);
        img_back.setOnClickListener(this);
        img_report.setOnClickListener(this);
        tv_person_follow.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        tv_person_info.setOnClickListener(this);
        tv_moment.setOnClickListener(this);
        getUserInfo();
        momentsAdapter = new MomentsAdapter();
        // Starts the list empty; getListMoments fills it when its response arrives.
        momentsAdapter.setNewData(null);
        momentsAdapter.bindToRecyclerView(rcy_moment);
        rcy_moment.setLayoutManager(new LinearLayoutManager(this));
        rcy_moment.setAdapter(momentsAdapter);
        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked moment is looked up in the adapter's current data by the position
                // the adapter reports.
                MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                int viewId = view.getId();
                if (viewId == R.id.iv_head) {
                    // Tapping the avatar on one of your own moments does nothing. Any other author
                    // opens a new instance of this screen for that author's uid. The stored
                    // "user_uid" preference defaults to "" for the comparison.
                    if (!TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        Intent personIntent = new Intent(PersonDataActivity.this, PersonDataActivity.class);
                        personIntent.putExtra("user_uid", listBean.getUid());
                        startActivity(personIntent);
                    }
                } else if (viewId == R.id.tv_love) {
                    // An is_love of "0" sends a like; any other value sends an unlike.
                    if (listBean.getIs_love().equals("0")) {
                        //点赞
                        setLoveChange(listBean.getId(), position);
                    } else {
                        //取消点赞
                        setUnLoveChange(listBean.getId(), position);
                    }
                } else if (viewId == R.id.tv_comments) {
                    //评论
                    new XPopup.Builder(PersonDataActivity.this)
                            .b(true)
                            .a(false)
                            .asCustom(new CustomEditTextBottomPopup(PersonDataActivity.this, listBean))
                            .show();
                    //记录评论的item 刷新列表
                    mCommentPosition = position;
                } else if (viewId == R.id.img_report) {
                    // Reporting from a moment passes that moment's author uid, unlike the header
                    // report button, which passes the profile owner's uid.
                    dialog.showBottomDialog("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent complainIntent = new Intent(PersonDataActivity.this, ComplainActivity.class);
                            complainIntent.putExtra("toUid", listBean.getUid());
                            startActivity(complainIntent);
                            dialog.dismissDialog();
                        }
                    });
                }
            }
        });
        getListMoments();
    }

    private void getUserInfo() {
        // Posts initParams() to getInfo and parses the string response as BaseBean<UserInfoBean>.
        // A network failure is ignored, so the screen simply keeps its empty views.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new com.google.gson.reflect.TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) data, type);
                // Any code other than "0" shows the server's msg in a toast and leaves userInfo
                // null.
                if ("0".equals(baseBean.getCode())) {
                    userInfo = baseBean.getData();
                    // The same avatar URL fills both the round head image and the page background.
                    Glide.with(PersonDataActivity.this).load(userInfo.getAvatar()).into(img_head);
                    Glide.with(PersonDataActivity.this).load(userInfo.getAvatar()).into(img_bg);

                    // Only a relation_attention of exactly "1" counts as followed; any other
                    // value, null included, shows the unfollowed style. addAttention and
                    // cancelAttention repeat these same two styles.
                    if (TextUtils.equals(userInfo.getRelation_attention(), "1")) {
                        tv_person_follow.setTextColor(PersonDataActivity.this.getResources().getColor(R.color.white));
                        tv_person_follow.setBackgroundResource(R.drawable.bg_person_follow_vest);
                        tv_person_follow.setText("已关注");
                        isFollow = true;
                    } else {
                        tv_person_follow.setTextColor(PersonDataActivity.this.getResources().getColor(R.color.color_8077E4));
                        tv_person_follow.setBackgroundResource(R.drawable.bg_person_un_follow_vest);
                        tv_person_follow.setText("＋ 关注");
                        isFollow = false;
                    }

                    // Only sex "1" gets the man icon and background; every other value, null
                    // included, falls to the woman style.
                    if (TextUtils.equals(userInfo.getSex(), "1")) {
                        img_sex.setImageResource(R.mipmap.icon_person_man);
                        ll_sex_age.setBackgroundResource(R.drawable.bg_person_man);
                    } else {
                        img_sex.setImageResource(R.mipmap.icon_person_woman);
                        ll_sex_age.setBackgroundResource(R.drawable.bg_person_woman);
                    }

                    tv_nickname.setText(userInfo.getNickname());
                    tv_sign.setText(userInfo.getText_signature());
                    tv_age.setText(userInfo.getAge());
                    tv_hobby.setText(userInfo.getHobby());
                    tv_profession.setText(userInfo.getProfession());
                    tv_city.setText(userInfo.getCity());
                } else {
                    Toast.makeText(PersonDataActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }


    /**
     * Holds only to_uid. getListMoments builds its own map, which carries to_uid as well.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }


    /**
     * 朋友圈
     */
    private void getListMoments() {
        // The request sends _request_id "0" and _rows "100" along with to_uid.
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        params.put("to_uid", uid);

        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new com.google.gson.reflect.TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> baseBean = gson.fromJson((String) data, type);
                // Each successful reply replaces all adapter data through setNewData, so a reload
                // is never appended. Non-"0" codes and failures leave the current list as it is.
                if (baseBean.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> list = baseBean.getData().getList();
                    momentsAdapter.setNewData(list);
                }
            }

            @Override
            public void onFail(Object error) {

            }
        },"post",params,"api/Third.Moments/listMoments");
    }

    //刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String str) {
        // Only the exact string "event_list_comments" triggers a full reload; any other String
        // event posted on the bus is ignored.
        if (!TextUtils.isEmpty(str) && str.equals("event_list_comments")) {
            getListMoments();
        }
    }

    //刷新列表评论
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean body) {
        // Patches the comment and the comment count of the single item at mCommentPosition without
        // reloading the list. A null body is ignored.
        if (body != null) {
            momentsAdapter.setUpdateItemComment(mCommentPosition,body);
            momentsAdapter.setUpdateItemCommentNum(momentsAdapter,mCommentPosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps this from registering twice, since EventBus throws if the same
        // subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        // momentsAdapter is created only in initData, so it can still be null here.
        if (momentsAdapter != null) {
            momentsAdapter.setClearMap();
        }
    }

    /**
     * Posts moments_id to cancellove. On code "0" it sets the item at pos back to is_love "0" and
     * uses the love_count returned by the server, not a local decrement.
     */
    private void setUnLoveChange(String momentsId, int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", momentsId);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new com.google.gson.reflect.TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) data, type);
                if (baseBean.getCode().equals("0")) {
                    //列表取消点赞
                    momentsAdapter.setIsLoveChange(momentsAdapter, pos, "0", baseBean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object error) {

            }
        },"post",params,"api/Third.Moments/cancellove");
    }

    /**
     * Same as setUnLoveChange, but it posts to love and marks the item at pos with is_love "1" and
     * the server's new count.
     */
    private void setLoveChange(String momentsId, int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", momentsId);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new com.google.gson.reflect.TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) data, type);
                if (baseBean.getCode().equals("0")) {
                    //列表点赞
                    momentsAdapter.setIsLoveChange(momentsAdapter, pos, "1", baseBean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object error) {

            }
        },"post",params,"api/Third.Moments/love");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.img_report) {
            // This report flow passes the profile owner's uid to ComplainActivity, then closes the
            // dialog.
            dialog.showBottomDialog("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonDataActivity.this, ComplainActivity.class);
                    intent.putExtra("toUid", uid);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            });
        } else if (v.getId() == R.id.ll_chat) {
            //密聊
            ComponentName componentName = new ComponentName(PersonDataActivity.this, "com.welverex.sns.activity.VestFriendChatActivity");
            // Starts the chat screen by its class name through a ComponentName. The nickname comes
            // from the TextView, so it is empty if the profile has not loaded yet.
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("toUid", uid);
            intent.putExtra("to_nickname", tv_nickname.getText().toString());
            startActivity(intent);
        } else if (v.getId() == R.id.tv_person_follow) {
            // isFollow picks the request, and the button changes only after the server confirms
            // the change.
            if (isFollow) {
                cancelAttention(uid);
            } else {
                addAttention(uid);
            }
        } else if (v.getId() == R.id.img_chat) {
            // This chat path uses userInfo instead of the uid field, so it does nothing until the
            // profile has loaded.
            if (userInfo != null) {
                //密聊
                ComponentName componentName = new ComponentName(PersonDataActivity.this, "com.welverex.sns.activity.VestFriendChatActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("toUid", userInfo.getUid());
                intent.putExtra("to_nickname", userInfo.getNickname());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_person_info) {
            // Switches tabs: the chosen label becomes 16sp and dark and the other 14sp and grey,
            // and only the chosen panel stays visible. The tv_moment branch below mirrors this.
            tv_person_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_moment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_person_info.setTextColor(getResources().getColor(R.color.color_c333333));
            tv_moment.setTextColor(getResources().getColor(R.color.mj_color_c999999));

            ll_person_info.setVisibility(View.VISIBLE);
            ll_moment.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_moment) {
            tv_person_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_moment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_person_info.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_moment.setTextColor(getResources().getColor(R.color.color_c333333));

            ll_person_info.setVisibility(View.GONE);
            ll_moment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to_uid to the add endpoint. On code "0" it sets isFollow to true and applies the same
     * followed style as getUserInfo. Other codes toast the server's msg, and a network failure
     * toasts a fixed message.
     */
    private void addAttention(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);

        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(PersonDataActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    isFollow = true;
                    tv_person_follow.setTextColor(PersonDataActivity.this.getResources().getColor(R.color.white));
                    tv_person_follow.setBackgroundResource(R.drawable.bg_person_follow_vest);
                    tv_person_follow.setText("已关注");
                } else {
                    Toast.makeText(PersonDataActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
                Toast.makeText(PersonDataActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
            }
        },"post",params,"api/User.Attention/add");
    }

    /**
     * Reverse of addAttention: on code "0" it clears isFollow and restores the unfollowed style.
     * Other codes and failures only show a toast and leave the button unchanged.
     */
    private void cancelAttention(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);

        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(PersonDataActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    isFollow = false;
                    tv_person_follow.setTextColor(PersonDataActivity.this.getResources().getColor(R.color.color_8077E4));
                    tv_person_follow.setBackgroundResource(R.drawable.bg_person_un_follow_vest);
                    tv_person_follow.setText("＋ 关注");
                } else {
                    Toast.makeText(PersonDataActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {
                Toast.makeText(PersonDataActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
            }
        },"post",params,"api/User.Attention/del");
    }
}

/*
 * Shows the profile screen of the user whose uid is stored under "user_uid": header details, a row
 * of up to five album photos, and that user's posts in one of two categories picked by tabs.
 * initView inflates the layout and finds every widget, then initData wires the click handlers,
 * builds both adapters and starts the first user, photo and post requests. Each request sends a
 * string map through HttpClient and parses the JSON reply with Gson, acting only when the code
 * field is "0". onResume reloads all three parts. EventBus messages, registered in onCreate and
 * released in onDestroy, either reload the post list or patch the post at the position saved when
 * the comment popup opened.
 */
package com.welverex.majiabao.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.MyPhotoItemBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.mine.activity.VestMinePhotoActivity;
import com.welverex.majiabao.mine.activity.VestMyFansActivity;
import com.welverex.majiabao.mine.activity.VestMyFollowsActivity;
import com.welverex.majiabao.mine.adapter.MyPhotosAdapter;
import com.welverex.majiabao.moment.adapter.MomentsAdapter;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.mine.activity.VestSettingActivity;
import com.welverex.majiabao.mine.activity.VestUpdateActivity;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.welverex.majiabao.view.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private MyPhotosAdapter myPhotosAdapter;
    private LinearLayout ll_sex_age;
    private ImageView img_head;
    private ImageView img_sex;
    private TextView tv_nickname;
    private TextView tv_age;
    private TextView tv_mine_update;
    private RelativeLayout rl_mine_photo;
    private TextView tv_sign;
    private RelativeLayout rl_mine_moments;
    private TextView tv_mine_setting;
    private RecyclerView rcy_photo;
    private TextView tv_photo_no_data;
    private LinearLayout ll_no_photo_data;
    private RecyclerView rcy_moment;
    private ImageView img_moment_no_data;
    private TextView tv_moment;
    private TextView tv_shudong;
    private TextView tv_photo;
    private TextView tv_follow;
    private TextView tv_city;
    private TextView tv_fans;
    private LinearLayout ll_follow;
    private LinearLayout ll_fans;
    /**
     * Picks between a first-page load, which replaces the adapter data, and a next-page load,
     * which appends. initData and setRequestList set it to true before they load.
     */
    private boolean isRefresh;
    /**
     * Holds the page most recently returned by getListMoments, which may be null if the reply
     * carried no list.
     */
    private List<MomentsListBean.ListBean> list;
    private MomentsAdapter momentsAdapter;
    int refreshType = 0;
    /**
     * Paging cursor sent on next-page loads. After each successful load it is set to the request
     * id of the last post in the page; it starts at "0", the same value a first-page load sends.
     */
    private String _request_id = "0";
    /**
     * Page size for post requests, sent as a string because the request map holds only strings.
     */
    private String _rows = "20";
    private BaseActivity activity;
    /**
     * Post category sent as cate_id. The moments tab sets it to "1" and the shudong tab sets it to
     * "2", so a reload after a tab switch fetches the other category.
     */
    private String cate = "1";
    private BaseDialog dialog;
    /**
     * Adapter position of the post whose comment popup was opened last; setUpdateItem uses it when
     * the new comment arrives by EventBus.
     */
    private int mCommentPosition;

    @Override
    protected View initView() {
        // Inflates without a parent, so the caller must attach the returned view; every widget
        // field below is looked up in this root and is null until this method has run.
        view = View.inflate(getActivity(), R.layout.fragment_mine_mj, null);
        img_head = (ImageView) view.findViewById(R.id.img_head);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        img_sex = (ImageView) view.findViewById(R.id.img_sex);
        tv_mine_update = (TextView) view.findViewById(R.id.tv_mine_update);
        rl_mine_photo = (RelativeLayout) view.findViewById(R.id.rl_mine_photo);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        rl_mine_moments = (RelativeLayout) view.findViewById(R.id.rl_mine_moments);
        tv_mine_setting = (TextView) view.findViewById(R.id.tv_mine_setting);
        rcy_photo = (RecyclerView) view.findViewById(R.id.rcy_photo);
        tv_age = (TextView) view.findViewById(R.id.tv_age);
        ll_sex_age = (LinearLayout) view.findViewById(R.id.ll_sex_age);
        tv_photo_no_data = (TextView) view.findViewById(R.id.tv_photo_no_data);
        rcy_moment = (RecyclerView) view.findViewById(R.id.rcy_moment);
        img_moment_no_data = (ImageView) view.findViewById(R.id.img_moment_no_data);
        tv_moment = (TextView) view.findViewById(R.id.tv_moment);
        tv_shudong = (TextView) view.findViewById(R.id.tv_shudong);
        tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_follow = (TextView) view.findViewById(R.id.tv_follow);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_fans = (TextView) view.findViewById(R.id.tv_fans);
        ll_no_photo_data = (LinearLayout) view.findViewById(R.id.ll_no_photo_data);
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Must run after initView, because it uses the widget fields found there.
     */
    @Override
    protected void initData() {
        tv_mine_update.setOnClickListener(this);
        rl_mine_photo.setOnClickListener(this);
        tv_mine_setting.setOnClickListener(this);
        tv_moment.setOnClickListener(this);
        tv_shudong.setOnClickListener(this);
        tv_photo_no_data.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        // The cast assumes the host activity extends BaseActivity and throws ClassCastException
        // otherwise.
        activity = (BaseActivity) getActivity();
        dialog = new BaseDialog(getContext());
        // The header request starts before the adapters exist; its callback touches only header
        // views, so the order does not matter.
        getUserInfo();

        //照片adapter
        myPhotosAdapter = new MyPhotosAdapter();
        // Starts the photo adapter with no items, so the row stays empty until getPhotoList fills
        // it.
        myPhotosAdapter.setNewData(null);
        myPhotosAdapter.bindToRecyclerView(rcy_photo);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The photos scroll sideways in one row rather than in a vertical list.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_photo.setLayoutManager(manager);
        rcy_photo.setAdapter(myPhotosAdapter);
        // Spacing is set for 5 columns with a 10 dp gap converted to pixels; 5 matches the cap
        // that getPhotoList puts on the photos shown.
        rcy_photo.addItemDecoration(new GridSpacingItemDecoration(5, DpPxConversion.getInstance().dp2px(getActivity(), 10.0F), false));

        // Tapping any photo opens the album screen with no extras, so the position is ignored; the
        // album header click in onClick passes the uid instead.
        myPhotosAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(getActivity(), VestMinePhotoActivity.class));
            }
        });

        // Fetches the photo row here as well, so it fills even before onResume asks again.
        getPhotoList();

        //动态数据
        momentsAdapter = new MomentsAdapter();
        momentsAdapter.setNewData(null);
        momentsAdapter.bindToRecyclerView(rcy_moment);
        rcy_moment.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcy_moment.setAdapter(momentsAdapter);
        // Handles taps on child views inside a post row: comment, like, avatar and report. Each
        // branch reads the post from the adapter data at the tapped position.
        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {//评论、点赞
                MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                int id = view.getId();
                // Opens the comment entry popup for this post; the popup is given the post bean.
                if (id == R.id.tv_comments) {
                    new XPopup.Builder(getActivity())
                            .b(true)
                            .a(false)
                            .asCustom(new CustomEditTextBottomPopup(getActivity(), listBean))
                            .show();
                    // Saved so that setUpdateItem knows which row to update when a CommentBean
                    // event arrives later.
                    mCommentPosition = position;
                } else if (id == R.id.tv_love) {
                    //0表示未收藏，1表示已收藏
                    if (listBean.getIs_love().equals("0")) {
                        // Calls the like or unlike endpoint by the current flag, so each tap
                        // switches the state; the row changes only after the server answers.
                        setLoveChange(listBean.getId(), position);
                    } else {
                        setUnLoveChange(listBean.getId(), position);
                    }
                } else if (id == R.id.iv_head) {//跳转至用户个人资料页
                    // Tapping your own avatar does nothing; other users' avatars open their
                    // profile with their uid as an extra.
                    if (!TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                        intent.putExtra("user_uid", listBean.getUid());
                        startActivity(intent);
                    }
                } else if (id == R.id.img_report) {//举报
                    // On your own post the bottom dialog offers deletion; on anyone else's it
                    // offers a report, passing the author's uid as "toUid".
                    if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delMomonts(listBean.getId());
                                dialog.dismissDialog();
                            }
                        });
                    } else {
                        dialog.showBottomDialog("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), ComplainActivity.class);
                                intent.putExtra("toUid", listBean.getUid());
                                startActivity(intent);
                                dialog.dismissDialog();
                            }
                        });
                    }
                }
            }

        });
        // First-page load: isRefresh makes getListMoments send request id "0" and replace the
        // adapter data.
        isRefresh = true;
        getListMoments();

    }

    /**
     * 好友圈
     */
    private void getListMoments() {
        // Requests the posts of the stored user in the current category. An empty uid is sent when
        // none is stored, which is the getString default.
        String userUid = SharedPrefUtils.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        // A first-page load always starts from "0"; a next-page load continues from the cursor
        // saved by the last reply.
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        map.put("to_uid", userUid);
        map.put("cate_id", cate);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                // Assumes the reply is a JSON String; a reply of another type throws
                // ClassCastException here.
                BaseBean<MomentsListBean> baseBean = gson.fromJson((String) data, type);
                String code = baseBean.getCode();
                if (code.equals("0")) {
                    // Stored in the field, so an empty or null page overwrites the list from the
                    // previous load.
                    list = baseBean.getData().getList();
                    // A first-page load replaces the rows, while a next-page load appends to them.
                    if (isRefresh) {
                        momentsAdapter.setNewData(list);
                    } else {
                        momentsAdapter.addData(list);
                    }
                    // The empty-state image depends only on this page. For example, a next-page
                    // load that returns zero posts hides the list even though the adapter still
                    // holds the earlier rows.
                    if (list == null || list.size() == 0) {
                        img_moment_no_data.setVisibility(View.VISIBLE);
                        rcy_moment.setVisibility(View.GONE);
                    } else {
                        img_moment_no_data.setVisibility(View.GONE);
                        rcy_moment.setVisibility(View.VISIBLE);
                    }
                    // The loop keeps only the last index, so for a page of 3 posts the cursor
                    // becomes the request id of post 2. An empty or null page leaves the cursor as
                    // it was.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                _request_id = list.get(i).get_request_id();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/Third.Moments/listMoments");
    }

    /**
     * 删除我的动态
     */
    private void delMomonts(String momentsId) {
        // Deletes one of the user's own posts by id; the report branch of the post click listener
        // calls it only for posts whose uid matches the stored one.
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", momentsId);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // A reply after the screen was left finds no context to show it in.
                if (getContext() == null) {
                    return;
                }
                Gson gson = new Gson();
                // Parses into a raw BaseBean because only code and msg are read; toString means a
                // non-String reply does not throw a cast error here.
                BaseBean baseBean = gson.fromJson(data.toString(), BaseBean.class);
                String code = baseBean.getCode();
                if ("0".equals(code)) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // On success the post list is reloaded with the current category and paging
                    // flag; on a non-zero code the server's message is shown instead.
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/Third.Moments/delMoments");
    }


    /**
     * 点赞取消
     */
    private void setUnLoveChange(String momentsId, int position) {
        // Removes the like on a post; on success the row at position is set to "0" with the like
        // count returned by the server.
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", momentsId);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) data, type);
                String code = baseBean.getCode();
                if (code.equals("0")) {
                    // Uses the position captured at tap time, so if the list was reloaded in
                    // between, the change lands on whatever row now sits there.
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "0", baseBean.getData().getLove_count());

                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/Third.Moments/cancellove");
    }

    /**
     * 点赞
     */
    private void setLoveChange(String momentsId, int position) {
        // Likes a post; on success the row is set to "1" with the server's like count, as
        // setUnLoveChange does for "0".
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", momentsId);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) data, type);
                String code = baseBean.getCode();
                if (code.equals("0")) {

                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "1", baseBean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/Third.Moments/love");
    }

    /**
     * 获取相册列表
     */
    private void getPhotoList() {
        // Always asks for the first 20 album photos; the request carries no uid, so the server
        // decides whose album this is.
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "20");
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType();
                BaseListBean<MyPhotoItemBean> baseBean = gson.fromJson((String) data, type);
                String code = baseBean.getCode();
                if ("0".equals(code)) {
                    List<MyPhotoItemBean> list = baseBean.getData().getList();
                    // A null list leaves both the empty-state view and the row as they were.
                    if (list != null) {
                        if (list.isEmpty()) {
                            ll_no_photo_data.setVisibility(View.VISIBLE);
                            rcy_photo.setVisibility(View.GONE);
                        } else {
                            ll_no_photo_data.setVisibility(View.GONE);
                            rcy_photo.setVisibility(View.VISIBLE);
                        }

                        // Shows at most five photos: a reply of 8 photos passes subList(0, 5),
                        // giving 5 items, while a reply of 3 passes all 3 through.
                        if (list.size() > 5) {
                            myPhotosAdapter.setNewData(list.subList(0, 5));
                        } else {
                            myPhotosAdapter.setNewData(list);
                        }
                    }
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", map, "api/User.Album/lists");
    }

    /**
     * Reloads the header, photos and posts each time the fragment resumes, so changes made on
     * screens opened from here appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        getPhotoList();
        // This reload uses whatever isRefresh and cursor were set last, rather than setting them
        // first.
        getListMoments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the header is refreshed when the fragment is shown again after being hidden; photos
        // and posts wait for onResume or a tab tap.
        if (hidden == false) {
            getUserInfo();
        }
    }

    /**
     * 请求用户信息
     */
    private void getUserInfo() {
        // Loads the profile of the stored uid with the map from initParams.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) data, type);
                String code = baseBean.getCode();
                if ("0".equals(code)) {
                    UserInfoBean userInfoBean = baseBean.getData();
                    // The profile is saved before the context check, so the stored copy is updated
                    // even when the fragment is no longer attached.
                    UserInfoUtils.getInstance().saveUserInfo(userInfoBean);

                    // A reply after the screen was left finds no context to show it in.
                    if (getContext() == null) {
                        return;
                    }
                    // Glide is bound to the fragment's context, which is why the context check
                    // above must come first.
                    Glide.with(getContext()).load(userInfoBean.getAvatar()).into(img_head);
                    tv_nickname.setText(userInfoBean.getNickname());
                    // setText with a String; if getAge returns a number type, Android would treat
                    // it as a resource id instead.
                    tv_age.setText(userInfoBean.getAge());
                    // Sex "1" gets the male badge; any other value, including null, falls through
                    // to the female badge.
                    if (TextUtils.equals(userInfoBean.getSex(), "1")) {
                        ll_sex_age.setBackgroundResource(R.drawable.bg_person_man);
                        img_sex.setImageResource(R.mipmap.icon_person_man);
                    } else {
                        ll_sex_age.setBackgroundResource(R.drawable.bg_person_woman);
                        img_sex.setImageResource(R.mipmap.icon_person_woman);
                    }

                    // An empty or null signature is replaced by a fixed placeholder text.
                    if (TextUtils.isEmpty(userInfoBean.getText_signature())) {
                        tv_sign.setText("这个人很懒，什么都没留下");
                    } else {
                        tv_sign.setText(userInfoBean.getText_signature());
                    }
                    tv_city.setText(userInfoBean.getCity());
                    // The follow and fan counts are set as text just as they are returned, with no
                    // formatting.
                    tv_follow.setText(userInfoBean.getAttention_count());
                    tv_fans.setText(userInfoBean.getFans_count());


                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    /**
     * 参数
     */
    private HashMap<String, String> initParams() {
        // Builds the one-entry map for the user info request; with no stored uid, to_uid is the
        // empty-string default.
        String userUid = SharedPrefUtils.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", userUid);
        return map;
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered in initData and dispatches on the view id.
        if (v.getId() == R.id.tv_mine_setting) {//设置
            startActivity(new Intent(getActivity(), VestSettingActivity.class));
        } else if (v.getId() == R.id.tv_mine_update) {//编辑
            startActivity(new Intent(getActivity(), VestUpdateActivity.class));
        } else if (v.getId() == R.id.rl_mine_photo) {//相册
            // The album header passes the stored uid to the album screen, unlike the photo item
            // click and the empty-state link.
            String userUid = SharedPrefUtils.getInstance().getString("user_uid", "");
            Intent intent = new Intent(getActivity(), VestMinePhotoActivity.class);
            intent.putExtra("user_uid", userUid);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_moment) {//动态
            // The three tabs work as a radio group: the chosen one gets the selected background
            // and accent colour, and the other two are reset.
            tv_moment.setBackgroundResource(R.drawable.bg_mine_tag_select);
            tv_shudong.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_photo.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_moment.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            tv_shudong.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_photo.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            // The moments tab hides the photo section and shows the posts section.
            rl_mine_photo.setVisibility(View.GONE);
            rl_mine_moments.setVisibility(View.VISIBLE);
            // Changes the category before reloading, so the request carries cate_id "1".
            cate = "1";
            getListMoments();
        } else if (v.getId() == R.id.tv_shudong) {//树洞
            tv_moment.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_shudong.setBackgroundResource(R.drawable.bg_mine_tag_select);
            tv_photo.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_moment.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_shudong.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            tv_photo.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            rl_mine_photo.setVisibility(View.GONE);
            rl_mine_moments.setVisibility(View.VISIBLE);
            // Same as the moments tab but with category "2", so the post list shows the other kind
            // of post.
            cate = "2";
            getListMoments();
        } else if (v.getId() == R.id.tv_photo) {//照片
            tv_moment.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_shudong.setBackgroundResource(R.drawable.bg_mine_tag_unselect);
            tv_photo.setBackgroundResource(R.drawable.bg_mine_tag_select);
            tv_moment.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_shudong.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_photo.setTextColor(getResources().getColor(R.color.color_FB7AA0));
            // The photo tab shows the photo section, hides the posts, and refetches the album
            // rather than the posts.
            rl_mine_photo.setVisibility(View.VISIBLE);
            rl_mine_moments.setVisibility(View.GONE);
            getPhotoList();
        } else if (v.getId() == R.id.tv_photo_no_data) {
            // The empty-album link opens the album screen with no uid extra.
            startActivity(new Intent(getActivity(), VestMinePhotoActivity.class));
        } else if (v.getId() == R.id.ll_follow) {//我的关注
            startActivity(new Intent(getActivity(), VestMyFollowsActivity.class));
        } else if (v.getId() == R.id.ll_fans) {//我的粉丝
            startActivity(new Intent(getActivity(), VestMyFansActivity.class));
        }
    }

    /**
     * 更改列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String event) {
        // Receives every String posted on the default EventBus and reacts only to
        // "event_list_comments", which triggers a first-page reload so the comment counts update.
        if (!TextUtils.isEmpty(event)) {
            if (event.equals("event_list_comments")) {
                isRefresh = true;
                getListMoments();//更改评论数
            }
        }
    }

    /**
     * 跟新item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean bean) {
        // Appends the new comment to the row saved in mCommentPosition and updates that post's
        // comment count; a null bean is ignored.
        if (bean != null) {
            momentsAdapter.setUpdateItemComment(mCommentPosition, bean);//更新当前评论
            momentsAdapter.setUpdateItemCommentNum(momentsAdapter, mCommentPosition);//更改当前动态评论数

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate from registering this fragment twice,
        // which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here, paired with the registration in onCreate, so that after destruction
        // EventBus no longer delivers to this fragment.
        EventBus.getDefault().unregister(this);
        // The adapter exists only after initData, so the null check covers a fragment destroyed
        // before its views were set up.
        if (momentsAdapter != null) {
            momentsAdapter.setClearMap();
        }
    }
}

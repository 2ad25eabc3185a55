/*
 * Shows the signed-in user's own profile page: avatar, name, age, sex, signature, follow/fan/album
 * counts, and a list of that user's moments, each fetched through HttpClient using the uid stored
 * under "user_uid" in SharedPrefUtils. initData wires listeners and the adapter onto the views
 * that initView binds, so it depends on initView having run first. Profile and list reload on
 * resume, when the fragment is shown again and on an EventBus string event; the list also reloads
 * after a delete. Like and unlike update a single row through the adapter. Each reply is parsed
 * with Gson into a BaseBean, the success path runs only when its code is "0", and failure
 * callbacks do nothing.
 */
package com.welverex.majiabao.mine.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.common.sns.utils.SharedPrefUtils;

import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.common.bean.CountBean;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.mine.R;
import com.welverex.majiabao.mine.activity.VestMyFansActivity;
import com.welverex.majiabao.mine.activity.VestMyFollowsActivity;
import com.welverex.majiabao.mine.activity.VestMinePhotoActivity;
import com.welverex.majiabao.mine.activity.VestSettingActivity;
import com.welverex.majiabao.mine.activity.VestUpdateActivity;
import com.welverex.majiabao.moment.adapter.MomentsPersonAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves all six header controls, telling them apart by view id.
 */
public class VestMineFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private ImageView img_head, img_mine_setting, imgV_moment_empty;
    private TextView tv_nickname, tv_sign, tv_album_num, tv_fans, tv_follow, tv_age;
    private ImageView img_sex, img_mine_update;
    private LinearLayout ll_sex_age, ll_fans, ll_follow, ll_album;
    private ImageView imgV_fabu;

    private RecyclerView momentsRv;
    private MomentsPersonAdapter momentsAdapter;
    /**
     * One bottom dialog is created once and reused for every delete prompt.
     */
    private BaseDialog dialog;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_mine_vest, null);
        img_head = (ImageView) view.findViewById(R.id.img_head);
        img_mine_setting = (ImageView) view.findViewById(R.id.img_mine_setting);
        imgV_moment_empty = (ImageView) view.findViewById(R.id.imgV_moment_empty);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        img_sex = (ImageView) view.findViewById(R.id.img_sex);
        imgV_fabu = (ImageView) view.findViewById(R.id.imgV_fabu);
        img_mine_update = view.findViewById(R.id.img_mine_update);
        tv_album_num = (TextView) view.findViewById(R.id.tv_album_num);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        tv_age = (TextView) view.findViewById(R.id.tv_age);
        ll_sex_age = (LinearLayout) view.findViewById(R.id.ll_sex_age);
        tv_follow = (TextView) view.findViewById(R.id.tv_follow);
        tv_fans = (TextView) view.findViewById(R.id.tv_fans);
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
        momentsRv = (RecyclerView) view.findViewById(R.id.recyV_moments);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void initData() {
        img_mine_setting.setOnClickListener(this);
        img_mine_update.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_album.setOnClickListener(this);
        imgV_fabu.setOnClickListener(this);

        dialog = new BaseDialog(getContext());
        momentsAdapter = new MomentsPersonAdapter();
        // Starts the adapter with no data, so the list shows nothing until the first response
        // arrives.
        momentsAdapter.setNewData(null);
        momentsAdapter.bindToRecyclerView(momentsRv);
        momentsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        momentsRv.setAdapter(momentsAdapter);
        // onResume also requests the list, so the list is requested from both places when the
        // fragment first appears.
        getListMoments();

        ((SimpleItemAnimator) momentsRv.getItemAnimator()).setSupportsChangeAnimations(false);

        momentsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index the adapter's data directly, so a tapped row maps straight to
                // its bean.
                MomentsListBean.ListBean item = (MomentsListBean.ListBean) adapter.getData().get(position);
                // The target activity is named by string, so renaming that class breaks only at
                // runtime, when startActivity cannot resolve it.
                ComponentName component = new ComponentName(getActivity(), "com.welverex.majiabao.moment.activity.VestMomentsInfoActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                // putExtra accepting the bean means it is Serializable or Parcelable; the detail
                // screen receives a copy under the key "momentData".
                intent.putExtra("momentData", item);
                startActivity(intent);

            }
        });

        momentsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MomentsListBean.ListBean item = (MomentsListBean.ListBean) adapter.getData().get(position);
                // The three child ids below come from the row layout; taps on any other child fall
                // through and do nothing.
                int id = view.getId();
                if (id == R.id.img_report) {
                    // Only the author of a moment gets the delete prompt: the stored uid must
                    // equal the item's uid. For another user's moment the tap does nothing.
                    // TextUtils.equals also handles a null uid.
                    if (TextUtils.equals(SharedPrefUtils.getInstance().getString("user_uid", ""), item.getUid())) {
                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes right away; the list refreshes only when the
                                // server confirms the delete.
                                delMomonts(item.getId());
                                dialog.dismissDialog();
                            }
                        });
                    }
                } else if (id == R.id.tv_follow) {
                    // An is_love of "0" means the user has not liked the moment yet, so the tap
                    // likes it; any other value unlikes it. The follow and love children toggle
                    // the same state.
                    if (item.getIs_love().equals("0")) {
                        setLoveChange(item.getId(), position);
                    } else {
                        setUnLoveChange(item.getId(), position);
                    }
                } else if (id == R.id.tv_love) {
                    if (item.getIs_love().equals("0")) {
                        setLoveChange(item.getId(), position);
                    } else {
                        setUnLoveChange(item.getId(), position);
                    }
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up edits made in the update or settings screens when the user
        // comes back.
        getUserInfo();
        getListMoments();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide get no onResume, so becoming visible again
        // triggers the same refresh here.
        if (!hidden) {
            getUserInfo();
            getListMoments();
        }
    }

    private void getUserInfo() {
        // The request takes the callback, the HTTP method, the parameters and the API path, in
        // that order.
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson mJsonParser = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = mJsonParser.fromJson((String) data, type);
                if ("0".equals(bean.getCode())) {
                    UserInfoBean infoBean = bean.getData();
                    // The profile is cached before the context check, so the stored copy updates
                    // even if the fragment has already gone.
                    UserInfoUtils.getInstance().saveUserInfo(infoBean);
                    // A reply after the screen was left finds no context to show it in.
                    if (getContext() == null) {
                        return;
                    }
                    //初始化个人信息
                    Glide.with(getContext()).load(infoBean.getAvatar()).into(img_head);
                    tv_nickname.setText(infoBean.getNickname());
                    // The age gets a suffix appended, so 25 is shown as "25" followed by that
                    // suffix.
                    tv_age.setText(infoBean.getAge() + "岁");
                    // Only a sex of "1" gets the male icon; any other value, null included, gets
                    // the female icon.
                    if (TextUtils.equals(infoBean.getSex(), "1")) {
                        img_sex.setImageResource(R.mipmap.icon_sex_man);
                    } else {
                        img_sex.setImageResource(R.mipmap.icon_sex_woman);
                    }
                    // A null or empty signature is replaced by a fixed placeholder line.
                    if (TextUtils.isEmpty(infoBean.getText_signature())) {
                        tv_sign.setText("这个人很懒，什么都没留下");

                    } else {
                        tv_sign.setText(infoBean.getText_signature());
                    }
                    tv_follow.setText(infoBean.getAttention_count());
                    tv_fans.setText(infoBean.getFans_count());
                    tv_album_num.setText(infoBean.getAlbum_count());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> initParams() {
        // The user's own uid is sent as to_uid, so the profile requested is the viewer's own. It
        // falls back to "" when no uid is stored.
        String user_id = SharedPrefUtils.getInstance().getString("user_uid", "");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("to_uid", user_id);
        return paramsMap;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_mine_setting) {
            startActivity(new Intent(getActivity(), VestSettingActivity.class));
        } else if (v.getId() == R.id.img_mine_update) {//进入资料更新页面
            startActivity(new Intent(getActivity(), VestUpdateActivity.class));
        } else if (v.getId() == R.id.ll_follow) {
            Intent intent = new Intent(getActivity(), VestMyFollowsActivity.class);
            // The two list screens get data_type "0" for follows and "1" for fans.
            intent.putExtra("data_type", "0");
            startActivity(intent);
        } else if (v.getId() == R.id.ll_fans) {
            Intent intent = new Intent(getActivity(), VestMyFansActivity.class);
            intent.putExtra("data_type", "1");
            startActivity(intent);
        } else if (v.getId() == R.id.imgV_fabu) {
            // The publish screen is also named by string, with the same runtime-only failure if
            // that class moves.
            ComponentName component = new ComponentName(getActivity(), "com.welverex.majiabao.moment.activity.VestEditActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_album) {
            // The album screen receives the viewer's own uid, so it opens the user's own photos.
            String user_id = SharedPrefUtils.getInstance().getString("user_uid", "");
            Intent intent = new Intent(getActivity(), VestMinePhotoActivity.class);
            intent.putExtra("user_uid", user_id);
            startActivity(intent);
        }
    }

    /**
     * Cancels a like. On success, the row at the position captured at tap time is set to is_love
     * "0" with the love_count the server returns, which avoids reloading the whole list.
     */
    private void setUnLoveChange(String id, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson mJsonParser = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = mJsonParser.fromJson((String) data, type);
                if (bean.getCode().equals("0")) {
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "0", bean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "api/Third.Moments/cancellove");
    }

    /**
     * Mirror of setUnLoveChange: it calls the love endpoint and sets the row to is_love "1" with
     * the returned count.
     */
    private void setLoveChange(String id, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson mJsonParser = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = mJsonParser.fromJson((String) data, type);
                if (bean.getCode().equals("0")) {
                    momentsAdapter.setIsLoveChange(momentsAdapter, position, "1", bean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "api/Third.Moments/love");
    }

    private void delMomonts(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // A reply after the screen was left finds no context to show it in.
                if (getContext() == null) {
                    return;
                }
                Gson mJsonParser = new Gson();
                // Only the code and msg are read, so the reply is parsed into a raw BaseBean with
                // no payload type.
                BaseBean bean = mJsonParser.fromJson(data.toString(), BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // The deleted row is removed by reloading the list from the server, not by
                    // editing the adapter locally.
                    getListMoments();
                } else {
                    // On a non-zero code the server's own message is shown.
                    Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", map, "api/Third.Moments/delMoments");
    }

    private void getListMoments() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Only the first page of up to 20 rows is ever requested here; this class never asks for
        // further pages.
        paramsMap.put("_request_id", "0");
        paramsMap.put("_rows", "20");
        paramsMap.put("to_uid", SharedPrefUtils.getInstance().getString("user_uid", ""));
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> baseBean = jsonParser.fromJson((String) data, type);
                if (baseBean.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> list = baseBean.getData().getList();
                    // The whole list is replaced, which drops rows from any earlier load,
                    // including a deleted moment.
                    momentsAdapter.setNewData(list);
                    // A null or empty list shows the empty image and the publish button. With,
                    // say, 3 moments, both are set to GONE.
                    if (list != null && list.size() > 0) {
                        imgV_moment_empty.setVisibility(View.GONE);
                        imgV_fabu.setVisibility(View.GONE);
                    } else {
                        imgV_moment_empty.setVisibility(View.VISIBLE);
                        imgV_fabu.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", paramsMap, "api/Third.Moments/listMoments");
    }

    /**
     * Runs on the main thread whichever thread posts the event, so the reload can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String tag) {
        // Only the exact tag "event_list_comments" reloads the list; every other string is
        // ignored.
        if (!TextUtils.isEmpty(tag) && tag.equals("event_list_comments")) {
            getListMoments();
        }
    }


}

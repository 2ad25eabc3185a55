/*
 * Shows a daily sign-in grid and two task lists. Gender-specific adapters are chosen once from the
 * stored userType, and only userType "1" gets the sign-in grid. On every resume, and when the
 * String "to_refresh_task_v4" is delivered, it fetches task category "0" into the new-task list
 * and then, after that request succeeds or fails, category "1" into the daily list. A row's go
 * button either reports a claimable task (status "1") and reloads, or, for status "0", opens the
 * screen or home tab where the task is done. Signing goes through SignInDialog, then
 * claimSignInIntegral, then loadSignInList, which redraws the grid, the streak label and the
 * button.
 */
package com.rensano.kb.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.http.HttpClient;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.common.sns.bean.BaseBean;
import com.common.sns.view.MediumBoldTextView;
import com.rensano.kb.R;
import com.rensano.kb.adapter.MaleTaskAdapter;
import com.rensano.kb.adapter.FemaleTaskAdapter;
import com.rensano.kb.adapter.SignInAdapter;
import com.rensano.kb.base.BaseActivity;
import com.rensano.kb.bean.BaseListBean;
import com.rensano.kb.bean.EventBusBean;
import com.rensano.kb.bean.ListBean;
import com.rensano.kb.bean.SignInBean;
import com.rensano.kb.bean.TaskV4Bean;
import com.rensano.kb.utils.ToastUtils;
import com.welverex.majiabao.view.NoAutoSlideScrollView;
import com.rensano.kb.view.SignInDialog;
import com.welverex.majiabao.moment.activity.VestEditActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 每日签到与任务列表
 */
public class MyDayTaskV4Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound by MyDayTaskV4Activity_ViewBinding to views in the layout from getLayoutId; its unbind
     * sets each of these fields back to null.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.rcy_signin)
    RecyclerView rcySignin;


    @BindView(R.id.recyclerView_day)
    RecyclerView recyclerViewDay;
    @BindView(R.id.recyclerView_new)
    RecyclerView recyclerViewNew;


    /**
     * Only one pair of task adapters is created, picked by userType in setupRecyclerViews. The
     * other pair stays null, so any code that touches an adapter must branch on userType the same
     * way.
     */
    private MaleTaskAdapter maleNewTaskAdapter;
    private MaleTaskAdapter maleDayTaskAdapter;
    private FemaleTaskAdapter femaleNewTaskAdapter;
    private FemaleTaskAdapter femaleDayTaskAdapter;
    private SignInAdapter signInAdapter;

    @BindView(R.id.rlly_signin)
    RelativeLayout rllySignin;
    @BindView(R.id.tv_signin)
    TextView tvSignin;
    @BindView(R.id.scroll_view)
    NoAutoSlideScrollView scrollView;
    /**
     * Latest sign-in state from loadSignInList. It is null until the first response with code "0"
     * and is replaced on each reload. onClick reads it to pick the day to sign.
     */
    private SignInBean signInBean;
    private SignInDialog signInDialog;
    @BindView(R.id.ll_signin_top)
    LinearLayout llSigninTop;
    @BindView(R.id.tv_title_name)
    MediumBoldTextView tvTitleName;
    @BindView(R.id.tv_signin_nums)
    MediumBoldTextView tvSigninNums;
    /**
     * Assigned only in initView, from shared preferences, with "1" as the default when unset. It
     * decides both the adapter pair and whether the sign-in block exists.
     */
    private String userType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_day_task_v1;
    }

    @Override
    public void initView() {
        super.initView();
        userType = SharedPrefUtils.getInstance().getString("userType", "1");
        ivBack.setOnClickListener(this);

        // Must come after userType is read, because setupRecyclerViews branches on it.
        setupRecyclerViews();
    }

    @Override
    public void initData() {
        super.initData();
        // Only userType "1" gets the sign-in grid. For other users, signInDialog, signInAdapter
        // and signInBean stay null.
        if (userType.equals("1")) {
            signInDialog = new SignInDialog(this);
            rllySignin.setVisibility(View.VISIBLE);
            signInAdapter = new SignInAdapter();
            // The grid has 7 columns, so day cells wrap after every seventh item.
            rcySignin.setLayoutManager(new GridLayoutManager(this, 7));
            rcySignin.setAdapter(signInAdapter);
            signInAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // A cell signs only when it is not yet signed and is flagged as receivable
                    // today; taps on any other cell do nothing. When the dialog reports back, the
                    // claim request runs and the dialog refreshes.
                    SignInBean.SignInDayBean signInDayBean = (SignInBean.SignInDayBean) adapter.getData().get(position);
                    if (!signInDayBean.isIs_sign()) {
                        if (signInDayBean.isIs_today_receive()) {
                            signInDialog.sign(signInDayBean, new SignInDialog.SignInCallback() {
                                @Override
                                public void getMessage(String message) {
                                    claimSignInIntegral();
                                    signInDialog.refresh();
                                }
                            });
                        }
                    }
                }
            });
            // The grid loads once here; afterwards it reloads only after a claim, not on resume.
            loadSignInList();
        } else {
            rllySignin.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every posted String on the main thread; only "to_refresh_task_v4" reloads the task
     * lists, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshV4(String message) {
        if (message.equals("to_refresh_task_v4")) {
            loadTaskList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up tasks finished on the screens that the go buttons open,
        // such as profile editing or verification.
        loadTaskList();
    }

    private void setupRecyclerViews() {
        // The sign-in listener is attached for all users, but its onClick branch acts only once
        // signInBean has been set.
        tvSignin.setOnClickListener(this);
        if (userType.equals("1")) {
            maleNewTaskAdapter = new MaleTaskAdapter();
            maleDayTaskAdapter = new MaleTaskAdapter();
            // The two branches differ only in adapter class. The day list is filled by
            // loadSecondTaskList (cate "1") and the new list by loadTaskList (cate "0").
            recyclerViewDay.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewDay.setAdapter(maleDayTaskAdapter);
            maleDayTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onMaleDayTaskItemChildClick(adapter, view, position));
            recyclerViewNew.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewNew.setAdapter(maleNewTaskAdapter);
            maleNewTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onMaleNewTaskItemChildClick(adapter, view, position));
        } else {

            femaleNewTaskAdapter = new FemaleTaskAdapter();
            femaleDayTaskAdapter = new FemaleTaskAdapter();
            recyclerViewDay.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewDay.setAdapter(femaleDayTaskAdapter);
            femaleDayTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onFemaleDayTaskItemChildClick(adapter, view, position));
            recyclerViewNew.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewNew.setAdapter(femaleNewTaskAdapter);
            femaleNewTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onFemaleNewTaskItemChildClick(adapter, view, position));

        }

    }

    /**
     * Handles the go button of a daily male task row. Status "1" reports the task through
     * reportTaskPopup, status "0" routes by task type, and any other status does nothing. Home-tab
     * types post a tab string and close this screen so that tab shows, while invite opens a new
     * screen and keeps this one.
     */
    private void onMaleDayTaskItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_go) {
            // The row is looked up again by position for each check, so the list must not change
            // between the tap and this handler.
            if (maleDayTaskAdapter.getData().get(position).getStatus().equals("1")) {
                reportTaskPopup(maleDayTaskAdapter.getData().get(position).getType());
            } else {
                if (maleDayTaskAdapter.getData().get(position).getStatus().equals("0")) {
                    switch (maleDayTaskAdapter.getData().get(position).getType()) {

                        case "taskv4_man_hi":
                            // The tab string is posted before finish so a subscriber can switch
                            // tabs while this screen closes.
                            EventBus.getDefault().post("to_home_home");
                            finish();
                            break;
                        case "taskv4_man_match":
                            EventBus.getDefault().post("to_home_match");
                            finish();
                            break;
                        case "taskv4_man_msg":
                        // Message and call tasks both lead to the message tab.
                        case "taskv4_man_call":
                            EventBus.getDefault().post("to_home_message");
                            finish();
                            break;
                        case "taskv4_invite":
                            startActivity(new Intent(this, ShareFriendActivity.class));
                            break;
                        case "taskv4_man_ad":
                            break;

                    }
                }
            }
        }
    }

    /**
     * Uses the same status rule as the daily handler, for the new-task list. Each type opens the
     * screen where that task is done and leaves this one open, so onResume reloads the lists on
     * return.
     */
    private void onMaleNewTaskItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_go) {
            if (maleNewTaskAdapter.getData().get(position).getStatus().equals("1")) {
                reportTaskPopup(maleNewTaskAdapter.getData().get(position).getType());
            } else {
                if (maleNewTaskAdapter.getData().get(position).getStatus().equals("0")) {
                    switch (maleNewTaskAdapter.getData().get(position).getType()) {
                        case "taskv4_man_info":
                        case "taskv4_man_avatar":
                        case "taskv4_man_album":
                            startActivity(new Intent(this, EditPersonDataPreActivity.class));
                            break;
                        case "taskv4_man_idcard":
                            startActivity(new Intent(this, MyAuthCenterActivity.class));
                            break;
                        case "taskv4_man_moments":
                            startActivity(new Intent(this, VestEditActivity.class));
                            break;

                    }
                }
            }
        }
    }

    /**
     * Female counterpart of onMaleDayTaskItemChildClick, using woman task types plus a moments
     * case. "taskv4_invite" is shared by both handlers.
     */
    private void onFemaleDayTaskItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_go) {
            if (femaleDayTaskAdapter.getData().get(position).getStatus().equals("1")) {
                reportTaskPopup(femaleDayTaskAdapter.getData().get(position).getType());
            } else {
                if (femaleDayTaskAdapter.getData().get(position).getStatus().equals("0")) {
                    switch (femaleDayTaskAdapter.getData().get(position).getType()) {

                        case "taskv4_woman_hi":
                            EventBus.getDefault().post("to_home_home");
                            finish();
                            break;
                        case "taskv4_woman_match":
                            EventBus.getDefault().post("to_home_match");

                            finish();
                            break;
                        case "taskv4_woman_msg":
                        case "taskv4_woman_call":
                            EventBus.getDefault().post("to_home_message");
                            finish();
                            break;
                        case "taskv4_invite":
                            startActivity(new Intent(this, ShareFriendActivity.class));
                            break;
                        case "taskv4_woman_ad":
                            break;
                        case "taskv4_woman_moments":
                            startActivity(new Intent(this, VestEditActivity.class));
                            break;


                    }
                }
            }
        }
    }

    /**
     * Female new-task handler: info, avatar, album and voice tasks all open
     * EditPersonDataPreActivity, the custom task opens AddSayHiActivity, and idcard opens
     * MyAuthCenterActivity.
     */
    private void onFemaleNewTaskItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_go) {
            if (femaleNewTaskAdapter.getData().get(position).getStatus().equals("1")) {
                reportTaskPopup(femaleNewTaskAdapter.getData().get(position).getType());
            } else {
                if (femaleNewTaskAdapter.getData().get(position).getStatus().equals("0")) {
                    switch (femaleNewTaskAdapter.getData().get(position).getType()) {
                        case "taskv4_woman_info":
                        case "taskv4_woman_avatar":
                        case "taskv4_woman_album":
                            startActivity(new Intent(this, EditPersonDataPreActivity.class));
                            System.out.println("sssssssss2");
                            break;
                        case "taskv4_woman_custom":
                            startActivity(new Intent(this, AddSayHiActivity.class));

                            break;
                        case "taskv4_woman_idcard":
                            startActivity(new Intent(this, MyAuthCenterActivity.class));
                            break;
                        case "taskv4_woman_voice":
                            //添加语音
                            startActivity(new Intent(this, EditPersonDataPreActivity.class));
                            break;


                    }
                }
            }
        }
    }

    /**
     * Sends the task type to the popup endpoint with GET. A code of "0" reloads both lists so the
     * row shows its new status, and any other code toasts the server message. A null body or a
     * failure only dismisses the loading indicator and leaves the lists as they were.
     */
    private void reportTaskPopup(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                if (o != null) {
                    Gson parser = new Gson();
                    // The data part is parsed as a plain Object because only code and msg are
                    // read.
                    Type type = new TypeToken<BaseBean<Object>>() {
                    }.getType();
                    BaseBean<Object> bean = parser.fromJson((String) o, type);
                    if ("0".equals(bean.getCode())) {
                        loadTaskList();
                    } else {
                        // Uses the application context so the toast does not depend on this
                        // activity's window.
                        ToastUtils.show(MyDayTaskV4Activity.this.getApplicationContext(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Object o) {
                dismissLoading();
            }
        }, "get", params, "api/User.Info/taskpopoupv4");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_signin:
                // The day to sign is picked by index, not by date. With continuous_sign_day "3",
                // item 3 of the list, the fourth day, is signed. A tap before signInBean has
                // loaded does nothing. The count must parse as an integer, and the index must be
                // below the list size.
                if (signInBean != null && !signInBean.isIs_day_sgin()) {
                    SignInBean.SignInDayBean signInDayBean = signInBean.getList()
                            .get(Integer.valueOf(signInBean.getContinuous_sign_day()));
                    signInDialog.sign(signInDayBean, new SignInDialog.SignInCallback() {
                        @Override
                        public void getMessage(String message) {
                            claimSignInIntegral();
                            signInDialog.refresh();
                        }
                    });
                }
                break;
        }

    }

    /**
     * The sign-in callback calls this once the day is signed. The server message is toasted
     * whatever the code. The mine screen is told to refresh, and the grid is reloaded, also when
     * the request fails, so the button state follows the server.
     */
    private void claimSignInIntegral() {
        // The claim is a POST with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {

                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<Object>>() {
                }.getType();
                BaseBean<Object> bean = parser.fromJson((String) o, type);
                // The event is recorded and the message toasted on every successful response,
                // whatever its code.
                HttpClient.getInstance().recordEvent("signedComplete");
                Toast.makeText(MyDayTaskV4Activity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                // Also posts "to_refresh_mine" before the grid reloads, so other screens update
                // even if the reload fails.
                EventBus.getDefault().post("to_refresh_mine");
                loadSignInList();
            }

            @Override
            public void onFail(Object o) {
                loadSignInList();
            }
        }, "post", params, "api/User.Info/integral");
    }

    /**
     * Fetches the sign-in state and redraws the grid, the streak label and the button; a non-"0"
     * code or a failure leaves the previous state on screen. It dereferences signInAdapter, which
     * exists only for userType "1", and its callers are initData's userType "1" branch and
     * claimSignInIntegral.
     */
    private void loadSignInList() {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {

                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<SignInBean>>() {
                }.getType();
                BaseBean<SignInBean> bean = parser.fromJson((String) o, type);
                if ("0".equals(bean.getCode())) {
                    signInBean = bean.getData();
                    signInAdapter.setNewData(signInBean.getList());
                    // With continuous_sign_day "3" the label reads 连续签到3天.
                    tvSigninNums.setText("连续签到" + signInBean.getContinuous_sign_day() + "天");

                    // When signed today, the button is disabled and restyled, and a
                    // refreshCouponCount event is posted on every reload while this holds. When
                    // unsigned, the button is re-enabled with the sign-up text.
                    if (signInBean.isIs_day_sgin()) {
                        tvSignin.setBackgroundResource(R.drawable.bg_signin_task);
                        tvSignin.setEnabled(false);
                        tvSignin.setText("已签到");
                        EventBusBean eventBean = new EventBusBean();
                        eventBean.setMessage("refreshCouponCount");
                        EventBus.getDefault().post(eventBean);
                    } else {
                        tvSignin.setBackgroundResource(R.drawable.bg_signin_task_un);
                        tvSignin.setEnabled(true);
                        tvSignin.setText("马上签到");
                    }
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/User.Info/signinListV2");
    }

    /**
     * Loads category "0", then starts loadSecondTaskList from both the success and the failure
     * callback. The two requests therefore run one after the other, and the day list is fetched
     * even if this one fails. A missing or empty list keeps the adapter's earlier rows instead of
     * clearing them.
     */
    private void loadTaskList() {
        HashMap<String, String> params = buildTaskParams("0");

        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Each step of the chain dismisses the loading indicator, so a full refresh
                // dismisses it twice.
                dismissLoading();
                if (o != null) {
                    Gson parser = new Gson();
                    Type type = new TypeToken<BaseListBean<TaskV4Bean>>() {
                    }.getType();
                    BaseListBean<TaskV4Bean> bean = parser.fromJson((String) o, type);
                    // A code of "0" with data fills the new-task adapter of the current gender;
                    // other codes toast the server message.
                    if ("0".equals(bean.getCode())) {
                        ListBean<TaskV4Bean> listBean = bean.getData();
                        if (listBean != null) {
                            List<TaskV4Bean> list = listBean.getList();
                            if (list != null && !list.isEmpty()) {
                                if (userType.equals("1")) {
                                    maleNewTaskAdapter.setNewData(list);
                                } else {
                                    femaleNewTaskAdapter.setNewData(list);
                                }

                            }
                        }

                    } else {
                        ToastUtils.show(MyDayTaskV4Activity.this.getApplicationContext(), bean.getMsg());
                    }
                }
                // Placed outside the null check so that a null body still moves on to the second
                // category.
                loadSecondTaskList();
            }

            @Override
            public void onFail(Object o) {
                dismissLoading();
                loadSecondTaskList();
            }
        }, "get", params, "api/User.Info/taskV4");
    }

    /**
     * Second and last step of the chain: it fills the daily list from category "1" and starts no
     * further request.
     */
    private void loadSecondTaskList() {
        HashMap<String, String> params = buildTaskParams("1");

        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                if (o != null) {
                    Gson parser = new Gson();
                    Type type = new TypeToken<BaseListBean<TaskV4Bean>>() {
                    }.getType();
                    BaseListBean<TaskV4Bean> bean = parser.fromJson((String) o, type);
                    if ("0".equals(bean.getCode())) {
                        ListBean<TaskV4Bean> listBean = bean.getData();
                        if (listBean != null) {
                            List<TaskV4Bean> list = listBean.getList();
                            if (list != null && !list.isEmpty()) {
                                if (userType.equals("1")) {
                                    maleDayTaskAdapter.setNewData(list);
                                } else {
                                    femaleDayTaskAdapter.setNewData(list);
                                }

                            }
                        }

                    } else {
                        ToastUtils.show(MyDayTaskV4Activity.this.getApplicationContext(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Object o) {
                dismissLoading();
            }
        }, "get", params, "api/User.Info/taskV4");
    }

    /**
     * Both task requests share request id "0" and at most 20 rows, and differ only in cate: "0"
     * feeds the new list and "1" the daily list.
     */
    private HashMap<String, String> buildTaskParams(String cate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("cate", cate);
        return params;
    }
}

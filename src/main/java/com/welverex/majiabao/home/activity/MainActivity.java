/*
 * Builds the main tab screen and keeps it tied to the session. onCreate registers with
 * RxWebSocketUtils and EventBus, and onDestroy undoes both; it also requests the user's profile
 * and stores it. initView binds views, sets up the starting fragment and asks for storage
 * permission, and initData attaches the tab listener. Radio-group changes, whether tapped or set
 * by toTab, all go through onCheckedChangeListener, which creates a tab's fragment lazily,
 * switches to it with switchFragment and sets the bar colour and system UI flags. Back only leaves
 * the app after two presses within two seconds.
 */
package com.welverex.majiabao.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.common.sns.utils.OssUtil;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.welverex.majiabao.chat.fragment.XlMessageListFragment;
import com.welverex.majiabao.home.fragment.HomeFragment;
import com.welverex.majiabao.home.fragment.MeetFragment;
import com.welverex.majiabao.home.fragment.PondFragment;
import com.welverex.majiabao.mine.fragment.MineFragment;
import com.welverex.majiabao.socket.RxWebSocketUtils;
import com.welverex.majiabao.utils.PermissionUtils;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.welverex.majiabao.view.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the five bottom tabs as fragments in R.id.content. Each tab's fragment is added the first
 * time it is selected and is only hidden or shown after that, so it keeps its state. The meet tab
 * is shown first. Each is added under its class name, so a recreated screen takes back the
 * fragments the fragment manager restored.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    FrameLayout content;

    View bottom_bg_view;

    RadioGroup radioGroup;
    private XlMessageListFragment msgFragment;//会话列表
    private PondFragment pondFragment;//鱼塘
    private MeetFragment meetFragment;//遇见
    private HomeFragment homeFragment;//首页
    private MineFragment mineFragment;//我的

    /**
     * Holds the transaction in progress. switchFragment begins a new one on every real switch, so
     * the value never outlives one commit.
     */
    private FragmentTransaction transaction;
    /**
     * Set in initFragment. switchFragment dereferences it, so initFragment must run before any tab
     * switch.
     */
    private FragmentManager manager;
    private ImageView img_main_bottom_one;
    private ImageView img_main_bottom_two;
    private ImageView img_main_bottom_three;
    private ImageView img_main_bottom_four;
    private ImageView img_main_bottom_five;
    /**
     * The fragment now shown. It is null until initFragment sets it to the meet tab, and it
     * changes only when switchFragment issues a transaction.
     */
    private BaseFragment currentFragment;

    private PermissionUtils permissionUtils;

    private OssUtil ossUtil;

    private BaseDialog dialog;

    @Override
    public int initContentView() {
        return R.layout.activity_main_mj;
    }

    @Override
    public void initView() {
        super.initView();
        // Binds radioGroup, which initData, toTab and the tab listener all dereference.
        bindViews();
        initFragment();
        dialog = new BaseDialog(this);
        permissionUtils = new PermissionUtils(this);
        ossUtil = new OssUtil();
        // Both callbacks are empty, so the outcome of the storage request is not acted on here.
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });
    }


    /**
     * Posts to api/User.Info/getInfo and parses the reply as BaseBean<UserInfoBean>. Only code "0"
     * saves the data through UserInfoUtils; other codes and failures are dropped without notice.
     */
    private void getUserInfo() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument, which Gson cannot
                // get from a plain class literal.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // Assumes the callback hands over the body as a String; any other object would
                // fail the cast.
                BaseBean<UserInfoBean> infoBeanBaseBean = gson.fromJson((String) object, type);
                // Comparing from the literal side keeps a null code from throwing.
                if ("0".equals(infoBeanBaseBean.getCode())) {
                    UserInfoBean userInfoBean = infoBeanBaseBean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfoBean);
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> initParams() {
        // Falls back to "" when no uid is stored, and the request is still sent with that value.
        String to_uid = SharedPrefUtils.getInstance().getString("user_uid", "");
        HashMap<String, String> info = new HashMap<>();
        info.put("to_uid", to_uid);
        return info;
    }

    @Override
    public void initData() {
        super.initData();
        // Checks made before this point do not switch fragments, because no listener is attached
        // yet.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two calls stay paired for the
        // activity's life.
        RxWebSocketUtils.getInstance().register(this);
        getUserInfo();
        // Needed for toTab to receive posts. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The task screens post where the user is to go next: the message tab, the moments tab, or
     * the meet tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toTab(String message) {
        // check() fires onCheckedChangeListener, which does the switch. Checking an already
        // checked button does not fire it again. Unknown strings are ignored.
        if ("to_home_message".equals(message)) {
            radioGroup.check(R.id.rbt_one);
        } else if ("to_home_moment".equals(message)) {
            radioGroup.check(R.id.rbt_four);
        } else if ("to_home_match".equals(message) || "to_home_home".equals(message)) {
            radioGroup.check(R.id.rbt_three);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity. It goes through the double-press check instead.
        backHome();
    }

    /**
     * 再按一次，将会回到桌面
     */
    private long exitTime = 0;

    public void backHome() {
        // exitTime starts at 0, so the first press always shows the toast. For example, a press at
        // t sets exitTime to t; a second press at t+1500 goes home, while one at t+2500 shows the
        // toast again and resets exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次将回到桌面", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Starting the HOME intent moves the app to the background and leaves this activity
            // alive.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    private void bindViews() {
        content = (FrameLayout) findViewById(R.id.content);
        bottom_bg_view = findViewById(R.id.bottom_bg_view);
        radioGroup = (RadioGroup) findViewById(R.id.bottom_rg);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing if either fragment is null or the target is already shown. A fragment not yet
     * added is added under its class name so initFragment can find it after recreation; one
     * already added is only shown. commitAllowingStateLoss still commits after state has been
     * saved, but then the change may be lost on restore.
     */
    private void switchFragment(BaseFragment targetFragment) {
        if (currentFragment != null && targetFragment != null && currentFragment != targetFragment) {
            transaction = manager.beginTransaction();
            if (null != transaction) {
                if (!targetFragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.content, targetFragment, targetFragment.getClass().getName()).show(targetFragment).commitAllowingStateLoss();
                } else {
                    transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
                }
                // Updated only after a transaction was issued, so a skipped switch leaves the old
                // fragment current.
                currentFragment = targetFragment;
            }
        }
    }

    /**
     * For every tab it sets the bar background (black only on the meet tab), creates the fragment
     * on first use, switches to it and sets the UI flags. Tabs one, four and five add FULLSCREEN
     * to hide the status bar. Tabs two and three use LIGHT_STATUS_BAR for dark icons.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rbt_one) {
                radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
                // This may already be set by the tag lookup in initFragment. Reusing that instance
                // avoids adding a second fragment under the same tag.
                if (msgFragment == null) {
                    msgFragment = new XlMessageListFragment();
                }
                switchFragment(msgFragment);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (checkedId == R.id.rbt_two) {
                radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
                if (pondFragment == null) {
                    pondFragment = new PondFragment();
                }
                switchFragment(pondFragment);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏白底黑字
            } else if (checkedId == R.id.rbt_three) {
                radioGroup.setBackgroundColor(getResources().getColor(R.color.black));
                if (meetFragment == null) {
                    meetFragment = new MeetFragment();
                }
                switchFragment(meetFragment);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (checkedId == R.id.rbt_four) {
                radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }

                switchFragment(homeFragment);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (checkedId == R.id.rbt_five) {
                radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                switchFragment(mineFragment);
            }
        }

    };

    /**
     * Adds the meet fragment up front, or takes it and the other tabs' back from the fragment
     * manager when it restored them, and makes it currentFragment. switchFragment does nothing
     * while currentFragment is null, so this has to run before any tab can switch.
     */
    private void initFragment() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // On a first launch these lookups return null, and the listener creates the fragments
        // later. After recreation they return the restored instances.
        msgFragment = (XlMessageListFragment) manager.findFragmentByTag(XlMessageListFragment.class.getName());
        pondFragment = (PondFragment) manager.findFragmentByTag(PondFragment.class.getName());
        homeFragment = (HomeFragment) manager.findFragmentByTag(HomeFragment.class.getName());
        mineFragment = (MineFragment) manager.findFragmentByTag(MineFragment.class.getName());

        /**
         *  遇见
         */
        meetFragment = (MeetFragment) manager.findFragmentByTag(MeetFragment.class.getName());
        // Only the meet fragment is added up front; the others wait until their tab is first
        // chosen.
        if (meetFragment == null) {
            meetFragment = new MeetFragment();
            transaction.add(R.id.content, meetFragment, MeetFragment.class.getName()).show(meetFragment);
        }
        // Committed even when nothing was added, as happens when the meet fragment was restored.
        transaction.commitAllowingStateLoss();

        currentFragment = meetFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxWebSocketUtils.getInstance().unregister();
        EventBus.getDefault().unregister(this);
    }
}

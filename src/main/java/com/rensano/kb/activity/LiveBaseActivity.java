/*
 * Base screen for a paid one-to-one video call. It reads the match from the launching intent,
 * starts an Agora RtcEngine and joins the channel, then joins the server room once the first
 * remote user appears, making at most three attempts. Server heartbeats delivered over EventBus
 * drive the call: the first status "1" beat stops the 15-second join timeout and starts the
 * hang-up lock, the remaining time shows or hides a low-time warning, and status "2" or zero time
 * ends the call. Heartbeat and close notices pass through checkBalanceThenHandle, which may show a
 * recharge prompt instead of acting, then handleCallAction, closeCall and finish; a flag makes
 * finish run its teardown once. Gift, game-invite, WeChat-unlock and recharge dialogs are fetched
 * from the server and shown here, and subclasses supply layout and UI hooks through the abstract
 * and empty methods.
 */
package com.rensano.kb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.sns.http.HttpClient;
import com.common.sns.callback.ResponseCallback;
import cn.rensano.kbhx.AppPrefs;
import cn.rensano.kbhx.ConfigPrefs;
import cn.rensano.kbhx.ActivityUtils;
import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cn.rensano.kbhx.RoomRegistry;

import com.common.sns.bean.BaseBean;
import com.common.sns.bean.ChargeObjBean;
import com.common.sns.bean.FirstChargeObjBean;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;
import com.rensano.kb.bean.BaseListBean;
import com.rensano.kb.bean.ChargePackageBean;
import com.rensano.kb.bean.GameBean;
import com.rensano.kb.bean.GiftBean;
import com.rensano.kb.bean.GiftSocketBean;
import com.rensano.kb.bean.ListBean;
import com.rensano.kb.bean.LiveCloseSocketBean;
import com.rensano.kb.bean.LiveCloseTipsSocketBean;
import com.rensano.kb.bean.LiveHeartBean;
import com.rensano.kb.bean.MatchSuccessInfo;
import com.rensano.kb.bean.SendGameBean;
import com.rensano.kb.bean.SendGameSocketBean;
import com.rensano.kb.bean.SendRoomHeartFailEvent;
import com.rensano.kb.bean.UserBaseBean;
import com.rensano.kb.bean.WechatBuyBean;
import com.rensano.kb.bean.socket_bean.OnlineStatusEvent;
import com.rensano.kb.utils.TimeLogger;
import com.rensano.kb.utils.FileNaming;
import com.rensano.kb.utils.RoomHelper;
import com.rensano.kb.utils.DebugLog;
import com.rensano.kb.utils.PerfTimer;
import com.rensano.kb.utils.ToastUtils;
import com.rensano.kb.utils.NetworkState;
import com.rensano.kb.view.ChargeDialog;
import com.rensano.kb.view.GameListDialog;
import com.rensano.kb.view.GameReceivedDialog;
import com.rensano.kb.view.MessageDialog;
import com.rensano.kb.view.ConfirmDialog;
import com.rensano.kb.view.WechatDialog;
import com.umeng.analytics.MobclickAgent;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract. Subclasses must implement setupLayout, bindPeerUser, the anchor and user UI switches
 * and the time-warning hooks, and may override empty callbacks such as onCallConnected,
 * onCallStarted and onGameDialogMeasured.
 */
public abstract class LiveBaseActivity extends BaseActivity {
    /**日志**/
    public String CTAG = "LiveBaseActivity0";
    //声网Token
    public String rtcToken="";
    //房间ID
    public String roomId = "";
    /**
     * Created in initRtc during onCreate and set back to null by releaseRtc. UI work triggered by
     * the event handler below is posted with runOnUiThread.
     */
    public RtcEngine rtcEngine;
    /**
     * Set by the first status "1" heartbeat. finish opens LiveRevenueActivity for an anchor only
     * when this is true.
     */
    private boolean peerJoined;

    /**
     * Hang-up lock length in seconds, read from the live_close_time config. The limit timer lowers
     * it about once a second, and handleBackPress shows its current value.
     */
    private int closeTimeSeconds;
    private CountDownTimer limitTimer;
    private UserBaseBean fromUser;
    public String toUser;
    public String toUserAvatar;
    public String fromUserAvatar;
    public String roomType;
    //通讯方式
    public String userType;
    public String toUserType;
    public String fromUserType;
    //通话
    public boolean canCancel = true;
    private boolean requestFlag = true;
    public String toUid="";
    private int totalTime;
    private int surplusTime;

    public boolean firstCall;
    private String callNum;

    public String toUserUid;
    public String fromUserUid;

    private MessageDialog errorDialog;
    /**
     * Uid of the first remote user to join, stored as a string. It is set only once, so only that
     * user's first decoded frame reaches onCallStateChanged.
     */
    private String remoteUid;
    public CountDownTimer joinTimer;
    private JoinRetryTask joinRetryTask;
    /**
     * Counts JoinRetryTask runs, not successes. Both the task and handleJoinFailure compare it
     * with 3.
     */
    private int joinRetryCount;
    /**
     * When false, dismissing the game list skips onGameDialogDismissed. receiveGameSended clears
     * it before swapping dialogs, and showGameList sets it back.
     */
    public boolean ignoreDismiss = true;
    public RoomHelper liveHelper;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main looper. Join retries run on it, and onDestroy drops all of its pending posts.
     */
    private Handler handler = new Handler();
    private boolean rejoined;
    /**
     * True until the first status "1" heartbeat has run the one-time start steps in liveHeart.
     */
    private boolean firstHeartbeat = true;
    /**
     * Set once the first-charge check returns code "0". From then on checkBalanceThenHandle
     * returns at once, and heartbeats stop updating the total time.
     */
    public boolean balanceChecked = false;

    //匹配数据
    public MatchSuccessInfo matchInfo;
    public String peerUid;
    public UserBaseBean peerUser;

    /**
     * True only when the match data's wx_buy is exactly "1".
     */
    public boolean wxBuyEnabled;
    public String wxStatus;
    public String wxCoin;

    private GameReceivedDialog gameReceivedDialog;
    private GameListDialog gameListDialog;
    private ChargePackageBean chargePackage;
    private ChargeDialog chargeDialog;
    /**
     * Records that a charge dialog was requested while no package was loaded, so loadChargePackage
     * shows it when the response arrives.
     */
    private boolean chargePending;
    private WechatDialog wechatDialog;
    private ConfirmDialog quitDialog;

    /**
     * Encoder size choices. Config values 1 to 6 select an entry one-based, and the default is
     * index 4, which is 1280x720.
     */
    public static VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions[] {
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_840x480,
            VideoEncoderConfiguration.VD_960x540,
            VideoEncoderConfiguration.VD_960x720,
            VideoEncoderConfiguration.VD_1280x720,
            VideoEncoderConfiguration.VD_1920x1080,
    };

    private VideoEncoderConfiguration.VideoDimensions currentDimensions = VIDEO_DIMENSIONS[4];

    /**
     * Type "0" and type "1" game lists. Both stay null until fetched, and showGameList fetches
     * both again while either one is null.
     */
    private List<GameBean> gameList;
    private List<GameBean> gameListSecond;
    /**
     * Integral gifts and regular gifts, replaced by loadIntegralGifts and loadGiftList. Both start
     * empty, so a gift notice that arrives before its list finds no match and plays nothing.
     */
    private List<GiftBean> giftList = new ArrayList<>();
    private List<GiftBean> giftListSecond = new ArrayList<>();
    private int gameListHeight;
    private int gameReceivedHeight;

    /**
     * Read from user_uid in onCreate. receiveGameSended compares each invite's sender with it to
     * skip the user's own invites.
     */
    private String myUid;
    /**
     * Set by closeCall so that liveClose ignores a close notice while the close request is
     * running.
     */
    private boolean closing;
    /**
     * Set only from the quit dialog. buildRoomParams then sends close_type "0" instead of "1".
     */
    private boolean closedByUser;
    /**
     * Set when the server joinRoom call returns code "0". Heartbeats are ignored until then, and
     * JoinRetryTask stops calling joinRoom after it.
     */
    private boolean joinedRoom;
    private boolean joinedChannel;
    /**
     * Guards finish so its teardown and the revenue-screen launch happen once, however many exit
     * paths fire.
     */
    private boolean finishing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate so the window is secure from the start. This
        // blocks screenshots and display on non-secure screens.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        //声网初始化
        initRtc();
        setFeatureEnabled(false);

        myUid = SharedPrefUtils.getInstance().getString("user_uid","");
        Log.e("fwj","myUId:"+myUid);
        // The helper receives roomId and toUid as they stand at this point. Its listener is set
        // before setupLayout and start, so onReady and onChargeRequired can reach this activity.
        liveHelper = new RoomHelper(this, roomId, toUid);
        liveHelper.setListener(roomListener);
        setupLayout();
        liveHelper.start();
        Log.e("fwj", "LiveBaseActivity_OnCreate():" + PerfTimer.getInstance().elapsed());
        HttpClient.getInstance().logStage("1",roomId);

        // The two gift lists load in parallel. playGiftAnimation reads whichever list has arrived
        // when a gift notice comes in.
        loadIntegralGifts();
        loadGiftList();
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
        ActivityUtils.setStatusBarStyle(this);
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Creates the engine, then sets video, profile, role, encoder size and log file, joins the
     * channel with the local uid, warns about an unexpected connection state and starts the
     * 15-second join timeout. If creation fails, the error is logged and rethrown as a
     * RuntimeException, which propagates out of onCreate.
     */
    private void initRtc() {
        Log.e("fwj","RTC_init_time:"+ PerfTimer.getInstance().elapsed());
        String appId = getString(R.string.agora_app_id);
        if (rtcEngine==null)
        {
            Log.e("fwj","mRtcEngine is null");
        }
        else
        {
            Log.e("fwj","mRtcEngine is not null");
        }
        try {
            rtcEngine = RtcEngine.create(this, appId, rtcEventHandler);
            Log.e("fwj", "RTC开始初始化");
            HttpClient.getInstance().logEvent("102","RTC开始初始化",roomId);
        } catch (Exception e) {
            Log.e("fwj", "RtC初始化错误：" + e.getMessage());
            HttpClient.getInstance().logEvent("102","RtC初始化错误："+ e.getMessage(),roomId);
            throw new RuntimeException("Check the error.");
        }

        // 启用视频（音视频通话需启用）
        rtcEngine.enableVideo();
        rtcEngine.startPreview();

        // 设置频道配置（通信为0，直播为1）
        rtcEngine.setChannelProfile(0); // 通信模式

        rtcEngine.setClientRole(1); // CLIENT_ROLE_BROADCASTER

        rtcEngine.enableWebSdkInteroperability(true);

        // 设置日志文件（用于排查问题）
        rtcEngine.setLogFile(Environment.getExternalStorageDirectory()
                + File.separator
                + getPackageName() + "/log/agora-rtc.log");

        // userType "2" reads the anchor_video_dimension config and any other value reads the user
        // one. Both default to "0".
        String currentUserType = SharedPrefUtils.getInstance().getString("userType", "1");
        int resolutionValue = currentUserType.equals("2") ? Integer.valueOf(ConfigPrefs.getInstance().getString("anchor_video_dimension","0")) :Integer.valueOf(ConfigPrefs.getInstance().getString("user_video_dimension","0"));
        Log.e("fwj",currentUserType.equals("2")?"anchor":"user");
        // 设置可选分辨率
        if (resolutionValue == 0 || resolutionValue > 6) {
            currentDimensions = VIDEO_DIMENSIONS[4];
        }
        else
        {
            currentDimensions = VIDEO_DIMENSIONS[resolutionValue - 1];
        }

        Log.e("fwj","分辨率："+currentDimensions.width+","+currentDimensions.height);
        // 设置视频编码参数
        VideoEncoderConfiguration config = new VideoEncoderConfiguration(
                currentDimensions,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, // 帧率15fps
                0, // 码率自适应
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE // 自适应方向
        );
        rtcEngine.setVideoEncoderConfiguration(config);

        // 加入频道（token传null，频道名，附加信息，用户ID）
        String storedUid = SharedPrefUtils.getInstance().getString("user_uid","");
        // user_uid must hold a decimal number within int range. Integer.parseInt throws
        // NumberFormatException for anything else, and that exception leaves onCreate.
        int rtcUid = Integer.parseInt(storedUid);
        // The value held in rtcToken is passed
        // as the channel name and the token argument is null, so both peers meet in a channel
        // named by that server-issued value.
        int joinResult = rtcEngine.joinChannel(null, rtcToken, "AgoraWithBeauty", rtcUid);
        Log.e("fwj", "开始加入频道：" + joinResult);
        Log.e("fwj","RTC_joinRoomSuccess_time:"+ PerfTimer.getInstance().elapsed());
        HttpClient.getInstance().logEvent("103","开始加入频道：："+rtcToken+",结果："+joinResult,roomId);

        // 连接状态不是0或2时提示网络异常
        int connectionState = rtcEngine.getConnectionState();
        if (connectionState != 0 &&
                connectionState != 2) {
            // 显示网络异常提示
            Toast.makeText(this, "当前网络异常：code(" + connectionState + ")", Toast.LENGTH_SHORT).show();
        }
        // The state is read again for the server log, so it can differ from the value checked just
        // above.
        HttpClient.getInstance().logEvent("4",""+rtcEngine.getConnectionState(),roomId);
        // 设置rtc sdk日志路径
        String log = "agora-log-" + PerfTimer.getInstance().timestamp() + ".log";
        String localLogPath = Environment.getExternalStorageDirectory()
                + File.separator
                + getPackageName()
                + File.separator
                + "log" + File.separator + log;

        ToastUtils.show(getApplicationContext(), "对方正在加入，请耐心等待...");
        SharedPrefUtils.getInstance().putString("rtc_log_path",localLogPath);
        // This second setLogFile call replaces the fixed path set earlier with a per-launch file.
        // Its path is kept in SharedPrefUtils under "rtc_log_path".
        rtcEngine.setLogFile(localLogPath);
        // The join timeout starts only after joinChannel has been called. Only the first status
        // "1" heartbeat or onDestroy cancels it.
        startJoinTimeout();
    }

    /**
     * 释放 RTC 引擎
     */
    private void releaseRtc() {
        // When the engine is already null this does nothing, so a second call is harmless.
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            Log.e("fwj","离开房间并释放RTC");
            HttpClient.getInstance().logEvent("109","离开房间并释放RTC",roomId);
            rtcEngine = null;
            // The event handler reference is dropped as well. RtcEngine.destroy is static and
            // tears down the engine created in initRtc.
            rtcEventHandler = null;
            RtcEngine.destroy();
        }
    }

    /**
     * 获取界面传入数据
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Any exception in this block, such as a missing matchInfo extra, is caught and printed.
        // Fields assigned after the failing step keep their defaults.
        try {
            //读取通话次数
            SharedPrefUtils userPrefs = SharedPrefUtils.getInstance();
            callNum = userPrefs.getString("call_num", "0");
            canCancel=getIntent().getBooleanExtra("canCancel",true);
            ConfigPrefs configPrefs = ConfigPrefs.getInstance();
            String closeTime = configPrefs.getString("live_close_time", "0");
            // live_close_time must be an integer string. A parse failure lands in the catch and
            // skips everything that follows.
            closeTimeSeconds=Integer.parseInt(closeTime);

            matchInfo=(MatchSuccessInfo)getIntent().getSerializableExtra("matchInfo");
            wxBuyEnabled = "1".equals(matchInfo.getData().getWx_buy());
            wxStatus = matchInfo.getData().getWx_status();
            wxCoin = matchInfo.getData().getWx_coin();

            //读取数据
            rtcToken=matchInfo.getData().getToken();
            roomId = matchInfo.getData().getRoomId();
            HttpClient.getInstance().logEvent("101","RTC_pre:"+"channelName:"+rtcToken,roomId);
            Log.e("fwj","RTC_token:"+rtcToken);
            Log.e("fwj","RTC_roomId:"+roomId);
            toUserType = matchInfo.getToUser().getUser_type();
            fromUserType = matchInfo.getFromUser().getUser_type();
            toUserUid = matchInfo.getToUser().getUid();
            fromUserUid = matchInfo.getFromUser().getUid();
            toUserAvatar = matchInfo.getToUser().getAvatar();
            fromUserAvatar = matchInfo.getFromUser().getAvatar();
            roomType=matchInfo.getData().getRoomType();
            //获取通信模式
            userType = SharedPrefUtils.getInstance().getString("userType","1");
            // If both sides have user type "2", the from-user's uid wins because it is checked
            // second.
            if ("2".equals(toUserType)) {
                peerUid = matchInfo.getToUser().getUid();
            }
            if ("2".equals(fromUserType)) {
                peerUid = matchInfo.getFromUser().getUid();
            }

            // userType "2" takes the from-user as the peer. Any other value takes the to-user and
            // sets firstCall when call_num is "0".
            if ("2".equals(userType)) {
                //房主
                peerUser = matchInfo.getFromUser();
            } else {
                peerUser = matchInfo.getToUser();
                DebugLog.log("getBundleData()", callNum+"callNum");
                firstCall = callNum.equals("0");
            }
            fromUser = matchInfo.getFromUser();
            // toUid is the peer's uid. It is sent with the game, WeChat recommendation and unlock
            // requests.
            toUid=peerUser.getUid();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserReady() {
        super.onUserReady();
        bindPeerUser(peerUser);
        // userType "2" gets the anchor UI and any other value gets the user UI. bindPeerUser runs
        // first in both cases.
        if ("2".equals(userType)) {
            //房主
            showAnchorUi();
        } else {
            //用户
            showUserUi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only userType "1" refetches the charge package on each resume. This rewrites coinNum and
        // refreshes the helper's balance, and it opens a dialog only if one is still pending.
        if ("1".equals(userType)) {
            loadChargePackage();
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. It leaves the channel, stops both timers and drops pending
        // handler posts such as a queued JoinRetryTask, so none of them can call joinRoom or
        // finish afterwards.
        releaseRtc();
        cancelJoinTimer();
        cancelLimitTimer();
        TimeLogger.getInstance().release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Posts an OnlineStatusEvent for any subscribers once this screen is gone.
        EventBus.getDefault().post(new OnlineStatusEvent());
    }

    /**
     * Most callbacks only log locally and to the server. The first-frame and mute callbacks move
     * to the UI thread before calling the activity's hooks.
     */
    IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        // 收到首帧远端视频数据并进行解码回调
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            Log.e("fwj","fristVideo:"+uid);
            // Frames from any uid other than remoteUid are ignored. This includes every frame
            // decoded before onUserJoined has recorded a uid.
            if (String.valueOf(uid).equals(remoteUid)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("fwj", "声网回调-已接收首帧远端视频回调-远端用户加入频道成功：" + uid);
                        onCallStateChanged(uid);
                        HttpClient.getInstance().logEvent("107","声网回调-已接收首帧远端视频回调-远端用户加入频道成功："+uid,roomId);
                    }
                });
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e("fwj","声网回调-ERROR_CODE:"+err);
            HttpClient.getInstance().logEvent("108","声网回调-ERROR_CODE："+err,roomId);
        }

        /**
         * 加入频道成功
         * @param channel 频道名
         * @param uid 用户id
         * @param elapsed
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.e("fwj","声网回调-加入成功:"+uid);
            HttpClient.getInstance().logEvent("104","声网回调-加入频道成功："+uid,roomId);
        }

        /**
         * 重新加入频道成功
         * @param channel 频道名
         * @param uid 用户id
         * @param elapsed
         */
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Log.e("fwj","声网回调-重新加入成功:"+uid);
            HttpClient.getInstance().logEvent("105","声网回调-重新加入频道成功："+uid,roomId);
        }

        /**
         * 远端用户加入频道
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.e("fwj","声网回调-对方加入频道成功："+uid);
            HttpClient.getInstance().logEvent("106","声网回调-对方加入频道成功："+uid,roomId);
            super.onUserJoined(uid, elapsed);
            //第一个加入的用户
            if (TextUtils.isEmpty(remoteUid)) {
                remoteUid = String.valueOf(uid);
                // Starts the server joinRoom sequence on the handler's main looper.
                scheduleJoinRetry();
                logChannelJoined(uid);
            }
        }

        /** 相应对方视频开启/关闭通知 */
        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            super.onUserMuteVideo(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteVideoMuted(uid, muted);
                }
            });
        }
        /** 相应对方语音开启/关闭通知 */
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            super.onUserMuteAudio(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRemoteMicState(uid, muted);
                }
            });
        }

    };

    /**
     * Runs 15 s in total with 1 s ticks that do nothing. On expiry it shows a toast and calls
     * finish.
     */
    private void startJoinTimeout() {
        // 设置15秒倒数计时器
        joinTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                ToastUtils.show(getApplicationContext(), "等待超时");
                finish();
            }
        };
        joinTimer.start();
    }

    /**
     * Runs only when the intent forbade cancelling and the configured lock is positive. With
     * canCancel already true or a lock of 0, the user can hang up at once. For example,
     * live_close_time "30" gives a 30 000 ms timer; each tick lowers closeTimeSeconds, so the
     * back-press toast shows the seconds left, and onFinish lifts the lock.
     */
    private void startLimitTimer() {
        if (!canCancel) {
            if (closeTimeSeconds > 0) {
                limitTimer = new CountDownTimer(closeTimeSeconds * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        closeTimeSeconds--;
                    }

                    public void onFinish() {
                        canCancel = true;
                    }
                };
                limitTimer.start();
            }
        }
    }

    /**
     * Clearing the field makes repeated calls do nothing, for example one from the first heartbeat
     * and another from onDestroy.
     */
    private void cancelJoinTimer() {
        if (joinTimer != null) {
            joinTimer.cancel();
            joinTimer = null;
        }
    }

    /**
     * Also nulls the field, so onDestroy can call this whether or not the lock ever started.
     */
    private void cancelLimitTimer() {
        if (limitTimer != null) {
            limitTimer.cancel();
            limitTimer = null;
        }
    }

    /**
     * 计划加入任务
     */
    private void scheduleJoinRetry() {
        // Posting runs the first attempt on the handler's main looper. handleJoinFailure later
        // reposts this same task object.
        joinRetryTask = new JoinRetryTask();
        handler.post(joinRetryTask);
    }
    /**
     * Sends room_id and close_type to the join endpoint. Code "0" sets joinedRoom, clears the
     * is_applymatch flag and runs onCallConnected on the UI thread. A network failure or any other
     * code goes to handleJoinFailure.
     */
    private void joinRoom() {
            HttpClient.getInstance().request(new ResponseCallback() {
                @Override
                public void onFail(Object arg) {
                    handleJoinFailure("加入房间失败");
                    HttpClient.getInstance().logEvent("110","自己接口加入房间失败1",roomId);
                }

                @Override
                public void onSuccess(Object arg) {
                    BaseBean baseBean = new Gson().fromJson((String) arg, BaseBean.class);
                    if ("0".equals(baseBean.getCode())) {
                        HttpClient.getInstance().logEvent("110","自己接口加入房间成功",roomId);
                        ConfigPrefs.getInstance().putBoolean("is_applymatch",false);
                        joinedRoom = true;
                        runOnUiThread(new OnCallConnectedTask());
                        logJoinSuccess();
                    } else {
                        HttpClient.getInstance().logEvent("110","自己接口加入房间失败"+2,roomId);
                        handleJoinFailure(baseBean.getMsg());
                    }
                }
            }, "post", buildRoomParams(), "api/Room.Live/joinRoom");

    }

    /**
     * The task that made this attempt has already raised joinRetryCount. Trace: attempt 1 fails at
     * count 1 and is retried 2 s later, attempt 2 fails at count 2 and is retried the same way,
     * and attempt 3 fails at count 3, so the screen shows the message and finishes. At most three
     * join requests are sent.
     */
    private void handleJoinFailure(String message) {
        if (joinRetryCount >= 3) {
            logJoinFail();
            ToastUtils.show(getApplicationContext(), message);
            finish();
            return;
        }
        handler.postDelayed(joinRetryTask, 2000);
    }

    /**
     * 1v1 调取关闭房间接口
     */
    public void closeCall() {
        // Both outcomes show a toast and finish, so the screen closes even when the server call
        // fails. The request carries close_type from buildRoomParams, and closing makes liveClose
        // ignore the server's close notice in the meantime.
        showLoading();
        closing = true;
        //请求关闭房间
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                //失败：关闭房间失败，也关闭页面
                hideLoading();
                ToastUtils.show(getApplicationContext(), "通话结束");
                finish();
            }
            public void onSuccess(Object o) {
                //成功：关闭房间成功,弹出提示
                hideLoading();
                ToastUtils.show(getApplicationContext(), "通话结束");
                finish();
            }
        }, "post", buildRoomParams(), "api/Room.Live/close");
    }

    /**
     * 主动式关闭通知
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveClose(LiveCloseSocketBean liveCloseSocketBean) {
        // Ignored once closeCall has started. Otherwise action 3 shows the note and finishes,
        // unless the recharge-prompt path takes over.
        if (!closing) {
            checkBalanceThenHandle(3, liveCloseSocketBean.getNote());
        }
    }

    /**
     * 关闭提示通知
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeTips(LiveCloseTipsSocketBean liveCloseTipsSocketBean) {
        // Each notice builds a new MessageDialog and overwrites errorDialog. Its button only
        // dismisses the dialog, and the call goes on.
        showErrorDialog(liveCloseTipsSocketBean.getData().getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRoomHeartFail(SendRoomHeartFailEvent event) {
        // Only reports the failure to analytics. The call state is left unchanged.
        logHeartFail();
    }

    private void showErrorDialog(String message) {
        errorDialog = new MessageDialog(this, "", message, false);
        errorDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Used by joinRoom and closeCall. close_type is "0" only after the user has confirmed the quit
     * dialog.
     */
    private HashMap<String, String> buildRoomParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("close_type", closedByUser ? "0" : "1");
        return params;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveHeart(LiveHeartBean liveHeartBean) {
        // Heartbeats before a successful server join are dropped. Status "2" ends the call with
        // action 1, status "1" updates the timers, and other statuses are ignored. A
        // number-parsing error is caught and printed, which skips the rest of that beat.
        try {
            if (joinedRoom) {
                String status = liveHeartBean.getStatus();
                if ("2".equals(status)) {
                    //一方挂断了
                    checkBalanceThenHandle(1, "");
                } else if ("1".equals(status)) {
                    peerJoined = true;
                    // The first status "1" beat means both sides have joined. It stops the join
                    // timeout, starts the hang-up lock and calls onCallStarted exactly once.
                    if (firstHeartbeat) {
                        //首次心跳：双方已加入
                        cancelJoinTimer();
                        startLimitTimer();
                        onCallStarted();
                        firstHeartbeat = false;
                        HttpClient.getInstance().logEvent("6","双方join_success",roomId);
                    }
                    // Total time stops updating once the recharge prompt path has set
                    // balanceChecked.
                    if (!balanceChecked) {
                        totalTime = Integer.valueOf(liveHeartBean.getTotal_time());
                        onDurationUpdate(totalTime);
                    }
                    surplusTime = Integer.valueOf(liveHeartBean.getSurplus_time());
                    // Examples: surplus_time 0 closes the room through action 0, 120 shows the
                    // warning with 120 seconds, and 301 hides it. The warning is refreshed on
                    // every beat at or below 300.
                    if (surplusTime <= 0) {
                        checkBalanceThenHandle(0, "");
                    } else if (surplusTime <= 300) {
                        showLowTimeWarning();
                        onCountdownWarning(surplusTime);
                    } else {
                        hideLowTimeWarning();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without network, or when the first-charge request fails or returns a non-"0" code, the
     * action runs at once. Code "0" instead fetches three first-recharge packages, then the
     * recharge info, and hands both to insufficientBalanceFirst without running the action. A
     * failure in either fetch still runs the action.
     */
    private void checkBalanceThenHandle(final int actionType, final String message) {
        // Once set, every later ending signal returns here without acting, including heartbeat
        // status "2", zero remaining time and close notices.
        if (balanceChecked) {
            return;
        }
        if (NetworkState.getInstance().isNetworkAvailable()) {
            requestFirstCharge(new ResponseCallback() {
                @Override
                public void onFail(Object arg) {
                    handleCallAction(actionType, message);
                }

                @Override
                public void onSuccess(Object arg) {
                    Gson parser = new Gson();
                    Type type = new TypeToken<BaseBean<Object>>() {
                    }.getType();
                    BaseBean baseBean = parser.fromJson((String) arg, type);
                    if (baseBean.getCode().equals("0")) {
                        //显示弹框充值
                        balanceChecked = true;
                        requestChargePackages(new ResponseCallback() {
                            @Override
                            public void onFail(Object arg) {
                                handleCallAction(actionType, message);
                            }

                            @Override
                            public void onSuccess(final Object arg2) {
                                requestRechargeInfo(new ResponseCallback() {
                                    @Override
                                    public void onFail(Object arg) {
                                        handleCallAction(actionType, message);
                                    }

                                    @Override
                                    public void onSuccess(Object arg) {
                                        // Wraps the recharge-info response and the package
                                        // response together and passes them to
                                        // insufficientBalanceFirst.
                                        FirstChargeObjBean firstChargeObjBean = new FirstChargeObjBean(arg, "0", new ChargeObjBean(arg2));
                                        insufficientBalanceFirst(firstChargeObjBean);
                                    }
                                });
                            }
                        });
                    } else {
                        handleCallAction(actionType, message);
                    }
                }
            });
        } else {
            handleCallAction(actionType, message);
        }
    }

    private void handleCallAction(int actionType, String message) {
        // 0 asks the server to close the room before finishing, 1 finishes at once, and 2 and the
        // 3 passed from liveClose show the message and then finish. Any other value takes no
        // action here.
        if (actionType == 0) {
            closeCall();
        } else if (actionType == 1) {
            finish();
        } else if (actionType == 2 || actionType == 3) {
            ToastUtils.show(getApplicationContext(), message);
            finish();
        }
    }

    /**
     * 显示礼物动画
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playGiftAnimation(GiftSocketBean giftSocketBean) {
        //根据ID给礼物添加打赏人
        Log.e("fwj", "收到直播间礼物");
        // An empty or null is_integral drops the notice. "1" searches the integral list, and any
        // other value searches the regular list.
        String isIntegral = giftSocketBean.getData().getIs_integral();
        if (TextUtils.isEmpty(isIntegral)) {
            return;
        }
        if ("1".equals(isIntegral)) {
            Log.e("fwj","11111");
            for (GiftBean giftBean : giftList) {
                String giftId = String.valueOf(giftSocketBean.getData().getGift_id());
                if (giftBean.getRequestId().equals(giftId)) {
                    Log.e("fwj", "直播间giftId:" + giftId);
                    // This local CTAG is read from AppPrefs and shadows the field of the same
                    // name. Only the two listed values, compared without case, copy repeat_num
                    // onto the gift.
                    String CTAG = AppPrefs.getInstance().getString("CTAG");
                    if ("VideoLiveWithFaceUActivity0".equalsIgnoreCase(CTAG) || "VideoLiveWithFaceUAnchorActivity0".equalsIgnoreCase(CTAG)) {
                        giftBean.setRepeatNum(giftSocketBean.getData().getRepeat_num());
                    }
                    // The first gift whose request id equals the notice's gift_id is played with
                    // fromUser, and the loop then stops. A gift with no match plays nothing.
                    liveHelper.playGift(giftBean, fromUser);
                    break;
                }
            }
        } else {
            for (GiftBean giftBean : giftListSecond) {
                String giftId = String.valueOf(giftSocketBean.getData().getGift_id());
                if (giftBean.getRequestId().equals(giftId)) {
                    String CTAG = AppPrefs.getInstance().getString("CTAG");
                    if ("VideoLiveWithFaceUActivity0".equalsIgnoreCase(CTAG) || "VideoLiveWithFaceUAnchorActivity0".equalsIgnoreCase(CTAG)) {
                        giftBean.setRepeatNum(giftSocketBean.getData().getRepeat_num());
                    }
                    liveHelper.playGift(giftBean, fromUser);
                    break;
                }
            }

        }
    }

    /**
     * Fetches up to 100 integral gifts. A null body, a non-"0" code or null data keeps the current
     * list, and request failures are ignored.
     */
    public void loadIntegralGifts() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "100");
        HttpClient.getInstance().request(new ResponseCallback() {

            @Override
            public void onSuccess(Object arg) {
                Log.e("fwj","gift_Intergral_Pack_success:"+arg);
                Gson parser = new Gson();
                Type type = new TypeToken<BaseListBean<GiftBean>>() {
                }.getType();
                BaseListBean<GiftBean> giftsBean = parser.fromJson((String) arg, type);
                if (giftsBean != null) {
                    if ("0".equals(giftsBean.getCode())) {
                        ListBean<GiftBean> listBean = giftsBean
                                .getData();
                        if (listBean != null) {
                            giftList = listBean.getList();
                        }
                    }
                }
            }

            @Override
            public void onFail(Object arg) {
            }
        }, "get", map, "api/Room.Gift/integralGiftList");
    }
    /**
     * Same handling as loadIntegralGifts, but posts to the regular gift endpoint and fills
     * giftListSecond.
     */
    public void loadGiftList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("_request_id", "0");
        map.put("_rows", "100");
        HttpClient.getInstance().request(new ResponseCallback() {

            @Override
            public void onSuccess(Object arg) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseListBean<GiftBean>>() {
                }.getType();
                BaseListBean<GiftBean> giftsBean = parser.fromJson((String) arg, type);
                if (giftsBean != null) {
                    if ("0".equals(giftsBean.getCode())) {
                        ListBean<GiftBean> listBean = giftsBean
                                .getData();
                        if (listBean != null) {
                            giftListSecond = listBean.getList();
                        }
                    }
                }
            }

            @Override
            public void onFail(Object arg) {
            }
        }, "post", map, "api/Room.gift/lists_new");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadAndExtractSuccess(BaseBean baseBean) {
        if ("0".equals(baseBean.getCode()) && baseBean.getMsg() != null) {
            //请求成功，解压缩成功
            String giftData = baseBean.getMsg();
            for (GiftBean giftBean : liveHelper.getGiftList()) {
                if (giftData.equals(giftBean.getGiftData())) {
                    giftBean.setFilesFold(FileNaming.folderName(giftBean.getRequestId(), giftData));
                    giftBean.setZipFile(FileNaming.zipName(giftBean.getRequestId(), giftData));
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGameSended(SendGameSocketBean sendGameSocketBean) {
        String fromUid = sendGameSocketBean.getFromUser().getUid();
        // Invites whose sender uid equals myUid are skipped. Only the peer's invites open the
        // dialog.
        if (!myUid.equals(fromUid)) {
            //对方发送了游戏邀请
            if (gameReceivedDialog == null) {
                gameReceivedDialog = new GameReceivedDialog(this, peerUser.getAvatar());
                gameReceivedDialog.setUserType(userType);
                gameReceivedDialog.setListener(new GameReceivedDialog.GameReceivedListener() {
                    @Override
                    public void onAgree(SendGameBean sendGameBean) {
                        agreeGame(sendGameBean);
                    }

                    @Override
                    public void onRefuse(SendGameBean sendGameBean) {
                        refuseGame(sendGameBean);
                    }
                });
                gameReceivedDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onGameDialogDismissed();
                    }
                });
            }
            gameReceivedDialog.setData(sendGameSocketBean.getData());
            if (gameListDialog != null && gameListDialog.isShowing()) {
                // Clearing ignoreDismiss first stops the list dialog's dismiss listener from
                // calling onGameDialogDismissed while the invite replaces it.
                ignoreDismiss = false;
                gameListDialog.dismiss();
            }
            gameReceivedDialog.show();
            // Measured after show, and the height is reported only when positive.
            gameReceivedHeight = measureDialogHeight(gameReceivedDialog);
            if (gameReceivedHeight > 0) {
                onGameDialogMeasured(gameReceivedHeight);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * While the lock is active, the toast shows closeTimeSeconds, which the limit timer lowers
     * each second. For example, a 30-second lock shows "请在30秒后重试！" at its start.
     */
    public void handleBackPress() {
        if (canCancel) {
            showQuitConfirm();
        } else {
            ToastUtils.show(getApplicationContext(), "请在" + closeTimeSeconds + "秒后重试！");
        }
    }

    /**
     * The dialog is built once. Confirming sets closedByUser before closeCall, so the close
     * request carries close_type "0".
     */
    public void showQuitConfirm() {
        if (quitDialog == null) {
            quitDialog = new ConfirmDialog(this, getString(R.string.quit_current_call_confirm_message), true);
            quitDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitDialog.dismiss();
                    closedByUser = true;
                    closeCall();
                }
            });
        }
        quitDialog.show();
    }

    /**
     * 更新ui
     * @param uid 远端
     */
    public void onCallStateChanged(int uid){

    }
    /**
     * Called on the UI thread with the remote user's video mute state. Empty here.
     */
    public void onRemoteVideoMuted(int uid, boolean muted) {
    }

    /**
     * Shows one toast per change, for either muting or unmuting.
     */
    private void showRemoteMicState(int uid,boolean muted) {
        if (muted){
            ToastUtils.show(getApplicationContext(), "对方关闭了麦克风");
        }
        else {
            ToastUtils.show(getApplicationContext(), "对方打开了麦克风");
        }
    }



    /**
     * Called from onCreate after the RTC engine and RoomHelper are set up and before the helper
     * starts.
     */
    public abstract void setupLayout();

    /**
     * Receives the peer chosen in readIntentExtras, from onUserReady.
     */
    public abstract void bindPeerUser(UserBaseBean peerUser);

    public abstract void showAnchorUi();

    public abstract void showUserUi();

    public abstract void showLowTimeWarning();

    public abstract void hideLowTimeWarning();

    /**
     * Receives the remaining seconds, from 1 to 300, on each such heartbeat.
     */
    public abstract void onCountdownWarning(int seconds);

    /**
     * Receives total_time from each status "1" heartbeat until balanceChecked is set.
     */
    public abstract void onDurationUpdate(int totalTime);

    /**
     * Runs on the UI thread after the server join returns code "0".
     */
    public void onCallConnected() {
    }

    /**
     * Runs once, on the first status "1" heartbeat.
     */
    public void onCallStarted() {
    }

    /**
     * Forwarded from the helper's onReady through roomListener.
     */
    public void onHelperReady() {
    }

    /**
     * Called when the invite dialog closes, or when the game list closes while ignoreDismiss is
     * true.
     */
    public void onGameDialogDismissed() {
    }

    /**
     * 显示微信弹框
     */
    public void showWechatDialog(String message) {
        // Built once with the peer's avatar, an image-resize query appended to it, and wxCoin.
        // Later calls only change the message.
        if (wechatDialog == null) {
            wechatDialog = new WechatDialog(this, peerUser.getAvatar() + "?x-oss-process=image/resize,h_150", wxCoin);
            wechatDialog.setListener(new WechatDialog.WechatUnlockListener() {
                @Override
                public void onUnlock() {
                    unlockWechat();
                }
            });
        }
        wechatDialog.setMessage(message);
        wechatDialog.show();
    }

    /**
     * Asks the server to send the WeChat recommendation to toUid. The result is shown as a toast,
     * and a request failure only hides the loading state.
     */
    public void recommendWechat() {
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("to_uid", toUid);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType();
                BaseBean<WechatBuyBean> baseBean = parser.fromJson((String) arg, type);
                if ("0".equals(baseBean.getCode())) {
                    // 发送成功
                    ToastUtils.show(getApplicationContext(), "发送微信成功");
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", map, "api/Room.Live/recommendWx");
    }

    /**
     * Requires that showWechatDialog has built wechatDialog. The dialog enters a loading state
     * first; success shows the returned wx value, while a failure or non-"0" code resets it.
     */
    private void unlockWechat() {
        showLoading();
        wechatDialog.setLoading();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
                wechatDialog.resetState();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType();
                BaseBean<WechatBuyBean> baseBean = parser.fromJson((String) arg, type);
                if ("0".equals(baseBean.getCode())) {
                    String wx = baseBean.getData().getWx();
                    wechatDialog.showWechat(wx);

                } else {
                    wechatDialog.resetState();
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", buildUnlockParams(), "api/User.Wx/unlock");
    }

    private HashMap<String, String> buildUnlockParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        return params;
    }

    /**
     * Requires gameListDialog to exist, which showGameList ensures before calling. The first game
     * is preselected. Type "0" stores, shows and measures the list, while type "1" stores it and
     * pushes it into the dialog; the two responses may arrive in either order.
     */
    private void loadGameList(String type) {
        showLoading();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                Gson parser = new Gson();
                Type type2 = new TypeToken<BaseListBean<GameBean>>() {
                }.getType();
                BaseListBean<GameBean> baseBean = parser.fromJson((String) arg, type2);
                if ("0".equals(baseBean.getCode())) {
                    List<GameBean> games = baseBean.getData().getList();
                    // A null or empty list shows nothing and leaves its field unset, so the next
                    // showGameList fetches both lists again.
                    if (games != null && !games.isEmpty()) {
                        games.get(0).setSelect(true);
                        if ("0".equals(type)) {
                            gameList = games;
                            gameListDialog.setGames(gameList);
                            gameListDialog.show();
                            gameListHeight = measureDialogHeight(gameListDialog);
                            if (gameListHeight > 0) {
                                onGameDialogMeasured(gameListHeight);
                            }
                        }else if ("1".equals(type)) {
                            gameListSecond = games;
                            gameListDialog.updateGames(gameListSecond);
                        }
                    }
                }
            }
        }, "post", buildGameListParams(type), "api/Room.Game/lists");
    }

    /**
     * Asks for the first 20 games of the given type.
     */
    private HashMap<String, String> buildGameListParams(String typeNew) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("type", typeNew);
        return params;
    }

    /**
     * Builds the dialog once, with a selection listener that sends the chosen game to the peer.
     */
    public void showGameList() {
        if (gameListDialog == null) {
            gameListDialog = new GameListDialog(this);
            gameListDialog.setListener(new GameListDialog.GameListListener() {
                @Override
                public void onSelect(final String gameId) {
                    sendGame(gameId);
                }
            });
            gameListDialog.setUserType(userType);
            gameListDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ignoreDismiss) {
                        onGameDialogDismissed();
                    }
                }
            });
        }
        // Both lists are fetched again when either one is missing. The dialog then appears when
        // the type "0" response arrives.
        if (gameList == null || gameListSecond == null) {
            loadGameList("0");
            loadGameList("1");
        } else {
            gameListDialog.show();
            gameListHeight = measureDialogHeight(gameListDialog);
            if (gameListHeight > 0) {
                onGameDialogMeasured(gameListHeight);
            }
        }
        // Restores the default that receiveGameSended may have cleared, so ordinary dismissals
        // call onGameDialogDismissed again.
        ignoreDismiss = true;
    }

    /**
     * Receives a positive measured dialog height from the game list or invite dialog.
     */
    public void onGameDialogMeasured(int height) {
    }

    /**
     * Sends the chosen game to toUid in this room and shows the result as a toast.
     */
    private void sendGame(final String gameId) {
        showLoading();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                BaseBean baseBean = new Gson().fromJson((String) arg, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    ToastUtils.show(getApplicationContext(), "发送成功");
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", buildSendGameParams(gameId), "api/Room.Game/send");
    }

    private HashMap<String, String> buildSendGameParams(String gameId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }

    /**
     * Only a non-"0" code is reported. Success and network failure just hide the loading state.
     */
    private void agreeGame(SendGameBean sendGameBean) {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("log_id", sendGameBean.getLog_id());
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                BaseBean baseBean = new Gson().fromJson((String) arg, BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", map, "api/Room.Game/agree");

    }

    /**
     * Same handling as agreeGame, but posts to the refuse endpoint.
     */
    private void refuseGame(SendGameBean sendGameBean) {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("log_id", sendGameBean.getLog_id());
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                hideLoading();
                BaseBean baseBean = new Gson().fromJson((String) arg, BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", map, "api/Room.Game/refuse");
    }

    /**
     * Sends an empty body. checkBalanceThenHandle reads code "0" as the cue to show the
     * first-recharge prompt.
     */
    private void requestFirstCharge(ResponseCallback callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        HttpClient.getInstance().request(callback, "post", map, "api/User.Info/firstCharge");
    }

    private void requestRechargeInfo(ResponseCallback callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        HttpClient.getInstance().request(callback, "post", map, "api/wallet.Recharge/rechargeFirstVersionInfo");
    }

    /**
     * Uses the same endpoint as loadChargePackage, but with first-recharge parameters and only 3
     * rows.
     */
    private void requestChargePackages(ResponseCallback callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("first_recharge", "1");
        map.put("_request_id", "0");
        map.put("_rows", "3");
        map.put("first_type", "0");
        HttpClient.getInstance().request(callback, "post", map, "api/Wallet.Recharge/package_pd");
    }

    /**
     * Wraps onCallConnected so joinRoom can pass it to runOnUiThread.
     */
    private class OnCallConnectedTask implements Runnable {
        @Override
        public void run() {
            onCallConnected();
        }
    }

    /**
     * Each run counts itself even when it skips the request. Once joinedRoom is set or three runs
     * have passed, reposts do nothing.
     */
    private class JoinRetryTask implements Runnable {
        @Override
        public void run() {
            joinRetryCount++;
            if (!joinedRoom && joinRetryCount <= 3) {
                joinRoom();
            }
        }
    }

    /**
     * Sends analytics only for roomType "0", adding a rejoin event when rejoined is set.
     * joinedChannel is set for every room type.
     */
    private void logChannelJoined(int uid) {
        if ("0".equals(roomType)) {
            HashMap<String,String> map =new HashMap<String,String>();
            map.put("uid", myUid);
            map.put("roomId", roomId);
            map.put("channelId", rtcToken);
            if (rejoined) {
                MobclickAgent.onEvent(this, "rejoin_channel_success", map);
            }
            HttpClient.getInstance().logStage("9",roomId);
            MobclickAgent.onEvent(this, "join_channel_success", map);
        }
        joinedChannel = true;
    }
    /**
     * Reports a server-join success to both the server log and analytics.
     */
    private void logJoinSuccess() {
        HashMap<String,String> map =new HashMap<String,String>();
        map.put("uid", myUid);
        map.put("roomId", roomId);
        map.put("channelId", rtcToken);
        HttpClient.getInstance().logEvent("6","接口回调-加入成功",roomId);
        MobclickAgent.onEvent(getApplicationContext(), "join_room_success", map);
    }

    private void logHeartFail() {
        HashMap<String,String> map =new HashMap<String,String>();
        map.put("uid", myUid);
        map.put("roomId", roomId);
        map.put("channelId", rtcToken);
        MobclickAgent.onEvent(getApplicationContext(), "send_room_heart_fail", map);
    }

    /**
     * Logs the uid, roomId and channelId map to the server and to analytics before
     * handleJoinFailure finishes the screen.
     */
    private void logJoinFail() {
        HashMap<String,String> map =new HashMap<String,String>();
        map.put("uid", myUid);
        map.put("roomId", roomId);
        map.put("channelId", rtcToken);
        HttpClient.getInstance().logEvent("13",map.toString(),roomId);
        MobclickAgent.onEvent(getApplicationContext(), "join_room_fail", map);
    }

    /**
     * With a package loaded, the dialog is built once and shown. Otherwise the pending flag lets
     * loadChargePackage show it when the package arrives.
     */
    public void showChargeDialog() {
        chargePending = true;
        if (chargePackage == null) {
            loadChargePackage();
        } else {
            if (chargeDialog == null) {
                chargeDialog = new ChargeDialog(this, chargePackage);
            }
            chargeDialog.show();
            chargePending = false;
        }
    }

    /**
     * On code "0" it keeps the package, stores its coin count under coinNum and refreshes the
     * helper's balance. It then shows a dialog only if one is pending, none exists yet and the
     * screen is not finishing. An existing dialog keeps the package it was built with.
     */
    private void loadChargePackage() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onFail(Object arg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object arg) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseBean<ChargePackageBean>>() {
                }.getType();
                BaseBean baseBean = parser.fromJson((String) arg, type);
                if ("0".equals(baseBean.getCode())) {
                    chargePackage = (ChargePackageBean) baseBean.getData();
                    SharedPrefUtils.getInstance().putString("coinNum", chargePackage.getCoin());
                    if (liveHelper != null) {
                        liveHelper.refreshBalance();
                    }
                    if (!isFinishing() && chargePending && chargeDialog == null) {
                        chargeDialog = new ChargeDialog(LiveBaseActivity.this, chargePackage);
                        chargeDialog.show();
                        chargePending = false;
                    }
                }
            }
        }, "post", buildChargeParams(), "api/Wallet.Recharge/package_pd");
    }

    /**
     * Asks for the first 20 charge packages.
     */
    private HashMap<String,String> buildChargeParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    /**
     * Guarded by finishing so that timeouts, close responses and heartbeats tear down only once.
     * An anchor whose peer joined is sent to LiveRevenueActivity with roomId and toUid, with no
     * transition animation, before this screen closes.
     */
    @Override
    public void finish() {
        if (!finishing) {
            finishing = true;
            TimeLogger.getInstance().stop();
            RoomRegistry.getInstance().remove(roomId);
            if (peerJoined &&  "2".equals(userType)) {
                //房主
                Intent intent = new Intent();
                intent.putExtra("roomId", roomId);
                intent.putExtra("toUid", toUid);
                intent.setClass(this, LiveRevenueActivity.class);
                startActivity(intent);
                //无切换动画
                overridePendingTransition(0, 0);
            }
            super.finish();
        }
    }

    /**
     * Connects RoomHelper to this activity: readiness goes to onHelperReady, and a charge request
     * opens the charge dialog.
     */
    private RoomHelper.CallHelperListener roomListener = new RoomHelper.CallHelperListener() {
        @Override
        public void onReady() {
            onHelperReady();
        }

        @Override
        public void onChargeRequired() {
            showChargeDialog();
        }
    };

    /**
     * Measures the decor view with UNSPECIFIED specs to get its natural height. Callers skip
     * onGameDialogMeasured when the result is 0.
     */
    private int measureDialogHeight(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return decor.getMeasuredHeight();
    }
}

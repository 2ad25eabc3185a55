/*
 * Fills a task screen from three GET requests to the same taskcenterV3 endpoint, which differ only
 * in the cate value from buildParams. Each onResume starts a chain: loadNewTasks (cate 0) fills
 * the first list and the level header, then calls loadDayTasks (cate 1) on success or failure, and
 * that in turn calls loadFlTasks (cate 2). The requests therefore run one after another rather
 * than at once. The three adapters are created in initRecyclerViews and then shared with the
 * network callbacks. Tapping the go button of an open task in the first two lists either opens an
 * editing screen or posts an EventBus string and closes this screen.
 */
package com.rensano.kb.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welverex.majiabao.utils.SystemUtils;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import com.common.sns.bean.BaseBean;
import com.rensano.kb.R;
import com.rensano.kb.adapter.DayTaskAdapter;
import com.rensano.kb.adapter.FlTaskAdapter;
import com.rensano.kb.adapter.NewTaskAdapter;
import com.rensano.kb.base.BaseActivity;
import com.rensano.kb.bean.TaskCenterV3Bean;
import com.rensano.kb.utils.ToastUtils;
import com.common.sns.view.MediumBoldTextView;
import com.welverex.majiabao.moment.activity.VestEditActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The view fields below are assigned by MyDayTaskV3Activity_ViewBinding. They are unset until
 * binding runs and null again after unbind, so nothing may touch them outside that window.
 */
public class MyDayTaskV3Activity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    ImageView imgBack;
    @BindView(R.id.recyclerView_new)
    RecyclerView recyclerViewNew;
    @BindView(R.id.recyclerView_day)
    RecyclerView recyclerViewDay;
    @BindView(R.id.recyclerView_day_fl)
    RecyclerView recyclerViewFl;
    @BindView(R.id.progress_level)
    ProgressBar progress_level;
    @BindView(R.id.tv_level_hint)
    MediumBoldTextView tv_level_hint;
    @BindView(R.id.iv_mine_level)
    ImageView iv_mine_level;
    @BindView(R.id.tv_level)
    TextView tv_level;
    @BindView(R.id.iv_mine_next_level)
    ImageView iv_mine_next_level;
    @BindView(R.id.tv_exp)
    TextView tv_exp;
    @BindView(R.id.rl_progress)
    RelativeLayout rl_progress;

    /**
     * Created in initRecyclerViews. The request callbacks call setNewData on them, so initView
     * must have run before onResume sends the first request.
     */
    private NewTaskAdapter newTaskAdapter;
    private DayTaskAdapter dayTaskAdapter;
    private FlTaskAdapter flTaskAdapter;


    @Override
    public int getLayoutId() {
        // This layout must contain every id bound by the view binder, or binding throws an
        // IllegalStateException that names the missing field.
        return R.layout.activity_day_task_v3;
    }


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onResume() {
        // Reloading here refreshes task statuses and the level header each time the screen comes
        // back to the foreground, for example after an editing screen opened from a go button is
        // closed.
        super.onResume();
        loadNewTasks();  // 请求新手任务
    }

    /**
     * 请求每日任务
     */
    private void loadDayTasks() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                if (obj != null) {
                    Gson parser = new Gson();
                    // The TypeToken keeps the generic argument, so Gson builds a TaskCenterV3Bean
                    // for data. Because bean is declared as a raw BaseBean, getData still needs
                    // the cast below.
                    Type type = new TypeToken<BaseBean<TaskCenterV3Bean>>() {
                    }.getType();
                    BaseBean bean = parser.fromJson((String) obj, type);
                    // Only code "0" counts as success; any other code shows the server message as
                    // a toast. A null list leaves the adapter showing whatever it held before.
                    if ("0".equals(bean.getCode())) {
                        List<TaskCenterV3Bean.ListBean> list = ((TaskCenterV3Bean) bean.getData()).getList();
                        if (list != null) {
                            dayTaskAdapter.setNewData(list);
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
                // This runs after the response is handled, whatever code it carried, so the cate 2
                // list still loads when this one fails. onFail below does the same.
                loadFlTasks();
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
                loadFlTasks();
            }
        }, "get", buildParams("1"), "api/user.info/taskcenterV3");
    }


    /**
     * This is the last link of the chain. It fills flTaskAdapter from cate 2 and starts no further
     * request. It follows the same code check and null-list rule as loadDayTasks.
     */
    private void loadFlTasks() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                if (obj != null) {
                    Gson parser = new Gson();
                    Type type = new TypeToken<BaseBean<TaskCenterV3Bean>>() {
                    }.getType();
                    BaseBean bean = parser.fromJson((String) obj, type);
                    if ("0".equals(bean.getCode())) {
                        List<TaskCenterV3Bean.ListBean> list = ((TaskCenterV3Bean) bean.getData()).getList();
                        if (list != null) {
                            flTaskAdapter.setNewData(list);
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
            }
        }, "get", buildParams("2"), "api/user.info/taskcenterV3");
    }


    /**
     * 请求新手任务
     */
    private void loadNewTasks() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                if (obj != null) {
                    Gson parser = new Gson();
                    Type type = new TypeToken<BaseBean<TaskCenterV3Bean>>() {
                    }.getType();
                    BaseBean bean = parser.fromJson((String) obj, type);

                    // The level header is only touched on code "0". On any other code the toast
                    // shows, and the header and list keep whatever an earlier load put there.
                    if ("0".equals(bean.getCode())) {
                        List<TaskCenterV3Bean.ListBean> list = ((TaskCenterV3Bean) bean.getData()).getList();
                        if (list != null) {
                            newTaskAdapter.setNewData(list);
                        }


                        TaskCenterV3Bean.LeveInfoBean leveInfo = ((TaskCenterV3Bean) bean.getData()).getLeveInfo();

                        // A missing leveInfo leaves the badges, texts, progress bar and label
                        // position unchanged.
                        if (leveInfo != null) {
                            String schedule = leveInfo.getSchedule();  //进度
                            String nextLevelText = leveInfo.getNextLevelText(); //下一等级名称
                            String nextLevelImg = leveInfo.getNextLevelImg(); //下一等级图片
                            String currentLevelImg = leveInfo.getCurrentLevelImg();
                            String currentLevel = leveInfo.getCurrentLevel();
                            // Glide loads both badge images asynchronously, tied to this
                            // activity's lifecycle, so the text fields below may update before the
                            // images appear.
                            Glide.with(MyDayTaskV3Activity.this).load(nextLevelImg)
                                    .into(iv_mine_next_level);
                            Glide.with(MyDayTaskV3Activity.this).load(currentLevelImg)
                                    .into(iv_mine_level);
                            tv_level.setText(nextLevelText);
                            tv_level_hint.setText(currentLevel);
                            // Both gradient stops are white, so the filled part of the bar is
                            // solid white despite the gradient setup.
                            int[] colors = new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.white)};

                            // This is the track layer: transparent with a 24 px corner radius,
                            // since GradientDrawable takes its radius in pixels.
                            GradientDrawable backgroundShape = new GradientDrawable();
                            backgroundShape.setCornerRadius(24);
                            backgroundShape.setColor(getResources().getColor(R.color.transparent));

                            GradientDrawable gradientShape = new GradientDrawable();
                            gradientShape.setCornerRadius(24);
                            gradientShape.setColors(colors);
                            gradientShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            gradientShape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

                            // This is the fill layer. With width scale 1 and START gravity, the
                            // ScaleDrawable's level decides how much of the width shows, from
                            // nothing at level 0 to full width at the maximum; ProgressBar drives
                            // that level from setProgress. The 0.4 height scale also thins the
                            // fill while the level is low.
                            ScaleDrawable scaleDrawable = new ScaleDrawable(gradientShape, Gravity.START, 1, 0.4f);

                            Drawable[] drawables = new Drawable[]{backgroundShape, scaleDrawable};
                            LayerDrawable layerDrawable = new LayerDrawable(drawables);
                            layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundShape);
                            layerDrawable.setDrawableByLayerId(android.R.id.progress, scaleDrawable);
                            progress_level.setProgressDrawable(layerDrawable);
                            // Example: schedule "66.7" is parsed as a double and cast to int,
                            // which truncates it to progress 66. An empty or null schedule gives
                            // 0.
                            if (TextUtils.isEmpty(schedule)) {
                                System.out.println("pppppppppp----->" + schedule);
                                progress_level.setProgress(0);
                            } else {
                                System.out.println("pppppppppp111----->" + schedule);
                                progress_level.setProgress(0);

                                progress_level.setProgress((int) Double.parseDouble(schedule));

                            }
                            int width = SystemUtils.getDisplayWidth(MyDayTaskV3Activity.this);
                            // These new params replace the ones from the layout. The width wraps
                            // the label, the height fills the parent, and only the start margin is
                            // set.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            // Offset of the progress label from schedule, in pixels. Example: a
                            // screen 720 px wide with schedule "50" gives level = 720 * 50 / 100 =
                            // 360, so the start margin is 20 + 360 = 380. Multiplying before
                            // dividing keeps small schedules from rounding to 0.
                            int level = (width * (TextUtils.isEmpty(schedule) ? 0 : (int) Double.parseDouble(schedule))) / 100;
                            params.setMarginStart(20 + level);
                            rl_progress.setLayoutParams(params);
                            // The income text is shown exactly as the server sent it, with no
                            // formatting.
                            tv_exp.setText(leveInfo.getIncome());
                        }

                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
                // This runs on error codes too, so the daily list still loads when this response
                // carried no level data.
                loadDayTasks();
            }

            @Override
            public void onFail(Object obj) {
                dismissLoading();
                loadDayTasks();
            }
        }, "get", buildParams("0"), "api/user.info/taskcenterV3");
    }

    /**
     * A fresh map is built on each call, so the three chained requests never share one. Only cate
     * varies; the other two entries are fixed strings.
     */
    private HashMap<String, String> buildParams(String cate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("cate", cate);  // cate=0 查新手，cate=1 查每日，cate=2 查福利
        return params;
    }

    @Override
    public void initView() {
        super.initView();
        // This activity's onClick only acts on iv_back, and that is the only view registered with
        // it here.
        imgBack.setOnClickListener(this);
        initRecyclerViews();
    }


    /**
     * Each list gets its own vertical LinearLayoutManager and adapter. Only newTaskAdapter and
     * dayTaskAdapter get child-click listeners; flTaskAdapter gets none.
     */
    private void initRecyclerViews() {
        newTaskAdapter = new NewTaskAdapter();
        dayTaskAdapter = new DayTaskAdapter();
        flTaskAdapter = new FlTaskAdapter();

        recyclerViewNew.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewNew.setAdapter(newTaskAdapter);

        recyclerViewFl.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewFl.setAdapter(flTaskAdapter);

        recyclerViewDay.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDay.setAdapter(dayTaskAdapter);

        newTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onNewTaskChildClick(adapter, view, position));
        dayTaskAdapter.setOnItemChildClickListener((adapter, view, position) -> onDayTaskChildClick(adapter, view, position));
    }


    /**
     * Acts only on the tv_go child, and only when that row's status is "0". The type string picks
     * which screen to open, and unlisted types do nothing. This screen stays open, so onResume
     * reloads everything when the user comes back.
     */
    private void onNewTaskChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_go) {
            if (newTaskAdapter.getData().get(position).getStatus().equals("0")) {
                switch (newTaskAdapter.getData().get(position).getType()) {
                    case "basic_v3":
                        startActivity(new Intent(MyDayTaskV3Activity.this, EditPersonDataPreActivity.class));
                        break;
                    case "characters_v3":
                        startActivity(new Intent(MyDayTaskV3Activity.this, AddSayHiActivity.class));
                        break;
                    case "img_v3":
                        startActivity(new Intent(MyDayTaskV3Activity.this, AddSayHiPicActivity.class));
                        break;
                    case "voice_v3":
                        startActivity(new Intent(MyDayTaskV3Activity.this, AddSayHiVoiceActivity.class));
                        break;
                }
            }
        }
    }

    /**
     * Same guard as the new-task handler. send_trend_v3 opens the moment editor, and the screen
     * stays open. like_v3 posts "to_home_moment". The two video types,
     * words_v3, rate_v3 and gift_v3 all post "to_home_message". After posting, the screen
     * finishes. Unlisted types do nothing.
     */
    private void onDayTaskChildClick(BaseQuickAdapter adapter, View view, int position) {

        if (view.getId() == R.id.tv_go) {
            if (dayTaskAdapter.getData().get(position).getStatus().equals("0")) {
                // The row's type is read again from the adapter data for each comparison. Because
                // the string literal is on the left, a null type falls through every branch
                // without effect.
                if ("send_trend_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    startActivity(new Intent(MyDayTaskV3Activity.this, VestEditActivity.class));
                } else if ("like_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    // The event is a bare String on the default bus, so it reaches subscribers
                    // whose handler takes a String. finish then closes this screen, so onResume
                    // will not reload it.
                    EventBus.getDefault().post("to_home_moment");
                    MyDayTaskV3Activity.this.finish();
                } else if ("video_1_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    EventBus.getDefault().post("to_home_message");
                    MyDayTaskV3Activity.this.finish();
                } else if ("video_2_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    EventBus.getDefault().post("to_home_message");
                    MyDayTaskV3Activity.this.finish();
                } else if ("words_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    EventBus.getDefault().post("to_home_message");
                    MyDayTaskV3Activity.this.finish();
                } else if ("rate_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    EventBus.getDefault().post("to_home_message");
                    MyDayTaskV3Activity.this.finish();
                } else if ("gift_v3".equals(dayTaskAdapter.getData().get(position).getType())) {
                    EventBus.getDefault().post("to_home_message");
                    MyDayTaskV3Activity.this.finish();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener, so any other view id falls through and
        // does nothing.
        if (v.getId() == R.id.iv_back) {
            finish();
        }

    }
}

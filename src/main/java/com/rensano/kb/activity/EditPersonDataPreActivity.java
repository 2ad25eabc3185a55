/*
 * Collects a new user's profile (avatar, sex, birthday, interest tags and a server-suggested
 * nickname) and submits it before moving on to the main screen. initData routes every view's click
 * to onClick and fetches a random nickname, and onClick sends each tap to a picker dialog, the
 * hobby screen (started for a result) or the submit path. The avatar is uploaded as a file and its
 * resulting URL saved to the profile; only that save's success clears noAvatarYet. That flag,
 * together with a non-empty birthday and userTags, gates submission. After a successful submit, or
 * when backing out, sex "2" goes through the certification request before reaching MainActivity,
 * while other values go there directly.
 */
package com.rensano.kb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.rensano.kbhx.ActivityResultHelper;
import com.welverex.majiabao.utils.SystemUtils;
import com.common.sns.callback.ResponseCallback;
import cn.rensano.kbhx.EventTracker;
import com.common.sns.http.HttpClient;
import com.bumptech.glide.Glide;
import com.common.sns.oss.OssCallback;
import com.common.sns.utils.OssUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.common.sns.bean.BaseBean;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;
import com.rensano.kb.bean.RandomNickname;
import com.welverex.majiabao.common.bean.UserInfoBean;
import com.rensano.kb.utils.ToastUtils;
import com.rensano.kb.view.BirthdayPickerDialog;
import com.welverex.majiabao.view.CircleImageView;
import com.rensano.kb.view.SelectPhotoDialog;
import com.welverex.majiabao.home.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善资料界面
 */
public class EditPersonDataPreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Simple class name with "0" appended, giving "EditPersonDataPreActivity0".
     */
    public String CTAG = EditPersonDataPreActivity.class.getSimpleName() + "0";

    /**
     * These view fields are filled by ButterKnife.bind in onCreate through the matching
     * _ViewBinding class, so field names and ids must stay in step with it.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_hobby)
    TextView tvHobby;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.imgV_avator)
    CircleImageView imgVAvator;
    @BindView(R.id.imgV_sex_man)
    ImageView imgVSexMan;
    @BindView(R.id.imgV_sex_women)
    ImageView imgVSexWomen;

    private String nickname = "";//名称
    /**
     * Sex codes are "1" and "2"; "2" is treated as female and sends the user through
     * certification. The default "1" matches the man icons.
     */
    private String sex = "1";//性别
    /**
     * Empty until the picker reports a date, then stored as year-month-day joined by "-";
     * submission is refused while it is empty.
     */
    private String birthday = "";//生日
    /**
     * JSON text returned by the hobby screen and passed back to it. It is cleared again when the
     * first tag list comes back empty, which blocks submission.
     */
    private String userTags = "";//用户标签
    /**
     * Stays true until updateAvatar gets code "0" back. While true, submit is refused and the sex
     * toggles swap the default avatar picture.
     */
    private boolean noAvatarYet = true;//是否还未设置头像

    /**
     * Either a local absolute path taken from a file: URI or the dialog's string as given; used
     * both for the upload and the local preview.
     */
    private String avatarPath = "";
    private SelectPhotoDialog photoDialog;
    /**
     * One uploader is kept for the screen, so the URL lookup in the upload callback uses the same
     * instance that performed the upload.
     */
    private OssUtil avatarUploader = new OssUtil();
    private BirthdayPickerDialog birthdayPicker;
    String avatarUrl;
    /**
     * Parsed from userTags; only its first inner list is shown.
     */
    private List<List<String>> hobbyList;
    private float screenWidth, screenHeight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_person_data_pre;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @Override
    public void initData() {
        super.initData();
        // Height is set equal to width, so the photo dialog receives a square size, such as 1080
        // by 1080 on a 1080-pixel-wide display.
        screenWidth = SystemUtils.getDisplayWidth(this);
        screenHeight = screenWidth;
        //加入点击事件
        ivBack.setOnClickListener(this);
        imgVAvator.setOnClickListener(this);
        imgVSexMan.setOnClickListener(this);
        imgVSexWomen.setOnClickListener(this);
        tvNickname.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvHobby.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        // A first nickname is requested as soon as the screen opens. Tapping the nickname label
        // later fetches another one.
        loadRandomNickname();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                // Backing out still leaves the screen. Sex "2" first needs a successful
                // certification call before MainActivity opens, and other values open it at once
                // and finish this activity.
                if (sex.equals("2")) {//女
                    initCertification();
                } else {
                    Intent intent = new Intent(EditPersonDataPreActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            break;
            case R.id.imgV_avator: {
                showAvatarDialog();
            }
            break;
            case R.id.imgV_sex_man: {
                // The placeholder avatar follows the sex only while no uploaded avatar has been
                // saved, and only when the value actually changes from "2" to the man choice.
                if (noAvatarYet) {
                    //没有设置过头像,自动切换头像
                    if (sex.equals("2")) {
                        imgVAvator.setImageResource(R.mipmap.icon_edit_avator_man_vest);
                    }
                }
                sex = "1";
                imgVSexMan.setImageResource(R.mipmap.icon_edit_sex_man_vest);
                imgVSexWomen.setImageResource(R.mipmap.icon_edit_sex_women_un_vest);

                EventTracker.track("logininfo_sex_change", EditPersonDataPreActivity.this);
            }
            break;
            case R.id.imgV_sex_women: {
                // Mirror of the man case: the picture swaps only when switching from "1" while no
                // avatar has been saved.
                if (noAvatarYet) {
                    //没有设置过头像,自动切换头像
                    if (sex.equals("1")) {
                        imgVAvator.setImageResource(R.mipmap.icon_edit_avator_women_vest);
                    }
                }
                sex = "2";
                imgVSexMan.setImageResource(R.mipmap.icon_edit_sex_man_un_vest);
                imgVSexWomen.setImageResource(R.mipmap.icon_edit_sex_women_vest);

                EventTracker.track("logininfo_sex_change", EditPersonDataPreActivity.this);
            }
            break;
            case R.id.tv_nickname: {
                loadRandomNickname();
                EventTracker.track("logininfo_nickname_change", EditPersonDataPreActivity.this);
            }
            break;
            case R.id.tv_birthday: {
                // A new dialog is built on each tap and seeded with the current birthday string,
                // which is empty on the first open.
                birthdayPicker = new BirthdayPickerDialog(this, birthday);
                birthdayPicker.setOnBirthdaySelectedListener(new BirthdayPickerDialog.OnBirthdaySelectedListener() {
                    @Override
                    public void onSelected(String year, String month, String day) {
                        // Each picker string loses its last character. If the picker passes
                        // "1995年", "3月" and "8日", birthday becomes "1995-3-8" and the label reads
                        // "1995年3月8日".
                        birthday = year.substring(0, year.length() - 1) + "-" + month.substring(0, month.length() - 1) + "-" + day.substring(0, day.length() - 1);
                        tvBirthday.setText(year.substring(0, year.length() - 1) + "年" + month.substring(0, month.length() - 1) + "月" + day.substring(0, day.length() - 1) + "日");
                        tvBirthday.setTextColor(getResources().getColor(R.color.black));
                    }
                });
                birthdayPicker.show();
            }
            break;
            case R.id.tv_hobby: {
                //跳到埋兴趣
                Intent intent = new Intent(this, EditHobbyActivity.class);
                // Current tags go out under "data_type". Request code 101 is what onActivityResult
                // matches to read the new tags.
                intent.putExtra("data_type", userTags);
                startActivityForResult(intent, 101);

                EventTracker.track("logininfo_hobby_change", EditPersonDataPreActivity.this);
            }
            break;
            case R.id.tv_ok: {
                //提交
                if (noAvatarYet) {//头像
                    Toast.makeText(this, "请先选择心仪头像", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(birthday)) {
                    Toast.makeText(this, "请先选择出生日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(userTags)) {
                    Toast.makeText(this, "请先选择兴趣爱好", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitProfile();
            }
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the shared helper before the hobby request is handled here.
        ActivityResultHelper.getInstance().dispatch(requestCode, resultCode, data);
        //兴趣爱好
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            // The returned "hobbyTag" is JSON that showHobbies parses as a list of string lists.
            userTags = data.getStringExtra("hobbyTag");
            //解析兴趣爱好
            showHobbies(userTags);
        }
    }


    private void loadRandomNickname() {
        // The random-nickname request takes no parameters.
        final Map<String, String> params = new HashMap<>();

        HttpClient.getInstance()
                .request(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The loading indicator is dismissed on both success and failure.
                        dismissLoading();
                        if (data != null) {
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<BaseBean<RandomNickname>>() {
                            }.getType();
                            BaseBean<RandomNickname> bean = jsonParser.fromJson((String) data, type);
                            // Only code "0" with a non-empty nickname changes the label; otherwise
                            // the previous text stays.
                            if ("0".equals(bean.getCode())) {
                                String mNickname = (bean.getData()).getNickname();
                                if (!TextUtils.isEmpty(mNickname)) {
                                    tvNickname.setText(mNickname);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Object error) {
                        dismissLoading();
                    }
                }, "get", params, "api/user.info/getRandNickname");
    }

    /**
     * 提交用户资料
     */
    private void submitProfile() {
        EventTracker.track("logininfo_submit_click", EditPersonDataPreActivity.this);

        final Map<String, String> params = new HashMap<>();
        // The nickname is read from the label at submit time, so it is whatever the last
        // random-nickname response placed there.
        params.put("nickname", tvNickname.getText().toString());
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("user_tags", userTags);
        final Context context = this;
        HttpClient.getInstance().request(new ResponseCallback() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                                                    }.getType();
                                                    Gson jsonParser = new Gson();
                                                    BaseBean<UserInfoBean> baseBean = jsonParser.fromJson(data.toString(), type);
                                                    if ("0".equals(baseBean.getCode())) {
                                                        // Sex is read when the response arrives, deciding
                                                        // between the certification request and going
                                                        // straight to MainActivity.
                                                        if (sex.equals("2")) {
                                                            //女生 跳到真人认证
                                                            initCertification();
                                                        } else {
                                                            EventTracker.track("logininfo_submit_jump", EditPersonDataPreActivity.this);
                                                            Intent intent = new Intent(context, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        // A non-zero code shows the server's message and
                                                        // leaves the user on this screen to retry.
                                                        String msg = baseBean.getMsg();
                                                        ToastUtils.show(EditPersonDataPreActivity.this, msg);
                                                    }
                                                }

                                                @Override
                                                public void onFail(Object error) {
                                                }
                                            }, "post", params
                , "api/User.Info/update");
    }

    /**
     * 初始化认证，成功后进入主页
     */
    private void initCertification() {
        // This GET sends no parameters; the server call is the whole step.
        final Map<String, String> params = new HashMap<>();
        final Context context = this;
        HttpClient.getInstance().request(new ResponseCallback() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                    Type type = new TypeToken<BaseBean<Object>>() {
                                                    }.getType();
                                                    Gson jsonParser = new Gson();
                                                    BaseBean<Object> baseBean = jsonParser.fromJson((String) data, type);
                                                    // Only code "0" leads to MainActivity. Otherwise the
                                                    // server message is shown and the user stays here.
                                                    if ("0".equals(baseBean.getCode())) {
                                                        EventTracker.track("logininfo_submit_jump", EditPersonDataPreActivity.this);
                                                        Intent intent = new Intent(context, MainActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ToastUtils.show(EditPersonDataPreActivity.this, baseBean.getMsg());
                                                    }
                                                }

                                                @Override
                                                public void onFail(Object error) {
                                                }
                                            }, "get", params
                , "api/User.Anchor/initCertification");
    }

    /**
     * 展示兴趣爱好
     */
    private void showHobbies(String userTags) {
        // Expects a JSON array of arrays of strings; only the first inner list is displayed.
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson jsonParser = new Gson();
        hobbyList = jsonParser.fromJson(userTags, type);
        List<String> tagList = hobbyList.get(0);
        // An empty first list restores the placeholder label and grey colour and clears userTags,
        // so the submit check will ask for hobbies again.
        if (tagList.size() <= 0) {
            tvHobby.setText("兴趣爱好");
            tvHobby.setTextColor(getResources().getColor(R.color.color_959595));
            this.userTags = "";
        } else {
            String showTags = "";
            // Tags are joined with a leading separator before each: ["a","b"] builds "、a、b", and
            // substring(1) turns that into "a、b".
            for (String tag : tagList) {
                showTags = showTags + "、" + tag;
            }
            String tags = showTags.substring(1, showTags.length());//去掉第一个,号
            tvHobby.setText(tags);
            tvHobby.setTextColor(getResources().getColor(R.color.black));
        }
    }


    private void showAvatarDialog() {
        // The dialog and its callback are created once and reused on later taps.
        if (photoDialog == null) {
            photoDialog = new SelectPhotoDialog(this);
            photoDialog.setScreenSize(screenWidth, screenHeight);
            photoDialog.setCallback(new SelectPhotoDialog.PhotoCallback() {
                @Override
                public void callBack(String avaUrl) {
                    Log.e("jdoe", "avaUrl:" + avaUrl);
                    // file: URIs are turned into an absolute file path. Any other string is kept
                    // as given.
                    if (avaUrl.startsWith("file")) {
                        try {
                            File file = new File(new URI(avaUrl));
                            avatarPath = file.getAbsolutePath();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        avatarPath = avaUrl;
                    }

                    // The upload and the local preview start together, so the picture shows before
                    // the server has accepted it.
                    uploadAvatar(avatarPath);
                    Glide.with(EditPersonDataPreActivity.this)
                            .load(avatarPath)
                            .into(imgVAvator);
                }
            });
        }
        photoDialog.show();
    }

    private void uploadAvatar(String path) {
        avatarUploader.uploadFile(path, new OssCallback() {
            @Override
            public void onSuccess(Object request, Object result, String path) {
                // The public URL is derived from the path reported by the callback and then saved
                // to the profile. An upload failure does nothing, leaving noAvatarYet true.
                avatarUrl = avatarUploader.getFileUrl(path);
                updateAvatar(avatarUrl);
            }
            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }

    /**
     * 更新头像信息
     */
    private void updateAvatar(String avatar) {
        // Uses the same update endpoint as submitProfile but sends only the avatar field.
        Map<String, String> params = new HashMap<>();
        params.put("avatar", avatar);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson jsonParser = new Gson();
                BaseBean baseBean = jsonParser.fromJson(data.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    EventTracker.track("logininfo_avatar_change", EditPersonDataPreActivity.this);
                    // This is the only place the avatar requirement is lifted.
                    noAvatarYet = false;
                } else {
                    String msg = baseBean.getMsg();
                    ToastUtils.show(EditPersonDataPreActivity.this, msg);
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", params, "api/User.Info/update");
    }
}

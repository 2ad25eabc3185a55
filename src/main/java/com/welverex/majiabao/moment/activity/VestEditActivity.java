/*
 * Screen for composing a moment post from text, up to nine uploaded images and one of three
 * categories. The photo grid list holds uploaded photos followed by an "add" placeholder (item
 * type 1), which is dropped once nine photos are present. ossPicList holds the uploaded URLs in
 * the same index order as the photo items. Picking runs through a storage permission request, then
 * the gallery picker, then one OSS upload per file, and each upload's success updates both lists
 * on the UI thread. Publishing checks the text and images, then posts content, comma-joined URLs
 * and cate_id.
 */
package com.welverex.majiabao.moment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import com.common.sns.oss.OssCallback;
import com.common.sns.utils.OssUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.welverex.majiabao.common.adapter.PhotoRvAdapter;
import com.welverex.majiabao.base.BaseActivity;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.common.bean.PhotoItemBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.utils.PermissionUtils;
import com.welverex.majiabao.utils.PicAndVideoUtils;
import com.welverex.majiabao.moment.R;
import com.welverex.majiabao.moment.adapter.MomentTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VestEditActivity extends BaseActivity implements View.OnClickListener {

    ImageView tv_cancel;
    TextView tv_add_moment;
    EditText cirCleEdt;
    RecyclerView myPhotoRv;
    TextView tv_title;
    RecyclerView rcy_moment_type;
    private PhotoRvAdapter adapter;
    /**
     * Grid rows: real photo items first, then at most one add placeholder at the end.
     */
    private List<PhotoItemBean> myPhotoList = new ArrayList<>();
    private PermissionUtils permissionUtils;
    private OssUtil ossUtils;
    private MomentTypeAdapter typeAdapter;
    /**
     * Null until the first successful upload; URLs are kept in the order uploads complete,
     * index-aligned with the photo items in myPhotoList.
     */
    private List<String> ossPicList;
    /**
     * Mirrors ossPicList.size() and limits how many more images the picker may return.
     */
    private int ossPicCount;
    /**
     * One-based position of the chosen category; "1" until the user taps one.
     */
    private String cate_id = "1";

    @Override
    public int initContentView() {
        return R.layout.activity_edit_vest;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void bindViews() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_add_moment = findViewById(R.id.tv_add_moment);
        cirCleEdt = findViewById(R.id.circle_edt);
        myPhotoRv = findViewById(R.id.my_photo_rv);
        tv_title = findViewById(R.id.tv_title);
        rcy_moment_type = findViewById(R.id.rcy_moment_type);
        tv_cancel.setOnClickListener(this);
        tv_add_moment.setOnClickListener(this);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initView() {
        super.initView();
        bindViews();

        myPhotoRv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoRvAdapter(myPhotoList);
        myPhotoRv.addItemDecoration(new GridSpacingItemDecoration(3, DpPxConversion.getInstance().dp2px(getApplicationContext(), 10), true));
        adapter.bindToRecyclerView(myPhotoRv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                PhotoItemBean item = (PhotoItemBean) quickAdapter.getItem(position);
                Log.d("onItemClick()", "onItemClick()=" + myPhotoList.size());
                // Type 1 is the add placeholder; tapping a real photo does nothing.
                if (1 == item.getItemType()) {//选照片
                    selectPhoto();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                PhotoItemBean item = (PhotoItemBean) quickAdapter.getItem(position);
                // The same index is removed from both lists, which works because uploaded URLs and
                // photo items share positions.
                if (item.getItemType() == 0 && view.getId() == R.id.iv_select) {
                    myPhotoList.remove(position);
                    ossPicList.remove(position);
                    ossPicCount = ossPicList.size();
                    quickAdapter.notifyDataSetChanged();
                }
                // Restores the placeholder once a slot frees up: with nine photos and no
                // placeholder, deleting one leaves eight photos whose last item is a photo, so a
                // placeholder is appended. This runs on any child click, and the list is never
                // empty here because it holds either the placeholder or nine photos.
                if (myPhotoList.size() < 9 && myPhotoList.get(myPhotoList.size() - 1).getItemType() != 1) {
                    addPicAddItem();
                }
            }
        });
        // Seeds the grid with the placeholder so an empty grid still shows the add cell.
        addPicAddItem();//默认加入添加照片

        cirCleEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Sending is enabled only when there is text and at least one uploaded URL.
                if (!TextUtils.isEmpty(cirCleEdt.getText()) && !TextUtils.isEmpty(getImgUrls())) {
                    tv_add_moment.setEnabled(true);
                    tv_add_moment.setBackgroundResource(R.mipmap.icon_momentinfo_send_vest);
                } else {
                    tv_add_moment.setEnabled(false);
                    tv_add_moment.setBackgroundResource(R.mipmap.icon_momentinfo_un_send_vest);
                }
            }
        });

        // Selected and unselected icon lists share index order, so position 0, 1, 2 map to cate_id
        // "1", "2", "3".
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.icon_moment_type_mood_vest);
        list.add(R.mipmap.icon_moment_type_love_vest);
        list.add(R.mipmap.icon_moment_type_new_vest);
        List<Integer> unselectedList = new ArrayList<>();
        unselectedList.add(R.mipmap.icon_moment_type_un_mood_vest);
        unselectedList.add(R.mipmap.icon_moment_type_un_love_vest);
        unselectedList.add(R.mipmap.icon_moment_type_un_new_vest);
        typeAdapter = new MomentTypeAdapter();
        typeAdapter.setNewData(list);
        typeAdapter.setUnselectedList(unselectedList);
        typeAdapter.bindToRecyclerView(rcy_moment_type);
        rcy_moment_type.setLayoutManager(new GridLayoutManager(this, 4));
        rcy_moment_type.addItemDecoration(new GridSpacingItemDecoration(4, DpPxConversion.getInstance().dp2px(this, 4), false));
        rcy_moment_type.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                typeAdapter.setIndex(position);
                // For example, tapping the first icon (position 0) gives cate_id "1".
                cate_id = String.valueOf(position + 1);
            }
        });

    }

    private void addPicAddItem() {
        PhotoItemBean bean = new PhotoItemBean();
        bean.setItemType(1);
        // Appends at the end, so the placeholder always sits after every photo.
        myPhotoList.add(myPhotoList.size(), bean);
    }

    /**
     * Receives the picker's result and starts one OSS upload per chosen image.
     */
    private PicAndVideoUtils.MultiCallBack callBack = new PicAndVideoUtils.MultiCallBack() {

        @Override
        public void callBack(ImageMultipleResultEvent event) {
            final List<MediaBean> list = event.getResult();
            // One loading dialog covers the batch; each upload's success or failure callback calls
            // hideLoadingDialog.
            showLoadingDialog();
            boolean original = event.isOriginal();
            Log.d("callBack()", event.getResult().size() + "=event.getResult().size()");
            for (MediaBean mediaBean : list) {
                // Uses the original file when the user asked for originals, otherwise the big
                // thumbnail.
                final String originalPath = original ? mediaBean.getOriginalPath() : mediaBean.getThumbnailBigPath();
                ossUtils.uploadFile(originalPath, new OssCallback() {
                    @Override
                    public void onSuccess(Object request, Object result, String url) {
                        // Turns the uploaded object's key into a full file address before it is
                        // stored or posted.
                        final String realUrl = ossUtils.getFileUrl(url);
                        hideLoadingDialog();
                        // List and view changes are posted to the UI thread because the adapter
                        // and the button must be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ossPicList == null) ossPicList = new ArrayList<>();
                                ossPicList.add(realUrl);
                                ossPicCount = ossPicList.size();
                                PhotoItemBean photoItemBean = new PhotoItemBean();
                                photoItemBean.setImage_url(realUrl);
                                // Inserts before the last element, the placeholder: [A, +] becomes
                                // [A, B, +].
                                myPhotoList.add(myPhotoList.size() - 1, photoItemBean);
                                adapter.notifyDataSetChanged();
                                // Nine photos plus the placeholder make ten items, so the
                                // placeholder is removed to stop a tenth pick.
                                if (myPhotoList.size() == 10 && myPhotoList.get(myPhotoList.size() - 1).getItemType() == 1) {
                                    myPhotoList.remove(myPhotoList.size() - 1);
                                }

                                // Re-checks the send rule here because a new upload changes the
                                // URL list without any text change.
                                if (!TextUtils.isEmpty(cirCleEdt.getText()) && !TextUtils.isEmpty(getImgUrls())) {
                                    tv_add_moment.setEnabled(true);
                                    tv_add_moment.setBackgroundResource(R.mipmap.icon_momentinfo_send_vest);
                                } else {
                                    tv_add_moment.setEnabled(false);
                                    tv_add_moment.setBackgroundResource(R.mipmap.icon_momentinfo_un_send_vest);
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                        hideLoadingDialog();
                    }
                });
            }
        }
    };

    private void selectPhoto() {
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                // Limits the picker to the slots left; with four images uploaded it allows up to
                // five more.
                PicAndVideoUtils.getInstance().customMultiSelectPic(VestEditActivity.this, (9 - ossPicCount), callBack);
            }

            @Override
            public void fail() {

            }
        });
    }


    @Override
    public void initData() {
        super.initData();
    }


    /**
     * Posts the moment and parses the response into BaseBean; code "0" shows a success toast and
     * closes the screen, while any other code shows the server's message.
     */
    private void setfriendsCirc() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson jsonParser = new Gson();
                BaseBean bean = jsonParser.fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(VestEditActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(VestEditActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object error) {
            }

        }, "post", initParams(), "api/Third.Moments/addMoments");
    }

    /**
     * Builds the form fields for the request; "imgs" is the comma-joined URL string.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", cirCleEdt.getText().toString());
        params.put("imgs", getImgUrls());
        params.put("cate_id", cate_id);
        return params;
    }

    /**
     * Joins the URLs with commas and no trailing comma, so [a, b, c] becomes "a,b,c". It returns
     * an empty string when there are no URLs, which the callers read as "no images yet".
     */
    private String getImgUrls() {
        String ossPicString = "";
        if (ossPicList != null && !ossPicList.isEmpty()) {
            for (int i = 0; i < ossPicList.size(); i++) {
                if (i == ossPicList.size() - 1) {
                    ossPicString += ossPicList.get(i);
                } else {
                    ossPicString += ossPicList.get(i) + ",";
                }
            }
        }
        return ossPicString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, before selectPhoto or an upload callback can use them.
        permissionUtils = new PermissionUtils(this);
        ossUtils = new OssUtil();
    }

    @Override
    public void onClick(View v) {
        // Text is checked before images, so a post with neither shows only the content prompt.
        if (v.getId() == R.id.tv_add_moment) {
            if (TextUtils.isEmpty(cirCleEdt.getText())) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(getImgUrls())) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            setfriendsCirc();
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        }

    }
}

/*
 * Builds a post composer: text plus, for type "1", up to nine images. Each picked image is
 * uploaded to OSS on its own, and every successful upload adds its URL to ossPicList and a tile
 * before the trailing add tile in myPhotoList. The publish button's background shows whether the
 * input is ready. onClick checks the same rules before posting content, the comma-joined URLs and
 * cate_id to api/Third.Moments/addMoments. A "0" reply toasts and closes the screen.
 * permissionUtils and ossUtils are created in onCreate and used only from taps and upload
 * callbacks.
 */
package com.welverex.majiabao.home.activity;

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
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.common.sns.oss.OssCallback;
import com.common.sns.utils.OssUtil;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.common.sns.bean.BaseBean;
import com.welverex.majiabao.common.adapter.PhotoRvAdapter;
import com.welverex.majiabao.common.bean.PhotoItemBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.utils.PermissionUtils;
import com.welverex.majiabao.utils.PicAndVideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetHomeActivity extends BaseActivity implements View.OnClickListener {

    ImageView tvCancel;//取消
    TextView ivFabu;//发布
    EditText cirCleEdt;//你的新鲜事
    TextView tv_title;//标题
    RecyclerView myPhotoRv;//相册Rv

    /**
     * Image tiles come first, followed by one add tile of type 1 that always stays last. Image
     * tiles are created without setting a type; the remove handler acts only on type 0.
     */
    private List<PhotoItemBean> myPhotoList = new ArrayList<>();
    /**
     * Kept equal to ossPicList.size() after each add and remove. It sets how many more images the
     * picker may return.
     */
    private int ossPicCount;

    /**
     * Taken from the "data_type" extra. "1" requires at least one image. Any other non-empty value
     * hides the grid. null or empty keeps the layout's title and hint, and images are then
     * optional.
     */
    private String type;//1喵窝话题 2树洞心声

    private PhotoRvAdapter adapter;

    private PermissionUtils permissionUtils;
    /**
     * Uploaded URLs in the same order as the image tiles. Because the add tile is last, a tile's
     * position is also its index here.
     */
    private List<String> ossPicList;
    private OssUtil ossUtils;

    @Override
    public int initContentView() {
        return R.layout.activity_meet_home;
    }

    private void bindViews() {
        type = getIntent().getStringExtra("data_type");
        tvCancel = (ImageView) findViewById(R.id.tv_cancel);
        ivFabu = (TextView) findViewById(R.id.iv_fabu);
        cirCleEdt = (EditText) findViewById(R.id.circle_edt);
        myPhotoRv = (RecyclerView) findViewById(R.id.my_photo_rv);
        tv_title = (TextView) findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.equals(type, "1")) {
                tv_title.setText("喵窝话题");
                cirCleEdt.setHint("输入你的交友话题~");
            } else {
                tv_title.setText("树洞心声");
                myPhotoRv.setVisibility(View.GONE);
                cirCleEdt.setHint("输入内心想要说的话~");
            }
        }

        tvCancel.setOnClickListener(this);
        ivFabu.setOnClickListener(this);

        cirCleEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button's look changes here. The "_two" background means not ready: type
                // "1" needs both text and an image, other types need text only. onClick checks the
                // rules again.
                if (TextUtils.equals(type, "1")) {
                    if (TextUtils.isEmpty(cirCleEdt.getText()) || TextUtils.isEmpty(getImgUrls())) {
                        ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest_two);
                    } else {
                        ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest);
                    }
                } else {
                    if (TextUtils.isEmpty(cirCleEdt.getText())) {
                        ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest_two);
                    } else {
                        ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initView() {
        super.initView();
        bindViews();

        // Three columns with 10 dp spacing, including the outer edges.
        myPhotoRv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoRvAdapter(myPhotoList);
        myPhotoRv.addItemDecoration(new GridSpacingItemDecoration(3, DpPxConversion.getInstance().dp2px(getApplicationContext(), 10.0F), true));

        adapter.bindToRecyclerView(myPhotoRv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                PhotoItemBean photoItemBean = (PhotoItemBean) quickAdapter.getItem(position);
                // Only the add tile opens the picker; taps on image tiles are ignored.
                if (photoItemBean.getItemType() == 1) {
                    selectPhoto();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                PhotoItemBean photoItemBean = (PhotoItemBean) quickAdapter.getItem(position);
                if (photoItemBean.getItemType() == 0) {
                    if (view.getId() == R.id.iv_select) {
                        // Removing the same position from both lists keeps them aligned.
                        // ossPicList cannot be null here, because image tiles are only added after
                        // it is created.
                        myPhotoList.remove(position);
                        ossPicList.remove(position);
                        ossPicCount = ossPicList.size();
                        quickAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Added once at start. It stays last because new images are inserted at size() - 1.
        addPicAddItem();
    }

    private void addPicAddItem() {
        PhotoItemBean addItem = new PhotoItemBean();
        addItem.setItemType(1);
        myPhotoList.add(myPhotoList.size(), addItem);
    }

    /**
     * Permission is requested on each tap. A size below 10 means at most nine images plus the add
     * tile. With three images uploaded, the picker allows 9 - 3 = 6 more.
     */
    private void selectPhoto() {
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                if (myPhotoList.size() < 10) {
                    PicAndVideoUtils.getInstance().customMultiSelectPic(MeetHomeActivity.this, 9 - ossPicCount, callBack);
                }
            }

            @Override
            public void fail() {

            }
        });
    }

    private PicAndVideoUtils.MultiCallBack callBack = new PicAndVideoUtils.MultiCallBack() {

        @Override
        public void callBack(ImageMultipleResultEvent event) {
            // The dialog is shown once per batch. Each upload callback, success or failure, hides
            // it, so the first upload to finish closes it.
            List<MediaBean> list = event.getResult();
            showLoadingDialog();
            boolean original = event.isOriginal();
            Log.d("callBack()", event.getResult().size() + "=event.getResult().size()");
            for (MediaBean bean : list) {
                // The event's original flag decides between the full-size file and the large
                // thumbnail.
                String path = original ? bean.getOriginalPath() : bean.getThumbnailBigPath();
                ossUtils.uploadFile(path, new OssCallback() {
                    @Override
                    public void onSuccess(Object request, Object result, String url) {
                        final String realUrl = ossUtils.getFileUrl(url);
                        hideLoadingDialog();
                        // The list and adapter changes are posted to the UI thread, because this
                        // callback comes from the upload client.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Created on the first successful upload. Until then getImgUrls
                                // treats null as no images.
                                if (ossPicList == null) {
                                    ossPicList = new ArrayList<>();
                                }
                                ossPicList.add(realUrl);
                                ossPicCount = ossPicList.size();
                                PhotoItemBean photoItemBean = new PhotoItemBean();
                                photoItemBean.setImage_url(realUrl);
                                // Inserts before the add tile. For example, [img, add] has size 2,
                                // so the new image goes in at index 1, giving [img, new, add].
                                myPhotoList.add(myPhotoList.size() - 1, photoItemBean);
                                adapter.notifyDataSetChanged();
                                // Recomputed here because an upload can make a type "1" post ready
                                // without any text change.
                                if (TextUtils.isEmpty(cirCleEdt.getText()) || TextUtils.isEmpty(getImgUrls())) {
                                    ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest_two);
                                } else {
                                    ivFabu.setBackgroundResource(R.drawable.bg_update_save_vest);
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

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Posts the post. A "0" code toasts success and finishes; any other code shows the server's
     * msg, and a failure does nothing.
     */
    private void setfriendsCirc() {
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                BaseBean baseBean = new Gson().fromJson((String) object, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(MeetHomeActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(MeetHomeActivity.this, baseBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", initParams(), "api/Third.Moments/addMoments");
    }

    private HashMap<String, String> initParams() {
        HashMap<String, String> info = new HashMap<>();
        info.put("content", cirCleEdt.getText().toString());
        // This is "" when no image is uploaded. cate_id carries type as it stands, which may be
        // null when no extra was given.
        info.put("imgs", getImgUrls());
        info.put("cate_id", type);
        return info;
    }

    /**
     * Joins the URLs with commas and no trailing comma, so [a, b, c] gives "a,b,c". A null or
     * empty list gives "", which the readiness and publish checks treat as no images.
     */
    private String getImgUrls() {
        String ids = "";
        if (ossPicList == null || ossPicList.isEmpty()) {
            return ids;
        }
        for (int i = 0; i < ossPicList.size(); i++) {
            if (i == ossPicList.size() - 1) {
                ids = ids + ossPicList.get(i);
            } else {
                ids = ids + ossPicList.get(i) + ",";
            }
        }
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionUtils = new PermissionUtils(this);
        ossUtils = new OssUtil();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_fabu) {
            // Text is checked first, so an empty post without images only reports the missing
            // content.
            if (TextUtils.isEmpty(cirCleEdt.getText())) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.equals(type, "1") && TextUtils.isEmpty(getImgUrls())) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            setfriendsCirc();
        } else if (viewId == R.id.tv_cancel) {
            finish();
        }
    }
}

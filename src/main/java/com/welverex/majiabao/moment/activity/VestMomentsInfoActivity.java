/*
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the comment posted by
 * CustomEditTextBottomPopup reaches setUpdateItem only while this screen lives. initData reads the
 * parcelable moment once and fills the header, a three-column image grid and the comment list from
 * it; nothing is fetched from the server here.
 */
package com.welverex.majiabao.moment.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.moment.R;
import com.welverex.majiabao.moment.adapter.ImageAdapter;
import com.welverex.majiabao.moment.adapter.MomentInfoCommonAdapter;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One moment, as the list hands it over in the "momentData" extra: its author, text, photos and
 * comments. A comment written in the popup is added below the others.
 */
public class VestMomentsInfoActivity extends BaseActivity implements View.OnClickListener {
    private MomentsListBean.ListBean moment;
    private MomentInfoCommonAdapter commentAdapter;

    @Override
    public int initContentView() {
        return R.layout.activity_moments_info_vest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate. EventBus requires a registered class to have an
        // @Subscribe method, and setUpdateItem supplies it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // The moment must have been put as a parcelable under "momentData"; every view below reads
        // from it.
        moment = getIntent().getParcelableExtra("momentData");
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_comment).setOnClickListener(this);

        Glide.with(this).load(moment.getAvatar()).into((ImageView) findViewById(R.id.iv_head));
        ((TextView) findViewById(R.id.tv_name)).setText(moment.getNickname());
        ((TextView) findViewById(R.id.tv_time)).setText(moment.getCreate_at());
        ((TextView) findViewById(R.id.tv_content)).setText(moment.getContent());
        TextView tvAge = findViewById(R.id.tv_age);
        // The suffix is appended to the age string as it is, so "23" becomes "23岁".
        tvAge.setText(moment.getAge() + "岁");
        // The same sex styling as the list rows: "1" is a man, anything else a woman.
        if (TextUtils.equals(moment.getSex(), "1")) {
            ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.icon_sex_man);
            tvAge.setTextColor(getResources().getColor(R.color.color_525AE9));
        } else {
            ((ImageView) findViewById(R.id.img_sex)).setImageResource(R.mipmap.icon_sex_woman);
            tvAge.setTextColor(getResources().getColor(R.color.color_FF217A));
        }

        RecyclerView imageRv = findViewById(R.id.image_rv);
        // Photos sit three to a row, with a 6dp gap converted to pixels for this screen.
        imageRv.setLayoutManager(new GridLayoutManager(this, 3));
        imageRv.addItemDecoration(new GridSpacingItemDecoration(3, DpPxConversion.getInstance().dp2px(this, 6f), false));
        // Nested scrolling is off for both lists, so they don't take part in the scrolling of an
        // enclosing scroll container.
        imageRv.setNestedScrollingEnabled(false);
        ImageAdapter imageAdapter = new ImageAdapter();
        imageAdapter.bindToRecyclerView(imageRv);
        imageAdapter.setNewData(moment.getImgs());

        RecyclerView commentsRv = findViewById(R.id.comments_rv);
        commentsRv.setLayoutManager(new LinearLayoutManager(this));
        commentsRv.setNestedScrollingEnabled(false);
        commentAdapter = new MomentInfoCommonAdapter();
        commentAdapter.bindToRecyclerView(commentsRv);
        // The comment adapter is kept in a field because setUpdateItem appends to it later.
        commentAdapter.setNewData(moment.getComment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_comment) {
            // The popup gets the moment itself, since it sends the comment against the moment's
            // id.
            new XPopup.Builder(this)
                    .b(true)
                    .a(false)
                    .asCustom(new CustomEditTextBottomPopup(this, moment))
                    .show();
        }
    }

    /** The popup's comment, once the server has stored it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        // Null is skipped. A stored comment is appended after the ones the moment arrived with.
        // EventBus also hands the same event to any other subscriber registered for this type.
        if (commentBean != null) {
            commentAdapter.addData(commentBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep this finished activity as a subscriber and go
        // on delivering to it.
        EventBus.getDefault().unregister(this);
    }
}

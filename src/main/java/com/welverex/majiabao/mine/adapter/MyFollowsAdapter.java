/*
 * Binds one UserInfoBean into each item_my_follow row. BaseQuickAdapter calls convert on every
 * bind, so each view, including the sex badge, is set again for recycled rows.
 */
package com.welverex.majiabao.mine.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.common.bean.UserInfoBean;

/**
 * The users of the follows and fans screens: avatar, nickname, sex and age, signature.
 */
public class MyFollowsAdapter extends BaseQuickAdapter<UserInfoBean, BaseViewHolder> {
    public MyFollowsAdapter() {
        super(R.layout.item_my_follow);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoBean item) {
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.img_head));
        helper.setText(R.id.tv_nickname, item.getNickname());
        // Age is shown as the string the bean holds, with no parsing.
        helper.setText(R.id.tv_age, item.getAge());
        // Only "1" picks the man icon and background; "2", an empty value or null all fall to the
        // woman style, because TextUtils.equals handles null without throwing.
        if (TextUtils.equals(item.getSex(), "1")) {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_person_man);
            helper.setBackgroundRes(R.id.ll_sex_age, R.drawable.bg_person_man);
        } else {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_person_woman);
            helper.setBackgroundRes(R.id.ll_sex_age, R.drawable.bg_person_woman);
        }
        helper.setText(R.id.tv_sign, item.getText_signature());
    }
}

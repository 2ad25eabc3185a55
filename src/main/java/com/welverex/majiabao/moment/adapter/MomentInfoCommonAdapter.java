/*
 * Binds one comment per row of the moment detail list: Glide loads the avatar, and the nickname,
 * text, creation time, a sex icon and a coloured age label come from the CommentBean.
 */
package com.welverex.majiabao.moment.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.view.CircleImageView;
import com.welverex.majiabao.moment.R;

public class MomentInfoCommonAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {

    public MomentInfoCommonAdapter() {
        super(R.layout.item_momentinfo_common);
    }

    @Override
    protected void convert(BaseViewHolder holder, MomentsListBean.ListBean.CommentBean item) {
        CircleImageView ivImage = (CircleImageView) holder.getView(R.id.iv_image);
        Glide.with(mContext)
                .load(item.getAvatar())
                .into(ivImage);

        holder.setText(R.id.tv_nickname, item.getNickname());
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_time, item.getCreate_at());

        // Only the exact string "1" selects the male icon and the 525AE9 age colour; any other
        // value, null included, falls to the female icon and the FF217A colour.
        if (TextUtils.equals(item.getSex(), "1")){
            holder.setImageResource(R.id.img_sex,R.mipmap.icon_sex_man);
            holder.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_525AE9));
        }else {
            holder.setImageResource(R.id.img_sex,R.mipmap.icon_sex_woman);
            holder.setTextColor(R.id.tv_age,mContext.getResources().getColor(R.color.color_FF217A));
        }

        // The age is concatenated with a fixed suffix, so a null age shows as "null" before it.
        holder.setText(R.id.tv_age,item.getAge()+"岁");
    }


}

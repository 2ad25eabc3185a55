/*
 * Binds NearbyBean items into item_all_nearby cells sized for two per row. Each cell shows the
 * avatar loaded with Glide, the nickname, age and distance texts, and a sex icon and badge
 * background chosen from the sex field.
 */
package com.welverex.majiabao.home.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.SystemUtils;

/**
 * 信息
 */
public class NearbyAllAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {

    public NearbyAllAdapter() {
        super(R.layout.item_all_nearby);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        RelativeLayout rl_content = helper.getView(R.id.rl_content);
        int[] wh = SystemUtils.getDeviceWh(mContext);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_content.getLayoutParams();
        // Two cells share wh[0] less 37dp, using integer division. For example, with wh[0] = 1080
        // and dp2px returning 111, the result is (1080 - 111) / 2 = 484.
        params.width = (wh[0] - DpPxConversion.getInstance().dp2px(mContext, 37)) / 2;
        // Height repeats the width formula, so each cell is square.
        params.height = (wh[0] - DpPxConversion.getInstance().dp2px(mContext, 37)) / 2;
        rl_content.setLayoutParams(params);
        ImageView ll_person_head = helper.getView(R.id.ll_person_head);
        Glide.with(mContext).load(item.getAvatar()).into(ll_person_head);
        helper.setText(R.id.tv_nickname, item.getNickname());
        // Only sex "1" gets the man icon and background. Any other value, null included
        // (TextUtils.equals accepts null), falls to the woman style.
        if (TextUtils.equals(item.getSex(), "1")) {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_person_man);
            helper.setBackgroundRes(R.id.ll_sex_age, R.drawable.bg_person_man);
        } else {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_person_woman);
            helper.setBackgroundRes(R.id.ll_sex_age, R.drawable.bg_person_woman);
        }
        helper.setText(R.id.tv_age, item.getAge());
        helper.setText(R.id.tv_distance, item.getDistance());

    }
}

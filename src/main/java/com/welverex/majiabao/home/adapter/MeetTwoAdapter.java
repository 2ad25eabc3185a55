/*
 * Binds each NearbyBean to an item_meet_two row by loading its avatar with Glide into the circular
 * img_head. No other field of the item is shown.
 */
package com.welverex.majiabao.home.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.view.CircleImageView;

public class MeetTwoAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {

    public MeetTwoAdapter() {
        super(R.layout.item_meet_two);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        CircleImageView img_head = helper.getView(R.id.img_head);
        Glide.with(mContext).load(item.getAvatar()).into(img_head);

    }
}

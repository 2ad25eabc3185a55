package com.welverex.majiabao.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;

/**
 * MeetActivity's grid: each item is the drawable id of a city image.
 */
public class MeetAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MeetAdapter() {
        super(R.layout.item_meet_city);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.img_city, item);
    }
}

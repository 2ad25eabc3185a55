/*
 * Binds PhotoItemBean tiles to one layout and changes its look by item type. The add tile shows a
 * fixed icon and hides the delete mark. Other tiles load their URL with Glide, show the mark and
 * route its clicks to the adapter's child click listener.
 */
package com.welverex.majiabao.common.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.common.bean.PhotoItemBean;

import java.util.List;

/**
 * The composer's photo grid: uploaded photos with a delete mark, and the add tile (item type 1).
 */
public class PhotoRvAdapter extends BaseQuickAdapter<PhotoItemBean, BaseViewHolder> {
    public PhotoRvAdapter(List<PhotoItemBean> data) {
        super(R.layout.item_photo_rv);
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoItemBean item) {
        ImageView photo = helper.getView(R.id.iv_photo);
        if (item.getItemType() == 1) {
            // Clears any Glide load still running from a recycled photo row, so it cannot finish
            // later and cover the add icon.
            Glide.with(mContext).clear(photo);
            photo.setImageResource(R.mipmap.icon_photo_add);
            helper.getView(R.id.iv_select).setVisibility(View.GONE);
        } else {
            Glide.with(mContext).load(item.getImage_url()).into(photo);
            helper.getView(R.id.iv_select).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.iv_select);
        }
    }
}

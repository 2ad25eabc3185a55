package com.welverex.majiabao.mine.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.sns.bean.MyPhotoItemBean;
import com.welverex.majiabao.R;

/**
 * Album photos as square tiles: the mine tab's strip and the album screen's grid.
 */
public class MyPhotosAdapter extends BaseQuickAdapter<MyPhotoItemBean, BaseViewHolder> {
    public MyPhotosAdapter() {
        super(R.layout.item_my_photo);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPhotoItemBean item) {
        Glide.with(mContext).load(item.getImage_url()).into((ImageView) helper.getView(R.id.img_photo));
    }
}

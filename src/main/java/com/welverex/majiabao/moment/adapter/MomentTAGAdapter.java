/*
 * Shows each image URL as a square thumbnail in a three-column grid for a person's moments, sized
 * from the screen width at bind time and loaded with Glide.
 */
package com.welverex.majiabao.moment.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.SystemUtils;
import com.welverex.majiabao.view.CircleImageView;
import com.welverex.majiabao.moment.R;

public class MomentTAGAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MomentTAGAdapter() {
        super(R.layout.item_moment_tag);
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        RelativeLayout relativeLayout = (RelativeLayout) helper.getView(R.id.layout);
        CircleImageView circleImageView = (CircleImageView) helper.getView(R.id.iv_image);
        ViewGroup.LayoutParams layoutParams = circleImageView.getLayoutParams();
        // Width is one third of the screen width less 103dp, truncated by integer division: 1080px
        // at density 3 gives (1080 - 309) / 3 = 257px.
        layoutParams.width = (SystemUtils.getDeviceWh(mContext)[0] - DpPxConversion.getInstance().dp2px(mContext, 103f))/3;
        layoutParams.height = layoutParams.width;
        // The same square params object goes on the outer layout so the cell takes the image's
        // size.
        relativeLayout.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(item)
                .placeholder(R.mipmap.personal_center_head)
                .into(circleImageView);

    }
}

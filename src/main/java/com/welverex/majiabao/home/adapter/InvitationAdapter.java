/*
 * Binds NearbyBean items into item_find_one rows. Each bind resizes the row's rl_content to a
 * square based on wh[0] from SystemUtils.getDeviceWh and loads the item's avatar into img_head
 * with Glide.
 */
package com.welverex.majiabao.home.adapter;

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

public class InvitationAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {

    public InvitationAdapter() {
        super(R.layout.item_find_one);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean invitationBean) {
        RelativeLayout rl_content = helper.getView(R.id.rl_content);
        int[] wh = SystemUtils.getDeviceWh(mContext);
        // The cast needs rl_content's parent to be a LinearLayout. The size is recomputed on every
        // bind rather than once per adapter.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rl_content.getLayoutParams();
        // Each side is wh[0] less 40dp. For example, 1080px less a dp2px result of 120px gives
        // 960px.
        params.height=wh[0]-DpPxConversion.getInstance().dp2px(mContext,40);
        // Width gets the same value as the height, so the cell is square.
        params.width=wh[0]-DpPxConversion.getInstance().dp2px(mContext,40);
        rl_content.setLayoutParams(params);
        ImageView img_head=helper.getView(R.id.img_head);
        Glide.with(mContext).load(invitationBean.getAvatar()).into(img_head);

    }
}

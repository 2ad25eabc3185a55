package com.rensano.kb.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensano.kb.R;
import com.rensano.kb.bean.SignInBean;

/**
 * The days of the sign-in week: "第N天", its points and a mark that tells a signed day, today's
 * day to sign and a day still ahead apart.
 */
public class SignInAdapter extends BaseQuickAdapter<SignInBean.SignInDayBean, BaseViewHolder> {
    public SignInAdapter() {
        super(R.layout.item_sign_in);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignInBean.SignInDayBean item) {
        int mark = item.isIs_sign() ? R.mipmap.icon_sign_done
                : item.isIs_today_receive() ? R.mipmap.icon_sign_today : R.mipmap.icon_sign_wait;
        helper.setText(R.id.tv_day, mContext.getString(R.string.signin_day, item.getDay()))
                .setText(R.id.tv_integral, mContext.getString(R.string.signin_integral, item.getIntegral()))
                .setImageResource(R.id.iv_sign, mark);
    }
}

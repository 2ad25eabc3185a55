package com.welverex.majiabao.mine.activity;

import com.welverex.majiabao.R;

/**
 * The users who follow the signed-in user; a tap opens that user's profile.
 */
public class VestMyFansActivity extends VestMyFollowsActivity {
    @Override
    protected int title() {
        return R.string.mine_fans_title;
    }

    @Override
    protected String path() {
        return "api/User.Attention/fans";
    }
}

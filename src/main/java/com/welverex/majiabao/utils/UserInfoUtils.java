package com.welverex.majiabao.utils;

import com.common.sns.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.welverex.majiabao.common.bean.UserInfoBean;

/**
 * Keeps the signed-in user's profile, as the server last sent it, in SharedPrefUtils.
 */
public class UserInfoUtils {
    private static final UserInfoUtils INSTANCE = new UserInfoUtils();

    public static UserInfoUtils getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfoBean userInfo) {
        SharedPrefUtils.getInstance().putString("user_info", new Gson().toJson(userInfo));
    }
}

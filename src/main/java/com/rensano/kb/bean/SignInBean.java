package com.rensano.kb.bean;

import java.util.List;

/**
 * The week of sign-in days (api/User.Info/signinListV2): how many days in a row are signed and
 * whether today is.
 */
public class SignInBean {
    private String continuous_sign_day;
    private boolean is_day_sgin;
    private List<SignInDayBean> list;

    public String getContinuous_sign_day() {
        return continuous_sign_day;
    }

    public boolean isIs_day_sgin() {
        return is_day_sgin;
    }

    public List<SignInDayBean> getList() {
        return list;
    }

    /** One day of the week: its number, its points, whether it is signed and whether it is today's to sign. */
    public static class SignInDayBean {
        private String day;
        private String integral;
        private boolean is_sign;
        private boolean is_today_receive;

        public String getDay() {
            return day;
        }

        public String getIntegral() {
            return integral;
        }

        public boolean isIs_sign() {
            return is_sign;
        }

        public boolean isIs_today_receive() {
            return is_today_receive;
        }
    }
}

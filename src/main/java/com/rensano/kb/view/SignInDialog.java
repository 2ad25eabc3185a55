package com.rensano.kb.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.R;
import com.rensano.kb.bean.SignInBean;
import com.rensano.kb.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The sign-in dialog of the task screen: sign shows a day with its points, and its button signs
 * that day (api/User.Info/signinV2). A signed day reaches the caller's SignInCallback with the
 * server's message; refresh then shows the day as signed, and the button closes the dialog.
 */
public class SignInDialog extends AppCompatDialog {
    public interface SignInCallback {
        void getMessage(String message);
    }

    private final TextView tvTitle;
    private final TextView tvDay;
    private final TextView tvIntegral;
    private final TextView tvOk;
    private SignInBean.SignInDayBean day;
    private SignInCallback callback;
    private boolean signed;

    public SignInDialog(Context context) {
        super(context, R.style.MultpleDialog_No_Full);
        setContentView(R.layout.dialog_sign_in);
        tvTitle = findViewById(R.id.tv_sign_title);
        tvDay = findViewById(R.id.tv_sign_day);
        tvIntegral = findViewById(R.id.tv_sign_integral);
        tvOk = findViewById(R.id.tv_sign_ok);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signed) {
                    dismiss();
                } else {
                    request();
                }
            }
        });
    }

    /** Shows the day and its points, ready to be signed through the button. */
    public void sign(SignInBean.SignInDayBean day, SignInCallback callback) {
        this.day = day;
        this.callback = callback;
        signed = false;
        tvTitle.setText(R.string.signin_title);
        tvDay.setText(getContext().getString(R.string.signin_day, day.getDay()));
        tvIntegral.setText(getContext().getString(R.string.task_reward_integral, day.getIntegral()));
        tvOk.setText(R.string.signin_sign);
        show();
    }

    /** Shows the day as signed; the button then closes the dialog. */
    public void refresh() {
        signed = true;
        tvTitle.setText(R.string.signin_success);
        tvOk.setText(R.string.signin_got_it);
    }

    /** Signs the shown day; a refusal shows the server's message and leaves the dialog as it is. */
    private void request() {
        HashMap<String, String> params = new HashMap<>();
        params.put("day", day.getDay());
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                Type type = new TypeToken<BaseBean<Object>>() {
                }.getType();
                BaseBean<Object> bean = new Gson().fromJson((String) o, type);
                if ("0".equals(bean.getCode())) {
                    callback.getMessage(bean.getMsg());
                } else {
                    ToastUtils.show(getContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", params, "api/User.Info/signinV2");
    }
}

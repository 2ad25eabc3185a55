package com.common.sns.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.sns.callback.ResponseCallback;
import com.common.sns.utils.SharedPrefUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's requests to the server whose address the Application sets from its setting.
 * Every request carries the signed-in user's token; it runs off the main thread and its answer
 * reaches the callback on the main thread.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseUrl;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void init(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * @param method "get" sends the params in the query, anything else posts them as a form
     */
    public void request(final ResponseCallback callback, String method, Map<String, String> params, String path) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("token", SharedPrefUtils.getInstance().getString("token", ""));
        HttpUrl url = HttpUrl.get(baseUrl + path);
        Request.Builder builder = new Request.Builder();
        if ("get".equalsIgnoreCase(method)) {
            HttpUrl.Builder query = url.newBuilder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                query.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(query.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            builder.url(url).post(form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                deliver(callback, response.isSuccessful(), response.isSuccessful() ? body : response.code() + " " + body);
            }
        });
    }

    private void deliver(final ResponseCallback callback, final boolean success, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(data);
                } else {
                    Log.w(TAG, data);
                    callback.onFail(data);
                }
            }
        });
    }

    /**
     * Notes a step of the user's way through the app in the log.
     */
    public void recordEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}

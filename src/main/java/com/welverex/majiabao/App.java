package com.welverex.majiabao;

import android.app.Application;

import com.common.sns.http.HttpClient;
import com.common.sns.utils.OssUtil;
import com.common.sns.utils.SharedPrefUtils;
import com.welverex.majiabao.socket.RxWebSocketUtils;

/**
 * Sets up the singletons: the store behind SharedPrefUtils, the server address of HttpClient and
 * the object storage of OssUtil and the socket of RxWebSocketUtils, taken from the settings in
 * config.xml (on a JVM host the system properties server.address, oss.endpoint and socket.address
 * override the three addresses).
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefUtils.getInstance().init(this);
        HttpClient.getInstance().init(System.getProperty("server.address", getString(R.string.server_address)));
        OssUtil.init(this, System.getProperty("oss.endpoint", getString(R.string.oss_endpoint)), getString(R.string.oss_bucket),
                getString(R.string.oss_access_key_id), getString(R.string.oss_access_key_secret));
        RxWebSocketUtils.init(System.getProperty("socket.address", getString(R.string.socket_address)));
    }
}

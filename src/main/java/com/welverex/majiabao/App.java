package com.welverex.majiabao;

import android.app.Application;

import com.common.sns.http.HttpClient;
import com.common.sns.utils.SharedPrefUtils;

/**
 * Sets up the singletons: the store behind SharedPrefUtils and the server address of HttpClient,
 * taken from the setting server_address (the system property server.address overrides it on a
 * JVM host).
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefUtils.getInstance().init(this);
        HttpClient.getInstance().init(System.getProperty("server.address", getString(R.string.server_address)));
    }
}

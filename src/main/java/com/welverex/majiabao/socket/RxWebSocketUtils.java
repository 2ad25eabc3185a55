/*
 * Keeps one OkHttp WebSocket for the whole app through a single shared instance. init stores the
 * server address in a static field. register closes any open socket and opens a new one with the
 * saved token as a query parameter. unregister closes it with the normal-closure code 1000. init
 * must run before register, because the URL is built by appending to the stored address.
 */
package com.welverex.majiabao.socket;

import android.content.Context;
import android.util.Log;

import com.common.sns.utils.SharedPrefUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signed-in user's socket to the server (the setting socket_address, which the Application
 * hands to init): opened by register, closed by unregister.
 */
public class RxWebSocketUtils {
    private static final String TAG = "RxWebSocketUtils";
    private static final RxWebSocketUtils INSTANCE = new RxWebSocketUtils();
    private static String address;

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket socket;

    public static RxWebSocketUtils getInstance() {
        return INSTANCE;
    }

    public static void init(String socketAddress) {
        address = socketAddress;
    }

    public void register(Context context) {
        // Closing first means a repeated register still leaves at most one socket open.
        unregister();
        // An empty string is used when no token is stored, and the token is appended as it is,
        // without URL encoding.
        String token = SharedPrefUtils.getInstance().getString("token", "");
        // Incoming text frames and failures are only logged; the listener does nothing else with
        // them.
        socket = client.newWebSocket(new Request.Builder().url(address + "?token=" + token).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.d(TAG, text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "socket failed", t);
            }
        });
    }

    public void unregister() {
        if (socket != null) {
            // Clearing the field after closing makes a second unregister do nothing.
            socket.close(1000, "bye");
            socket = null;
        }
    }
}

/*
 * Exposes native code to Java through static methods only; every method here is a static native
 * call, so each result comes from the native library, and the static initializer must finish
 * before any of them runs.
 */
package com.alipay.alipaysecuritysdk.jnitools;

import android.content.Context;

import cn.rensano.kbhx.agq;

public class mmMisc {
    private static final int SLEEP_SECTION = 50;
    private static final String MM_STORAGE_KEY = "MM_STORAGE_0";

    // Native setup must run before any of the native methods below are called
    static {
        agq.O000000o();
    }

    public static native String processFeature();

    public static native String getPath(Context context);

    /**
     * Private, so only code inside this class can call it; the int argument goes to the native
     * side by value.
     */
    private static native byte[] generateRandomSequence(int type);

    public static native boolean isMainProcess(Context context);

    public static native String getFatalSwitch(Context context, int fatalType);

    public static native void burnedPoint(String event);

    private static native String generateUniqueString(int len);

    private static native String getCurrentProcessName(Context context);

    public static native String mmDoubleCheck(String type, int version);

    public static native String sendSerializedData(Context context, String bizType);

    public static native String uploadCustomData(String infoId, String infoValue, int type,
                                                 int taskId);


    /**
     * Returns void, so the caller gets no return value showing whether the native side recorded
     * the error.
     */
    public static native void recordError(String vecMethod, String errorType, int errorCode);

    public static native String uploadCustomFile(String fileNames);
}

/*
 * Keeps the storage settings in static fields that init fills, so init must run before any
 * instance is built, and each instance makes its own client from them. uploadFile stores a local
 * file under a fresh random key and hands that key to the OssCallback, whose methods run on the
 * upload's own thread. getFileUrl turns such a key into the object's address.
 */
package com.common.sns.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.common.sns.oss.OssCallback;

import java.util.UUID;

/**
 * Uploads the user's photos to the object storage that the Application's settings name, and
 * gives the address an uploaded object is read from.
 */
public class OssUtil {
    private static Context appContext;
    private static String endpoint;
    private static String bucket;
    private static String accessKeyId;
    private static String accessKeySecret;

    /**
     * Built by the constructor from the static settings as they stand then; a later init does not
     * change an existing client.
     */
    private final OSS oss;

    public static void init(Context context, String endpoint, String bucket, String accessKeyId, String accessKeySecret) {
        OssUtil.appContext = context.getApplicationContext();
        OssUtil.endpoint = endpoint;
        OssUtil.bucket = bucket;
        OssUtil.accessKeyId = accessKeyId;
        OssUtil.accessKeySecret = accessKeySecret;
    }

    public OssUtil() {
        oss = new OSSClient(appContext, endpoint, new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret));
    }

    /** Stores the file at path under a new key of its own. */
    public void uploadFile(String path, final OssCallback callback) {
        int dot = path.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash: "/a/b.jpg"
        // gives "upload/" plus a random UUID plus ".jpg", while "/a.b/c" and "c" get no extension.
        final String key = "upload/" + UUID.randomUUID() + (dot > path.lastIndexOf('/') ? path.substring(dot) : "");
        oss.asyncPutObject(new PutObjectRequest(bucket, key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccess(request, result, key);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(request, clientException, serviceException);
            }
        });
    }

    public String getFileUrl(String key) {
        return oss.presignPublicObjectURL(bucket, key);
    }
}

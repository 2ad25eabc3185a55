package com.common.sns.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * The end of an OssUtil upload, on the upload's own thread: onSuccess gives the object's key.
 */
public interface OssCallback {
    void onSuccess(Object request, Object result, String path);

    void onFailure(Object request, ClientException clientException, ServiceException serviceException);
}

// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.OSSClient: puts objects on the backend replacement, calling back on a worker thread.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.BackendUpload;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

import okhttp3.Call;

public class OSSClient implements OSS {
    /**
     * Context, endpoint and credential provider are all ignored here; the SDK sends puts to the
     * given endpoint with those credentials, while this one posts the file to the app's backend.
     */
    public OSSClient(Context context, String endpoint, OSSAuthCredentialsProvider credentialProvider) {
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final File file = new File(request.getUploadFilePath());
        final Call call = BackendUpload.newCall(request.getObjectKey(), file, (current, total) -> {
            if (request.getProgressCallback() != null) {
                request.getProgressCallback().onProgress(request, current, total);
            }
        });
        new Thread(() -> {
            try {
                if (!file.isFile()) {
                    throw new IOException("file not found: " + file);
                }
                BackendUpload.execute(call);
                // The request id here is a random UUID, not one returned by a server.
                callback.onSuccess(request, new PutObjectResult(md5(file), UUID.randomUUID().toString()));
            } catch (ServiceException e) {
                callback.onFailure(request, null, e);
            } catch (Exception e) {
                callback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }
        }).start();
        return new OSSAsyncTask<>(call);
    }
}

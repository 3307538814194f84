// Stand-in for the Aliyun VOD upload SDK's com.alibaba.sdk.android.vod.upload.VODUploadClientImpl: uploads the queued files one by one to the backend replacement, calling back on the main thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.BackendUpload;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private boolean running;

    public VODUploadClientImpl(Context context) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Ignored here; the SDK uses the region to pick its service.
     */
    @Override
    public void setRegion(String region) {
    }

    /**
     * Ignored here: no progress is recorded for resuming an upload.
     */
    @Override
    public void setRecordUploadProgressEnabled(boolean enabled) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void clearFiles() {
        files.clear();
    }

    @Override
    public List<UploadFileInfo> listFiles() {
        return files;
    }

    @Override
    public void start() {
        post(this::next);
    }

    /**
     * The new auth is ignored here, and this only starts the next queued file;
     * onUploadTokenExpired and onUploadRetry are never called by this stub.
     */
    @Override
    public void resumeWithAuth(String uploadAuth) {
        start();
    }

    /**
     * Only the FileName in the Base64 JSON address is used, as the upload name; the auth string is
     * ignored here.
     */
    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        try {
            JsonObject address = new JsonParser().parse(new String(Base64.decode(uploadAddress, Base64.DEFAULT), "UTF-8")).getAsJsonObject();
            info.setEndpoint(address.has("Endpoint") ? address.get("Endpoint").getAsString() : null);
            info.setBucket(address.has("Bucket") ? address.get("Bucket").getAsString() : null);
            info.setObject(address.has("FileName") ? address.get("FileName").getAsString() : null);
        } catch (Exception e) {
            info.setObject(null);
        }
    }

    private void next() {
        if (running || callback == null) {
            return;
        }
        for (final UploadFileInfo info : files) {
            if (info.getStatus() == UploadStateType.INIT) {
                running = true;
                info.setStatus(UploadStateType.UPLOADING);
                callback.onUploadStarted(info);
                final File file = new File(info.getFilePath());
                final String name = info.getObject() != null ? info.getObject() : file.getName();
                new Thread(() -> {
                    String code = null, message = null;
                    try {
                        BackendUpload.execute(BackendUpload.newCall(name, file,
                                (current, total) -> post(() -> callback.onUploadProgress(info, current, total))));
                    } catch (ServiceException e) {
                        code = e.getErrorCode();
                        message = e.getMessage();
                    } catch (Exception e) {
                        code = "ClientError";
                        message = e.getMessage();
                    }
                    final String failCode = code, failMessage = message;
                    post(() -> {
                        running = false;
                        info.setStatus(failCode == null ? UploadStateType.SUCCESS : UploadStateType.FAILURE);
                        if (failCode == null) {
                            callback.onUploadSucceed(info);
                        } else {
                            callback.onUploadFailed(info, failCode, failMessage);
                        }
                        next();
                    });
                }).start();
                return;
            }
        }
    }
}

// Stand-in helper for the Aliyun OSS and VOD upload SDKs: stores a file on the backend replacement by POST {BaseUrl}stub/upload.
package com.alibaba.sdk.android.oss.internal;

import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerel.framelibrary.service.BaseService;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class BackendUpload {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface Progress {
        void onProgress(long currentSize, long totalSize);
    }

    public static Call newCall(String name, final File file, final Progress progress) {
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length(), sent = 0, read;
                int percent = -1;
                try (Source source = Okio.source(file)) {
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        sent += read;
                        int now = total == 0 ? 100 : (int) (100 * sent / total);
                        if (now != percent) {
                            percent = now;
                            progress.onProgress(sent, total);
                        }
                    }
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // Posts a multipart form with the name and the file to the backend's stub/upload path; no
        // OSS bucket or signing is involved.
        return CLIENT.newCall(new Request.Builder().url(BaseService.BaseUrl + "stub/upload").post(body).build());
    }

    /** Runs the upload and answers the stored path, e.g. "/upload/name". */
    public static String execute(Call call) throws IOException, ServiceException {
        try (Response response = call.execute()) {
            String text = response.body() == null ? "" : response.body().string();
            String host = call.request().url().host();
            if (!response.isSuccessful()) {
                throw new ServiceException(response.code(), response.message(), "HttpError", "", host, text);
            }
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            if (json.get("code").getAsInt() != 200) {
                throw new ServiceException(response.code(), json.get("msg").getAsString(), json.get("code").getAsString(), "", host, text);
            }
            return json.get("data").getAsString();
        }
    }
}

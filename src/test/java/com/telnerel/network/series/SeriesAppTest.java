package com.telnerel.network.series;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerel.network.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Helpers for the series and order tests: lessons uploaded, dialogs confirmed, rows of lists. */
public abstract class SeriesAppTest extends AppTest {
    /** Uploads a video as a teacher would (VOD credentials, upload, lesson) and returns the stored file's path. */
    protected String addLesson(int seriesId, String name, boolean free) throws Exception {
        JsonObject auth = api("vod/getAuth", "title", name, "fileName", "lesson.mp4").getAsJsonObject("data");
        String address = new String(Base64.getDecoder().decode(auth.get("uploadAddress").getAsString()), "UTF-8");
        String file = new JsonParser().parse(address).getAsJsonObject().get("FileName").getAsString();
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "stub/upload").post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", file)
                .addFormDataPart("file", "lesson.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))
                .build()).build()).execute().close();
        assertEquals(200, api("userV2/createCourseItem", "seriesCourseId", seriesId, "name", name, "type", 1, "isFree", free,
                "videoId", auth.get("videoId").getAsString(), "duration", 75).get("code").getAsInt());
        return "upload/" + file;
    }

    /** Clicks "确定" in the latest dialog after checking its message. */
    protected static void confirm(String message) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        if (!dialog.isShowing() || find(root, message) == null) fail("no dialog \"" + message + "\"");
        click(root, "确定");
    }

    /** The text of a view in row i, or null while the list has no such row. */
    protected static String rowText(RecyclerView rv, int i, int id) {
        View row = row(rv, i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static boolean shown(RecyclerView rv, int i, int id) {
        return row(rv, i).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view with the given id in row i of the list. */
    protected static void clickIn(RecyclerView rv, int i, int id) {
        View row = row(rv, i);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
        idle();
    }
}

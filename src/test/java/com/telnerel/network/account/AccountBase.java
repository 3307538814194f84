package com.telnerel.network.account;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.telnerel.network.AppTest;
import com.telnerel.network.model.Students;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers for the account tests: a user's row and pictures. */
public abstract class AccountBase extends AppTest {

    protected Students.DataBean user(int id) throws Exception {
        return new Gson().fromJson(post("student/getStudentById?id=" + id), Students.class).getData();
    }

    /** A small JPEG file, as a picker or camera would give one. */
    protected static File jpeg(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

// Stand-in for FilePicker (com.ess.filepicker): starts FilePickerActivity to pick a file of the given extensions from storage.
package com.ess.filepicker;

import android.app.Activity;
import android.content.Intent;

public final class FilePicker {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    static final String EXTRA_FILE_TYPES = "com.ess.filepicker.FileTypes";
    static final String EXTRA_THEME = "com.ess.filepicker.Theme";

    private final Activity mActivity;

    private FilePicker(Activity activity) {
        mActivity = activity;
    }

    public static FilePicker from(Activity activity) {
        return new FilePicker(activity);
    }

    public SelectCreator chooseForMimeType() {
        return new SelectCreator();
    }

    public final class SelectCreator {
        private final Intent mIntent = new Intent(mActivity, FilePickerActivity.class);
        private int mRequestCode;

        public SelectCreator isSingle() {
            return this;
        }

        public SelectCreator setFileTypes(String... fileTypes) {
            mIntent.putExtra(EXTRA_FILE_TYPES, fileTypes);
            return this;
        }

        public SelectCreator setTheme(int theme) {
            mIntent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        public SelectCreator requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public void start() {
            mActivity.startActivityForResult(mIntent, mRequestCode);
        }
    }
}

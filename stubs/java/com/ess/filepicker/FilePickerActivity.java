// Stand-in for FilePicker's (com.ess.filepicker) picking screen: lists the storage files of the asked extensions and returns the tapped one.
package com.ess.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ess.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {
    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(FilePicker.EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        setTitle("选择文件");
        ListView list = new ListView(this);
        mEmpty = new TextView(this);
        mEmpty.setText("正在查找文件...");
        mEmpty.setPadding(48, 48, 48, 48);
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(mEmpty);
        list.setEmptyView(mEmpty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<EssFile> selection = new ArrayList<>();
                selection.add(new EssFile(mFiles.get(position)));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FilePicker.EXTRA_RESULT_SELECTION, selection));
                finish();
            }
        });
        setContentView(root);

        final String[] types = getIntent().getStringArrayExtra(FilePicker.EXTRA_FILE_TYPES);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<>();
                scan(Environment.getExternalStorageDirectory(), types, found);
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFiles.addAll(found);
                        for (File file : found) mAdapter.add(file.getName() + "\n" + file.getParent());
                        mEmpty.setText("没有找到文件");
                    }
                });
            }
        }).start();
    }

    private static void scan(File dir, String[] types, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                scan(child, types, found);
            } else if (matches(child.getName(), types)) {
                found.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] types) {
        if (types == null || types.length == 0) return true;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (lower.endsWith("." + type.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}

/*
 * Base activity that registers itself with AppManager for its lifetime and runs a fixed setup
 * order in onCreate: layout, annotation injection, state hook, header, views, data.
 */
package com.telnerel.baselibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telnerel.baselibrary.ico.ViewUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        // createView sets the content view; the annotated views and clicks are bound right after it.
        createView();
        ViewUtils.inject(this);
        activityCreate(savedInstanceState);
        initHeader();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps AppManager's stack from holding destroyed activities.
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 设置布局
     */
    public abstract void createView();

    /**
     * 布局与注入完成后、initHeader 之前调用，可恢复保存的状态
     */
    protected void activityCreate(Bundle savedInstanceState) {
    }

    /**
     * 初始化标题栏
     */
    protected void initHeader() {
    }

    public abstract void initView();

    public abstract void initData();

    protected <T extends View> T viewById(int id) {
        // The generic return lets callers assign without a cast; the type is unchecked, so a wrong
        // type fails at the assignment with ClassCastException.
        return findViewById(id);
    }
}

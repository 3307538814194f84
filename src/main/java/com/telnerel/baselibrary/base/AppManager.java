/*
 * Keeps one process-wide stack of live activities: BaseFragmentActivity pushes each one in
 * onCreate and removes it in onDestroy, and the finish methods drop entries before finishing them,
 * so the top is the latest still open.
 */
package com.telnerel.baselibrary.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static final AppManager sAppManager = new AppManager();
    private final Stack<Activity> mActivities = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return sAppManager;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 当前（最后压入）的 Activity
     */
    public Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.lastElement();
    }

    /**
     * 结束当前 Activity
     */
    public void finishActivity() {
        // Removing before finish() stops currentActivity from returning this activity again before
        // its onDestroy runs.
        Activity activity = currentActivity();
        if (activity != null) {
            mActivities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy because the loop removes from the stack; the class match is exact, so
        // subclasses of cls stay open.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass().equals(cls)) {
                mActivities.remove(activity);
                activity.finish();
            }
        }
    }
}

// Stand-in for AndroidAutoSize AutoSize: scales an activity's density so the screen spans the design size in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {
    private static boolean watching;

    private AutoSize() {
    }

    private static void watchCancelAdapt(Application application) {
        if (watching) return;
        watching = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof CancelAdapt) cancelAdapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void autoConvertDensityBaseOnWidth(Activity activity, float designWidthInDp) {
        autoConvertDensity(activity, Resources.getSystem().getDisplayMetrics().widthPixels, designWidthInDp);
    }

    public static void autoConvertDensityBaseOnHeight(Activity activity, float designHeightInDp) {
        autoConvertDensity(activity, Resources.getSystem().getDisplayMetrics().heightPixels, designHeightInDp);
    }

    private static void autoConvertDensity(Activity activity, int screenPixels, float designDp) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (activity == null || config.stopped) return;
        watchCancelAdapt(activity.getApplication());
        if (activity instanceof CancelAdapt) {
            cancelAdapt(activity);
            return;
        }
        float density = screenPixels / designDp;
        apply(activity, density, (int) (density * DisplayMetrics.DENSITY_DEFAULT), density * config.initScaledDensity / config.initDensity);
    }

    static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        apply(activity, config.initDensity, config.initDensityDpi, config.initScaledDensity);
    }

    /**
     * Only density, densityDpi and scaledDensity are set on the activity's and application's
     * metrics; AndroidAutoSize also sets the configuration's screen width and height in dp, which
     * stay unchanged here.
     */
    static void apply(Activity activity, float density, int densityDpi, float scaledDensity) {
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(), activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.density = density;
            metrics.densityDpi = densityDpi;
            metrics.scaledDensity = scaledDensity;
        }
    }
}

// Stand-in for AndroidAutoSize AutoSizeConfig: keeps the system density and whether adaptation is stopped.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    final float initDensity;
    final int initDensityDpi;
    final float initScaledDensity;
    boolean stopped;

    /**
     * Density values come from the system metrics when this class loads, not from an init method
     * as in the library.
     */
    private AutoSizeConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        initDensity = metrics.density;
        initDensityDpi = metrics.densityDpi;
        initScaledDensity = metrics.scaledDensity;
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public void stop(Activity activity) {
        AutoSize.cancelAdapt(activity);
        stopped = true;
    }

    public void restart() {
        stopped = false;
    }
}

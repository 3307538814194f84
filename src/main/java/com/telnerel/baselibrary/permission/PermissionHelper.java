/*
 * Runs a runtime permission request and reports the outcome by reflection. request() finds the
 * permissions still missing; if none are, it calls the @PermissionSuccess method for the code at
 * once, else it asks the system for only those. The activity must forward
 * onRequestPermissionsResult to requestPermissionsResult, which rechecks and calls the matching
 * @PermissionSuccess or @PermissionFail method.
 */
package com.telnerel.baselibrary.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：PermissionHelper.with(activity).requestCode(code).permissions(...).request()，
 * 结果交给标注了 @PermissionSuccess / @PermissionFail 的方法
 */
public class PermissionHelper {
    private final Activity mActivity;
    private int mRequestCode;
    /**
     * Defaults to empty, so request() without permissions() counts as all granted and calls the
     * success method immediately.
     */
    private String[] mPermissions = new String[0];

    private PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = deniedPermissions(mActivity, mPermissions);
        if (denied.isEmpty()) {
            invoke(mActivity, PermissionSuccess.class, mRequestCode);
        } else {
            // Only the missing subset is requested; the answer arrives later in the activity's
            // onRequestPermissionsResult with the same code.
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * 在 onRequestPermissionsResult 中调用
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions) {
        // An interrupted request comes back with no permissions; it counts as refused.
        boolean granted = permissions.length > 0 && deniedPermissions(activity, permissions).isEmpty();
        // Grant state is rechecked with checkSelfPermission rather than read from grant results,
        // so one refusal among several, e.g. 1 of 3, selects the fail method.
        invoke(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static List<String> deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static void invoke(Object object, Class<? extends Annotation> type, int requestCode) {
        // Walks from the activity class up through its superclasses, stopping at the first
        // android.* class, so annotated methods in app base classes are found.
        for (Class<?> clazz = object.getClass(); !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null) {
                    continue;
                }
                // The cast is chosen by the annotation's runtime type, since type may be either
                // annotation.
                int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                        : ((PermissionFail) annotation).requestCode();
                if (code == requestCode) {
                    try {
                        method.setAccessible(true);
                        // Invoked with no arguments, so annotated methods must take none; an
                        // exception inside is rethrown wrapped with its cause.
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                    // Only the first method with a matching code runs; with no match nothing is
                    // called.
                    return;
                }
            }
        }
    }
}

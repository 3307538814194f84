/*
 * Binds views and click handlers by reflection. inject walks the target's class chain, assigns
 * each @ViewById field the view found under the root, and sets a click listener on every view
 * listed by an @OnClick method. Activities are searched from their decor view, so injection must
 * run after the content view is set.
 */
package com.telnerel.baselibrary.ico;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 处理 @ViewById 和 @OnClick 注解
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity.getWindow().getDecorView(), activity);
    }

    /**
     * @param root   查找控件的根布局
     * @param object 被注入的 Activity 或 Fragment
     */
    public static void inject(View root, Object object) {
        // A null root, e.g. a fragment that returned no layout, binds nothing.
        if (root == null) {
            return;
        }
        // Walks up to the first android.* or java.* class, so fields and methods of app base classes
        // are injected too.
        for (Class<?> clazz = object.getClass(); !clazz.getName().startsWith("android.")
                && !clazz.getName().startsWith("java."); clazz = clazz.getSuperclass()) {
            injectFields(root, object, clazz);
            injectEvents(root, object, clazz);
        }
    }

    private static void injectFields(View root, Object object, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById == null) {
                continue;
            }
            View view = root.findViewById(viewById.value());
            // An id not found under the root leaves the field as it was rather than setting it to
            // null.
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(object, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static void injectEvents(View root, final Object object, Class<?> clazz) {
        for (final Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Made accessible once so private handler methods can be called from the listener.
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A handler takes either no parameters or the clicked view, e.g.
                            // @OnClick({R.id.a, R.id.b}) void click(View v) receives whichever one
                            // was tapped.
                            if (method.getParameterTypes().length == 0) {
                                method.invoke(object);
                            } else {
                                method.invoke(object, v);
                            }
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            // Unwraps the handler's own exception so it appears as the cause
                            // instead of the reflection wrapper.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                });
            }
        }
    }
}

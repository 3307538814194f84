/*
 * Runtime-retained method annotation listing the view ids whose clicks ViewUtils sends to the
 * method.
 */
package com.telnerel.baselibrary.ico;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件：方法上标注 id，由 ViewUtils 绑定
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}

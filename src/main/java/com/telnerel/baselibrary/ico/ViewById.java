/*
 * Runtime-retained field annotation giving the id of the view ViewUtils assigns to that field.
 */
package com.telnerel.baselibrary.ico;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入控件：字段上标注 id，创建后由 ViewUtils 赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewById {
    int value();
}

/*
 * Marks a one-to-many field with the child column name and the parent column it matches, which
 * defaults to id.
 */
package com.zalvodex.app.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一对多关联：子表的 name 列等于本表 referencedColumnName 列的值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinColumn {
    String name();

    String referencedColumnName() default "id";
}

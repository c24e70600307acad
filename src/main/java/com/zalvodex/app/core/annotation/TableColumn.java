/*
 * Usable on fields and on classes and kept at runtime; leaving value empty means the Java name is
 * used.
 */
package com.zalvodex.app.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本地表列名（字段上）或表名（类上），为空时取字段名/类名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface TableColumn {
    String value() default "";
}

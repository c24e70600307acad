/*
 * Field annotation kept at runtime so reflection can read the integer order of each marked field.
 */
package com.zalvodex.app.Feature.Sign;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldAnnotation {
    int order();
}

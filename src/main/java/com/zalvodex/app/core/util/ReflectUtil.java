/*
 * Reflection helpers that create an object or read and write one of its fields by name. Failures
 * are reported through AppUtil.Toast with a null context and are not thrown, so callers see null
 * or no change.
 */
package com.zalvodex.app.core.util;

import java.lang.reflect.Field;

/**
 * Description: （反射）
 */

public class ReflectUtil {
    /**
     * 创建对象
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T createObject(Class<T> clazz) {
        T bean = null;
        try {
            // Needs a public no-argument constructor. On InstantiationException or
            // IllegalAccessException the result is null.
            bean = clazz.newInstance();
        } catch (InstantiationException e) {
            AppUtil.Toast(null,"ReflectUtil-createObject",e);
        } catch (IllegalAccessException e) {
            AppUtil.Toast(null,"ReflectUtil-createObject",e);
        }
        return bean;
    }

    /**
     * 为对象字段赋值
     * @param instance
     * @param propertyName
     * @param value
     */
    public static void setObjectValue(Object instance, String propertyName, Object value) {
        Field field = null;
        try {
            // getDeclaredField looks only at the instance's own class, not its superclasses, so an
            // inherited field is treated as missing and nothing is set.
            field = instance.getClass().getDeclaredField(propertyName);
        } catch (NoSuchFieldException e) {
            AppUtil.Toast(null,"ReflectUtil-setObjectValue",e);
        }

        if (field != null) {
            // setAccessible lets private fields be written. A type mismatch in set throws
            // IllegalArgumentException, which is not caught here.
            field.setAccessible(true);
            try {
                field.set(instance, value);
            } catch (IllegalAccessException e) {
                AppUtil.Toast(null,"ReflectUtil-setObjectValue",e);
            }
        }
    }

    /**
     * 获取对象字段内容
     * @param instance
     * @param propertyName
     * @return
     */
    public static Object getObjectValue(Object instance, String propertyName) {
        Field field = null;
        try {
            // As in setObjectValue, only fields declared on the runtime class itself are found. A
            // missing field gives null.
            field = instance.getClass().getDeclaredField(propertyName);
        } catch (NoSuchFieldException e) {
            AppUtil.Toast(null,"ReflectUtil-getObjectValue",e);
        }

        Object result = null;
        if (field != null) {
            try {
                field.setAccessible(true);
                result = field.get(instance);
            } catch (IllegalAccessException e) {
                AppUtil.Toast(null,"ReflectUtil-getObjectValue",e);
            }
        }
        return result;
    }
}

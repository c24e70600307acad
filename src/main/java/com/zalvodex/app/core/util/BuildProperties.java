/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class. The class and its get(String) method are looked up once, when getInstance first creates
 * the lazily built shared instance. getProperty invokes that method for each key, and containsKey
 * treats any non-empty value as present.
 */
package com.zalvodex.app.core.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>读取手机属性</p>
 *
 */
public class BuildProperties {
    private static BuildProperties ourInstance = null;
    private Class<?> classType = null;
    private Method getMethod = null;

    private BuildProperties() {
        try {
            // Lookup failures are swallowed, so getMethod stays null.
            classType = Class.forName("android.os.SystemProperties");
            getMethod = classType.getDeclaredMethod("get", new Class<?>[] { String.class });
        }
        catch(Exception ex) {
        }
    }

    /**
     * 获取单一实例
     * @return
     * @throws IOException
     */
    public static BuildProperties getInstance() throws IOException {
        if(ourInstance == null) {
            ourInstance = new BuildProperties();
        }

        return ourInstance;
    }

    /**
     * 检测是否存在
     * @param key
     * @return
     */
    public boolean containsKey(final String key) {
        // A property that returns an empty string or null counts as absent.
        if(StringUtil.isNotEmpty(getProperty(key))){
            return  true;
        }
        return false;
    }

    /**
     * 获取值
     * @param name
     * @return
     */
    public String getProperty(final String name) {
        try {
            // get is static, so the receiver passed to invoke is ignored. If invoke throws an
            // access or invocation exception, the method returns null.
            return (String)getMethod.invoke(classType, new Object[] { name });
        }
        catch(IllegalAccessException e) {
        }
        catch(InvocationTargetException e) {
        }

        return null;
    }

}

/*
 * Looks up Android resource ids by name and type through the application context, and loads
 * strings and bitmaps from them. An empty name gives -1 from the id getters, "" from getString and
 * null from the bitmap getters. A name that is not found gives 0, the value getIdentifier returns
 * when nothing matches.
 */
package com.zalvodex.app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResUtil {

    /**
     * Every public lookup funnels through here with a fixed resource type, using
     * AppUtil.getContext and its package name.
     */
    private static int getId(String name, String type) {
        if (StringUtil.isEmpty(name))
            return -1;
        return AppUtil.getContext().getResources().getIdentifier(name, type,
                AppUtil.getContext().getPackageName());
    }

    /**
     * 根据字符串获取资源ID。
     * @param name 键名。
     * @return 返回资源。
     */
    public static int getId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "id");
    }

    /**
     * 获取资源字符串。
     * @param strings 需要获取的字符串流。
     * @return 返回字符串。
     */
    public static String getString(String... strings) {
        // Joins the strings for each name in order, and a missing name adds "". A call with a
        // single String goes to getString(String) instead, since Java picks the non-varargs
        // overload first.
        String result = "";
        for (String string : strings) {
            result += getString(string);
        }
        return result;
    }

    /**
     * 获取资源字符串。
     * @param resIds 字符串id数组。
     * @return 返回字符串。
     */
    public static String getString(int... resIds) {
        String result = "";
        for (int id : resIds) {
            // Unlike the name-based version, an unknown id is not checked here, and
            // Resources.getString throws NotFoundException for it.
            result += AppUtil.getContext().getResources().getString(id);
        }
        return result;
    }

    /**
     * 根据字符串获取资源字符串
     * @param name 键名。
     * @return 返回字符串。
     */
    public static String getString(String name) {
        if (StringUtil.isEmpty(name))
            return "";
        int id = getId(name, "string");
        // Zero means getIdentifier found no string with that name, so "" is returned instead of
        // throwing.
        if (id == 0)
            return "";
        return AppUtil.getContext().getResources().getString(id);
    }

    /**
     * 根据名称获取资源字符串ID。
     * @param name 资源key。
     * @return 返回资源ID。
     */
    public static int getStringId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "string");
    }

    /**
     * 根据字符串获取图片资源ID。
     * @param name 资源
     * @return 返回图片资源id。
     */
    public static int getDrableId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "drawable");
    }

    /**
     * 获取资源bitmap。
     * @param resId 资源id。
     * @return 返回位图。
     */
    public static Bitmap getBitmap(int resId){
        // Only -1, the empty-name result, is caught here. Any other id is passed straight to
        // BitmapFactory.decodeResource.
        if (resId == -1)
            return null;
        return BitmapFactory.decodeResource(AppUtil.getContext().getResources(), resId);
    }

    /**
     * 根据key获取资源Bitmap
     * @param resName bitmap key。
     * @return 返回位图。
     */
    public static Bitmap getDrableBitmap(String resName){
        if (StringUtil.isEmpty(resName))
            return null;
        // Chains the name-to-drawable-id lookup with getBitmap. getMipmapBitmap does the same for
        // mipmap resources.
        return getBitmap(getDrableId(resName));
    }

    /**
     * 获取应用图标资源ID。
     * @param name 资源key。
     * @return 返回资源ID。
     */
    public static int getMipmapId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "mipmap");
    }

    /**
     * 根据应用图标资源key获取应用图标Bitmap
     * @param resName bitmap key。
     * @return 返回位图。
     */
    public static Bitmap getMipmapBitmap(String resName){
        if (StringUtil.isEmpty(resName))
            return null;
        return getBitmap(getMipmapId(resName));
    }

    /**
     * 获取布局文件资源ID
     * @param name 资源key。
     * @return 返回资源ID。
     */
    public static int getLayoutId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "layout");
    }

    /**
     * 根据名称获取资源style ID。
     * @param name
     * @return
     */
    public static int getStyleId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "style");
    }

    /**
     * 根据名称获取资源color ID。
     * @param name
     * @return
     */
    public static int getColorId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "color");
    }

    /**
     * 根据名称获取资源dimen ID。
     * @param name
     * @return
     */
    public static int getDimenId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "dimen");
    }

    /**
     * 根据名称获取资源anim ID。
     * @param name
     * @return
     */
    public static int getAnimId(String name){
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "anim");
    }

    /**
     * 根据名称获取资源menu ID。
     * @param name
     * @return
     */
    public static int getMenuId(String name) {
        if (StringUtil.isEmpty(name))
            return -1;
        return getId(name, "menu");
    }

}

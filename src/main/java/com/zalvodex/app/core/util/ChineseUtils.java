/*
 * Maps each character of a string to its pinyin initial using pinyin4j, keeping non-Chinese
 * characters unchanged.
 */
package com.zalvodex.app.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字拼音首字母（由 pinyin4j 给出，多音字取第一个读音），其他字符原样保留
 */
public class ChineseUtils {

    /**
     * 如 "苹果abc" -> "pgabc"
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // ASCII characters skip the lookup. Characters pinyin4j cannot convert give null or an
            // empty array and are kept as they are.
            String[] pinyin = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin == null || pinyin.length == 0 ? c : pinyin[0].charAt(0));
        }
        return sb.toString();
    }

    /**
     * 如 "苹果abc" -> "PGABC"
     */
    public static String getPinYinHeadCharUp(String text) {
        return getPinYinHeadChar(text).toUpperCase();
    }
}

package com.zalvodex.app.core.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母（按 GB2312 一级汉字的区位码区间），其他字符原样保留
 */
public class ChineseUtils {
    /**
     * 各声母首字母开始的区位码
     */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * 如 "苹果abc" -> "pgabc"
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) sb.append(headChar(c));
        return sb.toString();
    }

    /**
     * 如 "苹果abc" -> "PGABC"
     */
    public static String getPinYinHeadCharUp(String text) {
        return getPinYinHeadChar(text).toUpperCase();
    }

    private static char headChar(char c) {
        if (c < 128) return c;
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length < 2) return c;
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) return LETTERS[i];
        }
        return c;
    }
}

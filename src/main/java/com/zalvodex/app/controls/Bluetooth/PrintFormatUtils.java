/*
 * Builds printer command sequences as byte arrays and returns them packed into Strings. The
 * QR-code and barcode builders join a fixed header, length bytes and the encoded content with
 * byteMerger. They then decode the result as ISO-8859-1, which maps each byte to one char, so the
 * String turns back into the same bytes. getBarcodeCmd first compacts long digit runs and only
 * then measures the length.
 */
package com.zalvodex.app.controls.Bluetooth;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class PrintFormatUtils {

    /**
     * Mode values that getFontSizeCmd compares against.
     */
    public static final int FONT_NORMAL = 0x00;
    public static final int FONT_MIDDLE = 0x01;
    public static final int FONT_BIG = 0x02;

    public static final byte[] RESET = {0x1b, 0x40};
    public static final byte[] ALIGN_LEFT = {};
    public static final byte[] ALIGN_CENTER = {};
    public static final byte[] ALIGN_RIGHT = {};
    public static final byte[] BOLD = {};
    public static final byte[] BOLD_CANCEL = {};
    public static final byte[] DOUBLE_HEIGHT_WIDTH = {};
    public static final byte[] DOUBLE_WIDTH = {};
    public static final byte[] DOUBLE_HEIGHT = {};
    public static final byte[] DOUBLE_HEIGHT_CANCEl = {};
    public static final byte[] NORMAL = {};
    public static final byte[] LINE_SPACING = {};
    public static final byte[] LINE_SPACING_DEFAULT = {0x1b, 0x32};

    /* 二维码打印指令 */
    public static String getQrCodeCmd(String str) {
        // The length field counts the content bytes plus 3 and is split into a low and a high
        // byte: 300 content bytes give 303, so pL = 47 and pH = 1. Both this count and the content
        // copy below use the platform default charset, so they agree.
        int bytesCount = str.getBytes().length + 3;
        byte pL = (byte) (bytesCount % 256);
        byte pH = (byte) (bytesCount / 256);

        byte[] cmdPrefix = {};//打印开始
        byte[] printModel = {};//打印模式
        byte[] printMark = {0x1D, 0x28, 0x6B, pL, pH, 0x31, 0x50, 0x30};
        byte[] qrCodeContent = str.getBytes();//二维码内容
        byte[] printExecute = {};//打印执行

        byte[] prefix = byteMerger(cmdPrefix, printModel);
        byte[] prefix1 = byteMerger(prefix, printMark);
        byte[] result = byteMerger(prefix1, qrCodeContent);
        byte[] result2 = byteMerger(result, printExecute);

        return new String(result2, StandardCharsets.ISO_8859_1);
    }

    /* 条码打印指令，较长内容中连续10位以上的数字两两压缩为一个字符 */
    public static String getBarcodeCmd(String content) {
        // Content shorter than 18 chars is copied unchanged. Longer content is scanned for digit
        // runs that end at a non-digit or at the last char. A run of 10 or more digits before that
        // point is emitted two digits per char, each with value tens*10+units, and any unpaired
        // final digit and the ending char are copied as they are. For example, with 20 digits i
        // reaches 19, and the 19 digits before it give 9 pair chars (12, 34 … 78) plus a leftover
        // 9; then '9' and '0' are appended, 11 chars in all.
        String barcode = "";
        int N = 0;

        if (content.length() < 18) {
            barcode += content;
        } else {
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (c < '0' || c > '9' || i == content.length() - 1) {
                    if (i - N >= 10) {
                        if (N == 0) {
                            barcode = "";
                        }
                        barcode += "";
                        boolean isTens = true;
                        int S = 0;
                        for (; N < i; N++) {
                            if (isTens) {
                                S = (content.charAt(N) - 48) * 10;
                                isTens = false;
                            } else {
                                S = S + (content.charAt(N) - 48);
                                barcode += (char) S;
                                isTens = true;
                            }
                        }
                        barcode += "";

                        // 剩余奇数位时，从最后一个未配对的数字开始原样输出
                        if (!isTens) {
                            N = i - 1;
                        } else {
                            N = i;
                        }
                    }

                    // Copies everything from N through the ending char i unchanged, so a run of
                    // fewer than 10 digits lands here whole; N then moves past i for the next run.
                    for (; N <= i; N++) {
                        barcode += content.charAt(N);
                    }
                    N = i + 1;
                }
            }
        }

        byte[] cmdPrefix = {};//打印开始
        byte[] printModel = {};//打印模式
        // The last byte carries the compacted barcode length, so only lengths up to 255 are
        // represented exactly.
        byte[] printMark = {0x1D, 0x6B, 0x49, (byte) (barcode.length())};
        byte[] qrCodeContent = barcode.getBytes();//条码内容
        byte[] printExecute = {};//打印执行

        byte[] prefix = byteMerger(cmdPrefix, printModel);
        byte[] prefix1 = byteMerger(prefix, printMark);
        byte[] result = byteMerger(prefix1, qrCodeContent);
        byte[] result2 = byteMerger(result, printExecute);

        return new String(result2, StandardCharsets.ISO_8859_1);
    }

    /*
    调整字体大小
    should in{0 ,1 ,2}
     */
    public static String getFontSizeCmd(int mode) {
        byte[] result = {};
        if (mode == FONT_NORMAL) {
            result[2] = (byte) 0x00;
        } else if (mode == FONT_MIDDLE) {
            result[2] = (byte) 0x01;
        } else if (mode == FONT_BIG) {
            result[2] = (byte) 0x11;
        }
        return new String(result);
    }

    /*
    打开钱箱
     */
    public static String getOpenDrawerCmd() {
        byte[] result = {};
        return new String(result);
    }

    /**
     * string转成bytes数组
     */
    public static byte[] stringToBytes(String data) {
        byte[] bytes = null;
        try {
            bytes = new String(data.getBytes("utf-8"), "utf-8").getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 合并两个byte数组
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // The result holds bt1 followed by bt2; neither may be null, since both lengths are read.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}

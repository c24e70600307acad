/*
 * Maps barcode type names to ZXing BarcodeFormat values for rendering. The four Code128 constants
 * all share CODE_128, so only the constant itself tells the subset variants apart.
 */
package com.zalvodex.app.gridDraw.Enum;

import com.google.zxing.BarcodeFormat;

public enum GridBarcodeType
{
    CodeEAN8("CodeEAN8",BarcodeFormat.EAN_8),
    CodeEAN13("CodeEAN13",BarcodeFormat.EAN_13),

    /**
     * （ABCDEFG）大字母、数字、符号
     */
    Code128A("Code128A",BarcodeFormat.CODE_128),
    /**
     * （abcdefg）小字母、大字母、数字、符号
     */
    Code128B("Code128B",BarcodeFormat.CODE_128),
    /**
     * （代码致密型）只可以编码偶数个的数字
     */
    Code128C("Code128C",BarcodeFormat.CODE_128),
    /**
     * 程序根据实际情况自动选择编码
     */
    Code128Auto("Code128Auto",BarcodeFormat.CODE_128),
    Code39("Code39",BarcodeFormat.CODE_39),
    QRCode("QRCode",BarcodeFormat.QR_CODE),
    ;
    /**
     * Holds the same spelling as the constant's own name.
     */
    private final String code;
    private final BarcodeFormat barcodeFormat;

    GridBarcodeType(String code, BarcodeFormat barcodeFormat)
    {
        this.code=code;
        this.barcodeFormat=barcodeFormat;
    }
    public String getCode() {
        return code;
    }
    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}

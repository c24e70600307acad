/*
 * Document kinds shown on low-DPI devices (stock-in, sales, returns, stocktaking and goods info),
 * each with a long value and a Chinese name. getMarkByValue accepts either the value or the name
 * as text and falls back to NULL.
 */
package com.zalvodex.app.enums;

/**
 * 低DPI设备单据标识
 */
public enum LDPIMark {


    NULL(0L,""),

    /**
     * 入库单
     */
    RKD(1L,"入库单"),

    /**
     * 销售单
     */
    XSD(2L,"销售单"),

    /**
     * 退货单
     */
    THD(3L,"退货单"),

    /**
     * 盘点单
     */
    PDD(4L,"盘点单"),

    /**
     * 商品信息
     */
    SPXX(5L,"商品信息"),

    ;

    private final long value;

    private final String describe;

    LDPIMark(long value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    /**
     * Each kind matches three spellings: the integer text, the text Double.toString gives for the
     * same number, and the Chinese name. For example "2", "2.0" and "销售单" all give XSD, while
     * null, "6" or "2.00" give NULL. Matching is exact, with no trimming or case folding.
     */
    public static LDPIMark getMarkByValue(String value){
        LDPIMark mark = NULL;
        if(value!=null){
            switch (value){
                case "1":
                case "1.0":
                case "入库单":
                    mark = RKD;
                    break;
                case "2":
                case "2.0":
                case "销售单":
                    mark = XSD;
                    break;
                case "3":
                case "3.0":
                case "退货单":
                    mark = THD;
                    break;
                case "4":
                case "4.0":
                case "盘点单":
                    mark = PDD;
                    break;
                case "5":
                case "5.0":
                case "商品信息":
                    mark = SPXX;
                    break;
            }
        }
        return mark;
    }

}

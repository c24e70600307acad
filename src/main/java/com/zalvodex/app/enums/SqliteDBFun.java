/*
 * Keys for records the app keeps in a local SQLite database, such as report order, home-screen
 * shortcuts and saved query conditions for several screens. getValue gives the stored key and
 * getDescribe a Chinese label.
 */
package com.zalvodex.app.enums;

public enum SqliteDBFun {

    ReportSort("report_sort","报表排序"),

    HomeRecord("HomeRecord","主页常用功能记录"),

    OldHomeRecord("OldHomeRecord","旧版主页常用功能记录"),

    SearchCondition("SearchCondition","查询条件记录"),

    InfoSearchCondition("InfoSearchCondition","基础资料查询条件记录"),

    DrawSetRecord("DrawSetRecord","新版界面侧滑打印设置记录"),

    LabelSearchCondition("LabelSearchCondition","价签生成界面查询条件记录"),

    ScaleBarcodeCondition("ScaleBarcodeCondition","数据传秤查询条件记录(外层)"),

    ScaleBarcodeDetailCondition("ScaleBarcodeDetailCondition","数据传秤查询条件记录(内层)"),

    ;
    /**
     * Stored key; it equals the constant name except for ReportSort, whose key is "report_sort".
     */
    private final String value;

    private final String describe;

    SqliteDBFun(String value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public String getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

}

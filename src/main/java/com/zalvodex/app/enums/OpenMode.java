/*
 * Enumerates the modes in which a function can be opened, each pairing a string code with a
 * Chinese display description. getOpenModeByCode maps a code back to its constant and falls back
 * to NULL for any unknown code.
 */
package com.zalvodex.app.enums;

/**
 * 打开方式
 */
public enum OpenMode {

    /**
     * Fallback that getOpenModeByCode returns when no case matches.
     */
    NULL("", "未定义"),
    Bill("Bill", "单据"),
    SearchBill("SearchBill", "单据查询"),
    Info("Info", "信息"),
    SearchInfo("SearchInfo", "信息查询"),
    Report("Report", "报表"),
    SingleBill("SingleBill", "单项单据"),
    Premise("Premise", "前置单据"),
    Check("Check", "内勤"),
    SearchCheck("SearchCheck", "内勤查询"),
    Visit("Visit", "外勤"),
    SearchVisit("SearchVisit", "外勤查询"),
    SearchTrail("SearchTrail", "轨迹查询"),
    Label("Label", "价签"),
    Scale("Scale", "移动传秤");

    /**
     * The value parameter is stored as code and name as describe, which the getters below return.
     */
    OpenMode(String value, String name) {
        this.code = value;
        this.describe = name;
    }

    private final String code;
    private final String describe;

    public String getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Matches exact, case-sensitive codes: "Visit" returns Visit, while "visit" returns NULL. A
     * null code makes the string switch throw NullPointerException. Each case repeats its
     * constant's code, so a new constant also needs a case here, or it resolves to NULL.
     */
    public static OpenMode getOpenModeByCode(String code) {
        OpenMode result = OpenMode.NULL;
        switch (code) {
            case "Bill":
                result = OpenMode.Bill;
                break;
            case "SearchBill":
                result = OpenMode.SearchBill;
                break;
            case "Info":
                result = OpenMode.Info;
                break;
            case "SearchInfo":
                result = OpenMode.SearchInfo;
                break;
            case "Report":
                result = OpenMode.Report;
                break;
            case "SingleBill":
                result = OpenMode.SingleBill;
                break;
            case "Premise":
                result = OpenMode.Premise;
                break;
            case "Check":
                result = OpenMode.Check;
                break;
            case "SearchCheck":
                result = OpenMode.SearchCheck;
                break;
            case "Visit":
                result = OpenMode.Visit;
                break;
            case "SearchVisit":
                result = OpenMode.SearchVisit;
                break;
            case "Label":
                result = OpenMode.Label;
                break;
            case "SearchTrail":
                result = OpenMode.SearchTrail;
                break;
            case "Scale":
                result = OpenMode.Scale;
                break;
            default:
                break;
        }
        return result;
    }

}

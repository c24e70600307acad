/*
 * Names the kinds of app function (documents, queries, reports, office and field work, price
 * labels, scale transfer and so on), each with a numeric value, a mark string and a Chinese label.
 * Two lookups turn stored data back into a constant: getAppFunTypeEnumByID reads the numeric id
 * and getAppFunTypeEnumByOpenMode reads a mark string. They differ on unknown input, the first
 * returning null and the second the NULL constant.
 */
package com.zalvodex.app.enums;

/**
 * Mark 规范
 *
 * Bill - 单据
 * SearchBill - 单据查询
 * Info - 信息
 * SearchInfo - 信息查询
 * Report - 报表
 * Premise - 前置单据
 * Check - 内勤
 * SearchCheck - 内勤查询
 * Visit - 外勤
 * SearchVisit - 外勤查询
 * SearchTrail - 轨迹查询
 * Label - 价签
 * Scale - 移动传秤
 * DirectBill - 直接单据
 * ManageSurvey  经营概况
 */
public enum AppFunTypeEnum {

    //未知类型
    NULL(0L,"","未定义"),

    /**
     * 单据
     */
    Bill(1L,"Bill","单据"),

    /**
     * 单据查询
     */
    SearchBill(2L,"SearchBill","单据查询"),

    /**
     * 信息
     */
    Info(3L,"Info","信息"),

    /**
     * 信息查询
     */
    SearchInfo(4L,"SearchInfo","信息查询"),

    /**
     * 报表
     */
    Report(5L,"Report","报表"),

    /**
     * 单项单据
     */
    SingleBill(6L,"SingleBill","单项单据"),

    /**
     * 前置单据
     */
    Premise(7L,"Premise","前置单据"),

    /**
     * 内勤
     */
    Check(8L,"Check","内勤"),

    /**
     * 内勤查询
     */
    SearchCheck(9L,"SearchCheck","内勤查询"),

    /**
     * 外勤
     */
    Visit(10L,"Visit","外勤"),

    /**
     * 外勤查询
     */
    SearchVisit(11L,"SearchVisit","外勤查询"),

    /**
     * 轨迹查询
     */
    SearchTrail(12L,"SearchTrail","轨迹查询"),

    /**
     * 价签
     */
    Label(13L,"Label","价签"),

    /**
     * 移动传秤
     */
    Scale(14L,"Scale","移动传秤"),

    /**
     * 直接单据
     */
    DirectBill(15L,"DirectBill","直接单据"),

    /**
     * 经营概况
     */
    ManageSurvey(16L,"ManageSurvey","经营概况")
    ;

    /**
     * Numeric id, 1 to 16, read by getAppFunTypeEnumByID; NULL uses 0.
     */
    private final long value;

    /**
     * Mark string matched without regard to case by getAppFunTypeEnumByOpenMode; NULL's is empty.
     */
    private final String code;

    private final String describe;

    AppFunTypeEnum(long value, String code, String describe) {
        this.value = value;
        this.code = code;
        this.describe = describe;
    }

    public long getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Each id from 1 to 16 is listed by hand, so a new constant needs its own case here as well. A
     * null or unmatched id, including 0, returns null rather than NULL, so callers must check the
     * result.
     */
    public static AppFunTypeEnum getAppFunTypeEnumByID(Long id){
        if(id!=null){
            // intValue() keeps only the low 32 bits of the long, so an id above int range can
            // still land on a case; for example 4294967297L becomes 1 and yields Bill.
            switch (id.intValue()){
                case 1:
                    return AppFunTypeEnum.Bill;
                case 2:
                    return AppFunTypeEnum.SearchBill;
                case 3:
                    return AppFunTypeEnum.Info;
                case 4:
                    return AppFunTypeEnum.SearchInfo;
                case 5:
                    return AppFunTypeEnum.Report;
                case 6:
                    return AppFunTypeEnum.SingleBill;
                case 7:
                    return AppFunTypeEnum.Premise;
                case 8:
                    return AppFunTypeEnum.Check;
                case 9:
                    return AppFunTypeEnum.SearchCheck;
                case 10:
                    return AppFunTypeEnum.Visit;
                case 11:
                    return AppFunTypeEnum.SearchVisit;
                case 12:
                    return AppFunTypeEnum.SearchTrail;
                case 13:
                    return AppFunTypeEnum.Label;
                case 14:
                    return AppFunTypeEnum.Scale;
                case 15:
                    return AppFunTypeEnum.DirectBill;
                case 16:
                    return AppFunTypeEnum.ManageSurvey;
            }
        }
        return null;
    }

    /**
     * Lower-cases the input before matching, so "SEARCHBILL", "SearchBill" and "searchbill" all
     * give SearchBill. A null or unknown mark, including "", leaves the starting value NULL.
     */
    public static AppFunTypeEnum getAppFunTypeEnumByOpenMode(String openMode){
        AppFunTypeEnum afte = NULL;
        if(openMode!=null){
            switch (openMode.toLowerCase()){
                case "bill":
                    afte= Bill;
                    break;
                case "searchbill":
                    afte= SearchBill;
                    break;
                case "info":
                    afte= Info;
                    break;
                case "searchinfo":
                    afte= SearchInfo;
                    break;
                case "report":
                    afte= Report;
                    break;
                case "singlebill":
                    afte= SingleBill;
                    break;
                case "premise":
                    afte= Premise;
                    break;
                case "check":
                    afte= Check;
                    break;
                case "searchcheck":
                    afte= SearchCheck;
                    break;
                case "visit":
                    afte= Visit;
                    break;
                case "searchvisit":
                    afte= SearchVisit;
                    break;
                case "searchtrail":
                    afte= SearchTrail;
                    break;
                case "label":
                    afte= Label;
                    break;
                case "scale":
                    afte= Scale;
                    break;
                case "directbill":
                    afte= DirectBill;
                    break;
                case "managesurvey":
                    afte = ManageSurvey;
                    break;
            }
        }
        return afte;
    }



}

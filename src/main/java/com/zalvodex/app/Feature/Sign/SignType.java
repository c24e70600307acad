/*
 * Lists the states of a sign action, each pairing a Long code from -3 to 4 with a short Chinese
 * label; getSignTypeByInt turns a stored code back into its constant.
 */
package com.zalvodex.app.Feature.Sign;

public enum SignType {

    Signing(-3L, "打卡中"), // 打卡中
    SignBan(-2L, "禁止"), // 打卡禁止
    SignAllow(-1L, "允许"), // 打卡允许
    SignOn(0L, "签到"), // 签到
    SignOFF(1L, "签退"), // 签退
    SignLate(2L, "迟到"), // 迟到
    SignEarly(3L, "早退"), //早退
    SignLoad(4L, "定位中"), // 正在定位
    ;

    SignType(Long value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    /**
     * Fixed per constant; getSignTypeByInt depends on these numbers matching its case labels.
     */
    private final Long value;

    private final String describe;

    public Long getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Switches on value.intValue(), so a null argument throws NullPointerException and a Long
     * outside int range is truncated first: 4294967296L becomes 0 and yields SignOn. Codes -2 to 4
     * map to their constants; any other code, -3 included, returns null.
     */
    public static SignType getSignTypeByInt(Long value) {
        SignType result;
        switch (value.intValue()) {
            case -2:
                result = SignType.SignBan;
                break;
            case -1:
                result = SignType.SignAllow;
                break;
            case 0:
                result = SignType.SignOn;
                break;
            case 1:
                result = SignType.SignOFF;
                break;
            case 2:
                result = SignType.SignLate;
                break;
            case 3:
                result = SignType.SignEarly;
                break;
            case 4:
                result = SignType.SignLoad;
                break;
            default:
                result = null;
        }
        return result;
    }

}

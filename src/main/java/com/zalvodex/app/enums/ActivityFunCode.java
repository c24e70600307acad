/*
 * Pairs integer codes for app screen requests (taking or picking photos, video and audio, editing
 * home or report layouts, viewing or editing records, list scanning, approval) with Chinese
 * labels; getByValue maps a received code back to its constant.
 */
package com.zalvodex.app.enums;

public enum ActivityFunCode {

    NULL(0,""),

    /**
     * 拍摄照片
     */
    TAKE_PHOTO(1000,"拍照"),

    /**
     * 选择本地图片
     */
    CHOOSE_PHOTO(1001,"本地图片选择"),

    /**
     * 录制视频
     */
    TAKE_VIDEO(1007,"录制视频"),

    /**
     * 选择本地视频
     */
    CHOOSE_VIDEO(1008,"本地视频选择"),

    /**
     * 录制音频
     */
    TAKE_AUDIO(1009,"录音"),

    /**
     * 选择本地音频
     */
    CHOOSE_AUDIO(1010,"本地音频选择"),

    /**
     * 编辑首页常用
     */
    Edit_Home_Common(1002,"编辑首页常用"),

    /**
     * 编辑报表插件
     */
    Report_Sort(1003,"编辑报表插件"),

    /**
     * 查看档案详情
     */
    Info_Detail(1004,"查看档案详情"),

    /**
     * 编辑档案
     */
    Edit_Info(1005,"编辑档案"),

    /**
     * ControlList控件中的列表扫描控件跳转扫描界面
     */
    Control_List_Scan(1006,"ControlList控件中的列表扫描控件跳转扫描界面"),

    /**
     * 校审处理操作
     */
    Approval(1011,"审批"),



    ;

    private final int code;

    private final String describe;

    ActivityFunCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Searches values() in turn rather than indexing by ordinal, since the codes are not
     * sequential; an unknown code such as 9999 gives NULL (code 0), never null.
     */
    public static ActivityFunCode getByValue(int value) {
        for (ActivityFunCode code : values()) {
            if (code.getCode() == value) {
                return code;
            }
        }
        return NULL;
    }

}

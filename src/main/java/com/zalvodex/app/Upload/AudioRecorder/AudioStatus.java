/*
 * Recorder lifecycle states; each holds a short label string, which the shown code never reads.
 */
package com.zalvodex.app.Upload.AudioRecorder;

public enum AudioStatus{
    //暂不开始
    NO_READY("未开始"),
    //准备
    READY("预备"),
    //录音
    START("录音"),
    //暂停
    PAUSE("暂停"),
    //停止
    STOP("停止");
    private final String status;
    AudioStatus(String status) {
        this.status = status;
    }
}

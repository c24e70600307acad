/*
 * Receives pictures to print as byte-array lists grouped under string keys.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import java.util.List;
import java.util.Map;

public interface HadPrintPic {
    /**
     *  发送图片到打印机打印
     */
    public void sendPrintPic(Map<String, List<byte[]>> pictures);
}

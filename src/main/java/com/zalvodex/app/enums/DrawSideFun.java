/*
 * Side-drawer functions: none, print, upload, export and share, each holding only a Chinese label.
 */
package com.zalvodex.app.enums;

public enum DrawSideFun {

    Null(""),

    Print("打印"),

    Upload("上传"),

    Export("导出"),

    Share("分享"),

    ;

    private final String describe;

    DrawSideFun(String describe) {
        this.describe = describe;
    }

}

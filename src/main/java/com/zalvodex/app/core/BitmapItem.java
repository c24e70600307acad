/*
 * One picture in an image control: its file path, the full bitmap and a thumbnail.
 */
package com.zalvodex.app.core;

import android.graphics.Bitmap;

import lombok.Data;

/**
 * 图片控件中的一张图片：文件路径、原图与缩略图
 */
@Data
public class BitmapItem {
    private String imagePath;
    private Bitmap origin;
    private Bitmap thumbNail;
}

/*
 * Pulls a preview frame from a video file with MediaMetadataRetriever, giving null when the source
 * cannot be read.
 */
package com.zalvodex.app.core.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频工具
 */
public class VideoUtil {
    /**
     * 视频第一帧作为预览图，取不到时为 null
     */
    public static Bitmap getVideoBitmap(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The no-argument call lets the retriever choose the frame, and it may return null.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release is always attempted, and any error from it is swallowed so it cannot replace
            // the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

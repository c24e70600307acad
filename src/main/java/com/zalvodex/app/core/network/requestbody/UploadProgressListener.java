/*
 * Callback that receives the bytes sent so far and the total bytes of an upload.
 */
package com.zalvodex.app.core.network.requestbody;

public interface UploadProgressListener {
    void onProgress(long currentBytesCount, long totalBytesCount);
}

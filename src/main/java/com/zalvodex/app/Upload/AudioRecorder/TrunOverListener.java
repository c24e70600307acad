/*
 * Told the WAV path after conversion, or null on failure.
 */
package com.zalvodex.app.Upload.AudioRecorder;

public interface TrunOverListener {
    void over(String wavPath);
}

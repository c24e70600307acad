/*
 * Receives each raw PCM buffer as the recorder writes it.
 */
package com.zalvodex.app.Upload.AudioRecorder;

public interface RecordStreamListener {
	void recordOfByte(byte[] data, int begin, int end);
}

/*
 * Records microphone audio as raw 16-bit PCM into a file, then converts the file to WAV, all
 * through one shared instance. A create method builds the AudioRecord, sets the path and sets
 * READY. startRecord begins capture and starts a writer thread that copies buffers into the file
 * until status leaves START. pauseRecord stops capture so that loop ends, and a later startRecord
 * appends to the same file. stopRecord waits for the writer; release then copies the PCM into a
 * WAV file on another thread and reports the WAV path to a TrunOverListener. The status field,
 * written from both the caller's thread and the writer thread, coordinates these steps.
 */
package com.zalvodex.app.Upload.AudioRecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.zalvodex.app.core.util.AppUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public  class AudioRecorder {
    /**
     * Static and replaced on every getInstance call; it is used only for toasts, so error messages
     * go to the context of the most recent caller.
     */
    private static Context context;
    //音频输入-麦克风
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    //采用频率[0~44100
    private final static int AUDIO_SAMPLE_RATE = 16000;
    //录音的声道
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    //编码
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    //录音对象
    private AudioRecord audioRecord;
    //写文件线程
    private Thread writerThread;
    //录音状态
    private AudioStatus status = AudioStatus.NO_READY;


    //文件名
    private String filePath ;
    //缓存大小
    private int bufferSizeInBytes = 0;

    private AudioRecorder() {
    }
    //内部类实现单例模式
    private static class AudioRecorderHolder {
        /**
         * Created when the holder class is first loaded, which happens once, on the first
         * getInstance call.
         */
        private static AudioRecorder instance = new AudioRecorder();

    }
    
    public static AudioRecorder getInstance(Context ctx) {
        context = ctx;
        return AudioRecorderHolder.instance;
    }

    /**
     *
     *
     * @param fileName              音频
     * @param audioInput            录入设备
     * @param sampleRateInHz        采用频率
     * @param channel               录音的声道，单声道，双声道
     * @param encoding              音频数据格式
     */
    public void createAudio(String fileName, int audioInput, int sampleRateInHz, int channel, int encoding){
        try {
            //获得缓冲区字节大小
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channel, encoding);
            audioRecord = new AudioRecord(audioInput, sampleRateInHz, channel, encoding, bufferSizeInBytes);
            filePath = fileName;
            status = AudioStatus.READY;
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }




    /**
     * 默认方式
     * @param fileName
     */
    public void createDefaultAudio(String fileName){
        try {
            // Same setup as createAudio, with fixed values: microphone, 16000 Hz, mono, 16-bit
            // PCM. These constants are also what the WAV header later describes.
            bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
            audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
            filePath = fileName;
            status = AudioStatus.READY;
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }

    /****录音**/
    public void startRecord(final RecordStreamListener listener) {
        try {
            // A null or empty path also blocks recording; release and cancel both clear the path,
            // so a create call is needed before each new take.
            if (status == AudioStatus.NO_READY || TextUtils.isEmpty(filePath)) {
                AppUtil.Toast(context, "录音未初始化,请检查是否有录音权限");
                return;
            }
            if (status == AudioStatus.START) {
                AppUtil.Toast(context, "正在录音");
                return;
            }
            // Status is not changed here: the writer thread reads the current value to decide
            // whether to append, and only then sets START.
            audioRecord.startRecording();

            writerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeDataToFile(listener);
                }
            });
            writerThread.start();
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }

    public void pauseRecord() {
        try {
            if (status != AudioStatus.START) {
                AppUtil.Toast(context, "未开始录音");
            } else {
                // Stopping capture and setting PAUSE ends the writer loop, which closes the file;
                // the next startRecord sees PAUSE and appends to that file.
                audioRecord.stop();
                status = AudioStatus.PAUSE;
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }
    
    
    public void stopRecord(TrunOverListener trunOverListener) {
        try {
            if (status != AudioStatus.START && status != AudioStatus.PAUSE) {
                AppUtil.Toast(context, "未开始录音");
            } else {
                // STOP is set before capture stops so the writer loop exits; join then waits until
                // the file is closed before the conversion reads it. After a pause the writer has
                // already ended, so join returns at once.
                status = AudioStatus.STOP;
                audioRecord.stop();
                if (writerThread != null) {
                    writerThread.join();
                }
                release(trunOverListener);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }
    
    /**
     * Starts the WAV conversion in the background and then releases the recorder; filePath is
     * cleared when the conversion starts.
     */
    public void release(TrunOverListener trunOverListener) {
        try {
            // The conversion thread takes its own copy of the path, so releasing the recorder
            // right after does not wait for the WAV file.
            turnPCMFileToWAVFile(trunOverListener);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            status = AudioStatus.NO_READY;
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }
    
    public void cancel() {
        try {
            // Clearing the path without converting discards the take; the PCM file already on disk
            // is left in place.
            filePath = null;
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            status = AudioStatus.NO_READY;
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }
    
    /**
     * 将音频信息写入文件
     */
    private void writeDataToFile(RecordStreamListener listener) {
        try {
            //new一个byte数组用来存一些字节数据，大小为缓冲区大小
            boolean resume = status == AudioStatus.PAUSE;
            status = AudioStatus.START;
            byte[] audiodata = new byte[bufferSizeInBytes];
            File file = new File(filePath);
            // An existing file at the path is replaced, unless a paused recording is resumed,
            // which appends to it.
            if (!resume && file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode follows resume, so a resumed take continues the same PCM stream.
            FileOutputStream fos = new FileOutputStream(file, resume);
            while (status == AudioStatus.START) {
                // Each pass fills up to one minimum-size buffer; a result of
                // ERROR_INVALID_OPERATION is skipped and neither written nor passed to the
                // listener.
                int readsize = audioRecord.read(audiodata, 0,bufferSizeInBytes);
                if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
                    fos.write(audiodata);
                    if (listener != null) {
                        listener.recordOfByte(audiodata, 0, audiodata.length);
                    }
                }
            }
            fos.close();
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
    }

    /**
     * 转wav文件格式
     */
    private void turnPCMFileToWAVFile(TrunOverListener trunOverListener) {
        // Copied into a local before filePath is cleared, so the background thread keeps this path
        // even if a new recording sets another one.
        final String pcmPath = filePath;
        filePath = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops the last three characters and adds "wav": /cache/123.pcm becomes
                    // /cache/123.wav.
                    String wavPath = pcmPath.substring(0,pcmPath.length()-3) + "wav";
                    if (PCMFileToWAVFile(pcmPath, wavPath, true)) {
                        if (trunOverListener != null) {
                            trunOverListener.over(wavPath);
                        }
                    } else {
                        if (trunOverListener != null) {
                            // A null path tells the listener the conversion failed; the callback
                            // runs on this background thread.
                            trunOverListener.over(null);
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(context, getClass().getSimpleName(), e);
                }
            }
        }).start();
    }

    /** pcm文件转wav文件
     *
     * @param inFilename    源文件路径
     * @param outFilename   目标文件路径
     */
    public boolean PCMFileToWAVFile(String inFilename, String outFilename, boolean removePCM) {
        try {
            BufferedInputStream in;
            BufferedOutputStream out;
            int totalSize = 0;
            byte[] data = new byte[4096];
            File inFile = new File(inFilename);
            if (!inFile.exists()) {
                return false;
            }
            // The whole PCM file becomes the data chunk. fileLength is that size plus 36, the
            // header bytes after the first 8: a 32000-byte file gives 32036.
            totalSize = (int) inFile.length();
            WaveHeader header = new WaveHeader();
            header.fileLength = (totalSize + (44 - 8));
            header.FmtHdrLeth = 16;
            header.BitsPerSample = 16;
            // The header values come from the class constants, not from arguments given to
            // createAudio. FormatTag 1 marks uncompressed PCM.
            header.Channels = (short) (AUDIO_CHANNEL == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
            header.FormatTag = 0x0001;
            header.SamplesPerSec = AUDIO_SAMPLE_RATE;
            // Bytes per frame: 1 channel × 16 bits / 8 = 2, so the average rate is 2 × 16000 =
            // 32000 bytes per second.
            header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
            header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
            header.DataHdrLeth = totalSize;
            byte[] h = header.getHeader();
            // A header that is not 44 bytes would misplace the data, so nothing is written and
            // false is returned.
            if (h.length != 44) {
                return false;
            }

            File outFile = new File(outFilename);
            if (outFile.exists()) {
                outFile.delete();
            }
            out = new BufferedOutputStream(new FileOutputStream(outFilename));
            out.write(h, 0, h.length);    //先写44个字节头信息
            in = new BufferedInputStream(new FileInputStream(inFile));
            //写数据部分
            int size = in.read(data);
            while (size != -1) {
                out.write(data, 0, size);
                size = in.read(data);
            }
            in.close();
            out.close();
            // The source is deleted only after the full copy and both closes succeed; on an
            // exception the PCM file stays and false is returned.
            if (removePCM) {
                inFile.delete();
            }
            return true;
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName(), e);
        }
        return false;
    }
    public AudioStatus getStatus() {
        return status;
    }
}

/*
 * Copies logcat lines that contain this process's id into a daily file on disk, from a background
 * thread. startLogcatManager picks a usable folder, start records it and launches one LogDumper,
 * and stop asks that thread to end. The singleton holds the current dumper, so repeated starts do
 * not create a second reader.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.os.Environment;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatFileManager {
    private static LogcatFileManager INSTANCE = null;
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;

    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private int mPId;

    // 单例
    private LogcatFileManager() {
        // The process id is captured once and becomes the text each logcat line must contain to be
        // saved.
        mPId = android.os.Process.myPid();
    }


    public static LogcatFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogcatFileManager();
        }
        return INSTANCE;
    }

    public void startLogcatManager(Context context) {
        String LogPath = null;
        // External storage is preferred. If it is absent or the folder could not be made, the
        // app's internal files directory is tried, and nothing starts when neither exists.
        if (FileUtil.hasSdcard()) {
            LogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "zalvodex" + File.separator + "logcat";
            FileUtil.makeDirs(LogPath);
        }

        if (!FileUtil.isFolderExist(LogPath)) {
            LogPath = context.getFilesDir().getAbsolutePath()
                    + File.separator + "zalvodex" + File.separator + "logcat";
            FileUtil.makeDirs(LogPath);
        }

        if (FileUtil.isFolderExist(LogPath))
            LogcatFileManager.getInstance().start(LogPath);
    }

    public void stopLogcatManager() {
        LogcatFileManager.getInstance().stop();
    }

    /**
     * 设置目录
     *
     * @param path 目录地址
     */
    private void setFolderPath(final String path) {
        {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            if (!file.isDirectory()) {
                throw new IllegalArgumentException("The logcat folder path is not a directory: " + path);
            }
        }
        // Normalises the path to end with a slash. A path that exists as a file throws
        // IllegalArgumentException instead.
        PATH_LOGCAT = path.endsWith("/") ? path : path + "/";
    }


    // 开启日志记录
    public void start(String saveDirectoy) {
        setFolderPath(saveDirectoy);

        // Only the first start creates a thread. Later calls still update PATH_LOGCAT, but the
        // running dumper keeps writing where it began.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
            mLogDumper.start();
        }
    }

    // 停止日志记录
    public void stop() {
        if (mLogDumper != null) {
            // Only clears the flag: the thread exits after the next line arrives or the stream
            // ends. Dropping the reference lets a later start create a fresh dumper.
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                // Opens in append mode under a name built from the current day, so restarts on the
                // same day share one file, and a run across midnight keeps the first day's file.
                // If opening fails, out stays null and lines are read but not written.
                out = new FileOutputStream(new File(dir, "logcat-" + simpleDateFormat1.format(new Date()) + ".log"), true);
            } catch (FileNotFoundException e) {
                Logger.d(e);
            }

            cmds = "logcat *:e *:w | grep \"(" + mPID + ")\"";//只打印错误和警告日志
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(
                        logcatProc.getInputStream()), 1024);
                String line = null;
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    // Empty lines are skipped. Each kept line is prefixed with the local time of
                    // writing, not the time logcat recorded.
                    if (line.length() == 0) {
                        continue;
                    }

                    if (out != null && line.contains(mPID)) {
                        out.write((simpleDateFormat2.format(new Date()) + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                Logger.d(e);
            } finally {
                // However the loop ends, the logcat process is destroyed and the reader and file
                // are closed, so no handles outlive the thread.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        Logger.d(e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.d(e);
                    }
                    out = null;
                }

            }
        }

    }
}

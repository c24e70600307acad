/*
 * Process-wide uncaught-exception handler installed by init. It logs the throwable, writes the
 * thread name and stack trace to a timestamped file under files/crash, then passes the same thread
 * and throwable to the handler that was installed before it.
 */
package com.zalvodex.app.core.util;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常：写入应用目录 crash 下的日志文件，再交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Skips when already installed, so a repeat init cannot record this handler as its own
        // predecessor and recurse.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Logger.e(ex, "CrashHandler");
            File dir = new File(context.getFilesDir(), "crash");
            if (dir.isDirectory() || dir.mkdirs()) {
                // File name uses second resolution from the current time, with a .log suffix.
                String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".log";
                try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
                    writer.println("thread: " + thread.getName());
                    ex.printStackTrace(writer);
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception while logging or writing is swallowed above, so this chaining still
        // happens.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}

package com.lanlenia.pokermemory;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志: writes an uncaught exception with the device details to crash_<time>.log in the app's
 * cache folder, then hands it on to the handler that was there before. init may be called again;
 * only the first call installs the handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized void init(Context appContext) {
        if (instance == null) {
            instance = new CrashHandler(appContext.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getCacheDir(), "crash_" + time + ".log")))) {
            writer.println("model=" + Build.MODEL + " release=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
            writer.println("thread=" + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}

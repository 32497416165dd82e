package com.tallano.location.toolkit.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes uncaught and caught exceptions to a log file in java.io.tmpdir (the app's cache
 * directory on Android).
 */
public class ThreadExceptionHandlers {

    public static final Thread.UncaughtExceptionHandler EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Only writes the stack trace; no other handler is called and the thread is not
            // resumed.
            writeException2File(throwable);
        }
    };

    /**
     * Appends the stack trace; any failure to write is swallowed.
     */
    public static void writeException2File(Throwable throwable) {
        PrintWriter writer = null;
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "location_exception.log");
            // true opens the file for appending, so traces accumulate across crashes.
            writer = new PrintWriter(new FileWriter(file, true));
            throwable.printStackTrace(writer);
        } catch (Throwable e) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

/*
 * Thin static wrappers over android.util.Log: debug lines joined from parts, and error lines with
 * or without a throwable.
 */
package com.raltatia.datacollection.utils;

import android.util.Log;

/**
 * Writes the module's messages to the Android log.
 */
public class Logger {

    /**
     * log("T", "a", "b") writes "a b"; with no parts the message is empty.
     */
    public static void log(String tag, String... parts) {
        Log.d(tag, String.join(" ", parts));
    }

    public static void logError(String tag, Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, Throwable throwable) {
        logError(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }
}

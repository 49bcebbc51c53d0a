/*
 * Replacement for NoHttp's Logger (see NoHttp.java): keeps the debug flag and tag.
 */
package com.yolanda.nohttp;

public class Logger {

    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }
}

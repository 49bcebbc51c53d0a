/*
 * Replacement for NoHttp's Logger (see NoHttp.java): this replacement logs nothing, so the debug
 * flag and tag have nothing to change.
 */
package com.yolanda.nohttp;

public class Logger {

    public static void setDebug(boolean isDebug) {
    }

    public static void setTag(String logTag) {
    }
}

/*
 * Formats durations and timestamps as short display strings. It gives m:ss clock text, or seconds
 * with two decimals under one minute, and relative phrases (just now, minutes, hours or days ago)
 * for past times within 30 days. Other times fall back to an MM-dd HH:mm date. The date and number
 * formatters are public static fields shared by all callers.
 */
package com.lanlenia.pokermemory.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat formatNotHour = new SimpleDateFormat(
            "MM-dd HH:mm");

    public static SimpleDateFormat formatDefault = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static SimpleDateFormat formatDefaultSecond = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat formatDefaultYear = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static SimpleDateFormat formatDefaultDay = new SimpleDateFormat(
            "MM-dd");
    public static SimpleDateFormat formatDefaultTime = new SimpleDateFormat(
            "HH:mm:ss");

    public static DecimalFormat df = new DecimalFormat(
            "#.##");
    /**
     * Splits whole seconds into minutes and zero-padded seconds with no hour part, e.g. 125 gives
     * "2:05" and 3725 gives "62:05".
     */
    public static String getSeconds(int second){
        int s=second%60;
        int m=second/60;
        return m+":"+(s<10?"0"+s:s);
    }

    /**
     * A minute or more shows as m:ss. Below that, 5 ms is added before formatting to two decimals,
     * e.g. 1234 becomes 1.239 and prints "1.24s". The int cast applies to millisecond before the
     * division.
     */
    public static String getStatisticsTimer(long millisecond){
        String timer;
        if(millisecond>=60*1000){
            timer=getSeconds((int) millisecond/1000);
        }else{
            timer=String.format("%.2f",(millisecond+5)/1000.0)+"s";
        }
        return timer;
    }
    /**
     * Picks the first bracket the age fits, and counts truncate, so 119 minutes gives 1 hour ago.
     * A future time, or one 30 days or older, shows the MM-dd HH:mm date. Any exception yields an
     * empty string.
     */
    public static String getTimeDiffStr(long time) {
        StringBuilder sb = new StringBuilder();
        long diff = System.currentTimeMillis() - time;
        try {
            if (diff < 0) {
                sb.append(formatNotHour.format(new Date(time)));
            } else if (diff < 60 * 1000) {
                sb.append("刚刚");
            } else if (diff < 60 * 60 * 1000) {
                sb.append(diff / (60 * 1000));
                sb.append("分钟前");
            } else if (diff < 24 * 60 * 60 * 1000) {
                sb.append(diff / (60 * 60 * 1000));
                sb.append("小时前");
            } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
                sb.append(diff / (24 * 60 * 60 * 1000));
                sb.append("天前");
            } else {
                sb.append(formatNotHour.format(new Date(time)));
            }
        } catch (Exception e) {
            return "";
        }

        return sb.toString();
    }
}

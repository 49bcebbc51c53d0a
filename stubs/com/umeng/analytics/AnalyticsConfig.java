/*
 * Stand-in for Umeng analytics (an outside statistics service that can't be had here): the channel
 * goes nowhere.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String value) {
    }
}

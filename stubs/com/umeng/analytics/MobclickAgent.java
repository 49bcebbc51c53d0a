/*
 * Stand-in for Umeng analytics (an outside statistics service that can't be had here): events are
 * sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}

/*
 * Stand-in for Umeng analytics (an outside statistics service that can't be had here): events
 * are counted by id and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, Integer> eventCounts = new HashMap<>();

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Integer count = eventCounts.get(eventId);
        eventCounts.put(eventId, count == null ? 1 : count + 1);
    }
}

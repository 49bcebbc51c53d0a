/*
 * Stand-in for the ad SDK's upload to its ad server, which can't be had here: it takes the
 * encoded payload and keeps it, answering true for any non-empty payload.
 */
package com.mi.adtracker.a;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** The payloads taken so far, oldest first. */
    public static final List<String> payloads = new ArrayList<>();

    public static synchronized boolean a(String payload) {
        if (payload == null || payload.isEmpty()) {
            return false;
        }
        return payloads.add(payload);
    }
}

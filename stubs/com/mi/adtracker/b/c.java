/*
 * Stand-in for the ad SDK's payload encoder: Base64 of the payload bytes, for sending as text.
 */
package com.mi.adtracker.b;

import android.util.Base64;

public class c {

    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

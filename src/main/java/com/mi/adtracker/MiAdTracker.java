/*
 * Static reporter for ad lifecycle events: initialization, ad requested, ad fetched and ad shown.
 * trackInit must succeed first: it stores the application context and channel, records b.a() in
 * sInitTime, and hands an "ini" event to com.mi.adtracker.a.a.a, whose boolean becomes
 * sInitialized. Each track*Ad method returns false until then and calls trackInit again when b.a()
 * no longer equals sInitTime. It then builds the event JSON, encodes it with c.a into sJsonCode,
 * and returns the boolean from com.mi.adtracker.a.a.a. All of this state lives in static fields
 * shared by every caller.
 */
package com.mi.adtracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.adtracker.b.a;
import com.mi.adtracker.b.b;
import com.mi.adtracker.b.c;

import org.json.JSONObject;

public final class MiAdTracker {
    private static final String TAG = "MiAdTracker";

    private static Context sContext;
    private static String sInitTime = "";
    private static String sAdChannel = "";
    private static String sJsonCode = "";
    private static boolean sInitialized;

    /**
     * Puts the event type under "t" and fills the other keys from b's helpers, the stored context
     * and channel, and fixed values ("ifa" empty, "sv" "1", "pl" "a"). A failing put is only
     * printed, so the returned object can be partial.
     */
    private static JSONObject getJsonObject(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", type);
            jsonObject.put("im", b.a(sContext));
            jsonObject.put("sn", b.a("ro.serialno"));
            jsonObject.put("mc", b.c(sContext));
            jsonObject.put("id", b.b(sContext));
            jsonObject.put("ifa", "");
            jsonObject.put("v", b.d(sContext));
            jsonObject.put("sv", "1");
            jsonObject.put("ch", sAdChannel);
            jsonObject.put("pl", "a");
            jsonObject.put("ua", b.d());
            jsonObject.put("m", b.b());
            jsonObject.put("os", b.c());
            jsonObject.put("cr", b.f(sContext));
            jsonObject.put("pn", sContext.getPackageName());
            jsonObject.put("vn", b.e(sContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Set if Enable Debug
     */
    public static void setDebug(boolean debug) {
        // Sets the flag that controls whether this class logs each payload.
        a.a = debug;
    }

    /**
     * Report advertisement obtained
     */
    public static boolean trackFetchedAd() {
        if (!sInitialized) {
            return false;
        }
        // b.a() is compared with the value stored at init. When they differ, trackInit runs again
        // with the stored context and channel, and the event is dropped if that returns false. An
        // exception from trackInit is only printed, and the event is still built.
        if (!sInitTime.equals(b.a())) {
            try {
                if (!trackInit(sContext, sAdChannel)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObject = getJsonObject("fetch_ad");
            // The JSON text is converted to UTF-8 bytes and encoded by c.a. The result overwrites
            // the sJsonCode left by the previous event.
            sJsonCode = c.a(jsonObject.toString().getBytes("utf-8"));
            if (a.a) {
                Log.d(TAG, "获取到: " + "  sJsonCode:" + jsonObject.toString());
            }
            return com.mi.adtracker.a.a.a(sJsonCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化SDK
     *
     * @param context The Context
     * @throws Exception if context is null or adChannel is empty
     */
    public static boolean trackInit(Context context, String adChannel) throws Exception {
        // Throws for a null context or a null or empty channel before any static state changes.
        if (context == null || TextUtils.isEmpty(adChannel)) {
            throw new Exception("Illegal context or adChannel");
        }
        // The application context is stored so the static field does not keep an Activity alive.
        sContext = context.getApplicationContext();
        sAdChannel = adChannel;
        sInitTime = b.a();
        try {
            JSONObject jsonObject = getJsonObject("ini");
            sJsonCode = c.a(jsonObject.toString().getBytes("utf-8"));
            // Becomes true only when com.mi.adtracker.a.a.a returns true. If an exception occurs
            // first, sInitialized keeps its earlier value.
            sInitialized = com.mi.adtracker.a.a.a(sJsonCode);
            if (a.a) {
                Log.d(TAG, ("初始化: " + sInitialized) + "  sJsonCode:" + jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sInitialized;
    }

    /**
     * Report advertisement requested
     */
    public static boolean trackRequestAd() {
        // Follows the same steps as trackFetchedAd, with the event type "req_ad".
        if (!sInitialized) {
            return false;
        }
        if (!sInitTime.equals(b.a())) {
            try {
                if (!trackInit(sContext, sAdChannel)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObject = getJsonObject("req_ad");
            sJsonCode = c.a(jsonObject.toString().getBytes("utf-8"));
            if (a.a) {
                Log.d(TAG, "请求: " + "  sJsonCode:" + jsonObject.toString());
            }
            return com.mi.adtracker.a.a.a(sJsonCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Report advertisement displayed
     */
    public static boolean trackShowAd() {
        // Follows the same steps as trackFetchedAd, with the event type "show_ad".
        if (!sInitialized) {
            return false;
        }
        if (!sInitTime.equals(b.a())) {
            try {
                if (!trackInit(sContext, sAdChannel)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObject = getJsonObject("show_ad");
            sJsonCode = c.a(jsonObject.toString().getBytes("utf-8"));
            if (a.a) {
                Log.d(TAG, "展示: " + "  sJsonCode:" + jsonObject.toString());
            }
            return com.mi.adtracker.a.a.a(sJsonCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

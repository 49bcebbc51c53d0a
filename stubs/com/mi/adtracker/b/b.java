/*
 * Stand-in for the ad SDK's device-information helper: reads the device values its members name.
 * A value the device does not give is "".
 */
package com.mi.adtracker.b;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class b {

    /** Today's date: a new day makes the tracker initialise again. */
    public static String a() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** IMEI. */
    public static String a(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** A system property, such as ro.serialno. */
    public static String a(String key) {
        try {
            return orEmpty((String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key));
        } catch (Exception e) {
            return "";
        }
    }

    /** Wi-Fi MAC address. */
    public static String c(Context context) {
        try {
            return orEmpty(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** ANDROID_ID. */
    public static String b(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The app's version code. */
    public static String d(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** The user agent. */
    public static String d() {
        return orEmpty(System.getProperty("http.agent"));
    }

    /** Device model. */
    public static String b() {
        return orEmpty(Build.MODEL);
    }

    /** OS version. */
    public static String c() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    /** Carrier name. */
    public static String f(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's version name. */
    public static String e(Context context) {
        try {
            return orEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

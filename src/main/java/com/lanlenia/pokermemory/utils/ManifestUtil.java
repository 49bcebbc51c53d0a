/*
 * Finds the build channel once by scanning the installed APK's zip entries, then serves it from
 * private SharedPreferences on later calls. Only a found channel is stored, so when no entry
 * matches or the APK can't be read, every call scans again and returns the fixed default.
 */
package com.lanlenia.pokermemory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 描述：
 * 从 apk 中 META-INF/channel_ 开头的文件名读取渠道号，并缓存到 SharedPreferences
 */
public class ManifestUtil {
    public static final String START_FLAG = "META-INF/channel_";
    private static final String SP_KEY = "device_channel";

    public static String getChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("channel_sp", Context.MODE_PRIVATE);
        String channel = sp.getString(SP_KEY, null);

        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {

            channel = null;
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // Matches with contains, not startsWith, and the first hit wins; replaceAll
                    // strips the prefix, e.g. META-INF/channel_store1 becomes store1.
                    if (entryName.contains(START_FLAG)) {
                        channel = entryName.replaceAll(START_FLAG, "");
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the next call already finds the value.
                        sp.edit().putString(SP_KEY, channel).apply();
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return channel != null ? channel : "qnsd";
        }
    }
}

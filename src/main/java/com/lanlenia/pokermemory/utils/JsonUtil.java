/*
 * Reads typed values from org.json objects and arrays without throwing for absent data:
 * getRawString is the base the string, number and boolean getters go through, mapping null input,
 * missing keys, JSON null and JSONException to null before each getter applies its own default.
 * The object and array getters follow the same null-or-missing pattern, and the two parse helpers
 * return null for empty or malformed text. Date parsing is separate, with a new formatter per call
 * for the fixed pattern and a per-thread cache for patterns the caller supplies.
 */
package com.lanlenia.pokermemory.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    /**
     * Throwing here means the class cannot be instantiated, not even through reflection.
     */
    private JsonUtil() {
        throw new AssertionError();
    }

    public static String getRawString(String name, JSONObject json) {
        if (null == json) {
            return null;
        }
        try {
            if (json.isNull(name)) {
                return null;
            } else {
                // On Android, getString also returns numbers and booleans in their text form,
                // which lets the numeric getters parse them.
                return json.getString(name);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getURLDecodedString(String name, JSONObject json) {
        String returnValue = getRawString(name, json);
        if (null != returnValue) {
            try {
                // Decodes %XX escapes and turns + into a space; UTF-8 is a required charset, so
                // the empty catch is not reached.
                returnValue = URLDecoder.decode(returnValue, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return returnValue;
    }

    public static Date getDate(String str) {
        // A new formatter per call in the device's default time zone; null, empty or unparseable
        // text yields null, the last after printing the stack trace.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date returnValue = null;
        try {
            if (null != str && 0 < str.length()) {
                returnValue = format.parse(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own pattern-to-formatter
     * map instead of sharing instances.
     */
    private static ThreadLocal<Map<String, SimpleDateFormat>> formatMap =
            new ThreadLocal<Map<String, SimpleDateFormat>>() {

                @Override
                protected Map<String, SimpleDateFormat> initialValue() {
                    return new HashMap<String, SimpleDateFormat>();
                }
            };

    /**
     * Parses the string with the given pattern (English locale, GMT).
     * Formatters are cached per pattern and per thread.
     *
     * @throws java.text.ParseException
     */
    public static Date getDate(String str, String format)
            throws ParseException {
        // Unlike the one-argument getDate, parse errors reach the caller, and the text is read as
        // GMT, so yyyy-MM-dd text becomes midnight GMT of that day.
        SimpleDateFormat formatter = formatMap.get().get(format);
        if (null == formatter) {
            formatter = new SimpleDateFormat(format, Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatMap.get().put(format, formatter);
        }
        return formatter.parse(str);
    }

    public static int getInt(String name, JSONObject json) {
        return getInt(name, json, -1);
    }

    /**
     * Maps null, empty or the text null to defaultValue, false and true to 0 and 1, and a trailing
     * plus to one more than the number, e.g. 99+ becomes 100; other non-integer text such as 3.5
     * throws NumberFormatException.
     */
    public static int getInt(String name, JSONObject json, int defaultValue) {
        String str = getRawString(name, json);
        if (null == str || "".equals(str) || "null".equals(str)) {
            return defaultValue;
        }
        if ("false".equals(str)) {
            return 0;
        }
        if ("true".equals(str)) {
            return 1;
        }
        if (str.endsWith("+")) {
            return 1 + Integer.valueOf(str.substring(0, str.length() - 1));
        }
        return Integer.valueOf(str);
    }

    /**
     * Same rules as getInt with -1 as the fixed default but without the true/false mapping, so
     * those words throw NumberFormatException.
     */
    public static long getLong(String name, JSONObject json) {
        String str = getRawString(name, json);
        if (null == str || "".equals(str) || "null".equals(str)) {
            return -1;
        }
		if(str.endsWith("+")){
			return 1+Long.valueOf(str.substring(0, str.length()-1));
		}
        return Long.valueOf(str);
    }

    /**
     * Returns -1 for missing, empty or null values; text that Double.valueOf rejects throws
     * NumberFormatException.
     */
    public static double getDouble(String name, JSONObject json) {
        String str = getRawString(name, json);
        if (null == str || "".equals(str) || "null".equals(str)) {
            return -1;
        }
        return Double.valueOf(str);
    }

    /**
     * Only text equal to true in any letter case gives true; empty text, 1 or yes all give false.
     */
    public static boolean getBoolean(String name, JSONObject json) {
        String str = getRawString(name, json);
        if (null == str || "null".equals(str)) {
            return false;
        }
        return Boolean.valueOf(str);
    }

    public static String escapeAngleBrackets(String str) {
        if (null == str) {
            return str;
        }
        // replaceAll takes a regex, but < and > are literal there; ampersands are left unchanged.
        return str.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Null for a null array, a null or out-of-range index, which isNull treats alike, or an
     * element that isn't an object; getArray below follows the same rules for arrays.
     */
    public static JSONObject getObject(int index, JSONArray array) {
        if (null == array)
            return null;
        try {
            if (array.isNull(index))
                return null;
            return array.getJSONObject(index);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONArray getArray(int index, JSONArray array) {
        if (null == array)
            return null;
        try {
            if (array.isNull(index))
                return null;
            return array.getJSONArray(index);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Null for a null object, an absent or null key, or a value of another type.
     */
    public static JSONObject getObject(String name, JSONObject json) {
        if (null == json)
            return null;
        try {
            if (json.isNull(name))
                return null;
            return json.getJSONObject(name);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONArray getArray(String name, JSONObject json) {
        if (null == json)
            return null;
        try {
            if (json.isNull(name))
                return null;
            return json.getJSONArray(name);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Null for text that StringUtil.isEmpty reports as empty and for anything the parser rejects,
     * including an object where an array is expected.
     */
    public static JSONArray GetJSONArray(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        } else {
            try {
                return new JSONArray(text);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public static JSONObject GetJsonObject(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        } else {
            try {
                return new JSONObject(text);
            } catch (Exception ex) {
                return null;
            }
        }
    }
}

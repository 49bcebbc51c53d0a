/*
 * Static shortcuts that build and show a new Toast from the given context, with short or long
 * duration. The toast appears either near the top, centred on screen, or at the platform's default
 * position.
 */
package com.lanlenia.pokermemory.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtil {


    public static void showTopShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The offset of 40 is in pixels below the top edge; the centred variants use no offset.
        toast.setGravity(Gravity.TOP, 0, 40);
        toast.show();
    }

    public static void showTopLong(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 40);
        toast.show();
    }

    public static void showCenterShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterLong(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

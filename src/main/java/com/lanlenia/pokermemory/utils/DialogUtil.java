package com.lanlenia.pokermemory.utils;

import android.content.Context;
import android.content.Intent;

import com.lanlenia.pokermemory.activity.QuitOutDialog;
import com.lanlenia.pokermemory.activity.SelectAvatarDialog;
import com.lanlenia.pokermemory.activity.SelectVersionDialog;
import com.lanlenia.pokermemory.activity.TipInputDialog;
import com.lanlenia.pokermemory.i.InterfaceObj;

/**
 * Callbacks are handed over through static fields on the dialog activities, since Intent extras
 * carry only data. Each call overwrites the callbacks of the previous one.
 */
public class DialogUtil {

    /**
     * 输入框对话框
     * @param context
     * @param title 标题（消息内容）
     * @param hint  占位文字
     * @param getData
     */
    public static void showInputDialog(Context context,String title, String hint, InterfaceObj getData){
        // getData2 and getData3 are not reset and keep whatever an earlier dialog set.
        TipInputDialog.getData = getData;
        Intent it = new Intent(context, TipInputDialog.class);
        it.putExtra("title", title);
        it.putExtra("hint", hint);
        // type separates the dialog kinds: 1 input, 0 two buttons, 2 one button, 6 three buttons.
        it.putExtra("type", 1);
        it.putExtra("cancel", "取消");
        it.putExtra("ok", "确定");
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(it);
    }

    /**
     * 双按钮对话框
     * @param context
     * @param title 标题
     * @param show 消息内容
     * @param cancel_fun 取消回调
     * @param ok_fun 确定回调
     */
    public static void showTwoBtnDialog(Context context,String title,String show, InterfaceObj cancel_fun, InterfaceObj ok_fun){
        // Uses the default button labels and does not allow closing with back.
        showTwoBtnDialog(context, title, show, "取消", "确定", cancel_fun, ok_fun, false);
    }

    /**
     * 双按钮对话框
     * @param context
     * @param title 标题
     * @param show 消息内容
     * @param cancel_btn 取消按钮文字
     * @param ok_btn 确定按钮文字
     * @param cancel_fun 取消回调
     * @param ok_fun 确定回调
     */
    public static void showTwoBtnDialog(Context context,String title,String show, String cancel_btn,
                                        String ok_btn, InterfaceObj cancel_fun, InterfaceObj ok_fun, boolean isCanBack){
        // getData holds the OK callback and getData2 the cancel one, matching showThreeBtnDialog.
        TipInputDialog.getData = ok_fun;
        TipInputDialog.getData2 = cancel_fun;
        Intent it = new Intent(context, TipInputDialog.class);
        it.putExtra("title", title);
        it.putExtra("cancel", cancel_btn);
        it.putExtra("show", show);
        it.putExtra("ok", ok_btn);
        it.putExtra("type", 0);
        it.putExtra("isCanBack", isCanBack);
        context.startActivity(it);
    }

    /**
     * 单按钮对话框
     * @param context
     * @param title 标题
     * @param show 消息内容
     * @param yes_fun 按钮回调
     */
    public static void showOneBtnDialog(Context context,String title,String show, String btn_text, InterfaceObj yes_fun,boolean isCanBack){
        TipInputDialog.getData = yes_fun;
        Intent it = new Intent(context, TipInputDialog.class);
        it.putExtra("title", title);
        it.putExtra("show", show);
        it.putExtra("ok", btn_text);
        it.putExtra("type", 2);
        it.putExtra("isCanBack", isCanBack);
        context.startActivity(it);
    }

    /**
     * 三按钮对话框
     * @param context
     * @param title 标题
     * @param cancel_btn 取消按钮
     * @param next_btn  继续按钮
     * @param ok_btn  确定按钮
     */
    public static void showThreeBtnDialog(Context context,String title,String cancel_btn, String next_btn, String ok_btn, InterfaceObj cancel_fun, InterfaceObj next_fun, InterfaceObj ok_fun){
        TipInputDialog.getData2 = cancel_fun;
        // getData3 is used only by this three-button form, for the next button.
        TipInputDialog.getData3 = next_fun;
        TipInputDialog.getData = ok_fun;
        Intent it = new Intent(context, TipInputDialog.class);
        it.putExtra("title", title);
        it.putExtra("cancel", cancel_btn);
        it.putExtra("next", next_btn);
        it.putExtra("ok", ok_btn);
        it.putExtra("type", 6);
        context.startActivity(it);
    }

    /**
     * 选择头像对话框
     * @param context
     */
    public static void showSelectAvatar(Context context){
        Intent it = new Intent(context, SelectAvatarDialog.class);
        context.startActivity(it);
    }

    /**
     * 选择微信端还是本地端对话框
     * @param context
     * @param wx 微信端按钮文字
     * @param local 本地端按钮文字
     * @param getData
     */
    public static void showSelectVersion(Context context,String wx, String local, InterfaceObj getData){
        // The version dialog keeps its own static callback, separate from TipInputDialog's.
        SelectVersionDialog.callback = getData;
        Intent it = new Intent(context, SelectVersionDialog.class);
        it.putExtra("wx", wx);
        it.putExtra("local", local);
        context.startActivity(it);
    }

    /**
     * 退出提示对话框
     * @param context
     */
    public static void showQuitTip(Context context){
        Intent it = new Intent(context, QuitOutDialog.class);
        context.startActivity(it);
    }
}

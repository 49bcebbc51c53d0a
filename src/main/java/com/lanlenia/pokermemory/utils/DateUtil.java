package com.lanlenia.pokermemory.utils;

import com.lanlenia.pokermemory.GlobalVars;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 每个月最大天数
     *
     * @param year
     *            年
     * @param month
     *            月（0-11代表1-12月）
     * @return
     */
    public static int getMonthDays(int year, int month) {
        // Stays -1 for a month outside 0-11.
        int days = -1;
        switch (month + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // 大月
                days = 31;
                break;
            case 2:
                // 2月
                boolean isLeapYear = (year % 4 == 0 && year % 100 != 0)
                        || year % 400 == 0;
                if (isLeapYear)
                    days = 29;
                else
                    days = 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                // 小月
                days = 30;
                break;
        }
        return days;
    }

    /**
     * 指定月份 日期
     * @param year
     * @param month
     * @return
     */
    public static String getDatesForMonth(int year, int month) {
        StringBuilder sb = new StringBuilder();
        // Here month is 1-12, unlike getMonthDays. Example: (2024, 2) gives
        // '2024-02-01',...,'2024-02-29', quoted and comma separated.
        int numDays = getMonthDays(year, month-1);
        // An invalid month gives -1 days, so the result is an empty string.
        for (int i = 0; i < numDays; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("'");
            sb.append(year).append("-");
            sb.append(month < 10 ? ("0" + month) : month).append("-");
            sb.append(i < 9 ? ("0" + (i + 1)) : (i + 1));
            sb.append("'");
        }
        return sb.toString();
    }

    /**
     * 每月第1天是星期几 Calendar.SUNDAY
     *
     * @param year 年
     * @param month 月
     * @return
     */
    public static int getFirstDayWeek(int year, int month) {
        // Month goes straight to Calendar, so it is 0-based here. The result runs from 1 (SUNDAY)
        // to 7.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 是否是未来日期
     *
     * @param year 年
     * @param month 月
     * @param day 日
     * @return
     */
    public static boolean isFutureDate(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar c = Calendar.getInstance();
        // Month is 1-12 here. c is the day's start, so today itself is not in the future.
        c.set(year, month - 1, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.compareTo(today) > 0;
    }

    /**
     * 是否是注册时间之前
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static boolean isBeforeLoginDate(int year, int month, int day) {
        Calendar loginDay = Calendar.getInstance();
        // Dates are compared against the current user's createTime in milliseconds.
        loginDay.setTimeInMillis(GlobalVars.getCurrentUser().getCreateTime());
        Calendar c = Calendar.getInstance();
        // The day's last moment, so the registration day itself is not before it.
        c.set(year, month - 1, day, 23, 59, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.compareTo(loginDay) < 0;
    }

    /**
     * 根据序号取得星期名
     *
     *
     * @return
     */
    public static String getWeekName(int index) {
        // Index 0 is Sunday, so a Calendar.DAY_OF_WEEK value maps here after subtracting 1. Other
        // values give an empty string.
        switch (index) {
            case 0:
                return "周日";
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
        }
        return "";
    }

}

/*
 * Builds a month calendar out of plain views: a title row with two page buttons around the month
 * text, a seven-column week header and a MonthView that draws the days. The view itself supplies
 * the colours and sizes both themes ask for, and MonthView reads them back from this object. page
 * is the one route for changing month, used by the buttons and by horizontal swipes caught in
 * onInterceptTouchEvent. It both redraws and reports the newly selected day to the same IDateClick
 * that MonthView reports taps to.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.pokermemory.dao.CalendarInfo;
import com.lanlenia.pokermemory.i.IDayTheme;
import com.lanlenia.pokermemory.i.IWeekTheme;
import com.lanlenia.pokermemory.utils.DateUtil;
import com.lanlenia.pokermemory.utils.DensityUtil;

import java.util.Calendar;
import java.util.List;

/**
 * A month calendar: a title with the previous and next month buttons, the week header and a
 * MonthView. It opens on today. Paging to another month (the buttons, or a swipe across the
 * month) selects its first day, or today in the current month, and tells IDateClick, which is
 * how its owner loads that month. It is also its own day and week theme.
 */
public class ADCircleCalendarView extends LinearLayout implements IDayTheme, IWeekTheme {

    private final TextView tvMonth;
    private final MonthView monthView;
    private MonthView.IDateClick dateClick;
    /**
     * X of the last ACTION_DOWN seen while intercepting, compared with the ACTION_UP position to
     * detect a swipe.
     */
    private float downX;

    public ADCircleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout title = new LinearLayout(context);
        title.setGravity(Gravity.CENTER);
        title.addView(pageButton("〈", -1));
        tvMonth = new TextView(context);
        // colorWeekday is called during construction; this works because it only returns
        // constants.
        tvMonth.setTextColor(colorWeekday());
        tvMonth.setTextSize(18);
        title.addView(tvMonth);
        title.addView(pageButton("〉", 1));
        addView(title);

        LinearLayout week = new LinearLayout(context);
        week.setBackgroundColor(colorWeekView());
        week.setPadding(0, sizeLine(), 0, sizeLine());
        // Column 0 is Sunday and 6 is Saturday, matching MonthView's Sunday-first grid, which is
        // why 0 and 6 take the weekend colour.
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setText(DateUtil.getWeekName(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(sizeText());
            tv.setTextColor(i == 0 || i == 6 ? colorWeekend() : colorWeekday());
            // Width 0 with weight 1 splits the row into seven equal columns, lining up with
            // MonthView's width / 7 cells.
            week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);

        // MonthView gets this object as its theme, so its day colours and sizes come from the
        // overrides below.
        monthView = new MonthView(context, this);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so one is added to give the 1-12 month that MonthView and the
        // title use.
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private TextView pageButton(String text, final int step) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(18);
        button.setTextColor(colorWeekday());
        int padding = DensityUtil.dip2px(getContext(), 16);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                page(step);
            }
        });
        return button;
    }

    private void showMonth(int year, int month, int day) {
        tvMonth.setText(year + "年" + month + "月");
        monthView.setMonth(year, month, day);
    }

    /** Moves step months on and reports the day selected there. */
    public void page(int step) {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR), thisMonth = calendar.get(Calendar.MONTH);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.set rolls an out-of-range month over: from January 2024 with step -1 the month
        // argument is -1, which becomes December 2023. Day 1 keeps a long month from spilling into
        // the next one.
        calendar.set(monthView.getYear(), monthView.getMonth() - 1 + step, 1);
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH);
        // Landing on the current month selects today; any other month selects day 1.
        int day = year == thisYear && month == thisMonth ? today : 1;
        // month is still 0-based here, so 1 is added both for display and for the callback.
        showMonth(year, month + 1, day);
        // The callback fires without a tap on any date, so the listener sees paging as a date
        // choice and can load that month.
        if (dateClick != null) {
            dateClick.onClickOnDate(year, month + 1, day);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4f) {
            // A release to the left of the press goes to the next month, one to the right to the
            // previous month. Returning true takes the release away from the children, so
            // MonthView does not also treat it as a tap.
            page(event.getX() < downX ? 1 : -1);
            return true;
        }
        // Every other event goes on to the children, so taps still reach MonthView and the page
        // buttons.
        return false;
    }

    public void setDateClick(MonthView.IDateClick dateClick) {
        this.dateClick = dateClick;
        // The same listener is handed to MonthView, so taps and paging report through one
        // callback.
        monthView.setDateClick(dateClick);
    }

    public void setCalendarInfos(List<? extends CalendarInfo> calendarInfos) {
        monthView.setCalendarInfos(calendarInfos);
    }

    private int dp(float value) {
        return DensityUtil.dip2px(getContext(), value);
    }

    @Override
    public int colorRest() {
        return 0xFFE53935;
    }

    @Override
    public int colorWork() {
        return 0xFF212121;
    }

    @Override
    public int colorDesc() {
        return 0xFF757575;
    }

    @Override
    public int colorDecor() {
        return 0xFF43A047;
    }

    @Override
    public int sizeDay() {
        // Sizes are converted from dp to px here, so MonthView uses them directly as pixel values.
        return dp(14);
    }

    @Override
    public int sizeDesc() {
        return dp(8);
    }

    @Override
    public int sizeDecor() {
        return dp(3);
    }

    @Override
    public int colorSelectDay() {
        return Color.WHITE;
    }

    @Override
    public int colorSelectBG() {
        return 0xFF1E88E5;
    }

    @Override
    public int colorToday() {
        return 0xFFFB8C00;
    }

    @Override
    public int dateHeight() {
        return dp(40);
    }

    @Override
    public int colorWeekend() {
        return 0xFFE53935;
    }

    @Override
    public int colorWeekday() {
        // Weekday text and ordinary work-day text share one colour.
        return colorWork();
    }

    @Override
    public int colorMonthView() {
        return 0xFFBDBDBD;
    }

    @Override
    public int colorLine() {
        return 0xFFE0E0E0;
    }

    @Override
    public int smoothMode() {
        return 0;
    }

    @Override
    public int colorTopLine() {
        return colorLine();
    }

    @Override
    public int colorBottomLine() {
        return colorLine();
    }

    @Override
    public int sizeLine() {
        return dp(1);
    }

    @Override
    public int sizeText() {
        // Unlike the other sizes this is not converted from dp, because it goes to
        // TextView.setTextSize, which takes sp.
        return 12;
    }

    @Override
    public int colorWeekView() {
        return 0xFFF5F5F5;
    }
}

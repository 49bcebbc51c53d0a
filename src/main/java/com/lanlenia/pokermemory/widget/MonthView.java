/*
 * Draws one month as a Sunday-first grid whose row count and cell size follow the month and the
 * theme, and turns taps back into day numbers with the same grid arithmetic. year, month and
 * selectDay are set together by setMonth and drive measuring, drawing and hit-testing.
 * calendarInfos is only read while drawing. month is kept 1-12, while DateUtil is called with
 * month - 1.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.lanlenia.pokermemory.dao.CalendarInfo;
import com.lanlenia.pokermemory.i.IDayTheme;
import com.lanlenia.pokermemory.utils.DateUtil;

import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid of weeks starting on Sunday, drawn with an IDayTheme: today has a dot above
 * its number, the selected day a circle, and each date of a CalendarInfo a dot below (done when
 * rest > 0) with its text. A tap on a date selects it and tells IDateClick, with month 1-12.
 */
public class MonthView extends View {

    public interface IDateClick {
        void onClickOnDate(int year, int month, int day);
    }

    private final IDayTheme theme;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int year, month, selectDay;
    private List<? extends CalendarInfo> calendarInfos;
    private IDateClick dateClick;

    public MonthView(Context context, IDayTheme theme) {
        super(context);
        this.theme = theme;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows month (1-12) of year with selectDay selected. */
    public void setMonth(int year, int month, int selectDay) {
        this.year = year;
        this.month = month;
        this.selectDay = selectDay;
        requestLayout();
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setCalendarInfos(List<? extends CalendarInfo> calendarInfos) {
        this.calendarInfos = calendarInfos;
        invalidate();
    }

    public void setDateClick(IDateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** Sunday-first column of day 1. */
    private int firstColumn() {
        // Subtracting 1 turns DateUtil's weekday number into a 0-based column, 0 being Sunday.
        return DateUtil.getFirstDayWeek(year, month - 1) - 1;
    }

    private int rows() {
        // Rounds up the used cells to whole weeks: a 31-day month starting in column 5 fills 36
        // cells, and (5 + 31 + 6) / 7 = 6 rows.
        return (firstColumn() + DateUtil.getMonthDays(year, month - 1) + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken as the parent gives it. Height is exactly rows times the theme's date
        // height, which is why setMonth calls requestLayout.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * theme.dateHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        int cellHeight = theme.dateHeight();
        Calendar today = Calendar.getInstance();
        int days = DateUtil.getMonthDays(year, month - 1);
        for (int day = 1; day <= days; day++) {
            // index counts cells row by row from the top-left, so index / 7 is the row and index %
            // 7 the column.
            int index = firstColumn() + day - 1;
            int column = index % 7;
            float x = (column + 0.5f) * cellWidth;
            // x and y are the cell's centre, and every circle and text below is placed around it.
            float y = (index / 7 + 0.5f) * cellHeight;
            if (day == selectDay) {
                paint.setColor(theme.colorSelectBG());
                canvas.drawCircle(x, y, cellHeight * 0.4f, paint);
                // The selected day's number is drawn on top of the circle in the select colour, in
                // place of the weekend or weekday colour.
                paint.setColor(theme.colorSelectDay());
            } else {
                paint.setColor(column == 0 || column == 6 ? theme.colorWeekend() : theme.colorWeekday());
            }
            paint.setTextSize(theme.sizeDay());
            // Adding a third of the text size lowers the baseline so the number sits about centred
            // on y.
            canvas.drawText(String.valueOf(day), x, y + theme.sizeDay() / 3f, paint);
            // today is read once per draw, so the dot moves to a new day only when the view is
            // redrawn.
            if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month && today.get(Calendar.DAY_OF_MONTH) == day) {
                paint.setColor(theme.colorToday());
                canvas.drawCircle(x, y - theme.sizeDay() * 0.8f, theme.sizeDecor() / 2f, paint);
            }
            CalendarInfo info = find(day);
            if (info != null) {
                paint.setColor(info.rest > 0 ? theme.colorDecor() : theme.colorRest());
                canvas.drawCircle(x, y + theme.sizeDay() * 0.7f, theme.sizeDecor(), paint);
                if (info.info != null) {
                    paint.setColor(theme.colorDesc());
                    paint.setTextSize(theme.sizeDesc());
                    // The description sits near the bottom of the cell, 0.45 of the cell height
                    // below the centre.
                    canvas.drawText(info.info, x, y + cellHeight * 0.45f, paint);
                }
            }
        }
        paint.setColor(theme.colorLine());
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }

    /** The CalendarInfo of day in this month, or null. */
    private CalendarInfo find(int day) {
        if (calendarInfos != null) {
            // A linear search for each day; if a date appears twice, the first match wins.
            for (CalendarInfo info : calendarInfos) {
                if (info.year == year && info.month == month && info.day == day) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reverses onDraw's grid arithmetic: with firstColumn 5, a tap in row 1, column 3
            // gives 7 + 3 - 5 + 1 = day 6.
            int column = (int) (event.getX() / (getWidth() / 7f));
            int day = (int) (event.getY() / theme.dateHeight()) * 7 + column - firstColumn() + 1;
            // Taps past the right edge or on the blank cells before day 1 or after the last day
            // fall outside these checks and are ignored.
            if (column < 7 && day >= 1 && day <= DateUtil.getMonthDays(year, month - 1)) {
                selectDay = day;
                invalidate();
                if (dateClick != null) {
                    dateClick.onClickOnDate(year, month, day);
                }
            }
        }
        // Returning true for every event keeps the gesture with this view, so its ACTION_UP
        // arrives here.
        return true;
    }
}

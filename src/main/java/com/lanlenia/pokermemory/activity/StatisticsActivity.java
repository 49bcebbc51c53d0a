/*
 * Monthly training statistics screen. A circular calendar marks the days that have task records.
 * Tapping a day fills a list header with that day's completion summary and shows the day's records
 * in the list. Records are fetched per month from the task record DAO. refreshData caches the
 * current month's list and fetches again only when the year or month changes.
 */
package com.lanlenia.pokermemory.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.adapter.TaskRecordAdapter;
import com.lanlenia.pokermemory.dao.CalendarInfo;
import com.lanlenia.pokermemory.dao.TaskRecordInfo;
import com.lanlenia.pokermemory.utils.DateUtil;
import com.lanlenia.pokermemory.utils.DensityUtil;
import com.lanlenia.pokermemory.widget.ADCircleCalendarView;
import com.lanlenia.pokermemory.widget.MonthView;

import java.util.Calendar;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    private ADCircleCalendarView circleCalendarView;
    private ListView listView;
    private TextView tvHeaderView;
    private TaskRecordAdapter adapter;
    /**
     * Both start at -1 so the first refreshData call always counts as a month change and stores
     * the real month.
     */
    private int currentMonth = -1;
    private int currentYear = -1;
    private List<? extends CalendarInfo> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statisctics);
        init();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        circleCalendarView = (ADCircleCalendarView) findViewById(R.id.circleMonthView);
        tvHeaderView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvHeaderView.setBackgroundColor(Color.WHITE);
        tvHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        tvHeaderView.setMinHeight(DensityUtil.dip2px(this, 50));
        tvHeaderView.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
        tvHeaderView.setTop(DensityUtil.dip2px(this, 10));
        tvHeaderView.setLayoutParams(params);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        circleCalendarView.setDateClick(new MonthView.IDateClick() {
            @Override
            public void onClickOnDate(int year, int month, int day) {
                refreshData(year, month, day);
            }
        });
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("统计");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get months 1–12. The DAO query and the
        // date matching below use that same form.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        list = GlobalVars.taskRecordInfoDao.getTaskInfoList(year, month);
        circleCalendarView.setCalendarInfos(list);
        // The header is added before setAdapter, which older ListView versions require. Its
        // visibility is then switched per day instead of being removed.
        listView.addHeaderView(tvHeaderView);
        adapter = new TaskRecordAdapter(this);
        listView.setAdapter(adapter);
        refreshData(year, month, day);
    }

    private void refreshData(int year, int month, int day) {
        // Records are queried again only when the month or its year changes. Taps within the
        // loaded month reuse the list.
        if (currentMonth != month || currentYear != year) {
            currentMonth = month;
            currentYear = year;
            list = GlobalVars.taskRecordInfoDao.getTaskInfoList(year, month);
            circleCalendarView.setCalendarInfos(list);
        }
        TaskRecordInfo info = null;
        if (list != null) {
            for (CalendarInfo c : list) {
                // A record matches only on day, month and year together. The cast relies on the
                // DAO returning TaskRecordInfo elements.
                if (c.day == day && c.month == month && c.year == year) {
                    info = (TaskRecordInfo) c;
                    break;
                }
            }
        }
        if (info != null) {
            tvHeaderView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // A day counts as completed when rest is above 0.
            builder.append(info.rest > 0 ? "<font color='green'>已完成</font>" : "<font color='red'>未完成</font>");
            builder.append("当日训练内容");
            builder.append("　读牌：");
            // Each count is red when below its GlobalVars target and green otherwise. The
            // denominators 8 and 1 are fixed text: a read count of 5 shows as "5/8" no matter what
            // the target is.
            builder.append(info.getReadNum() < GlobalVars.readNum ? "<font color='red'>" : "<font color='green'>").append(info.getReadNum()).append("</font>/8");
            builder.append("　联想：");
            builder.append(info.getThinkNum() < GlobalVars.thinkNum ? "<font color='red'>" : "<font color='green'>").append(info.getThinkNum()).append("</font>/1");
            tvHeaderView.setText(Html.fromHtml(builder.toString()));
            adapter.setList(info.getList());
        } else if (DateUtil.isFutureDate(year, month, day) || DateUtil.isBeforeLoginDate(year, month, day)) {//未来日期和登录之前隐藏
            tvHeaderView.setVisibility(View.GONE);
            adapter.setList(null);
        } else {
            // Any other day without a record is a missed day, shown as unfinished with zero
            // counts.
            tvHeaderView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("<font color='red'>未完成</font>");
            builder.append("当日训练内容");
            builder.append("　读牌：");
            builder.append("<font color='red'>0").append("</font>/8");
            builder.append("　联想：");
            builder.append("<font color='red'>0").append("</font>/1");
            tvHeaderView.setText(Html.fromHtml(builder.toString()));
            adapter.setList(null);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Tests the screens reached from the level map: statistics, custom training, the VIP centre, the
 * task record screen and the ad tracker. Each test begins from a settled level map, in which the
 * process has been reset, the server answers fresh and startup's started activities have been
 * cleared. The calendar test writes task records straight into the DAO, then taps day cells whose
 * centres taskDay's companions tapDay and rows compute from the month's first weekday and length.
 * The custom training test sets VIP time on the current user itself and plays a whole round
 * through the read, reset and result screens.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.TaskItemInfo;
import com.lanlenia.pokermemory.dao.TaskRecordInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.DateUtil;
import com.lanlenia.pokermemory.widget.ADCircleCalendarView;
import com.lanlenia.pokermemory.widget.MonthView;
import com.lanlenia.pokermemory.widget.MySlidingDrawer;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.mi.adtracker.MiAdTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Statistics, custom training, the VIP centre, the task record screen and the ad tracker. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    private UnitActivity map;

    @Before
    public void start() throws Exception {
        // After this, started() returns only activities that the test itself causes to start.
        map = AppRunner.settledLevelMap();
    }

    /** A day's task record with reads and links, as the daily tasks store them. */
    private static void taskDay(int year, int month, int day, int reads, int links) {
        // Items go in as reads first and links after, each starting a second after the previous
        // one and lasting 30 seconds.
        TaskRecordInfo record = new TaskRecordInfo();
        // Month and day are zero-padded, so the date reads as year-month-day with two-digit month
        // and day.
        record.setDate(String.format("%d-%02d-%02d", year, month, day));
        for (int i = 0; i < reads + links; i++) {
            TaskItemInfo item = new TaskItemInfo();
            item.setType(i < reads ? TaskItemInfo.TYPE_READ : TaskItemInfo.TYPE_THINK);
            item.setStartTimer(1000L * i);
            item.setDuration(30000L);
            record.addItem(item);
        }
        record.setThinkNum(record.getThinkNum());
        GlobalVars.taskRecordInfoDao.update(record);
    }

    /** A tap on a day of the month shown. */
    private static void tapDay(MonthView month, int day) throws InterruptedException {
        AppRunner.idle(100); // a month with another number of weeks is laid out first
        // getFirstDayWeek takes a zero-based month, hence the month minus 1; its result minus 1 is
        // the cell of day 1. If that cell is 3, then day 10 is at index 3 + 9 = 12, which is
        // column 12 % 7 = 5 and row 12 / 7 = 1.
        int index = DateUtil.getFirstDayWeek(month.getYear(), month.getMonth() - 1) - 1 + day - 1;
        // Each cell's centre is taken as half a cell beyond its column and row edges.
        float x = (index % 7 + 0.5f) * month.getWidth() / 7f;
        float y = (index / 7 + 0.5f) * month.getHeight() / rows(month);
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle(100);
    }

    private static int rows(MonthView month) {
        int first = DateUtil.getFirstDayWeek(month.getYear(), month.getMonth() - 1) - 1;
        // This is the number of week rows, rounded up: a month starting at cell 3 with 31 days
        // needs (3 + 31 + 6) / 7 = 5 rows.
        return (first + DateUtil.getMonthDays(month.getYear(), month.getMonth() - 1) + 6) / 7;
    }

    @Test
    public void theCalendarMarksDaysAndShowsTheTappedDaysSummary() throws Exception {
        // The records go into last month, on day 10 with 8 reads and 1 link, and on day 11 with 2
        // reads and none.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        int year = last.get(Calendar.YEAR), month = last.get(Calendar.MONTH) + 1;
        taskDay(year, month, 10, 8, 1);
        taskDay(year, month, 11, 2, 0);

        // The More button opens a grid whose first entry starts the statistics screen.
        map.findViewById(R.id.funMore).findViewById(R.id.icon).performClick();
        GridView more = (GridView) map.findViewById(R.id.layoutMore);
        more.getAdapter().getView(0, null, more).findViewById(R.id.icon).performClick();
        StatisticsActivity stats = AppRunner.open(AppRunner.started());
        assertEquals("统计", AppRunner.text(stats, R.id.tvTitle));
        ADCircleCalendarView calendar = (ADCircleCalendarView) stats.findViewById(R.id.circleMonthView);
        // The test keeps this one view after paging, and its month follows the calendar's page, as
        // the check after page(-1) shows.
        MonthView days = (MonthView) calendar.getChildAt(2);
        ListView list = (ListView) stats.findViewById(R.id.listView);
        TextView header = (TextView) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);

        calendar.page(-1);
        assertEquals(month, days.getMonth());
        // a dot under each day with a record, and under no other day
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(days.getWidth(), days.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        days.draw(canvas);
        // The legacy canvas shadow records every circle drawn; a cell has a dot when a circle is
        // centred within 1 pixel of the cell's x and lies below its centre.
        org.robolectric.shadows.ShadowLegacyCanvas drawn = org.robolectric.shadow.api.Shadow.extract(canvas);
        for (int day = 9; day <= 12; day++) {
            int index = DateUtil.getFirstDayWeek(year, month - 1) - 1 + day - 1;
            float x = (index % 7 + 0.5f) * days.getWidth() / 7f, y = (index / 7 + 0.5f) * days.getHeight() / rows(days);
            boolean dot = false;
            for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
                dot |= Math.abs(drawn.getDrawnCircle(i).centerX - x) < 1 && drawn.getDrawnCircle(i).centerY > y;
            }
            assertEquals("day " + day, day == 10 || day == 11, dot);
        }
        tapDay(days, 10);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Day 10 reaches both targets, and the list holds the header plus its 9 items.
        assertTrue(header.getText().toString().startsWith("已完成当日训练内容　读牌：8/8　联想：1/1"));
        assertEquals(1 + 9, list.getAdapter().getCount());
        tapDay(days, 11);
        // Day 11 falls short, and the list holds the header plus its 2 items.
        assertTrue(header.getText().toString().startsWith("未完成当日训练内容　读牌：2/8　联想：0/1"));
        assertEquals(1 + 2, list.getAdapter().getCount());
        // a day before registration with nothing done, and a future day, show nothing
        tapDay(days, 12);
        assertEquals(View.GONE, header.getVisibility());
        // the same month a year before holds none of these records, and back again they show
        calendar.page(-11);
        calendar.page(-1);
        calendar.page(12);
        tapDay(days, 10);
        assertTrue(header.getText().toString().startsWith("已完成"));
        // Two pages on from last month is next month, so day 15 lies in the future and the list
        // keeps only its header.
        calendar.page(2);
        tapDay(days, 15);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // the registration day counts at any time of day, and today is no future day
        Calendar today = Calendar.getInstance(), registered = Calendar.getInstance();
        registered.add(Calendar.DATE, -1);
        registered.set(Calendar.HOUR_OF_DAY, 23);
        registered.set(Calendar.MINUTE, 59);
        // The user is registered at 23:59 yesterday.
        GlobalVars.getCurrentUser().setCreateTime(registered.getTimeInMillis());
        boolean sameMonth = registered.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        // The calendar is on next month here: if yesterday is in this month, one page back reaches
        // it; on the first of a month, two pages back reach the month before.
        calendar.page(sameMonth ? -1 : -2);
        tapDay(days, registered.get(Calendar.DAY_OF_MONTH));
        assertTrue(header.getText().toString().startsWith("未完成当日训练内容　读牌：0/8"));
        assertEquals(View.VISIBLE, header.getVisibility());
        // This pages forward again to the current month, where today's cell must show a summary.
        calendar.page(sameMonth ? 0 : 1);
        tapDay(days, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void customTrainingIsForVipsAndRunsFromItsStartPosition() throws Exception {
        View special = map.findViewById(R.id.funSpecial).findViewById(R.id.icon);
        special.performClick();
        Intent toVip = AppRunner.started();
        assertEquals(VIPRechargeActivity.class.getName(), toVip.getComponent().getClassName());
        // Without VIP, the button starts the recharge screen with isSkip set instead of custom
        // training.
        assertTrue(toVip.getBooleanExtra("isSkip", false));

        // a VIP user, set by the test alone
        GlobalVars.getCurrentUser().setVipTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        special.performClick();
        TrainSpecialActivity custom = AppRunner.open(AppRunner.started());
        AppRunner.idle(500);
        MySlidingDrawer drawer = (MySlidingDrawer) custom.findViewById(R.id.slidingDrawer);
        CheckBox image = (CheckBox) custom.findViewById(R.id.cbImage);
        boolean checked = image.isChecked();
        // Touching through the window toggles the checkbox without opening the drawer; a touch on
        // layoutControl then opens it after a second.
        AppRunner.touch(custom, image, image.getWidth() / 2f, false);
        assertEquals(!checked, image.isChecked());
        assertFalse(drawer.isOpened());
        AppRunner.touch(custom, custom.findViewById(R.id.layoutControl), custom.findViewById(R.id.layoutControl).getWidth() / 2f, false);
        AppRunner.idle(1000);
        assertTrue(drawer.isOpened());

        ((SeekBar) custom.findViewById(R.id.seekBarNum)).setProgress(11);
        assertEquals("数量：10张", AppRunner.text(custom, R.id.tvNum));
        GridView places = (GridView) custom.findViewById(R.id.gridView);
        assertEquals(2 + 3, places.getAdapter().getCount());
        // Choosing the third entry and then position 3 fills the place label and the five place
        // names shown below.
        places.getChildAt(2).findViewById(R.id.radionBtn).performClick();
        ((SeekBar) custom.findViewById(R.id.seekBarPos)).setProgress(3);
        assertEquals("大熊卧室[3,8]", AppRunner.text(custom, R.id.tvPosInfo));
        assertEquals("地板,椅架,书桌,台灯,书架", AppRunner.text(custom, R.id.tvPosDes));

        AppRunner.click(custom, R.id.btnStart);
        Intent toRead = AppRunner.started();
        UnitInfo unit = (UnitInfo) toRead.getSerializableExtra("info");
        // The started unit carries the chosen count and start position, and the saved setting
        // holds a single key.
        assertEquals(10, unit.getCount());
        assertEquals(3, unit.getPosStart());
        assertEquals("大熊卧室", GlobalVars.getCurrentUser().getObjectSetting("setting_special").getJSONObject("special").getString("posName"));
        assertEquals(1, GlobalVars.getCurrentUser().getObjectSetting("setting_special").length());

        PokerReadActivity read = AppRunner.open(toRead);
        // Five seconds let the read screen load; its first page shows the first place name and the
        // second page shows the next.
        AppRunner.idle(5000);
        assertEquals("地板", AppRunner.text(read, R.id.tvPos));
        ((android.support.v4.view.ViewPager) read.findViewById(R.id.vPager)).setCurrentItem(1);
        assertEquals("椅架", AppRunner.text(read, R.id.tvPos));
        AppRunner.click(read, R.id.btnOK);
        PokerResetActivity reset = AppRunner.open(AppRunner.started());
        assertEquals("地板", AppRunner.text(reset, R.id.tvPos));
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        // A copy of GlobalVars.answerList sets the order in which cards are touched; after two
        // correct cards the place label moves to the second name.
        List<HookInfo> answer = new java.util.ArrayList<>(GlobalVars.answerList);
        for (int i = 0; i < 2; i++) {
            AppRunner.touchCard(reset, down, answer.get(i), false);
        }
        assertEquals("椅架", AppRunner.text(reset, R.id.tvPos));
        for (int i = 2; i < answer.size(); i++) {
            AppRunner.touchCard(reset, down, answer.get(i), false);
        }
        // Clearing first means that tvRight's start is the only one recorded; the confirm screen's
        // btnOk then starts ResultActivity.
        AppRunner.clearStarted();
        AppRunner.click(reset, R.id.tvRight);
        AppRunner.click(AppRunner.open(AppRunner.started()), R.id.btnOk);
        ResultActivity result = AppRunner.open(AppRunner.started());
        assertEquals("恭喜你通过[定制训练]", AppRunner.text(result, R.id.tvContent));
        RecordInfo record = GlobalVars.recordInfoDao.getSpecialList().get(0);
        // A pass number of -1 is stored for this custom round, and the accuracy is 100 because
        // every card was right.
        assertEquals(-1, record.getPassNum());
        assertEquals(100, record.getAccuracy());

        // Reopening custom training lists the one record just saved.
        ListView records = (ListView) AppRunner.open(new Intent(map, TrainSpecialActivity.class)).findViewById(R.id.listView);
        assertEquals(1, records.getAdapter().getCount());
    }


    @Test
    public void theVipCentreListsGoodsAndPayingStaysUnpaid() throws Exception {
        // The controller is kept so the test can pause and resume the centre after paying.
        org.robolectric.android.controller.ActivityController<VIPRechargeActivity> centre =
                org.robolectric.Robolectric.buildActivity(VIPRechargeActivity.class, new Intent(map, VIPRechargeActivity.class)).setup();
        VIPRechargeActivity vip = centre.get();
        AppRunner.idle(500);
        ListView goods = (ListView) vip.findViewById(R.id.listView);
        assertEquals(3, goods.getAdapter().getCount());
        View first = goods.getChildAt(0);
        assertEquals("1个月", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("￥18", ((TextView) first.findViewById(R.id.tvPrice)).getText().toString());
        TextView former = (TextView) first.findViewById(R.id.tvPriceShow);
        assertEquals("￥24", former.getText().toString());
        assertTrue((former.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The first item shows 18 with a struck-through 24, and the third item hides its former
        // price.
        assertEquals(View.INVISIBLE, goods.getChildAt(2).findViewById(R.id.tvPriceShow).getVisibility());
        assertEquals("￥18", AppRunner.text(vip, R.id.tvMoney));

        // Selecting the second item moves the total to 48 and marks that row as selected.
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        assertEquals("￥48", AppRunner.text(vip, R.id.tvMoney));
        assertTrue(goods.getChildAt(1).isSelected());
        AppRunner.click(vip, R.id.tvPay);
        AppRunner.idle(500);
        assertEquals("支付未开通，未付款", ShadowToast.getTextOfLatestToast());
        AppRunner.clearStarted();
        centre.pause().resume();
        AppRunner.idle(500);
        // After the refused payment and a pause and resume, the user is still not a VIP and
        // nothing has been started.
        assertFalse(GlobalVars.getCurrentUser().isVip());
        assertNull(AppRunner.started());
    }

    @Test
    public void theTaskRecordScreenOpensWithItsLayout() throws Exception {
        TaskRecordActivity screen = AppRunner.open(new Intent(map, TaskRecordActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void theAdTrackerReportsOnlyAfterItsInit() throws Exception {
        // Emptied first, so that the count checked at the end comes from this test's calls only.
        com.mi.adtracker.a.a.payloads.clear();
        // Before init, tracking returns false.
        assertFalse(MiAdTracker.trackShowAd());
        try {
            // An empty channel is refused with an exception carrying this message.
            MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), "");
            throw new AssertionError("an empty channel was taken");
        } catch (Exception e) {
            assertEquals("Illegal context or adChannel", e.getMessage());
        }
        assertTrue(MiAdTracker.trackInit(RuntimeEnvironment.getApplication(), "qnsd"));
        assertTrue(MiAdTracker.trackRequestAd());
        assertTrue(MiAdTracker.trackFetchedAd());
        assertTrue(MiAdTracker.trackShowAd());
        // The count of four matches the four calls that returned true.
        assertEquals(4, com.mi.adtracker.a.a.payloads.size());
    }
}

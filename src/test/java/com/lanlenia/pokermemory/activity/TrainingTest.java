package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.FunctionData;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.widget.FunctionView;
import com.lanlenia.pokermemory.widget.PokerHorizontalViews;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.lanlenia.pokermemory.widget.UnitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level map and the training that starts from it, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private UnitActivity map;

    @Before
    public void start() throws Exception {
        map = AppRunner.startToLevelMap();
        AppRunner.idle(1000);
        AppRunner.clearStarted();
    }

    /** The UnitView the level map binds for the unit at index. */
    private UnitView unitView(int index) {
        ListView list = (ListView) map.findViewById(R.id.listView);
        View row = list.getAdapter().getView(index + 1, null, list);
        UnitView left = (UnitView) row.findViewById(R.id.unitLeft);
        return left.getVisibility() == View.VISIBLE ? left : (UnitView) row.findViewById(R.id.unitRight);
    }

    private static void click(android.app.Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void aLockedUnitIgnoresATapAndAnOpenOneOffersStart() throws Exception {
        unitView(0).findViewById(R.id.head).performClick();
        assertNull(AppRunner.started());

        unitView(16).findViewById(R.id.head).performClick();
        TipInputDialog dialog = AppRunner.open(AppRunner.started());
        assertEquals("体验", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("开始", ((TextView) dialog.findViewById(R.id.btn)).getText().toString());
        click(dialog, R.id.btn);
        Intent read = AppRunner.started();
        assertEquals(PokerReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(16, read.getIntExtra("position", -1));
    }

    @Test
    public void theMoreGridHoldsItsFunctionsWithTheServersCounts() throws Exception {
        FunctionView more = (FunctionView) map.findViewById(R.id.funMore);
        more.findViewById(R.id.icon).performClick();
        GridView grid = (GridView) map.findViewById(R.id.layoutMore);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        int[] types = {FunctionData.TYPE_STATISTICS, FunctionData.TYPE_SCORE, FunctionData.TYPE_POKER, FunctionData.TYPE_POSITION};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], ((FunctionData) grid.getAdapter().getItem(i)).getType());
        }
        // profiles/unread: the places and articles the stand-in's data folder holds
        assertEquals(3, ((FunctionData) grid.getAdapter().getItem(3)).getCount());
        assertEquals(2, ((FunctionView) map.findViewById(R.id.funAsk)).getData().getCount());

        View scores = grid.getAdapter().getView(1, null, grid);
        scores.findViewById(R.id.icon).performClick();
        assertEquals(GradeActivity.class.getName(), AppRunner.started().getComponent().getClassName());
        assertEquals(View.GONE, grid.getVisibility());

        map.findViewById(R.id.ivAvatar).performClick();
        assertEquals(ProfileActivity.class.getName(), AppRunner.started().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOffersTheDownloadAndBackOffersToQuit() throws Exception {
        UnitActivity again = AppRunner.open(new Intent(map, UnitActivity.class));
        AppRunner.idle(1000);
        TipInputDialog update = AppRunner.open(AppRunner.started());
        assertTrue(((TextView) update.findViewById(R.id.tvTitle)).getText().toString().startsWith("版本更新(v1.0 -> v1.1)"));
        click(update, R.id.btnOk);
        AppRunner.idle(1000);
        Intent view = AppRunner.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://downloads.example/app/pokermemory-1.1.apk", view.getDataString());

        again.onBackPressed();
        QuitOutDialog quit = AppRunner.open(AppRunner.started());
        assertFalse(((TextView) quit.findViewById(R.id.tvContent)).getText().toString().isEmpty());
        quit.onScoreClick(null);
        assertEquals("market://details?id=com.lanlenia.pokermemory", AppRunner.started().getDataString());
        quit.onQuitClick(null);
        AppRunner.idle(300);
        assertTrue(quit.isFinishing());
        assertTrue(again.isFinishing());
    }

    /** Memorises the trial unit: the countdown, the pages of the fixed ten cards with their places and tips. */
    private PokerReadActivity memoriseTrial() throws Exception {
        Intent intent = new Intent(map, PokerReadActivity.class).putExtra("position", 16);
        PokerReadActivity read = AppRunner.open(intent);
        assertEquals(View.VISIBLE, read.findViewById(R.id.layoutPrepare).getVisibility());
        AppRunner.idle(5000);
        assertEquals(View.GONE, read.findViewById(R.id.layoutPrepare).getVisibility());
        return read;
    }

    /** Lays the cards of the down strip in the order given, as a user taps them. */
    private static void lay(PokerResetActivity reset, java.util.List<HookInfo> cards) throws Exception {
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        for (HookInfo card : cards) {
            AppRunner.touchCard(reset, down, card, false);
        }
    }

    /** Submits the recall through its confirmation and opens the result. */
    private static ResultActivity submit(PokerResetActivity reset) throws Exception {
        AppRunner.clearStarted();
        click(reset, R.id.tvRight);
        TipInputDialog confirm = AppRunner.open(AppRunner.started());
        click(confirm, R.id.btnOk);
        assertTrue(reset.isFinishing());
        return AppRunner.open(AppRunner.started());
    }

    @Test
    public void theTrialUnitShowsItsTenCardsWithThePlaceAndTips() throws Exception {
        PokerReadActivity read = memoriseTrial();
        assertEquals(GlobalVars.hookInfoDao.getTrainList().size(), GlobalVars.answerList.size());
        assertEquals("红桃10", GlobalVars.answerList.get(0).getHook());
        TextView tvPos = (TextView) read.findViewById(R.id.tvPos);
        assertEquals("走廊", tvPos.getText().toString());
        ViewPager pager = (ViewPager) read.findViewById(R.id.vPager);
        assertEquals(5, pager.getAdapter().getCount());
        PokerHorizontalViews page = (PokerHorizontalViews) pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivPos).getVisibility());
        assertEquals("在走廊里，救护车把一罐红牛撞飞了", ((TextView) page.findViewById(R.id.tvLink)).getText().toString());
        pager.setCurrentItem(1);
        assertEquals("门槛", tvPos.getText().toString());
    }

    @Test
    public void aRightRecallPassesTheUnitAndUnlocksTheNextOne() throws Exception {
        PokerReadActivity read = memoriseTrial();
        click(read, R.id.btnOK);
        Intent toReset = AppRunner.started();
        assertEquals(4, toReset.getIntExtra("type", 0));
        PokerResetActivity reset = AppRunner.open(toReset);
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        assertEquals(52, down.getAdapter().getCount());

        lay(reset, new java.util.ArrayList<>(GlobalVars.answerList));
        assertEquals(42, down.getAdapter().getCount());
        assertEquals(10, GlobalVars.userAnswerList.size());
        ResultActivity result = submit(reset);
        assertEquals("正确率：100%", ((TextView) result.findViewById(R.id.tvAccuracy)).getText().toString());
        assertEquals("恭喜你通过[体验]", ((TextView) result.findViewById(R.id.tvContent)).getText().toString());
        UnitInfo trial = GlobalVars.passList.get(16);
        assertTrue(trial.checkStatus(16));
        assertEquals(3, trial.getStar());
        assertEquals("训练_16", GlobalVars.trainTimeInfoDao.findAll().get(0).getType());

        // the record is saved and, once the server has it, marked sent
        AppRunner.idle(1000);
        assertEquals(1, GlobalVars.recordInfoDao.findAll().size());
        assertTrue(GlobalVars.recordInfoDao.findAllNotSend().isEmpty());

        // back on the level map the unit before it opens with the line animation
        assertTrue(GlobalVars.passList.get(15).checkStatus(UnitInfo.STATUS_LOCK));
        AppRunner.levelMap.pause().resume();
        AppRunner.idle(1000);
        // the user scrolls down to the units just passed
        ((ListView) map.findViewById(R.id.listView)).smoothScrollToPositionFromTop(16, 0, 200);
        AppRunner.idle(1000);
        assertFalse(GlobalVars.passList.get(15).checkStatus(UnitInfo.STATUS_LOCK));
        AppRunner.newProcess();
        GlobalVars.memoryInfoDao.findAll();
        UnitInfo stored = UnitInfo.getUnitInfoList(JsonUtil.GetJSONArray(GlobalVars.memoryInfoDao.memoryMap.get("扑克").getData())).get(15);
        assertFalse(stored.checkStatus(UnitInfo.STATUS_LOCK));
    }
}

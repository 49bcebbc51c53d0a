/*
 * Walks the level map and the training it starts: a tap on a unit opens a dialog, cards are
 * memorised in PokerReadActivity, recalled in PokerResetActivity and scored in ResultActivity, and
 * records, checks and daily tasks follow from there. The map field is set before each test and
 * used by the helpers, which chain together: memoriseTrial waits out the countdown, recallTrial
 * goes on to recall, lay taps cards from the down strip into the up strip, and submit confirms and
 * opens the result. The card state lives in GlobalVars.answerList and userAnswerList, which the
 * screens fill and the tests read. Whether a result persists is checked by AppRunner.newProcess
 * followed by a fresh read of the stored unit list.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.widget.FunctionView;
import com.lanlenia.pokermemory.widget.PokerHorizontalViews;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.lanlenia.pokermemory.widget.PokerVerticalViews;
import com.lanlenia.pokermemory.widget.PokerView;
import com.lanlenia.pokermemory.widget.UnitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level map and the training that starts from it, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * The settled level map, opened again for each test by start(); the helpers read its list and
     * grid.
     */
    private UnitActivity map;

    @Before
    public void start() throws Exception {
        map = AppRunner.settledLevelMap();
    }

    /** The UnitView the level map binds for the unit at index. */
    private UnitView unitView(int index) {
        ListView list = (ListView) map.findViewById(R.id.listView);
        // Position index + 1 holds the unit at index, because the list has one row ahead of the
        // first unit; each row shows its unit in either the left or the right UnitView, whichever
        // is visible.
        View row = list.getAdapter().getView(index + 1, null, list);
        UnitView left = (UnitView) row.findViewById(R.id.unitLeft);
        return left.getVisibility() == View.VISIBLE ? left : (UnitView) row.findViewById(R.id.unitRight);
    }


    private static int iconOf(UnitView unit) {
        // Robolectric's shadow records the resource id a drawable was created from, which tells
        // the lock icon apart from a unit's own icon.
        return shadowOf(((android.widget.ImageView) unit.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLockedUnitIgnoresATapAndAnOpenOneOffersStart() throws Exception {
        // Unit 0 is locked, while unit 16, the trial 体验, is open but not passed, so its stars are
        // hidden.
        assertEquals(R.drawable.icon_lock, iconOf(unitView(0)));
        assertEquals(R.drawable.icon_poker_1, iconOf(unitView(16)));
        assertEquals(View.GONE, unitView(16).findViewById(R.id.layoutStart).getVisibility());
        unitView(0).findViewById(R.id.head).performClick();
        // A tap on a locked unit starts nothing.
        assertNull(AppRunner.started());

        unitView(16).findViewById(R.id.head).performClick();
        TipInputDialog dialog = AppRunner.open(AppRunner.started());
        assertEquals("体验", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("开始", ((TextView) dialog.findViewById(R.id.btn)).getText().toString());
        // 开始 starts memorising, with position 16 in the intent.
        AppRunner.click(dialog, R.id.btn);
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
        // The grid holds four functions, in the order of types.
        assertEquals(4, grid.getAdapter().getCount());
        int[] types = {FunctionData.TYPE_STATISTICS, FunctionData.TYPE_SCORE, FunctionData.TYPE_POKER, FunctionData.TYPE_POSITION};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], ((FunctionData) grid.getAdapter().getItem(i)).getType());
        }
        // profiles/unread: the places and articles the stand-in's data folder holds
        assertEquals(3, ((FunctionData) grid.getAdapter().getItem(3)).getCount());
        // The ask icon's count is 2, matching the two articles the article list shows.
        assertEquals(2, ((FunctionView) map.findViewById(R.id.funAsk)).getData().getCount());

        View scores = grid.getAdapter().getView(1, null, grid);
        // Tapping a grid function starts its screen and folds the grid away.
        scores.findViewById(R.id.icon).performClick();
        assertEquals(GradeActivity.class.getName(), AppRunner.started().getComponent().getClassName());
        assertEquals(View.GONE, grid.getVisibility());

        // the avatar the app picked for the new user, loaded through Glide
        assertNotNull(((android.widget.ImageView) map.findViewById(R.id.ivAvatar)).getDrawable());
        // Tapping the avatar opens the profile.
        map.findViewById(R.id.ivAvatar).performClick();
        assertEquals(ProfileActivity.class.getName(), AppRunner.started().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOffersTheDownloadAndBackOffersToQuit() throws Exception {
        // Opening UnitActivity again runs its version check, and after the idle the update dialog
        // is the last activity started, offering v1.0 to v1.1.
        UnitActivity again = AppRunner.open(new Intent(map, UnitActivity.class));
        AppRunner.idle(1000);
        TipInputDialog update = AppRunner.open(AppRunner.started());
        assertTrue(((TextView) update.findViewById(R.id.tvTitle)).getText().toString().startsWith("版本更新(v1.0 -> v1.1)"));
        // OK starts an ACTION_VIEW intent for the download of the new package.
        AppRunner.click(update, R.id.btnOk);
        AppRunner.idle(1000);
        Intent view = AppRunner.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://downloads.example/app/pokermemory-1.1.apk", view.getDataString());

        // Back on the map asks before quitting, through QuitOutDialog: its score button opens the
        // market details page for the app's package, and quit finishes both the dialog and the
        // map.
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
        // Position 16 is the trial unit.
        Intent intent = new Intent(map, PokerReadActivity.class).putExtra("position", 16);
        PokerReadActivity read = AppRunner.open(intent);
        // layoutPrepare is the countdown shown first, and 5000 ms of idle takes it past, so it is
        // gone.
        assertEquals(View.VISIBLE, read.findViewById(R.id.layoutPrepare).getVisibility());
        AppRunner.idle(5000);
        assertEquals(View.GONE, read.findViewById(R.id.layoutPrepare).getVisibility());
        return read;
    }

    /** Memorises the trial unit and goes on to its recall. */
    private PokerResetActivity recallTrial() throws Exception {
        // OK on the read screen starts the recall screen.
        AppRunner.click(memoriseTrial(), R.id.btnOK);
        return AppRunner.open(AppRunner.started());
    }

    /** Lays the cards of the down strip in the order given, as a user taps them. */
    private static void lay(PokerResetActivity reset, java.util.List<HookInfo> cards) throws Exception {
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        for (HookInfo card : cards) {
            // false is a tap, which lays the card; true is the long touch that only shows it
            // large, as the wrong-recall test checks.
            AppRunner.touchCard(reset, down, card, false);
        }
    }

    /** Submits the recall through its confirmation and opens the result. */
    private static ResultActivity submit(PokerResetActivity reset) throws Exception {
        // Clearing first makes started() return the confirm dialog and not an earlier intent.
        AppRunner.clearStarted();
        AppRunner.click(reset, R.id.tvRight);
        TipInputDialog confirm = AppRunner.open(AppRunner.started());
        AppRunner.click(confirm, R.id.btnOk);
        // Confirming finishes the recall screen before the result opens.
        assertTrue(reset.isFinishing());
        return AppRunner.open(AppRunner.started());
    }

    @Test
    public void theTrialUnitShowsItsTenCardsWithThePlaceAndTips() throws Exception {
        PokerReadActivity read = memoriseTrial();
        // answerList is filled from the train list, with one entry per card.
        assertEquals(GlobalVars.hookInfoDao.getTrainList().size(), GlobalVars.answerList.size());
        assertEquals("红桃10", GlobalVars.answerList.get(0).getHook());
        TextView tvPos = (TextView) read.findViewById(R.id.tvPos);
        assertEquals("走廊", tvPos.getText().toString());
        ViewPager pager = (ViewPager) read.findViewById(R.id.vPager);
        // Ten cards make five pages, two cards to a page; each page carries its place, and paging
        // to page 1 moves tvPos on to the next place.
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
        AppRunner.click(read, R.id.btnOK);
        Intent toReset = AppRunner.started();
        // The recall intent carries type 4 from the trial's read screen.
        assertEquals(4, toReset.getIntExtra("type", 0));
        PokerResetActivity reset = AppRunner.open(toReset);
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        // The down strip starts with all 52 cards; laying the ten answers in order leaves 42 and
        // fills userAnswerList with 10.
        assertEquals(52, down.getAdapter().getCount());

        lay(reset, new java.util.ArrayList<>(GlobalVars.answerList));
        assertEquals(42, down.getAdapter().getCount());
        assertEquals(10, GlobalVars.userAnswerList.size());
        ResultActivity result = submit(reset);
        assertEquals("正确率：100%", ((TextView) result.findViewById(R.id.tvAccuracy)).getText().toString());
        assertEquals("恭喜你通过[体验]", ((TextView) result.findViewById(R.id.tvContent)).getText().toString());
        UnitInfo trial = GlobalVars.passList.get(16);
        assertTrue(trial.checkStatus(16));
        // Full marks give three stars; the pass sets status bit 16 and shows the star row with its
        // third star selected.
        assertEquals(3, trial.getStar());
        UnitView passed = unitView(16);
        assertEquals(View.VISIBLE, passed.findViewById(R.id.layoutStart).getVisibility());
        assertTrue(passed.findViewById(R.id.ivStart3).isSelected());
        // The training time is logged under 训练_ followed by the position.
        assertEquals("训练_16", GlobalVars.trainTimeInfoDao.findAll().get(0).getType());

        AppRunner.clearStarted();
        AppRunner.click(result, R.id.btnShare);
        Intent share = AppRunner.started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share text names the number of cards recalled.
        assertTrue(share.getStringExtra("content").contains("记住了10张扑克牌"));
        AppRunner.click(result, R.id.btnRecord);
        assertEquals(16, AppRunner.started().getIntExtra("position", -1));

        // the record is saved and, once the server has it, marked sent
        AppRunner.idle(1000);
        // After the idle, one record is stored and none is left waiting to be sent.
        assertEquals(1, GlobalVars.recordInfoDao.findAll().size());
        assertTrue(GlobalVars.recordInfoDao.findAllNotSend().isEmpty());

        // back on the level map the unit before it opens with the line animation
        assertTrue(GlobalVars.passList.get(15).checkStatus(UnitInfo.STATUS_LOCK));
        // Pausing and resuming the map lets it pick up the pass.
        AppRunner.levelMap.pause().resume();
        AppRunner.idle(1000);
        // the user scrolls down to the units just passed
        ((ListView) map.findViewById(R.id.listView)).smoothScrollToPositionFromTop(16, 0, 200);
        AppRunner.idle(1000);
        // Once the scroll reaches the passed units, unit 15 is unlocked both in memory and in the
        // stored unit list that a new process reads.
        assertFalse(GlobalVars.passList.get(15).checkStatus(UnitInfo.STATUS_LOCK));
        assertFalse(storedUnitInANewProcess(15).checkStatus(UnitInfo.STATUS_LOCK));
    }

    @Test
    public void passingTheFirstUnitOfTheListIsKept() throws Exception {
        // the recall of all 52 cards is right, as the recall screen hands it to the result
        GlobalVars.answerList = GlobalVars.hookInfoDao.findAll();
        GlobalVars.userAnswerList = new java.util.ArrayList<>(GlobalVars.answerList);
        // Opening ResultActivity directly with position 0, the unit 完成, is enough to score and
        // store the pass, without going through the recall screen.
        ResultActivity result = AppRunner.open(new Intent(map, ResultActivity.class).putExtra("position", 0).putExtra("lastTimer", 50000L));
        assertEquals("恭喜你通过[完成]", AppRunner.text(result, R.id.tvContent));
        // The stored status bit 16 is still set after a new process.
        assertTrue(storedUnitInANewProcess(0).checkStatus(16));
    }

    /** The unit at the position as a new process reads it from the database. */
    private static UnitInfo storedUnitInANewProcess(int position) throws Exception {
        // The new process is started through AppRunner; findAll then loads memoryMap from the
        // database, and the JSON data of the 扑克 entry parses into the unit list.
        AppRunner.newProcess();
        GlobalVars.memoryInfoDao.findAll();
        return UnitInfo.getUnitInfoList(JsonUtil.GetJSONArray(GlobalVars.memoryInfoDao.memoryMap.get("扑克").getData())).get(position);
    }

    @Test
    public void aWrongRecallFailsAndTheCheckShowsTheWrongCards() throws Exception {
        PokerResetActivity reset = recallTrial();
        java.util.List<HookInfo> answer = new java.util.ArrayList<>(GlobalVars.answerList);
        PokerListView up = (PokerListView) reset.findViewById(R.id.pokerListUp);
        PokerListView down = (PokerListView) reset.findViewById(R.id.pokerListDown);
        // the first two cards swapped
        java.util.List<HookInfo> laid = new java.util.ArrayList<>(answer.subList(0, 9));
        // laid starts as answers 0 to 8; moving index 1 to the front gives a1, a0, a2 and so on up
        // to a8.
        laid.add(0, laid.remove(1));
        lay(reset, laid);

        // a long touch shows the big card, a tap lays it
        AppRunner.touchCard(reset, down, answer.get(9), true);
        // The long touch shows a9 as pokerTip without laying it; the tap that follows lays it,
        // making 10.
        assertEquals(answer.get(9).getHook(), ((PokerView) reset.findViewById(R.id.pokerTip)).getData().getHook());
        AppRunner.touchCard(reset, down, answer.get(9), false);
        assertEquals(10, GlobalVars.userAnswerList.size());

        // a laid card offers delete, replace and insert: replace takes it back and leaves its slot
        // for the next card picked
        AppRunner.clearStarted();
        // Tapping a laid card in the up strip opens a choice dialog whose btnNext is 替换.
        AppRunner.touchCard(reset, up, answer.get(2), false);
        TipInputDialog choice = AppRunner.open(AppRunner.started());
        assertEquals("替换", ((TextView) choice.findViewById(R.id.btnNext)).getText().toString());
        AppRunner.click(choice, R.id.btnNext);
        AppRunner.idle(500);
        // Replace returns a2 to the down strip, 42 + 1 = 43, and marks slot 2 as flagPos; the next
        // card tapped fills that slot, and flagPos goes back to -1.
        assertEquals(43, down.getAdapter().getCount());
        assertEquals(2, up.getFlagPos());
        AppRunner.touchCard(reset, down, answer.get(2), false);
        assertEquals(-1, up.getFlagPos());
        assertEquals(answer.get(2).getHook(), GlobalVars.userAnswerList.get(2).getHook());

        // delete takes a laid card back; insert leaves a slot before the tapped card for the next one
        AppRunner.touchCard(reset, up, answer.get(9), false);
        // btnCancel deletes: a9 goes back, leaving 9 laid, and the down strip stays at 43 because
        // a2 left it while a9 came back.
        AppRunner.click(AppRunner.open(AppRunner.started()), R.id.btnCancel);
        AppRunner.idle(500);
        assertEquals(9, GlobalVars.userAnswerList.size());
        assertEquals(43, down.getAdapter().getCount());
        AppRunner.touchCard(reset, up, answer.get(8), false);
        // btnOk inserts: slot 8, before a8, is held open, and a9 tapped next lands at 8, pushing
        // a8 to 9.
        AppRunner.click(AppRunner.open(AppRunner.started()), R.id.btnOk);
        AppRunner.idle(500);
        assertEquals(8, up.getFlagPos());
        AppRunner.touchCard(reset, down, answer.get(9), false);
        assertEquals(answer.get(9).getHook(), GlobalVars.userAnswerList.get(8).getHook());
        assertEquals(answer.get(8).getHook(), GlobalVars.userAnswerList.get(9).getHook());

        ResultActivity result = submit(reset);
        // The final order is a1, a0, a2 to a7, a9, a8, so slots 0, 1, 8 and 9 are wrong and 6 of
        // 10 are right, giving 60%.
        assertEquals("正确率：60%", ((TextView) result.findViewById(R.id.tvAccuracy)).getText().toString());
        assertEquals("很遗憾你没有通过[体验]", ((TextView) result.findViewById(R.id.tvContent)).getText().toString());
        // A 60% recall leaves unit 16 unpassed, and its record stores 60.
        assertFalse(GlobalVars.passList.get(16).checkStatus(16));
        assertEquals(60, GlobalVars.recordInfoDao.findAll().get(0).getAccuracy());

        AppRunner.clearStarted();
        AppRunner.click(result, R.id.btnLookError);
        CheckoutActivity check = AppRunner.open(AppRunner.started());
        PokerListView pairs = (PokerListView) check.findViewById(R.id.pokerList);
        // The check lists one pair per slot, and the error pairs are exactly 0, 1, 8 and 9.
        assertEquals(10, pairs.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            PokerVerticalViews pair = (PokerVerticalViews) pairs.getAdapter().getView(i, null, pairs);
            assertEquals(i < 2 || i > 7, pair.isError());
        }
    }

    /** Recalls 体验 with 黑桃A left out and its slot left empty by 插入, and submits it. */
    private ResultActivity recallWithTheSixthSlotEmpty() throws Exception {
        PokerResetActivity reset = recallTrial();
        java.util.List<HookInfo> answer = new java.util.ArrayList<>(GlobalVars.answerList);
        // 黑桃A, the sixth card, left out; insert before the card after it leaves its slot empty
        assertEquals("黑桃A", answer.get(5).getHook());
        java.util.List<HookInfo> laid = new java.util.ArrayList<>(answer);
        // laid holds the other nine cards: a0 to a4, then a6 to a9.
        laid.remove(5);
        lay(reset, laid);
        AppRunner.clearStarted();
        // Inserting before a6, which sits in slot 5, leaves slot 5 open; nothing fills it, yet
        // userAnswerList counts 10 slots.
        AppRunner.touchCard(reset, (PokerListView) reset.findViewById(R.id.pokerListUp), answer.get(6), false);
        AppRunner.click(AppRunner.open(AppRunner.started()), R.id.btnOk);
        AppRunner.idle(500);
        assertEquals(10, GlobalVars.userAnswerList.size());
        return submit(reset);
    }

    /** Opens the result's 查看错误, where only the empty sixth slot is marked wrong. */
    private static void checkOnlyTheSixthPairIsWrong(ResultActivity result) throws Exception {
        AppRunner.clearStarted();
        AppRunner.click(result, R.id.btnLookError);
        CheckoutActivity check = AppRunner.open(AppRunner.started());
        PokerListView pairs = (PokerListView) check.findViewById(R.id.pokerList);
        for (int i = 0; i < 10; i++) {
            // Only index 5, the empty slot, is flagged.
            assertEquals(i == 5, ((PokerVerticalViews) pairs.getAdapter().getView(i, null, pairs)).isError());
        }
    }

    @Test
    public void aSlotLeftEmptyByInsertCountsAsWrong() throws Exception {
        ResultActivity result = recallWithTheSixthSlotEmpty();
        // 9 of 10 right gives 90%, which does not pass the unit, so unit 15 stays locked.
        assertEquals("正确率：90%", ((TextView) result.findViewById(R.id.tvAccuracy)).getText().toString());
        assertEquals("很遗憾你没有通过[体验]", ((TextView) result.findViewById(R.id.tvContent)).getText().toString());
        assertFalse(GlobalVars.passList.get(16).checkStatus(16));
        assertTrue(GlobalVars.passList.get(15).checkStatus(UnitInfo.STATUS_LOCK));
        checkOnlyTheSixthPairIsWrong(result);
    }

    @Test
    public void theRecordOfARecallWithAnEmptySlotReplaysItsCheck() throws Exception {
        recallWithTheSixthSlotEmpty();
        AppRunner.clearStarted();
        ((FunctionView) map.findViewById(R.id.funMore)).findViewById(R.id.icon).performClick();
        GridView grid = (GridView) map.findViewById(R.id.layoutMore);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.icon).performClick();
        // The records screen is reached through the more grid's scores function, and row 0 is this
        // recall's record.
        ListView records = (ListView) AppRunner.<GradeActivity>open(AppRunner.started()).findViewById(R.id.listView);
        records.performItemClick(null, 0, 0);
        ResultActivity replay = AppRunner.open(AppRunner.started());
        // The replay rebuilds the same 90% and the same empty slot from the stored record.
        assertEquals("正确率：90%", ((TextView) replay.findViewById(R.id.tvAccuracy)).getText().toString());
        checkOnlyTheSixthPairIsWrong(replay);
    }

    /** A record as ResultActivity saves it, for the unit given, or a custom one for null. */
    private static RecordInfo record(UnitInfo unit, int passNum, int accuracy, long createTime) {
        // Both card strings come from the train list, so a replay of any of these records is fully
        // right, whatever accuracy is stored.
        RecordInfo record = new RecordInfo("扑克", passNum, accuracy, HookInfo.getHookListStr(GlobalVars.hookInfoDao.getTrainList()),
                HookInfo.getHookListStr(GlobalVars.hookInfoDao.getTrainList()), 30000, createTime, null);
        // A negative passNum marks a custom record with STATUS_SPECIAL.
        if (passNum < 0) {
            record.addStatus(RecordInfo.STATUS_SPECIAL);
        }
        // The unit is kept in the record's data as its string form.
        record.setData(unit.toString());
        GlobalVars.recordInfoDao.save(record);
        return record;
    }

    @Test
    public void recordsListAllOrOneUnitsAndReplayWithoutSavingAnything() throws Exception {
        UnitInfo custom = new UnitInfo();
        custom.setTitle("定制训练");
        custom.setIcon("icon_special");
        custom.setCount(20);
        custom.setType(5);
        // Three records, for units 16 and 15 and the custom unit, created at 1000, 2000 and 3000.
        record(GlobalVars.passList.get(16), 16, 100, 1000L);
        record(GlobalVars.passList.get(15), 15, 60, 2000L);
        record(custom, -1, 90, 3000L);
        // Bit 16 marks unit 16 as passed, so a tap on it offers the passed unit's choices.
        GlobalVars.passList.get(16).addStatus(16);

        // 统计 on a passed unit: that unit's records
        unitView(16).findViewById(R.id.head).performClick();
        TipInputDialog choice = AppRunner.open(AppRunner.started());
        // btnCancel, 统计, starts GradeActivity for position 16.
        AppRunner.click(choice, R.id.btnCancel);
        Intent one = AppRunner.started();
        assertEquals(16, one.getIntExtra("position", -1));
        org.robolectric.android.controller.ActivityController<GradeActivity> grade =
                org.robolectric.Robolectric.buildActivity(GradeActivity.class, one).setup();
        ListView list = (ListView) grade.get().findViewById(R.id.listView);
        // Only unit 16's record is listed.
        assertEquals(1, list.getAdapter().getCount());

        // a new intent to the same screen lists what it asks for: here every record
        grade.newIntent(new Intent(map, GradeActivity.class));
        list = (ListView) grade.get().findViewById(R.id.listView);
        // An intent without a position lists all three records.
        assertEquals(3, list.getAdapter().getCount());

        // replaying the custom record shows its own unit and saves nothing
        AppRunner.clearStarted();
        // Row 2 is the custom record; it shows 100% although 90 was stored, because both of its
        // card lists match, and it shows its own title, 定制训练.
        list.performItemClick(null, 2, 2);
        ResultActivity replay = AppRunner.open(AppRunner.started());
        assertEquals("正确率：100%", ((TextView) replay.findViewById(R.id.tvAccuracy)).getText().toString());
        assertEquals("恭喜你通过[定制训练]", ((TextView) replay.findViewById(R.id.tvContent)).getText().toString());
        // Replaying row 1 too leaves the count at 3, so replays save nothing.
        list.performItemClick(null, 1, 1);
        AppRunner.open(AppRunner.started());
        assertEquals(3, GlobalVars.recordInfoDao.findAll().size());
    }

    /** Runs one daily task of the type from the level map's task icon, reading every page. */
    private void runTask(int icon, int type) throws Exception {
        map.findViewById(icon).findViewById(R.id.icon).performClick();
        TaskDetailsActivity details = AppRunner.open(AppRunner.started());
        ((android.widget.CheckBox) details.findViewById(R.id.cbImage)).setChecked(true);
        ((android.widget.CheckBox) details.findViewById(R.id.cbLink)).setChecked(true);
        AppRunner.click(details, R.id.btnStart);
        Intent intent = AppRunner.started();
        assertEquals(type, intent.getIntExtra("type", 0));
        // With both boxes checked, the status extra is 1 | 64 = 65.
        assertEquals(1 | 64, intent.getIntExtra("status", 0));
        PokerReadActivity read = AppRunner.open(intent);
        AppRunner.idle(5000);
        ViewPager pager = (ViewPager) read.findViewById(R.id.vPager);
        // 52 cards make 26 pages; jumping to the last page lets OK finish the read screen.
        assertEquals(26, pager.getAdapter().getCount());
        pager.setCurrentItem(25);
        AppRunner.click(read, R.id.btnOK);
        assertTrue(read.isFinishing());
        // Pausing and resuming the map refreshes its task counts and grid.
        AppRunner.levelMap.pause().resume();
    }

    @Test
    public void dailyTasksCountTodaysRunsAndMoveIntoTheMoreGridWhenDone() throws Exception {
        // OK before the last page asks whether to give the task up
        map.findViewById(R.id.funReak).findViewById(R.id.icon).performClick();
        TaskDetailsActivity details = AppRunner.open(AppRunner.started());
        AppRunner.click(details, R.id.btnStart);
        PokerReadActivity early = AppRunner.open(AppRunner.started());
        AppRunner.idle(5000);
        // OK before the last page opens the give-up dialog, and the read screen keeps going.
        AppRunner.click(early, R.id.btnOK);
        TipInputDialog giveUp = AppRunner.open(AppRunner.started());
        assertTrue(((TextView) giveUp.findViewById(R.id.tvShow)).getText().toString().startsWith("您尚未读完所有的牌"));
        assertFalse(early.isFinishing());

        runTask(R.id.funThink, 3);
        // One think run is counted, and its time is logged as 联想.
        assertEquals(1, GlobalVars.todayTaskInfo.getThinkNum());
        assertEquals("联想", GlobalVars.trainTimeInfoDao.findAll().get(0).getType());
        // the grid keeps an even count: a blank first, then the link task
        GridView grid = (GridView) map.findViewById(R.id.layoutMore);
        // The grid holds its 4 functions plus a blank and the think task, making 6.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(FunctionData.TYPE_NONE, ((FunctionData) grid.getAdapter().getItem(0)).getType());
        assertEquals(FunctionData.TYPE_THINK, ((FunctionData) grid.getAdapter().getItem(1)).getType());

        for (int i = 0; i < 8; i++) {
            runTask(R.id.funReak, 1);
        }
        // Eight reading runs are counted.
        assertEquals(8, GlobalVars.todayTaskInfo.getReadNum());
        // 9 = 1 think run + 8 reads, so the run given up at the start is not in today's list.
        assertEquals(9, GlobalVars.taskRecordInfoDao.getTodayTaskInfo().getList().size());
        // The read task takes the blank's place, so the count stays at 6.
        assertEquals(FunctionData.TYPE_READ, ((FunctionData) grid.getAdapter().getItem(0)).getType());
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void theOldHomeScreenOpensItsThreeScreensAndBackTwiceLeaves() throws Exception {
        MainActivity home = AppRunner.open(new Intent(map, MainActivity.class));
        Class<?>[] targets = {TrainBrowseActivity.class, PositionBrowseActivity.class, UnitActivity.class};
        int[] buttons = {R.id.btnPoker, R.id.btnPosition, R.id.btnTrain};
        for (int i = 0; i < 3; i++) {
            // Each of MainActivity's three buttons starts its own screen.
            AppRunner.click(home, buttons[i]);
            assertEquals(targets[i].getName(), AppRunner.started().getComponent().getClassName());
        }
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back press does not finish the screen; the second one does.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}

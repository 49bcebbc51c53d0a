package com.lanlenia.pokermemory.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The schema and the DAOs, on the database the app seeds at its start. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void start() throws Exception {
        // newProcess drops the shared DBHelper and the current user first, so rows written by one
        // test never reach the next.
        AppRunner.startToLevelMap();
    }

    @Test
    public void hooksAreSeededInPositionOrderAndAnUpdateChangesTheRowInPlace() {
        List<HookInfo> hooks = GlobalVars.hookInfoDao.findAll();
        // findAll returns the 52 seeded cards, ordered so that the card at index i has position i,
        // from 0 through 51.
        assertEquals(52, hooks.size());
        for (int i = 0; i < 52; i++) {
            assertEquals(i, hooks.get(i).getPosition());
        }
        HookInfo hook = hooks.get(22);
        hook.setHookName("救护车2");
        // update reports one changed row, and the later findAll still holds 52 rows with the new
        // name at index 22, so the row was rewritten rather than added.
        assertEquals(1, GlobalVars.hookInfoDao.update(hook));
        hooks = GlobalVars.hookInfoDao.findAll();
        assertEquals(52, hooks.size());
        assertEquals("救护车2", hooks.get(22).getHookName());
    }

    @Test
    public void getRandomGivesTheAskedNumberOfDistinctCards() {
        // A count of 6 draws a subset and 52 asks for the whole deck; the set of hooks matches the
        // list's size only when no card repeats.
        for (int count : new int[]{6, 52}) {
            List<HookInfo> cards = GlobalVars.hookInfoDao.getRandom(count, null);
            Set<String> hooks = new HashSet<>();
            for (HookInfo card : cards) {
                hooks.add(card.getHook());
            }
            assertEquals(count, cards.size());
            assertEquals(count, hooks.size());
        }
        // The training list starts at 红桃10 and has 红桃9 tenth, at index 9.
        List<HookInfo> train = GlobalVars.hookInfoDao.getTrainList();
        assertEquals("红桃10", train.get(0).getHook());
        assertEquals("红桃9", train.get(9).getHook());
    }

    @Test
    public void placesComeFromTheAssetsAndACustomPlaceIsSavedAndDeleted() {
        // Three places are seeded from the assets; the first is 大熊卧室, whose 26 positions begin
        // with the five listed.
        List<PositionInfo> places = GlobalVars.positionInfoDao.findAll();
        assertEquals(3, places.size());
        PositionInfo bedroom = places.get(0);
        assertEquals("大熊卧室", bedroom.getHook());
        assertEquals(26, bedroom.getPosArr().length);
        assertEquals(Arrays.asList("走廊", "门槛", "推拉门", "地板", "椅架"), Arrays.asList(bedroom.getPosArr()).subList(0, 5));

        PositionInfo mine = new PositionInfo("_书房", "", "我的书房", "书桌,台灯", "", 1, 4);
        // Storing a new hook through update adds a fourth row, and deleting by that hook brings
        // the count back to three.
        GlobalVars.positionInfoDao.update(mine);
        assertEquals(4, GlobalVars.positionInfoDao.findAll().size());
        GlobalVars.positionInfoDao.delete("_书房");
        assertEquals(3, GlobalVars.positionInfoDao.findAll().size());
    }

    @Test
    public void recordsAndTrainTimesAreStoredAsNotSentUntilMarkedSent() {
        // A record at position 0 with a duration of 42000 is saved flagged as not sent;
        // getRecordListByPos(0) reads it back, and it is the only unsent record.
        RecordInfo record = new RecordInfo("扑克", 0, 100, "[]", "[]", 42000, 1000L, null);
        record.addStatus(RecordInfo.STATUS_NOT_SEND);
        GlobalVars.recordInfoDao.save(record);
        assertEquals(42000, GlobalVars.recordInfoDao.getRecordListByPos(0).get(0).getDuration());
        assertEquals(1, GlobalVars.recordInfoDao.findAllNotSend().size());

        TrainTimeInfo time = new TrainTimeInfo("读牌", 30000, 2000L);
        // No status is added to this train time, yet findAllNotSend finds it after save; clearing
        // STATUS_NOT_SEND and updating empties that list, while the row count stays at one.
        GlobalVars.trainTimeInfoDao.save(time);
        List<TrainTimeInfo> notSent = GlobalVars.trainTimeInfoDao.findAllNotSend();
        assertEquals(1, notSent.size());
        assertEquals("读牌", notSent.get(0).getType());
        time.deleteStatus(TrainTimeInfo.STATUS_NOT_SEND);
        GlobalVars.trainTimeInfoDao.update(time);
        assertTrue(GlobalVars.trainTimeInfoDao.findAllNotSend().isEmpty());
        assertEquals(1, GlobalVars.trainTimeInfoDao.findAll().size());
    }

    @Test
    public void anInsertBySqlLeavesTheDatabaseOpenForTheNextWrite() {
        // insertBySql adds one row, and the save after it adds a second, giving two in all.
        assertTrue(GlobalVars.trainTimeInfoDao.insertBySql(new TrainTimeInfo("读牌", 30000, 2000L)));
        GlobalVars.trainTimeInfoDao.save(new TrainTimeInfo("联想", 20000, 3000L));
        assertEquals(2, GlobalVars.trainTimeInfoDao.findAll().size());
    }

    @Test
    public void aMemoryIsDeletedByItsName() {
        // Deleting by the name 扑克 leaves the memory table empty, so every seeded memory row
        // carries that name.
        GlobalVars.memoryInfoDao.delete("扑克");
        assertTrue(GlobalVars.memoryInfoDao.findAll().isEmpty());
    }

    @Test
    public void theUserIsUpdatedInPlaceAndABlankNicknameBecomesItsDefault() {
        // An empty nickname is stored as 用户 followed by the uid; the sign changes, STATUS_ME stays
        // set, and the single user row is rewritten in place.
        UserInfo me = GlobalVars.userInfoDao.getMyUser();
        me.setSign("天天记牌");
        me.setNickname("");
        assertEquals(1, GlobalVars.userInfoDao.update(me));
        UserInfo stored = GlobalVars.userInfoDao.getMyUser();
        assertEquals(me.getUid(), stored.getUid());
        assertEquals("天天记牌", stored.getSign());
        assertEquals("用户" + me.getUid(), stored.getNickname());
        assertTrue(stored.checkStatus(UserInfo.STATUS_ME));
        assertEquals(1, GlobalVars.userInfoDao.findAll().size());
    }
}

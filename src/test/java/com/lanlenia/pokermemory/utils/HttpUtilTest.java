package com.lanlenia.pokermemory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** HttpUtil through the NoHttp replacement against the stand-in server, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Before
    public void start() throws Exception {
        AppRunner.startToLevelMap();
    }

    /**
     * A null answer is stored as the string "null", so await, which waits for a non-null box,
     * still ends; any other answer is kept as it is.
     */
    private static InterfaceObj into(final AtomicReference<Object> box) {
        return new InterfaceObj() {
            @Override
            public void onComplete(Object object) {
                box.set(object == null ? "null" : object);
            }
        };
    }

    @Test
    public void aRecordAndTheWaitingTrainTimesAreUploadedAndMarkedSent() throws Exception {
        RecordInfo record = new RecordInfo("扑克", 3, 100, "[]", "[]", 42000, 5000L, null);
        record.addStatus(RecordInfo.STATUS_NOT_SEND);
        GlobalVars.recordInfoDao.save(record);
        AtomicReference<Object> answer = new AtomicReference<>();
        HttpUtil.sendRecordData(record, into(answer));
        // The answer is a JSON string whose status is true, and afterwards the saved record at
        // position 3 no longer has its not-sent flag.
        assertTrue(new JSONObject((String) AppRunner.await(answer)).getBoolean("status"));
        assertFalse(GlobalVars.recordInfoDao.getRecordListByPos(3).get(0).checkStatus(RecordInfo.STATUS_NOT_SEND));

        GlobalVars.trainTimeInfoDao.save(new TrainTimeInfo("读牌", 30000, 6000L));
        GlobalVars.trainTimeInfoDao.save(new TrainTimeInfo("联想", 20000, 7000L));
        AtomicReference<Object> batch = new AtomicReference<>();
        // Both waiting train times go up in one call; once it answers, none is left unsent and
        // both rows remain.
        HttpUtil.sendTrainTimeData(into(batch));
        AppRunner.await(batch);
        assertTrue(GlobalVars.trainTimeInfoDao.findAllNotSend().isEmpty());
        assertEquals(2, GlobalVars.trainTimeInfoDao.findAll().size());
    }

    @Test
    public void aNicknameAnotherUserHoldsIsRefused() throws Exception {
        String myName = GlobalVars.getCurrentUser().getUsername();
        AtomicReference<Object> step = new AtomicReference<>();
        // Signing in under another username lets that user take the nickname first.
        HttpUtil.Login("another-device", into(step));
        AppRunner.await(step);
        // The box is emptied before each request, because await returns at once while it still
        // holds the previous answer.
        step.set(null);
        HttpUtil.changeNickname("记忆大师", into(step));
        assertTrue(new JSONObject((String) AppRunner.await(step)).getBoolean("status"));

        step.set(null);
        // Back as the original user, the same nickname request fails with status false and the
        // error 昵称已被使用.
        HttpUtil.Login(myName, into(step));
        AppRunner.await(step);
        step.set(null);
        HttpUtil.changeNickname("记忆大师", into(step));
        JSONObject refused = new JSONObject((String) AppRunner.await(step));
        assertFalse(refused.getBoolean("status"));
        assertEquals("昵称已被使用", refused.getString("error"));
    }
}

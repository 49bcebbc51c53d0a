package com.lanlenia.pokermemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.dao.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Also the README's start command: it prints what the level map shows. */
    @Test
    public void launchSeedsTheDatabaseAndOpensTheLevelMap() throws Exception {
        UnitActivity unit = AppRunner.startToLevelMap();

        System.out.println("Level map: " + ((TextView) unit.findViewById(R.id.tvTitle)).getText()
                + ", signed in as uid " + GlobalVars.getCurrentUser().getUid());
        int open = 0;
        for (UnitInfo info : GlobalVars.passList) {
            boolean locked = info.checkStatus(UnitInfo.STATUS_LOCK);
            System.out.println("  " + info.getTitle() + (locked ? "  locked" : "  open"));
            open += locked ? 0 : 1;
        }
        // the uid is the one the stand-in server gave the device's username at login/register
        assertTrue(GlobalVars.getCurrentUser().getUid() >= 1000);
        assertEquals(GlobalVars.getCurrentUser().getUid(), GlobalVars.userInfoDao.getMyUser().getUid());
        assertTrue(GlobalVars.getCurrentUser().isLogin());
        assertEquals(17, GlobalVars.passList.size());
        assertEquals(1, open);
        assertEquals("体验", GlobalVars.passList.get(16).getTitle());
        assertEquals(false, GlobalVars.passList.get(16).checkStatus(UnitInfo.STATUS_LOCK));
        // one unit a row, between a header and a footer
        assertEquals(17 + 2, ((ListView) unit.findViewById(R.id.listView)).getAdapter().getCount());
    }
}

package com.lanlenia.pokermemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.activity.StartActivity;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.dao.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launchSeedsTheDatabaseAndOpensTheLevelMap() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start.get()).getNextStartedActivity();
        }
        assertNotNull("StartActivity never opened the level map", next);
        assertEquals(UnitActivity.class.getName(), next.getComponent().getClassName());

        UnitActivity unit = Robolectric.buildActivity(UnitActivity.class, next).setup().get();
        System.out.println("Level map: " + ((TextView) unit.findViewById(R.id.tvTitle)).getText());
        int open = 0;
        for (UnitInfo info : GlobalVars.passList) {
            boolean locked = info.checkStatus(UnitInfo.STATUS_LOCK);
            System.out.println("  " + info.getTitle() + (locked ? "  locked" : "  open"));
            open += locked ? 0 : 1;
        }
        assertEquals(17, GlobalVars.passList.size());
        assertEquals(1, open);
        assertEquals("体验", GlobalVars.passList.get(16).getTitle());
        assertEquals(false, GlobalVars.passList.get(16).checkStatus(UnitInfo.STATUS_LOCK));
        assertEquals(52, GlobalVars.hookInfoList.size());
        assertEquals(3, GlobalVars.positionInfoList.size());
        assertNotNull(((ListView) unit.findViewById(R.id.listView)).getAdapter());
    }
}

/*
 * Tests the launch path from StartActivity to the level map. The first test starts against a
 * freshly reset server, prints the unit list and checks the signed-in user, the unit count and
 * their lock states. The second launches with the server stopped, then restarts it and sends a
 * connectivity broadcast. It then checks that the later sign-in kept the avatar chosen offline, on
 * both the level map and the profile screen.
 */
package com.lanlenia.pokermemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.activity.ProfileActivity;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.dao.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric gives each test a new application but keeps static fields, which is why every test
 * begins with an AppRunner call that resets process state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Also the README's start command: it prints what the level map shows. */
    @Test
    public void launchSeedsTheDatabaseAndOpensTheLevelMap() throws Exception {
        // This resets the process, restarts the server with an empty memory and launches, so the
        // user signs in or registers as a new device.
        UnitActivity unit = AppRunner.startToLevelMap();

        System.out.println("Level map: " + ((TextView) unit.findViewById(R.id.tvTitle)).getText()
                + ", signed in as uid " + GlobalVars.getCurrentUser().getUid());
        int open = 0;
        // passList is filled during startup; the loop prints each unit and counts the unlocked
        // ones.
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
        // With exactly one open unit and unit 16 unlocked, the last unit in the list is the only
        // open one.
        assertEquals(1, open);
        assertEquals("体验", GlobalVars.passList.get(16).getTitle());
        assertEquals(false, GlobalVars.passList.get(16).checkStatus(UnitInfo.STATUS_LOCK));
        // one unit a row, between a header and a footer
        assertEquals(17 + 2, ((ListView) unit.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void theSignInWhenTheNetworkReturnsKeepsTheAvatarTheDevicePicked() throws Exception {
        AppRunner.newProcess();
        // With the server stopped before launch, sign-in fails, yet the app still creates a local
        // user with an avatar name and no login.
        AppRunner.serverDown();
        UnitActivity map = AppRunner.launch();
        String avatar = GlobalVars.getCurrentUser().getAvatar();
        assertTrue(avatar.startsWith("avatar_"));
        assertFalse(GlobalVars.getCurrentUser().isLogin());

        AppRunner.serverUp();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's connectivity shadow now reports Wi-Fi as connected; after the broadcast
        // and a second of idling, the user is expected to be logged in.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(1000);
        assertTrue(GlobalVars.getCurrentUser().isLogin());

        // Pausing and resuming makes the level map show the user again, so the avatar check runs
        // against the state after sign-in.
        AppRunner.levelMap.pause().resume();
        AppRunner.idle(500);
        assertEquals(avatar, GlobalVars.getCurrentUser().getAvatar());
        assertNotNull(((ImageView) map.findViewById(R.id.ivAvatar)).getDrawable());
        map.findViewById(R.id.ivAvatar).performClick();
        // Clicking the avatar starts ProfileActivity, which open builds from the recorded intent.
        ProfileActivity profile = AppRunner.open(AppRunner.started());
        AppRunner.idle(500);
        assertNotNull(((ImageView) profile.findViewById(R.id.ivAvatar)).getDrawable());
    }
}

package com.lanlenia.pokermemory;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanlenia.pokermemory.activity.StartActivity;
import com.lanlenia.pokermemory.activity.UnitActivity;

import com.lanlenia.pokermemory.dao.DBHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Runs the app as the launcher does, for tests that begin where a user begins. */
public class AppRunner {

    /** Idles the main looper until the activity has started another one, and returns its intent. */
    public static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        return next;
    }

    /**
     * Robolectric gives each test a new application and data folder but keeps static fields, so
     * the process-wide state is cleared here as a new process would have it.
     */
    public static void newProcess() throws Exception {
        set(DBHelper.class, "dbHelper", null);
        DBHelper.isAdd = false;
        set(GlobalVars.class, "currentUser", null);
        GlobalVars.sdcardCachePath = null;
        MemoryApplication.instance.initCachePath();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** In a new process, StartActivity seeds the database and signs in; the level map it opens is returned. */
    public static UnitActivity startToLevelMap() throws Exception {
        newProcess();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = awaitNextActivity(start);
        return Robolectric.buildActivity(UnitActivity.class, next).setup().get();
    }
}

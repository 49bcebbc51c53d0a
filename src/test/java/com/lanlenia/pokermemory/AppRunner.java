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

import backend.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the app as the launcher does, for tests that begin where a user begins, with the backend's
 * stand-in server on loopback and the app's addresses pointed at it.
 */
public class AppRunner {

    public static final StandInServer server;

    static {
        try {
            server = new StandInServer(0, new File("stubs/backend/data"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        String address = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("pokermemory.base_url", address);
        System.setProperty("pokermemory.wx_userinfo_url", address + "sns/userinfo");
        System.setProperty("pokermemory.download_url", address + "position/");
    }

    /** Idles the main looper until an answer has come into the box, and returns it. */
    public static <T> T await(AtomicReference<T> box) throws InterruptedException {
        for (int i = 0; i < 300 && box.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer came", box.get());
        return box.get();
    }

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

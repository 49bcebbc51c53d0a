package com.lanlenia.pokermemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.pokermemory.activity.StartActivity;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.dao.DBHelper;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.dao.UserInfoDao;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.lanlenia.pokermemory.widget.PokerView;
import com.lanlenia.pokermemory.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the app as the launcher does, for tests that begin where a user begins, with the backend's
 * stand-in server on loopback and the app's addresses pointed at it.
 */
public class AppRunner {

    public static StandInServer server;

    /** The level map that startToLevelMap opened. */
    public static ActivityController<UnitActivity> levelMap;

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

    /** Lets the app run for ms of the main looper's time, with a quarter of it in real time for the server's answers. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Touches a card of a card strip as a finger does, on the part of it that the next card
     * leaves uncovered, scrolling the strip until the card shows; a long touch is held past the
     * long-press time before it lifts.
     */
    public static void touchCard(Activity activity, PokerListView strip, HookInfo wanted, boolean longTouch) throws InterruptedException {
        int step = strip.getChildCount() > 1 ? strip.getChildAt(1).getLeft() - strip.getChildAt(0).getLeft() : strip.getWidth();
        View card = null;
        for (int x = 0, last = -1; card == null && last < strip.getmMaxX(); x += step * 4) {
            last = Math.min(x, strip.getmMaxX());
            strip.scrollTo(last);
            idle(1200);
            for (int i = 0; i < strip.getChildCount(); i++) {
                HookInfo shown = ((PokerView) strip.getChildAt(i).findViewById(R.id.pokerView)).getData();
                if (shown != null && wanted.getHook().equals(shown.getHook())
                        && strip.getChildAt(i).getLeft() >= 0 && strip.getChildAt(i).getLeft() + step <= strip.getWidth()) {
                    card = strip.getChildAt(i);
                }
            }
        }
        assertNotNull(wanted.getHook() + " is not in the strip", card);
        touch(activity, card, Math.min(step, card.getWidth()) / 2f, longTouch);
        idle(400);
    }

    /** A finger's touch on the screen at a point of a view of the activity, as far from its left as given. */
    public static void touch(Activity activity, View view, float fromLeft, boolean longTouch) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + fromLeft, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(longTouch ? 800 : 50);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** The level map once the server's first answers have come and nothing started is pending. */
    public static UnitActivity settledLevelMap() throws Exception {
        UnitActivity map = startToLevelMap();
        idle(1000);
        clearStarted();
        return map;
    }

    /** Presses the gallery (相册) or camera (拍照) button of the picture dialog that is showing. */
    public static void choosePictureSource(String button) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置图像", shadowOf(dialog).getTitle().toString());
        int which = button.equals("相册") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
        assertEquals(button, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        idle(100);
    }

    /**
     * The intent that the WeChat app sends back to the app's WXEntryActivity with an answer, made
     * as the WeChat app makes it for the OpenSDK (command 1 sign-in, 2 a sent message).
     */
    public static Intent weChatAnswer(BaseResp answer, int command) {
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresp?appid=" + GlobalVars.WX_APP_ID;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", com.tencent.mm.opensdk.constants.Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, com.tencent.mm.opensdk.constants.Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", command);
    }

    /** Clicks the view of the activity, which must take the click. */
    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The text that the activity's text view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the view: down and up at its centre. */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Writes a small picture file, as a gallery or camera gives one. */
    public static File picture(File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The activity started last (and not yet taken), or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds, creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        assertNotNull("nothing was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
        // answers to the last test's requests land first, while its database is still open
        idle(500);
        Field helper = DBHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        helper.set(null, null);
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

    /**
     * In a new process, against a stand-in server that knows nothing of other tests, StartActivity
     * seeds the database and signs in; the level map it opens is returned.
     */
    public static UnitActivity startToLevelMap() throws Exception {
        newProcess();
        serverDown();
        serverUp();
        return launch();
    }

    /**
     * As startToLevelMap, on the same server, on a device where the user with this username and
     * uid signed in before.
     */
    public static UnitActivity startToLevelMapAs(String username, int uid) throws Exception {
        newProcess();
        UserInfo me = new UserInfo();
        me.setUid(uid);
        me.setUsername(username);
        me.addStatus(UserInfo.STATUS_ME);
        new UserInfoDao(RuntimeEnvironment.getApplication()).save(me);
        return launch();
    }

    /** Starts the app as the launcher does, in this process, against the server as it is. */
    public static UnitActivity launch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = awaitNextActivity(start);
        levelMap = Robolectric.buildActivity(UnitActivity.class, next).setup();
        return levelMap.get();
    }

    /** Stops the stand-in server, as when the backend can't be reached. */
    public static void serverDown() {
        server.stop();
    }

    /** Starts the stand-in server again on its port, with a fresh memory. */
    public static void serverUp() throws Exception {
        server = new StandInServer(server.getPort(), new File("stubs/backend/data"));
    }
}

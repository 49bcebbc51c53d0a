/*
 * Drives the profile, profile-edit, settings, WeChat-binding, sharing and about screens under
 * Robolectric, checking the device's UserInfo and what the server reports back. serverProfile and
 * passOnTheServer call HttpUtil directly, then wait on an AtomicReference until the callback fills
 * it. signInWithWeChat switches on binding in the settings, replays a successful SendAuth reply
 * into WXEntryActivity, and returns the version dialog that reply opens. It also keeps that
 * activity's controller in entry, so tests can check it finished. One test relaunches the app as a
 * second device by clearing word.db and changing ANDROID_ID, to check that choosing the WeChat
 * copy moves the device onto that account.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Profile, its edits, settings, WeChat binding, about and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private UnitActivity map;

    @Before
    public void start() throws Exception {
        map = AppRunner.settledLevelMap();
    }



    /** The profile of the user the server's session is for. */
    private static JSONObject serverProfile() throws Exception {
        // The callback can run on another thread, so the result is passed through an
        // AtomicReference and AppRunner.await waits until it is set.
        final AtomicReference<Object> box = new AtomicReference<>();
        HttpUtil.getUserInfo(new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                box.set(data);
            }
        });
        return (JSONObject) AppRunner.await(box);
    }

    @Test
    public void theProfileShowsTheUserAndOpensItsScreens() throws Exception {
        map.findViewById(R.id.ivAvatar).performClick();
        ProfileActivity profile = AppRunner.open(AppRunner.started());
        // The idle lets the profile finish loading before its fields are read.
        AppRunner.idle(500);
        assertEquals(GlobalVars.getCurrentUser().getNickname(), AppRunner.text(profile, R.id.tvName));
        // The current user is not a VIP and has no unread messages, so both markers are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.ivVip).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tvUnread).getVisibility());

        // Each label is paired with the activity its row must start.
        Object[][] buttons = {{"设置", SettingActivity.class}, {"会员中心", VIPRechargeActivity.class}, {"秘籍", ArticleListActivity.class},
                {"分享", ShareActivity.class}, {"关于", AboutActivity.class}, {"意见反馈", ChatMessageActivity.class}};
        for (Object[] button : buttons) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            profile.getWindow().getDecorView().findViewsWithText(found, (String) button[0], View.FIND_VIEWS_WITH_TEXT);
            // The click handler sits on the label's parent, and performClick returns true only if
            // a listener ran.
            assertTrue(((View) found.get(0).getParent()).performClick());
            assertEquals(((Class<?>) button[1]).getName(), AppRunner.started().getComponent().getClassName());
        }
        // a VIP user, set by the test alone, sees the end date
        GlobalVars.getCurrentUser().setVipTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2030-01-31").getTime());
        ProfileActivity vip = AppRunner.open(new Intent(map, ProfileActivity.class));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ivVip).getVisibility());
        assertEquals("会员有效期至：2030-01-31", AppRunner.text(vip, R.id.tvVipEnd));
        profile.onEvaluateClick(null);
        // Rating opens the store page for the app's package as the intent's data.
        assertEquals("market://details?id=com.lanlenia.pokermemory", AppRunner.started().getDataString());
        AppRunner.click(profile, R.id.btnEdit);
        assertEquals(ProfileEditActivity.class.getName(), AppRunner.started().getComponent().getClassName());
    }

    @Test
    public void nicknameSignatureGenderAndAvatarAreSavedAndSent() throws Exception {
        // The controller is kept so that pause and resume can make the screen reread the user
        // after the edits.
        ActivityController<ProfileEditActivity> edit = Robolectric.buildActivity(ProfileEditActivity.class, new Intent(map, ProfileEditActivity.class)).setup();

        edit.get().onChangeNicknameClick(null);
        TextChangeActivity nickname = AppRunner.open(AppRunner.started());
        EditText field = (EditText) nickname.findViewById(R.id.editText);
        // A single space is rejected as empty, and a name the server already knows is rejected as
        // taken.
        field.setText(" ");
        AppRunner.click(nickname, R.id.tvRight);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        field.setText("用户123");
        AppRunner.click(nickname, R.id.tvRight);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        field.setText("小记牌小王子");
        // Deleting the first of six characters leaves 记牌小王子, and tvNum follows the edit, showing
        // 5.
        field.getText().delete(0, 1);
        assertEquals("5", AppRunner.text(nickname, R.id.tvNum));
        AppRunner.click(nickname, R.id.tvRight);
        // The idle lets the server accept the name before the screen finishes and the DAO is read.
        AppRunner.idle(500);
        assertTrue(nickname.isFinishing());
        assertEquals("记牌小王子", GlobalVars.userInfoDao.getMyUser().getNickname());

        edit.get().onChangeSignClick(null);
        TextChangeActivity sign = AppRunner.open(AppRunner.started());
        ((EditText) sign.findViewById(R.id.editText)).setText("每天一副牌");
        AppRunner.click(sign, R.id.tvRight);

        edit.get().onChangeGenderClick(null);
        TipInputDialog gender = AppRunner.open(AppRunner.started());
        // The dialog's OK button offers 女, and the server later reports that choice as sex 2.
        assertEquals("女", AppRunner.text(gender, R.id.btnOk));
        AppRunner.click(gender, R.id.btnOk);

        edit.get().onChangeAvatarClick(null);
        SelectAvatarDialog avatars = AppRunner.open(AppRunner.started());
        GridView grid = (GridView) avatars.findViewById(R.id.gridView);
        assertEquals(12, grid.getAdapter().getCount());
        // Grid item 4 stores avatar_5, so the avatar names count from 1.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        AppRunner.idle(500);
        assertEquals("avatar_5", GlobalVars.getCurrentUser().getAvatar());

        // Pausing and resuming makes the edit screen show the new nickname, sign and gender.
        edit.pause().resume();
        assertEquals("记牌小王子", AppRunner.text(edit.get(), R.id.tvName));
        assertEquals("每天一副牌", AppRunner.text(edit.get(), R.id.tvSign));
        assertEquals("女", AppRunner.text(edit.get(), R.id.tvGender));
        UserInfo stored = GlobalVars.userInfoDao.getMyUser();
        assertEquals("每天一副牌", stored.getSign());
        assertEquals("avatar_5", stored.getAvatar());
        // The server's copy must match every edited field, not only the local UserInfo.
        JSONObject server = serverProfile();
        assertEquals("记牌小王子", server.getString("nickname"));
        assertEquals("每天一副牌", server.getString("sign"));
        assertEquals("avatar_5", server.getString("avatar"));
        assertEquals(2, server.getInt("sex"));
    }

    @Test
    public void theReadingDirectionIsSavedOnLeavingAndReadByTheMemoriseScreen() throws Exception {
        SettingActivity settings = AppRunner.open(new Intent(map, SettingActivity.class));
        assertFalse(settings.findViewById(R.id.btnDirection).isSelected());
        // Toggling the direction updates the label at once, and onBackPressed saves it as
        // setting_direction.
        settings.onChangeDirectionClick(null);
        assertTrue(AppRunner.text(settings, R.id.tvDirection).startsWith("读牌方向：从左向右"));
        settings.onBackPressed();
        assertTrue(GlobalVars.userInfoDao.getMyUser().getBooleanSetting("setting_direction"));

        PokerReadActivity read = AppRunner.open(new Intent(map, PokerReadActivity.class).putExtra("position", 16));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) read.findViewById(R.id.vPager);
        // With that setting on, the reading screen opens on its last page.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }

    /** The server learns that this device's user passed the unit. */
    private static void passOnTheServer(int unit) throws Exception {
        // The record marks the given unit of 扑克 as passed for this device's user, so the server
        // holds that progress before WeChat sign-in compares versions.
        com.lanlenia.pokermemory.dao.RecordInfo passed = new com.lanlenia.pokermemory.dao.RecordInfo("扑克", unit, 100, "[]", "[]", 30000, 1000L, null);
        final AtomicReference<Object> sent = new AtomicReference<>();
        HttpUtil.sendRecordData(passed, new InterfaceObj() {
            @Override
            public void onComplete(Object result) {
                sent.set(result);
            }
        });
        AppRunner.await(sent);
    }

    /**
     * Set by signInWithWeChat, so the tests can check that WXEntryActivity finishes after a
     * version is chosen.
     */
    private ActivityController<WXEntryActivity> entry;

    /** Turns on 绑定微信 in the settings and WeChat answers with a code; returns the version choice offered. */
    private SelectVersionDialog signInWithWeChat() throws Exception {
        SettingActivity settings = AppRunner.open(new Intent(map, SettingActivity.class));
        // Turning on binding must select the switch before the WeChat reply arrives.
        settings.onChangeBindWXClick(null);
        assertTrue(settings.findViewById(R.id.btnBindWX).isSelected());
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.errCode = BaseResp.ErrCode.ERR_OK;
        signedIn.code = "code42";
        signedIn.state = "diandi_wx_login";
        // weChatAnswer builds the intent WXEntryActivity receives, carrying the SendAuth reply
        // with its code and state.
        entry = Robolectric.buildActivity(WXEntryActivity.class, AppRunner.weChatAnswer(signedIn, 1)).setup();
        AppRunner.idle(1000);
        // The idle lets the sign-in reach the server; the version dialog it starts is then opened
        // from the last started intent.
        return AppRunner.open(AppRunner.started());
    }

    @Test
    public void weChatSignInBindsTheAccountKeepingTheChosenProgress() throws Exception {
        // this device has passed the trial unit; the WeChat account has nothing yet
        passOnTheServer(16);
        int uid = GlobalVars.getCurrentUser().getUid();

        SelectVersionDialog choice = signInWithWeChat();
        // With only the device holding progress, the dialog recommends the local copy and puts it
        // on the right.
        assertEquals("同时存在两个版本，经过比较建议选择本机版本", AppRunner.text(choice, R.id.tvContent));
        assertTrue(AppRunner.text(choice, R.id.tvRight).startsWith("本机版本\n当前关卡：0"));
        assertTrue(AppRunner.text(choice, R.id.tvLeft).startsWith("微信版本\n当前关卡：0"));
        choice.onSelectClick(choice.findViewById(R.id.tvRight));
        AppRunner.idle(1000);
        assertTrue(entry.get().isFinishing());
        assertEquals("wx", GlobalVars.userInfoDao.getMyUser().getLoginType());
        // Keeping the local copy keeps the device's uid and switches the login type to wx.
        assertEquals(uid, GlobalVars.userInfoDao.getMyUser().getUid());

        SettingActivity again = AppRunner.open(new Intent(map, SettingActivity.class));
        // A freshly opened settings screen shows binding already on.
        assertTrue(again.findViewById(R.id.btnBindWX).isSelected());
    }

    @Test
    public void choosingTheWeChatCopyMovesTheDeviceToThatAccountAndItsProgress() throws Exception {
        // device 1, this one, has passed the units down to 14 and binds WeChat
        passOnTheServer(14);
        int wxUid = GlobalVars.getCurrentUser().getUid();
        SelectVersionDialog first = signInWithWeChat();
        first.onSelectClick(first.findViewById(R.id.tvRight));
        AppRunner.idle(1000);

        // device 2, a new install with an account of its own and the trial passed
        AppRunner.newProcess();
        // Deleting word.db and changing ANDROID_ID makes the relaunch behave as a new install,
        // which gets its own uid.
        RuntimeEnvironment.getApplication().deleteDatabase("word.db");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device2");
        map = AppRunner.launch();
        AppRunner.idle(1000);
        assertNotEquals(wxUid, GlobalVars.getCurrentUser().getUid());
        passOnTheServer(16);

        SelectVersionDialog choice = signInWithWeChat();
        // This time the WeChat copy is the one on the right, showing level 2.
        assertTrue(AppRunner.text(choice, R.id.tvRight).startsWith("微信版本\n当前关卡：2"));
        choice.onSelectClick(choice.findViewById(R.id.tvRight));
        AppRunner.idle(1000);
        assertTrue(entry.get().isFinishing());

        // the device and the server's session are on the WeChat account, with its progress
        assertEquals(wxUid, GlobalVars.getCurrentUser().getUid());
        // The server's session must also be on the WeChat account, not only the local user.
        assertEquals(wxUid, serverProfile().getInt("uid"));
        java.util.List<UnitInfo> units = GlobalVars.passList;
        for (int i = 0; i < units.size(); i++) {
            // Units 14 and on are complete and units below 13 are locked, while unit 13 is
            // neither.
            assertEquals("unit " + i, i >= 14, units.get(i).checkStatus(UnitInfo.STATUS_COMPLETE));
            assertEquals("unit " + i, i < 13, units.get(i).checkStatus(UnitInfo.STATUS_LOCK));
        }
        // and so after a restart
        AppRunner.newProcess();
        assertEquals(wxUid, GlobalVars.userInfoDao.getMyUser().getUid());
        // findAll reloads memoryMap, so the stored 扑克 data is read as it is after the restart.
        GlobalVars.memoryInfoDao.findAll();
        // The stored data must equal the units serialised by getUnitInfoListStr.
        assertEquals(UnitInfo.getUnitInfoListStr(units), GlobalVars.memoryInfoDao.memoryMap.get("扑克").getData());
    }

    @Test
    public void aSharedPlaceIsToldToTheServerAndUnlocks() throws Exception {
        ShareActivity sheet = AppRunner.open(new Intent(map, ShareActivity.class).putExtra("title", "秒记扑克")
                .putExtra("content", "分享").putExtra("type", -1).putExtra("aim", "position").putExtra("aim_id", "p2"));
        // The moments button sends the share and finishes the sheet.
        AppRunner.click(sheet, R.id.btnWeixinCircle);
        assertTrue(sheet.isFinishing());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // The transaction carries the channel, aim and aim id that the sheet was opened with,
        // joined by commas, for WXEntryActivity to report to the server.
        shared.transaction = "wx_circle,position,p2";
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, AppRunner.weChatAnswer(shared, 2)).setup();
        assertTrue(entry.get().isFinishing());
        // The idle lets the share report reach the server before the place list is fetched.
        AppRunner.idle(500);

        final AtomicReference<Object> box = new AtomicReference<>();
        HttpUtil.getPositionList(new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                box.set(data);
            }
        });
        JSONArray places = (JSONArray) AppRunner.await(box);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            // After the share, every server place except 城堡 reports unlock as true.
            assertEquals(place.getString("title"), !"城堡".equals(place.getString("title")), place.getBoolean("unlock"));
        }
    }

    @Test
    public void aboutTellsTheNewerVersionAndOpensItsDownload() throws Exception {
        AboutActivity about = AppRunner.open(new Intent(map, AboutActivity.class));
        AppRunner.idle(500);
        // The title shows the installed version and, in brackets, the newer one the server
        // reports.
        assertEquals("秒记扑克　v1.0(最新版:v1.1)", AppRunner.text(about, R.id.tvName));
        assertEquals("立即下载", AppRunner.text(about, R.id.btnCheck));
        AppRunner.click(about, R.id.btnCheck);
        AppRunner.idle(500);
        // The button opens the newer version's package download as the intent's data.
        assertEquals("https://downloads.example/app/pokermemory-1.1.apk", AppRunner.started().getDataString());
    }
}

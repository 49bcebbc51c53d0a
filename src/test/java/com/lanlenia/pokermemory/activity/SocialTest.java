/*
 * Drives the app's chat, contacts, article and video screens under Robolectric through AppRunner,
 * which opens activities, clicks views, idles the main looper and records the intents that get
 * started. Each test starts from a settled level map, seeds or sends data, and then reads the
 * resulting lists, toasts and intents. Chat lists sit inside a HeaderViewListAdapter whose
 * position 0 is a LoadMoreView, so adapter positions run one ahead of message indexes. The article
 * test switches AppRunner's server off and turns it back on in a finally block, so later tests
 * find it up.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.webkit.WebView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.MessageInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.widget.LoadMoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback chat, contacts, articles and the video unit. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Reads the text of a TextView inside a list row; the cast throws if the id names another kind
     * of view.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Types and sends a message on the chat screen, and waits for the server's answer. */
    private static void send(ChatMessageActivity chat, String content) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.etContent)).setText(content);
        // The 500 ms idle lets the send finish and the list refresh before callers read it; a
        // refused input's toast is also in place by then.
        AppRunner.click(chat, R.id.btnSend);
        AppRunner.idle(500);
    }

    /**
     * The header row makes the list adapter a HeaderViewListAdapter, so the chat's own MyAdapter
     * is unwrapped to read the messages without that row.
     */
    private static List<?> messages(ChatMessageActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        ChatMessageActivity.MyAdapter adapter = (ChatMessageActivity.MyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return adapter.getList();
    }

    @Test
    public void feedbackShowsTheStoredPagesThenSendsAndPagesBack() throws Exception {
        UnitActivity map = AppRunner.settledLevelMap();
        int me = GlobalVars.getCurrentUser().getUid();
        // 25 stored messages, a minute apart, before this chat
        for (int i = 0; i < 25; i++) {
            MessageInfo old = new MessageInfo();
            // Even i are sent by this user to UID_SEC and odd i come back, so the chat stores both
            // sides.
            old.setUidFrom(i % 2 == 0 ? me : UserInfo.UID_SEC);
            old.setUidTo(i % 2 == 0 ? UserInfo.UID_SEC : me);
            old.setContent("旧消息" + i);
            // Each message gets its own negative sid, from -1 for i = 0 down to -25 for i = 24.
            old.setSid(-1 - i);
            old.setCreateTime(1700000000000L + i * 60000L);
            GlobalVars.messageInfoDao.save(old);
        }
        // Page 0 of getMessages holds the 20 newest messages in time order, so its index 19 is i =
        // 24, at 1700000000000 + 1440000, and the page starts at i = 5.
        assertEquals(1700000000000L + 24 * 60000L, GlobalVars.messageInfoDao.getMessages(UserInfo.UID_SEC, 0).get(19).getCreateTime());

        ChatMessageActivity chat = AppRunner.open(new Intent(map, ChatMessageActivity.class));
        AppRunner.idle(500);
        assertEquals("意见反馈", AppRunner.text(chat, R.id.tvTitle));
        // The chat opens on that first page: 20 messages, the oldest shown being 旧消息5.
        assertEquals(20, messages(chat).size());
        assertEquals("旧消息5", ((MessageInfo) messages(chat).get(0)).getContent());

        // blank and too long are refused; a message is sent, stored and shown with its time
        send(chat, "  ");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        // 151 copies of one character, one over the 150 the toast names.
        send(chat, new String(new char[151]).replace('\0', '长'));
        assertEquals("内容不能超过150个字", ShadowToast.getTextOfLatestToast());
        send(chat, "关卡太难了");
        assertEquals(21, messages(chat).size());
        MessageInfo sent = (MessageInfo) messages(chat).get(20);
        assertEquals("关卡太难了", sent.getContent());
        assertEquals(UserInfo.UID_SEC, sent.getUidTo());
        // After a successful send the input box is cleared.
        assertEquals("", ((EditText) chat.findViewById(R.id.etContent)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // Adapter position 21 is message index 20 because the header takes position 0; the new
        // message's row shows its time.
        View row = list.getAdapter().getView(21, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTime).getVisibility());

        // at the top the older stored page comes in front, and then there is no more
        list.setSelection(0);
        AppRunner.idle(100);
        // Firing the scroll listener with IDLE at position 0 loads the older page: the 5 remaining
        // messages, i = 0 to 4, go in front, so 20 + 1 + 5 = 26.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(26, messages(chat).size());
        assertEquals("旧消息0", ((MessageInfo) messages(chat).get(0)).getContent());
        // With no stored messages left, the header reports that there is nothing more to load.
        assertTrue(((LoadMoreView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).isNoMore());
    }

    @Test
    public void theFeedbackAccountSeesItsContactsAndChatsWithThem() throws Exception {
        UnitActivity map = AppRunner.settledLevelMap();
        UserInfo visitor = GlobalVars.getCurrentUser();
        // System.nanoTime makes the second message's text unlike anything sent before, so finding
        // it as the contact's latest content ties that contact to this run.
        String stamp = "第" + System.nanoTime() + "条";
        ChatMessageActivity feedback = AppRunner.open(new Intent(map, ChatMessageActivity.class));
        AppRunner.idle(500);
        send(feedback, "你好");
        send(feedback, stamp);

        // the same app, signed in as the feedback account, gets to contacts from the profile
        map = AppRunner.startToLevelMapAs("feedback", UserInfo.UID_SEC);
        AppRunner.idle(1000);
        // Clearing the recorded intents means started() later returns only what the profile and
        // contacts start.
        AppRunner.clearStarted();
        ProfileActivity profile = AppRunner.open(new Intent(map, ProfileActivity.class));
        AppRunner.idle(500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvUnread).getVisibility());
        // The check is >= 2 rather than == 2, since only this run's two messages are known to be
        // unread.
        assertTrue(Integer.parseInt(AppRunner.text(profile, R.id.tvUnread)) >= 2);
        profile.onFeedbackClick(null);
        ContactActivity contacts = AppRunner.open(AppRunner.started());
        AppRunner.idle(500);
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        // The loop keeps the last row whose uid matches the visitor; -1 survives only if no
        // contact matches.
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            index = ((UserInfo) list.getAdapter().getItem(i)).getUid() == visitor.getUid() ? i : index;
        }
        assertTrue(index >= 0);
        View row = list.getAdapter().getView(index, null, list);
        assertEquals(stamp, text(row, R.id.tvContent));
        assertTrue(Integer.parseInt(text(row, R.id.tvUnread)) >= 2);

        list.performItemClick(row, index, index);
        Intent open = AppRunner.started();
        // The default of true makes this fail if the extra is missing; a contact's chat is opened
        // with feedback false.
        assertFalse(open.getBooleanExtra("feedback", true));
        ChatMessageActivity chat = AppRunner.open(open);
        // a scroll to the top before the peer's profile arrives
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        shadowOf(messages).getOnScrollListener().onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the idle the title shows the peer's nickname and the newest message is the stamp.
        AppRunner.idle(500);
        assertEquals(visitor.getNickname(), AppRunner.text(chat, R.id.tvTitle));
        MessageInfo last = (MessageInfo) messages(chat).get(messages(chat).size() - 1);
        assertEquals(stamp, last.getContent());
        send(chat, "收到，谢谢");
        assertEquals("收到，谢谢", ((MessageInfo) messages(chat).get(messages(chat).size() - 1)).getContent());

        // ＋ opens a chat with a typed user id; a non-number is ignored
        AppRunner.click(contacts, R.id.tvRight);
        TipInputDialog ask = AppRunner.open(AppRunner.started());
        ((EditText) ask.findViewById(R.id.etContent)).setText("abc");
        AppRunner.click(ask, R.id.btnOk);
        // Input that is not a number starts nothing.
        assertNull(AppRunner.started());
        AppRunner.click(contacts, R.id.tvRight);
        ask = AppRunner.open(AppRunner.started());
        ((EditText) ask.findViewById(R.id.etContent)).setText(" " + visitor.getUid() + " ");
        AppRunner.click(ask, R.id.btnOk);
        // Spaces around the id are accepted and the started intent carries the parsed uid; -1 is
        // the default used if the extra is absent.
        assertEquals(visitor.getUid(), AppRunner.started().getIntExtra("uid", -1));
    }

    @Test
    public void articlesListAndOpenOrTellWhenTheServerIsAway() throws Exception {
        UnitActivity map = AppRunner.settledLevelMap();
        // The ask function's icon on the level map opens the article list.
        map.findViewById(R.id.funAsk).findViewById(R.id.icon).performClick();
        ArticleListActivity articles = AppRunner.open(AppRunner.started());
        AppRunner.idle(500);
        ListView list = (ListView) articles.findViewById(R.id.listView);
        // One extra row plus the two articles the server returns, so position 2 is the second
        // article.
        assertEquals(1 + 2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("地点桩的用法", text(row, R.id.tvTitle));
        assertEquals("小怡", text(row, R.id.tvAuthor));
        assertEquals("2026-11-20 09:30:00", text(row, R.id.tvDate));

        list.performItemClick(row, 2, 2);
        WebActivity page = AppRunner.open(AppRunner.started());
        AppRunner.idle(500);
        assertEquals("地点桩的用法", AppRunner.text(page, R.id.tvTitle));
        // The article is loaded into the WebView as HTML data with a base URL, and its markup
        // starts with the title as an h1.
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<h1>地点桩的用法</h1>"));

        // With the server off, opening the list shows the network toast; serverUp in finally
        // brings it back even if an assertion fails.
        AppRunner.serverDown();
        try {
            AppRunner.open(new Intent(map, ArticleListActivity.class));
            AppRunner.idle(1000);
            assertEquals("请查看网络是否正常", ShadowToast.getTextOfLatestToast());
        } finally {
            AppRunner.serverUp();
        }
    }

    @Test
    public void aVideoUnitPlaysItsVideoAndIsMarkedWatched() throws Exception {
        UnitActivity map = AppRunner.settledLevelMap();
        // Unit 16 is switched to the video type in memory before its row is built.
        UnitInfo video = GlobalVars.passList.get(16);
        video.setType(UnitInfo.TYPE_VEDIO);
        ListView units = (ListView) map.findViewById(R.id.listView);
        // Row 17 holds unit 16, since rows run one ahead of units, as in the training tests.
        View row = units.getAdapter().getView(17, null, units);
        row.findViewById(R.id.unitLeft).findViewById(R.id.head).performClick();
        Intent open = AppRunner.started();
        assertEquals(VedioActivity.class.getName(), open.getComponent().getClassName());
        VedioActivity player = AppRunner.open(open);
        assertEquals("体验", AppRunner.text(player, R.id.tvTitle));
        String page = shadowOf((WebView) player.findViewById(R.id.playerView)).getLastLoadData().data;
        // The player page carries the unit's vid in its script.
        assertTrue(page.contains("vid: '" + video.getVid() + "'"));
        // Opening the player sets status bit 16, the same bit a passed unit carries; position 16
        // and bit 16 are separate numbers.
        assertTrue(video.checkStatus(16));
        // findAll reloads memoryMap from the database, so the next line reads what was stored and
        // not the in-memory passList.
        GlobalVars.memoryInfoDao.findAll();
        UnitInfo stored = UnitInfo.getUnitInfoList(com.lanlenia.pokermemory.utils.JsonUtil.GetJSONArray(
                GlobalVars.memoryInfoDao.memoryMap.get("扑克").getData())).get(16);
        assertTrue(stored.checkStatus(16));
    }
}

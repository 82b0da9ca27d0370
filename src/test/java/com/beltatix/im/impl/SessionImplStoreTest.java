/*
 * Exercises SessionImpl's message store in a Robolectric app. Each test saves text beans built by
 * the text helper under its own random user id. It then reads back the per-peer last sessions,
 * unread counts, history pages, recall notices and send states. Times go in as server seconds and
 * come back as milliseconds, so paging bounds are passed as seconds times 1000.
 */
package com.beltatix.im.impl;

import static org.junit.Assert.assertEquals;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKAdvisorSessionsBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKTxtDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The IM SDK's local store (SessionImpl on the SDK's DAOs): sessions, unread counts, read marks, history order, recalls. */
@RunWith(RobolectricTestRunner.class)
public class SessionImplStoreTest {
    private final SessionImpl store = SessionImpl.getInstance(RuntimeEnvironment.getApplication());
    private static final long T = 1514779200L; // 2018-01-01 12:00 (+8), in seconds as the server sends
    /**
     * JUnit builds a new test object for each test method, so each test gets its own
     * eight-character user id and sees none of the rows other tests saved under theirs.
     */
    private final String me = "u" + UUID.randomUUID().toString().substring(0, 8);

    /** A text with a peer: received when from is set, else the user's own (sent) message; times in seconds as the server sends. */
    private IMSDKSessionTxtBean text(String id, String from, String to, long seconds, String fromName) {
        // The first constructor argument is the peer the message goes to; the tests leave it empty
        // with a set from for received messages, and set it with an empty from for sent ones.
        IMSDKSessionTxtBean b = new IMSDKSessionTxtBean(to, "");
        b.setMsg_id(id);
        b.setFrom(from);
        b.setFrom_name(fromName);
        b.setMsg_time(seconds);
        b.setUserID(me);
        // Status 1 is a sent message; a test that needs a waiting send must override it with 0
        // after calling this helper.
        b.setSendStatus(1);
        b.setData(new IMSDKTxtDataBean("t" + id));
        return b;
    }

    /**
     * Keeps list order, so comparing the result checks both which rows a page holds and the order
     * they came in.
     */
    private List<String> ids(List<IMSDKSessionBaseBean> l) {
        List<String> out = new ArrayList<String>();
        for (IMSDKSessionBaseBean b : l) out.add(b.getMsg_id());
        return out;
    }

    @Test
    public void lastSessionPerPeerNewestFirstWithUnreadOfReceivedOnly() {
        store.saveSessionIfNoExist(text("a1", "A", "", T, "A"), me);
        store.saveSessionIfNoExist(text("a2", "A", "", T + 20, "A"), me);
        store.saveSessionIfNoExist(text("b1", "", "B", T + 30, ""), me);
        List<IMSDKAdvisorSessionsBean> out = new ArrayList<IMSDKAdvisorSessionsBean>();
        // Three messages reach two peers, so the count returned is 2, and out is filled in place
        // newest first: B's b1 at T+30 comes before A's a2 at T+20.
        assertEquals(2, store.getLastAdvisorSessionsFromSessionsEx(me, out));
        assertEquals("B", out.get(0).getFriendId());
        assertEquals("b1", out.get(0).getData().getMsg_id());
        // b1 is the user's own message, so B has nothing unread, while A's two received texts give
        // 2, which is also the total over all peers.
        assertEquals(0, out.get(0).getUnReadNum());
        assertEquals("a2", out.get(1).getData().getMsg_id());
        assertEquals(2, out.get(1).getUnReadNum());
        assertEquals(2, store.getAllNoReadNum(me));
    }

    @Test
    public void setIsReadClearsOnlyThatPeer() {
        store.saveSessionIfNoExist(text("a1", "A", "", T, "A"), me);
        store.saveSessionIfNoExist(text("c1", "C", "", T + 10, "C"), me);
        // After A is marked read, only C's one received message is unread, and C heads the list
        // because T+10 is newer than T.
        store.setIsRead(me, "A", "");
        assertEquals(1, store.getAllNoReadNum(me));
        assertEquals("C", store.getLastAdvisorSessionsFromSessions(me).get(0).getFriendId());
        assertEquals(1, store.getLastAdvisorSessionsFromSessions(me).get(0).getUnReadNum());
    }

    @Test
    public void savedProfileNamesThePeerBeforeTheSenderName() {
        // The sender name is a number-like string, and the first check shows it becomes the friend
        // name while no profile is saved.
        IMSDKSessionTxtBean m = text("p1", "P" + me, "", T, "90001");
        store.saveSessionIfNoExist(m, me);
        store.UpdateTempUser(me, m);
        assertEquals("90001", store.getLastAdvisorSessionsFromSessions(me).get(0).getFriendName());
        // A profile saved under the peer id replaces the sender name and adds the image, so a
        // saved profile wins over from_name.
        store.saveUserImg("P" + me, "李顾问", "http://img/p.png");
        IMSDKAdvisorSessionsBean s = store.getLastAdvisorSessionsFromSessions(me).get(0);
        assertEquals("李顾问", s.getFriendName());
        assertEquals("http://img/p.png", s.getUserImg());
    }

    @Test
    public void historyPagesOlderMessagesNewestFirstAndNewerOldestFirst() {
        // Odd i are received from A and even i are sent to A, at T+1 to T+5, so A's history mixes
        // both directions but sorts only by time.
        for (int i = 1; i <= 5; i++) store.saveSessionIfNoExist(text("h" + i, i % 2 == 0 ? "" : "A", i % 2 == 0 ? "A" : "", T + i, "A"), me);
        // X's message shares h2's time but belongs to another peer, so it must appear in neither
        // page.
        store.saveSessionIfNoExist(text("x", "X", "", T + 2, "X"), me); // another peer stays out
        // Descending paging takes rows strictly older than the bound T+4 (so h4 is left out),
        // newest first, capped by the page size "2": h3, h2.
        assertEquals(java.util.Arrays.asList("h3", "h2"), ids(store.getSessionsByTimeAndTopDesc(me, "A", (T + 4) * 1000L, 0, "2")));
        // Ascending paging takes rows strictly newer than T+2 (so h2 is left out), oldest first:
        // h3, h4, h5.
        assertEquals(java.util.Arrays.asList("h3", "h4", "h5"), ids(store.getSessionsByTimeAndTopAsc(me, "A", (T + 2) * 1000L, 1, "10")));
    }

    @Test
    public void sameMsgIdIsStoredOnceAndTicksAreMillis() {
        store.saveSessionIfNoExist(text("d1", "A", "", 1514779260L, "A"), me);
        // A second save with the same msg id is ignored, so A has only d1 and d2, and d1 keeps its
        // first time.
        store.saveSessionIfNoExist(text("d1", "A", "", 1514779999L, "A"), me);
        store.saveSessionIfNoExist(text("d2", "", "A", 1514780000L, ""), me);
        assertEquals(2, store.getSessionsByTimeAndTopDesc(me, "A", Long.MAX_VALUE, 0, "10").size());
        // The last tick is the newest row's time in milliseconds (d2: 1514780000 s × 1000); the
        // last received tick counts only received rows, so it is d1's first-saved time, which
        // proves the duplicate did not overwrite it.
        assertEquals(1514780000000L, store.getLastTick(me));
        assertEquals(1514779260000L, store.getLastReceivedTick(me));
    }

    @Test
    public void recallKeepsTheRowFlaggedWithWhoRecalledIt() {
        store.saveSessionIfNoExist(text("r1", "A", "", T, "A"), me);
        store.saveSessionIfNoExist(text("r2", "", "A", T + 20, ""), me);
        // r1 came from A, so the peer recalled it; r2 was the user's own message; each row stays
        // in history, flagged deleted and carrying a notice text.
        store.msgIsUndoEx(me, "A", "", "r1");
        store.msgIsUndoEx(me, "", "", "r2");
        // A bound of 0 with the ascending read returns A's whole history, oldest first: r1, then
        // r2.
        List<IMSDKSessionBaseBean> l = store.getSessionsByTimeAndTopAsc(me, "A", 0, 1, "10");
        assertEquals(1, l.get(0).getIsDelete());
        assertEquals("对方撤回了一条消息", l.get(0).getInfo());
        assertEquals("你撤回了一条消息", l.get(1).getInfo());
    }

    @Test
    public void loginMarksPendingSendsFailedAndKeepsSentOnes() {
        IMSDKSessionTxtBean pending = text("s1", "", "A", T, "");
        pending.setSendStatus(0);
        store.saveSessionIfNoExist(pending, me);
        store.saveSessionIfNoExist(text("s2", "", "A", T + 20, ""), me);
        // dealMsg turns the waiting send (0) into failed (-1) and leaves the sent one at 1.
        store.dealMsg(me);
        List<IMSDKSessionBaseBean> l = store.getSessionsByTimeAndTopAsc(me, "A", 0, 1, "10");
        assertEquals(-1, l.get(0).getSendStatus());
        assertEquals(1, l.get(1).getSendStatus());
    }

    @Test
    public void anonymousMessagesMoveToTheUserWhoLogsIn() {
        String msg = "an" + me;
        IMSDKSessionTxtBean m = text(msg, "A", "", T, "A");
        // Stored under the anonymous user, as before any login.
        store.saveSessionIfNoExist(m, DBConfig.ANONYMOUS);
        store.UpdateTempUser(DBConfig.ANONYMOUS, m);
        store.copyAnonymousDataToUser(me, "张先生");
        // The copy runs twice, and still only one row results, now owned by me, so repeating the
        // move adds no duplicates.
        store.copyAnonymousDataToUser(me, "张先生");
        List<IMSDKSessionBaseBean> l = store.getSessionsByTimeAndTopAsc(me, "A", 0, 1, "10");
        assertEquals(1, l.size());
        assertEquals(me, l.get(0).getUserID());
        // The friend name set by UpdateTempUser for the anonymous user moves over with the
        // message.
        assertEquals("A", store.getLastAdvisorSessionsFromSessions(me).get(0).getFriendName());
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.MessageCenterActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.fragment.MessageFragment;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J45: the home loads the stand-in's pushed messages (Util/GetMsgList, content.json newsMessages) into the local
 * store unread; Mine → message center lists them, marks them read, and a row opens its Link.
 * Mine's unread count sits beside 消息中心; a finger on a message's title opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J45MessageCenterTest {
    @Test
    public void mineOpensMessageCenterListAndMarksRead() throws Exception {
        MainActivity main = Screen.openHome("201", "北京");
        NewsMessageCenterImpl store = NewsMessageCenterImpl.getInstance(main);
        assertTrue(Screen.waitFor(() -> store.getAllNewsMessageCount() == 2));
        assertEquals(2, store.getUnReadNewsMessageCount());

        Thread.sleep(600);
        android.view.View mine = main.getSupportFragmentManager().findFragmentById(R.id.mineFragment).getView();
        android.view.View entry = mine.findViewById(R.id.layout_mine_message_center);
        android.view.View dot = mine.findViewById(R.id.tv_message_dot);
        android.view.ViewParent up = dot.getParent();
        while (up != null && up != entry) up = up.getParent();
        assertTrue("the unread count is part of the 消息中心 entry", up == entry);
        if (dot.isShown()) { // the home opens on its first tab; where Mine shows, the count is drawn on the entry
            Screen.png(main, "j45-mine");
            android.graphics.Rect in = new android.graphics.Rect();
            entry.getGlobalVisibleRect(in);
            int[] at = new int[2];
            dot.getLocationInWindow(at);
            assertTrue("the unread dot sits on the 消息中心 entry", in.contains(at[0], at[1]) && dot.getWidth() > 0);
        }
        entry.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
        MessageCenterActivity center = Screen.startNext(open);
        Screen.waitFor(() -> Screen.visibleText(center).contains("本周末到店看车享专属礼包。"));
        String text = J47CounselorChatTest.shown(center, "j45-message-center");
        assertTrue(text, text.contains("欢迎使用，祝您购车愉快。") && text.contains("本周末到店看车享专属礼包。"));
        assertEquals(0, store.getUnReadNewsMessageCount());

        ListView rows = ((PullToRefreshListView) center.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        Thread.sleep(600);
        Screen.tap(center, rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.titleTv)); // a finger on the message's title
        Intent link = shadowOf(center).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/h5/promo")); // the newest message (优惠活动) comes first
    }

    @Test
    public void messagePageMadeAgainByTheSystemStillLoads() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment(host.get())).commitNow();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(Screen.waitFor(() -> sent.size() == 2)); // both loads (view made, resumed) told the other screens
        sent.clear();
        host.recreate(); // a rotation: the system makes the page again through its no-argument constructor
        assertTrue(Screen.waitFor(() -> !sent.isEmpty() && "com.mivanix.maiche.action.newmessage".equals(sent.get(0).getAction())));
    }
}

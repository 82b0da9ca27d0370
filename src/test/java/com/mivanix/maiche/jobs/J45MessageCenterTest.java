package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.MessageCenterActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J45: the home loads the stand-in's pushed messages (Util/GetMsgList, content.json newsMessages) into the local
 * store unread; Mine → message center lists them, marks them read, and a row opens its Link.
 */
@RunWith(RobolectricTestRunner.class)
public class J45MessageCenterTest {
    @Test
    public void mineOpensMessageCenterListAndMarksRead() throws Exception {
        MainActivity main = Screen.openHome("201", "北京");
        NewsMessageCenterImpl store = NewsMessageCenterImpl.getInstance(main);
        assertTrue(Screen.waitFor(() -> store.getAllNewsMessageCount() == 2));
        assertEquals(2, store.getUnReadNewsMessageCount());

        Thread.sleep(600);
        main.getSupportFragmentManager().findFragmentById(R.id.mineFragment).getView()
                .findViewById(R.id.layout_mine_message_center).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
        MessageCenterActivity center = Screen.startNext(open);
        Screen.waitFor(() -> Screen.visibleText(center).contains("本周末到店看车享专属礼包。"));
        String text = J47CounselorChatTest.shown(center, "j45-message-center");
        assertTrue(text, text.contains("欢迎使用，祝您购车愉快。") && text.contains("本周末到店看车享专属礼包。"));
        assertEquals(0, store.getUnReadNewsMessageCount());

        ListView rows = ((PullToRefreshListView) center.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        Thread.sleep(600);
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tempLayout).performClick();
        Intent link = shadowOf(center).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/h5/promo")); // the newest message (优惠活动) comes first
    }
}

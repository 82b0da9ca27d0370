/*
 * Signs in, loads the base config and waits until at least one city supports the lottery, then
 * opens the use-car hub, whose lottery card shows only its title and add entry. The add form is
 * submitted first without a code and must stay open with a toast; with a 13-digit code it closes
 * and shows the success toast. The hub from before then lists the applicant; the card is scrolled
 * fully into the window and shows a no-win result for that code. The card's content then opens
 * LotteryListActivity, which shows the same result.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.AddUserLotteryActivity;
import com.mivanix.maiche.activity.LotteryListActivity;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * J51 licence-plate lottery: the use-car hub's lottery card starts with its add page; an applicant without a code is refused,
 * one is added for the default lottery city, the card, scrolled onto the screen, then shows the latest draw's result and leads to the applicant list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J51PlateLotteryTest {

    @Test
    public void addApplicantThenSeeResult() throws Exception {
        StandIns.logIn("13900000051");
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start: base config with the city dictionary
        // getCityBySupportLottery must be non-empty before the hub opens, because the add page
        // fills in its city from this data.
        assertTrue(Screen.waitFor(() -> !CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getCityBySupportLottery().isEmpty()));
        Activity hub = Screen.openUri("maiche://showusecar");
        View card = hub.findViewById(R.id.view_lottery);
        // The add prompt appearing on the card means the hub has loaded with no applicant yet.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains(hub.getString(R.string.lottery_add_text))));
        assertTrue(Screen.visibleText(hub).contains(hub.getString(R.string.lottery_title)));

        card.findViewById(R.id.add_layout).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AddUserLotteryActivity.class.getName(), next.getComponent().getClassName());
        Activity add = Screen.startNext(next);
        assertTrue(Screen.visibleText(add).contains("北京"));
        ((EditText) add.findViewById(R.id.add_user_lottery_name)).setText("张三");
        add.findViewById(R.id.add_user_lottery_btn).performClick(); // no code yet: refused, the form stays
        // The toast is polled for, not read at once, since the refusal may appear after the click
        // returns.
        assertTrue(Screen.waitFor(() -> "请输入申请编码".equals(Screen.toastText())));
        assertTrue(!add.isFinishing());
        ((EditText) add.findViewById(R.id.add_user_lottery_code)).setText("1234567890123");
        add.findViewById(R.id.add_user_lottery_btn).performClick();
        // Finishing marks a successful add; the success toast is compared only after that.
        assertTrue(Screen.waitFor(add::isFinishing));
        assertEquals(add.getString(R.string.add_user_lovecar_success), Screen.toastText());

        // The running hub must refresh to show the city and the applicant's name.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains("北京 张三")));
        ScrollView scroll = ((PullToRefreshScrollView) hub.findViewById(R.id.pullToRefreshScrollView)).getRefreshableView();
        // Scrolling to the card's bottom edge brings the whole card into view; the screenshot is
        // taken after the scroll.
        scroll.scrollTo(0, card.getBottom());
        Screen.png(hub, "j51-hub");
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The card's top must be at or below the window top, and its bottom within the decor
        // view's height.
        assertTrue(at[1] >= 0 && at[1] + card.getHeight() <= hub.getWindow().getDecorView().getHeight());
        // Calendar.MONTH counts from 0, hence +1; in January `last` wraps to 12. In March, for
        // example, month is 3 and last is 2, so either "[ 3月未中签 ]" or "[ 2月未中签 ]" is accepted.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1, last = month == 1 ? 12 : month - 1; // a draw already held
        String text = Screen.visibleText(hub);
        assertTrue(text, (text.contains("[ " + month + "月未中签 ]") || text.contains("[ " + last + "月未中签 ]")) && text.contains("很遗憾，编码1234567890123未中签"));

        // A separate click target from add_layout: content_layout leads to the applicant list.
        card.findViewById(R.id.content_layout).performClick(); // the card's applicant leads to the list
        next = shadowOf(hub).getNextStartedActivity();
        assertEquals(LotteryListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Screen.startNext(next);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(list).contains("很遗憾，编码1234567890123未中签")));
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

/**
 * J51 licence-plate lottery: the applicant list (opened as the lottery card's pager does: an explicit intent) starts empty,
 * an applicant is added for the default lottery city and then listed with this month's result.
 */
@RunWith(RobolectricTestRunner.class)
public class J51PlateLotteryTest {

    @Test
    public void addApplicantThenSeeResult() throws Exception {
        StandIns.logIn("13900000051");
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start: base config with the city dictionary
        assertTrue(Screen.waitFor(() -> !CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getCityBySupportLottery().isEmpty()));
        Activity list = Screen.startNext(new Intent(RuntimeEnvironment.getApplication(), LotteryListActivity.class));
        assertTrue(Screen.waitFor(() -> list.findViewById(R.id.layout_lotterylist_nodata).getVisibility() == View.VISIBLE));

        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        list.findViewById(R.id.layout_lotterylist_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddUserLotteryActivity.class.getName(), next.getComponent().getClassName());
        Activity add = Screen.startNext(next);
        assertTrue(Screen.visibleText(add).contains("北京"));
        ((EditText) add.findViewById(R.id.add_user_lottery_code)).setText("1234567890123");
        ((EditText) add.findViewById(R.id.add_user_lottery_name)).setText("张三");
        add.findViewById(R.id.add_user_lottery_btn).performClick();
        assertTrue(Screen.waitFor(add::isFinishing));
        assertEquals(add.getString(R.string.add_user_lovecar_success), Screen.toastText());

        assertTrue(Screen.waitFor(() -> Screen.visibleText(list).contains("北京 张三")));
        String text = Screen.visibleText(list);
        assertTrue(text, text.contains("月未中签 ]") && text.contains("很遗憾，编码1234567890123未中签"));
    }
}

/*
 * Exercises LotteryListAdapter rows inside a real LotteryListActivity, and the
 * AddUserLotteryActivity form. openList builds a fresh activity and adapter for every test. row()
 * has the adapter build the view for a position under the activity's pull-to-refresh view, and
 * text() reads one TextView from that row. The start-buying test registers this object on the
 * EventBus only around its click, so onChooseCar records what is posted under
 * OrderListGoToChooseCar. The delete and submit paths sign in through StandIns.logIn first, except
 * the test that checks the signed-out refusal.
 */
package com.mivanix.maiche.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.AddUserLotteryActivity;
import com.mivanix.maiche.activity.LotteryListActivity;
import com.mivanix.maiche.bean.LotteryBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plate-lottery rules of the applicant list (result texts, "start buying", delete) and of the add screen (default city, picked city, refusals). */
@RunWith(RobolectricTestRunner.class)
public class LotteryRulesTest {
    /**
     * Both fields are rebuilt in openList for every test, so no rows or listeners carry over
     * between tests.
     */
    private LotteryListActivity list;
    private LotteryListAdapter adapter;
    /**
     * Stays null unless the start-buying event reaches onChooseCar.
     */
    private String chooseCarPosted;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(LotteryListActivity.class).setup().get();
        adapter = new LotteryListAdapter(list, list);
    }

    /**
     * Every applicant has the same name, city and lottery date, so only the code and status vary.
     * The "3月" in the result texts is the month of that date.
     */
    private static LotteryBean applicant(String code, String status) {
        LotteryBean b = new LotteryBean();
        b.setApplicationCode(code);
        b.setApplicationName("李四");
        b.setCityName("北京");
        b.setStatus(status);
        b.setLotteryDate("2018/03/26 10:00:00");
        return b;
    }

    private View row(int position) {
        // Passing null as convertView makes the adapter inflate a new row on each call.
        return adapter.getView(position, null, (ViewGroup) list.findViewById(R.id.pullToRefresh_view));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Subscriber(tag = "OrderListGoToChooseCar")
    public void onChooseCar(String s) {
        chooseCarPosted = s;
    }

    @Test
    public void winnerCanStartBuying() {
        adapter.setDatas(new ArrayList<LotteryBean>(Arrays.asList(applicant("111", "1"))));
        View row = row(0);
        // Status "1" is a win. The date's month gives "3月", the code goes into the description
        // line, and the city and name are joined by one space.
        assertEquals("[ 恭喜您 3月中签 ]", text(row, R.id.item_lottery_info_textView));
        assertEquals("编码111中签", text(row, R.id.item_lottery_des_textView));
        assertEquals("北京 李四", text(row, R.id.item_lottery_name_textView));
        View start = row.findViewById(R.id.item_lottery_start_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        EventBus.getDefault().register(this);
        try {
            start.performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(list.isFinishing());
        // Starting to buy finishes the list screen and posts an empty string to the choose-car
        // tag.
        assertEquals("", chooseCarPosted);
    }

    @Test
    public void anyOtherStatusIsNotWon() {
        adapter.setDatas(new ArrayList<LotteryBean>(Arrays.asList(applicant("222", "2"))));
        View row = row(0);
        // Status "2" gets the not-won wording and no start button. Only "2" is checked here.
        assertEquals("[ 3月未中签 ]", text(row, R.id.item_lottery_info_textView));
        assertEquals("很遗憾，编码222未中签", text(row, R.id.item_lottery_des_textView));
        assertEquals(View.GONE, row.findViewById(R.id.item_lottery_start_btn).getVisibility());
    }

    @Test
    public void deleteRemovesTheLastRowWithThatCode() throws Exception {
        StandIns.logIn("13900000151");
        // Rows 0 and 2 share code 333.
        List<LotteryBean> rows = new ArrayList<LotteryBean>(Arrays.asList(applicant("333", "0"), applicant("444", "0"), applicant("333", "1")));
        adapter.setDatas(rows);
        row(0).findViewById(R.id.item_lottery_delete_btn).performClick();
        // Deleting from row 0 removes index 2, the last row with code 333. That leaves the first
        // 333 (status "0") followed by 444, which the next two asserts check.
        assertTrue(Screen.waitFor(() -> rows.size() == 2));
        assertEquals("0", rows.get(0).getStatus());
        assertEquals("444", rows.get(1).getApplicationCode());
    }

    @Test
    public void deleteWhenSignedOutKeepsRowsAndAsksToSignIn() throws Exception {
        List<LotteryBean> rows = new ArrayList<LotteryBean>(Arrays.asList(applicant("555", "0")));
        adapter.setDatas(rows);
        row(0).findViewById(R.id.item_lottery_delete_btn).performClick();
        // No sign-in here, so the delete request is refused with the relogin toast and the list
        // keeps its only row.
        assertTrue(Screen.waitFor(() -> Screen.toastText() != null));
        assertEquals("您的登录信息有误，请重新登录", Screen.toastText());
        assertEquals(1, rows.size());
    }

    @Test
    public void addScreenDefaultsToALotteryCityAndTakesThePickedOne() throws Exception {
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start: the city dictionary
        // The add screen picks its default from the cities that support lottery, so the test waits
        // until that list is non-empty.
        assertTrue(Screen.waitFor(() -> !CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getCityBySupportLottery().isEmpty()));
        PreferenceTool.put("CITY_ID", "2401"); // 上海 has no lottery
        PreferenceTool.commit();
        org.robolectric.android.controller.ActivityController<AddUserLotteryActivity> c = Robolectric.buildActivity(AddUserLotteryActivity.class).setup();
        AddUserLotteryActivity add = c.get();
        TextView city = add.findViewById(R.id.add_user_lottery_city);
        // 上海 is not a lottery city, so the screen falls back to 北京.
        assertEquals("北京", city.getText().toString());
        add.findViewById(R.id.add_user_lottery_city_layout).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        // Tapping the city row starts a picker for a result, with type 4 and the current city 201
        // marked as checked.
        assertEquals(4, pick.getIntExtra("type", -1));
        assertEquals("201", pick.getStringExtra("checkCityId"));
        // Returning checkLotteryCityId 3501 updates the shown city to 广州 directly from the result.
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("checkLotteryCityId", "3501"));
        assertEquals("广州", city.getText().toString());

        StandIns.logIn("13900000152");
        ((EditText) add.findViewById(R.id.add_user_lottery_code)).setText("999");
        // Clears earlier toasts so the wait below reacts only to the one from this submit.
        org.robolectric.shadows.ShadowToast.reset();
        add.findViewById(R.id.add_user_lottery_btn).performClick();
        assertTrue(Screen.waitFor(() -> Screen.toastText() != null));
        assertEquals(add.getString(R.string.add_user_lovecar_success), Screen.toastText());
        // A successful add shows the success string and closes the form.
        assertTrue(add.isFinishing());
    }
}

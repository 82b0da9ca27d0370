package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.TrafficViolationAddActivity;
import com.mivanix.maiche.activity.TrafficViolationListActivity;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J50 traffic violations: a signed-in owner adds a car on maiche://showtrafficviolation, sees its untreated count and fines, opens its records; the hub card shows it. */
@RunWith(RobolectricTestRunner.class)
public class J50TrafficViolationTest {

    @Test
    public void addCarThenSeeItsViolations() throws Exception {
        StandIns.logIn("13900000050");
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start: base config with the city dictionary
        assertTrue(Screen.waitFor(() -> CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getDefaultQueryViolation("201") != null));
        Activity list = Screen.openUri("maiche://showtrafficviolation");
        assertTrue(Screen.waitFor(() -> list.findViewById(R.id.layout_traffic_violation_car_nodata).getVisibility() == View.VISIBLE));

        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        list.findViewById(R.id.layout_traffic_violation_car_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TrafficViolationAddActivity.class.getName(), next.getComponent().getClassName());
        Activity add = Screen.startNext(next);
        assertTrue(Screen.visibleText(add).contains("北京"));
        ((EditText) add.findViewById(R.id.traffic_violation_edit_platenumber)).setText("京a12345");
        Thread.sleep(600);
        add.findViewById(R.id.traffic_violation_edit_save).performClick();
        assertTrue(Screen.waitFor(add::isFinishing));

        ListView cars = list.findViewById(R.id.lv_teaffic_violation_car);
        assertTrue(Screen.waitFor(() -> cars.getVisibility() == View.VISIBLE && cars.getChildCount() == 1));
        String row = Screen.visibleText(list);
        assertTrue(row, row.contains("京A12345") && row.contains("[ 2条 ]") && row.contains("共扣3分") && row.contains("罚款300元"));

        cars.getChildAt(0).findViewById(R.id.layout_traffic_violation_car_item).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(TrafficViolationListActivity.class.getName(), next.getComponent().getClassName());
        Activity records = Screen.startNext(next);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(records).contains("机动车违反禁止标线指示")));
        String text = Screen.visibleText(records);
        assertTrue(text, text.contains("京A12345") && text.contains("机动车违反规定停放") && text.contains("驾驶机动车违反道路交通信号灯通行"));

        Activity hub = Screen.openUri("maiche://showusecar"); // the hub's violation card shows the same car
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains("京A12345")));
        assertTrue(Screen.visibleText(hub).contains("共扣3分    罚款300元"));
    }
}

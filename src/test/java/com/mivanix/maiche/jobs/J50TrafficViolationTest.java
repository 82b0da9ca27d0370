/*
 * Follows one signed-in owner through the violation screens. It loads the base config, waits until
 * city 201 has a default violation query, opens the car list by deep link and expects its empty
 * layout. A plate typed in lower case must then appear upper-cased, with two untreated records, 3
 * points and 300 yuan, in the list row, the records screen and the use-car hub's card. The list
 * and hub activities stay running for the whole test, so later changes are read back from them.
 * After the plate is edited from the hub, a second car is added for 广州, which is refused until its
 * frame-number field is filled.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.TrafficViolationAddActivity;
import com.mivanix.maiche.activity.TrafficViolationEditActivity;
import com.mivanix.maiche.activity.TrafficViolationListActivity;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** J50 traffic violations: a signed-in owner adds a car on maiche://showtrafficviolation, sees its untreated count and fines, opens its records; the hub card shows it, and the plate edited from there; a car for 广州 needs its frame number. */
@RunWith(RobolectricTestRunner.class)
public class J50TrafficViolationTest {

    @Test
    public void addCarThenSeeItsViolations() throws Exception {
        StandIns.logIn("13900000050");
        // updateConfig completes later, so the next line polls the city dictionary rather than
        // reading it immediately.
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start: base config with the city dictionary
        assertTrue(Screen.waitFor(() -> CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getDefaultQueryViolation("201") != null));
        Activity list = Screen.openUri("maiche://showtrafficviolation");
        // The empty layout showing proves the owner starts with no cars; the row count checks
        // below depend on that.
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
        // The add form finishing marks a successful save; the original list activity is then
        // expected to refresh itself.
        assertTrue(Screen.waitFor(add::isFinishing));

        ListView cars = list.findViewById(R.id.lv_teaffic_violation_car);
        // Both conditions are needed: the list becomes visible in place of the empty layout and
        // holds exactly the one new car.
        assertTrue(Screen.waitFor(() -> cars.getVisibility() == View.VISIBLE && cars.getChildCount() == 1));
        String row = Screen.visibleText(list);
        // "京a12345" was typed, but "京A12345" must be shown, together with the record count, points
        // and fine for that car.
        assertTrue(row, row.contains("京A12345") && row.contains("[ 2条 ]") && row.contains("共扣3分") && row.contains("罚款300元"));

        cars.getChildAt(0).findViewById(R.id.layout_traffic_violation_car_item).performClick();
        next = shadowOf(list).getNextStartedActivity();
        // The row's item layout is the click target; the started intent is read off the list's
        // shadow queue.
        assertEquals(TrafficViolationListActivity.class.getName(), next.getComponent().getClassName());
        Activity records = Screen.startNext(next);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(records).contains("机动车违反禁止标线指示")));
        String text = Screen.visibleText(records);
        assertTrue(text, text.contains("京A12345") && text.contains("机动车违反规定停放") && text.contains("驾驶机动车违反道路交通信号灯通行"));

        Activity hub = Screen.openUri("maiche://showusecar"); // the hub's violation card shows the same car
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains("京A12345")));
        // The hub card joins points and fine with four spaces, and this exact spacing is asserted.
        assertTrue(Screen.visibleText(hub).contains("共扣3分    罚款300元"));

        // The card's content layout opens the records screen for the same car; its intent is
        // passed straight to startNext.
        hub.findViewById(R.id.view_trafficviolation).findViewById(R.id.content_layout).performClick(); // edit the plate from the hub's card
        Activity records2 = Screen.startNext(shadowOf(hub).getNextStartedActivity());
        // On the records screen, the plate layout is what opens the edit screen.
        records2.findViewById(R.id.usecar_traffic_violation_platenumber_layout).performClick();
        next = shadowOf(records2).getNextStartedActivity();
        assertEquals(TrafficViolationEditActivity.class.getName(), next.getComponent().getClassName());
        Activity edit = Screen.startNext(next);
        ((EditText) edit.findViewById(R.id.traffic_violation_edit_platenumber)).setText("京b54321");
        Thread.sleep(600);
        edit.findViewById(R.id.traffic_violation_edit_save).performClick();
        assertTrue(Screen.waitFor(edit::isFinishing));
        // The hub is not reopened: the already-running hub must show the new plate on its own.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains("京B54321")));
        // The old plate must be gone, so the edit replaced the card's car rather than adding a
        // second one.
        assertTrue(!Screen.visibleText(hub).contains("京A12345"));

        Thread.sleep(600); // a car for 广州, whose queries need the frame number
        list.findViewById(R.id.layout_traffic_violation_car_add).performClick();
        Activity add2 = Screen.startNext(shadowOf(list).getNextStartedActivity());
        Thread.sleep(600);
        // Tapping the city field opens a list dialog; the latest dialog is read through its
        // shadow.
        add2.findViewById(R.id.traffic_violation_edit_city).performClick();
        ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // indexOf returns -1 if "广州" is not among the items, and the click then has no valid item.
        cities.clickOnItem(Arrays.asList(cities.getItems()).indexOf("广州"));
        ViewGroup params = add2.findViewById(R.id.traffic_violation_edit_params);
        // Choosing 广州 must produce exactly one extra input, shown on screen and hinted for the
        // last six frame digits.
        assertTrue(params.getChildCount() == 1 && params.getChildAt(0).isShown() && "车架号后6位".equals(((EditText) params.getChildAt(0)).getHint().toString()));
        ((EditText) add2.findViewById(R.id.traffic_violation_edit_platenumber)).setText("粤A12345");
        Thread.sleep(600);
        add2.findViewById(R.id.traffic_violation_edit_save).performClick(); // frame number empty: refused, the form stays
        // The refusal arrives as a toast with this exact text, and the form stays open.
        assertEquals("请输入车架号后6位", Screen.toastText());
        assertTrue(!add2.isFinishing());
        ((EditText) params.getChildAt(0)).setText("123456");
        Thread.sleep(600);
        add2.findViewById(R.id.traffic_violation_edit_save).performClick();
        assertTrue(Screen.waitFor(add2::isFinishing));
        // The list activity from the start must now hold two rows, one of them the 广州 plate.
        assertTrue(Screen.waitFor(() -> cars.getChildCount() == 2 && Screen.visibleText(list).contains("粤A12345")));
    }
}

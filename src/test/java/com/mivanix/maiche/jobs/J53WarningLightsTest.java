/*
 * Reaches the warning-light list through the use-car hub's tool grid. It waits for the lights to
 * load, clicks the second light and expects EmergencyLightDetailActivity to show the engine
 * light's name and explanation. openHubTool finds a tool by its title among the grid's laid-out
 * children, clicks its layout, and starts whatever that click queued.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.EmergencyLightDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J53 dashboard warning lights: the use-car hub's tool entry (maiche://showemergencylightlist) shows the lights; a light opens its explanation. */
@RunWith(RobolectricTestRunner.class)
public class J53WarningLightsTest {

    @Test
    public void lightOpensItsExplanation() throws Exception {
        Activity list = openHubTool("故障灯");
        // Polling is needed because the light list fills in after the screen starts; the second
        // name is then read without waiting.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(list).contains("胎压报警灯")));
        assertTrue(Screen.visibleText(list).contains("机油压力警告灯"));

        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.usercar_emergency_light_gridview)).getRefreshableView();
        // Position 1 with id 1 is the second light in the grid, the engine fault light checked on
        // the detail screen.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(EmergencyLightDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Screen.startNext(next);
        String text = Screen.visibleText(detail);
        assertTrue(text, text.contains("发动机故障灯") && text.contains("发动机电控系统异常，请尽快到店检测。"));
    }

    /** Opens the use-car hub (maiche://showusecar), taps its tool entry of this title and starts the screen it opens. */
    static Activity openHubTool(String title) throws Exception {
        Activity hub = Screen.openUri("maiche://showusecar");
        // Waiting for the title to appear ensures the tool grid is filled before its children are
        // searched.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains(title)));
        GridView tools = hub.findViewById(R.id.usercar_template1_gridview);
        // getChildCount covers only the children currently laid out. Every child whose title
        // matches is clicked. If none matches, no intent is queued and startNext receives null.
        for (int i = 0; i < tools.getChildCount(); i++)
            if (title.equals(((TextView) tools.getChildAt(i).findViewById(R.id.item_template1_tv)).getText().toString()))
                tools.getChildAt(i).findViewById(R.id.item_template1_layout).performClick();
        return Screen.startNext(shadowOf(hub).getNextStartedActivity());
    }
}

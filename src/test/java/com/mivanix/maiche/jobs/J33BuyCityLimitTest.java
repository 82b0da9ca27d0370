package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CityLimitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J33: the order form's buy city opens CityLimitActivity (the cities with their plate rules); picking Tianjin, where no
 * dealer sells this car, makes it the buy city; the sale-limit check then offers Beijing, and accepting switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class J33BuyCityLimitTest {

    @Test
    public void buyCityWhereCarIsNotSoldIsRefused() throws Exception {
        Activity form = J32PlaceOrderTest.openForm(J32PlaceOrderTest.formIntent("13900000033", "410101")); // 天河S9: Beijing, Shanghai only
        Thread.sleep(600);
        form.findViewById(R.id.coBuyCarCityLayout).performClick();
        Intent li = shadowOf(form).getNextStartedActivity();
        assertEquals(CityLimitActivity.class.getName(), li.getComponent().getClassName());
        Activity limit = Robolectric.buildActivity(CityLimitActivity.class, li).setup().visible().get();
        ListView list = limit.findViewById(R.id.city_listview);
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        assertTrue(Screen.visibleText(limit).matches("(?s).*北京\\s+上海\\s+广州\\s+天津.*")); // the local city list's order
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(limit.isFinishing());
        assertEquals("502", PreferenceTool.get("CITY_ID"));
        assertTrue(Screen.visibleText(form).contains("天津"));
        // the sale-limit check (Util/GetSaleCarLimit) refuses Tianjin and offers the city that sells the car; the car's own sale
        // cities (Info1024) say 当前城市暂不售卖此车款 beside it, and the two answers come in either order
        String offer = "此车型不支持异地下单,是否将买车城市切换到北京";
        assertTrue(StandIns.waitFor(() -> J32PlaceOrderTest.dialogTexts().contains(offer) && J32PlaceOrderTest.dialogTexts().contains("当前城市暂不售卖此车款")));
        if (!J32PlaceOrderTest.dialogText().contains(offer)) { // the sale-city notice is on top: a person closes it first
            J32PlaceOrderTest.tapDialog("取消");
            assertTrue(StandIns.waitFor(() -> J32PlaceOrderTest.dialogText().contains(offer)));
        }
        J32PlaceOrderTest.tapDialog("立即更换");
        assertTrue(StandIns.waitFor(() -> "201".equals(PreferenceTool.get("CITY_ID"))));
        assertTrue(StandIns.waitFor(() -> "北京".equals(((TextView) form.findViewById(R.id.txtBuyCarCity)).getText().toString())));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void buyCityChangeKeepsOneBanner() throws Exception {
        // the buy city change reloads the form (initParam), which used to add another picture banner each time
        Activity form = J32PlaceOrderTest.openForm(J32PlaceOrderTest.formIntent("13900000033", "410101"));
        ViewGroup banners = form.findViewById(R.id.cycle_viewpager_content);
        Thread.sleep(600);
        form.findViewById(R.id.coBuyCarCityLayout).performClick(); // as the case above
        Activity limit = Screen.startNext(shadowOf(form).getNextStartedActivity());
        ListView list = limit.findViewById(R.id.city_listview);
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        list.performItemClick(list.getChildAt(3), 3, 3); // Tianjin
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(form).contains("天津")));
        assertEquals(1, banners.getChildCount());
    }
}

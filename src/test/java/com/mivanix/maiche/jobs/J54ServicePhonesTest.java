/*
 * Drives the two phone-list tools reached from the use-car hub through
 * J53WarningLightsTest.openHubTool. It waits for the loaded numbers to appear, then taps a row's
 * call icon and checks the call intent. assertCalls takes the next intent from the application's
 * record of started activities, so each tap is checked before the next one is made.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J54 phone books: the use-car hub's tool entries (maiche://showbrandsale, maiche://showinsurancephone) list numbers (cached per city); a tap places the call. */
@RunWith(RobolectricTestRunner.class)
public class J54ServicePhonesTest {

    @Test
    public void brandAndInsuranceNumbersCall() throws Exception {
        Activity brands = J53WarningLightsTest.openHubTool("品牌售后");
        // The list fills only after its data has loaded, not when the activity opens, so the text
        // is polled with Screen.waitFor.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(brands).contains("电话：400-800-1212")));
        assertTrue(Screen.visibleText(brands).contains("云麓"));
        // Row 1 is the second visible entry; the number shown as "400-800-1212" is dialled as
        // tel:4008001212, so the dashes are dropped before the call.
        assertCalls(brands, R.id.lv_brandSale, 1, "tel:4008001212");
        // The loaded brand list is cached under the pair of the service URL and city id "201", so
        // the same brand name must be readable back through CacheUtil.
        assertTrue(CacheUtil.getCache(MaiCheApplication.mApp, new String[]{URLs.GET_BRAND_SERVICE_URL, "201"}, String.class).contains("云麓"));

        Activity insurers = J53WarningLightsTest.openHubTool("保险救援");
        assertTrue(Screen.waitFor(() -> Screen.visibleText(insurers).contains("电话：95511")));
        // The first insurance row dials 95500; the awaited 95511 text only shows that the list has
        // loaded.
        assertCalls(insurers, R.id.lv_insurance_phone, 0, "tel:95500");
    }

    /**
     * Both lists use the same call-icon id inside their rows, so one helper serves both.
     */
    private static void assertCalls(Activity a, int listId, int row, String tel) {
        ListView lv = a.findViewById(listId);
        // getChildAt counts only the rows currently laid out, so the requested row must be on
        // screen.
        lv.getChildAt(row).findViewById(R.id.img_brandsale_item_callphone).performClick();
        Intent call = shadowOf(MaiCheApplication.mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
    }
}

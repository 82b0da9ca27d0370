/*
 * Pays the selected dealer end to end. payDealer logs in, creates an order, moves it to status "3"
 * and reads the first quotation's BarePrice. Through openConfirm it selects that quotation and
 * reaches the confirm-pay step. It then types the price and buyer, fetches the SMS code from
 * ApiServer, accepts the confirm dialog, and checks the success page and the stored dealPrice.
 * page and showing both read the fragment in R.id.mainframe, and J40 and J41 reuse them with
 * payDealer. The second test picks a real car in GeneralChooseCarActivityEx after switching year
 * tabs.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.fragment.CarOrderConfirmPayInfoFragment;
import com.mivanix.maiche.fragment.CarOrderPaymentFragment;
import com.mivanix.maiche.fragment.CarOrderPaymentSuccessFragment;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.standin.ApiServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J39: on a selected order, "pay" → deal price and owner → SMS-confirmed final payment → success page; the stand-in records the deal. */
@RunWith(RobolectricTestRunner.class)
public class J39PayDealerTest {

    /**
     * Null both when mainframe holds no fragment and when the fragment has no view yet, so callers
     * wait or null-check first.
     */
    static View page(FragmentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        return f == null ? null : f.getView();
    }

    static boolean showing(FragmentActivity a, Class<?> c) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        // isInstance(null) is false, so an empty container reads as not showing. The view check
        // excludes a fragment that is added but not yet created.
        return c.isInstance(f) && f.getView() != null;
    }

    @Test
    public void selectedOrderPaysDealerWithSmsCode() throws Exception {
        String id = payDealer("13900000391");
        synchronized (ApiServer.data()) {
            assertEquals("9", ApiServer.data().orders.get(id).o.get("OrderStatus").getAsString());
            assertTrue(ApiServer.data().orders.get(id).o.has("dealTime"));
        }
    }

    /** Logs in, has a dealer chosen for a new order, and pays the dealer through the order page; returns the order id. */
    static String payDealer(String phone) throws Exception {
        StandIns.logIn(phone);
        String id = StandIns.createOrder("110101", "201");
        ApiServer.setOrderStatus(id, "3");
        String bare;
        synchronized (ApiServer.data()) {
            // The deal price typed later is this quotation's own bare price, so the payment page
            // and the server's dealPrice can each be compared with it.
            bare = ApiServer.data().orders.get(id).quotations.get(0).getAsJsonObject().get("BarePrice").getAsString();
        }
        FragmentActivity a = openConfirm(id);

        View confirm = page(a);
        ((TextView) confirm.findViewById(R.id.confirm_payinfo_tip3_et)).setText(bare);
        ((TextView) confirm.findViewById(R.id.BuyerNameEv)).setText("张先生");
        // Keeps taps more than 500 ms apart, because the app drops closer ones.
        Thread.sleep(600);
        confirm.findViewById(R.id.confirm_tv).performClick();
        assertTrue(StandIns.waitFor(() -> showing(a, CarOrderPaymentFragment.class)));

        View pay = page(a);
        assertEquals(bare, ((TextView) pay.findViewById(R.id.naked_car_price_tip)).getText().toString());
        pay.findViewById(R.id.getVCodeTv).performClick();
        // The code arrives asynchronously, so this waits until the server holds one for this phone
        // before typing it.
        assertTrue(StandIns.waitFor(() -> ApiServer.smsCode(phone) != null));
        ((TextView) pay.findViewById(R.id.VcodeEt)).setText(ApiServer.smsCode(phone));
        Thread.sleep(600);
        pay.findViewById(R.id.confirm_button).performClick();
        // Read without waiting, so the confirm dialog must already be shown by the click for it to
        // be found here.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认成交", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StandIns.waitFor(() -> showing(a, CarOrderPaymentSuccessFragment.class)));
        // Only waits for the order number to be filled, without asserting, so the asserts below
        // report the actual text on failure.
        StandIns.waitFor(() -> id.equals(((TextView) page(a).findViewById(R.id.order_textView)).getText().toString()));
        View ok = page(a);
        assertEquals(id, ((TextView) ok.findViewById(R.id.order_textView)).getText().toString());
        assertEquals("张先生", ((TextView) ok.findViewById(R.id.buyerName_textView)).getText().toString());
        synchronized (ApiServer.data()) {
            assertEquals(bare, ApiServer.data().orders.get(id).o.get("dealPrice").getAsString());
        }
        // Finishes this activity; callers open the order in their own PaidOrderActivity.
        a.finish();
        return id;
    }

    /** Has the quotation of the order's dealer selected, opens the order page and goes on to its confirm step. */
    static FragmentActivity openConfirm(String id) throws Exception {
        // Selects the quotation through the API rather than the UI. The quotation id is the order
        // id followed by "01", so order "A7" sends "A701".
        assertNotNull(StandIns.call(URLs.SELECTQUOTATION_URL, false, "QuotationId", id + "01", "clientVer", "201"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidOrderActivity.class).putExtra("orderId", id);
        FragmentActivity a = Robolectric.buildActivity(PaidOrderActivity.class, i).setup().visible().get();
        // The pay button exists only once the selected-order page has loaded, and the dealer text
        // shows that the selection took effect.
        assertTrue(StandIns.waitFor(() -> page(a) != null && page(a).findViewById(R.id.pay_button) != null
                && Screen.visibleText(a).contains("已选定经销商")));
        Thread.sleep(600);
        page(a).findViewById(R.id.pay_button).performClick();
        assertTrue(StandIns.waitFor(() -> showing(a, CarOrderConfirmPayInfoFragment.class)));
        return a;
    }

    @Test
    public void realCarPickedAfterSwitchingYearTabReadsYearOnce() throws Exception {
        StandIns.logIn("13900000392");
        String id = StandIns.createOrder("110101", "201");
        ApiServer.setOrderStatus(id, "3");
        FragmentActivity a = openConfirm(id);
        page(a).findViewById(R.id.realCarNameLayout).performClick();
        // Keeps the intent together with its request code, so the chooser's result can be handed
        // back through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        GeneralChooseCarActivityEx chooser = Screen.startNext(pick.intent);
        ListView series = chooser.findViewById(R.id.lv_series_list2);
        // Waits for the series adapter to fill; row() below finds only rows already laid out in
        // the list.
        assertTrue(Screen.waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() > 2));
        Screen.frames(chooser, 1); // the rows are laid out when drawn
        Thread.sleep(600);
        // Clicks by the adapter position of the drawn row that holds the series name.
        series.performItemClick(null, series.getPositionForView(row(series, "风驰F5")), 0);

        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup years = (ViewGroup) ((TabLayout) d.findViewById(R.id.layout_year)).getChildAt(0);
        assertTrue(Screen.waitFor(() -> years.getChildCount() == 2)); // 2019款, 2018款
        years.getChildAt(1).performClick(); // over to 2018款 and back to 2019款
        years.getChildAt(0).performClick();
        ListView cars = d.findViewById(R.id.lv_cars_list);
        assertTrue(Screen.waitFor(() -> row(cars, "2.0T 自动 两驱旗舰型") != null));
        cars.performItemClick(null, cars.getPositionForView(row(cars, "2.0T 自动 两驱旗舰型")), 0);
        assertTrue(Screen.waitFor(chooser::isFinishing));

        // Feeds the chooser's result intent back as RESULT_OK, as if the chooser had returned. The
        // label then joins year, series and trim.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue(Screen.visibleText(a).contains("2019款 风驰F5 2.0T 自动 两驱旗舰型"));
    }

    /** The row of a list that shows the text. */
    static View row(ListView list, String text) {
        // Returns the first laid-out child whose subtree has a view with the text, or null if
        // none. Rows scrolled out of the list are not children and are never found.
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.PaidDetailActivity;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.fragment.CarOrderPaidMainFragment;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J36: a paid order while dealers quote (view Quoting), then with their quotations (view Quoted: CarOrderPaidMainFragment
 * lists one card per dealer); a card opens PaidDetailActivity, "select this dealer" sends Orders/SelectQuotation.
 */
@RunWith(RobolectricTestRunner.class)
public class J36PickDealerTest {

    static String status(String id) {
        synchronized (ApiServer.data()) {
            return ApiServer.data().orders.get(id).o.get("OrderStatus").getAsString();
        }
    }

    /** Places an order and lets the server move it to quoted ("2" quoting, then "3" with quotations); returns its id. */
    static String quotedOrder(String phone) throws Exception {
        J32PlaceOrderTest.placeOrder(phone, "110102");
        String id = J32PlaceOrderTest.lastOrderId();
        ApiServer.setOrderStatus(id, "2"); // the deposit is paid outside the app (payment stand-ins never pay)
        Activity quoting = J32PlaceOrderTest.openOrder(id);
        assertTrue(J35CancelOrderTest.top((android.support.v4.app.FragmentActivity) quoting) instanceof CarOrderPaidMainFragment);
        String text = Screen.visibleText(quoting);
        assertTrue(text, text.contains("报价中") && text.matches("(?s).*距离报价截止还有[23]天.*")); // 48 hours from the deposit
        // (days round up, and the app's clock, corrected by an offset measured in whole seconds, may lag the server's by a second)
        ApiServer.setOrderStatus(id, "3");
        return id;
    }

    @Test
    public void quotationsThenSelectDealer() throws Exception {
        String id = quotedOrder("13900000036");
        String q = selectFirstDealer(id);
        synchronized (ApiServer.data()) {
            assertEquals(q, ApiServer.data().orders.get(id).o.get("SelectQuotationId").getAsString());
        }
    }

    /** On the quoted order's page: the first dealer card, then "select this dealer"; returns the chosen quotation's id. */
    static String selectFirstDealer(String id) throws Exception {
        Activity page = J32PlaceOrderTest.openOrder(id);
        android.view.ViewGroup cards = page.findViewById(R.id.pay4SDetails);
        assertTrue(StandIns.waitFor(() -> cards.getChildCount() == 2));
        String text = Screen.visibleText(page);
        assertTrue(text, text.contains("风驰北京东方店") && text.contains("北京西山汽车城") && text.matches("(?s).*请在[34]天内选择底价.*"));
        Thread.sleep(600);
        cards.getChildAt(0).findViewById(R.id.layout_quotation_card_quotation_info).performClick();
        Intent detailIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(PaidDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        QuotationInfoBean q = (QuotationInfoBean) detailIntent.getSerializableExtra("quotationInfoBeanId");
        Activity detail = Robolectric.buildActivity(PaidDetailActivity.class, detailIntent).setup().visible().get();
        StandIns.waitFor(() -> Screen.visibleText(detail).contains("+12498"));
        String fees = Screen.visibleText(detail); // 1.5T at 9.78万: purchase tax, vehicle tax, compulsory insurance, plate fee, commercial insurance; their sum
        assertTrue(fees, fees.contains(q.getDealerShortName()) && fees.contains("8359\n420\n950\n500\n2269") && fees.contains("+12498"));
        Thread.sleep(600);
        detail.findViewById(R.id.selectTV).performClick();
        assertTrue(StandIns.waitFor(() -> "4".equals(status(id))));
        assertTrue(StandIns.waitFor(detail::isFinishing));
        return q.getID();
    }
}

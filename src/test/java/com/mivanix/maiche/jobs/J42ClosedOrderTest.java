/*
 * Robolectric tests of order pages that shape the order on the ApiServer first, by logging in,
 * creating an order and setting its status. They then open the page and check its visible text,
 * the intents its taps start, and the local and server records after a delete. openOrder returns a
 * PaidOrderActivity only once the order has loaded, and helpers from other tests build the
 * certificate case and the orders tab.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.RefundDetailActivity;
import com.mivanix.maiche.fragment.CarOrderSelectedFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J42: a closed order shows its state and history; "buy again" opens the car; delete hides it on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class J42ClosedOrderTest {

    /**
     * Passes the id in the "orderId" extra and fails unless StandIns.waitFor sees the order-number
     * label followed by this id, so callers get a page whose order has loaded.
     */
    static Activity openOrder(String id) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidOrderActivity.class).putExtra("orderId", id);
        Activity a = Robolectric.buildActivity(PaidOrderActivity.class, i).setup().visible().get();
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(a).contains("订单编号" + id)));
        return a;
    }

    @Test
    public void closedOrderBuyAgainAndDelete() throws Exception {
        StandIns.logIn("13900000421");
        String id = StandIns.createOrder("110101", "201");
        // The status is changed on the server before the page opens, so the page loads the order
        // already closed.
        ApiServer.setOrderStatus(id, "7");
        Activity a = openOrder(id);
        String text = Screen.visibleText(a);
        assertTrue(text, text.contains("订单关闭") && text.contains("风驰F3"));

        Thread.sleep(600); // the app drops taps closer than 500 ms apart
        a.findViewById(R.id.pay_button).performClick(); // 再次购买
        // Robolectric records started activities instead of running them; this takes the intent
        // the tap produced, whose carId must equal the car id given to createOrder, 110101.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCarDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("110101", next.getStringExtra("carId"));

        Activity b = openOrder(id);
        Thread.sleep(600);
        b.findViewById(R.id.tv_default_delete_order).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除此订单吗？", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
        d.findViewById(R.id.txt_option1).performClick();
        assertTrue(StandIns.waitFor(b::isFinishing));
        assertNull(OrderImpl.getInstance(b).getOrderById(id));
        // ApiServer data is read under its own lock because its server thread changes it; the
        // order record must still exist with isShow set to "0", so the delete hides the order on
        // the server rather than removing it.
        synchronized (ApiServer.data()) {
            assertEquals("0", ApiServer.data().orders.get(id).o.get("isShow").getAsString());
        }
        Activity tab = J43OrderListTest.ordersTab(); // the list, refreshed from the server, no longer holds it
        String key = "OrderListLastTime_" + com.mivanix.eputils.PreferenceTool.get("UserId");
        // The key is per user, so the wait passes only once this user's list sync has written its
        // time; an unset key reads as the empty default and fails startsWith.
        assertTrue(StandIns.waitFor(() -> com.mivanix.eputils.PreferenceTool.get(key, "").startsWith("20"))); // synced
        // With the only order hidden, the tab shows its empty layout, while the logged-out prompt
        // stays gone.
        assertEquals(android.view.View.VISIBLE, tab.findViewById(R.id.layout_order_list_empty).getVisibility());
        assertEquals(android.view.View.GONE, tab.findViewById(R.id.layout_order_list_empty_login).getVisibility());
    }

    /** A selected order whose car was not picked up in time ("12"): its certificate shows as expired. */
    @Test
    public void expiredCertificateShowsExpired() throws Exception {
        String id = J36PickDealerTest.quotedOrder("13900000423");
        J36PickDealerTest.selectFirstDealer(id);
        ApiServer.setOrderStatus(id, "12");
        FragmentActivity page = (FragmentActivity) J32PlaceOrderTest.openOrder(id);
        assertTrue(J35CancelOrderTest.top(page) instanceof CarOrderSelectedFragment);
        String text = Screen.visibleText(page);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Matcher validity = Pattern.compile("有效期：(\\d{4}-\\d\\d-\\d\\d)至(\\d{4}-\\d\\d-\\d\\d)").matcher(text);
        // Requires the first validity range in the text to start before it ends and to end before
        // today; yyyy-MM-dd strings are fixed-width and zero-padded, so string order is date
        // order.
        assertTrue(text, validity.find() && validity.group(1).compareTo(validity.group(2)) < 0 && validity.group(2).compareTo(today) < 0);
        assertTrue(text, text.contains("【底价凭证已过期】"));
    }

    /** A paid order the dealer refunds: the order shows the state; the refund page (maiche://showrefunddetail, no caller in the app) its Refund record. */
    @Test
    public void dealerRefundShowsRefund() throws Exception {
        StandIns.logIn("13900000422");
        String id = StandIns.createOrder("110201", "2401");
        ApiServer.setOrderStatus(id, "2"); // the deposit is paid
        // The refund status is set only after the deposit status, so the order reaches it from a
        // paid state.
        ApiServer.setOrderStatus(id, "7r");
        assertTrue(Screen.visibleText(openOrder(id)).contains("经销商退款中"));
        Activity r = Screen.openUri("maiche://showrefunddetail?orderId=" + id);
        assertTrue(r instanceof RefundDetailActivity);
        String text = Screen.visibleText(r);
        assertTrue(text, text.contains("¥500") && text.contains("支付宝账户") && text.contains("退款申请已提交") && text.contains("退款到账"));
    }
}

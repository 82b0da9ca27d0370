package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J34: the new order's deposit page (CarOrderBuyMainFragment) shows the 500 deposit; "pay" sends Orders/PayOrder with the
 * default pay type and hands over to the Alipay stand-in, which answers "cancelled" (6001): no message, the order stays unpaid
 * and the pay page stays. (The coupon rows of this page are switched off in the code: isOpenUseCoupon is never set.)
 */
@RunWith(RobolectricTestRunner.class)
public class J34PayDepositTest {

    @Test
    public void payHandsOverToPaymentStandInWhichCancels() throws Exception {
        Activity page = J32PlaceOrderTest.placeOrder("13900000034", "110101");
        String id = J32PlaceOrderTest.lastOrderId();
        assertTrue(Screen.visibleText(page).contains("500"));
        System.out.println("screenshot: " + Screen.png(page, "j34-deposit"));
        for (int v : new int[]{R.id.pay_haveCoupon_layout, R.id.pay_noCoupon_layout, R.id.tv_pay_Coupon,
                R.id.tv_coupon_count, R.id.tv_coupon_count_value}) {
            assertFalse("coupons are off: no coupon row or text shows", page.findViewById(v).isShown());
        }
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(600);
        page.findViewById(R.id.payAction).performClick();
        assertTrue("PayOrder reached the server", StandIns.waitFor(() -> {
            synchronized (ApiServer.data()) {
                return ApiServer.data().orders.get(id).o.has("PayType");
            }
        }));
        StandIns.waitFor(() -> false, 2); // the Alipay stand-in answers on its worker thread
        synchronized (ApiServer.data()) {
            assertEquals("1", ApiServer.data().orders.get(id).o.get("PayType").getAsString());
            assertEquals("1", ApiServer.data().orders.get(id).o.get("OrderStatus").getAsString());
        }
        assertEquals("a cancelled payment shows no message", toasts, ShadowToast.shownToastCount());
        assertTrue(page.findViewById(R.id.payAction).isShown());
    }
}

/*
 * Drives the cancellation of an unpaid order under Robolectric. An order is placed through
 * J32PlaceOrderTest, the cancel link of the fragment on top is tapped, and then the same view id
 * inside CarOrderPayCancelFragment is tapped. The test then checks both the server record and the
 * reloaded page. J36 to J38 reuse top() as the fragment on screen.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J35: "cancel" on the unpaid order opens CarOrderPayCancelFragment; confirming closes the order and the page reloads it closed. */
@RunWith(RobolectricTestRunner.class)
public class J35CancelOrderTest {

    /**
     * Null when no fragment is added; otherwise the last one in the manager's list, so [default,
     * cancel] gives cancel.
     */
    static Fragment top(FragmentActivity a) {
        List<Fragment> l = a.getSupportFragmentManager().getFragments();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    @Test
    public void cancelUnpaidOrder() throws Exception {
        FragmentActivity page = (FragmentActivity) J32PlaceOrderTest.placeOrder("13900000035", "110102");
        String id = J32PlaceOrderTest.lastOrderId();
        // Keeps more than 500 ms between the placement's last tap and this one, since closer taps
        // are dropped.
        Thread.sleep(600);
        top(page).getView().findViewById(R.id.payCancelTv).performClick();
        // Also waits for the view, because calling findViewById on a null view before onCreateView
        // would throw.
        assertTrue(StandIns.waitFor(() -> top(page) instanceof CarOrderPayCancelFragment && top(page).getView() != null));
        Fragment cancel = top(page);
        assertTrue(Screen.visibleText(page).contains("确定要取消风驰F3订单吗？"));
        Thread.sleep(600);
        cancel.getView().findViewById(R.id.payCancelTv).performClick();
        assertTrue("order closed on the server", StandIns.waitFor(() -> {
            synchronized (ApiServer.data()) {
                return "7".equals(ApiServer.data().orders.get(id).o.get("OrderStatus").getAsString());
            }
        }));
        assertTrue(StandIns.waitFor(() -> top(page) instanceof CarOrderDefaultFragment));
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(page).contains("订单关闭")));
    }
}

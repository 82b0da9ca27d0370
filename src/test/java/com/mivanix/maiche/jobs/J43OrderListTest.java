/*
 * Robolectric tests of MainActivity's orders tab and PaidOrderActivity. Orders are created and
 * closed on the ApiServer, the tab is opened through ordersTab, and its rows are rendered through
 * the wrapped adapter and read back. Tapping a row or delivering a new intent must show the
 * matching order.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J43: the orders tab of MainActivity: logged out it asks to log in; logged in it lists the user's orders; a row opens the order. */
@RunWith(RobolectricTestRunner.class)
public class J43OrderListTest {

    /**
     * Opens MainActivity with extra "p" set to "3", which these tests rely on to show the orders
     * tab; J42 reuses it.
     */
    static Activity ordersTab() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("p", "3");
        return Robolectric.buildActivity(MainActivity.class, i).setup().visible().get();
    }

    @Test
    public void ordersTabListsOrdersAndOpensOne() throws Exception {
        Activity out = ordersTab();
        // The condition is never true, so this only waits out its limit, giving the logged-out tab
        // time to settle; the result is ignored.
        StandIns.waitFor(() -> false, 1);
        assertEquals(View.VISIBLE, out.findViewById(R.id.layout_order_list_empty_login).getVisibility());

        StandIns.logIn("13900000431");
        String open = StandIns.createOrder("110101", "201");
        String closed = StandIns.createOrder("110201", "201");
        ApiServer.setOrderStatus(closed, "7");
        Activity main = ordersTab();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_order_list)).getRefreshableView();
        // The list's count includes header views, so headers are subtracted; the wait ends once
        // the two orders are listed.
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2));
        // The wrapped adapter indexes rows from 0 without headers, so each position can be
        // rendered directly with getView.
        ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder rows = new StringBuilder();
        int openRow = -1;
        for (int p = 0; p < ad.getCount(); p++) {
            View row = ad.getView(p, null, list);
            String status = ((TextView) row.findViewById(R.id.tv_order_list_item_status)).getText().toString();
            String idText = ((TextView) row.findViewById(R.id.tv_order_list_item_order_id)).getText().toString();
            rows.append(status).append(' ').append(idText).append('\n');
            // The id view holds more than the id, so endsWith matches the order; openRow stays -1
            // if no row matches.
            if (idText.endsWith(open)) openRow = p;
        }
        String s = rows.toString();
        assertTrue(s, s.contains("【待支付定金】") && s.contains("【订单关闭】") && s.contains(closed));
        assertEquals(View.GONE, main.findViewById(R.id.layout_order_list_empty).getVisibility());
        assertTrue(PreferenceTool.get("OrderListLastTime_" + PreferenceTool.get("UserId"), "").startsWith("20"));

        // performItemClick takes a list position, which counts headers, so the wrapped-adapter row
        // is shifted by the header count.
        list.performItemClick(list, openRow + list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PaidOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(open, next.getStringExtra("orderid"));
    }

    @Test
    public void orderPageShowsTheOrderANewIntentBrings() throws Exception {
        StandIns.logIn("13900000433");
        String first = StandIns.createOrder("110101", "201");
        String second = StandIns.createOrder("110201", "201");
        // Each intent is a copy of this base, so the two orderid extras never share one object.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidOrderActivity.class);
        ActivityController<PaidOrderActivity> page = Robolectric.buildActivity(PaidOrderActivity.class,
                new Intent(i).putExtra("orderid", first)).setup().visible();
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(page.get()).contains("订单编号" + first)));
        page.newIntent(new Intent(i).putExtra("orderid", second)); // a row opens an order while the order page is up
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(page.get()).contains("订单编号" + second)));
    }
}

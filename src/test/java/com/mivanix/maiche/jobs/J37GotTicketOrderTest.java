package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.DealerEvaluationListActivity;
import com.mivanix.maiche.activity.PaidDetailV31Activity;
import com.mivanix.maiche.fragment.CarOrderPaidMainV31Fragment;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J37: an order quoted with its ticket (view GotTicket_Quoted) opens CarOrderPaidMainV31Fragment: one card per dealer,
 * "notify the dealer" (Orders/SetDealerContact) greys out; a card opens PaidDetailV31Activity, whose "all evaluations"
 * opens DealerEvaluationListActivity with the dealer's reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class J37GotTicketOrderTest {

    @Test
    public void quotationsContactAndDealerEvaluation() throws Exception {
        J32PlaceOrderTest.placeOrder("13900000037", "110101");
        String id = J32PlaceOrderTest.lastOrderId();
        ApiServer.setOrderStatus(id, "2");
        ApiServer.setOrderStatus(id, "3t");
        FragmentActivity page = (FragmentActivity) J32PlaceOrderTest.openOrder(id);
        assertTrue(J35CancelOrderTest.top(page) instanceof CarOrderPaidMainV31Fragment);
        ViewGroup cards = page.findViewById(R.id.pay4SDetails);
        assertTrue(StandIns.waitFor(() -> cards.getChildCount() == 2));
        // the loan plans (Orders/GetFinanceProducts) answer after the cards: wait until a plan shows
        assertTrue("loan plans shown", Screen.waitFor(() -> Screen.visibleText(page).contains("轻松贷")));
        String text = Screen.visibleText(page);
        assertTrue(text, text.contains("风驰北京东方店") && text.contains("北京西山汽车城"));
        assertTrue(text, text.contains("最多可省¥5,200") && text.contains("轻松贷")); // best saving; the loan products
        assertTrue(text, !text.contains("重新加载")); // the reload offer shows only when the plans failed to load
        // beside the loan plans the order's details are folded away (OrderInfoView.isShowOrderInfoView(false)); its header stays
        assertTrue(text, text.contains("订单编号" + id) && !page.findViewById(R.id.order_info_linearlayout).isShown());
        // 我感兴趣 on the first plan (Orders/AddInterestedFinacialProduct answers the order's TotalCount): the plan is marked, the count and its tip show
        TextView interest = page.findViewById(R.id.tv_item_recommend_loan_intrest);
        TextView count = page.findViewById(R.id.tv_recommend_loan_intrest_number_tip);
        assertTrue(text, interest.getText().toString().equals("我感兴趣") && count.getText().toString().equals("1")); // the order form's loan plan
        int[] at = new int[2];
        interest.getLocationInWindow(at);
        ((ScrollView) page.findViewById(R.id.mainScrollView)).scrollBy(0, at[1] - 400); // scrolled up to the middle of the screen
        Thread.sleep(600);
        Screen.tap(page, interest);
        assertTrue("plan marked", Screen.waitFor(() -> "已感兴趣".equals(interest.getText().toString())));
        Screen.png(page, "j37-1-interested");
        text = Screen.visibleText(page);
        assertTrue(text, text.contains("我感兴趣的方案") && count.getText().toString().equals("2") && text.contains("您还可选择1个感兴趣的方案"));
        assertTrue(text, text.contains("风驰F3 1.5L 手动 舒适型 1.5L 手动")); // the car line: the car, its engine size and gearbox (Engine_Type)

        TextView notify = cards.getChildAt(0).findViewById(R.id.btn_quotation_card_notify_4s);
        assertEquals("通知商家联系我", notify.getText().toString());
        Thread.sleep(600);
        notify.performClick();
        assertTrue(StandIns.waitFor(() -> "已通知商家联系您".equals(
                ((TextView) ((ViewGroup) page.findViewById(R.id.pay4SDetails)).getChildAt(0).findViewById(R.id.btn_quotation_card_notify_4s)).getText().toString())));

        Thread.sleep(600);
        ((ViewGroup) page.findViewById(R.id.pay4SDetails)).getChildAt(0).findViewById(R.id.layout_quotation_card_quotation_info).performClick();
        Intent di = shadowOf(page).getNextStartedActivity();
        assertEquals(PaidDetailV31Activity.class.getName(), di.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(PaidDetailV31Activity.class, di).setup().visible().get();
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(detail).contains("共3条评论"))); // the first dealer's own reviews
        Thread.sleep(600);
        detail.findViewById(R.id.co_base_price_dealer_evaluation_all).performClick();
        Intent ei = shadowOf(detail).getNextStartedActivity();
        assertEquals(DealerEvaluationListActivity.class.getName(), ei.getComponent().getClassName());
        Activity eval = Robolectric.buildActivity(DealerEvaluationListActivity.class, ei).setup().visible().get();
        StandIns.waitFor(() -> Screen.visibleText(eval).contains("东方店交车快，上牌手续一天办完。"));
        String reviews = Screen.visibleText(eval);
        assertTrue(reviews, reviews.contains("东方店交车快，上牌手续一天办完。") && !reviews.contains("比自己去店里谈便宜了不少。")); // not the other dealer's
    }
}

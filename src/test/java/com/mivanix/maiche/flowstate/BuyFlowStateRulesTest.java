package com.mivanix.maiche.flowstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.fragment.CarOrderBuyMainClassicsFragment;
import com.mivanix.maiche.fragment.CarOrderBuyMainFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;
import com.mivanix.maiche.fragment.CarOrderDemandFragment;
import com.mivanix.maiche.fragment.CarOrderFinishedFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainV31Fragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.fragment.CarOrderSelectedFragment;
import com.mivanix.maiche.impl.OrderImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order flow state machine: which state and page each order view gets, and how the states style the cancel pages. */
@RunWith(RobolectricTestRunner.class)
public class BuyFlowStateRulesTest {
    /**
     * A plain host activity rebuilt for each test, used as the context for fragments and layout
     * inflation.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static OrderBean order(String view) {
        OrderBean o = new OrderBean();
        o.setOrderID("7001");
        // Only the view parameter varies; the order id in the URL always matches setOrderID.
        o.setNavigateUrl(view == null ? "maiche://showorder?orderid=7001" : "maiche://showorder?orderid=7001&view=" + view);
        return o;
    }

    private BuyFlowState state(String view) {
        return BuyFlowStateHelper.getBuyFlowState(order(view));
    }

    private void config(String name, String value) {
        ConfigBean b = new ConfigBean();
        b.setpName(name);
        b.setpValue(value);
        b.setuTime("");
        // The PNAME=? where-clause makes this replace an existing row with the same name, so the
        // two NoPayment tests can set opposite values in either order.
        OrderImpl.getInstance(activity).getConfigDao().insertOrModify(b, "PNAME=?", new String[]{name});
    }

    @Test
    public void noOrderGetsTheFinishedStateAndNeedsLogin() {
        BuyFlowState s = BuyFlowStateHelper.getBuyFlowState(null);
        // A null order gets the finished state, and that state asks for login.
        assertTrue(s instanceof OrderFinishState);
        assertTrue(s.isNeedLogin());
    }

    @Test
    public void urlWithoutViewIsTheDraftFormOpenWithoutLogin() {
        BuyFlowState s = state(null);
        // A URL with no view means an order still being filled in, which opens without login.
        assertTrue(s instanceof OrderDraftState);
        assertFalse(s.isNeedLogin());
        assertTrue(s.getFragment(activity) instanceof CarOrderDemandFragment);
    }

    @Test
    public void quotedAndReSelectShareTheQuotationPage() {
        // assertSame: both views map to the same state object, not just to the same class.
        assertSame(state("Quoted"), state("ReSelect"));
        assertTrue(state("Quoted").getFragment(activity) instanceof CarOrderPaidMainFragment);
        // Quoting may be a different state from Quoted, but it shows the same quotation fragment.
        assertTrue(state("Quoting").getFragment(activity) instanceof CarOrderPaidMainFragment);
    }

    @Test
    public void bothGotTicketViewsShowTheV31Page() {
        assertSame(state("GotTicket_Quoting"), state("GotTicket_Quoted"));
        assertTrue(state("GotTicket_Quoted").getFragment(activity) instanceof CarOrderPaidMainV31Fragment);
    }

    @Test
    public void ticketTimeOutKeepsTheSelectedPage() {
        assertTrue(state("TicketTimeOut") instanceof OrderTicketTimeOutState);
        // A timed-out ticket gets its own state, yet it keeps showing the selected-dealer page.
        assertTrue(state("TicketTimeOut").getFragment(activity) instanceof CarOrderSelectedFragment);
    }

    @Test
    public void timeOutsAndClosedOrdersShowTheDefaultPage() {
        assertTrue(state("PayTimeOut") instanceof OrderPayTimeOutState);
        assertTrue(state("PayTimeOut").getFragment(activity) instanceof CarOrderDefaultFragment);
        // Finish_NoPay and Finish_Other share one state instance.
        assertSame(state("Finish_NoPay"), state("Finish_Other"));
    }

    @Test
    public void commentAndTransactionShowTheFinishedPage() {
        assertTrue(state("Comment").getFragment(activity) instanceof CarOrderFinishedFragment);
        assertTrue(state("Transaction").getFragment(activity) instanceof CarOrderFinishedFragment);
    }

    @Test
    public void unpaidOrderUsesTheSimplePayPageOnlyWhenConfigIsOne() {
        config("UseSimplePayView", "1");
        // With UseSimplePayView set to "1", the unpaid order gets the classic pay fragment. The
        // next test sets "0" and gets the full page.
        assertTrue(state("NoPayment").getFragment(activity) instanceof CarOrderBuyMainClassicsFragment);
    }

    @Test
    public void unpaidOrderUsesTheFullPayPageOtherwise() {
        config("UseSimplePayView", "0");
        assertTrue(state("NoPayment").getFragment(activity) instanceof CarOrderBuyMainFragment);
    }

    private View cancelPage() {
        // Inflated without a parent, so setCancel works on a detached view tree.
        return LayoutInflater.from(activity).inflate(R.layout.co_pay_cancel_frag, null);
    }

    @Test
    public void unpaidCancelNeedsNoReason() {
        View v = cancelPage();
        state("NoPayment").setCancel(new CarOrderPayCancelFragment(activity), v, order("NoPayment"));
        // An unpaid cancel makes the first notice line INVISIBLE, so it keeps its space. The
        // reason layout is set to GONE, and its tag records FALSE.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.cancelNoticeLine1Tv).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.reasonLayout).getVisibility());
        assertEquals(Boolean.FALSE, v.findViewById(R.id.reasonLayout).getTag());
    }

    @Test
    public void quotingCancelOfTypeTwoOrderDropsTheDealerLine() {
        View v = cancelPage();
        OrderBean o = order("Quoting");
        // Order type 2 hides the dealer line in the Quoting cancel page; the next test leaves the
        // default type and the line shows.
        o.setOrderType(2);
        state("Quoting").setCancel(new CarOrderPayCancelFragment(activity), v, o);
        assertEquals(View.GONE, v.findViewById(R.id.cancelNoticeLine1Tv).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.reasonLayout).getVisibility());
    }

    @Test
    public void quotingCancelOfOtherOrdersShowsTheDealerLine() {
        View v = cancelPage();
        // Hidden first, so the assertion proves that setCancel itself makes the line visible
        // rather than the layout default.
        v.findViewById(R.id.cancelNoticeLine1Tv).setVisibility(View.GONE);
        state("Quoting").setCancel(new CarOrderPayCancelFragment(activity), v, order("Quoting"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.cancelNoticeLine1Tv).getVisibility());
    }

    private String finishedText(OrderBean o) {
        View v = LayoutInflater.from(activity).inflate(R.layout.co_conceled_frag, null);
        BuyFlowStateHelper.getBuyFlowState(o).setCancel(new CarOrderCanceledFragment(activity), v, o);
        // Joins both texts with "|" so a test can check just the second line with endsWith.
        return ((TextView) v.findViewById(R.id.text1_textView)).getText() + "|" + ((TextView) v.findViewById(R.id.text2_textView)).getText();
    }

    @Test
    public void closedOrderNotPaidIsVoid() {
        OrderBean o = order("Finish_NoPay");
        o.setPaystatus("0");
        // Finish_NoPay with pay status "0" declares the order void and asks for a new order.
        assertTrue(finishedText(o).endsWith("|订单已作废，继续买车请重新提交订单"));
    }

    @Test
    public void closedRefundedOrderReturnsDepositAndCoupon() {
        OrderBean o = order("Finish_Pay");
        o.setPaystatus("4");
        o.setOrder_DisableTime("2026/01/02 03:04:05");
        o.setPayMoneyAmount("500");
        o.setCouponsAmount("100");
        // Pay status "4" with 500 paid and a 100 coupon: the first line shows the disable time in
        // M月d日 HH时mm分 form, and the second names both the deposit and the coupon being returned.
        assertEquals("已于1月2日 03时04分终止了买车订单|惠买车正在为您退还500元订金，您使用的100元优惠券将自动退还！", finishedText(o));
    }

    @Test
    public void closedOrderWithCouponOnlyReturnsTheCoupon() {
        OrderBean o = order("Finish_Pay");
        o.setPayMoneyAmount("0");
        o.setCouponsAmount("100");
        // With a paid amount of "0", the deposit sentence is dropped and only the coupon return is
        // announced.
        assertTrue(finishedText(o).endsWith("|订单已取消，您使用的100元优惠券将自动退还！"));
    }

    @Test
    public void orderCardHidesAnEmptyThirdLine() {
        View card = LayoutInflater.from(activity).inflate(R.layout.item_order, null);
        OrderBean o = order("Quoted");
        o.setTitle("已报价");
        o.setSecTitle("请选择一家经销商");
        o.setThirdTitle("");
        state("Quoted").card(card, o);
        assertEquals("已报价", ((TextView) card.findViewById(R.id.txt_orderStaueName)).getText().toString());
        // The status name comes from the title, and an empty third title hides txt_orderMsg
        // entirely.
        assertEquals(View.GONE, card.findViewById(R.id.txt_orderMsg).getVisibility());
    }

    @Test
    public void orderPageOfAPlacedOrderSendsALoggedOutUserToLogIn() {
        // Stores the logged-out flag that PaidOrderActivity reads when it starts.
        PreferenceTool.put("isLogin", false);
        PreferenceTool.commit();
        OrderBean o = order("Quoting");
        o.setOrderStatus(OrderStatue.Quoting);
        // Saves the order locally so PaidOrderActivity can find it by orderId 7001 and see that it
        // is already placed (Quoting).
        OrderImpl.getInstance(activity).saveOrder(o, "");
        PaidOrderActivity a = Robolectric.buildActivity(PaidOrderActivity.class, new Intent().putExtra("orderId", "7001")).setup().get();
        assertTrue(a.isFinishing());
        // The screen finishes during setup and uses a custom toast layout, so the message is read
        // from the toast view's txt_msg.
        assertEquals("尚未登录,请登录后再查看", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString());
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CreateOrderActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.standin.ApiData;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J32: the car detail's order button opens the order form (PaidOrderActivity + OrderDraftState); submitting creates the order. 贷款购车 takes the plan picked to the form and the order. The reference price goes out in whole yuan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J32PlaceOrderTest {

    @Test
    public void orderButtonOpensFormAndSubmitCreatesOrder() throws Exception {
        loadBaseConfig();
        StandIns.logIn("13900000032");
        Activity s = Robolectric.buildActivity(SchemeInterfaceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("maiche://showcarsku?cartype=0&serialid=1101&carid=110101"))).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity detail = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        StandIns.waitFor(() -> false, 2);
        Thread.sleep(600);
        detail.findViewById(R.id.submit_layout).performClick();
        Intent orderIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaidOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        Activity page = submitForm(orderIntent);
        OrderBean newOrder = OrderImpl.getInstance(page).getOrderById(lastOrderOf(PreferenceTool.get("UserId")));
        assertEquals("110101", newOrder.getCarTypeID());
        assertEquals("NoPayment", newOrder.getOrderView().Value());
        assertEquals("待支付定金", newOrder.getTitle());
        assertTrue(page.findViewById(R.id.payAction).isShown()); // the page moved on to the deposit (J34)
        synchronized (ApiServer.data()) {
            assertEquals("张三", ApiServer.data().orders.get(newOrder.getOrderID()).o.get("buyerName").getAsString());
        }

        // 贷款购车 by touch, a plan other than the first (on the other model: a second unpaid order for 110101 is refused, 219)
        NewCarDetailActivity loanCar = J22CarDetailTest.openDetail("serialid=1101&carid=110102");
        android.view.View loanRow = loanCar.findViewById(R.id.sku_loan_v4_layout);
        assertTrue(StandIns.waitFor(loanRow::isShown)); // once Util/GetFinanceProductList answered; on screen as the page opens
        Thread.sleep(600);
        Screen.tap(loanCar, loanRow);
        assertTrue(dialogText(), dialogText().startsWith("选择金融方案\n"));
        Thread.sleep(600);
        touchDialog("首付50% 36期 月供1669元"); // P4: half of 10.59万 down (52,950元), the rest at the stand-in's 4.5% a year
        assertTrue(StandIns.waitFor(() -> shadowOf(loanCar).peekNextStartedActivity() != null));
        Activity loanForm = openForm(shadowOf(loanCar).getNextStartedActivity());
        awaitFormLoaded(loanForm);
        assertTrue(Screen.visibleText(loanForm).contains("首付\n5.3万\n月供\n1669元*36期"));
        submitForm(loanForm);
        synchronized (ApiServer.data()) {
            assertEquals(java.util.Collections.singleton("P4"), ApiServer.data().orders.get(lastOrderId()).interestedProducts.keySet());
        }
    }

    @Test
    public void orderSendsReferPriceInWholeYuan() throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        boolean verbose = ApiServer.verbose;
        System.setOut(new java.io.PrintStream(log, true, "UTF-8"));
        ApiServer.verbose = true; // the stand-in logs each request with its parameters
        try {
            placeOrder("13900000732", "120102"); // 长续航版, 11.98万
        } finally {
            ApiServer.verbose = verbose;
            System.setOut(out);
            out.print(log.toString("UTF-8"));
        }
        String sent = "";
        for (String line : log.toString("UTF-8").split("\n")) if (line.contains("Orders/CreateOrderWithFinance")) sent = line;
        assertTrue(sent, sent.contains("referprice=119800")); // whole yuan, not 119799
    }

    /** The base config (city lists) MainActivity loads at start (Tool.updateConfig); waits until the city dictionary is in. */
    static void loadBaseConfig() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.mivanix.maiche.utils.Tool.updateConfig(app);
        assertTrue(StandIns.waitFor(() -> com.mivanix.maiche.impl.CityDictImpl.getInstance(app).getCityDictByCityId("201") != null));
    }

    /** Opens the order form of this intent and waits until it shows the car. */
    static Activity openForm(Intent orderIntent) throws Exception {
        Activity form = Robolectric.buildActivity(PaidOrderActivity.class, orderIntent).setup().visible().get();
        assertTrue(StandIns.waitFor(() -> form.findViewById(R.id.nameEt) != null && form.findViewById(R.id.demand_color_gridview) != null
                && Screen.visibleText(form).contains("指导价")));
        return form;
    }

    /** "next" does nothing until the order info (colours) and the car info (offer time) have answered; before the loan plans (Util/GetFinanceProductList: 新车贷款 chosen, the hidden loan row's text "NNNN元*NN期") it sends FinacialProductId "0". */
    static void awaitFormLoaded(Activity form) throws InterruptedException {
        assertTrue("form loaded", StandIns.waitFor(() -> ((android.widget.AdapterView<?>) form.findViewById(R.id.demand_color_gridview)).getAdapter() != null
                && ((TextView) form.findViewById(R.id.tv_offer_time)).getText().toString().endsWith("分钟")
                && ((TextView) form.findViewById(R.id.sellType_newCarLoan_textView)).getCurrentTextColor() == form.getColor(R.color.orange_ff6200)
                && ((TextView) form.findViewById(R.id.loan_repayPeriod_textView)).getText().toString().matches("\\d+元\\*\\d+期")));
    }

    /** Opens the order form of this intent and submits it (submitForm(Activity)); returns the order page. */
    static Activity submitForm(Intent orderIntent) throws Exception {
        return submitForm(openForm(orderIntent));
    }

    /** Fills the opened order form (defaults + a buyer name), submits, waits for the created order; returns the order page. */
    static Activity submitForm(Activity form) throws Exception {
        String text = Screen.visibleText(form);
        assertTrue(text, text.contains("在北京上牌"));
        ((TextView) form.findViewById(R.id.nameEt)).setText("张三");
        awaitFormLoaded(form);
        Thread.sleep(600);
        String user = PreferenceTool.get("UserId");
        int before = ordersOf(user);
        form.findViewById(R.id.coDemandNextTv).performClick();
        assertTrue("order not created; dialog: " + dialogText(), StandIns.waitFor(() -> ordersOf(user) > before));
        String id = lastOrderOf(user);
        assertTrue(StandIns.waitFor(() -> OrderImpl.getInstance(form).getOrderById(id) != null));
        StandIns.waitFor(() -> false, 1);
        return form;
    }

    /** Logs in and places an order for carId through CreateOrderActivity (Tool.toDemandPageWithNewOrderDraft); returns the order page. */
    static Activity placeOrder(String phone, String carId) throws Exception {
        return submitForm(formIntent(phone, carId));
    }

    /** Logs in, sets the current city to Beijing (as the city page of J15 keeps it) and asks CreateOrderActivity for carId's form. */
    static Intent formIntent(String phone, String carId) throws Exception {
        loadBaseConfig();
        StandIns.logIn(phone);
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.commit();
        Activity c = Robolectric.buildActivity(CreateOrderActivity.class, new Intent().putExtra("carid", carId)).setup().get();
        return shadowOf(c).getNextStartedActivity();
    }

    /** The newest order of the logged-in user on the stand-in server. */
    static String lastOrderId() {
        return lastOrderOf(PreferenceTool.get("UserId"));
    }

    /** Opens an order as the order list and push messages do: Tool.showActivityByURI(maiche://showorder?orderid=...). */
    static Activity openOrder(String orderId) throws Exception {
        Activity s = Robolectric.buildActivity(SchemeInterfaceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("maiche://showorder?orderid=" + orderId))).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(PaidOrderActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(PaidOrderActivity.class, next).setup().visible().get();
        StandIns.waitFor(() -> Screen.visibleText(a).contains("订单编号" + orderId)); // the order's page has loaded
        return a;
    }

    /** The dialog shown last that is still up (a progress dialog made later may already be gone), or null. */
    private static android.app.Dialog showingDialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The text of the dialog up (alerts, confirmations), or "" if none. */
    static String dialogText() {
        android.app.Dialog d = showingDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The text of every dialog up, in the order they were shown (two checks may each show one). */
    static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.isShowing()) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Taps the button with this text in the dialog up. */
    static void tapDialog(String label) {
        inDialog(label).performClick();
    }

    /** Touches the row with this text in the dialog up, as a finger does (a list row takes no performClick). */
    static void touchDialog(String text) throws InterruptedException {
        Screen.tap(showingDialog(), inDialog(text));
    }

    /** The first view with this text in the dialog up. */
    private static android.view.View inDialog(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        showingDialog().getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        return found.get(0);
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    static int ordersOf(String userId) {
        synchronized (ApiServer.data()) {
            int n = 0;
            for (ApiData.Order o : ApiServer.data().orders.values()) if (o.userId.equals(userId)) n++;
            return n;
        }
    }

    static String lastOrderOf(String userId) {
        synchronized (ApiServer.data()) {
            String id = null;
            for (java.util.Map.Entry<String, ApiData.Order> e : ApiServer.data().orders.entrySet()) if (e.getValue().userId.equals(userId)) id = e.getKey();
            return id;
        }
    }
}

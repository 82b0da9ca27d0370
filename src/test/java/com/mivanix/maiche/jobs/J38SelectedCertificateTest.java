package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.fragment.CarOrderCancelReasonFragment;
import com.mivanix.maiche.fragment.CarOrderCetificateFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainFragment;
import com.mivanix.maiche.fragment.CarOrderResconfirmFragment;
import com.mivanix.maiche.fragment.CarOrderSelectedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J38: the selected order (CarOrderSelectedFragment) shows the purchase certificate with the dealer; its detail opens
 * CarOrderCetificateFragment; "re-select" (CarOrderResconfirmFragment, a reason) sends Orders/UnSelectQuotation and the
 * order returns to the quotations.
 */
@RunWith(RobolectricTestRunner.class)
public class J38SelectedCertificateTest {

    private static Fragment top(FragmentActivity a) {
        return J35CancelOrderTest.top(a);
    }

    private static void tap(FragmentActivity a, int id) throws InterruptedException {
        Thread.sleep(600); // the app drops taps closer than 500 ms apart
        top(a).getView().findViewById(id).performClick();
        StandIns.waitFor(() -> false, 1);
    }

    @Test
    public void certificateThenReselect() throws Exception {
        String id = J36PickDealerTest.quotedOrder("13900000038");
        J36PickDealerTest.selectFirstDealer(id);
        FragmentActivity page = (FragmentActivity) J32PlaceOrderTest.openOrder(id);
        assertTrue(top(page) instanceof CarOrderSelectedFragment);
        String text = Screen.visibleText(page);
        assertTrue(text, text.contains("已选定经销商") && text.contains("风驰北京东方店底价凭证"));
        assertTrue(text, text.matches("(?s).*有效期：\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d.*")); // from selection to the pick-up deadline

        tap(page, R.id.todetail_textView);
        assertTrue(top(page) instanceof CarOrderCetificateFragment);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(page).contains("北京市朝阳区东四环中路88号"))); // shown once its transition ends
        page.onBackPressed();
        StandIns.waitFor(() -> false, 1);

        tap(page, R.id.reselect_button);
        assertTrue(top(page) instanceof CarOrderResconfirmFragment);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(page).matches("(?s).*您可在\\d+月\\d+日前重选底价.*"))); // while the quotations hold
        tap(page, R.id.reasonLayout);
        assertTrue(top(page) instanceof CarOrderCancelReasonFragment);
        tap(page, 0); // the first reason of the list ("价格偏高")
        tap(page, R.id.btn_save);
        assertTrue(top(page) instanceof CarOrderResconfirmFragment);
        tap(page, R.id.confirm_button);
        assertTrue(StandIns.waitFor(() -> "3".equals(J36PickDealerTest.status(id))));
        assertTrue(StandIns.waitFor(() -> top(page) instanceof CarOrderPaidMainFragment));
    }
}

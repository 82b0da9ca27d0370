/*
 * Subscribes to price-drop notices from a detail while logged out and then unsubscribes, following
 * the dialogs that appear in turn: phone input, success, then unsubscribe. tip reads the notice
 * text under the button, which tells whether the car is subscribed.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.view.SkuDetailInputSubNotifyDialog;
import com.mivanix.maiche.view.SkuDetailSucessNotifyDialog;
import com.mivanix.maiche.view.SkuDetailUnSubNotifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J27: logged out, "notify me" asks for a phone, subscribes (stand-in keeps it), and a second tap unsubscribes. */
@RunWith(RobolectricTestRunner.class)
public class J27PriceDropSubscriptionTest {
    static String tip(NewCarDetailActivity d) {
        return ((TextView) d.findViewById(R.id.notifyTip_textView)).getText().toString();
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        // Logged out, this tap opens the phone-input dialog rather than starting an activity.
        J22CarDetailTest.tap(d, R.id.notify2_layout);
        Dialog in = ShadowDialog.getLatestDialog();
        assertTrue(in instanceof SkuDetailInputSubNotifyDialog);
        ((EditText) in.findViewById(R.id.sku_detail_input_sub_notify_dialog_edit)).setText("13900002222");
        in.findViewById(R.id.sku_detail_input_sub_notify_dialog_ok).performClick();
        // The success dialog appears only after the subscription request answers, hence the wait.
        assertTrue("subscribed", StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SkuDetailSucessNotifyDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.sku_detail_sucess_notify_dialog_ok).performClick();
        // A fresh detail for another car id of the same series must show the subscribed tip, so
        // the subscription outlives the dialog.
        NewCarDetailActivity again = J22CarDetailTest.openDetail("serialid=1101&carid=110102");
        assertTrue("stand-in keeps it", StandIns.waitFor(() -> tip(again).equals(again.getString(R.string.sku_notifyTip_has))));

        // The first detail is tapped again; being subscribed now, it offers the unsubscribe dialog
        // instead.
        J22CarDetailTest.tap(d, R.id.notify2_layout);
        Dialog un = ShadowDialog.getLatestDialog();
        assertTrue(un instanceof SkuDetailUnSubNotifyDialog);
        un.findViewById(R.id.sku_detail_un_sub_notify_dialog_ok).performClick();
        // J22CarDetailTest.toast reads the text of the app's own toast layout, not a plain toast
        // message.
        assertTrue(StandIns.waitFor(() -> "取消订阅成功".equals(J22CarDetailTest.toast())));
        assertEquals(d.getString(R.string.sku_notifyTip_not), tip(d));
    }
}

/*
 * Checks the finished-order page after payDealer. Reopened in PaidOrderActivity, it shows the gift
 * dialog, then the receive button and the share article. Handing the article's link to the
 * WebViewClient starts ShareActivity with a title and the order's link. The review form then sends
 * a rating and text, and the server stores EvalutionPoint. The confirm dialog's button reloads the
 * page with the review button gone.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.fragment.CarOrderFinishedFragment;
import com.mivanix.maiche.fragment.CarOrderReviewFragment;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J40: after paying the dealer the order page shows the gift dialog, gifts and share article; the order review is sent and the button goes. */
@RunWith(RobolectricTestRunner.class)
public class J40FinishedOrderTest {

    @Test
    public void finishedOrderGiftShareAndReview() throws Exception {
        String id = J39PayDealerTest.payDealer("13900000401");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidOrderActivity.class).putExtra("orderId", id);
        FragmentActivity a = Robolectric.buildActivity(PaidOrderActivity.class, i).setup().visible().get();
        // The gift dialog is read only after this, once the finished page and its review button
        // show.
        assertTrue(StandIns.waitFor(() -> J39PayDealerTest.showing(a, CarOrderFinishedFragment.class)
                && J39PayDealerTest.page(a).findViewById(R.id.review_button).getVisibility() == View.VISIBLE));
        // Takes the most recent dialog, so no other dialog may open between the page load and this
        // line.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("获得价值¥1100新车大礼包", ((TextView) gift.findViewById(R.id.gift_value)).getText().toString()); // 1.5% of the deal price
        gift.findViewById(R.id.close_imageView).performClick();
        View page = J39PayDealerTest.page(a);
        assertEquals(View.VISIBLE, page.findViewById(R.id.receive_button).getVisibility());
        assertTrue(StandIns.waitFor(() -> page.findViewById(R.id.shareH5_webView).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.share_space).getVisibility() == View.GONE)); // the share article arrived
        WebView article = ((EPWebView) page.findViewById(R.id.shareH5_webView)).getWebView(); // its link opens the share panel
        // The article is loaded as HTML data with a base URL, so its link is read from the last
        // data load rather than from a URL.
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        // The greedy leading .* makes the regex keep the last href in the HTML, so two links yield
        // the second. Calling shouldOverrideUrlLoading directly acts as the tap on the link.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("我买了风驰F3，省了5200元", share.getStringExtra("Title"));
        // endsWith leaves the host part of the link unchecked.
        assertTrue(share.getStringExtra("LinkURL"), share.getStringExtra("LinkURL").endsWith("/h5/share?orderid=" + id));

        Thread.sleep(600);
        page.findViewById(R.id.review_button).performClick();
        assertTrue(StandIns.waitFor(() -> J39PayDealerTest.showing(a, CarOrderReviewFragment.class)));
        View review = J39PayDealerTest.page(a);
        ((android.widget.RatingBar) review.findViewById(R.id.review_ratingBar)).setRating(4);
        ((TextView) review.findViewById(R.id.review_editText)).setText("顾问很专业，提车顺利");
        Thread.sleep(600);
        review.findViewById(R.id.confirm_button).performClick();
        // The result dialog appears only after the server answers, so this waits for one that is
        // showing.
        assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的评价已提交：顾问很专业，提车顺利", org.robolectric.Shadows.shadowOf(done).getMessage().toString());
        synchronized (ApiServer.data()) {
            // Four stars set through setRating(4) are stored as the string "4".
            assertEquals("4", ApiServer.data().orders.get(id).o.get("EvalutionPoint").getAsString());
        }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // reloads the order: now reviewed
        assertTrue(StandIns.waitFor(() -> J39PayDealerTest.showing(a, CarOrderFinishedFragment.class)
                && J39PayDealerTest.page(a).findViewById(R.id.review_button).getVisibility() == View.GONE));
        // Prints the reviewed page's visible text to the test output.
        System.out.println("=== J40 reviewed ===\n" + Screen.visibleText(a));
    }
}

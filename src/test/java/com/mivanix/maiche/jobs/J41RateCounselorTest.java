package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.GuideReviewActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.fragment.CarOrderFinishedFragment;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J41: the counselor card on the order page opens the rating page; stars, options and text are sent; opened again it is read-only. */
@RunWith(RobolectricTestRunner.class)
public class J41RateCounselorTest {

    @Test
    public void rateCounselorThenReadOnly() throws Exception {
        String id = J39PayDealerTest.payDealer("13900000411");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaidOrderActivity.class).putExtra("orderId", id);
        FragmentActivity order = Robolectric.buildActivity(PaidOrderActivity.class, i).setup().visible().get();
        // Waits for the counselor card, not just the fragment, before tapping into it.
        assertTrue(StandIns.waitFor(() -> J39PayDealerTest.showing(order, CarOrderFinishedFragment.class)
                && J39PayDealerTest.page(order).findViewById(R.id.counselorView).getVisibility() == View.VISIBLE));
        Thread.sleep(600); // the app drops taps closer than 500 ms apart
        J39PayDealerTest.page(order).findViewById(R.id.layout_counselor_detail_rate).performClick();
        // Robolectric records the started intent without launching it, so the rating page is built
        // from that intent.
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(GuideReviewActivity.class.getName(), next.getComponent().getClassName());

        Activity rate = Robolectric.buildActivity(GuideReviewActivity.class, next).setup().visible().get();
        LinearLayout options = rate.findViewById(R.id.contentLayout);
        // The three options are added after the page loads, so this waits for them before reading
        // or tapping one.
        assertTrue(StandIns.waitFor(() -> options.getChildCount() == 3));
        assertEquals("李顾问", ((TextView) rate.findViewById(R.id.guideTv)).getText().toString());
        assertEquals("服务态度", ((TextView) options.getChildAt(0).findViewById(R.id.guideCheckBoxTv)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.review_ratingBar)).setRating(4);
        // Tapping the label toggles the second option only. The read-only check later expects it
        // checked and the first option unchecked.
        options.getChildAt(1).findViewById(R.id.guideCheckBoxTv).performClick(); // 专业程度
        ((TextView) rate.findViewById(R.id.reviewEt)).setText("讲解耐心");
        Thread.sleep(600);
        rate.findViewById(R.id.reviewAction).performClick();
        // Submitting finishes the page; the score check follows.
        assertTrue(StandIns.waitFor(rate::isFinishing));
        synchronized (ApiServer.data()) {
            assertEquals("4", ApiServer.data().orders.get(id).o.get("CounselorScore").getAsString());
        }

        // Built without visible(), because it only has to start GuideReviewActivity from the link;
        // that intent is then built by hand.
        Activity s = Robolectric.buildActivity(SchemeInterfaceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("maiche://showguidereview?orderid=" + id))).setup().get();
        Activity again = Robolectric.buildActivity(GuideReviewActivity.class, shadowOf(s).getNextStartedActivity()).setup().visible().get();
        TextView text = again.findViewById(R.id.reviewContentTv);
        // The saved text fills in asynchronously, so this waits for it before reading the options
        // and stars.
        assertTrue(StandIns.waitFor(() -> "讲解耐心".equals(text.getText().toString())));
        LinearLayout shown = again.findViewById(R.id.contentLayout);
        assertTrue(((CheckBox) shown.getChildAt(1).findViewById(R.id.guideCheckBox)).isChecked());
        assertFalse(((CheckBox) shown.getChildAt(0).findViewById(R.id.guideCheckBox)).isChecked());
        RatingBar stars = again.findViewById(R.id.review_ratingBar);
        // Uses a tolerance of 0.01 on the float rating. isIndicator below means the stars no
        // longer take input.
        assertEquals(4f, stars.getRating(), 0.01);
        assertTrue(stars.isIndicator());
        assertEquals(View.GONE, again.findViewById(R.id.reviewAction).getVisibility());
    }
}

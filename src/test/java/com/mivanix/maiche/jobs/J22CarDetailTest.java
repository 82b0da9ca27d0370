package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.view.LineChartView;
import com.mivanix.maiche.view.SelectCarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J22: maiche://showcarsku (as a link opens it, through SchemeInterfaceActivity) shows the car from GetCarInfo. */
@RunWith(RobolectricTestRunner.class)
public class J22CarDetailTest {

    /** Builds the activity the given one started last (null when none). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(c, next).setup().visible().get();
    }

    /** Opens a maiche:// link as the system hands it to the app and waits until the car has loaded. */
    static NewCarDetailActivity openDetail(String query) throws Exception {
        Uri uri = Uri.parse("maiche://showcarsku?cartype=0&" + query);
        Activity s = Robolectric.buildActivity(SchemeInterfaceActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        NewCarDetailActivity a = next(s);
        assertNotNull(a);
        assertTrue("car loaded", StandIns.waitFor(() -> Screen.visibleText(a).contains("指导价")));
        return a;
    }

    /** Taps a view after the app's double-tap guard (500 ms) has passed, lets the screen settle, and opens what it started. */
    static <T extends Activity> T tap(Activity a, int id) throws Exception {
        StandIns.waitFor(() -> false, 1);
        a.findViewById(id).performClick();
        StandIns.waitFor(() -> false, 1);
        T n = next(a);
        if (n != null) {
            StandIns.waitFor(() -> false, 2);
        }
        return n;
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void linkShowsCarWithSections() throws Exception {
        NewCarDetailActivity d = openDetail("serialid=1101&carid=110101");
        String text = Screen.visibleText(d);
        assertTrue(text, text.contains("2018款 1.5L 手动 舒适型"));
        assertTrue(text, text.contains("指导价 7.99万"));
        assertTrue(text, text.contains("1326人已通过我们购买风驰F3"));
        TabLayout tabs = d.findViewById(R.id.navigation_tabLayout);
        assertTrue(tabs.getTabCount() >= 4);
        assertEquals("底价", tabs.getTabAt(0).getText().toString());
        // the price trend draws three lines: the guide price, the market average, and the floor price (between the car's
        // floor price 7.99-0.52 and the market); its axis labels are whole figures
        LineChartView chart = d.findViewById(R.id.lineChart_view);
        List<TrendBean> trend = ReflectionHelpers.getField(chart, "trendList");
        assertEquals(7.99f, (float) ReflectionHelpers.getField(chart, "amount_msrp"), 0.001f);
        assertEquals(6, trend.size());
        for (TrendBean t : trend) {
            assertTrue(t.getHuimaichePrice() + " " + t.getMarketPrice(),
                    t.getHuimaichePrice() >= 7.47f - 0.001f && t.getHuimaichePrice() < t.getMarketPrice() && t.getMarketPrice() < 7.99f);
        }
        for (String label : (String[]) ReflectionHelpers.getField(chart, "value_refers")) {
            assertFalse(label, label.startsWith("."));
        }
        tap(d, R.id.payment_info_layout); // the city's dealers of the car
        String dealers = J32PlaceOrderTest.dialogText();
        assertTrue(dealers, dealers.contains("风驰北京东方店") && dealers.contains("报价率98%") && !dealers.contains("%%"));
        // another car: the series recommended are those nearest its price (5.49万), and the reputation is its own
        NewCarDetailActivity c2 = openDetail("serialid=3101&carid=310101");
        ViewGroup rec = c2.findViewById(R.id.item_recommend_layout);
        assertTrue(StandIns.waitFor(() -> rec.getChildCount() > 0));
        assertEquals("风驰F3", ((TextView) rec.getChildAt(0).findViewById(R.id.serialName_textView)).getText().toString());
        text = Screen.visibleText(c2);
        assertTrue(text, !text.contains("天河S9") && text.contains("3.7\n网友评价油耗：5.8-5.8L"));
    }

    @Test
    public void carDialogWithoutBundleIsTheCalculatorOne() throws Exception {
        NewCarDetailActivity d = openDetail("serialid=1101&carid=110101");
        assertFalse(new SelectCarDialog(d, R.style.PopStyleDialog, null).isReal()); // no bundle: the default type
    }
}

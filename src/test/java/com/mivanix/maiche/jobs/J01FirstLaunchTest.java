/*
 * Drives a first start through Robolectric, from the launcher activity named in the manifest,
 * through the guide, the city chooser and into the home. Robolectric records each started activity
 * instead of opening it, so every step reads the recorded intent and builds the next screen from
 * it by hand. Stored preferences carry the state between steps: the first-install marker, the city
 * id and the chosen-city flag. The second test sets those preferences first and expects the guide
 * to hand straight over to home. show idles the main looper, then saves a screenshot and prints
 * the visible text of each screen.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.LeadActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.utils.Making;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * J01 and the program's start: the launcher from the manifest (the guide), its start button → city
 * chooser opened from the guide → a city from the stand-in's list → home on the choose-car tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J01FirstLaunchTest {

    /**
     * Idles the main looper for one second so that posted layout and animation work runs before
     * the screenshot and text dump; it returns the same activity so that it can wrap a build
     * chain.
     */
    private static Activity show(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("screenshot: " + Screen.png(a, name));
        System.out.println("=== " + a.getClass().getSimpleName() + " ===\n" + Screen.visibleText(a));
        return a;
    }

    /** The text of every row the list's adapter gives (as the user sees them when scrolling). */
    private static String rows(ListView list) {
        // With no adapter the loop never runs and the result is empty; passing null as convertView
        // makes the adapter build a fresh row for each position, so rows off screen are included
        // too.
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            collect(a.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    /**
     * Walks the views depth first: text views (and their subclasses) add their text and a newline,
     * view groups recurse into their children in order, and any other view adds nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void guideThenCityThenHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the test follows whichever activity
        // is declared as the launcher instead of naming the guide class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate and resume; visible() attaches the window so that
        // views are measured and get real heights.
        Activity lead = show(Robolectric.buildActivity(cls, launch).setup().visible().get(), "j01-1-guide");
        LinearLayout dots = lead.findViewById(R.id.layout_lead_indicator);
        // Four indicator dots, one for each guide page, so the last page has index 3.
        assertEquals(4, dots.getChildCount());

        // last page: its start button (the only visible one) closes the guide
        ViewPager pager = lead.findViewById(R.id.viewPager);
        // Passing false jumps to the page without a smooth scroll, so no scroll animation has to
        // run before the checks.
        pager.setCurrentItem(3, false);
        show(lead, "j01-1b-guide-last");
        assertEquals(View.INVISIBLE, dots.getVisibility());
        View start = null;
        // The pager keeps several pages as children at once, each with its own start button; only
        // the visible one is kept, and a later match overwrites an earlier one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.startChooseCar_imageView);
            if (b.getVisibility() == View.VISIBLE) {
                start = b;
            }
        }
        assertNotNull(start);
        // The image is looked up in the start button's parent, so it is the one on the same page.
        View image = ((View) start.getParent()).findViewById(R.id.iv_lead_image);
        assertEquals("the guide image fills the page", pager.getHeight(), image.getHeight());
        assertNotNull("the start button shows its word", ((android.widget.ImageView) start).getDrawable());
        Thread.sleep(600); // Tool.isFastDoubleClick spacing
        start.performClick();
        assertTrue(lead.isFinishing());
        // The first-install preference now holds the app's version code; the second test sets this
        // same value to make the guide skip itself.
        assertEquals(AppUtils.getVersionCode(app), PreferenceTool.get(Making.ISFIRST_INSTALL));
        Intent toCity = shadowOf(lead).getNextStartedActivity();
        assertEquals(CityChooseActivity.class.getName(), toCity.getComponent().getClassName());
        // The close icon of the chooser is expected to be gone when the chooser is opened this
        // way, which is checked below.
        assertTrue(toCity.getBooleanExtra("isOpenFromLead", false));

        // city chooser: the list arrives with the base config (CityList) from the stand-in
        Activity city = Robolectric.buildActivity(CityChooseActivity.class, toCity).setup().visible().get();
        ListView list = city.findViewById(R.id.cityList);
        // Polls until the adapter holds more than the header views plus three rows, so real city
        // rows have arrived and not just the headers.
        assertTrue("city list from the stand-in", Screen.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + 3));
        assertEquals(View.GONE, city.findViewById(R.id.cc_close_img).getVisibility());
        show(city, "j01-2-city");
        // the list takes the screen's height under the title bar, its letter index beside it
        View bar = city.findViewById(R.id.bar);
        // 600 is three quarters of the 800-high screen set in @Config, and 480 is its width, so
        // the index must sit fully on screen to the right of the list.
        assertTrue("the list takes the screen's height", list.getHeight() > 600);
        assertTrue("the letter index stands beside the list", bar.isShown() && bar.getHeight() > 600
                && bar.getLeft() >= list.getRight() && bar.getRight() <= 480);
        // a finger on 上海 as the list shows it
        android.widget.TextView shanghai = null;
        // Only the rows currently laid out are searched, not the adapter, so 上海 must actually be
        // on screen to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView tv = list.getChildAt(i).findViewById(R.id.city_tv);
            if (tv != null && tv.isShown() && "上海".contentEquals(tv.getText())) {
                shanghai = tv;
            }
        }
        assertNotNull("上海 shown in the list", shanghai);
        Thread.sleep(600); // Tool.isFastDoubleClick spacing
        Screen.tap(city, shanghai);
        // The tap stores 2401 as the city id; J05 also expects the config's city list to contain
        // this id.
        assertEquals("2401", PreferenceTool.get("CITY_ID"));
        assertTrue(PreferenceTool.get("isChoseCity", false));
        Intent toMain = shadowOf(city).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // home: the choose-car tab lists the stand-in's brands
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().visible().get();
        // getRefreshableView unwraps the pull-to-refresh wrapper to reach the inner ListView that
        // holds the brand rows.
        ListView brands = ((PullToRefreshListView) main.findViewById(R.id.lv_brand)).getRefreshableView();
        assertTrue("brands on the choose-car tab", Screen.waitFor(() -> rows(brands).contains("风驰")));
        show(main, "j01-3-home");
        System.out.println("--- brand list rows ---\n" + rows(brands));
        assertTrue(rows(brands).contains("云麓"));
        assertTrue(main.findViewById(R.id.chooseCarFragment).isShown());
    }

    @Test
    public void secondLaunchSkipsGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the preferences a finished first start leaves behind (the version code as the
        // first-install marker, Beijing as the city, the chosen flag), and commits them before the
        // launcher is built.
        PreferenceTool.put(Making.ISFIRST_INSTALL, AppUtils.getVersionCode(app));
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create() is run: the guide is expected to finish during create, and the null
        // indicator shows that its layout was never set.
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, launch).create().get();
        assertTrue(lead.isFinishing());
        assertNull(lead.findViewById(R.id.layout_lead_indicator));
        Intent next = shadowOf(lead).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

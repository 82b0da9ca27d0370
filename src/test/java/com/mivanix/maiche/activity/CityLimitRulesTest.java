/*
 * Drives CityLimitActivity and its plate-city page CityPageActivity under Robolectric to check
 * three things: which cities each screen marks for a car, what a tap on a city row does, and what
 * gets posted on the event bus. setUp loads the city config and waits until CityLocationImpl holds
 * four cities, because open() expects the buy-city list to show exactly those rows. The test
 * object then registers on the default EventBus, so onChange records any change array into posted.
 * Every screen starts with 201 (北京) as current, plate and buy city, so tests differ only in car id
 * and tapped row.
 */
package com.mivanix.maiche.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.mivanix.maiche.utils.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Buy-city / plate-city rules of CityLimitActivity (the order form's buy-city page) and CityPageActivity (its plate-city
 * page, type 1), with the stand-in's rule: an electric
 * car (风驰E1, 120101) is plated only in the city it is bought in; other cars anywhere. The plate city is Beijing.
 */
@RunWith(RobolectricTestRunner.class)
public class CityLimitRulesTest {
    /**
     * Holds the last array posted under the buy-city/plate-city change tag. It stays null when no
     * change was posted, which is how the tests tell "closed without a change" apart from
     * "changed". JUnit makes a new instance per test, so each test starts with null.
     */
    private String[] posted;

    /**
     * EventBus finds this method by its annotation, so being private does not block delivery. The
     * tag has to match the one the activity posts with, or posted stays null.
     */
    @Subscriber(tag = "BuyCityAndPlateCityChange_Event")
    private void onChange(String[] args) {
        posted = args;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Tool.updateConfig(app); // the city list, as MainActivity loads it at start
        // Setup fails if the list never reaches four cities. The rows tapped later (0 for 北京, 1
        // for 上海) depend on this list.
        assertTrue(StandIns.waitFor(() -> CityLocationImpl.getInstance(app).getCityList().size() == 4));
        // Registered before any screen opens, so a change posted while a test runs is recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this the shared default bus would keep delivering to this test object after the
        // test ends.
        EventBus.getDefault().unregister(this);
    }

    private CityLimitActivity open(String carId, String serialName) throws Exception {
        // Every city id is 201 and the city name is 北京, so the car id and serial name are the only
        // inputs that change between tests.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CityLimitActivity.class)
                .putExtra("currCityId", "201").putExtra("currPlateCityId", "201").putExtra("buyPlateCityId", "201")
                .putExtra("buyPlateCityName", "北京").putExtra("buyCityId", "201").putExtra("buyCarId", carId).putExtra("buySerialName", serialName);
        // visible() attaches the window so the ListView lays out its child rows; tapRow needs
        // getChildAt to return them.
        CityLimitActivity a = Robolectric.buildActivity(CityLimitActivity.class, i).setup().visible().get();
        ListView list = a.findViewById(R.id.city_listview);
        // The adapter may be set after setup returns, so the test waits for four rows before any
        // tap.
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        return a;
    }

    private static void tapRow(CityLimitActivity a, int row) {
        ListView list = a.findViewById(R.id.city_listview);
        // Passes the child view plus the row as both position and id, the same values a real tap
        // hands to the item click listener.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private CityPageActivity platePage(String carId) throws Exception {
        // The serial name is fixed to 风驰E1 even when the car id is 110101, so the car id alone
        // decides whether the plate tip shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CityPageActivity.class).putExtra("type", 1)
                .putExtra("currCityId", "201").putExtra("currPlateCityId", "201").putExtra("buyCityId", "201").putExtra("buyCityName", "北京")
                .putExtra("checkCityId", "201").putExtra("buyCarId", carId).putExtra("buySerialName", "风驰E1");
        CityPageActivity a = Robolectric.buildActivity(CityPageActivity.class, i).setup().visible().get();
        // The condition never holds, so this waits out the full limit given by the second argument
        // and lets the page finish its loading before assertions.
        StandIns.waitFor(() -> false, 2);
        return a;
    }

    @Test
    public void platePageMarksOtherCitiesForAnElectricCar() throws Exception {
        CityPageActivity a = platePage("120101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.plateTip_layout).getVisibility());
        // On the plate page the tip names 北京 as the place of sale and the dashed cities as the
        // ones where plating is refused.
        assertTrue(((TextView) a.findViewById(R.id.tip_textView)).getText().toString().contains("在北京销售的风驰E1不能在虚线框城市上牌"));
    }

    @Test
    public void platePageHasNoLimitForOtherCars() throws Exception {
        assertEquals(View.GONE, platePage("110101").findViewById(R.id.plateTip_layout).getVisibility());
    }

    @Test
    public void electricCarShowsThePlateRestrictionBanner() throws Exception {
        CityLimitActivity a = open("120101", "风驰E1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tip_layout).getVisibility());
        // The wording is the reverse of the plate page: here the dashed cities are the place of
        // sale and 北京 is where plating is refused.
        assertTrue(((TextView) a.findViewById(R.id.tip_textView)).getText().toString().contains("在虚线框城市销售的风驰E1不能在北京上牌"));
    }

    @Test
    public void unrestrictedCarHasNoBanner() throws Exception {
        CityLimitActivity a = open("110101", "风驰F3");
        assertEquals(View.GONE, a.findViewById(R.id.tip_layout).getVisibility());
    }

    @Test
    public void restrictedCityAsksToChangeThePlateCity() throws Exception {
        CityLimitActivity a = open("120101", "风驰E1");
        tapRow(a, 1); // 上海
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping 上海 for the electric car does not change anything yet; it shows a dialog
        // explaining the conflict with the 北京 plate city.
        assertTrue(shadowOf(d).getMessage().toString().contains("在上海销售的风驰E1不能在北京上牌"));
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // 立即更换
        // Gives the confirm handler time to start the next screen before reading it.
        StandIns.waitFor(() -> false, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CityPageActivity.class.getName(), next.getComponent().getClassName());
        // The tapped city 2401 is passed on as the buy city. The plate page then picks a plate
        // city, so this screen itself posts nothing.
        assertEquals("2401", next.getStringExtra("buyCityId"));
        assertTrue(next.getBooleanExtra("isFromCityLimit", false));
        assertTrue(a.isFinishing());
        assertNull(posted);
    }

    @Test
    public void sameCityAndPlateClosesWithoutChange() throws Exception {
        CityLimitActivity a = open("120101", "风驰E1");
        tapRow(a, 0); // 北京, where it is bought and plated already
        assertTrue(a.isFinishing());
        // Waits before checking posted, so a post arriving late would still be caught.
        StandIns.waitFor(() -> false, 1);
        assertNull(posted);
    }

    @Test
    public void otherAllowedCityBecomesTheBuyCity() throws Exception {
        CityLimitActivity a = open("110101", "风驰F3");
        tapRow(a, 1);
        assertTrue(StandIns.waitFor(() -> posted != null));
        // The posted order is buy city id, buy city name, plate city id, plate city name. 上海
        // becomes the buy city and 北京 stays the plate city.
        assertArrayEquals(new String[]{"2401", "上海", "201", "北京"}, posted);
        assertTrue(a.isFinishing());
    }
}

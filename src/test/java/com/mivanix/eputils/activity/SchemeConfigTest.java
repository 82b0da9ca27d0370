/*
 * Checks how SchemeConfig maps links to activity class names. It first uses the table the
 * application registers at start-up, then a table installed with initSchemeConfig. Last, it checks
 * the tracker values matchActivity stores as a side effect and TrackerUtils reads back.
 */
package com.mivanix.eputils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.TrackerUtils;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** SchemeConfig matching, with the table MaiCheApplication registers at start. */
@RunWith(RobolectricTestRunner.class)
public class SchemeConfigTest {

    @Test
    public void entryWithoutParametersMatchesAnyQuery() {
        assertEquals(MainActivity.class.getName(), SchemeConfig.matchActivity("maiche://showmain?p=3"));
        // Entries registered without parameters match on path alone, so extra query values such as
        // cityid don't affect the result.
        assertEquals(NewCarDetailActivity.class.getName(),
                SchemeConfig.matchActivity("maiche://showcarsku?cartype=0&serialid=1101&cityid=201"));
        assertEquals(MainActivity.class.getName(), SchemeConfig.getMainActivity());
    }

    @Test
    public void unknownPathMatchesNothing() {
        assertNull(SchemeConfig.matchActivity("maiche://nosuchpage?p=3"));
        // One extra path segment is enough to miss, so the path must match whole.
        assertNull(SchemeConfig.matchActivity("maiche://showmain/extra"));
    }

    @Test
    public void customSchemeIsKnownByScheme() {
        // The scheme is compared without regard to case, and text with no scheme at all gives
        // false rather than an exception.
        assertTrue(SchemeConfig.isCustomScheme("MAICHE://anything"));
        assertFalse(SchemeConfig.isCustomScheme("https://127.0.0.1/h5/help"));
        assertFalse(SchemeConfig.isCustomScheme("no scheme at all"));
    }

    @Test
    public void entryWithParametersNeedsOneEqualValue() {
        Map<String, String> table = new LinkedHashMap<String, String>();
        table.put("w1test://page?type=1&mode=a", "One");
        table.put("w1test://page?type=2", "Two");
        SchemeConfig.initSchemeConfig(table, MainActivity.class.getName());
        // Worked cases: type=2 picks "Two" despite the extra x, and type=9 still picks "One"
        // through mode=a, so one equal parameter suffices. type=3 matches neither entry, and a
        // link with no query fails both parameterised entries.
        assertEquals("Two", SchemeConfig.matchActivity("w1test://page?x=5&type=2"));
        assertEquals("One", SchemeConfig.matchActivity("w1test://page?type=9&mode=a"));
        assertNull(SchemeConfig.matchActivity("w1test://page?type=3"));
        assertNull(SchemeConfig.matchActivity("w1test://page"));
    }

    @Test
    public void trackerParametersAreKeptForTheirHours() throws InterruptedException {
        SchemeConfig.matchActivity("maiche://showmain?tracker_u=u42&tracker_t=3");
        assertEquals("u42", TrackerUtils.getTracker());
        // links of web pages carry no tracker for the app
        SchemeConfig.matchActivity("http://127.0.0.1/page?tracker_u=web&tracker_t=3");
        assertEquals("u42", TrackerUtils.getTracker());
        // a tracker_t that is no number counts as 0 hours: expired at once
        SchemeConfig.matchActivity("maiche://showmain?tracker_u=u43&tracker_t=x");
        // The 5 ms pause lets the zero-hour expiry pass, so the stored tracker_u is already u43
        // while getTracker returns empty text.
        Thread.sleep(5);
        assertEquals("u43", PreferenceTool.get("tracker_u"));
        assertEquals("", TrackerUtils.getTracker());
    }
}

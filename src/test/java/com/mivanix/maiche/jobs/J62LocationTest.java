package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.eputils.LocationTool;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.standin.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J62: a web page asks for the location (ep://getlocation): the fix goes back to the page and is stored; with no fix nothing is reported; a fix after a start-up without one still reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class J62LocationTest {

    @After
    public void clearFix() {
        for (String k : new String[]{"lat", "lng", "city", "address"}) System.clearProperty("maiche.location." + k);
    }

    @Test
    public void pageGetsFixAndItIsStored() throws Exception {
        System.setProperty("maiche.location.lat", "39.90");
        System.setProperty("maiche.location.lng", "116.40");
        System.setProperty("maiche.location.city", "北京市");
        System.setProperty("maiche.location.address", "北京市东城区");
        StandIns.start();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", ApiServer.baseUrl() + "/h5/dealers").putExtra("titleText", "经销商")).setup().get();
        WebView view = J59WebPageTest.webView(web);
        // The request goes through shouldOverrideUrlLoading, the path a link tapped on the page
        // would take.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ep://getlocation");
        assertTrue(StandIns.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:setBitAutoLocationInfo(")));
        String js = shadowOf(view).getLastLoadedUrl();
        // The lat/lng strings "39.90" and "116.40" come back as 39.9 and 116.4, so they pass
        // through a number conversion; resultCode "-1" is what the page receives along with a fix.
        assertTrue(js, js.contains("\"resultCode\":\"-1\"") && js.contains("\"Longitude\":\"116.4\"") && js.contains("\"City\":\"北京市\""));
        // The stored fix is kept as JSON, with Longitude before Latitude.
        assertEquals("{\"Longitude\":\"116.4\",\"Latitude\":\"39.9\"}", LocationTool.getLngLat());
    }

    @Test
    public void pageGetsFixWhenStartHadNone() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the start-up request finds no fix, so its listener stays until the first fix
        // The fix properties are set only inside the reused test, after the idle above has already
        // run.
        pageGetsFixAndItIsStored();
    }

    @Test
    public void noFixReportsNothing() throws Exception {
        boolean[] heard = {false};
        // LocationTool is a shared instance, so a listener added here must be removed before the
        // test ends.
        LocationTool tool = LocationTool.getInstantce(RuntimeEnvironment.getApplication());
        BDLocationListener l = (BDLocation loc) -> heard[0] = true;
        tool.addLocationListener(l);
        tool.getLocation();
        // waitFor is given 1 as its last argument, and its result is ignored; heard is checked
        // only after the listener has been removed.
        StandIns.waitFor(() -> heard[0], 1);
        tool.removeLocationListener(l);
        // Stopping the tool keeps the shared instance from carrying a running request into later
        // tests.
        tool.stop();
        assertFalse(heard[0]);
    }
}

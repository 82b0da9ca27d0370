/*
 * Checks that maiche links open the screen their host names, whether the system delivers a VIEW
 * intent or the app routes the link itself. The open helper first confirms that the package
 * manager resolves the link to SchemeInterfaceActivity. It then creates that activity, requires it
 * to finish at once, and returns the intent it started. Each assertion reads that intent's target
 * class and the query parameters expected as extras. The in-app test calls Tool.showActivityByURI
 * from a plain activity and reads the started intent the same way.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J07: maiche:// links from outside (the manifest's VIEW filter) and in-app links open the mapped screen. */
@RunWith(RobolectricTestRunner.class)
public class J07DeepLinkTest {

    /**
     * Returns the intent the routing activity started for this link. If it started none, the
     * result is null and the caller fails on getComponent.
     */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // the manifest routes the maiche scheme to SchemeInterfaceActivity
        assertEquals(SchemeInterfaceActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // Only create() runs, so routing has to happen during creation. The activity must also
        // have finished itself by then.
        Activity a = Robolectric.buildActivity(SchemeInterfaceActivity.class, view).create().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void externalLinksOpenMappedScreens() {
        // For showmain, the query parameter p must arrive on MainActivity's intent as a string
        // extra of the same name.
        Intent main = open("maiche://showmain?p=3");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("p"));
        // no city yet: the entry seeds Beijing
        assertEquals("201", PreferenceTool.get("CITY_ID"));

        // For showcarsku, serialid and cartype reach NewCarDetailActivity as string extras.
        // tracker_u is expected in preferences, not on the intent.
        Intent sku = open("maiche://showcarsku?cartype=0&serialid=1101&cityid=201&tracker_u=u7&tracker_t=3");
        assertEquals(NewCarDetailActivity.class.getName(), sku.getComponent().getClassName());
        assertEquals("1101", sku.getStringExtra("serialid"));
        assertEquals("0", sku.getStringExtra("cartype"));
        assertEquals("u7", PreferenceTool.get("tracker_u"));

        // An unknown host still lands on MainActivity, and its query parameters are still carried
        // over as extras.
        Intent unknown = open("maiche://nosuchpage?x=1");
        assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
        assertEquals("1", unknown.getStringExtra("x"));
    }

    @Test
    public void inAppLinksOpenMappedScreens() {
        // A bare Activity is enough as the caller, because it only supplies a context and records
        // what it starts.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        Tool.showActivityByURI(from, "maiche://showmain?p=3");
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("p"));
        // A non-maiche http link goes to WebViewActivity, with the whole link in the url extra.
        Tool.showActivityByURI(from, "http://127.0.0.1/h5/help");
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/help", web.getStringExtra("url"));
    }
}

/*
 * Robolectric tests of order snapshots. One places an order through the car page and the order
 * form; the other leaves a snapshot file in the snapshot folder and starts MainActivity. Both then
 * read the ApiServer's order records under its lock through snapshotSize and ordersOf, and expect
 * the upload to be recorded and the local file gone.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** J44: a new order's car page is captured and uploaded (Orders/UploadOrderSnapshot); leftovers are retried when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class J44OrderSnapshotTest {

    /**
     * Returns the SnapshotSize recorded for the order, or 0 before any upload; the order must
     * exist on the server.
     */
    static int snapshotSize(String orderId) {
        synchronized (ApiServer.data()) {
            JsonObject o = ApiServer.data().orders.get(orderId).o;
            return o.has("SnapshotSize") ? o.get("SnapshotSize").getAsInt() : 0;
        }
    }

    /**
     * Collects the ids of the user's orders in the map's iteration order; the first test takes the
     * entry at the old count as the new order, which relies on new orders being listed after older
     * ones.
     */
    static java.util.List<String> ordersOf(String userId) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        synchronized (ApiServer.data()) {
            for (java.util.Map.Entry<String, com.mivanix.standin.ApiData.Order> e : ApiServer.data().orders.entrySet())
                if (e.getValue().userId.equals(userId)) l.add(e.getKey());
        }
        return l;
    }

    @Test
    public void newOrderUploadsSnapshotOfCarPage() throws Exception {
        StandIns.logIn("13900000441");
        Activity s = Robolectric.buildActivity(SchemeInterfaceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("maiche://showcarsku?cartype=0&serialid=1101&carid=110101"))).setup().get();
        // The scheme activity only forwards the link; the class it started is then built by name
        // from its intent.
        Intent next = shadowOf(s).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity detail = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().visible().get();
        // A never-true condition, so this just waits out its limit while the car page loads.
        StandIns.waitFor(() -> false, 2);
        Thread.sleep(600);
        detail.findViewById(R.id.submit_layout).performClick(); // the order form (J32), filled with its defaults and a buyer name
        Activity form = Robolectric.buildActivity(PaidOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        assertTrue(StandIns.waitFor(() -> form.findViewById(R.id.nameEt) != null && Screen.visibleText(form).contains("指导价")));
        ((TextView) form.findViewById(R.id.nameEt)).setText("张三");
        J32PlaceOrderTest.awaitFormLoaded(form);
        Thread.sleep(600);
        int before = ordersOf(PreferenceTool.get("UserId")).size();
        form.findViewById(R.id.coDemandNextTv).performClick();
        assertTrue(StandIns.waitFor(() -> ordersOf(PreferenceTool.get("UserId")).size() > before));
        String id = ordersOf(PreferenceTool.get("UserId")).get(before);
        assertTrue(StandIns.waitFor(() -> snapshotSize(id) > 0));
        File dir = new File(PhotoHelper.getPublicStorageDir() + "/snapshot/");
        // list() is null when the folder does not exist, so both a missing and an empty folder
        // pass.
        assertTrue(StandIns.waitFor(() -> dir.list() == null || dir.list().length == 0)); // deleted once uploaded
    }

    @Test
    public void leftoverSnapshotIsUploadedOnStart() throws Exception {
        StandIns.logIn("13900000442");
        String id = StandIns.createOrder("110201", "201");
        File dir = new File(PhotoHelper.getPublicStorageDir() + "/snapshot/");
        dir.mkdirs();
        // The name begins with the order id and an underscore, and the final check reads this id's
        // SnapshotSize, so the upload must tie the file to this order.
        File left = new File(dir, id + "_" + System.currentTimeMillis() + ".t");
        try (FileOutputStream out = new FileOutputStream(left)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        assertTrue(StandIns.waitFor(() -> !left.exists()));
        // 8 is the number of bytes written above, so the whole file was uploaded.
        assertEquals(8, snapshotSize(id));
    }
}

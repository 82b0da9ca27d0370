/*
 * Checks the car parameters two ways: by tapping "all parameters" on a detail opened from a link,
 * and by hosting SkuCarParamFragment alone with a car id. Both read the screen text, whose label
 * follows its value on the next line.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.SkuCarParamActivity;
import com.mivanix.maiche.fragment.SkuCarParamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: "all parameters" on the detail opens the grouped parameters of the car (Util/CarParams). */
@RunWith(RobolectricTestRunner.class)
public class J25CarParamsTest {
    @Test
    public void paramsGroupedForCar() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        // tap returns the parameters activity already built and settled, so its text can be read
        // at once.
        SkuCarParamActivity p = J22CarDetailTest.tap(d, R.id.sku_detail_carparams_all_tv);
        assertNotNull(p);
        String text = Screen.visibleText(p);
        assertTrue(text, text.contains("基本信息") && text.contains("车身"));
        // Each value is shown above its label, hence the newline between them.
        assertTrue(text, text.contains("7.99万\n厂商指导价"));
        assertTrue(text, text.contains("4630*1780*1480\n长*宽*高(mm)"));
    }

    /** The parameters tab of a car's pages pins the name of the group at its top. */
    @Test
    public void paramsTabPinsGroupName() throws Exception {
        Bundle b = new Bundle();
        b.putString("carId", "110101");
        // Screen.host shows the fragment with this bundle as its arguments; "carId" is the only
        // input it gets here.
        FragmentActivity a = Screen.host(new SkuCarParamFragment(), b);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(a).contains("厂商指导价")));
        // A couple of frames let the list lay out, so the pinned header has been filled from the
        // first group.
        Screen.frames(a, 2);
        TextView pinned = a.findViewById(R.id.sku_carparam_topgroup_layout).findViewById(R.id.groupName_textView);
        assertEquals("基本信息", pinned.getText().toString());
    }
}

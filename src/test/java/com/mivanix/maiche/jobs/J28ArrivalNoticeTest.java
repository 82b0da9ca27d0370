/*
 * Moves the current city to 天津 in the preferences, opens a car that has no dealer there, and
 * registers an arrival notice through the out-of-stock form. It then submits the same car and
 * mobile again under another name and checks that the repeat is refused while the form stays open.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.OutStockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: in a city with no dealer for the car (天津, 云麓), "buy" becomes "notify me" and the arrival form registers. */
@RunWith(RobolectricTestRunner.class)
public class J28ArrivalNoticeTest {
    @Test
    public void outOfStockRegistersArrivalNotice() throws Exception {
        PreferenceTool.put("CITY_ID", "502");
        PreferenceTool.put("CITY_NAME", "天津");
        // The city is committed before the detail opens so it loads for 天津 rather than the default
        // city.
        PreferenceTool.commit();
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=2101&carid=210101");
        String text = Screen.visibleText(d);
        assertTrue(text, text.contains("天津暂无4S店") && text.contains("有4S店通知我"));
        OutStockActivity o = J22CarDetailTest.tap(d, R.id.submit_layout);
        assertNotNull(o);
        assertTrue(Screen.visibleText(o).contains("天津有认证商家时"));
        ((EditText) o.findViewById(R.id.nameEt)).setText("张先生");
        ((EditText) o.findViewById(R.id.phoneEt)).setText("13900003333");
        // The condition never holds, so this only lets time pass for the double-tap guard before a
        // direct click.
        StandIns.waitFor(() -> false, 1);
        o.findViewById(R.id.submit_textView).performClick();
        // A successful register finishes the form with RESULT_OK and shows the confirmation toast.
        assertTrue(StandIns.waitFor(o::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertEquals("已添加登记信息", J22CarDetailTest.toast());

        // the same car and mobile again: the stand-in keeps the first and refuses the repeat, the form stays open
        OutStockActivity again = J22CarDetailTest.tap(d, R.id.submit_layout);
        ((EditText) again.findViewById(R.id.nameEt)).setText("李女士");
        ((EditText) again.findViewById(R.id.phoneEt)).setText("13900003333");
        StandIns.waitFor(() -> false, 1);
        // Only the mobile repeats the first entry; the different name does not get the second
        // entry through.
        again.findViewById(R.id.submit_textView).performClick();
        assertTrue(StandIns.waitFor(() -> "您已登记过该车型，有认证商家时将通知您".equals(J22CarDetailTest.toast())));
        // A refused entry leaves the form open.
        assertTrue(!again.isFinishing());
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CarCompareCarListActivity;
import com.mivanix.maiche.activity.CarParamPkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: "compare" on two cars' details fills the basket; "start compare" shows both cars' parameters side by side. */
@RunWith(RobolectricTestRunner.class)
public class J30CompareCarsTest {
    @Test
    public void twoCarsCompared() throws Exception {
        J22CarDetailTest.tap(J22CarDetailTest.openDetail("serialid=1101&carid=110101"), R.id.pk_imageView);
        CarCompareCarListActivity list = J22CarDetailTest.tap(J22CarDetailTest.openDetail("serialid=1102&carid=110201"), R.id.pk_imageView);
        assertNotNull(list);
        String text = Screen.visibleText(list);
        assertTrue(text, text.contains("2018款 风驰F3 1.5L 手动 舒适型") && text.contains("2018款 风驰F5") && text.contains("已选择2款车"));
        CarParamPkActivity pk = J22CarDetailTest.tap(list, R.id.tv_startCompare);
        assertNotNull(pk);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(pk).contains("10.99万")));
        text = Screen.visibleText(pk);
        System.out.println(text);
        assertTrue(text, text.contains("车型对比（2）") && text.contains("7.99万"));
    }
}

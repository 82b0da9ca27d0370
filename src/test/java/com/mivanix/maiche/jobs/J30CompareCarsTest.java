package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CarCompareCarListActivity;
import com.mivanix.maiche.activity.CarParamPkActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.CarParamsImpl;
import com.mivanix.maiche.utils.CarParamsListUtil;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J30: "compare" on two cars' details fills the basket; a finger on a row picks or drops its car (its check box shows
 *  the state); "start compare" shows both cars' parameters side by side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J30CompareCarsTest {
    @Test
    public void twoCarsCompared() throws Exception {
        J22CarDetailTest.tap(J22CarDetailTest.openDetail("serialid=1101&carid=110101"), R.id.pk_imageView);
        // the second car by a finger on the 对比 icon of its title bar
        NewCarDetailActivity d2 = J22CarDetailTest.openDetail("serialid=1102&carid=110201");
        StandIns.waitFor(() -> false, 1);
        Screen.tap(d2, d2.findViewById(R.id.pk_imageView));
        CarCompareCarListActivity list = J22CarDetailTest.next(d2);
        assertNotNull(list);
        String text = Screen.visibleText(list);
        assertTrue(text, text.contains("2018款 风驰F3 1.5L 手动 舒适型") && text.contains("2018款 风驰F5") && text.contains("已选择2款车"));
        // a finger on a car's name drops it from the comparison, a second touch picks it again
        ListView rows = list.getSupportFragmentManager().findFragmentById(R.id.CarCompareListFragment).getView().findViewById(R.id.lv_car_compare_carlist);
        View box = rows.getChildAt(0).findViewById(R.id.selectItemCheckBox);
        assertTrue(box.getWidth() > 0 && box.getHeight() > 0);
        StandIns.waitFor(() -> false, 1);
        Screen.tap(list, rows.getChildAt(0).findViewById(R.id.tv_car_compare_car_item_name));
        assertTrue(Screen.visibleText(list), Screen.visibleText(list).contains("已选择1款车"));
        StandIns.waitFor(() -> false, 1);
        Screen.tap(list, rows.getChildAt(0).findViewById(R.id.tv_car_compare_car_item_name));
        assertTrue(Screen.visibleText(list), Screen.visibleText(list).contains("已选择2款车"));
        CarParamPkActivity pk = J22CarDetailTest.tap(list, R.id.tv_startCompare);
        assertNotNull(pk);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(pk).contains("10.99万")));
        text = Screen.visibleText(pk);
        System.out.println(text);
        assertTrue(text, text.contains("车型对比（2）") && text.contains("7.99万"));
    }

    @Test
    public void selectAllTicksEveryCarForDelete() throws Exception {
        // in edit mode the select-all box ticks both cars, and only 删除 then empties the basket
        CarCompareImpl basket = CarCompareImpl.getInstance(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"110101", "110201"}) {
            CarCompareCarItemBean b = new CarCompareCarItemBean();
            b.setCarTypeID(id);
            basket.addCarToCarCompareList(b);
        }
        CarCompareCarListActivity list = Robolectric.buildActivity(CarCompareCarListActivity.class).setup().visible().get();
        J22CarDetailTest.tap(list, R.id.ibtn_car_compare_carlist_edit);
        J22CarDetailTest.tap(list, R.id.selectAllCheckBox);
        assertEquals(2, basket.getCarCompareListCount());
        J22CarDetailTest.tap(list, R.id.tv_delete);
        assertEquals(0, basket.getCarCompareListCount());
    }

    @Test
    public void paramsCachedPerCityAndType() {
        // the compare list's row for a car outlives the same car saved by a series comparison and for another city
        CarParamsImpl impl = CarParamsImpl.getInstance(RuntimeEnvironment.getApplication());
        impl.updateCarParams(new CarParamsBean[]{params("202", CarParamsListUtil.GlobalType_Y)}, "202");
        impl.updateCarParams(new CarParamsBean[]{params("202", CarParamsListUtil.GlobalType_N)}, "202");
        impl.addCarParams(new CarParamsBean[]{params("203", CarParamsListUtil.GlobalType_Y)});
        assertTrue(impl.findNoExist("202", new String[]{"110101"}, CarParamsListUtil.GlobalType_Y).isEmpty());
    }

    private static CarParamsBean params(String cityId, int globalType) {
        CarParamsBean b = new CarParamsBean();
        b.setCarId("110101");
        b.setCityId(cityId);
        b.setGlobalType(globalType);
        return b;
    }
}

package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.adapter.CarSeriesAdapter;
import com.mivanix.maiche.adapter.MasterBrandistAdapter;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.SelectCarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18: choosing a car step by step (brand, series, model) in GeneralChooseCarActivityEx with the calculator's logic
 * (LogicCalculatorSelectCar), opened with the intent CalculatorActivity.selectCar builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class J18ChooseCarPickerTest {
    private static MasterBrandistAdapter brandRows(ListView brands) {
        return (MasterBrandistAdapter) (brands.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) brands.getAdapter()).getWrappedAdapter() : brands.getAdapter());
    }

    @Test
    public void brandThenSeriesOpensModelPicker() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.commit();
        Intent intent = Tool.getGeneralChooseCarIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("selectType", 2);
        intent.putExtra("isCompare", false);
        intent.putExtra("isCalculator", true);
        intent.putExtra("titleName", "选择品牌");
        intent.putExtra("SelectCar_Type", "CALCULATOR_SELECTCAR");
        GeneralChooseCarActivityEx a = Robolectric.buildActivity(GeneralChooseCarActivityEx.class, intent).setup().visible().get();
        ListView brands = a.findViewById(R.id.lv_brand);
        // every master brand of the stand-in, whatever the city, once its answer has replaced what was stored
        assertTrue(Screen.waitFor(() -> brandRows(brands).getCount() == 4 && "风驰".equals(brandRows(brands).getItemAtPosition(0).getMBrandName())));
        brands.performItemClick(null, brands.getHeaderViewsCount(), 0);

        DrawerLayout drawer = a.findViewById(R.id.main_drawer);
        ListView series = a.findViewById(R.id.lv_series_list);
        for (int i = 0; i < 30 && !(drawer.isDrawerOpen(Gravity.END) && series.getAdapter().getCount() == 4); i++) Screen.frames(a, 1); // 3 rows and the blank header, once the answer replaced what was stored
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        CarSeriesAdapter seriesRows = (CarSeriesAdapter) ((HeaderViewListAdapter) series.getAdapter()).getWrappedAdapter();
        assertEquals(3, seriesRows.getCount()); // 风驰's series, stored under the calculator's own key
        assertEquals("风驰F3", seriesRows.getItemAtPosition(0).getSerialShowName());

        Thread.sleep(600); // past Tool.isFastDoubleClick
        series.performItemClick(null, 1, 0);
        Dialog models = ShadowDialog.getLatestDialog();
        assertTrue(models instanceof SelectCarDialog && models.isShowing());
        ListView cars = models.findViewById(R.id.lv_cars_list);
        assertTrue(Screen.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() > 1));
        cars.performItemClick(null, 1, 0); // first model under the blank header
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("1101", result.getStringExtra("serialId"));
        assertTrue(result.getStringExtra("carId").startsWith("1101"));
        assertEquals("111", result.getStringExtra("brandId")); // the series' own brand (风驰汽车)
    }
}

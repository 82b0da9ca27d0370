/*
 * Writes brands and series into the CarBasicImpl store under a city key, then checks what
 * LogicCalculatorSelectCar and LogicImSelectCar read back. The calculator reads only the "-100"
 * key, whatever city is chosen; the IM logic reads the key given by the CITY_ID preference.
 * Because the store and the preferences keep their contents from one test to the next, each test
 * overwrites the keys it depends on rather than assuming an empty store.
 */
package com.mivanix.maiche.selectcarlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.impl.CarBasicImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The brand/series lists the choose-car logics build from the local store. */
@RunWith(RobolectricTestRunner.class)
public class SelectCarLogicTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a master brand named "M" plus the id, with the id as its search code; ename is what
     * the brand grouping by initial is taken from.
     */
    private static MasterBean master(String id, String ename) {
        MasterBean m = new MasterBean();
        m.setMBrandId(id);
        m.setMBrandName("M" + id);
        m.setMBrandEname(ename);
        m.setSearchCode(id);
        return m;
    }

    /**
     * Builds a series whose name and show name are "S" plus the id; sourceType is what the
     * calculator filters on.
     */
    private static CarSeriesBean serial(String id, String brandId, String spell, String sourceType) {
        CarSeriesBean s = new CarSeriesBean();
        s.setSerialID(id);
        s.setBrandID(brandId);
        s.setSerialName("S" + id);
        s.setSerialShowName("S" + id);
        s.setSerialSpell(spell);
        s.setCarSourceType(sourceType);
        return s;
    }

    /** Stores master brand 11 with brand 111 and three series under a city key (the calculator's is "-100"). */
    private void storeSeries(String cityKey) {
        CarBasicImpl db = CarBasicImpl.getInstance(ctx);
        db.saveMasterBrandList(new MasterBean[]{master("11", "fengchi")}, cityKey);
        BrandBean b = new BrandBean();
        b.setBrandID("111");
        b.setMasterBrandID("11");
        b.setBrandName("风驰汽车");
        b.setCountryID("1");
        db.saveBrandInfo(new BrandBean[]{b}, cityKey);
        // Two series of source type "2" and one of type "0", all under brand 111, so a filter on
        // type shows up as a count of 2 instead of 3.
        db.saveSeriesInfo(new CarSeriesBean[]{serial("1101", "111", "F", "2"), serial("1102", "111", "F", "2"),
                serial("1199", "111", "F", "0")}, cityKey);
    }

    @Test
    public void calculatorGroupsBrandsByInitialWithHashForNoName() {
        CarBasicImpl.getInstance(ctx).saveMasterBrandList(new MasterBean[]{
                master("11", "fengchi"), master("12", "aodi"), master("13", "feiyang"), master("14", "")}, "-100");
        Map<String, List<MasterBean>> groups = new LinkedHashMap<String, List<MasterBean>>();
        groups.put("z", Arrays.asList(master("99", "zz"))); // what the caller's map held before is dropped
        // loadLocalBrandData refills the caller's map with groups keyed by initial and returns the
        // index letters.
        String[] index = new LogicCalculatorSelectCar(ctx).loadLocalBrandData(null, groups);

        // Keys come out as "#", "a", "f": the blank ename goes to "#", which comes before the
        // letters.
        assertEquals(Arrays.asList("#", "a", "f"), Arrays.asList(groups.keySet().toArray()));
        assertEquals(2, groups.get("f").size()); // feiyang and fengchi share one run
        // Within "f", feiyang (13) precedes fengchi (11), since "fei" sorts before "fen", so a
        // group is ordered by ename and not by id or insertion order.
        assertEquals("13", groups.get("f").get(0).getMBrandId());
        assertEquals(3, index.length);
        assertTrue(Arrays.asList(index).containsAll(Arrays.asList("#", "a", "f")));
        // The index holds the same three letters; only "a" before "f" is checked in it.
        assertTrue(Arrays.asList(index).indexOf("a") < Arrays.asList(index).indexOf("f"));
    }

    @Test
    public void calculatorBrandsIgnoreTheChosenCity() {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.commit();
        // The "-100" key is emptied first because an earlier test may have stored brands there.
        CarBasicImpl.getInstance(ctx).saveMasterBrandList(new MasterBean[0], "-100"); // the store outlives a test
        CarBasicImpl.getInstance(ctx).saveMasterBrandList(new MasterBean[]{master("12", "yunlu")}, "201");
        Map<String, List<MasterBean>> groups = new LinkedHashMap<String, List<MasterBean>>();
        new LogicCalculatorSelectCar(ctx).loadLocalBrandData(null, groups);
        // Brand 12 is stored under city 201, which is also the chosen CITY_ID, yet the calculator
        // does not read it.
        assertTrue(groups.isEmpty()); // only what was stored under the calculator's own key counts
    }

    @Test
    public void calculatorSeriesAreTheC2BSeriesOfTheBrand() {
        storeSeries("-100");
        Bundle b = new Bundle();
        b.putString("masterBrandId", "11");
        Map<String, List<CarSeriesBean>> series = new LogicCalculatorSelectCar(ctx).loadLocalSeriesData(b);
        // Series are grouped by brand name, so the only key is brand 111's name, 风驰汽车.
        assertEquals(1, series.size());
        List<CarSeriesBean> rows = series.get("风驰汽车");
        assertEquals(2, rows.size()); // 1199 (direct selling) is left out
        assertFalse(rows.get(0).getSerialID().equals("1199") || rows.get(1).getSerialID().equals("1199"));
    }

    @Test
    public void calculatorSeriesWithoutBrandIsEmpty() {
        storeSeries("-100");
        // Without a Bundle there is no masterBrandId, and an empty map comes back rather than
        // null.
        assertTrue(new LogicCalculatorSelectCar(ctx).loadLocalSeriesData(null).isEmpty());
    }

    @Test
    public void imSeriesComeFromTheChosenCity() {
        // Data is stored under "201" and city 201 is then chosen; switching CITY_ID to 2401 below
        // finds nothing, although the store is unchanged.
        storeSeries("201");
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.commit();
        Bundle b = new Bundle();
        b.putString("masterBrandId", "11");
        // The IM logic also returns two series, so it too leaves out the type "0" series 1199.
        assertEquals(2, new LogicImSelectCar(ctx).loadLocalSeriesData(b).get("风驰汽车").size());
        PreferenceTool.put("CITY_ID", "2401");
        PreferenceTool.commit();
        assertTrue(new LogicImSelectCar(ctx).loadLocalSeriesData(b).isEmpty()); // nothing stored for Shanghai
    }
}

/*
 * Checks how TrafficViolationAddActivity and TrafficViolationEditActivity turn a city's
 * QueryViolationParams into one EditText per required field, which city they open on, and what
 * save refuses or stores. The @Before step loads the city dictionary first, because addScreen's
 * starting city comes from the CITY_ID preference looked up in CityDictImpl. Tests either read the
 * hints of the generated fields, or fill them and tap save and then check the toast. In the
 * signed-in case, the test instead reads the saved cars back from GetUseCarInfo through myCars.
 * Saving goes through Tool's double-tap guard, which is why save sleeps before clicking.
 */
package com.mivanix.maiche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

/** The query fields the add/edit car screens build from a city's QueryViolationParams, the default query city, and what they save. */
@RunWith(RobolectricTestRunner.class)
public class TrafficViolationParamsTest {

    @Before
    public void cityDictionary() throws Exception {
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // as MainActivity does at start
        // Waits for 2401 in particular because the first test opens on it. The assertTrue fails
        // setup if that city never arrives.
        assertTrue(Screen.waitFor(() -> CityDictImpl.getInstance(RuntimeEnvironment.getApplication()).getCityDictByCityId("2401") != null));
    }

    private static TrafficViolationAddActivity addScreen(String cityId) {
        // The add screen takes its starting query city from this preference. commit makes the
        // value readable before the activity is built.
        PreferenceTool.put("CITY_ID", cityId);
        PreferenceTool.commit();
        return Robolectric.buildActivity(TrafficViolationAddActivity.class).setup().get();
    }

    /**
     * Builds a city carrying only an id, a name and a params string, so the fields that setCity
     * builds depend on the params alone.
     */
    private static CityDictBean city(String params) {
        CityDictBean c = new CityDictBean();
        c.setCityId("201");
        c.setCityName("北京");
        c.setQueryViolationParams(params);
        return c;
    }

    private static String hints(TrafficViolationAddActivity a) {
        LinearLayout fields = a.findViewById(R.id.traffic_violation_edit_params);
        StringBuilder sb = new StringBuilder();
        // Each child is cast to EditText, so the params layout must hold only fields. Every hint
        // is followed by ';': no fields give "", and two fields give "EngineNo;VIN;".
        for (int i = 0; i < fields.getChildCount(); i++) sb.append(((EditText) fields.getChildAt(i)).getHint()).append(';');
        return sb.toString();
    }

    private static void save(TrafficViolationAddActivity a, String plate) throws InterruptedException {
        ((EditText) a.findViewById(R.id.traffic_violation_edit_platenumber)).setText(plate);
        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        a.findViewById(R.id.traffic_violation_edit_save).performClick();
    }

    /** The signed-in user's cars as GetUseCarInfo returns them. */
    private static JSONArray myCars() throws Exception {
        // A one-slot array lets the callbacks set the result. null means no answer yet, and either
        // error path stores an empty array so the wait below ends.
        final JSONArray[] cars = {null};
        LinkedHashMap<String, String> v = new LinkedHashMap<String, String>();
        v.put("CityId", "201");
        v.put("TypeId", "2");
        v.put("ClientVer", Tool.getVersionCode());
        new RESTHttp<JSONObject>(RuntimeEnvironment.getApplication(), new RESTCallBack<JSONObject>() {
            public void onSuccess(JSONObject r) { cars[0] = r.optJSONArray("TrafficViolation"); }
            public void onResultError(int code, String msg) { cars[0] = new JSONArray(); }
            public void onFailure(Exception e, String msg) { cars[0] = new JSONArray(); }
        }, JSONObject.class).doSend(URLs.GetUseCarInfo_URL, v, RESTHttp.HttpMethod.GET, true);
        Screen.waitFor(() -> cars[0] != null);
        return cars[0];
    }

    @Test
    public void cityRequiringEngineNumberAsksForIt() throws Exception {
        TrafficViolationAddActivity a = addScreen("2401");
        assertEquals("上海", ((android.widget.TextView) a.findViewById(R.id.traffic_violation_edit_city)).getText().toString());
        // 上海's params ask only for the engine number, so exactly one field appears. Saving with it
        // empty is refused with a toast that names that field, and the screen stays open.
        assertEquals("发动机号后6位;", hints(a));
        save(a, "沪B00001");
        assertEquals("请输入发动机号后6位", Screen.toastText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unsupportedCityFallsBackToFirstQueryCity() {
        TrafficViolationAddActivity a = addScreen("502"); // 天津 has no violation query
        // 天津 has no violation query, so the screen falls back to 北京. 北京's params ask for nothing,
        // hence no fields.
        assertEquals("北京", a.city.getCityName());
        assertEquals("", hints(a));
    }

    @Test
    public void arrayAndCommaListsGiveOneFieldPerName() {
        TrafficViolationAddActivity a = addScreen("201");
        a.setCity(city("[\"EngineNo\",\"VIN\"]"), null);
        assertEquals("EngineNo;VIN;", hints(a));
        // The comma list gives the same two fields as the JSON array because the blank item is
        // dropped. Each setCity replaces the earlier fields instead of adding to them.
        a.setCity(city("EngineNo, ,VIN"), null);
        assertEquals("EngineNo;VIN;", hints(a));
    }

    @Test
    public void malformedParamsAskForNothing() {
        TrafficViolationAddActivity a = addScreen("201");
        // Text that starts like JSON but does not parse yields no fields rather than an exception.
        a.setCity(city("{EngineNo"), null);
        assertEquals("", hints(a));
    }

    @Test
    public void missingPlateIsRefused() throws Exception {
        TrafficViolationAddActivity a = addScreen("201");
        // A plate made only of spaces counts as missing, so the plate is trimmed before the check.
        save(a, "  ");
        assertEquals("请输入车牌号", Screen.toastText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void noCityIsRefused() throws Exception {
        TrafficViolationAddActivity a = addScreen("201");
        // With no city set, save is refused before any request is made.
        a.setCity(null, null);
        save(a, "京A1");
        assertEquals("请选择查询城市", Screen.toastText());
    }

    @Test
    public void savedParamsThenEditedInPlace() throws Exception {
        // Saving needs a signed-in user. The later check for exactly one car assumes this account
        // starts with none.
        StandIns.logIn("13900000150");
        TrafficViolationAddActivity a = addScreen("2401");
        ((EditText) ((LinearLayout) a.findViewById(R.id.traffic_violation_edit_params)).getChildAt(0)).setText("654321");
        save(a, "沪b00002");
        assertTrue(Screen.waitFor(a::isFinishing));
        JSONObject car = myCars().getJSONObject(0);
        // The plate comes back upper-cased: 沪b00002 was typed and 沪B00002 was stored.
        assertEquals("沪B00002", car.getString("PlateNumber"));
        assertEquals("654321", car.getJSONObject("Parameters").getString("EngineNo"));

        TrafficViolationBean bean = new TrafficViolationBean();
        // The edit intent is built from the server's record, so the id and parameters match what
        // was just saved.
        bean.setTrafficViolationId(car.getString("TrafficViolationId"));
        bean.setCityId("2401");
        bean.setPlateNumber("沪B00002");
        bean.setParameters(car.getJSONObject("Parameters"));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TrafficViolationEditActivity.class).putExtra("trafficViolationDatas", bean);
        TrafficViolationEditActivity e = Robolectric.buildActivity(TrafficViolationEditActivity.class, edit).setup().get();
        EditText engine = (EditText) ((LinearLayout) e.findViewById(R.id.traffic_violation_edit_params)).getChildAt(0);
        // The edit screen pre-fills each generated field from the bean's Parameters by field name.
        assertEquals("654321", engine.getText().toString());
        engine.setText("111111");
        save(e, "沪B00003");
        assertTrue(Screen.waitFor(e::isFinishing));
        JSONArray cars = myCars();
        // Still one car: editing updates the record with that TrafficViolationId instead of adding
        // a second one.
        assertEquals(1, cars.length());
        assertEquals("沪B00003", cars.getJSONObject(0).getString("PlateNumber"));
        assertEquals("111111", cars.getJSONObject(0).getJSONObject("Parameters").getString("EngineNo"));
    }
}

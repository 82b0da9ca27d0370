/*
 * Stand-in for the API server's endpoints: the table of handlers of ApiServer, one per URLs
 * endpoint the app calls, each computing its answer from the request and ApiData.
 */
package com.mivanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mivanix.standin.ApiData.Order;
import com.mivanix.standin.ApiData.User;
import com.mivanix.standin.ApiServer.Fail;
import com.mivanix.standin.ApiServer.Handler;
import com.mivanix.standin.ApiServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mivanix.standin.ApiData.arr;
import static com.mivanix.standin.ApiData.d;
import static com.mivanix.standin.ApiData.each;
import static com.mivanix.standin.ApiData.money;
import static com.mivanix.standin.ApiData.obj;
import static com.mivanix.standin.ApiData.pick;
import static com.mivanix.standin.ApiData.s;
import static com.mivanix.standin.ApiData.ticks;
import static com.mivanix.standin.ApiData.time;

final class ApiHandlers {

    private ApiHandlers() {
    }

    private static ApiData D() {
        return ApiServer.data();
    }

    // method, signed (tokenKey/ticks/sign travel along), user (a live token is required)
    private static void get(String path, String params, Handler h) { ApiServer.on("GET", path, params, false, false, h); }
    private static void getS(String path, String params, Handler h) { ApiServer.on("GET", path, params, true, false, h); }
    private static void getU(String path, String params, Handler h) { ApiServer.on("GET", path, params, true, true, h); }
    private static void post(String path, String params, Handler h) { ApiServer.on("POST", path, params, false, false, h); }
    private static void postS(String path, String params, Handler h) { ApiServer.on("POST", path, params, true, false, h); }
    private static void postU(String path, String params, Handler h) { ApiServer.on("POST", path, params, true, true, h); }
    private static void putU(String path, String params, Handler h) { ApiServer.on("PUT", path, params, true, true, h); }
    private static void delU(String path, String params, Handler h) { ApiServer.on("DELETE", path, params, true, true, h); }

    private static final Handler EMPTY = r -> new JsonObject();

    static void register() {
        config();
        catalogue();
        prices();
        orders();
        users();
        messagesAndAdvisers();
        ownerServices();
        content();
    }

    // ================================================================ config, bootstrap, telemetry

    private static void config() {
        get("Util/GetBaseConfig", "lastGetTime/clientVer", r -> {
            long since = ApiData.parseTicks(r.p("lastGetTime")), max = since, now = System.currentTimeMillis();
            JsonObject cfg = new JsonObject();
            for (Map.Entry<String, String> e : D().config.entrySet()) {
                long t = D().configTime.get(e.getKey());
                if (t > since) {
                    cfg.addProperty(e.getKey(), e.getValue());
                    max = Math.max(max, t);
                }
            }
            return obj("getTime", ticks(max > 0 ? max : now), "config", cfg, "serverTime", time(now), "finished", true);
        });
        get("Util/GetAppConfig", "LastGetTime/ClientVer", r ->
                obj("LastUpdateTime", ticks(D().started), "Config", D().configFile.get("appConfig")));
        get("Util/GetVersionInfo", "machineCode/pushCode/pushSwitch/clentVer", r ->
                obj("PushType", "1", "NewVer", r.p("clentVer"), "URL", "", "AlertMsg", "当前已是最新版本"));
        get("Util/GetBuyingUserCount", "CityId/MachineCode/ClientVer", r -> {
            JsonObject city = D().city(r.p("CityId"));
            int count = city == null ? 0 : Integer.parseInt(s(city, "BuyingUserCount"));
            for (Order o : D().orders.values()) if (s(o.o, "CityId").equals(r.p("CityId"))) count++;
            List<JsonObject> adv = new ArrayList<JsonObject>();
            for (JsonObject a : each(D().content.getAsJsonArray("adverts")))
                if (s(a, "TypeId").equals("1")) adv.add(pick(a, "Id", "ImageUrl", "LinkUrl", "Repeat"));
            return obj("BuyingUserCount", String.valueOf(count), "Discover", new JsonArray(), "Adv", adv,
                    "Features", new JsonArray(), "TransactionAct", D().content.get("transactionAct"),
                    "StartPageAdInfo", D().content.get("startPageAd"));
        });
        post("Util/ReportNetwork", "ClientVer/CityName/Longitude/Latitude/DeviceId/OS_VERSION/SimOperatorName/NetWorkType/URL/TestTime", EMPTY);
        post("Util/ApiRequestCollection", "JsonArr/ClientVer", EMPTY);

        post("Util/PostCityRecommendByLoc", "CityName/ClientVer", r -> {
            String name = r.p("CityName").replace("市", "");
            for (JsonObject c : each(D().cities))
                if (!name.isEmpty() && (name.contains(s(c, "CityName")) || s(c, "CityName").contains(name)))
                    return obj("City", pick(c, "CityId", "CityName"));
            return new JsonObject(); // a city the data set does not know: no suggestion
        });
        post("Util/GetSaleCarLimit", "CarId/SiteCityId/CardCityId/Mobile/ClientVer", r -> {
            JsonObject serial = D().serial(s(car(r.p("CarId")), "SerialID"));
            if (D().onSale(serial, r.p("SiteCityId"))) return obj("Status", 0, "RewriteCityId", "", "RewriteCityName", "");
            List<String> selling = D().citiesSelling(serial);
            JsonObject to = selling.isEmpty() ? null : D().city(selling.get(0));
            return obj("Status", 1, "RewriteCityId", s(to, "CityId"), "RewriteCityName", s(to, "CityName"));
        });
        // the plate cities a car bought in CityId cannot be registered in: none, except for an electric car (all but CityId)
        get("Util/GetCarLicenseLimitRule", "CarId/CityId/ClientVer", r -> {
            boolean electric = "纯电动".equals(s(D().serial(s(car(r.p("CarId")), "SerialID")), "Fuel"));
            List<String> ids = new ArrayList<String>();
            for (JsonObject c : each(D().cities)) if (electric && !s(c, "CityId").equals(r.p("CityId"))) ids.add(s(c, "CityId"));
            return ids;
        });
        // plate rule per buy city for the plate city CityId: an electric car is plated only in the city it is bought in
        get("Util/GetCarSaleLimitRule", "CarId/CityId/ClientVer", r -> {
            boolean electric = "纯电动".equals(s(D().serial(s(car(r.p("CarId")), "SerialID")), "Fuel"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject c : each(D().cities))
                l.add(obj("CityId", s(c, "CityId"), "IsCard", electric && !s(c, "CityId").equals(r.p("CityId")) ? "0" : "1"));
            return l;
        });
    }

    // ================================================================ catalogue

    static String photo(String serialId) {
        return "{base}/img/s" + serialId + ".png";
    }

    private static JsonObject car(String id) {
        JsonObject c = D().car(id);
        if (c == null) throw new Fail("1004", "车型不存在");
        return c;
    }

    private static double[] range(String serialId) {
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject c : D().carsOf(serialId)) {
            min = Math.min(min, d(c, "CarReferPrice"));
            max = Math.max(max, d(c, "CarReferPrice"));
        }
        return new double[]{min == Double.MAX_VALUE ? 0 : min, max};
    }

    private static JsonObject masterBean(JsonObject m, String cityId) {
        JsonObject o = m.deepCopy();
        o.addProperty("CityID", cityId);
        return o;
    }

    private static List<JsonObject> masters(String cityId, boolean withAdviser) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject m : each(D().list("masterBrands"))) {
            String id = s(m, "MBrandId");
            boolean ok = cityId.isEmpty() || !D().dealers(cityId, id).isEmpty();
            if (withAdviser) ok = ok && adviser(cityId, id, "") != null;
            if (ok) l.add(masterBean(m, cityId.isEmpty() ? "0" : cityId));
        }
        return l;
    }

    private static JsonObject serialBean(JsonObject sr, String cityId) {
        double[] p = range(s(sr, "SerialID"));
        double save = 0;
        for (JsonObject c : D().carsOf(s(sr, "SerialID"))) save = Math.max(save, d(c, "Save"));
        JsonObject o = pick(sr, "SerialID", "BrandID", "SerialName", "SerialSpell", "allSpell", "SerialShowName", "BuyersCount");
        o.addProperty("SerialPhoto", photo(s(sr, "SerialID")));
        o.addProperty("BrandName", s(D().brandOf(sr), "BrandName"));
        o.addProperty("cityID", cityId);
        o.addProperty("MinReferPrice", money(p[0]));
        o.addProperty("MaxReferPrice", money(p[1]));
        o.addProperty("CarSourceType", "2"); // C2B, the app's ordinary source type (CarSeriesBean.CAR_CARSOURCETYPE_C2B)
        o.addProperty("LinkUrl", "");
        o.addProperty("HaveFinance", "1");
        o.addProperty("Avgsavemoney", money(save));
        o.addProperty("CreateTime", time(D().started));
        o.addProperty("UpdateTime", time(D().started));
        return o;
    }

    /** BrandAndSerialResponseBean for the serials of a master brand (on sale in the city unless cityId is empty). */
    private static JsonObject brandsAndSerials(String masterId, String cityId, String saveCityId) {
        List<JsonObject> brands = new ArrayList<JsonObject>(), serials = new ArrayList<JsonObject>();
        for (JsonObject b : each(D().list("brands"))) {
            if (!masterId.isEmpty() && !s(b, "MasterBrandID").equals(masterId)) continue;
            boolean any = false;
            for (JsonObject sr : each(D().list("serials")))
                if (s(sr, "BrandID").equals(s(b, "BrandID")) && (cityId.isEmpty() || D().onSale(sr, cityId))) {
                    serials.add(serialBean(sr, saveCityId));
                    any = true;
                }
            if (any) {
                JsonObject o = b.deepCopy();
                o.addProperty("BrandLogo", "{base}/img/b" + s(b, "BrandID") + ".png");
                o.addProperty("CITYID", saveCityId);
                o.addProperty("UpdateTime", time(D().started));
                brands.add(o);
            }
        }
        return obj("brandList", brands, "serialList", serials);
    }

    /** The master brand named by id or by SearchCode. */
    private static String masterId(String idOrCode) {
        for (JsonObject m : each(D().list("masterBrands")))
            if (s(m, "MBrandId").equals(idOrCode) || s(m, "SearchCode").equals(idOrCode)) return s(m, "MBrandId");
        return "-";
    }

    private static JsonObject carModel(JsonObject c, String cityId) {
        JsonObject o = pick(c, "CarID", "CarName", "CarGearbox", "Exhaust", "CarReferPrice");
        JsonObject sr = D().serial(s(c, "SerialID"));
        o.addProperty("Exhaust", s(c, "Exhaust").replaceAll("[^0-9.]", ""));
        o.addProperty("CarDetail", s(c, "YearType") + "款 " + s(c, "CarName"));
        o.addProperty("IsImported", s(sr, "CountryType").equals("3") ? "1" : "0");
        o.addProperty("SeatCount", s(sr, "SeatCount"));
        o.addProperty("OneSalePrice", money(D().floor(c)));
        o.addProperty("AvgQuotation", money(cityId.isEmpty() ? D().floor(c) : D().avgQuote(c, cityId)));
        o.addProperty("BuyCount", String.valueOf(Integer.parseInt(s(sr, "BuyersCount")) / 2));
        o.addProperty("PV", s(sr, "BuyersCount"));
        return o;
    }

    /** {"<year>":[{"<displacement>":[CarModelsBean...]}]} as the car lists nest them; the year is bare ("2019"), the screens add "款". */
    private static JsonObject carGroups(List<JsonObject> cars, String cityId) {
        Map<String, Map<String, List<JsonObject>>> years = new LinkedHashMap<String, Map<String, List<JsonObject>>>();
        List<JsonObject> sorted = new ArrayList<JsonObject>(cars);
        sorted.sort(Comparator.comparing((JsonObject c) -> s(c, "YearType")).reversed());
        for (JsonObject c : sorted)
            years.computeIfAbsent(s(c, "YearType"), k -> new LinkedHashMap<String, List<JsonObject>>())
                    .computeIfAbsent(s(c, "Exhaust"), k -> new ArrayList<JsonObject>()).add(carModel(c, cityId));
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Map<String, List<JsonObject>>> y : years.entrySet()) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> g : y.getValue().entrySet()) groups.add(obj(g.getKey(), g.getValue()));
            o.add(y.getKey(), groups);
        }
        return o;
    }

    private static List<JsonObject> carsInCity(String serialId, String cityId) {
        return D().onSale(D().serial(serialId), cityId) ? D().carsOf(serialId) : new ArrayList<JsonObject>();
    }

    /** Parameter groups of a car: group name -> name -> value. */
    static Map<String, Map<String, String>> params(JsonObject c) {
        JsonObject sr = D().serial(s(c, "SerialID"));
        Map<String, Map<String, String>> g = new LinkedHashMap<String, Map<String, String>>();
        Map<String, String> basic = new LinkedHashMap<String, String>();
        basic.put("厂商指导价", s(c, "CarReferPrice") + "万");
        basic.put("级别", levelName(s(sr, "LevelId")));
        basic.put("车身结构", s(sr, "Body"));
        basic.put("综合油耗(L/100km)", d(c, "FuelCons") > 0 ? s(c, "FuelCons") : "-");
        g.put("基本信息", basic);
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("长*宽*高(mm)", s(sr, "Size"));
        body.put("轴距(mm)", s(sr, "Wheelbase"));
        body.put("整备质量(kg)", s(c, "Weight"));
        body.put("座位数(个)", s(sr, "SeatCount"));
        g.put("车身", body);
        Map<String, String> power = new LinkedHashMap<String, String>();
        power.put("排量", s(c, "Exhaust"));
        power.put("最大马力", s(c, "Power"));
        power.put("燃料形式", s(sr, "Fuel"));
        power.put("变速箱", s(c, "CarGearbox"));
        power.put("驱动方式", s(sr, "Drive"));
        g.put("动力", power);
        return g;
    }

    private static String levelName(String id) {
        for (JsonObject l : each(D().catalogue.getAsJsonObject("conditions").getAsJsonArray("CarLevel")))
            if (s(l, "CarLevelId").equals(id)) return s(l, "CarLevelName");
        return "";
    }

    /** Whether a serial meets a choose-car condition object ({CarPrice:"2", CarLevel:["3","6"], ...}). */
    private static boolean matches(JsonObject sr, JsonObject cond) {
        JsonObject conds = D().catalogue.getAsJsonObject("conditions");
        for (Map.Entry<String, JsonElement> e : cond.entrySet()) {
            List<String> want = new ArrayList<String>();
            if (e.getValue().isJsonArray()) for (JsonElement x : e.getValue().getAsJsonArray()) want.add(x.getAsString());
            else if (e.getValue().isJsonPrimitive()) want.add(e.getValue().getAsString());
            want.remove("0");
            want.remove("");
            if (want.isEmpty()) continue;
            boolean ok = false;
            for (String w : want) {
                switch (e.getKey()) {
                    case "CarPrice":
                        double[] p = range(s(sr, "SerialID"));
                        for (JsonObject b : each(conds.getAsJsonArray("CarPrice")))
                            if (s(b, "CarPriceId").equals(w) && p[0] < d(b, "Max") && p[1] >= d(b, "Min")) ok = true;
                        break;
                    case "CarLevel":
                        ok |= s(sr, "LevelId").equals(w);
                        break;
                    case "CountryType":
                    case "SeatCount":
                        ok |= s(sr, e.getKey()).equals(w);
                        break;
                    case "GearBox":
                        for (JsonObject c : D().carsOf(s(sr, "SerialID"))) ok |= s(c, "CarGearbox").equals(w.equals("1") ? "手动" : "自动");
                        break;
                    case "Fuel":
                        ok |= s(sr, "Fuel").equals(w.equals("2") ? "纯电动" : "汽油");
                        break;
                    case "DriveType":
                        ok |= s(sr, "Drive").contains(w.equals("1") ? "前驱" : w.equals("2") ? "后驱" : "四驱");
                        break;
                    default:
                        ok = true; // conditions the data set does not describe do not narrow the list
                }
            }
            if (!ok) return false;
        }
        return true;
    }

    private static List<JsonObject> serialsByCondition(String condition, String cityId) {
        JsonObject cond = condition.isEmpty() ? new JsonObject() : ApiServer.parse(condition).getAsJsonObject();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject sr : each(D().list("serials"))) if (D().onSale(sr, cityId) && matches(sr, cond)) l.add(sr);
        return l;
    }

    private static int buyers(JsonObject sr) {
        return Integer.parseInt(s(sr, "BuyersCount"));
    }

    private static void catalogue() {
        get("Util/GetMasterList", "cityId/clientVersion", r -> masters(r.p("cityId"), false));
        get("Util/GetRecommendedAndMasterList", "cityId/UserId/MachineCode/clientVersion", r -> masters(r.p("cityId"), false));
        get("Util/GetAllMasterList", "clientVersion", r -> masters("", false));
        get("Util/GetOpenOLCounselorMasterList", "cityId/clientVersion", r -> masters(r.p("cityId"), true));
        get("Util/GetBrandAndSerialList", "cityId/brandId/clientVersion", r ->
                brandsAndSerials(masterId(r.p("brandId")), r.p("cityId"), r.p("cityId")));
        get("Util/GetAllSerialList", "brandId/clientVersion", r -> brandsAndSerials(masterId(r.p("brandId")), "", "0"));
        get("Util/GetOpenOLCounselorBrandList", "cityId/masterBrandId/searchCode/clientVersion", r ->
                brandsAndSerials(masterId(r.p("masterBrandId")), r.p("cityId"), r.p("cityId")));
        get("Util/GetSerialByDealerAndCity", "CityId/DealerId/clientVersion", r -> {
            JsonObject dealer = D().dealer(r.p("DealerId"));
            JsonArray brands = new JsonArray(), serials = new JsonArray();
            if (dealer != null) for (JsonElement m : dealer.getAsJsonArray("MasterBrands")) {
                JsonObject bs = brandsAndSerials(m.getAsString(), r.p("CityId"), r.p("CityId"));
                brands.addAll(bs.getAsJsonArray("brandList"));
                serials.addAll(bs.getAsJsonArray("serialList"));
            }
            return obj("brandList", brands, "serialList", serials);
        });
        get("Util/GetCarListAndStatisticsInfo", "cityId/CarId/clientVersion", r -> {
            String cityId = r.p("cityId"), serialId = r.p("CarId");
            List<JsonObject> cars = carsInCity(serialId, cityId);
            JsonObject sr = D().serial(serialId);
            double safe = 0;
            for (JsonObject c : cars) safe += d(c, "CarReferPrice") - D().avgQuote(c, cityId);
            JsonObject stats = obj("UserNum", s(sr, "BuyersCount"), "AvgSafe", money(cars.isEmpty() ? 0 : safe / cars.size()),
                    "DealerNum", String.valueOf(sr == null ? 0 : D().dealers(cityId, D().masterOf(sr)).size()));
            return Arrays.asList(carGroups(cars, cityId), stats, cars.isEmpty() ? new JsonObject() : carModel(cars.get(0), cityId));
        });
        get("Util/GetCarListByDealerAndCityAndSerial", "CityId/DealerId/SerialId/clientVer", r ->
                Collections.singletonList(carGroups(carsInCity(r.p("SerialId"), r.p("CityId")), r.p("CityId"))));
        get("Util/GetAllCarList", "SerialId/clientVer", r -> Collections.singletonList(carGroups(D().carsOf(r.p("SerialId")), "")));
        get("Util/GetCityCars", "cityId/SerialId/clientVersion", r -> {
            JsonObject sr = D().serial(r.p("SerialId"));
            if (sr == null) throw new Fail("1004", "车系不存在");
            double[] p = range(r.p("SerialId"));
            List<JsonObject> cars = carsInCity(r.p("SerialId"), r.p("cityId"));
            return obj("SerialInfo", obj("CarImg", photo(r.p("SerialId")), "SerialName", s(sr, "SerialShowName"), "SerialId", r.p("SerialId"),
                    "MinGuidancePrice", money(p[0]), "MaxGuidancePrice", money(p[1])),
                    "CarGroups", cars.isEmpty() ? new JsonArray() : arr(Collections.singletonList(carGroups(cars, r.p("cityId")))));
        });
        // every Info block is returned whatever TypeId asks for; the app reads the ones it needs
        get("Util/GetCarInfo", "CityId/SerialId/CarId/From/UserId/SourceTrackId/TypeId/clientVer", r -> {
            String cityId = r.p("CityId");
            JsonObject c = D().car(r.p("CarId"));
            if (c == null && !D().carsOf(r.p("SerialId")).isEmpty()) c = D().carsOf(r.p("SerialId")).get(0);
            if (c == null) throw new Fail("1004", "车型不存在");
            return carInfo(c, cityId);
        });
        get("Util/GetCarRelatedContent", "CityId/CarId/SerialId/MachineCode/TypeId/ClientVer", r -> {
            JsonObject c = D().car(r.p("CarId"));
            String serialId = c == null ? r.p("SerialId") : s(c, "SerialID");
            return obj("Commentaries", commentaries(serialId), "Audios", new JsonArray(), "Video", videos(serialId),
                    "RecommendArticles", articles(serialId), "UserComment", obj("TotalCount", "2", "Comments", userComments(serialId)));
        });
        get("Util/GetCarParaList", "carId/clientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            int id = 1;
            for (Map<String, String> g : params(car(r.p("carId"))).values())
                for (Map.Entry<String, String> e : g.entrySet()) l.add(obj("PName", e.getKey(), "PValue", e.getValue(), "ID", String.valueOf(id++)));
            return l;
        });
        get("Util/CarParams", "CarId/ClientVer", r -> {
            List<JsonObject> groups = new ArrayList<JsonObject>();
            for (Map.Entry<String, Map<String, String>> g : params(car(r.p("CarId"))).entrySet()) {
                List<JsonObject> vals = new ArrayList<JsonObject>();
                for (Map.Entry<String, String> e : g.getValue().entrySet()) vals.add(obj("name", e.getKey(), "value", e.getValue()));
                groups.add(obj("GroupsName", g.getKey(), "GroupsValue", vals, "GroupsTips", ""));
            }
            return obj("Groups", groups);
        });
        post("Util/CarParamsListByPost", "CityId/CarIds/ClientVer", r -> {
            List<JsonObject> groups = new ArrayList<JsonObject>(), cars = new ArrayList<JsonObject>();
            for (String id : r.p("CarIds").split(",")) {
                JsonObject c = D().car(id.trim());
                if (c == null) continue;
                Map<String, Map<String, String>> ps = params(c);
                JsonArray values = new JsonArray();
                for (Map<String, String> g : ps.values()) values.add(arr(new ArrayList<Object>(g.values())));
                if (groups.isEmpty())
                    for (Map.Entry<String, Map<String, String>> g : ps.entrySet())
                        groups.add(obj("GroupsName", g.getKey(), "GroupsTips", "", "ParamNames", new ArrayList<Object>(g.getValue().keySet())));
                JsonObject sr = D().serial(s(c, "SerialID"));
                cars.add(obj("CarId", s(c, "CarID"), "CarName", s(c, "CarName"), "CarReferPrice", s(c, "CarReferPrice"), "YearType", s(c, "YearType"),
                        "SerialId", s(sr, "SerialID"), "SerialShowName", s(sr, "SerialShowName"), "SerialPhoto", photo(s(sr, "SerialID")),
                        "ParamValues", values.toString()));
            }
            return obj("Groups", groups, "CarParams", cars);
        });
        get("Util/GetCarPicList", "cityId/carId/clientVer", r -> {
            String sid = s(car(r.p("carId")), "SerialID");
            List<JsonObject> l = new ArrayList<JsonObject>();
            String[] types = {"外观", "内饰", "空间"};
            for (int t = 0; t < types.length; t++) {
                List<Object> imgs = new ArrayList<Object>();
                for (int i = 1; i <= 3; i++) imgs.add("{base}/img/pic" + sid + "_" + t + "_" + i + ".png");
                l.add(obj("PicType", types[t], "Images", imgs));
            }
            return l;
        });
        get("Util/SerialQuery", "cityId/clientVersion", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject sr : each(D().list("serials"))) {
                if (!D().onSale(sr, r.p("cityId"))) continue;
                JsonObject b = D().brandOf(sr);
                l.add(obj("Id", s(sr, "SerialID"), "CityId", r.p("cityId"), "Show", s(sr, "SerialShowName"),
                        "Keywords", s(sr, "SerialShowName") + "," + s(sr, "allSpell") + "," + s(b, "BrandName"),
                        "Spell", s(sr, "allSpell"), "HotIndex", buyers(sr)));
            }
            return obj("LastGetTime", ticks(D().started), "Keywords", l);
        });
        get("Util/GetCarCondition", "LastGetTime/ClientVer", r -> {
            boolean fresh = ApiData.parseTicks(r.p("LastGetTime")) >= D().started;
            return obj("LastGetTime", ticks(D().started), "Conditions", fresh ? new JsonObject() : D().catalogue.get("conditions"));
        });
        post("Util/GetCarCountByCondition", "Condition/CityId/ClientVer", r ->
                obj("Count", String.valueOf(serialsByCondition(r.p("Condition"), r.p("CityId")).size())));
        post("Util/GetCarSerialByCondition", "Condition/CityId/Order/MaxRowId/ClientVer", r -> {
            List<JsonObject> l = serialsByCondition(r.p("Condition"), r.p("CityId"));
            String order = r.p("Order");
            if (order.equals("1")) l.sort(Comparator.comparingDouble(sr -> range(s(sr, "SerialID"))[0]));
            else if (order.equals("2")) l.sort(Comparator.comparingDouble(sr -> -range(s(sr, "SerialID"))[1]));
            else l.sort(Comparator.comparingInt(sr -> -buyers(sr)));
            int after = r.p("MaxRowId").isEmpty() ? 0 : Integer.parseInt(r.p("MaxRowId"));
            List<JsonObject> page = new ArrayList<JsonObject>();
            for (int i = after; i < l.size() && page.size() < 10; i++) {
                JsonObject sr = l.get(i);
                double[] p = range(s(sr, "SerialID"));
                page.add(obj("RowId", String.valueOf(i + 1), "SerialId", s(sr, "SerialID"), "SerialShowName", s(sr, "SerialShowName"),
                        "SerialPhoto", photo(s(sr, "SerialID")), "MinPrice", money(p[0]), "MaxPrice", money(p[1]),
                        "CarSourceType", "0", "LinkUrl", "", "HaveFinance", "1"));
            }
            return obj("TotalSerialCount", String.valueOf(l.size()), "Cars", page);
        });
        get("Util/CarSaleRank", "StatisticType/CityId/CarLevel/PageIndex/clientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject sr : each(D().list("serials")))
                if (D().onSale(sr, r.p("CityId")) && (r.p("CarLevel").isEmpty() || r.p("CarLevel").equals("0") || s(sr, "LevelId").equals(r.p("CarLevel"))))
                    l.add(sr);
            l.sort(Comparator.comparingInt(sr -> -buyers(sr)));
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int i = 0; i < l.size(); i++) {
                JsonObject sr = l.get(i);
                double[] p = range(s(sr, "SerialID"));
                list.add(obj("Price", money(p[0]) + "-" + money(p[1]) + "万", "Rank", i + 1, "SaleCount", s(sr, "BuyersCount"),
                        "SerialId", s(sr, "SerialID"), "SerialPhoto", photo(s(sr, "SerialID")), "SerialShowName", s(sr, "SerialShowName")));
            }
            return obj("SerialList", pageOf(list, r.p("PageIndex"), 20), "TotalPageCount", String.valueOf(pages(list.size(), 20)));
        });
        postS("Util/GetSellTopSerials", "UserID/CityID/MachineCode/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject sr : each(D().list("serials"))) if (D().onSale(sr, r.p("CityID"))) l.add(sr);
            l.sort(Comparator.comparingInt(sr -> -buyers(sr)));
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject sr : l.subList(0, Math.min(3, l.size())))
                out.add(obj("ImageUrl", photo(s(sr, "SerialID")), "CarLevel", levelName(s(sr, "LevelId")), "SecTitle", s(sr, "BuyersCount") + "人在买",
                        "SerialShowName", s(sr, "SerialShowName"), "Title", "热销车型", "TopImageUrl", photo(s(sr, "SerialID")),
                        "LinkUrl", "maiche://showcarsku?cartype=0&serialid=" + s(sr, "SerialID")));
            return out;
        });
        get("Util/GetCarSaleInfo", "CityId/CarId/ClientVer", r -> {
            JsonObject sr = D().serial(s(car(r.p("CarId")), "SerialID"));
            return obj("SaleInfo", obj("OnSale", D().onSale(sr, r.p("CityId")) ? 1 : 0, "SupportFinance", 1));
        });
        get("Util/GetRecommendSerials", "CityId/SerialId/CarPrice/IsSupportFinance/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject sr : each(D().list("serials"))) {
                if (s(sr, "SerialID").equals(r.p("SerialId")) || !D().onSale(sr, r.p("CityId"))) continue;
                double[] p = range(s(sr, "SerialID"));
                l.add(obj("Title", s(sr, "SerialShowName"), "SecTitle", money(p[0]) + "-" + money(p[1]) + "万", "ImgUrl", photo(s(sr, "SerialID")),
                        "LinkUrl", "maiche://showcarsku?cartype=0&serialid=" + s(sr, "SerialID")));
            }
            return obj("CarSerials", l.subList(0, Math.min(4, l.size())));
        });
        postS("Util/ArrivalNotice", "CityId/CarId/UserName/Mobile/ClientVer", EMPTY);
    }

    private static JsonObject carInfo(JsonObject c, String cityId) {
        JsonObject sr = D().serial(s(c, "SerialID"));
        String serialId = s(sr, "SerialID");
        double refer = d(c, "CarReferPrice"), avg = D().avgQuote(c, cityId);
        List<JsonObject> ds = D().dealers(cityId, D().masterOf(sr));
        JsonObject o = new JsonObject();
        o.add("Info1", obj("AvgTime", "2", "CertifiedDealer", String.valueOf(ds.size()), "ImageCount", "9",
                "FirstTitle", s(sr, "BuyersCount") + "人已通过我们购买" + s(sr, "SerialShowName"), "SecondTitle", "平均节省" + money(refer - avg) + "万",
                "CarBuyingTipsUrl", "{base}/h5/buyingtips", "GiftInfoUrl", "{base}/h5/mygift",
                "AvgQuotation", money(avg), "AvgSafe", money(refer - avg)));
        List<JsonObject> trend = new ArrayList<JsonObject>();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.MONTH, -5);
        for (int i = 0; i < 6; i++) {
            double market = refer - d(c, "Save") * (0.4 + 0.1 * i);
            trend.add(obj("Date", cal.get(java.util.Calendar.YEAR) + "/" + (cal.get(java.util.Calendar.MONTH) + 1) + "/1 0:00:00",
                    "ManufacturerPrice", refer, "MarketPrice", Double.parseDouble(money(market)),
                    "ManufacturerPrice_DrawTag", 1, "MarketPrice_DrawTag", 1));
            cal.add(java.util.Calendar.MONTH, 1);
        }
        o.addProperty("Info2", arr(trend).toString());
        o.add("Info2Description", obj("Icon", "down", "Text", "近半年成交价持续走低", "IsNationData", "0"));
        List<JsonObject> rec = new ArrayList<JsonObject>();
        for (JsonObject other : each(D().list("serials")))
            if (!s(other, "SerialID").equals(serialId) && D().onSale(other, cityId) && rec.size() < 4)
                rec.add(obj("SerialId", s(other, "SerialID"), "PicUrl", photo(s(other, "SerialID")), "SerialName", s(other, "SerialShowName"),
                        "BuyNum", s(other, "BuyersCount"), "MinPrice", money(range(s(other, "SerialID"))[0])));
        o.add("Info8", arr(rec));
        JsonObject info16 = carModel(c, cityId);
        info16.addProperty("SerialShowName", s(sr, "SerialShowName"));
        info16.addProperty("SerialPhoto", photo(serialId));
        info16.addProperty("YearType", s(c, "YearType"));
        info16.addProperty("MaxPrice", money(refer));
        info16.addProperty("MinPrice", money(D().floor(c)));
        info16.addProperty("SerialId", serialId);
        o.add("Info16", info16);
        o.add("Info64", arr(Collections.singletonList(obj("Text", "到店试驾送保养一次", "LinkUrl", "{base}/h5/promo"))));
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : each(D().content.getAsJsonArray("groupons")))
            if (s(g, "CityId").equals(cityId))
                groups.add(obj("Id", "g" + cityId, "Title", s(g, "BrandName") + "团购会", "BrandImg", s(g, "BrandImg"), "LinkUrl", s(g, "LinkUrl"),
                        "EndDate", s(g, "LookCarDateTime"), "SignUp", s(g, "SignUp"), "LookCarDateTime", s(g, "LookCarDateTime") + ":00",
                        "CityId", cityId, "MinDiscount", s(g, "Discount"), "ImgUrl", s(g, "ImageUrl")));
        o.add("Info128", arr(groups));
        o.addProperty("Info512", "{base}/h5/share?carid=" + s(c, "CarID"));
        o.add("Info1024", arr(new ArrayList<Object>(D().citiesSelling(sr))));
        o.add("Info2048", obj("ImageUrl", "{base}/img/carad.png", "LinkUrl", "{base}/h5/promo"));
        List<JsonObject> tops = new ArrayList<JsonObject>(), cp = new ArrayList<JsonObject>();
        for (int i = 1; i <= 3; i++) tops.add(obj("BigPic", "{base}/img/pic" + serialId + "_0_" + i + ".png", "SmallPic", "{base}/img/pic" + serialId + "_0_" + i + ".png"));
        for (Map.Entry<String, String> e : params(c).get("动力").entrySet()) cp.add(obj("name", e.getKey(), "value", e.getValue()));
        o.add("Info16384", obj("TopImgs", tops, "CarParams", cp));
        o.add("Info32768", reputation(serialId));
        return o;
    }

    // ================================================================ prices, dealers, finance

    private static JsonObject dealerBean(JsonObject d) {
        return pick(d, "DealerId", "DealerShortName", "DealerFullName", "DealerAddress", "Longitude", "Latitude", "StarLevel",
                "DealerMemberLevelId", "DealerSignage", "BusinessModelID", "QuoteRate", "QuoteCount");
    }

    private static List<JsonObject> carDealers(JsonObject c, String cityId) {
        return D().dealers(cityId, D().masterOf(D().serial(s(c, "SerialID"))));
    }

    /** Loan plans for a price in yuan: down-payment rates x periods, 4.5% a year flat. */
    private static List<JsonObject> products(double priceYuan) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        int id = 1;
        for (int rate : new int[]{30, 50})
            for (int months : new int[]{24, 36}) {
                double down = priceYuan * rate / 100, loan = priceYuan - down, interest = loan * 0.045 * months / 12;
                l.add(obj("ProductID", "P" + id++, "Name", "轻松贷" + months + "期", "DownPayRate", String.valueOf(rate), "RepayPeriod", String.valueOf(months),
                        "DownPayAmount", String.valueOf(Math.round(down)), "MonthlyPayment", String.valueOf(Math.round((loan + interest) / months)),
                        "TotalCost", String.valueOf(Math.round(priceYuan + interest))));
            }
        return l;
    }

    private static void prices() {
        get("Util/GetDealerListByCarId", "CityId/CarId/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject dl : carDealers(car(r.p("CarId")), r.p("CityId"))) l.add(dealerBean(dl));
            return l;
        });
        get("Util/GetDealerListAndColorInfoByCarId", "CityId/CarId/clientVer", r -> demand(car(r.p("CarId")), r.p("CityId")));
        get("Util/GetCreateOrderInfo", "CityId/CarId/ClientVer", r -> {
            JsonObject o = demand(car(r.p("CarId")), r.p("CityId"));
            List<JsonObject> times = new ArrayList<JsonObject>();
            String[][] t = {{"7天内", "7"}, {"14天内", "14"}, {"30天内", "30"}};
            for (String[] x : t) times.add(obj("Title", x[0], "Day", x[1], "DownPayRate", "", "RepayPeriod", "", "ProductID", "", "OrderID", ""));
            o.add("BuyTimes", arr(times));
            return o;
        });
        get("Util/GetPromiseLowPrice", "CityId/CarId/From/ClientVer", r -> {
            JsonObject c = car(r.p("CarId"));
            return obj("MoneyAmount", "500", "MoneyAmountInfo", "支付500元定金，48小时内获得经销商报价",
                    "FloorPrice", money(D().floor(c)), "FloorPriceInfo", "承诺底价" + money(D().floor(c)) + "万，买贵退差价");
        });
        get("Util/GetQuotationDealers", "CarId/CityId/clientVersion", r -> {
            JsonObject c = car(r.p("CarId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject dl : carDealers(c, r.p("CityId")))
                l.add(obj("DealerFullName", s(dl, "DealerFullName"), "ReportCount", s(dl, "QuoteCount"), "ReportPercent", s(dl, "QuoteRate"),
                        "ReportDuration", "2小时", "ConsultantName", s(dl, "ConsultantName"), "ConsultantPhone", s(dl, "ConsultantPhone"),
                        "ReputationScore", s(dl, "ReputationScore"), "CommonList", new JsonArray(), "Explain", "报价含购置税外全部费用",
                        "EffectiveTime", time(System.currentTimeMillis() + 7 * 86_400_000L)));
            return obj("QuotationDealers", l);
        });
        postS("Orders/GetDealerCreditScoreList", "DealerId/PageIndex/PageSize/ClientVer", r -> {
            JsonObject dl = D().dealer(r.p("DealerId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (String text : strings("commentTexts"))
                l.add(obj("Score", "5", "UserName", "用户" + (l.size() + 1), "CreateTime", time(D().started - (l.size() + 1) * 86_400_000L), "Content", text));
            return obj("DealerScore", s(dl, "ReputationScore"), "TotalCount", String.valueOf(l.size()), "EvaluationData", l);
        });
        post("Util/HasSubscribeFloorPrice", "UserId/SerialId/CityId/RegistrationId/ClientVer", r -> {
            String phone = D().subscriptions.get(subscriber(r) + "|" + r.p("SerialId"));
            User u = D().userById(r.p("UserId"));
            return obj("SerialId", r.p("SerialId"), "HasSubscribe", phone != null ? "1" : "0",
                    "UserPhone", phone != null ? phone : u == null ? "" : u.mobile, "CarIdSubscribeStatus", "");
        });
        post("Util/SubscribeFloorPrice", "UserId/SerialId/CityId/RegistrationId/UserPhone/ClientVer", r -> {
            int mine = 0;
            for (String k : D().subscriptions.keySet()) if (k.startsWith(subscriber(r) + "|")) mine++;
            if (mine >= 5) throw new Fail("1002", "已超过最多订阅数量了");
            D().subscriptions.put(subscriber(r) + "|" + r.p("SerialId"), r.p("UserPhone"));
            return obj("SerialId", r.p("SerialId"), "HasSubscribe", "1");
        });
        post("Util/UnSubscribeFloorPrice", "UserId/SerialId/CityId/RegistrationId/UserPhone/ClientVer", r -> {
            D().subscriptions.remove(subscriber(r) + "|" + r.p("SerialId"));
            return new JsonObject();
        });
        get("Util/GetDealerFinanceConfig", "CityId/CarId/ClientVer", r -> {
            List<JsonObject> ds = carDealers(car(r.p("CarId")), r.p("CityId"));
            String id = ds.isEmpty() ? "" : s(ds.get(0), "DealerId");
            return obj("FinanceDealerId", id, "MaintDealerId", id);
        });
        getS("Util/GetMaintPackage", "CarId/DealerId/ClientVer", r -> obj("OriginalPrice", "3600", "SalePrice", "2880", "Discount", "8折",
                "ServiceTimes", "4", "ServiceItems", Arrays.asList(obj("Name", "常规保养", "Content", "机油、机滤更换"), obj("Name", "全车检测", "Content", "48项安全检测"))));
        get("Util/GetFinanceProductList", "CityId/CarId/ClientVer", r -> obj("Products", products(d(car(r.p("CarId")), "CarReferPrice") * 10000)));
        get("Util/GetCarLoans", "CityId/UserID/MachineCode/ClientVer", r -> obj("CarLoans", new JsonArray()));
        get("Orders/GetLoanQualificationConfig", "MachineCode/ClientVer", r -> obj("Config", D().content.get("loanQualification")));
    }

    private static String subscriber(Req r) {
        return r.p("UserId").isEmpty() || r.p("UserId").equals("0") ? r.p("RegistrationId") : r.p("UserId");
    }

    /** DemandBean: colours, interior colours and the city's dealers for a car. */
    private static JsonObject demand(JsonObject c, String cityId) {
        JsonObject sr = D().serial(s(c, "SerialID"));
        List<JsonObject> colors = new ArrayList<JsonObject>(), inner = new ArrayList<JsonObject>(), dls = new ArrayList<JsonObject>();
        for (JsonObject col : each(sr.getAsJsonArray("Colors"))) {
            JsonObject x = col.deepCopy();
            x.addProperty("ColorPic", "{base}/img/color" + s(col, "ColorId") + ".png");
            colors.add(x);
        }
        for (JsonElement e : sr.getAsJsonArray("InteriorColors")) inner.add(obj("ColorName", e.getAsString()));
        for (JsonObject dl : carDealers(c, cityId)) dls.add(dealerBean(dl));
        return obj("CarColorList", colors, "InteriorColorList", inner, "DealerList", dls, "IsShowDefault", "1");
    }

    // ================================================================ orders

    /** OrderStatus code -> the view the order page shows, and the list texts. */
    private static final Map<String, String[]> STATES = new LinkedHashMap<String, String[]>();

    static {
        STATES.put("1", new String[]{"NoPayment", "待支付定金", "支付定金后经销商开始报价", "1"});
        STATES.put("2", new String[]{"Quoting", "报价中", "经销商正在为您报价", "2"});
        STATES.put("3", new String[]{"Quoted", "已报价", "请选择一家经销商", "3"});
        STATES.put("4", new String[]{"Selected", "已选定经销商", "请按约定时间到店提车", "4"});
        STATES.put("9", new String[]{"Transaction", "待评价", "提车完成，欢迎评价", "5"}); // the app shows the review button in view Transaction
        STATES.put("9c", new String[]{"Comment", "已评价", "感谢您的评价", "5"}); // reviewed (status 9, view Comment: no review button)
        STATES.put("7", new String[]{"Finish_NoPay", "订单关闭", "订单已关闭", "5"});
        // "2t"/"3t": the same states for an order that already holds its ticket (the v3.1 got-ticket pages)
        STATES.put("2t", new String[]{"GotTicket_Quoting", "报价中", "已带票，经销商正在为您报价", "2"});
        STATES.put("3t", new String[]{"GotTicket_Quoted", "已报价", "已带票，请选择一家经销商", "3"});
    }

    private static Order order(Req r, String id) {
        Order o = D().orders.get(id);
        if (o == null || !o.userId.equals(r.user().userId)) throw new Fail("1005", "订单不存在");
        return o;
    }

    /** Moves an order to a state (OrderStatue code) and tells its user. Also for tests: ApiHandlers.setOrderStatus. */
    static void setStatus(Order o, String status, String msg) {
        String[] st = STATES.get(status);
        long now = Math.max(System.currentTimeMillis(), o.updated + 1000);
        o.updated = now;
        String id = s(o.o, "OrderID");
        String code = status.replace("t", "");
        o.o.addProperty("OrderStatus", code);
        o.o.addProperty("UpdateTime", time(now));
        o.o.addProperty("Title", st[1]);
        o.o.addProperty("Description", st[2]);
        o.o.addProperty("Step", st[3]);
        o.o.addProperty("Process", st[3]);
        o.o.addProperty("NavigateUrl", "maiche://showorder?orderid=" + id + "&view=" + st[0]);
        o.records.add(obj("ID", String.valueOf(o.records.size() + 1), "OrderID", id, "Record", st[1], "RecordTime", time(now)));
        if (code.equals("3") && o.quotations.size() == 0) {
            JsonObject c = D().car(s(o.o, "CarTypeID"));
            int n = 0;
            for (JsonObject dl : carDealers(c, s(o.o, "CityId"))) {
                double bare = D().quote(c, dl);
                o.quotations.add(obj("ID", id + "0" + (++n), "OrderId", id, "DealerId", s(dl, "DealerId"), "SellerId", s(dl, "DealerId") + "1",
                        "CreateTime", time(now), "STATUS", "1", "MarketValue", s(c, "CarReferPrice"), "BarePrice", yuan(bare), // quotation amounts in yuan (the app parses them as integers)
                        "MustCost", yuan(bare * 0.1), "TotalAmount", yuan(bare * 1.1), "TimeOutTime", time(now + 3 * 86_400_000L),
                        "Gift", "全车贴膜", "Condition", "", "Additional", "", "HasStock", "1", "ReportTime", time(now),
                        "SaveAmount", yuan(d(c, "CarReferPrice") - bare), "DealerShortName", s(dl, "DealerShortName"),
                        "DealerFullName", s(dl, "DealerFullName"), "DealerAddress", s(dl, "DealerAddress"), "Longitude", s(dl, "Longitude"),
                        "Latitude", s(dl, "Latitude"), "StarLevel", s(dl, "StarLevel"), "DealerMemberLevelId", s(dl, "DealerMemberLevelId"),
                        "SealerName", s(dl, "ConsultantName"), "SealerPhone", s(dl, "ConsultantPhone"), "ContactStatus", 0,
                        "IsQuotation", "1", "HaveFinance", 1, "HaveMaintain", 1));
            }
            o.o.addProperty("QuotationDealerNum", String.valueOf(n));
            o.o.addProperty("NewQuotationMessageNum", String.valueOf(n));
        }
        User u = D().userById(o.userId);
        if (u != null && msg != null) {
            u.orderMsgs.add(obj("MsgId", u.orderMsgs.size() + 1, "ActionId", Integer.parseInt(code), "OrderId", id, "Msg", msg,
                    "TimeOutTime", time(now + 86_400_000L)));
        }
    }

    /** An amount given in 10k yuan as whole yuan. */
    private static String yuan(double wan) {
        return String.valueOf(Math.round(wan * 10000));
    }

    /** For tests and demos: moves an order on (e.g. "3" = dealers have quoted). */
    static void setOrderStatus(String orderId, String status) {
        Order o = D().orders.get(orderId);
        if (o != null) setStatus(o, status, "订单状态更新：" + STATES.get(status)[1]);
    }

    /** The purchase counselor who goes to the dealer with the buyer (CounselorInfoBean fields). */
    private static JsonObject counselor(Order o) {
        JsonObject a = adviser(s(o.o, "CityId"), "", "");
        return obj("ToDoId", "T" + s(o.o, "OrderID"), "CounselorId", s(a, "Id"), "CounselorName", s(a, "Name"), "Mobile", s(a, "Mobile"),
                "WeiXinCode", s(a, "WeiXinCode"), "Image", s(a, "HeadPortrait"), "ToDoStatus", "1", "ToDoDescription", "陪同到店提车",
                "EvaluationStatus", o.o.has("CounselorScore") ? "1" : "0", "ToDoDateTime", time(o.updated), "EvaluationScore", s(o.o, "CounselorScore"));
    }

    private static JsonObject detail(Order o) {
        JsonObject order = o.o.deepCopy();
        order.addProperty("fullData", "1"); // the detail is the full record (the list sends it without)
        List<JsonObject> ext = new ArrayList<JsonObject>(Arrays.asList(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "ExtInfo1",
                "ExtContent", obj("MoneyAmount", s(o.o, "PayMoneyAmount"), "TotalAmount", s(o.o, "TotalAmount"), "PayType", "1",
                        "CouponID", "", "CouponAmount", "0", "CouponsAmount", "0").toString())));
        if (!s(o.o, "SelectQuotationId").matches("|0") || o.o.has("dealTime")) // a counselor goes along once a dealer is chosen
            ext.add(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "CounselorInfo", "ExtContent", counselor(o).toString()));
        if (o.o.has("dealTime")) // the dealer's gifts (CarOrderFinishedFragment shows "receive" when the list is not empty)
            ext.add(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "Gifts", "ExtContent", "[{\"Id\":\"1\",\"Name\":\"全车贴膜\",\"Type\":\"1\"}]"));
        return obj("order", order, "quotationList", o.quotations, "sellCarRecordList", o.records, "extInfoList", ext);
    }

    private static void orders() {
        getU("Orders/GetOrderListInfo", "LastUpdateTime/ClientVer", r -> {
            long since = ApiData.parseTicks(r.p("LastUpdateTime"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (Order o : D().orders.values()) if (o.userId.equals(r.user().userId) && o.updated > since) l.add(o.o);
            return l;
        });
        getU("Orders/GetOrderInfo", "orderId/extTypeId/clientVersion", r -> detail(order(r, r.p("orderId"))));
        postU("Orders/CreateOrderWithFinance", "CarId/ColorId/ColorName/InteriorColor/ReferPrice/OrderType/BuyerName/CityID/SellTime/SellType/LicensePlateCityId/Replacement/FinacialProductId/SourceTag/ClientVer", r -> {
            JsonObject c = car(r.p("CarId"));
            JsonObject sr = D().serial(s(c, "SerialID"));
            if (!D().onSale(sr, r.p("CityID"))) {
                List<String> selling = D().citiesSelling(sr);
                return obj("Status", 1, "RewriteCityId", selling.isEmpty() ? "" : selling.get(0));
            }
            for (Order o : D().orders.values())
                if (o.userId.equals(r.user().userId) && s(o.o, "CarTypeID").equals(r.p("CarId")) && s(o.o, "OrderStatus").equals("1")
                        && s(o.o, "isShow").equals("1"))
                    throw new Fail("219", "您已有该车型的未支付订单", obj("Order_Id", s(o.o, "OrderID")));
            Order o = new Order();
            o.userId = r.user().userId;
            String id = D().nextId() + "88";
            long now = System.currentTimeMillis();
            o.o.add("OrderID", new JsonPrimitive(id));
            for (String[] kv : new String[][]{{"SerialID", s(sr, "SerialID")}, {"SerialName", s(sr, "SerialName")}, {"SerialShowName", s(sr, "SerialShowName")},
                    {"SerialPhoto", photo(s(sr, "SerialID"))}, {"CarTypeID", s(c, "CarID")}, {"CarTypeName", s(c, "CarName")}, {"YearType", s(c, "YearType")},
                    {"ReferPrice", s(c, "CarReferPrice")}, {"ColorName", r.p("ColorName")}, {"Order_ColorId", r.p("ColorId")}, {"PlanSellTime", r.p("SellTime")},
                    {"SellType", r.p("SellType")}, {"HaveLicense", "0"}, {"UserID", o.userId}, {"UserName", r.user().userName},
                    {"UserPhone", r.user().mobile}, {"buyerName", r.p("BuyerName")}, {"CityId", r.p("CityID")}, {"LicensePlateCityId", r.p("LicensePlateCityId")},
                    {"Displacement", s(c, "Exhaust")}, {"Engine_Type", s(c, "Exhaust")}, {"SelDealerNum", String.valueOf(carDealers(c, r.p("CityID")).size())},
                    {"QuotationDealerNum", "0"}, {"PayMoneyAmount", "500"}, {"CouponsAmount", "0"}, {"TotalAmount", "500"}, {"Paystatus", "0"},
                    {"PayLastTime", time(now + 86_400_000L)}, {"CreateTime", time(now)}, {"isShow", "1"}, {"CanDelete", "1"}, {"Isdel", "0"},
                    {"BackgroundColor", "#FFFFFF"}, {"ProcessBarForeColor", "#FF5A37"}, {"ProcessBarBackColor", "#EEEEEE"},
                    {"NavigateIcon", "{base}/img/order.png"}, {"CCUserPhone", "400-000-0000"}, {"CouponId", ""}, {"MinPrice", money(D().floor(c))},
                    {"MaxPrice", s(c, "CarReferPrice")}, {"SecTitle", s(sr, "SerialShowName") + " " + s(c, "CarName")}, {"FlowText", ""}, {"ThirdTitle", ""},
                    {"Operations", ""}, {"IsCompleteQualification", "0"}, {"SelectQuotationId", "0"},
                    {"NewQuotationMessageNum", "0"}})
                o.o.addProperty(kv[0], kv[1]);
            o.o.addProperty("OrderType", Integer.parseInt(r.p("OrderType").isEmpty() ? "0" : r.p("OrderType")));
            o.o.addProperty("BarePrice", D().floor(c));
            if (!r.p("FinacialProductId").isEmpty()) o.interestedProducts.add(r.p("FinacialProductId"));
            D().orders.put(id, o);
            setStatus(o, "1", "订单已提交，请在24小时内支付定金");
            return obj("Status", 0, "Order_Id", id, "Order_CreateTime", s(o.o, "CreateTime"));
        });
        postU("Orders/CloseOrder", "OrderId/CloseReason/clientVer", r -> {
            setStatus(order(r, r.p("OrderId")), "7", "订单已关闭");
            return new JsonObject();
        });
        getU("Orders/HideOrder", "OrderId/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            o.o.addProperty("isShow", "0");
            o.updated = Math.max(System.currentTimeMillis(), o.updated + 1000);
            o.o.addProperty("UpdateTime", time(o.updated));
            return new JsonObject();
        });
        getU("Orders/SelectQuotation", "QuotationId/clientVer", r -> {
            for (Order o : D().orders.values())
                for (JsonObject q : each(o.quotations))
                    if (s(q, "ID").equals(r.p("QuotationId")) && o.userId.equals(r.user().userId)) {
                        for (JsonObject other : each(o.quotations)) other.addProperty("STATUS", other == q ? "2" : "7");
                        o.o.addProperty("SelectQuotationId", s(q, "ID"));
                        q.addProperty("SelectTime", time(System.currentTimeMillis())); // the certificate runs from here
                        o.o.addProperty("Order_TicketTimeout", time(System.currentTimeMillis() + 7 * 86_400_000L)); // to the pick-up deadline
                        o.o.addProperty("SealerName", s(q, "SealerName"));
                        o.o.addProperty("SealerPhone", s(q, "SealerPhone"));
                        setStatus(o, "4", "您已选定" + s(q, "DealerShortName"));
                        return new JsonObject();
                    }
            throw new Fail("1006", "报价不存在");
        });
        postU("Orders/UnSelectQuotation", "QuotationId/UnSelectReson/clientVer", r -> {
            for (Order o : D().orders.values())
                if (o.userId.equals(r.user().userId) && s(o.o, "SelectQuotationId").equals(r.p("QuotationId"))) {
                    for (JsonObject q : each(o.quotations)) q.addProperty("STATUS", s(q, "ID").equals(r.p("QuotationId")) ? "3" : "1");
                    o.o.addProperty("SelectQuotationId", "0");
                    setStatus(o, "3", null);
                    return new JsonObject();
                }
            throw new Fail("1006", "报价不存在");
        });
        postU("Orders/SetDealerContact", "OrderId/QuotationID/ClientVer", r -> {
            for (JsonObject q : each(order(r, r.p("OrderId")).quotations))
                if (s(q, "ID").equals(r.p("QuotationID"))) q.addProperty("ContactStatus", 1);
            return "";
        });
        Handler deal = r -> {
            Order o = order(r, r.p("OrderId"));
            if (!s(o.o, "OrderStatus").equals("4")) throw new Fail("1007", "订单当前状态不能付款");
            if (!D().checkCode(r.user().mobile, r.p("ConfirmCode"))) throw new Fail("1003", "确认码错误或已过期");
            o.o.addProperty("dealPrice", r.p("DealPrice"));
            o.o.addProperty("dealTotalPrice", r.p("DealTotalPrice"));
            o.o.addProperty("dealTime", time(System.currentTimeMillis()));
            setStatus(o, "9", "交易完成，欢迎评价");
            return obj("OrderId", r.p("OrderId"), "DealPrice", r.p("DealPrice"), "DealTotalPrice", r.p("DealTotalPrice"),
                    "PuttingName", "新车大礼包", "PackagePrice", "1200", "GiftUrl", "{base}/h5/mygift"); // the gift the buyer receives
        };
        postU("Orders/SetOrderDeal", "OrderId/DealPrice/DealTotalPrice/CarId/CouponId/BuyerName/ConfirmCode/QuotationId/ClientVer", deal);
        postU("Orders/PayToDealerFinal", "OrderId/DealPrice/DealTotalPrice/CarId/CouponId/BuyerName/ConfirmCode/clientVer", deal);
        postU("Orders/EvalutionOrder", "OrderId/Evalution/EvalutionPoint/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            setStatus(o, "9c", null);
            o.o.addProperty("OrderStatus", "9");
            o.o.addProperty("Evalution", r.p("Evalution"));
            o.o.addProperty("EvalutionPoint", r.p("EvalutionPoint"));
            return obj("Evalution_FormatString", "您的评价已提交：" + r.p("Evalution"));
        });
        // payment is handed to the payment SDKs or a web page; their stand-ins never pay, so the order stays unpaid
        postU("Orders/PayOrder", "MoneyAmount/PayTime/CouponsAmount/CouponsId/TotalAmount/PayType/OrderId/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            o.o.addProperty("PayType", r.p("PayType"));
            return obj("PayCenterId", "PC" + s(o.o, "OrderID"), "payUrlContent", "{base}/h5/pay?orderid=" + s(o.o, "OrderID"), "fcsdkpayid", "",
                    "yibunotifyurl", "", "weixinContent", "-1", "signContent", "");
        });
        ApiServer.on("POST", "Orders/UploadOrderSnapshot", "OrderId/ClientVer", false, false, r -> {
            Order o = D().orders.get(r.p("OrderId"));
            if (o != null) o.o.addProperty("SnapshotSize", r.upload == null ? 0 : r.upload.length);
            return new JsonObject();
        });
        getU("Orders/GetActivityByOrderId", "OrderId/ClientVer", r -> Collections.singletonList(obj("HuoDongUrl", "{base}/h5/promo")));
        getU("Orders/GetSharingArticles", "MCOrderId/ClientVer", r -> obj("HtmlCode", "<html><body><p>分享您的购车经历，好友下单双方各得100元礼券。</p></body></html>"));
        getU("Orders/GetCardSecret", "OrderId/GiftId/ClientVer", r -> new JsonArray());
        getU("Orders/GetCounselorInfoByOrderId", "OrderId/clientVer", r -> counselor(order(r, r.p("OrderId"))));
        getU("Orders/GetCounselorEvaluationOptions", "clientVer", r -> obj("EvaluationItems", D().content.get("evaluationItems")));
        getU("Orders/GetCounselorEvaluationDetail", "OrderId/CounselorId/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            JsonArray items = D().content.getAsJsonArray("evaluationItems").deepCopy(); // with the values the user submitted
            JsonObject chosen = o.o.has("CounselorItems") ? ApiServer.parse(s(o.o, "CounselorItems")).getAsJsonObject() : new JsonObject();
            for (JsonObject it : each(items)) if (chosen.has(s(it, "EvaluationId"))) it.addProperty("EvaluationValue", s(chosen, s(it, "EvaluationId")));
            return obj("EvaluationScore", s(o.o, "CounselorScore"), "EvaluationText", s(o.o, "CounselorText"), "EvaluationItems", items);
        });
        postU("Orders/EvaluateCounselor", "OrderId/CounselorId/ToDoId/EvaluationScore/EvaluationItems/EvaluationText/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            o.o.addProperty("CounselorScore", r.p("EvaluationScore"));
            o.o.addProperty("CounselorText", r.p("EvaluationText"));
            o.o.addProperty("CounselorItems", r.p("EvaluationItems"));
            return new JsonObject();
        });
        getU("Orders/GetAdviser", "CityId/ClientVer", r -> {
            JsonObject a = adviser(r.p("CityId"), "", "");
            if (a == null) return obj();
            return obj("AdviserInfo", obj("AdviserId", s(a, "Id"), "AdviserName", s(a, "Name"), "CounselorId", s(a, "Id"), "CounselorName", s(a, "Name"),
                    "Image", s(a, "HeadPortrait"), "Mobile", s(a, "Mobile"), "Photo", s(a, "HeadPortrait"), "Url", "{base}/h5/adviser?id=" + s(a, "Id"),
                    "UserId", s(a, "Id"), "WeiXinCode", s(a, "WeiXinCode")));
        });
        postU("Orders/GetFinanceProducts", "CityId/CarId/OrderId/CarPrice/ClientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            double price = r.p("CarPrice").isEmpty() ? d(car(r.p("CarId")), "CarReferPrice") * 10000 : Double.parseDouble(r.p("CarPrice"));
            List<JsonObject> l = products(price);
            for (JsonObject p : l) {
                p.addProperty("IsInterested", o.interestedProducts.contains(s(p, "ProductID")) ? 1 : 0);
                p.add("FeatureIcons", arr(Arrays.asList(obj("Title", "低息", "Color", "#FF5A37"), obj("Title", "快速审批", "Color", "#2B8CF0"))));
            }
            return obj("InterestedCount", String.valueOf(o.interestedProducts.size()), "DownPayRates", Arrays.asList("30", "50"),
                    "RepayPeriods", Arrays.asList("24", "36"), "Products", l);
        });
        postU("Orders/AddInterestedFinacialProduct", "CityId/OrderId/FinacialProductId/QuotationId/CarPrice/ClientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            if (!o.interestedProducts.contains(r.p("FinacialProductId"))) o.interestedProducts.add(r.p("FinacialProductId"));
            return new JsonObject();
        });
        getU("Orders/GetInterestedFinacialList", "CityId/OrderId/CarId/ClientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject p : products(d(o.o, "ReferPrice") * 10000))
                if (o.interestedProducts.contains(s(p, "ProductID")))
                    l.add(obj("FinacialProductID", s(p, "ProductID"), "FinacialProductName", s(p, "Name"), "DownPaymentRate", s(p, "DownPayRate"),
                            "DownPaymentAmount", s(p, "DownPayAmount"), "RepaymentPeriod", s(p, "RepayPeriod"), "MonthlyPayment", s(p, "MonthlyPayment"),
                            "TotalCost", s(p, "TotalCost")));
            return l;
        });
        postU("Orders/ModifyLoanQualification", "OrderId/Content/clientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            o.o.addProperty("IsCompleteQualification", "1");
            return new JsonObject();
        });
    }

    // ================================================================ users and coupons

    private static boolean isPhone(String p) {
        return p.matches("1\\d{10}");
    }

    private static User loginByCode(String mobile, String code, String name) {
        if (!isPhone(mobile)) throw new Fail("1001", "请输入正确的手机号");
        if (!D().checkCode(mobile, code)) throw new Fail("1003", "确认码错误或已过期，请重新获取");
        User u = D().userByMobile(mobile);
        if (u == null) u = D().newUser(null, mobile, name);
        return D().login(u);
    }

    private static void users() {
        Handler sendCode = r -> {
            String phone = r.p("PhoneNum", "phoneNum"), type = r.p("Type");
            if (!isPhone(phone)) throw new Fail("1001", "请输入正确的手机号");
            if ((type.equals("1") || type.equals("4")) && D().userByMobile(phone) != null) throw new Fail("215", "该手机号已注册");
            D().sendCode(phone);
            return new JsonObject();
        };
        get("Users/SendConfirmCode", "Type/PhoneNum/MachineCode/ClientVer", sendCode);
        get("Users/SendValidateCode", "PhoneNum/MachineCode/ClientVer", r -> {
            if (D().userByMobile(r.p("PhoneNum")) == null) throw new Fail("201", "该手机号尚未注册");
            D().sendCode(r.p("PhoneNum"));
            return new JsonObject();
        });
        post("Users/LoginByConfirmCode", "UserName/ConfirmCode/RealName/MachineCode/PushCode/ClientVer", r ->
                D().usersBean(loginByCode(r.p("UserName"), r.p("ConfirmCode"), r.p("RealName"))));
        post("Users/LoginPost", "TypeId/UserName/Pwd/MachineCode/PushCode/AppType/ClientVer", r -> {
            User u = D().userByMobile(r.p("UserName"));
            if (u == null) throw new Fail("201", "用户不存在");
            if (u.pwd.isEmpty() || !u.pwd.equals(r.p("Pwd"))) throw new Fail("202", "密码错误");
            return D().usersBean(D().login(u));
        });
        post("Users/RegPost", "phoneNum/ConfirmCode/realName/pwd/machineCode/pushCode/clientVer", r -> {
            if (D().userByMobile(r.p("phoneNum")) != null) throw new Fail("215", "该手机号已注册");
            User u = loginByCode(r.p("phoneNum"), r.p("ConfirmCode"), r.p("realName"));
            u.pwd = r.p("pwd");
            return D().usersBean(u);
        });
        post("Users/ChangePwdPost", "phoneNum/password/verifyCode/machineCode/clientVer", r -> {
            User u = D().userByMobile(r.p("phoneNum"));
            if (u == null || !D().checkCode(r.p("phoneNum"), r.p("verifyCode"))) return obj("changeResult", u == null ? "0" : "-1");
            u.pwd = r.p("password");
            return obj("changeResult", "1");
        });
        // third-party sign-in: an OAuth id seen before logs its user in; a new one must be bound to a phone first
        post("Users/OpenAuthLogin", "TypeId/MachineCode/PushCode/JsonData/ClientVer", r -> {
            String oauth = r.p("TypeId") + ":" + oauthId(r.p("JsonData"));
            for (User u : D().users.values())
                if (oauth.equals(u.oauthId)) {
                    JsonObject b = D().usersBean(D().login(u));
                    b.addProperty("TypeId", Integer.parseInt(r.p("TypeId")));
                    return b;
                }
            return obj("BindStatus", "0", "TypeId", Integer.parseInt(r.p("TypeId")), "UserName", "", "Mobile", "");
        });
        Handler bind = r -> {
            User u = loginByCode(r.p("Mobile"), r.p("ConfirmCode"), r.p("UserName"));
            u.oauthId = r.p("TypeId") + ":" + (r.p("JsonData").isEmpty() ? r.p("OAuthId") : oauthId(r.p("JsonData")));
            return D().usersBean(u);
        };
        post("Users/OpenAuthBind", "TypeId/UserName/Mobile/ConfirmCode/MachineCode/PushCode/JsonData/ClientVer", bind);
        // the account-binding action of URLs carries a brand word in its name: matched as Users/Bind*User
        post("Users/Bind*User", "TypeId/OAuthId/OAuthToken/UserName/Mobile/ConfirmCode/MachineCode/PushCode/ClientVer", bind);
        getU("Users/GetUserInfo", "ClientVer", r -> {
            User u = r.user();
            int usable = 0;
            for (JsonObject c : u.coupons) if (s(c, "Status").equals("0")) usable++;
            return obj("UserId", u.userId, "UserName", u.userName, "Mobile", u.mobile, "GiftPackageCount", "0",
                    "CouponCount", String.valueOf(usable), "Score", u.score);
        });
        postU("Users/ChangeName", "UserId/UserName/ClientVer", r -> {
            if (r.p("UserName").trim().isEmpty()) return obj("IsSuccess", "0", "Message", "用户名不能为空");
            r.user().userName = r.p("UserName").trim();
            return obj("IsSuccess", "1", "Message", "修改成功");
        });
        postU("Users/ChangeMobile", "UserId/Mobile/ConfirmCode/ClientVer", r -> {
            if (D().userByMobile(r.p("Mobile")) != null) return obj("IsSuccess", "0", "Message", "该手机号已注册");
            if (!D().checkCode(r.p("Mobile"), r.p("ConfirmCode"))) return obj("IsSuccess", "0", "Message", "确认码错误或已过期");
            r.user().mobile = r.p("Mobile");
            return obj("IsSuccess", "1", "Message", "修改成功");
        });

        getU("Orders/GetCouponList", "clientVer", r -> r.user().coupons);
        get("Orders/GetUnRegCouponList", "machineCode/clientVer", r -> D().welcomeCoupons());
        getU("Orders/GetUserCouponList", "OrderId/DealCarId/clientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject c : r.user().coupons) {
                JsonObject x = c.deepCopy();
                x.addProperty("Available", s(c, "Status").equals("0") ? "1" : "0");
                x.addProperty("IsCurrent", "0");
                l.add(x);
            }
            return l;
        });
        postU("Orders/GiveCoupon", "mobile/userName/couponId/clientVer", r -> {
            User to = D().userByMobile(r.p("mobile"));
            if (to == null) throw new Fail("201", "对方尚未注册");
            if (to == r.user()) throw new Fail("1008", "不能赠送给自己");
            for (JsonObject c : r.user().coupons)
                if (s(c, "CouponId").equals(r.p("couponId")) && s(c, "Status").equals("0")) {
                    r.user().coupons.remove(c);
                    to.coupons.add(c);
                    return obj("Success", "礼券已赠送给" + to.userName);
                }
            throw new Fail("1008", "礼券不可赠送");
        });
    }

    private static String oauthId(String json) {
        try {
            JsonObject o = ApiServer.parse(json).getAsJsonObject();
            for (String k : new String[]{"openid", "uid", "OAuthId", "unionid"}) if (o.has(k)) return o.get(k).getAsString();
        } catch (Exception ignored) {
            // not JSON: the text itself identifies the account
        }
        return json;
    }

    // ================================================================ messages, advisers

    static JsonObject adviser(String cityId, String masterId, String id) {
        for (JsonObject a : each(D().people.getAsJsonArray("advisers"))) {
            if (!id.isEmpty()) {
                if (s(a, "Id").equals(id)) return a;
                continue;
            }
            if (!cityId.isEmpty() && !a.getAsJsonArray("CityIds").contains(new JsonPrimitive(cityId))) continue;
            if (!masterId.isEmpty() && !a.getAsJsonArray("MasterBrands").contains(new JsonPrimitive(masterId))) continue;
            return a;
        }
        return null;
    }

    private static JsonObject head(JsonObject a) {
        return a == null ? obj("Id", "", "Name", "", "HeadPortrait", "") : pick(a, "Id", "Name", "HeadPortrait");
    }

    private static void messagesAndAdvisers() {
        getU("Users/GetMessageList", "machineCode/clientVer", r -> {
            List<JsonObject> top = new ArrayList<JsonObject>();
            List<JsonObject> msgs = r.user().orderMsgs;
            if (!msgs.isEmpty()) {
                JsonObject last = msgs.get(msgs.size() - 1);
                top.add(obj("ActionId", last.get("ActionId"), "Msg", s(last, "Msg"), "TimeOutTime", s(last, "TimeOutTime")));
            }
            return obj("TopMsg", top, "OrderMsg", msgs);
        });
        get("Util/GetMessageCenter", "cityId/lastGetTime/clientVer", r -> {
            long since = ApiData.parseTicks(r.p("lastGetTime"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            for (JsonObject m : each(D().content.getAsJsonArray("messageCenter"))) if (f.parse(s(m, "UpdateTime")).getTime() > since) l.add(m);
            return obj("MessageList", l);
        });
        get("Util/GetMsgList", "RegId/MaxMsgId/MsgType/clientVer", r -> {
            long max = r.p("MaxMsgId").isEmpty() ? 0 : Long.parseLong(r.p("MaxMsgId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject m : each(D().content.getAsJsonArray("newsMessages")))
                if (Long.parseLong(s(m, "MsgId")) > max && (r.p("MsgType").equals("0") || s(m, "TypeId").equals(r.p("MsgType")))) l.add(m);
            return obj("MsgList", l);
        });
        get("Util/GetMsgType", "RegId/ClientVer", r -> obj("MsgTypeList", D().content.get("msgTypes")));

        post("Util/GetAdviserHeads", "AdviserIds/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (String id : r.p("AdviserIds").split("[|,]")) {
                JsonObject a = adviser("", "", id.trim());
                if (a != null) l.add(head(a));
            }
            return l;
        });
        post("Util/GetAdviserByBrand", "UserId/CarSerialId/BrandId/CityId/RegistrationId/ClientVer", r -> {
            String master = r.p("BrandId");
            JsonObject sr = D().serial(r.p("CarSerialId"));
            if (sr != null) master = D().masterOf(sr);
            return head(adviser(r.p("CityId"), masterId(master).equals("-") ? "" : masterId(master), ""));
        });
        get("Util/GetAdviserDetail", "CityId/Id/ClientVer", r -> {
            JsonObject a = adviser("", "", r.p("Id"));
            if (a == null) throw new Fail("1009", "顾问不存在");
            List<JsonObject> cars = new ArrayList<JsonObject>();
            for (JsonElement e : a.getAsJsonArray("RecommendSerials")) {
                JsonObject sr = D().serial(e.getAsString());
                cars.add(obj("SerialId", e.getAsString(), "SerialName", s(sr, "SerialShowName"), "SerialPhoto", photo(e.getAsString())));
            }
            JsonObject o = pick(a, "Id", "Name", "HeadPortrait", "PersonalNote", "ServiceTimes");
            o.add("RecommendCars", arr(cars));
            return o;
        });
        post("Util/GetAdviserByPost", "CityId/CarId/SerialId/UserId/ClientVer", r -> {
            JsonObject sr = D().serial(r.p("SerialId"));
            return head(adviser(r.p("CityId"), sr == null ? "" : D().masterOf(sr), ""));
        });
    }

    // ================================================================ car-owner services

    private static JsonObject favourite(User u, String serialId) {
        for (JsonObject f : u.favourites) if (s(f, "SerialId").equals(serialId)) return f;
        return null;
    }

    private static void ownerServices() {
        getU("Users/MyFavorites", "ClientVer", r -> r.user().favourites);
        putU("Users/MyFavorites", "SerialId/ClientVer", r -> {
            JsonObject sr = D().serial(r.p("SerialId"));
            if (sr == null) throw new Fail("1004", "车系不存在");
            JsonObject f = favourite(r.user(), r.p("SerialId"));
            if (f == null) {
                double[] p = range(r.p("SerialId"));
                f = obj("Id", "F" + D().nextId(), "SerialId", r.p("SerialId"), "SerialShowName", s(sr, "SerialShowName"),
                        "SerialPhoto", photo(r.p("SerialId")), "CarReferPrice", money(p[0]) + "-" + money(p[1]) + "万");
                r.user().favourites.add(0, f);
            }
            return obj("FavoriteId", s(f, "Id"));
        });
        delU("Users/MyFavorites", "Id/ClientVer", r -> {
            r.user().favourites.removeIf(f -> s(f, "Id").equals(r.p("Id")) || s(f, "SerialId").equals(r.p("Id")));
            return new JsonObject();
        });
        getU("Users/CheckMyFavorites", "SerialId/ClientVer", r -> {
            JsonObject f = favourite(r.user(), r.p("SerialId"));
            return obj("FavoriteId", f == null ? "" : s(f, "Id"), "Status", f == null ? "0" : "1");
        });
        // also shown to visitors: the lottery list is the user's own when a live token comes along
        getS("Users/GetUseCarInfo", "CityId/TypeId/ClientVer", r -> {
            JsonObject city = D().city(r.p("CityId"));
            JsonObject w = city == null ? obj() : city.getAsJsonObject("Weather").deepCopy();
            w.add("ImageUrl", D().content.get("weatherIcon"));
            List<JsonObject> knowledge = new ArrayList<JsonObject>();
            for (JsonObject k : each(D().content.getAsJsonArray("knowledge"))) knowledge.add(pick(k, "ImageUrl", "Title", "PublishTime", "LinkUrl", "Summary"));
            List<JsonObject> lottery = new ArrayList<JsonObject>();
            if (r.user() != null) lottery.addAll(r.user().lotteries);
            return obj("Weather", w, "LimitNumber", s(city, "LimitNumber"), "TrafficViolation", r.user() == null ? new JsonArray() : violationCars(r.user()), "Tools", new JsonArray(),
                    "Knowledge", knowledge, "Lottery", lottery);
        });
        // a car's records are those of its city in content.json "trafficViolations"
        getU("Users/TrafficViolation", "CityId/PlateNumber/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject v : each(D().content.getAsJsonArray("trafficViolations")))
                if (s(v, "CityId").equals(r.p("CityId"))) l.add(pick(v, "Points", "FineAmount", "Contents", "ViolationDate", "Status", "Action"));
            return arr(l);
        });
        postU("Users/TrafficViolation", "CityId/PlateNumber/Parameters/ClientVer", r -> saveViolationCar(r, null));
        putU("Users/TrafficViolation", "TrafficViolationId/CityId/PlateNumber/Parameters/ClientVer", r -> saveViolationCar(r, r.p("TrafficViolationId")));
        delU("Users/TrafficViolation", "PlateNumber/ClientVer", r -> {
            r.user().violationCars.removeIf(c -> s(c, "PlateNumber").equals(r.p("PlateNumber")));
            return new JsonObject();
        });
        postU("Users/LicensePlateLottery", "CityId/ApplicationCode/ApplicationName/ClientVer", r -> {
            JsonObject city = D().city(r.p("CityId"));
            if (city == null || !s(city, "SupportLottery").equals("1")) throw new Fail("1010", "该城市不支持摇号查询");
            r.user().lotteries.removeIf(l -> s(l, "ApplicationCode").equals(r.p("ApplicationCode")));
            r.user().lotteries.add(obj("ApplicationName", r.p("ApplicationName"), "ApplicationCode", r.p("ApplicationCode"), "CityId", r.p("CityId"),
                    "CityName", s(city, "CityName"), "Status", "0", "LotteryDate", time(System.currentTimeMillis() + 30 * 86_400_000L)));
            return new JsonObject();
        });
        delU("Users/LicensePlateLottery", "ApplicationCode/ClientVer", r -> {
            r.user().lotteries.removeIf(l -> s(l, "ApplicationCode").equals(r.p("ApplicationCode")));
            return new JsonObject();
        });
    }

    // ================================================================ adverts, discover, content

    private static List<String> strings(String key) {
        List<String> l = new ArrayList<String>();
        for (JsonElement e : D().content.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }

    private static JsonObject saveViolationCar(Req r, String id) {
        JsonObject city = D().city(r.p("CityId"));
        if (city == null || !s(city, "SupportQueryViolation").equals("1")) throw new Fail("1011", "该城市不支持违章查询");
        List<JsonObject> cars = r.user().violationCars;
        cars.removeIf(c -> s(c, "TrafficViolationId").equals(id) || s(c, "PlateNumber").equals(r.p("PlateNumber")));
        JsonElement p = r.p("Parameters").isEmpty() ? new JsonObject() : ApiServer.parse(r.p("Parameters"));
        int next = 1;
        for (JsonObject c : cars) next = Math.max(next, Integer.parseInt(s(c, "TrafficViolationId")) + 1);
        cars.add(obj("TrafficViolationId", id != null ? id : String.valueOf(next),
                "CityId", r.p("CityId"), "PlateNumber", r.p("PlateNumber"), "Parameters", p));
        return new JsonObject();
    }

    /** The user's cars with their untreated count, points and fines summed from their city's records. */
    private static JsonArray violationCars(User u) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : u.violationCars) {
            int n = 0, points = 0, fine = 0;
            for (JsonObject v : each(D().content.getAsJsonArray("trafficViolations")))
                if (s(v, "CityId").equals(s(c, "CityId")) && s(v, "Status").equals("0")) {
                    n++;
                    points += Integer.parseInt(s(v, "Points"));
                    fine += Integer.parseInt(s(v, "FineAmount"));
                }
            JsonObject o = c.deepCopy();
            o.addProperty("UntreatedViolationCount", String.valueOf(n));
            o.addProperty("TotalDemeritPoints", String.valueOf(points));
            o.addProperty("TotalFineAmount", String.valueOf(fine));
            l.add(o);
        }
        return arr(l);
    }

    private static int pages(int n, int size) {
        return Math.max(1, (n + size - 1) / size);
    }

    private static <T> List<T> pageOf(List<T> l, String pageIndex, int size) {
        int p = pageIndex.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageIndex));
        int from = Math.min(l.size(), (p - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    private static List<JsonObject> commentaries(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("reputationTexts"))
            l.add(obj("UserId", "u" + (l.size() + 1), "UserName", "车评人" + (l.size() + 1), "HeadImgUrl", "{base}/img/head" + (l.size() + 1) + ".png", "CommentContent", t));
        return l;
    }

    private static List<JsonObject> videos(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonObject sr = D().serial(serialId);
        for (JsonObject c : each(D().content.getAsJsonArray("videoCategories")))
            l.add(obj("CategoryId", s(c, "CategoryId"), "Title", s(sr, "SerialShowName") + s(c, "ShowName"), "PlayTimes", "1024", "PublishDate", "2018-10-01",
                    "PlayDuration", "03:20", "PlayUrl", "{base}/h5/video" + serialId, "VideoId", serialId + s(c, "CategoryId"),
                    "CoverImgUrl", "{base}/img/video" + serialId + ".png", "LinkUrl", "{base}/h5/video" + serialId, "SourceUrl", "{base}/h5/video" + serialId));
        return l;
    }

    private static JsonObject articles(String serialId) {
        JsonObject sr = D().serial(serialId);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("commentTexts"))
            l.add(obj("Buyer", "车主" + (l.size() + 1), "Content", t, "LinkUrl", "{base}/h5/article1", "Pictures", new JsonArray(), "ReadCounts", "356",
                    "Save", "1.20", "Title", s(sr, "SerialShowName") + "提车作业", "SerialName", s(sr, "SerialShowName")));
        return obj("LinkUrl", "{base}/h5/articles?serialid=" + serialId, "Articles", l);
    }

    private static List<JsonObject> userComments(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("commentTexts")) {
            String id = serialId + "c" + (l.size() + 1);
            l.add(obj("PraiseCount", D().praised.contains(id) ? "13" : "12", "IsPraise", D().praised.contains(id) ? "1" : "0", "CommentTime", "2018-10-0" + (l.size() + 1),
                    "CommentId", id, "Buyer", "车主" + (l.size() + 1), "Save", "1.20", "DelearComment", "感谢支持", "AdviserComment", "",
                    "Article", obj("Content", t, "LinkUrl", "{base}/h5/article1", "Pictures", new JsonArray())));
        }
        return l;
    }

    private static JsonObject reputation(String serialId) {
        List<JsonObject> cats = new ArrayList<JsonObject>();
        for (JsonObject c : each(D().content.getAsJsonArray("reputationCategories")))
            cats.add(obj("CategoryId", s(c, "CategoryId"), "Score", "4.5", "DrawScore", "4.5", "AveScore", "4.2", "CategoryName", s(c, "CategoryName")));
        return obj("Score", "4.5", "MaxOilConsumption", "7.9", "MinOilConsumption", "6.1", "StrongPoint", Arrays.asList("空间大", "配置高"),
                "WeakPoint", Arrays.asList("隔音一般"), "Categories", cats, "LinkUrl", "{base}/h5/reputation?serialid=" + serialId);
    }

    private static List<JsonObject> reputationItems(String serialId) {
        JsonObject sr = D().serial(serialId);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("reputationTexts"))
            l.add(obj("WordOfMouthId", serialId + "w" + (l.size() + 1), "Title", s(sr, "SerialShowName") + "用车感受", "UserName", "车主" + (l.size() + 1),
                    "CreateTime", "2018-09-1" + l.size(), "Tag", "精华", "OilConsumption", "6.8", "Mileage", "5000", "Content", t,
                    "UserHeadUrl", "{base}/img/head" + (l.size() + 1) + ".png"));
        return l;
    }

    private static String serialOf(Req r) {
        JsonObject c = D().car(r.p("CarId"));
        return c == null ? r.p("SerialId") : s(c, "SerialID");
    }

    private static JsonObject discoverContents(String column) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : each(D().content.getAsJsonArray("discoverContents")))
            if (column.equals("1") || s(c, "ColumnId").equals(column)) {
                JsonObject x = c.deepCopy();
                x.remove("ColumnId");
                l.add(x);
            }
        return obj("Contents", l);
    }

    private static void content() {
        get("Util/GetAd", "CityId/TypeId/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject a : each(D().content.getAsJsonArray("adverts")))
                if (s(a, "TypeId").equals(r.p("TypeId"))) l.add(pick(a, "Id", "ImageUrl", "LinkUrl", "Repeat"));
            return l;
        });
        get("Util/GetTradeNews", "CityId/UserId/MachineCode/ClientVer", r -> obj("News", D().content.get("tradeNews")));
        get("Util/GetSelectPageInfo", "CityId/UserID/MachineCode/ClientVer", r -> D().content.get("selectPage"));
        get("Util/GetDiscoverPageInfo", "CityId/UserId/MachineCode/ClientVer", r -> obj("Columns", D().content.get("discoverColumns"),
                "ActivityList", D().content.get("discoverActivities"), "CustomizedSelect", obj("IsShow", "0"), "IsShow", "1", "IsShowDiscoveryReadCount", "1"));
        get("Util/GetDiscoverV1", "CityId/ClientVer", r -> obj("ActivityList", D().content.get("discoverActivities"),
                "ShortcutMenu", obj("TypeId", "1", "TemplateName", "", "Data", new JsonArray()), "GrouponList", new JsonArray(),
                "DirectSellList", new JsonArray(), "ParallelImportList", new JsonArray()));
        post("Util/GetDiscoveryRecommendedContents", "CityId/MinId/UID/UserId/MachineCode/ClientVer", r ->
                r.p("MinId").isEmpty() || r.p("MinId").equals("0") ? discoverContents("1") : obj("Contents", new JsonArray()));
        post("Util/GetDiscoveryColumnContent", "CityId/ColumnId/MinSortId/UserId/MachineCode/ClientVer", r ->
                r.p("MinSortId").isEmpty() || r.p("MinSortId").equals("0") ? discoverContents(r.p("ColumnId")) : obj("Contents", new JsonArray()));
        get("Util/GetRecommendUID", "CookieId/UserId/machineCode/clientVer", r -> obj("UID", "U" + Math.abs((r.p("CookieId") + r.p("machineCode")).hashCode())));
        post("Util/RecommendClickReport", "DocId/UID/UserId/MachineCode/ClientVer", EMPTY);
        post("Util/PostDiscoveryContentClick", "ColumnId/Type/CategoryId/BaseId/ClientVer", EMPTY);
        post("Util/PostSelectedConditions", "Condition/UserId/MachineCode/ClientVer", r -> obj("IsSuccess", "1", "Message", "已保存"));
        postS("Util/GetUserLikeSerials", "UserID/CityID/MachineCode/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject sr : each(D().list("serials")))
                if (D().onSale(sr, r.p("CityID")) && l.size() < 4)
                    l.add(obj("SerialId", s(sr, "SerialID"), "SerialName", s(sr, "SerialShowName"), "ImageUrl", photo(s(sr, "SerialID")),
                            "BuyingCount", s(sr, "BuyersCount"), "SourceTag", ""));
            return l;
        });
        get("Util/GetGrouponList", "CityId/PageIndex/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject g : each(D().content.getAsJsonArray("groupons"))) if (s(g, "CityId").equals(r.p("CityId"))) l.add(g);
            return obj("GrouponData", pageOf(l, r.p("PageIndex"), 10), "TotalPageCount", pages(l.size(), 10));
        });
        get("Util/GetMallCarCondition", "Type/clientVersion", r -> {
            JsonObject conds = D().catalogue.getAsJsonObject("conditions");
            List<JsonObject> price = new ArrayList<JsonObject>(), level = new ArrayList<JsonObject>(), brand = new ArrayList<JsonObject>();
            for (JsonObject p : each(conds.getAsJsonArray("CarPrice"))) price.add(obj("Id", s(p, "CarPriceId"), "ImageUrl", "", "Name", s(p, "CarPriceName"), "IsSelected", false));
            for (JsonObject l : each(conds.getAsJsonArray("CarLevel"))) level.add(obj("Id", s(l, "CarLevelId"), "ImageUrl", s(l, "CarLevelImg"), "Name", s(l, "CarLevelName"), "IsSelected", false));
            for (JsonObject m : each(D().list("masterBrands"))) brand.add(obj("Id", s(m, "MBrandId"), "ImageUrl", s(m, "Logo"), "Name", s(m, "MBrandName"), "IsSelected", false));
            return obj("CarPrice", price, "CarLevel", level, "Brand", brand);
        });
        post("Util/GetMallCarList", "Condition/Type/PageIndex/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject c : each(D().list("cars"))) {
                JsonObject sr = D().serial(s(c, "SerialID"));
                l.add(obj("ShowName", s(sr, "SerialShowName") + " " + s(c, "CarName"), "ReferPrice", s(c, "CarReferPrice"), "Price", money(D().floor(c)),
                        "ImageUrl", photo(s(sr, "SerialID")), "LinkUrl", "maiche://showcarsku?cartype=0&serialid=" + s(sr, "SerialID")));
            }
            return obj("MallCarData", pageOf(l, r.p("PageIndex"), 10), "TotalPageCount", String.valueOf(pages(l.size(), 10)));
        });
        get("Util/KnowledgeList", "Type/PageIndex/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject k : each(D().content.getAsJsonArray("knowledge")))
                if (r.p("Type").isEmpty() || r.p("Type").equals("0") || s(k, "Type").equals(r.p("Type"))) l.add(pick(k, "Title", "Summary", "ImageUrl", "LinkUrl", "PublishTime"));
            return obj("KnowledgeData", pageOf(l, r.p("PageIndex"), 10), "TotalPageCount", pages(l.size(), 10));
        });
        get("Util/EmergencyLightList", "PageIndex/ClientVer", r -> {
            List<JsonObject> l = each(D().content.getAsJsonArray("emergencyLights"));
            return obj("EmergencyLights", pageOf(l, r.p("PageIndex"), 20), "TotalPageCount", pages(l.size(), 20));
        });
        get("Util/GetGuideArticle", "SerialId/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject a : each(D().content.getAsJsonObject("selectPage").getAsJsonArray("GuideArticles")))
                l.add(obj("ArticleTitle", s(a, "Title"), "ActicleImg", s(a, "ImgUrl"), "ArticleLink", s(a, "LinkUrl"), "PublishTime", "2018-10-12"));
            return l;
        });
        get("Util/GetRecommendArticleList", "CityId/SerialId/ClientVer", r -> articles(r.p("SerialId")));
        get("Util/GetCarVideos", "CarSerialID/VideoCategoryId/PageIndex/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject v : videos(r.p("CarSerialID")))
                if (r.p("VideoCategoryId").isEmpty() || r.p("VideoCategoryId").equals("0") || s(v, "CategoryId").equals(r.p("VideoCategoryId"))) l.add(v);
            return obj("VideoCategorys", D().content.get("videoCategories"), "TotalCount", String.valueOf(l.size()), "Videos", pageOf(l, r.p("PageIndex"), 10));
        });
        get("Util/GetCarGeneralWordOfMouth", "CarId/SerialId/ClientVer", r -> reputation(serialOf(r)));
        get("Util/GetCarWordOfMouthPageList", "CarId/SerialId/PageIndex/CategoryId/ClientVer", r -> {
            List<JsonObject> l = reputationItems(serialOf(r));
            return obj("WordOfMouthTotalCount", String.valueOf(l.size()), "Categories", D().content.get("reputationCategories"),
                    "CategoryId", r.p("CategoryId"), "Data", pageOf(l, r.p("PageIndex"), 10), "TotalPageCount", String.valueOf(pages(l.size(), 10)));
        });
        get("Util/GetWordOfMouthDetail", "CarId/SerialId/WordOfMouthId/ClientVer", r -> {
            String serialId = serialOf(r);
            for (JsonObject w : reputationItems(serialId))
                if (s(w, "WordOfMouthId").equals(r.p("WordOfMouthId"))) {
                    JsonObject sr = D().serial(serialId);
                    JsonObject c = D().car(r.p("CarId"));
                    w.addProperty("CarName", c == null ? "" : s(c, "CarName"));
                    w.addProperty("SerialName", s(sr, "SerialShowName"));
                    w.addProperty("YearType", c == null ? "" : s(c, "YearType"));
                    w.addProperty("Score", "4.5");
                    w.add("Categories", reputation(serialId).get("Categories"));
                    w.add("ImgUrls", arr(Collections.singletonList("{base}/img/pic" + serialId + "_1_1.png")));
                    w.add("Contents", arr(Collections.singletonList(obj("CategoryName", "综合", "Content", s(w, "Content")))));
                    return w;
                }
            throw new Fail("1011", "口碑不存在");
        });
        get("Util/GetCarCommentaries", "CarId/SerialId/ClientVer", r -> obj("Commentaries", commentaries(serialOf(r)), "Audios", new JsonArray()));
        get("Util/GetCommentList", "CityId/SerialId/TypeId/MachineCode/PageIndex/ClientVer", r -> {
            JsonObject sr = D().serial(r.p("SerialId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject c : userComments(r.p("SerialId"))) {
                c.addProperty("CityName", s(D().city(r.p("CityId")), "CityName"));
                c.addProperty("SerialShowName", s(sr, "SerialShowName"));
                c.getAsJsonObject("Article").addProperty("ReadCounts", "128");
                l.add(c);
            }
            return obj("Comments", pageOf(l, r.p("PageIndex"), 10), "TotalCount", String.valueOf(l.size()), "ArticleCount", String.valueOf(l.size()));
        });
        post("Util/AddPraise", "CommentId/UserId/MachineCode/ClientVer", r -> {
            if (D().praised.contains(r.p("CommentId"))) return obj("IsSuccess", "0", "Message", "您已经赞过了");
            D().praised.add(r.p("CommentId"));
            return obj("IsSuccess", "1", "Message", "点赞成功");
        });
        get("Util/BrandServiceList", "cityId/clientVer", r -> obj("LastUpdateTime", ticks(D().started), "BrandList", D().content.get("brandServices")));
        get("Util/InsuranceServiceList", "cityId/clientVer", r -> obj("LastUpdateTime", ticks(D().started), "InsuranceList", D().content.get("insuranceServices")));
    }
}

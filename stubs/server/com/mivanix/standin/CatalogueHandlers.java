/*
 * Stand-in for the API server: the catalogue endpoints (brands, series, cars, conditions, rankings) of ApiHandlers' table.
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
import static com.mivanix.standin.ApiHandlers.*;
import static com.mivanix.standin.OrderHandlers.*;
import static com.mivanix.standin.ContentHandlers.*;

final class CatalogueHandlers {

    private CatalogueHandlers() {
    }

    // ================================================================ catalogue

    static String photo(String serialId) {
        return "{base}/img/s" + serialId + ".png";
    }

    static JsonObject car(String id) {
        JsonObject c = D().car(id);
        if (c == null) throw new Fail("1004", "车型不存在");
        return c;
    }

    static double[] range(String serialId) {
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject c : D().carsOf(serialId)) {
            min = Math.min(min, d(c, "CarReferPrice"));
            max = Math.max(max, d(c, "CarReferPrice"));
        }
        return new double[]{min == Double.MAX_VALUE ? 0 : min, max};
    }

    static JsonObject masterBean(JsonObject m, String cityId) {
        JsonObject o = m.deepCopy();
        o.addProperty("CityID", cityId);
        return o;
    }

    static List<JsonObject> masters(String cityId, boolean withAdviser) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject m : each(D().list("masterBrands"))) {
            String id = s(m, "MBrandId");
            boolean ok = cityId.isEmpty() || !D().dealers(cityId, id).isEmpty();
            if (withAdviser) ok = ok && adviser(cityId, id, "") != null;
            if (ok) l.add(masterBean(m, cityId.isEmpty() ? "0" : cityId));
        }
        return l;
    }

    static JsonObject serialBean(JsonObject sr, String cityId) {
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
    static JsonObject brandsAndSerials(String masterId, String cityId, String saveCityId) {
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
    static String masterId(String idOrCode) {
        for (JsonObject m : each(D().list("masterBrands")))
            if (s(m, "MBrandId").equals(idOrCode) || s(m, "SearchCode").equals(idOrCode)) return s(m, "MBrandId");
        return "-";
    }

    static JsonObject carModel(JsonObject c, String cityId) {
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
    static JsonObject carGroups(List<JsonObject> cars, String cityId) {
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

    static List<JsonObject> carsInCity(String serialId, String cityId) {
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

    static String levelName(String id) {
        for (JsonObject l : each(D().catalogue.getAsJsonObject("conditions").getAsJsonArray("CarLevel")))
            if (s(l, "CarLevelId").equals(id)) return s(l, "CarLevelName");
        return "";
    }

    /** Whether a serial meets a choose-car condition object ({CarPrice:"2", CarLevel:["3","6"], ...}). */
    static boolean matches(JsonObject sr, JsonObject cond) {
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

    static List<JsonObject> serialsByCondition(String condition, String cityId) {
        JsonObject cond = condition.isEmpty() ? new JsonObject() : ApiServer.parse(condition).getAsJsonObject();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject sr : each(D().list("serials"))) if (D().onSale(sr, cityId) && matches(sr, cond)) l.add(sr);
        return l;
    }

    static int buyers(JsonObject sr) {
        return Integer.parseInt(s(sr, "BuyersCount"));
    }

    /** Up to four other serials on sale in the city, those whose guide range lies nearest the price (in 10k yuan) first. */
    static List<JsonObject> nearPrice(double price, String serialId, String cityId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject sr : each(D().list("serials"))) if (!s(sr, "SerialID").equals(serialId) && D().onSale(sr, cityId)) l.add(sr);
        l.sort(Comparator.comparingDouble(sr -> {
            double[] p = range(s(sr, "SerialID"));
            return Math.abs((p[0] + p[1]) / 2 - price);
        }));
        return l.subList(0, Math.min(4, l.size()));
    }

    static void catalogue() {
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
            return obj("LastGetTime", ticks(System.currentTimeMillis()), "Keywords", l); // the app holds the keywords as of this answer
        });
        get("Util/GetCarCondition", "LastGetTime/ClientVer", r -> {
            boolean fresh = ApiData.parseTicks(r.p("LastGetTime")) >= D().started; // the conditions are the data file's, unchanged since the start
            return obj("LastGetTime", ticks(System.currentTimeMillis()), "Conditions", fresh ? new JsonObject() : D().catalogue.get("conditions"));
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
                list.add(obj("Price", money(p[0]) + "-" + money(p[1]), "Rank", i + 1, "SaleCount", s(sr, "BuyersCount"),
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
            for (JsonObject sr : nearPrice(Double.parseDouble(r.p("CarPrice")), r.p("SerialId"), r.p("CityId"))) {
                double[] p = range(s(sr, "SerialID"));
                l.add(obj("Title", s(sr, "SerialShowName"), "SecTitle", money(p[0]) + "-" + money(p[1]) + "万", "ImgUrl", photo(s(sr, "SerialID")),
                        "LinkUrl", "maiche://showcarsku?cartype=0&serialid=" + s(sr, "SerialID")));
            }
            return obj("CarSerials", l);
        });
        // kept per city, car and mobile; a mobile registers a car in a city once
        postS("Util/ArrivalNotice", "CityId/CarId/UserName/Mobile/ClientVer", r -> {
            car(r.p("CarId"));
            if (r.p("UserName").trim().isEmpty()) throw new Fail("1001", "请输入姓名");
            if (!isPhone(r.p("Mobile"))) throw new Fail("1001", "手机号格式不正确");
            String key = "arrival|" + r.p("CityId") + "|" + r.p("CarId") + "|" + r.p("Mobile");
            if (D().subscriptions.containsKey(key)) throw new Fail("1012", "您已登记过该车型，有认证商家时将通知您");
            D().subscriptions.put(key, r.p("UserName"));
            return new JsonObject();
        });
    }

    static JsonObject carInfo(JsonObject c, String cityId) {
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
            double floor = D().floor(c) + d(c, "Save") * 0.1 * (5 - i); // a tenth of the saving under the market, down to today's floor price
            trend.add(obj("Date", cal.get(java.util.Calendar.YEAR) + "/" + (cal.get(java.util.Calendar.MONTH) + 1) + "/1 0:00:00",
                    "ManufacturerPrice", refer, "MarketPrice", Double.parseDouble(money(market)), "HuimaichePrice", Double.parseDouble(money(floor)),
                    "ManufacturerPrice_DrawTag", 1, "MarketPrice_DrawTag", 1, "HuimaichePrice_DrawTag", 1));
            cal.add(java.util.Calendar.MONTH, 1);
        }
        o.addProperty("Info2", arr(trend).toString());
        o.add("Info2Description", obj("Icon", "down", "Text", "近半年成交价持续走低", "IsNationData", "0"));
        List<JsonObject> rec = new ArrayList<JsonObject>();
        for (JsonObject other : nearPrice(refer, serialId, cityId))
            rec.add(obj("SerialId", s(other, "SerialID"), "PicUrl", photo(s(other, "SerialID")), "SerialName", s(other, "SerialShowName"),
                    "BuyNum", s(other, "BuyersCount"), "MinPrice", money(range(s(other, "SerialID"))[0])));
        o.add("Info8", arr(rec));
        JsonObject info16 = carModel(c, cityId);
        info16.addProperty("SerialShowName", s(sr, "SerialShowName"));
        info16.addProperty("SerialPhoto", photo(serialId));
        info16.addProperty("YearType", s(c, "YearType"));
        info16.addProperty("MaxPrice", money(range(serialId)[1]));
        info16.addProperty("MinPrice", money(range(serialId)[0]));
        info16.addProperty("SerialId", serialId);
        o.add("Info16", info16);
        o.add("Info64", arr(Collections.singletonList(obj("Text", "到店试驾送保养一次", "LinkUrl", "{base}/h5/promo"))));
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : each(D().content.getAsJsonArray("groupons")))
            if (s(g, "CityId").equals(cityId) && s(g, "BrandName").equals(s(D().find("masterBrands", "MBrandId", D().masterOf(sr)), "MBrandName")))
                groups.add(obj("Id", "g" + cityId, "Title", s(g, "BrandName") + "团购会", "BrandImg", s(g, "BrandImg"), "LinkUrl", s(g, "LinkUrl"),
                        "EndDate", s(g, "LookCarDateTime"), "SignUp", s(g, "SignUp"), "LookCarDateTime", s(g, "LookCarDateTime") + ":00",
                        "CityId", cityId, "MinDiscount", s(g, "MinDiscount"), "ImgUrl", s(g, "ImageUrl")));
        o.add("Info128", arr(groups));
        o.addProperty("Info512", "{base}/h5/share?carid=" + s(c, "CarID"));
        o.add("Info1024", arr(new ArrayList<Object>(D().citiesSelling(sr))));
        o.add("Info2048", obj("ImageUrl", "{base}/img/carad.png", "LinkUrl", "{base}/h5/promo"));
        List<JsonObject> tops = new ArrayList<JsonObject>(), cp = new ArrayList<JsonObject>();
        for (int i = 1; i <= 3; i++) tops.add(obj("BigPic", "{base}/img/pic" + serialId + "_0_" + i + ".png", "SmallPic", "{base}/img/pic" + serialId + "_0_" + i + ".png"));
        for (Map.Entry<String, String> e : params(c).get("动力").entrySet()) cp.add(obj("name", e.getKey(), "value", e.getValue()));
        o.add("Info16384", obj("TopImgs", tops, "CarParams", cp));
        o.add("Info32768", reputation(s(c, "CarID")));
        return o;
    }

}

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
import static com.mivanix.standin.CatalogueHandlers.*;
import static com.mivanix.standin.OrderHandlers.*;
import static com.mivanix.standin.ContentHandlers.*;

final class ApiHandlers {

    private ApiHandlers() {
    }

    static ApiData D() {
        return ApiServer.data();
    }

    // method, signed (tokenKey/ticks/sign travel along), user (a live token is required)
    static void get(String path, String params, Handler h) { ApiServer.on("GET", path, params, false, false, h); }
    static void getS(String path, String params, Handler h) { ApiServer.on("GET", path, params, true, false, h); }
    static void getU(String path, String params, Handler h) { ApiServer.on("GET", path, params, true, true, h); }
    static void post(String path, String params, Handler h) { ApiServer.on("POST", path, params, false, false, h); }
    static void postS(String path, String params, Handler h) { ApiServer.on("POST", path, params, true, false, h); }
    static void postU(String path, String params, Handler h) { ApiServer.on("POST", path, params, true, true, h); }
    static void putU(String path, String params, Handler h) { ApiServer.on("PUT", path, params, true, true, h); }
    static void delU(String path, String params, Handler h) { ApiServer.on("DELETE", path, params, true, true, h); }

    static final Handler EMPTY = r -> new JsonObject();

    static void register() {
        config();
        CatalogueHandlers.catalogue();
        OrderHandlers.prices();
        OrderHandlers.orders();
        users();
        messagesAndAdvisers();
        ownerServices();
        ContentHandlers.content();
        // the IM stand-in names a login by the account of its token (tokenKey;ticks;sign): the numeric UserId
        ImServer.accounts = token -> {
            ApiData d = ApiServer.data();
            if (d == null) return null;
            synchronized (d) {
                User u = d.userByToken(token.split(";")[0]);
                return u == null ? null : u.userId;
            }
        };
    }

    // ================================================================ config, bootstrap, telemetry

    static void config() {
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
            for (JsonObject c : each(D().cities)) // a city not open yet: the open city it lies near
                if (c.getAsJsonArray("NearbyCities").contains(new JsonPrimitive(name))) return obj("City", pick(c, "CityId", "CityName"));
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

    // ================================================================ users and coupons

    static boolean isPhone(String p) {
        return p.matches("1\\d{10}");
    }

    static User loginByCode(String mobile, String code, String name) {
        if (!isPhone(mobile)) throw new Fail("1001", "请输入正确的手机号");
        if (!D().checkCode(mobile, code)) throw new Fail("1003", "确认码错误或已过期，请重新获取");
        User u = D().userByMobile(mobile);
        if (u == null) u = D().newUser(null, mobile, name);
        return D().login(u);
    }

    static void users() {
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
        postS("Users/UploadUserPosition", "Longitude/Latitude/CityId/ClientVer", EMPTY);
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

    static String oauthId(String json) {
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

    static JsonObject head(JsonObject a) {
        return a == null ? obj("Id", "", "Name", "", "HeadPortrait", "") : pick(a, "Id", "Name", "HeadPortrait");
    }

    static void messagesAndAdvisers() {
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
            JsonObject a = r.p("Id").isEmpty() ? null : adviser("", "", r.p("Id"));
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

    static JsonObject favourite(User u, String serialId) {
        for (JsonObject f : u.favourites) if (s(f, "SerialId").equals(serialId)) return f;
        return null;
    }

    static void ownerServices() {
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
            return obj("Weather", w, "LimitNumber", s(city, "LimitNumber"), "TrafficViolation", r.user() == null ? new JsonArray() : violationCars(r.user()), "Tools", D().configFile.get("useCarTools"),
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
            if (r.p("ApplicationCode").trim().isEmpty()) throw new Fail("1012", "请输入申请编码");
            for (JsonObject l : r.user().lotteries)
                if (s(l, "ApplicationCode").equals(r.p("ApplicationCode"))) throw new Fail("1013", "该申请编码已添加");
            java.util.Calendar draw = java.util.Calendar.getInstance(); // the latest draw, held on the 26th of each month
            if (draw.get(java.util.Calendar.DAY_OF_MONTH) < 26) draw.add(java.util.Calendar.MONTH, -1);
            draw.set(java.util.Calendar.DAY_OF_MONTH, 26);
            r.user().lotteries.add(obj("ApplicationName", r.p("ApplicationName"), "ApplicationCode", r.p("ApplicationCode"), "CityId", r.p("CityId"),
                    "CityName", s(city, "CityName"), "Status", "0", "LotteryDate", time(draw.getTimeInMillis())));
            return new JsonObject();
        });
        delU("Users/LicensePlateLottery", "ApplicationCode/ClientVer", r -> {
            r.user().lotteries.removeIf(l -> s(l, "ApplicationCode").equals(r.p("ApplicationCode")));
            return new JsonObject();
        });
    }

}

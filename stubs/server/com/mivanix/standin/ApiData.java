/*
 * Stand-in for the API server's data and state: the catalogue, cities, dealers, people, config
 * and content read from stubs/server/data/*.json, and what the server keeps while it runs
 * (SMS codes, users and tokens, orders, favourites, messages, subscriptions).
 */
package com.mivanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApiData {

    /** A user account and its session. */
    public static final class User {
        public String userId, userName, mobile, pwd = "", score = "0";
        public String tokenKey, tokenSecret, oauthId;
        public long tokenExpires;
        public final List<JsonObject> favourites = new ArrayList<JsonObject>();
        public final List<JsonObject> coupons = new ArrayList<JsonObject>();
        public final List<JsonObject> orderMsgs = new ArrayList<JsonObject>();
        public final List<JsonObject> lotteries = new ArrayList<JsonObject>();
        public final List<JsonObject> violationCars = new ArrayList<JsonObject>();
    }

    /** An order: its OrderBean fields, its dealers' quotations and the records the app reads. */
    public static final class Order {
        public final JsonObject o = new JsonObject();
        public final JsonArray quotations = new JsonArray();
        public final JsonArray records = new JsonArray();
        public String userId;
        public long updated;
        public final Map<String, Double> interestedProducts = new LinkedHashMap<String, Double>(); // plan id -> the car price it was marked at
    }

    static final long TOKEN_TTL = Long.getLong("standin.tokenHours", 720L) * 3600_000L;
    static final long CODE_TTL = 10 * 60_000L;

    final File dir;
    final JsonArray cities, dealers;
    final JsonObject catalogue, people, content, configFile;
    final long started = System.currentTimeMillis();

    final Map<String, String> config = new LinkedHashMap<String, String>();
    final Map<String, Long> configTime = new HashMap<String, Long>();
    final Map<String, String[]> codes = new HashMap<String, String[]>(); // phone -> {code, expiry}
    final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, String> subscriptions = new HashMap<String, String>(); // user/phone|serial -> phone
    final List<String> praised = new ArrayList<String>();
    final Map<String, String> conditions = new HashMap<String, String>(); // discover reader (user or machine code) -> saved preferences
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    ApiData(File dir) throws IOException {
        this.dir = dir;
        cities = read("cities.json").getAsJsonArray();
        dealers = read("dealers.json").getAsJsonArray();
        catalogue = read("catalogue.json").getAsJsonObject();
        people = read("people.json").getAsJsonObject();
        content = read("content.json").getAsJsonObject();
        configFile = read("config.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : configFile.getAsJsonObject("config").entrySet())
            setConfig(e.getKey(), e.getValue().getAsString());
        setConfig("imserveraddress", System.getProperty("standin.im.host", config.get("imserveraddress")));
        setConfig("imserverport", System.getProperty("standin.im.port", config.get("imserverport")));
        JsonArray cityList = new JsonArray(), dict = new JsonArray();
        for (JsonObject c : each(cities)) {
            cityList.add(pick(c, "CityId", "CityName", "EName"));
            JsonObject e = pick(c, "CityId", "CityName", "PEName", "PId", "PName", "SupportLottery", "SupportQueryViolation", "QueryViolationParams");
            e.addProperty("CityEName", s(c, "EName"));
            dict.add(e);
        }
        setConfig("CityList", cityList.toString());
        setConfig("CityDictList", dict.toString());
        for (JsonObject u : each(people.getAsJsonArray("users"))) {
            User user = newUser(s(u, "UserId"), s(u, "Mobile"), s(u, "UserName"));
            user.pwd = s(u, "Pwd");
            user.score = s(u, "Score");
        }
    }

    /** -Dstandin.data=DIR, else stubs/server/data under the working directory or one of its parents. */
    static File findDataDir() {
        String p = System.getProperty("standin.data");
        if (p != null) return new File(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (f.isDirectory()) return f;
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstandin.data=DIR");
    }

    private JsonElement read(String name) throws IOException {
        return ApiServer.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- json helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    /** Builds an object from name/value pairs (values: JsonElement, String, Number, Boolean, List, other via Gson). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(tree(x));
        return a;
    }

    static JsonElement tree(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) return arr((List<?>) v);
        return ApiServer.GSON.toJsonTree(v);
    }

    static String money(double wan) {
        return String.format(Locale.ROOT, "%.2f", wan);
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date(t));
    }

    static String ticks(long t) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date(t));
    }

    /** Parses a 17-digit yyyyMMddHHmmssSSS time; 0 when empty or malformed. */
    static long parseTicks(String s) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    String h5Title(String name) {
        return s(content.getAsJsonObject("h5Titles"), name).isEmpty() ? null : s(content.getAsJsonObject("h5Titles"), name);
    }

    // ---------------------------------------------------------------- config

    void setConfig(String name, String value) {
        config.put(name, value);
        configTime.put(name, Math.max(started, System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- catalogue

    JsonObject city(String id) {
        for (JsonObject c : each(cities)) if (s(c, "CityId").equals(id)) return c;
        return null;
    }

    JsonArray list(String name) {
        return catalogue.getAsJsonArray(name);
    }

    JsonObject find(String list, String key, String id) {
        for (JsonObject o : each(list(list))) if (s(o, key).equals(id)) return o;
        return null;
    }

    JsonObject serial(String id) {
        return find("serials", "SerialID", id);
    }

    JsonObject car(String id) {
        return find("cars", "CarID", id);
    }

    JsonObject brandOf(JsonObject serial) {
        return find("brands", "BrandID", s(serial, "BrandID"));
    }

    String masterOf(JsonObject serial) {
        return s(brandOf(serial), "MasterBrandID");
    }

    List<JsonObject> carsOf(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : each(list("cars"))) if (s(c, "SerialID").equals(serialId)) l.add(c);
        return l;
    }

    /** Dealers of the city (all cities when cityId is empty) selling the master brand (any when empty). */
    List<JsonObject> dealers(String cityId, String masterId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject d : each(dealers)) {
            if (!cityId.isEmpty() && !s(d, "CityId").equals(cityId)) continue;
            if (!masterId.isEmpty() && !d.getAsJsonArray("MasterBrands").contains(new JsonPrimitive(masterId))) continue;
            l.add(d);
        }
        return l;
    }

    JsonObject dealer(String id) {
        for (JsonObject d : each(dealers)) if (s(d, "DealerId").equals(id)) return d;
        return null;
    }

    /** A serial is on sale in a city when a dealer there sells its master brand. */
    boolean onSale(JsonObject serial, String cityId) {
        return serial != null && !dealers(cityId, masterOf(serial)).isEmpty();
    }

    List<String> citiesSelling(JsonObject serial) {
        List<String> l = new ArrayList<String>();
        for (JsonObject c : each(cities)) if (onSale(serial, s(c, "CityId"))) l.add(s(c, "CityId"));
        return l;
    }

    /** The lowest price (in 10k yuan) the service promises: guide price minus the car's saving. */
    double floor(JsonObject car) {
        return d(car, "CarReferPrice") - d(car, "Save");
    }

    double quote(JsonObject car, JsonObject dealer) {
        return floor(car) + d(dealer, "Offset");
    }

    double avgQuote(JsonObject car, String cityId) {
        List<JsonObject> ds = dealers(cityId, masterOf(serial(s(car, "SerialID"))));
        if (ds.isEmpty()) return d(car, "CarReferPrice");
        double sum = 0;
        for (JsonObject dl : ds) sum += quote(car, dl);
        return sum / ds.size();
    }

    // ---------------------------------------------------------------- users, codes, tokens

    /** Issues a 6-digit code for the phone (-Dstandin.smsCode fixes it); valid 10 minutes, used once. */
    String sendCode(String phone) {
        String code = System.getProperty("standin.smsCode", String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        ApiServer.log("SMS to " + phone + ": " + code);
        return code;
    }

    String smsCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    boolean checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(phone);
        return true;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User userById(String id) {
        return users.get(id);
    }

    /** The user of a live token; null for "0", unknown or expired tokens. */
    User userByToken(String token) {
        if (token == null || token.isEmpty() || token.equals("0")) return null;
        for (User u : users.values())
            if (token.equals(u.tokenKey)) return u.tokenExpires > System.currentTimeMillis() ? u : null;
        return null;
    }

    User newUser(String id, String mobile, String name) {
        User u = new User();
        u.userId = id != null ? id : String.valueOf(200000 + users.size() + 1);
        u.mobile = mobile;
        u.userName = name == null || name.isEmpty() ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : name;
        u.coupons.addAll(welcomeCoupons());
        users.put(u.userId, u);
        return u;
    }

    /** The coupons a new account receives (CouponBean fields). */
    List<JsonObject> welcomeCoupons() {
        long now = System.currentTimeMillis();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : each(people.getAsJsonArray("coupons"))) {
            long days = c.get("ValidDays").getAsLong();
            JsonObject coupon = c.deepCopy();
            coupon.remove("ValidDays");
            coupon.addProperty("CreateTime", time(now));
            coupon.addProperty("BeginTime", time(now));
            coupon.addProperty("EffectiveTime", time(now + days * 86_400_000L));
            coupon.addProperty("LeftDayText", "剩余" + days + "天");
            l.add(coupon);
        }
        return l;
    }

    /** Starts a new session: a fresh token key and secret. */
    User login(User u) {
        u.tokenKey = hex(16);
        u.tokenSecret = hex(16);
        u.tokenExpires = System.currentTimeMillis() + TOKEN_TTL;
        return u;
    }

    void expireTokens() {
        for (User u : users.values()) u.tokenExpires = 0;
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02X", x));
        return sb.toString();
    }

    /** UsersBean fields the app reads after a login. */
    JsonObject usersBean(User u) {
        return obj("UserId", u.userId, "UserName", u.userName, "Mobile", u.mobile, "UserAccessToken", u.tokenKey,
                "UserAccessSecret", u.tokenSecret, "BindStatus", "1", "TypeId", 1, "ShowBox", "0", "IsShowCoupon", "true");
    }
}

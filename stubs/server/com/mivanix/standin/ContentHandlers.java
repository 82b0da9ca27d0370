/*
 * Stand-in for the API server: the advert, discover, knowledge, reputation and article endpoints of ApiHandlers' table.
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
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
import static com.mivanix.standin.CatalogueHandlers.*;
import static com.mivanix.standin.OrderHandlers.*;

final class ContentHandlers {

    private ContentHandlers() {
    }

    // ================================================================ adverts, discover, content

    static List<String> strings(String key) {
        List<String> l = new ArrayList<String>();
        for (JsonElement e : D().content.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }

    static JsonObject saveViolationCar(Req r, String id) {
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
    static JsonArray violationCars(User u) {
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

    static int pages(int n, int size) {
        return Math.max(1, (n + size - 1) / size);
    }

    static <T> List<T> pageOf(List<T> l, String pageIndex, int size) {
        int p = pageIndex.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageIndex));
        int from = Math.min(l.size(), (p - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    static List<JsonObject> commentaries(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("reputationTexts"))
            l.add(obj("UserId", "u" + (l.size() + 1), "UserName", "车评人" + (l.size() + 1), "HeadImgUrl", "{base}/img/head" + (l.size() + 1) + ".png", "CommentContent", t));
        return l;
    }

    static List<JsonObject> videos(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonObject sr = D().serial(serialId);
        for (JsonObject c : each(D().content.getAsJsonArray("videoCategories")))
            l.add(obj("CategoryId", s(c, "CategoryId"), "Title", s(sr, "SerialShowName") + s(c, "ShowName"), "PlayTimes", "1024", "PublishDate", "2018-10-01",
                    "PlayDuration", "03:20", "PlayUrl", "{base}/h5/video" + serialId, "VideoId", serialId + s(c, "CategoryId"),
                    "CoverImgUrl", "{base}/img/video" + serialId + ".png", "LinkUrl", "{base}/h5/video" + serialId, "SourceUrl", "{base}/h5/video" + serialId));
        return l;
    }

    static JsonObject articles(String serialId) {
        JsonObject sr = D().serial(serialId);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("commentTexts"))
            l.add(obj("Buyer", "车主" + (l.size() + 1), "Content", t, "LinkUrl", "{base}/h5/article1", "Pictures", new JsonArray(), "ReadCounts", "356",
                    "Save", "1.20", "Title", s(sr, "SerialShowName") + "提车作业", "SerialName", s(sr, "SerialShowName")));
        return obj("LinkUrl", "{base}/h5/articles?serialid=" + serialId, "Articles", l);
    }

    static List<JsonObject> userComments(String serialId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String t : strings("commentTexts")) {
            String id = serialId + "c" + (l.size() + 1);
            l.add(obj("PraiseCount", D().praised.contains(id) ? "13" : "12", "IsPraise", D().praised.contains(id) ? "1" : "0", "CommentTime", "2018-10-0" + (l.size() + 1),
                    "CommentId", id, "Buyer", "车主" + (l.size() + 1), "Save", "1.20", "DelearComment", "感谢支持", "AdviserComment", "",
                    "Article", obj("Content", t, "LinkUrl", "{base}/h5/article1", "Pictures", new JsonArray())));
        }
        return l;
    }

    /** The owners' reviews of a car (a car id) or of its series' cars (a series id), by WordOfMouthId. */
    static Map<String, JsonObject> reviews(String id) {
        Map<String, JsonObject> m = new LinkedHashMap<String, JsonObject>();
        List<JsonObject> all = each(D().content.getAsJsonArray("reputations"));
        for (int i = 0; i < all.size(); i++) {
            String carId = s(all.get(i), "CarID");
            if (carId.equals(id) || s(D().car(carId), "SerialID").equals(id)) m.put(carId + "w" + (i + 1), all.get(i));
        }
        return m;
    }

    static String score(Collection<JsonObject> reviews, String categoryId) {
        double sum = 0;
        for (JsonObject w : reviews) sum += d(w.getAsJsonObject("Scores"), categoryId);
        return String.format(Locale.ROOT, "%.1f", sum / reviews.size());
    }

    /** Each category's average score in these reviews, beside (AveScore) its average in every car's reviews. */
    static List<JsonObject> categories(Collection<JsonObject> reviews) {
        List<JsonObject> cats = new ArrayList<JsonObject>();
        for (JsonObject c : each(D().content.getAsJsonArray("reputationCategories")))
            cats.add(obj("CategoryId", s(c, "CategoryId"), "Score", score(reviews, s(c, "CategoryId")), "DrawScore", score(reviews, s(c, "CategoryId")),
                    "AveScore", score(each(D().content.getAsJsonArray("reputations")), s(c, "CategoryId")), "CategoryName", s(c, "CategoryName")));
        return cats;
    }

    /** The score, fuel use and strong/weak points (categories above/below every car's average) of a car's or series' reviews; score "0" without any. */
    static JsonObject reputation(String id) {
        Collection<JsonObject> rs = reviews(id).values();
        if (rs.isEmpty()) return obj("Score", "0", "MaxOilConsumption", "", "MinOilConsumption", "", "Categories", new JsonArray());
        List<JsonObject> cats = categories(rs);
        List<JsonObject> names = each(D().content.getAsJsonArray("reputationCategories"));
        List<String> strong = new ArrayList<String>(), weak = new ArrayList<String>();
        double score = 0, min = Double.MAX_VALUE, max = 0;
        for (int i = 0; i < cats.size(); i++) {
            score += d(cats.get(i), "Score") / cats.size();
            if (d(cats.get(i), "Score") > d(cats.get(i), "AveScore")) strong.add(s(names.get(i), "Strong"));
            if (d(cats.get(i), "Score") < d(cats.get(i), "AveScore")) weak.add(s(names.get(i), "Weak"));
        }
        for (JsonObject w : rs) {
            min = Math.min(min, d(w, "OilConsumption"));
            max = Math.max(max, d(w, "OilConsumption"));
        }
        return obj("Score", String.format(Locale.ROOT, "%.1f", score), "MaxOilConsumption", String.format(Locale.ROOT, "%.1f", max),
                "MinOilConsumption", String.format(Locale.ROOT, "%.1f", min), "StrongPoint", strong, "WeakPoint", weak, "Categories", cats,
                "LinkUrl", "{base}/h5/reputation?id=" + id);
    }

    /** The reviews of a car or series that speak of the category ("0": all). */
    static List<JsonObject> reputationItems(String id, String categoryId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> e : reviews(id).entrySet()) {
            JsonObject w = e.getValue(), texts = w.getAsJsonObject("Contents");
            if (!categoryId.isEmpty() && !categoryId.equals("0") && !texts.has(categoryId)) continue;
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, JsonElement> t : texts.entrySet()) content.append(t.getValue().getAsString());
            l.add(obj("WordOfMouthId", e.getKey(), "Title", s(D().serial(s(D().car(s(w, "CarID")), "SerialID")), "SerialShowName") + "用车感受",
                    "UserName", s(w, "UserName"), "CreateTime", s(w, "CreateTime"), "Tag", texts.size() == D().content.getAsJsonArray("reputationCategories").size() ? "精华" : "",
                    "OilConsumption", s(w, "OilConsumption"), "Mileage", s(w, "Mileage"), "Content", content.toString(),
                    "UserHeadUrl", "{base}/img/head" + (l.size() + 1) + ".png"));
        }
        return l;
    }

    /** The car asked for, else its series. */
    static String carOf(Req r) {
        return D().car(r.p("CarId")) == null ? r.p("SerialId") : r.p("CarId");
    }

    static String serialOf(Req r) {
        JsonObject c = D().car(r.p("CarId"));
        return c == null ? r.p("SerialId") : s(c, "SerialID");
    }

    /** A reader of the discover tab: the user, or the device when logged out. */
    static String reader(Req r) {
        return r.p("UserId").isEmpty() || r.p("UserId").equals("0") ? r.p("MachineCode") : r.p("UserId");
    }

    /** The personalisation choices offered to a reader who has saved none: the catalogue's price ranges and levels. */
    static List<JsonObject> optionGroups() {
        JsonObject conds = D().catalogue.getAsJsonObject("conditions");
        List<JsonObject> price = new ArrayList<JsonObject>(), level = new ArrayList<JsonObject>();
        for (JsonObject p : each(conds.getAsJsonArray("CarPrice"))) price.add(obj("Id", s(p, "CarPriceId"), "Text", s(p, "CarPriceName")));
        for (JsonObject l : each(conds.getAsJsonArray("CarLevel"))) level.add(obj("Id", s(l, "CarLevelId"), "Text", s(l, "CarLevelName"), "ImageUrl", s(l, "CarLevelImg")));
        return Arrays.asList(obj("Type", "1", "Title", "购车预算", "ParamKey", "CarPrice", "Options", price),
                obj("Type", "2", "Title", "喜欢的级别", "ParamKey", "CarLevel", "Options", level));
    }

    static JsonObject discoverContents(String column) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : each(D().content.getAsJsonArray("discoverContents")))
            if (column.equals("1") || s(c, "ColumnId").equals(column)) {
                JsonObject x = c.deepCopy();
                x.remove("ColumnId");
                l.add(x);
            }
        return obj("Contents", l);
    }

    static void content() {
        get("Util/GetAd", "CityId/TypeId/ClientVer", r -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject a : each(D().content.getAsJsonArray("adverts")))
                if (s(a, "TypeId").equals(r.p("TypeId"))) l.add(pick(a, "Id", "ImageUrl", "LinkUrl", "Repeat"));
            return l;
        });
        get("Util/GetTradeNews", "CityId/UserId/MachineCode/ClientVer", r -> obj("News", D().content.get("tradeNews")));
        get("Util/GetSelectPageInfo", "CityId/UserID/MachineCode/ClientVer", r -> D().content.get("selectPage"));
        get("Util/GetDiscoverPageInfo", "CityId/UserId/MachineCode/ClientVer", r -> obj("Columns", D().content.get("discoverColumns"),
                "ActivityList", D().content.get("discoverActivities"), "CustomizedSelect", D().conditions.containsKey(reader(r)) ? obj("IsShow", "0") : obj("IsShow", "1", "OptionGroups", optionGroups()),
                "IsShow", "1", "IsShowDiscoveryReadCount", "1"));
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
        post("Util/PostSelectedConditions", "Condition/UserId/MachineCode/ClientVer", r -> {
            D().conditions.put(reader(r), r.p("Condition"));
            return obj("IsSuccess", "1", "Message", "已保存");
        });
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
        get("Util/GetCarGeneralWordOfMouth", "CarId/SerialId/ClientVer", r -> reputation(carOf(r)));
        get("Util/GetCarWordOfMouthPageList", "CarId/SerialId/PageIndex/CategoryId/ClientVer", r -> {
            List<JsonObject> l = reputationItems(carOf(r), r.p("CategoryId"));
            return obj("WordOfMouthTotalCount", String.valueOf(reviews(carOf(r)).size()), "Categories", D().content.get("reputationCategories"),
                    "CategoryId", r.p("CategoryId"), "Data", pageOf(l, r.p("PageIndex"), 10), "TotalPageCount", String.valueOf(pages(l.size(), 10)));
        });
        get("Util/GetWordOfMouthDetail", "CarId/SerialId/WordOfMouthId/ClientVer", r -> {
            for (JsonObject w : reputationItems(carOf(r), "0"))
                if (s(w, "WordOfMouthId").equals(r.p("WordOfMouthId"))) {
                    JsonObject rv = reviews(carOf(r)).get(r.p("WordOfMouthId")), c = D().car(s(rv, "CarID"));
                    List<JsonObject> cats = categories(Collections.singletonList(rv)), contents = new ArrayList<JsonObject>();
                    double score = 0;
                    for (JsonObject cat : cats) {
                        score += d(cat, "Score") / cats.size();
                        if (rv.getAsJsonObject("Contents").has(s(cat, "CategoryId")))
                            contents.add(obj("CategoryName", s(cat, "CategoryName"), "Content", s(rv.getAsJsonObject("Contents"), s(cat, "CategoryId"))));
                    }
                    w.addProperty("CarName", s(c, "CarName"));
                    w.addProperty("SerialName", s(D().serial(s(c, "SerialID")), "SerialShowName"));
                    w.addProperty("YearType", s(c, "YearType"));
                    w.addProperty("Score", String.format(Locale.ROOT, "%.1f", score));
                    w.add("Categories", arr(cats));
                    w.add("ImgUrls", arr(Collections.singletonList("{base}/img/pic" + s(c, "SerialID") + "_1_1.png")));
                    w.add("Contents", arr(contents));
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

/*
 * Stand-in for the API server: the price, dealer, finance and order endpoints of ApiHandlers' table, with the order status moves.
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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import static com.mivanix.standin.CatalogueHandlers.*;
import static com.mivanix.standin.ContentHandlers.*;

final class OrderHandlers {

    private OrderHandlers() {
    }

    // ================================================================ prices, dealers, finance

    static JsonObject dealerBean(JsonObject d) {
        return pick(d, "DealerId", "DealerShortName", "DealerFullName", "DealerAddress", "Longitude", "Latitude", "StarLevel",
                "DealerMemberLevelId", "DealerSignage", "BusinessModelID", "QuoteRate", "QuoteCount");
    }

    static List<JsonObject> carDealers(JsonObject c, String cityId) {
        return D().dealers(cityId, D().masterOf(D().serial(s(c, "SerialID"))));
    }

    /** Loan plans for a price in yuan: down-payment rates x periods, 4.5% a year flat. */
    static List<JsonObject> products(double priceYuan) {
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

    static void prices() {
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
                l.add(obj("DealerFullName", s(dl, "DealerFullName"), "ReportCount", s(dl, "QuoteCount"), "ReportPercent", s(dl, "QuoteRate") + "%",
                        "ReportDuration", "2小时", "ConsultantName", s(dl, "ConsultantName"), "ConsultantPhone", s(dl, "ConsultantPhone"),
                        "ReputationScore", s(dl, "ReputationScore"), "CommonList", new JsonArray(), "Explain", "报价含购置税外全部费用",
                        "EffectiveTime", time(System.currentTimeMillis() + 7 * 86_400_000L)));
            return obj("QuotationDealers", l);
        });
        postS("Orders/GetDealerCreditScoreList", "DealerId/PageIndex/PageSize/ClientVer", r -> {
            JsonObject dl = D().dealer(r.p("DealerId"));
            List<JsonObject> all = each(dl == null ? null : dl.getAsJsonArray("Reviews")), l = new ArrayList<JsonObject>();
            int size = Integer.parseInt(r.p("PageSize")), from = (Integer.parseInt(r.p("PageIndex")) - 1) * size; // the dealer's own reviews, a page of them
            for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++)
                l.add(obj("Score", s(all.get(i), "Score"), "UserName", s(all.get(i), "UserName"), "CreateTime", time(D().started - (i + 1) * 86_400_000L),
                        "Content", s(all.get(i), "Content")));
            return obj("DealerScore", s(dl, "ReputationScore"), "TotalCount", String.valueOf(all.size()), "EvaluationData", l);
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

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String subscriber(Req r) {
        return r.p("UserId").isEmpty() || r.p("UserId").equals("0") ? r.p("RegistrationId") : r.p("UserId");
    }

    /** DemandBean: colours, interior colours and the city's dealers for a car. */
    static JsonObject demand(JsonObject c, String cityId) {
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
    static final Map<String, String[]> STATES = new LinkedHashMap<String, String[]>();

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
        // timed out (OrderStatue 8, 10-12) and refunded by the dealer (closed, "7r" refunding, "7re" refunded)
        STATES.put("8", new String[]{"PayTimeOut", "定金支付超时", "订单已作废，继续买车请重新提交订单", "5"});
        STATES.put("10", new String[]{"QuotationTimeOut", "报价超时", "未收到经销商底价，正在给您退款", "5"});
        STATES.put("11", new String[]{"SelectTimeOut", "选择超时", "订单已过期，正在给您退款", "5"});
        STATES.put("12", new String[]{"TicketTimeOut", "提车超时", "订单已过期，正在给您退款", "5"});
        STATES.put("7r", new String[]{"DealerRefund", "经销商退款中", "经销商退款，正在给您退款", "5"});
        STATES.put("7re", new String[]{"DealerRefundEnd", "退款完成", "经销商退款，请检查您的账户", "5"});
    }

    /** The states in which the paid deposit goes back to the buyer (the order detail's Refund record). */
    static final List<String> REFUNDS = Arrays.asList("10", "11", "12", "7r", "7re");

    static Order order(Req r, String id) {
        Order o = D().orders.get(id);
        if (o == null || !o.userId.equals(r.user().userId)) throw new Fail("1005", "订单不存在");
        return o;
    }

    /** The car price loan plans are worked out at: the CarPrice the app sends (yuan), else the guide price given in 10k yuan. */
    static double carPrice(Req r, double referWan) {
        return r.p("CarPrice").isEmpty() ? referWan * 10000 : Double.parseDouble(r.p("CarPrice"));
    }

    /** Moves an order to a state (OrderStatue code) and tells its user. Also for tests: ApiServer.setOrderStatus. */
    static void setStatus(Order o, String status, String msg) {
        String[] st = STATES.get(status);
        long now = Math.max(System.currentTimeMillis(), o.updated + 1000);
        o.updated = now;
        String id = s(o.o, "OrderID");
        String code = status.replaceAll("\\D", "");
        o.o.addProperty("OrderStatus", code);
        o.o.addProperty("UpdateTime", time(now));
        o.o.addProperty("Title", st[1]);
        o.o.addProperty("Description", st[2]);
        o.o.addProperty("Step", st[3]);
        o.o.addProperty("Process", st[3]);
        o.o.addProperty("NavigateUrl", "maiche://showorder?orderid=" + id + "&view=" + st[0]);
        o.records.add(obj("ID", String.valueOf(o.records.size() + 1), "OrderID", id, "Record", st[1], "RecordTime", time(now)));
        long clock = System.currentTimeMillis(); // deadlines run from the real time (now may be ahead to order the records)
        if (code.equals("2")) o.o.addProperty("CloseQuotationTime", time(clock + 48 * 3_600_000L)); // dealers quote within 48 hours of the deposit
        if (code.equals("12")) { // the car was not picked up in time: the certificate's week from the selection ended a day ago
            long deadline = clock - 86_400_000L;
            o.o.addProperty("Order_TicketTimeout", time(deadline));
            for (JsonObject q : each(o.quotations))
                if (s(q, "ID").equals(s(o.o, "SelectQuotationId"))) q.addProperty("SelectTime", time(deadline - 7 * 86_400_000L));
        }
        if (REFUNDS.contains(status)) {
            if (!o.o.has("RefundTime")) o.o.addProperty("RefundTime", time(now));
            if (status.equals("7re")) o.o.addProperty("RefundEndTime", time(now));
        }
        if (code.equals("3") && o.quotations.size() == 0) {
            JsonObject c = D().car(s(o.o, "CarTypeID"));
            int n = 0;
            o.o.addProperty("CloseSelectTime", time(clock + 3 * 86_400_000L)); // the buyer chooses (and may choose again) while the quotations hold
            for (JsonObject dl : carDealers(c, s(o.o, "CityId"))) {
                double bare = D().quote(c, dl);
                JsonObject fees = fees(Math.round(bare * 10000), s(c, "Exhaust"));
                long must = 0;
                for (String k : fees.keySet()) must += fees.get(k).getAsLong();
                JsonObject q = obj("ID", id + "0" + (++n), "OrderId", id, "DealerId", s(dl, "DealerId"), "SellerId", s(dl, "DealerId") + "1",
                        "CreateTime", time(now), "STATUS", "1", "MarketValue", s(c, "CarReferPrice"), "BarePrice", yuan(bare), // quotation amounts in yuan (the app parses them as integers)
                        "MustCost", String.valueOf(must), "TotalAmount", String.valueOf(Math.round(bare * 10000) + must), "TimeOutTime", s(o.o, "CloseSelectTime"),
                        "Gift", s(dl, "Gift"), "Condition", "", "Additional", "", "HasStock", "1", "ReportTime", time(now),
                        "SaveAmount", yuan(d(c, "CarReferPrice") - bare), "DealerShortName", s(dl, "DealerShortName"),
                        "DealerFullName", s(dl, "DealerFullName"), "DealerAddress", s(dl, "DealerAddress"), "Longitude", s(dl, "Longitude"),
                        "Latitude", s(dl, "Latitude"), "StarLevel", s(dl, "StarLevel"), "DealerMemberLevelId", s(dl, "DealerMemberLevelId"),
                        "SealerName", s(dl, "ConsultantName"), "SealerPhone", s(dl, "ConsultantPhone"), "ContactStatus", 0,
                        "IsQuotation", "1", "HaveFinance", 1, "HaveMaintain", 1);
                for (String k : fees.keySet()) q.add(k, fees.get(k));
                o.quotations.add(q);
            }
            o.o.addProperty("QuotationDealerNum", String.valueOf(n));
            o.o.addProperty("NewQuotationMessageNum", String.valueOf(n));
        }
        User u = D().userById(o.userId);
        if (u != null && msg != null) {
            u.orderMsgs.add(obj("MsgId", Integer.parseInt(D().nextId()), "ActionId", Integer.parseInt(code), "OrderId", id, "Msg", msg,
                    "TimeOutTime", time(now + 86_400_000L)));
        }
    }

    /**
     * The taxes and fees on a bare price in yuan, as whole yuan (TaxImpl's rules): purchase tax 10% of the price without
     * 17% VAT, the vehicle tax of the displacement's band (none for electric cars), compulsory insurance, plate fee, and
     * commercial insurance (third party 746 + damage 459 + 1.088% of the price).
     */
    static JsonObject fees(long bare, String exhaust) {
        double litres = exhaust.matches("[0-9.]+[LT]") ? Double.parseDouble(exhaust.substring(0, exhaust.length() - 1)) : 0;
        int travel = litres == 0 ? 0 : litres <= 1.0 ? 300 : litres <= 1.6 ? 420 : litres <= 2.0 ? 480 : litres <= 2.5 ? 900 : litres <= 3.0 ? 1920
                : litres <= 4.0 ? 3480 : 5280;
        return obj("PurchaseTax", String.valueOf(Math.round(bare / 1.17 * 0.1)), "TravelTax", String.valueOf(travel), "ForceIns", "950",
                "LicenseFee", "500", "InsAmount", String.valueOf(Math.round(746 + 459 + bare * 0.01088)));
    }

    /** An amount given in 10k yuan as whole yuan. */
    static String yuan(double wan) {
        return String.valueOf(Math.round(wan * 10000));
    }

    /** For tests and demos: moves an order on (e.g. "3" = dealers have quoted). */
    static void setOrderStatus(String orderId, String status) {
        if (!STATES.containsKey(status)) throw new IllegalArgumentException("unknown order status \"" + status + "\"; known: " + STATES.keySet());
        Order o = D().orders.get(orderId);
        if (o != null) setStatus(o, status, "订单状态更新：" + STATES.get(status)[1]);
    }

    /** The purchase counselor who goes to the dealer with the buyer (CounselorInfoBean fields). */
    static JsonObject counselor(Order o) {
        JsonObject a = adviser(s(o.o, "CityId"), "", "");
        return obj("ToDoId", "T" + s(o.o, "OrderID"), "CounselorId", s(a, "Id"), "CounselorName", s(a, "Name"), "Mobile", s(a, "Mobile"),
                "WeiXinCode", s(a, "WeiXinCode"), "Image", s(a, "HeadPortrait"), "ToDoStatus", "1", "ToDoDescription", "陪同到店提车",
                "EvaluationStatus", o.o.has("CounselorScore") ? "1" : "0", "ToDoDateTime", time(o.updated), "EvaluationScore", s(o.o, "CounselorScore"));
    }

    static JsonObject detail(Order o) {
        JsonObject order = o.o.deepCopy();
        order.addProperty("fullData", "1"); // the detail is the full record (the list sends it without)
        List<JsonObject> ext = new ArrayList<JsonObject>(Arrays.asList(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "ExtInfo1",
                "ExtContent", obj("MoneyAmount", s(o.o, "PayMoneyAmount"), "TotalAmount", s(o.o, "TotalAmount"), "PayType", "1",
                        "CouponID", "", "CouponAmount", "0", "CouponsAmount", "0").toString())));
        if (!s(o.o, "SelectQuotationId").matches("|0") || o.o.has("dealTime")) // a counselor goes along once a dealer is chosen
            ext.add(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "CounselorInfo", "ExtContent", counselor(o).toString()));
        if (o.o.has("dealTime")) // the dealer's gifts (CarOrderFinishedFragment shows "receive" when the list is not empty)
            ext.add(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "Gifts", "ExtContent", arr(Arrays.asList(obj("Id", "1", "Name", s(chosenDealer(o), "Gift"), "Type", "1"))).toString()));
        if (o.o.has("RefundTime")) // the deposit going back (RefundDetailActivity)
            ext.add(obj("OrderID", s(o.o, "OrderID"), "ExtKey", "Refund", "ExtContent", obj("RefundAmount", s(o.o, "PayMoneyAmount"),
                    "RefundAccount", s(o.o, "PayType").equals("5") ? "微信支付账户" : "支付宝账户", "RefundCouponAmount", s(o.o, "CouponsAmount"),
                    "Process", Arrays.asList(obj("Text", "退款申请已提交", "Status", "1", "CreateTime", s(o.o, "RefundTime")),
                            obj("Text", "退款到账", "Status", o.o.has("RefundEndTime") ? "1" : "0", "CreateTime", s(o.o, "RefundEndTime")))).toString()));
        return obj("order", order, "quotationList", o.quotations, "sellCarRecordList", o.records, "extInfoList", ext);
    }

    /** The dealer of the order's chosen quotation (null before one is chosen). */
    static JsonObject chosenDealer(Order o) {
        for (JsonObject q : each(o.quotations)) if (s(q, "ID").equals(s(o.o, "SelectQuotationId"))) return D().dealer(s(q, "DealerId"));
        return null;
    }

    static void orders() {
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
                    {"Displacement", s(c, "Exhaust")}, {"Engine_Type", s(c, "CarGearbox")}, {"SelDealerNum", String.valueOf(carDealers(c, r.p("CityID")).size())},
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
            if (!r.p("FinacialProductId").matches("0?")) o.interestedProducts.put(r.p("FinacialProductId"), d(c, "CarReferPrice") * 10000); // as Util/GetFinanceProductList showed it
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
            return obj("OrderId", r.p("OrderId"), "DealPrice", r.p("DealPrice"), "DealTotalPrice", r.p("DealTotalPrice"), // the chosen dealer's gift, worth 1.5% of the deal
                    "PuttingName", s(chosenDealer(o), "Gift"), "PackagePrice", String.valueOf(Math.round(d(o.o, "dealPrice") * 0.015 / 100) * 100),
                    "GiftUrl", "{base}/h5/mygift?orderid=" + r.p("OrderId"));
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
        postU("Users/SetOrderMessageHasRead", "OrderId/MsgId/ClientVer", r -> { // the order's messages up to this one are read
            r.user().orderMsgs.removeIf(m -> s(m, "OrderId").equals(r.p("OrderId")) && m.get("MsgId").getAsLong() <= Long.parseLong(r.p("MsgId")));
            return new JsonObject();
        });
        ApiServer.on("POST", "Orders/UploadOrderSnapshot", "OrderId/ClientVer", false, false, r -> {
            Order o = D().orders.get(r.p("OrderId"));
            if (o != null) o.o.addProperty("SnapshotSize", r.upload == null ? 0 : r.upload.length);
            return new JsonObject();
        });
        getU("Orders/GetActivityByOrderId", "OrderId/ClientVer", r -> Collections.singletonList(obj("HuoDongUrl", "{base}/h5/promo")));
        getU("Orders/GetSharingArticles", "MCOrderId/ClientVer", r -> {
            Order o = order(r, r.p("MCOrderId"));
            String share = "maiche://doshare?Title=" + enc("我买了" + s(o.o, "SerialShowName") + "，省了" + (Math.round(d(o.o, "ReferPrice") * 10000) - Math.round(d(o.o, "dealPrice"))) + "元")
                    + "&Content=" + enc("分享您的购车经历，好友下单双方各得100元礼券。") + "&LinkURL=" + enc(ApiServer.baseUrl() + "/h5/share?orderid=" + s(o.o, "OrderID"));
            return obj("HtmlCode", "<html><body><p>分享您的购车经历，好友下单双方各得100元礼券。</p><p><a href=\"" + share + "\">分享给好友</a></p></body></html>");
        });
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
            List<JsonObject> l = products(carPrice(r, d(car(r.p("CarId")), "CarReferPrice")));
            for (JsonObject p : l) {
                p.addProperty("IsInterested", o.interestedProducts.containsKey(s(p, "ProductID")) ? 1 : 0);
                p.add("FeatureIcons", arr(Arrays.asList(obj("Title", "低息", "Color", "#FF5A37"), obj("Title", "快速审批", "Color", "#2B8CF0"))));
            }
            return obj("InterestedCount", String.valueOf(o.interestedProducts.size()), "DownPayRates", Arrays.asList("30", "50"),
                    "RepayPeriods", Arrays.asList("24", "36"), "Products", l);
        });
        postU("Orders/AddInterestedFinacialProduct", "CityId/OrderId/FinacialProductId/QuotationId/CarPrice/ClientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            o.interestedProducts.putIfAbsent(r.p("FinacialProductId"), carPrice(r, d(o.o, "ReferPrice"))); // at the price Orders/GetFinanceProducts showed it
            return obj("TotalCount", o.interestedProducts.size()); // the app reads it with getInt
        });
        getU("Orders/GetInterestedFinacialList", "CityId/OrderId/CarId/ClientVer", r -> {
            Order o = order(r, r.p("OrderId"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (Map.Entry<String, Double> e : o.interestedProducts.entrySet()) // each at the price it was marked at
                for (JsonObject p : products(e.getValue())) if (s(p, "ProductID").equals(e.getKey()))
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

}

/*
 * Feeds hand-built order JSON to Tool.resolveOrderList and Tool.resolveOrderDetail and checks the
 * beans that come back. Status code strings map to OrderStatue and QuotationStatue values, the
 * order view matches the view parameter in NavigateUrl, and plain fields are copied over. Input of
 * the wrong shape yields null rather than a partial result or an exception.
 */
package com.mivanix.maiche.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.QuotationStatue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Tool.resolveOrderList / resolveOrderDetail: the server's order JSON (keys as the bean fields, statuses as code strings). */
@RunWith(RobolectricTestRunner.class)
public class ToolOrderParsingTest {

    /**
     * Builds one order object; the id is also placed in the NavigateUrl query together with view,
     * and Isdel is always "0".
     */
    private static String order(String id, String status, String view, String isShow) {
        return "{\"OrderID\":\"" + id + "\",\"OrderStatus\":\"" + status + "\",\"NavigateUrl\":\"maiche://showorder?orderid=" + id
                + "&view=" + view + "\",\"isShow\":\"" + isShow + "\",\"Isdel\":\"0\",\"buyerName\":\"张三\"}";
    }

    @Test
    public void listMapsStatusCodesAndViews() throws Exception {
        List<OrderBean> l = Tool.resolveOrderList(new JSONArray("[" + order("1", "3", "Quoted", "1") + "," + order("2", "12", "TicketTimeOut", "1") + "]"));
        assertEquals(2, l.size());
        // Code "3" maps to Quoted, and the view "Quoted" in NavigateUrl gives
        // OrderViewEnum.Quoted.
        assertEquals(OrderStatue.Quoted, l.get(0).getOrderStatus());
        assertEquals(OrderViewEnum.Quoted, l.get(0).getOrderView());
        // Code "12" maps to TicketTimeOut.
        assertEquals(OrderStatue.TicketTimeOut, l.get(1).getOrderStatus());
        assertEquals("张三", l.get(0).getBuyerName());
    }

    @Test
    public void unlistedStatusCodeGivesNullStatus() throws Exception {
        // Code "6" has no OrderStatue, so the status is left null while the rest of the order
        // still parses.
        assertNull(Tool.resolveOrderList(new JSONArray("[" + order("1", "6", "Quoted", "1") + "]")).get(0).getOrderStatus());
    }

    @Test
    public void deletedOrderKeepsIsShowZero() throws Exception {
        // An isShow of "0" is kept as the string "0"; status 7 together with Finish_NoPay does not
        // change it.
        assertEquals("0", Tool.resolveOrderList(new JSONArray("[" + order("9", "7", "Finish_NoPay", "0") + "]")).get(0).getIsShow());
    }

    @Test
    public void listWithNonObjectEntryGivesNull() throws Exception {
        // A single non-object entry makes the whole result null instead of being skipped, and a
        // null array also gives null.
        assertNull(Tool.resolveOrderList(new JSONArray("[\"x\"]")));
        assertNull(Tool.resolveOrderList(null));
    }

    @Test
    public void detailParsesOrderQuotationsAndExtInfo() throws Exception {
        OrderDetailBean d = Tool.resolveOrderDetail(new JSONObject("{\"order\":" + order("5", "4", "Selected", "1")
                + ",\"quotationList\":[{\"ID\":\"501\",\"STATUS\":\"2\"},{\"ID\":\"502\",\"STATUS\":\"7\"}]"
                + ",\"sellCarRecordList\":[{\"ID\":\"1\",\"OrderID\":\"5\",\"Record\":\"已选定经销商\"}]"
                + ",\"extInfoList\":[{\"OrderID\":\"5\",\"ExtKey\":\"CounselorInfo\",\"ExtContent\":\"{}\"}]}"));
        assertEquals("5", d.getOrder().getOrderID());
        assertEquals(OrderStatue.Selected, d.getOrder().getOrderStatus());
        // Quotation codes differ from order codes: the order's "4" is Selected, while for a
        // quotation "2" is Selected and "7" is SelectedOther.
        assertEquals(QuotationStatue.Selected, d.getQuotationList().get(0).getSTATUS());
        assertEquals(QuotationStatue.SelectedOther, d.getQuotationList().get(1).getSTATUS());
        assertEquals("已选定经销商", d.getSellCarRecordList().get(0).getRecord());
        assertEquals("CounselorInfo", d.getExtInfoList().get(0).getExtKey());
    }

    @Test
    public void detailWithoutOrderGivesNull() throws Exception {
        // order is required: without it the result is null, even though another list is present.
        assertNull(Tool.resolveOrderDetail(new JSONObject("{\"quotationList\":[]}")));
    }

    @Test
    public void detailOfWrongShapeGivesNull() throws Exception {
        // An order given as a string instead of an object, or a null input, also yields null.
        assertNull(Tool.resolveOrderDetail(new JSONObject("{\"order\":\"x\"}")));
        assertNull(Tool.resolveOrderDetail(null));
    }
}

/*
 * Pins down the JSON frame codec and time rules in Utils. Incoming text is decoded into a typed
 * session bean chosen by its type field, or null. Outgoing beans become packets of UTF-8 JSON
 * ended by a zero byte. Server times in seconds, milliseconds or date text all end up in
 * milliseconds.
 */
package com.beltatix.im.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltatix.im.sdk.bean.ConnectBean;
import com.beltatix.im.sdk.bean.IMSDKSessionACKBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKTxtDataBean;
import com.beltatix.im.sdk.bean.MsgAuthBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The IM SDK's frame codec and time rules in sdk.utils.Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsCodecTest {

    private static JSONObject json(com.beltatix.im.client.service.Packet p) throws Exception {
        byte[] b = p.getPacket();
        // Each packet must end with a zero byte, the frame end; the JSON is everything before it.
        assertEquals(0, b[b.length - 1]);
        return new JSONObject(new String(Arrays.copyOf(b, b.length - 1), StandardCharsets.UTF_8));
    }

    @Test
    public void secondsBecomeMillisAndMillisOrUnsetStay() {
        // A seconds value is scaled by 1000, a value already in milliseconds passes unchanged, and
        // 0 and -1 stay as they are, so an unset time stays unset.
        assertEquals(1514779260000L, Utils.castToMillisTime(1514779260L));
        assertEquals(1514779260567L, Utils.castToMillisTime(1514779260567L));
        assertEquals(0L, Utils.castToMillisTime(0L));
        assertEquals(-1L, Utils.castToMillisTime(-1L));
    }

    @Test
    public void receivedTextFrameDecodesWithTimeInMillis() {
        IMSDKSessionBaseBean b = Utils.getSessionBaseBean(
                "{\"type\":\"text\",\"msg_id\":\"m1\",\"from\":\"90001\",\"from_name\":\"李顾问\",\"to\":\"\",\"group\":\"\",\"msg_time\":1514779260,\"data\":{\"content\":\"您好\"}}");
        assertTrue(b instanceof IMSDKSessionTxtBean);
        assertEquals("90001", b.getFrom());
        assertEquals("李顾问", b.getFrom_name());
        // msg_time 1514779260 in seconds becomes 1514779260000 ms.
        assertEquals(1514779260000L, b.getMsg_time());
        assertEquals("您好", ((IMSDKSessionTxtBean) b).getData().getContent());
    }

    @Test
    public void dateStringTimeIsReadAsChinaTime() {
        // The date text has no zone, and giving 1514779260567 ms, the seconds frame above plus 567
        // ms, requires reading it at UTC+8.
        IMSDKSessionBaseBean b = Utils.getSessionBaseBean("{\"type\":\"text\",\"msg_id\":\"m2\",\"from\":\"A\",\"msg_time\":\"2018-01-01 12:01:00.567\",\"data\":{\"content\":\"x\"}}");
        assertEquals(1514779260567L, b.getMsg_time());
    }

    @Test
    public void ackWithoutDataKeepsDataNullSoTheManagerDropsIt() {
        IMSDKSessionACKBean ack = (IMSDKSessionACKBean) Utils.getSessionBaseBean("{\"type\":\"ack\",\"msg_id\":\"m3\",\"status\":200}");
        // A missing data field leaves getDataIsNull true, while an empty object counts as present;
        // the manager uses this to drop an ack frame that has no data.
        assertTrue(ack.getDataIsNull());
        assertEquals(200, ack.getStatus());
        assertFalse(((IMSDKSessionACKBean) Utils.getSessionBaseBean("{\"type\":\"ack\",\"msg_id\":\"m3\",\"status\":200,\"data\":{}}")).getDataIsNull());
    }

    @Test
    public void unknownTypeOrBrokenTextGivesNull() {
        // An unknown type and truncated JSON both give null instead of throwing, so callers must
        // check for null.
        assertNull(Utils.getSessionBaseBean("{\"type\":\"join\",\"msg_id\":\"m4\",\"data\":{}}"));
        assertNull(Utils.getSessionBaseBean("{\"type\":\"text\",\"msg_id\""));
    }

    @Test
    public void customFrameKeepsItsJsonData() throws Exception {
        IMSDKSessionCustomBean c = (IMSDKSessionCustomBean) Utils.getSessionBaseBean(
                "{\"type\":\"custom\",\"msg_id\":\"m5\",\"from\":\"A\",\"msg_time\":1514779260,\"data\":{\"type\":\"carInfo\",\"carId\":\"110101\"}}");
        // Custom frames keep data as a JSONObject, so any fields survive, including a nested type
        // key.
        assertEquals("carInfo", c.getData().getString("type"));
        assertEquals("110101", c.getData().getString("carId"));
    }

    @Test
    public void outgoingMessageGetsAnIdWrittenBackAndNoSender() throws Exception {
        IMSDKSessionTxtBean t = new IMSDKSessionTxtBean("90001", "");
        t.setData(new IMSDKTxtDataBean("想了解优惠"));
        // An empty msg id makes getSendMsgEx create one and write it back into the bean, and the
        // packet id and the frame's msg_id both match it.
        t.setMsg_id("");
        com.beltatix.im.client.service.Packet p = Utils.getSendMsgEx(t, "");
        JSONObject f = json(p);
        assertEquals(t.getMsg_id(), f.getString("msg_id"));
        assertEquals(p.getId(), t.getMsg_id());
        assertFalse(t.getMsg_id().isEmpty());
        assertEquals("text", f.getString("type"));
        assertEquals("90001", f.getString("to"));
        assertEquals("想了解优惠", f.getJSONObject("data").getString("content"));
        // With an empty second argument the outgoing frame carries no from field.
        assertFalse(f.has("from"));
    }

    @Test
    public void connectFrameCarriesTheLoginOnly() throws Exception {
        ConnectBean login = new ConnectBean("hmc_app", "张先生", "VER:201", "", "0");
        // The connect frame puts the login bean under data and has no to field.
        JSONObject f = json(Utils.getSendMsg(new MsgAuthBean("connect", "c1", login), "c1"));
        assertEquals("connect", f.getString("type"));
        assertEquals("张先生", f.getJSONObject("data").getString("userName"));
        assertFalse(f.has("to"));
    }

    @Test
    public void onlyDottedQuadsAreIps() {
        // 256 is out of range for one part, and a host name is not an IP.
        assertTrue(Utils.isIP("127.0.0.1"));
        assertFalse(Utils.isIP("256.1.1.1"));
        assertFalse(Utils.isIP("im.chat-service.example"));
    }
}

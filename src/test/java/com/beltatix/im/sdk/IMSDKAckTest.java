package com.beltatix.im.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.beltatix.im.impl.SessionImpl;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKTxtDataBean;
import com.mivanix.maiche.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** IMSDKManager against a scripted server: the login ack, then acks matched to queued sends by msg_id. */
@RunWith(RobolectricTestRunner.class)
public class IMSDKAckTest {
    private static final String ME = "ackuser";
    private final Application app = RuntimeEnvironment.getApplication();
    private IMSDKManager im;
    private ServerSocket server;
    private volatile Socket peer;
    private InputStream in;

    private final java.util.concurrent.LinkedBlockingQueue<JSONObject> frames = new java.util.concurrent.LinkedBlockingQueue<JSONObject>();

    /** Accepts the client and queues its frames, on a thread of its own: the SDK works on the main looper, which the test idles. */
    private void serve() {
        try {
            peer = server.accept();
            in = peer.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0; ) {
                if (c != 0) {
                    b.write(c);
                } else {
                    frames.add(new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8)));
                    b.reset();
                }
            }
        } catch (Exception closed) {
            // the test closed the socket
        }
    }

    /** The next frame of this type the client sent (others are skipped). */
    private JSONObject readFrame(String type) throws Exception {
        final JSONObject[] got = {null};
        assertTrue("no " + type + " frame", StandIns.waitFor(() -> {
            for (JSONObject f; got[0] == null && (f = frames.poll()) != null; ) if (type.equals(f.optString("type"))) got[0] = f;
            return got[0] != null;
        }));
        return got[0];
    }

    private void ack(String msgId, int status, String data) throws Exception {
        peer.getOutputStream().write(("{\"type\":\"ack\",\"msg_id\":\"" + msgId + "\",\"status\":" + status
                + ",\"msg_time\":1514779260,\"data\":" + data + "}\0").getBytes(StandardCharsets.UTF_8));
        peer.getOutputStream().flush();
    }

    @Before
    public void logIn() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        im = IMSDKManager.getInstance(app);
        im.IMSDKDisconnect(); // the manager is shared by the JVM's tests; it opens a socket at most once per 5 s
        StandIns.waitFor(() -> false, 6);
        im.IMSDKConnect("127.0.0.1", server.getLocalPort(), "hmc_app", "张先生", "VER:201", "k;1;X", "0");
        new Thread(this::serve, "ack-test-server").start();
        ack(readFrame("connect").getString("msg_id"), 200, "{\"userName\":\"张先生\",\"userId\":\"" + ME + "\",\"userPermission\":127}");
        assertTrue(StandIns.waitFor(() -> im.IMSDKIsConnect() && ME.equals(im.IMSDKGetUserId())));
    }

    @After
    public void close() throws Exception {
        im.IMSDKDisconnect();
        if (peer != null) peer.close();
        server.close();
    }

    /** Sends a text to 90001 and returns the msg_id of the frame the server got. */
    private String sendText(String text) throws Exception {
        IMSDKSessionTxtBean t = new IMSDKSessionTxtBean("90001", "");
        t.setData(new IMSDKTxtDataBean(text));
        String id = im.IMSDKSendMsgEx(t, ME);
        for (int i = 0; i < 5; i++) if (id.equals(readFrame("text").getString("msg_id"))) return id;
        throw new AssertionError("text " + id + " not sent");
    }

    private IMSDKSessionBaseBean stored(String msgId) {
        for (IMSDKSessionBaseBean b : SessionImpl.getInstance(app).getSessionsByTimeAndTopAsc(ME, "90001", 0, 1, "100")) {
            if (b.getMsg_id().equals(msgId)) return b;
        }
        return null;
    }

    /** One login for all three paths: the client reconnects at most once per 5 s. */
    @Test
    public void acksAreMatchedToSendsByMsgId() throws Exception {
        String sent = sendText("好的");
        String refused = sendText("被拒绝的消息");
        String pending = sendText("等待确认");
        assertEquals(0, stored(sent).getSendStatus());

        ack(sent, 200, "{}");
        assertTrue(StandIns.waitFor(() -> stored(sent).getSendStatus() == 1));
        assertEquals(1514779260000L, stored(sent).getMsg_time()); // the server's time replaces the local one

        ack(refused, 403, "{}");
        assertTrue(StandIns.waitFor(() -> stored(refused).getSendStatus() == -1));
        assertEquals("服务器:403", stored(refused).getInfo());

        ack("someone-else", 200, "{}");
        ack(pending, 200, "null"); // a frame without data is dropped
        StandIns.waitFor(() -> false, 1);
        assertEquals(0, stored(pending).getSendStatus());
    }
}

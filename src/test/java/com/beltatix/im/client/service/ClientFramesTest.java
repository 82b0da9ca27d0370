/*
 * Each test opens a fresh loopback server on a free port, connects a Client to it and keeps the
 * accepted socket as the peer. The test can then write raw bytes that the client must split into
 * frames, and read what the client sends. The listener puts received frames and reported errors
 * into blocking queues, and tests poll them with timeouts, so a missing frame fails the test
 * instead of hanging it.
 */
package com.beltatix.im.client.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltatix.im.sdk.listener.SocketClientListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The IM client's framing on a real loopback socket: NUL-terminated JSON frames split and joined across reads, and sends. */
@RunWith(RobolectricTestRunner.class)
public class ClientFramesTest {
    private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<String>();
    private final LinkedBlockingQueue<String> errors = new LinkedBlockingQueue<String>();
    private ServerSocket server;
    private Socket peer;
    private OutputStream out;
    private Client client;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 is enough for the single
        // client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Client(RuntimeEnvironment.getApplication(), new SocketClientListener() {
            public void onReceive(String msg) { frames.add(msg); }
            public void onSendTimeOut(String msgId) { }
            public void onConnectAuth() { }
            public void onError(int code, String message, Exception e) { errors.add("error " + e); }
            public void onConnectError(Exception e, String message) { errors.add(String.valueOf(message)); }
            public void onSocketCloseSuccess() { }
            public void onSocketCloseFail(Exception e) { }
        });
        client.open("127.0.0.1", server.getLocalPort());
        // accept blocks until the client's connection arrives.
        peer = server.accept();
        out = peer.getOutputStream();
    }

    @After
    public void close() throws Exception {
        client.ShutDown();
        peer.close();
        server.close();
    }

    private void write(byte[] b) throws Exception {
        out.write(b);
        out.flush();
        Thread.sleep(300); // lets the client read this part on its own
    }

    private String next() throws InterruptedException {
        // Returns null after 5 seconds, so a missing frame fails the assertEquals.
        return frames.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void framesInOneReadAreSplitInOrder() throws Exception {
        write("{\"a\":1}\0{\"b\":2}\0".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", next());
        assertEquals("{\"b\":2}", next());
    }

    @Test
    public void frameSplitInsideACharacterIsJoined() throws Exception {
        byte[] all = "{\"t\":\"您好\"}\0".getBytes(StandardCharsets.UTF_8);
        write(Arrays.copyOfRange(all, 0, 8)); // ends inside 您
        // The first 8 bytes hold no full frame, so nothing may be delivered within 200 ms.
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
        write(Arrays.copyOfRange(all, 8, all.length));
        assertEquals("{\"t\":\"您好\"}", next());
    }

    @Test
    public void completeFramesBeforeAPartialOneAreDeliveredAtOnce() throws Exception {
        write("{\"a\":1}\0{\"b\":2}\0{\"c\"".getBytes(StandardCharsets.UTF_8));
        // These are asserted before the rest of the third frame is written, so the complete frames
        // must not wait for it.
        assertEquals("{\"a\":1}", next());
        assertEquals("{\"b\":2}", next());
        write(":3}\0".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"c\":3}", next());
    }

    @Test
    public void oneFrameAndTheStartOfTheNextWaitForTheRest() throws Exception {
        // Both parts are written before any assertion, so this test checks only the order and
        // content of the frames.
        write("{\"a\":1}\0{\"b\"".getBytes(StandardCharsets.UTF_8));
        write(":2}\0".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", next());
        assertEquals("{\"b\":2}", next());
    }

    @Test
    public void sentPacketIsUtf8JsonEndedByNul() throws Exception {
        client.send(new Packet("m1", "{\"msg_id\":\"m1\",\"data\":{\"content\":\"您好\"}}"));
        InputStream in = peer.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Stops at the terminating NUL (read returns 0) or at end of stream, without keeping the
        // terminator. A UTF-8 encoded character other than NUL has no zero byte, so the text
        // inside cannot stop the loop early.
        for (int b; (b = in.read()) > 0; ) got.write(b);
        assertArrayEquals("{\"msg_id\":\"m1\",\"data\":{\"content\":\"您好\"}}".getBytes(StandardCharsets.UTF_8), got.toByteArray());
    }

    @Test
    public void serverClosingReportsConnectionLost() throws Exception {
        peer.close();
        // Only onConnectError adds the bare message; an onError report would add text starting
        // with "error " and fail this equality.
        assertEquals("连接中断", errors.poll(5, TimeUnit.SECONDS));
    }
}

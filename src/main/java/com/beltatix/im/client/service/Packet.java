package com.beltatix.im.client.service;

import java.nio.charset.Charset;

/**
 * One frame queued for the socket: the JSON text in UTF-8 followed by the NUL terminator that
 * the receiving side splits on. The id is the frame's msg_id.
 */
public class Packet {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String id;
    private final byte[] packet;

    public Packet(String id, String json) {
        this.id = id;
        this.packet = (json + "\0").getBytes(UTF8);
    }

    public String getId() {
        return id;
    }

    public byte[] getPacket() {
        return packet;
    }
}

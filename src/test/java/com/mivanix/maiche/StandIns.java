package com.mivanix.maiche;

import com.mivanix.standin.ApiServer;
import com.mivanix.standin.ImServer;

/**
 * Starts the stand-in API and IM servers of stubs/server on loopback, once per test JVM, at the ports
 * the pom gives (the JVM's proxy setting sends the app's API host to the API stand-in).
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ImServer.start(Integer.getInteger("standin.im.port", 18381));
            ApiServer.start(Integer.getInteger("standin.api.port", 18380));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
        started = true;
    }
}

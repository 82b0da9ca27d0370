/*
 * Keeps one TCP connection to a host and port, sends queued packets over it and splits incoming
 * text into NUL-terminated messages for a listener. open or reconn resets the state and starts a
 * Conn thread, which resolves the host and retries the connect; on success it starts one Send
 * thread and one Rec thread that share the socket streams and the state field. Callers queue
 * packets with send; the Send thread drains requestQueen and waits on lock when the queue is
 * empty, and send wakes it. ShutDown closes the socket and streams, stops the threads and clears
 * the queue. Connection results, received messages and errors go to the SocketClientListener.
 */
package com.beltatix.im.client.service;

import android.content.Context;
import android.util.Log;

import com.beltatix.im.client.util.NetworkUtil;
import com.beltatix.im.sdk.listener.SocketClientListener;
import com.beltatix.im.sdk.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class Client {

    /**
     * Error codes passed to onError: SENDERROR comes from the Send thread and RECERROR from the
     * Rec thread.
     */
    public static final int SENDERROR = 0;
    public static final int RECERROR = 1;
    // messages on the socket are terminated by a NUL character
    private static String ENDSTR = "\0";
    /**
     * Although these are bit values, state only ever holds one of them and is compared with ==.
     */
    private final int STATE_OPEN = 0x01;
    private final int STATE_CLOSE = 0x02;
    private final int STATE_CONNECT_START = 0x04;
    private final int STATE_CONNECT_SUCCESS = 0x08;
    private final int STATE_CONNECT_FAILED = 0x10;
    private final int STATE_CONNECT_WAIT = 0x20;
    private final int STATE_CONNECTED = 0x40;
    private Boolean b_Connected = false;
    /**
     * Written by Conn, Rec and ShutDown; the Send and Rec loops keep running only while it equals
     * STATE_CONNECT_SUCCESS.
     */
    private int state = STATE_CLOSE;
    /**
     * Set by ShutDown and cleared by reconn; while it is true, send queues nothing and canConn
     * returns false.
     */
    public Boolean isShutDown = false;
    private Socket socket = null;
    private OutputStream outStream = null;
    private InputStream inStream = null;
    public BufferedReader in = null;
    private Thread conn = null;
    private Send send = null;
    private Rec rec = null;
    /**
     * Id of the packet most recently written, reported to onSendTimeOut and to onError(SENDERROR,
     * ...).
     */
    String sendMsg_id;
    private Context context;

    private SocketClientListener respListener;

    /**
     * Connect timeout in seconds, multiplied by 1000 for socket.connect, so 30 gives 30000 ms.
     */
    private int timeout = 30;
    private String IP;
    private int PORT;
    /**
     * Attempts within the current Conn run: attempts 1 to 5 fail and then wait 5 s each, and a
     * failed sixth attempt reports onConnectError and ends the run.
     */
    private int connNUm = 0;
    /**
     * Unbounded FIFO of outgoing packets: filled by send, drained by the Send thread and emptied
     * by ShutDown.
     */
    private LinkedBlockingQueue<Packet> requestQueen = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Monitor the Send thread waits on while the queue is empty; send and StopSend notify it.
     */
    private final Object lock = new Object();

    /**
     * Start time of the last attempt; reconn ignores calls within 5000 ms of it, and open resets
     * it to 0 so its own call goes through.
     */
    private long lastConnTime = 0;

    public Client(Context context, SocketClientListener respListener) {
        this.context = context;
        this.respListener = respListener;
        connNUm = 0;
    }

    /**
     * Returns the packet id in both branches, so after ShutDown the caller gets an id for a packet
     * that was never queued.
     */
    public String send(Packet in) {
        if (isShutDown) {
            return in.getId();
        } else {
            requestQueen.add(in);
            // notifyAll must be called while holding lock, and Send checks isEmpty under the same
            // lock, so a packet added just before Send waits still wakes it.
            synchronized (lock) {
                lock.notifyAll();
            }
            return in.getId();
        }
    }

    /**
     * Removes every queued packet with this id; a packet the Send thread has already polled is not
     * affected.
     */
    public void cancel(String reqId) {
        Iterator<Packet> mIterator = requestQueen.iterator();
        while (mIterator.hasNext()) {
            Packet packet = mIterator.next();
            if (packet.getId().equals(reqId)) {
                mIterator.remove();
            }
        }
    }

    public boolean isNeedConn() {
        // True unless connected with both worker threads still alive.
        return !(state == STATE_CONNECT_SUCCESS && send != null && send.isAlive() && rec != null && rec.isAlive());
    }

    public boolean canConn() {
        // True only in STATE_CLOSE, STATE_CONNECT_FAILED or STATE_CONNECTED, and only while not
        // shut down.
        return !isShutDown && state != STATE_OPEN && state != STATE_CONNECT_START && state != STATE_CONNECT_WAIT && state != STATE_CONNECT_SUCCESS;
    }

    public boolean isConnect() {
        return state == STATE_CONNECT_SUCCESS;
    }

    public boolean isClose() {
        return state == STATE_CLOSE;
    }

    /**
     * Always closes first, then reconnects without waiting for reconn's 5 s throttle.
     */
    public void open() {
        ShutDown();
        lastConnTime = 0;
        reconn();
    }

    /**
     * The host may be a name; Conn resolves it to an address before connecting.
     */
    public void open(String host, int port) {
        this.IP = host;
        this.PORT = port;
        ShutDown();
        lastConnTime = 0;
        reconn();
    }

    private class Conn implements Runnable {
        @Override
        public void run() {
            connNUm = 0;
            state = STATE_CONNECT_START;
            try {
                // Runs until the connect succeeds, ShutDown sets STATE_CLOSE, or a break for
                // exhausted attempts, no network or an interrupt.
                while (state != STATE_CLOSE) {
                    try {
                        connNUm++;
                        state = STATE_CONNECT_WAIT;
                        // A resolved address replaces IP for later attempts; an empty result ends
                        // the run as failed with no retry and no callback.
                        if (!Utils.isIP(IP)) {
                            IP = Utils.GetInetAddress(IP);
                        }
                        if (IP.equals("")) {
                            state = STATE_CONNECT_FAILED;
                            break;
                        }
                        // A failed connect closes the socket, so each retry needs a new one.
                        if (connNUm > 1) {
                            socket = new Socket();
                        }
                        // Blocks for up to timeout seconds.
                        socket.connect(new InetSocketAddress(IP, PORT),
                                timeout * 1000);
                        state = STATE_CONNECT_SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // ShutDown closing the socket makes connect throw; the STATE_CLOSE check
                        // then ends the loop without reporting an error.
                        if (state == STATE_CLOSE) {
                            break;
                        }
                        state = STATE_CONNECT_FAILED;
                        if (connNUm > 5) {
                            respListener.onConnectError(e, e.getMessage());
                            break;
                        }
                    }
                    if (state == STATE_CONNECT_SUCCESS) {
                        try {
                            // The streams are taken before the workers start, because the Send and
                            // Rec loops exit at once while outStream or inStream is null.
                            outStream = socket.getOutputStream();
                            inStream = socket.getInputStream();
                            b_Connected = true;
                            in = new BufferedReader(new InputStreamReader(inStream));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A Thread can be started only once, so each connection needs the new Send
                        // and Rec objects that reconn creates.
                        send.start();
                        rec.start();
                        respListener.onConnectAuth();
                        break;
                    } else {
                        b_Connected = false;
                        state = STATE_CONNECT_FAILED;
                        // If the availability check throws, the network counts as available and
                        // retrying continues.
                        boolean isisNetworkAvailable = true;
                        try {
                            isisNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
                        } catch (Exception e) {
                        }
                        // With no network the run reports an error and stops at once instead of
                        // retrying.
                        if (!isisNetworkAvailable) {
                            respListener.onConnectError(null, "网络不可用");
                            break;
                        } else {
                            try {
                                // Waits 5 s between attempts; an interrupt from ShutDown ends the
                                // loop.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                            if (connNUm > 5) {
                                break;
                            }
                        }
                    }
                }
                // Leaves STATE_CONNECT_FAILED so that canConn and reconn allow a later attempt.
                if (state != STATE_CONNECT_SUCCESS && state != STATE_CLOSE) {
                    state = STATE_CONNECT_FAILED;

                }
            } catch (Exception e) {
                e.printStackTrace();
                state = STATE_CONNECT_FAILED;
                respListener.onConnectError(e, e.getMessage());
            }
        }
    }

    /**
     * Synchronized with ShutDown so a reset and a new start never interleave. Calls within 5000 ms
     * of the last start return at once: a start at 1000 ms blocks a call at 4000 ms. Otherwise it
     * proceeds unless an attempt is already pending.
     */
    public synchronized void reconn() {

        if (System.currentTimeMillis() - lastConnTime < 5000) return;

        if (state != STATE_OPEN && state != STATE_CONNECT_START && state != STATE_CONNECT_WAIT) {

            b_Connected = false;
            isShutDown = false;
            lastConnTime = System.currentTimeMillis();
            connNUm = 0;
            state = STATE_OPEN;
            // The old socket may be closed and the old threads finished, so everything is created
            // fresh.
            socket = new Socket();
            conn = new Thread(new Conn());
            send = new Send();
            rec = new Rec();
            conn.start();
        }
    }

    /**
     * STATE_CLOSE is set first so the Conn, Send and Rec loops see it, and closing the socket
     * unblocks a pending connect or read. Each resource is closed in its own try, so one failure
     * does not skip the rest, and each reference is nulled in finally.
     */
    public synchronized void ShutDown() {
        try {
            state = STATE_CLOSE;
            b_Connected = false;
            isShutDown = true;
            requestQueen.clear();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                outStream = null;
            }
            try {
                if (inStream != null) {
                    // in wraps inStream, so both are closed together under the inStream check.
                    in.close();
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                inStream = null;
                in = null;
            }
            try {
                if (conn != null && conn.isAlive()) {
                    conn.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn = null;
            }
            try {
                // StopSend and StopRec block, polling every 500 ms, until each thread's run method
                // has returned.
                StopSend();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                send = null;
            }
            try {
                StopRec();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                rec = null;
            }
            // Fires on every ShutDown, including the one that open performs before connecting.
            respListener.onSocketCloseSuccess();
            requestQueen.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes sure the state ends as STATE_CLOSE even if a listener callback threw.
        state = STATE_CLOSE;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Reads characters from in, adds them to MsgData, splits on NUL and hands each complete
     * message to onReceive, pausing 100 ms before each one.
     */
    private class Rec extends Thread {
        public Boolean m_stop = false;
        public Boolean b_isRun = false;

        @Override
        public void run() {
            try {
                b_isRun = true;
                String MsgData = "";
                Log.i("IM_Recvmsg============>", "start");
                while (!m_stop && state != STATE_CLOSE
                        && state == STATE_CONNECT_SUCCESS && inStream != null) {
                    int tempread = 0;
                    char[] buffer = new char[1024];
                    // read returns -1 at end of stream, which ends this inner loop.
                    while ((tempread = in.read(buffer)) > 0
                            && (state != STATE_CLOSE) && !m_stop) {
                        try {
                            // str is only logged and covers the whole 1024-char buffer, not just
                            // the tempread characters.
                            String str = new String(buffer);
                            if (Utils.isDebug) {
                                Log.i("IM_Recvmsgbuffer[]===>", str);
                            }
                            // The chunk ends mid-message. MsgData "a\0b\0c" splits into [a,b,c]: a
                            // and b are delivered and c is kept. "a\0b" gives two parts: a is
                            // delivered and b is kept.
                            if (buffer[tempread - 1] != 0) {
                                char[] item = new char[tempread];
                                System.arraycopy(buffer, 0, item, 0, tempread);
                                MsgData = MsgData + new String(item);
                                buffer = new char[1024];
                                String[] temp = MsgData.split(ENDSTR);
                                if (temp.length > 1) {
                                    for (int i = 0; i < temp.length - 1; i++) {
                                        if (respListener != null) {
                                            // The 100 ms pause before each delivery means a chunk
                                            // holding five messages takes at least 500 ms to
                                            // deliver.
                                            Thread.sleep(100);
                                            respListener.onReceive(temp[i]);
                                        }
                                    }
                                    MsgData = temp[temp.length - 1];
                                }
                            } else {
                                // The chunk ends with NUL, so every part is complete: "a\0b\0"
                                // splits into [a, b] because String.split drops trailing empty
                                // strings, and both are delivered before MsgData is cleared.
                                char[] item = new char[tempread];
                                System.arraycopy(buffer, 0, item, 0, tempread);
                                MsgData = MsgData + new String(item);
                                String[] temp = MsgData.split(ENDSTR);
                                for (int i = 0; i < temp.length; i++) {
                                    if (respListener != null) {
                                        Thread.sleep(100);
                                        respListener.onReceive(temp[i]);
                                    }
                                }
                                MsgData = "";
                                buffer = new char[1024];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            respListener.onError(RECERROR, "", e);
                        }
                    }
                    // The peer closed the stream: the state becomes failed, the listener is told
                    // and the Rec loop stops.
                    if (tempread < 0) {
                        state = STATE_CONNECT_FAILED;
                        Log.i("IM_Recvmsg==============>", "tempread<0");
                        respListener.onConnectError(null, "连接中断");
                        m_stop = true;
                        break;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                b_Connected = false;
                // When ShutDown closes the socket the blocked read throws; STATE_CLOSE tells a
                // requested close apart from a lost connection.
                if (state == STATE_CLOSE) {
                    respListener.onSocketCloseSuccess();
                } else {
                    respListener.onConnectError(e, e.getMessage());
                }
            } catch (Exception e) {
                b_Connected = false;
                e.printStackTrace();
                respListener.onError(RECERROR, "", e);
            }
            // Clearing b_isRun ends StopRec's wait loop.
            b_isRun = false;
            m_stop = true;
            Log.i("IM_Recvmsg================================>", "end");
        }
    }

    /**
     * Polls requestQueen in FIFO order and writes and flushes each packet's bytes in turn.
     */
    private class Send extends Thread {
        public Boolean m_stop = false;
        public Boolean b_isRun = false;

        @Override
        public void run() {
            b_isRun = true;
            Log.i("IM_Sendmsg============>", "start");
            try {
                while (!m_stop && state != STATE_CLOSE
                        && state == STATE_CONNECT_SUCCESS && outStream != null) {
                    while (true) {
                        Packet item = requestQueen.poll();
                        if (item != null) {
                            Log.i("IM_Sendmsgbuffer[]============>", new String(item.getPacket()));
                            try {
                                sendMsg_id = item.getId();
                                outStream.write(item.getPacket());
                                outStream.flush();
                            } catch (SocketTimeoutException e) {
                                // A write timeout is reported for that packet and sending
                                // continues; other exceptions end the thread.
                                respListener.onSendTimeOut(sendMsg_id);
                            }
                        } else {
                            synchronized (lock) {
                                // A packet queued since the poll was notified before this wait.
                                if (requestQueen.isEmpty()) lock.wait();
                            }
                            // Returning to the outer loop rechecks m_stop and state after each
                            // wakeup, so the notify from StopSend ends the thread.
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                respListener.onConnectError(e, e.getMessage());
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                respListener.onError(SENDERROR, sendMsg_id, e);
            }
            b_isRun = false;
            m_stop = true;
            Log.i("IM_Sendmsg============>", "end");
        }
    }

    /**
     * Sets m_stop on every pass and, from the eleventh pass on (about 5 s), also interrupts the
     * thread.
     */
    public void StopRec() {
        int num = 0;
        while (rec != null && rec.b_isRun) {
            num++;
            rec.m_stop = true;
            if (num > 10) {
                rec.interrupt();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Also notifies lock, so a Send thread waiting on an empty queue wakes and sees m_stop; from
     * the eleventh pass on it interrupts the thread as well.
     */
    public void StopSend() {
        int num = 0;
        while (send != null && send.b_isRun) {
            num++;
            send.m_stop = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            if (num > 10) {
                send.interrupt();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }
}

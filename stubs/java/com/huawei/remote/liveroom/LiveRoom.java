/*
 * Stand-in for com.huawei.remote.liveroom.LiveRoom, the LiveRoom remote-control SDK of the maker's
 * TV boxes (not in the app). It talks to StubTvBox (same package) in plain text:
 * - search: a UDP datagram "DISCOVER" to each address of the system property liveroom.search.address
 *   ("host[:port],...", default 127.0.0.1, port liveroom.search.port, default 41788), so nothing
 *   leaves this machine unless the setting says so; each box answers "HELLO <tcpPort> <name>" and
 *   the box's IP is the answer's source. After the answers (or liveroom.search.timeout ms, default
 *   1000) it posts 2 (found) or 1 (none) to the Handler it was given.
 * - connection: a TCP connection to the box, one line per event: "KEY <code> <action>",
 *   "KEYNAME <name> <action>", "MOUSE <dx> <dy>", "ABSMOUSE <x> <y> <button>", "SENSOR <values>",
 *   "RAW <text>"; posts 4 once connected.
 * - heartbeat: "PING" every liveroom.heartbeat.interval ms (default 3000), answered "PONG"; posts 7
 *   while answered, 8 when the box stops answering or the connection ends (then it reconnects), 9 when
 *   stopped. Box to phone: "SHOWKB <type>" posts 12 once sendReverseChannel was called.
 */
package com.huawei.remote.liveroom;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveRoom {

    public static final String PROP_SEARCH_ADDRESS = "liveroom.search.address";

    public static final String PROP_SEARCH_PORT = "liveroom.search.port";

    public static final String PROP_SEARCH_TIMEOUT = "liveroom.search.timeout";

    public static final String PROP_HEARTBEAT_INTERVAL = "liveroom.heartbeat.interval";

    public static final int DEFAULT_SEARCH_PORT = 41788;

    private static final int MSG_DISCOVER_FAILURE = 1;

    private static final int MSG_DISCOVER_SUCCESS = 2;

    private static final int MSG_CONNECT_SUCCESS = 4;

    private static final int MSG_HEART_BEAT_NORMAL = 7;

    private static final int MSG_HEART_BEAT_BREAK = 8;

    private static final int MSG_HEART_BEAT_STOP = 9;

    private static final int MSG_SHOW_SOFT_KEYBOARD = 12;

    private static final int CONNECT_TIMEOUT = 2000;

    private static final String CHARSET = "UTF-8";

    private static LiveRoom sInstance;

    private Handler mHandler;

    private final Object mLock = new Object();

    private List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();

    private Map<String, Integer> mPorts = new HashMap<String, Integer>();

    private Socket mSocket;

    private Writer mWriter;

    private String mConnectedIp;

    private String mConnectedName;

    private volatile boolean mReverseChannel;

    private volatile boolean mPong;

    private Thread mHeartBeat;

    private ExecutorService mSender = Executors.newSingleThreadExecutor();

    private LiveRoom(Handler handler) {
        mHandler = handler;
    }

    public static synchronized LiveRoom getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new LiveRoom(handler);
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    private void post(int what, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void sendReverseChannel() {
        mReverseChannel = true;
    }

    public void searchDevicesByBroadcast() {
        new Thread("liveroom_search") {
            @Override
            public void run() {
                search();
            }
        }.start();
    }

    private void search() {
        List<DeviceInfo> found = new ArrayList<DeviceInfo>();
        Map<String, Integer> ports = new HashMap<String, Integer>();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(Integer.getInteger(PROP_SEARCH_TIMEOUT, 1000));
            int defaultPort = Integer.getInteger(PROP_SEARCH_PORT, DEFAULT_SEARCH_PORT);
            byte[] request = "DISCOVER".getBytes(CHARSET);
            Set<SocketAddress> waiting = new HashSet<SocketAddress>();
            for (String target : System.getProperty(PROP_SEARCH_ADDRESS, "127.0.0.1").split(",")) {
                target = target.trim();
                if (target.length() == 0) {
                    continue;
                }
                int colon = target.lastIndexOf(':');
                InetSocketAddress address = colon < 0 ? new InetSocketAddress(target, defaultPort)
                        : new InetSocketAddress(target.substring(0, colon),
                                Integer.parseInt(target.substring(colon + 1)));
                socket.send(new DatagramPacket(request, request.length, address));
                waiting.add(address);
            }
            byte[] buffer = new byte[512];
            // Unicast addresses are done once they answered; a broadcast address waits for the timeout.
            while (!waiting.isEmpty()) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                waiting.remove(reply.getSocketAddress());
                String[] parts = new String(reply.getData(), 0, reply.getLength(), CHARSET).trim()
                        .split(" ", 3);
                if (parts.length < 3 || !"HELLO".equals(parts[0])) {
                    continue;
                }
                String ip = reply.getAddress().getHostAddress();
                if (!ports.containsKey(ip)) {
                    ports.put(ip, Integer.valueOf(parts[1]));
                    found.add(new DeviceInfo(ip, parts[2]));
                }
            }
        } catch (IOException e) {
            found.clear();
        } catch (NumberFormatException e) {
            found.clear();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        synchronized (mLock) {
            mDevices = found;
            mPorts.putAll(ports);
        }
        post(found.isEmpty() ? MSG_DISCOVER_FAILURE : MSG_DISCOVER_SUCCESS, null);
    }

    /**
     * @return a new list of the boxes the last search found
     */
    public List<DeviceInfo> getDeviceList() {
        synchronized (mLock) {
            return new ArrayList<DeviceInfo>(mDevices);
        }
    }

    public boolean connectToDevice(String ip) {
        String name = ip;
        synchronized (mLock) {
            for (DeviceInfo device : mDevices) {
                if (device.getIp().equals(ip)) {
                    name = device.getName();
                }
            }
        }
        closeSocket();
        if (!openSocket(ip)) {
            return false;
        }
        synchronized (mLock) {
            mConnectedIp = ip;
            mConnectedName = name;
        }
        post(MSG_CONNECT_SUCCESS, null);
        return true;
    }

    private boolean openSocket(String ip) {
        Integer port;
        synchronized (mLock) {
            port = mPorts.get(ip);
        }
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port != null ? port
                    : Integer.getInteger(PROP_SEARCH_PORT, DEFAULT_SEARCH_PORT)), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            synchronized (mLock) {
                mSocket = socket;
                mWriter = new OutputStreamWriter(socket.getOutputStream(), CHARSET);
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e1) {
                // already closed
            }
            return false;
        }
        mPong = true;
        new Thread("liveroom_reader") {
            @Override
            public void run() {
                read(socket);
            }
        }.start();
        return true;
    }

    private void read(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    CHARSET));
            String line;
            while ((line = reader.readLine()) != null) {
                if ("PONG".equals(line)) {
                    mPong = true;
                } else if (line.startsWith("SHOWKB ") && mReverseChannel) {
                    post(MSG_SHOW_SOFT_KEYBOARD, line.substring(7));
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        boolean lost;
        synchronized (mLock) {
            lost = mSocket == socket;
        }
        if (lost) {
            closeSocket();
            post(MSG_HEART_BEAT_BREAK, null);
        }
    }

    private void closeSocket() {
        Socket socket;
        synchronized (mLock) {
            socket = mSocket;
            mSocket = null;
            mWriter = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public boolean disconnectToDevice(String name) {
        boolean connected;
        synchronized (mLock) {
            connected = name != null && name.equals(mConnectedName);
            if (connected) {
                mConnectedIp = null;
                mConnectedName = null;
            }
        }
        if (connected) {
            closeSocket();
        }
        return connected;
    }

    public void startHeartBeat() {
        stopHeartBeat();
        final long interval = Long.getLong(PROP_HEARTBEAT_INTERVAL, 3000L);
        Thread heartBeat = new Thread("liveroom_heartbeat") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    String ip;
                    boolean open;
                    synchronized (mLock) {
                        ip = mConnectedIp;
                        open = mSocket != null;
                    }
                    if (ip == null) {
                        return;
                    }
                    if (!open && openSocket(ip)) {
                        // reconnected after a break
                        post(MSG_HEART_BEAT_NORMAL, null);
                    } else if (open) {
                        post(mPong ? MSG_HEART_BEAT_NORMAL : MSG_HEART_BEAT_BREAK, null);
                        mPong = false;
                        send("PING");
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        synchronized (mLock) {
            mHeartBeat = heartBeat;
        }
        heartBeat.start();
    }

    public void stopHeartBeat() {
        Thread heartBeat;
        synchronized (mLock) {
            heartBeat = mHeartBeat;
            mHeartBeat = null;
        }
        if (heartBeat != null) {
            heartBeat.interrupt();
            post(MSG_HEART_BEAT_STOP, null);
        }
    }

    public void release() {
        stopHeartBeat();
        synchronized (mLock) {
            mConnectedIp = null;
            mConnectedName = null;
        }
        closeSocket();
        mSender.shutdown();
        synchronized (LiveRoom.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Queues a line for the box, so that no caller thread waits on the network.
     */
    private void send(final String line) {
        try {
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (mWriter == null) {
                            return;
                        }
                        try {
                            mWriter.write(line + "\n");
                            mWriter.flush();
                        } catch (IOException e) {
                            // the reader reports the lost connection
                        }
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // released
        }
    }

    public void sendKeyEvent(int keyCode, int action) {
        send("KEY " + keyCode + " " + action);
    }

    public void sendKeyEvent(String keyName, int action) {
        send("KEYNAME " + keyName + " " + action);
    }

    public void sendMouseEvent(int dx, int dy) {
        send("MOUSE " + dx + " " + dy);
    }

    public void sendAbsMouseEvent(int x, int y, int button) {
        send("ABSMOUSE " + x + " " + y + " " + button);
    }

    public void sendSensorEvent(int x, int y, int z) {
        send("SENSOR " + x + " " + y + " " + z);
    }

    public void sendSensorEvent(int type, int x, int y, int z) {
        send("SENSOR " + type + " " + x + " " + y + " " + z);
    }

    public void sendSensorEvent(int xA, int yA, int zA, int xC, int yC, int zC) {
        send("SENSOR " + xA + " " + yA + " " + zA + " " + xC + " " + yC + " " + zC);
    }

    public void sendRawString(String text) {
        send("RAW " + text);
    }
}

/*
 * Stand-in TV box (the maker's set-top box that the LiveRoom SDK drives; see LiveRoom for the text
 * protocol). It answers the search on a UDP port of the given address and takes phone connections on a
 * TCP port of its own; it answers "PING" with "PONG" and records every other line it receives (and
 * each "DISCOVER") in order, in memory and in <folder>/events.log, so a run can read what the phone
 * sent. Usage: java com.huawei.remote.liveroom.StubTvBox <name> <address> <searchPort> <folder>
 */
package com.huawei.remote.liveroom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class StubTvBox {

    private static final String CHARSET = "UTF-8";

    private final String mName;

    private final String mAddress;

    private final int mSearchPort;

    private final File mFolder;

    private DatagramSocket mSearchSocket;

    private ServerSocket mServerSocket;

    private final List<Socket> mClients = new ArrayList<Socket>();

    private final List<String> mEvents = new ArrayList<String>();

    /**
     * @param searchPort the UDP port answering the search, 0 for a free one
     * @param folder where events.log is written, or null
     */
    public StubTvBox(String name, String address, int searchPort, File folder) {
        mName = name;
        mAddress = address;
        mSearchPort = searchPort;
        mFolder = folder;
    }

    public synchronized void start() throws IOException {
        InetAddress address = InetAddress.getByName(mAddress);
        mSearchSocket = new DatagramSocket(new InetSocketAddress(address, mSearchPort));
        mServerSocket = new ServerSocket(0, 10, address);
        if (mFolder != null) {
            mFolder.mkdirs();
        }
        startThread("tvbox_search", new Runnable() {
            @Override
            public void run() {
                answerSearch(mSearchSocket);
            }
        });
        startThread("tvbox_accept", new Runnable() {
            @Override
            public void run() {
                accept(mServerSocket);
            }
        });
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    public int getSearchPort() {
        return mSearchSocket.getLocalPort();
    }

    private void answerSearch(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), CHARSET).trim();
                if (!"DISCOVER".equals(text)) {
                    continue;
                }
                record(text);
                byte[] reply = ("HELLO " + mServerSocket.getLocalPort() + " " + mName).getBytes(CHARSET);
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void accept(ServerSocket serverSocket) {
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                synchronized (this) {
                    mClients.add(client);
                }
                startThread("tvbox_client", new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    CHARSET));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = reader.readLine()) != null) {
                if ("PING".equals(line)) {
                    synchronized (out) {
                        out.write("PONG\n".getBytes(CHARSET));
                        out.flush();
                    }
                } else {
                    record(line);
                }
            }
        } catch (IOException e) {
            // connection ended
        }
        synchronized (this) {
            mClients.remove(client);
        }
        close(client);
    }

    /**
     * Asks the connected phones to show their soft keyboard.
     */
    public void showKeyboard(String deviceType) throws IOException {
        List<Socket> clients;
        synchronized (this) {
            clients = new ArrayList<Socket>(mClients);
        }
        for (Socket client : clients) {
            OutputStream out = client.getOutputStream();
            synchronized (out) {
                out.write(("SHOWKB " + deviceType + "\n").getBytes(CHARSET));
                out.flush();
            }
        }
    }

    private void record(String event) {
        synchronized (mEvents) {
            mEvents.add(event);
            if (mFolder != null) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(mFolder, "events.log"), true);
                    try {
                        out.write((event + "\n").getBytes(CHARSET));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    // the memory record stays
                }
            }
        }
    }

    /**
     * @return the events received so far, oldest first
     */
    public List<String> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<String>(mEvents);
        }
    }

    public synchronized int getConnectionCount() {
        return mClients.size();
    }

    public synchronized void stop() {
        if (mSearchSocket != null) {
            mSearchSocket.close();
        }
        close(mServerSocket);
        for (Socket client : mClients) {
            close(client);
        }
        mClients.clear();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubTvBox box = new StubTvBox(args.length > 0 ? args[0] : "TV box",
                args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 2 ? Integer.parseInt(args[2]) : LiveRoom.DEFAULT_SEARCH_PORT,
                args.length > 3 ? new File(args[3]) : null);
        box.start();
        System.out.println("TV box answering search on " + box.mAddress + ":" + box.getSearchPort());
        synchronized (box) {
            box.wait();
        }
    }
}

/*
 * Stand-in for the pocket cinema device (the box's film service, not part of this app): the
 * command server on TCP (port 9003 on the box) that pocketcinema.Command talks to, and,
 * optionally, the box web server that hands out the films over HTTP.
 *
 * It serves the films found in a folder it is given. On the device side a film is known by its box
 * path, boxDir + "/" + file name (boxDir defaults to "/mnt/sda/sda1/PocketCinema").
 * Command frames (from the app): 0xFF, 4-byte big-endian length N, N bytes UTF-8
 * "seq|cmd|imei[|type|xml]", 0xFE. Reply frames: 0xFF, 4-byte big-endian L = 7 + payload length,
 * 4-byte seq (echoed), 1-byte cmd, 2-byte status, payload, 0xFE.
 *   cmd 0: test only, status 200, no payload.
 *   cmd 1: the films not yet marked downloaded, as <item><path/><date/><size/></item> XML.
 *   cmd 2: the films marked downloaded, same XML.
 *   cmd 3 type 1: marks the films whose <path> the XML names as downloaded.
 *   cmd 3 type 3: deletes the films whose <path> the XML names from the folder.
 * A <path> given as a whole http URL is taken by its path.
 * The downloaded marks are kept in the folder's ".pocket_downloaded" file (one box path a line).
 * HTTP (when started with an HTTP port): GET, HEAD and POST of a box path, with Range, and the
 * header written exactly "Content-Length".
 *
 * Run: java ...StandInPocketCinemaDevice <folder> [host] [commandPort] [httpPort, -1 = none] [boxDir]
 * Beside the gateway/box stand-in (which then serves the films): folder = <box folder>/PocketCinema,
 * httpPort -1, boxDir /mnt/sda1/PocketCinema.
 */
package com.huawei.android.ttshare.pocketcinema.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInPocketCinemaDevice {

    public static final String DEFAULT_BOX_DIR = "/mnt/sda/sda1/PocketCinema";

    private static final String MARK_FILE = ".pocket_downloaded";

    private static final Pattern PATH_TAG = Pattern.compile("<path>(.*?)</path>", Pattern.DOTALL);

    private final File folder;

    private final String boxDir;

    private final Set<String> downloaded = new LinkedHashSet<String>();

    private ServerSocket commandServer;

    private ServerSocket httpServer;

    private volatile boolean running;

    /** Every command payload received, in order (for logs and tests). */
    public final List<String> received = new ArrayList<String>();

    public StandInPocketCinemaDevice(File folder) {
        this(folder, DEFAULT_BOX_DIR);
    }

    public StandInPocketCinemaDevice(File folder, String boxDir) {
        this.folder = folder;
        this.boxDir = boxDir;
        folder.mkdirs();
        loadMarks();
    }

    /**
     * Starts the servers on host; a port of 0 takes a free one, an HTTP port below 0 starts no HTTP.
     */
    public synchronized void start(String host, int commandPort, int httpPort) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        commandServer = new ServerSocket(commandPort, 50, address);
        running = true;
        acceptLoop(commandServer, true);
        if (httpPort >= 0) {
            httpServer = new ServerSocket(httpPort, 50, address);
            acceptLoop(httpServer, false);
        }
    }

    public int getCommandPort() {
        return commandServer.getLocalPort();
    }

    public int getHttpPort() {
        return httpServer == null ? -1 : httpServer.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(commandServer);
        closeQuietly(httpServer);
    }

    /** Box path of a film file of the folder. */
    public String boxPath(String fileName) {
        return boxDir + "/" + fileName;
    }

    public synchronized boolean isMarkedDownloaded(String fileName) {
        return downloaded.contains(boxPath(fileName));
    }

    private void acceptLoop(final ServerSocket server, final boolean command) {
        Thread t = new Thread("pocket-standin-" + (command ? "cmd" : "http")) {
            @Override
            public void run() {
                while (running) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread worker = new Thread("pocket-standin-conn") {
                        @Override
                        public void run() {
                            try {
                                if (command) {
                                    serveCommands(socket);
                                } else {
                                    serveHttp(socket);
                                }
                            } catch (IOException e) {
                                // connection ended
                            } finally {
                                closeQuietly(socket);
                            }
                        }
                    };
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- command server

    private void serveCommands(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (running) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            if (b != 0xFF) {
                // stray bytes (e.g. the 0xFD heartbeat) between frames
                continue;
            }
            int len = 0;
            for (int i = 0; i < 4; i++) {
                len = (len << 8) | readByte(in);
            }
            byte[] payload = new byte[len];
            int off = 0;
            while (off < len) {
                int n = in.read(payload, off, len - off);
                if (n < 0) {
                    return;
                }
                off += n;
            }
            readByte(in); // 0xFE
            String text = new String(payload, "UTF-8");
            synchronized (received) {
                received.add(text);
            }
            String[] parts = text.split("\\|", 5);
            int seq = Integer.parseInt(parts[0]);
            int cmd = Integer.parseInt(parts[1]);
            byte[] reply = answer(cmd, parts);
            byte[] frame = frame(seq, cmd, 200, reply);
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        }
    }

    private byte[] answer(int cmd, String[] parts) throws IOException {
        switch (cmd) {
            case 1:
                return listXml(false).getBytes("UTF-8");
            case 2:
                return listXml(true).getBytes("UTF-8");
            case 3:
                int type = parts.length > 3 ? Integer.parseInt(parts[3]) : -1;
                String xml = parts.length > 4 ? parts[4] : "";
                Matcher m = PATH_TAG.matcher(xml);
                while (m.find()) {
                    String path = devicePath(unescape(m.group(1).trim()));
                    if (type == 1) {
                        mark(path);
                    } else if (type == 3) {
                        delete(path);
                    }
                }
                return new byte[0];
            default:
                return new byte[0];
        }
    }

    private synchronized String listXml(boolean wantDownloaded) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (File f : films()) {
            String path = boxPath(f.getName());
            if (downloaded.contains(path) != wantDownloaded) {
                continue;
            }
            sb.append("<item><path>").append(escape(path)).append("</path><date>")
                    .append(format.format(new Date(f.lastModified()))).append("</date><size>")
                    .append(f.length()).append("</size></item>");
        }
        sb.append("</list>");
        return sb.toString();
    }

    private File[] films() {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> result = new ArrayList<File>();
        for (File f : files) {
            if (f.isFile() && !f.getName().startsWith(".")) {
                result.add(f);
            }
        }
        File[] sorted = result.toArray(new File[result.size()]);
        Arrays.sort(sorted);
        return sorted;
    }

    private synchronized void mark(String path) {
        if (fileOf(path) != null && fileOf(path).isFile()) {
            downloaded.add(path);
            saveMarks();
        }
    }

    private synchronized void delete(String path) {
        File f = fileOf(path);
        if (f != null) {
            f.delete();
        }
        if (downloaded.remove(path)) {
            saveMarks();
        }
    }

    /**
     * The app reports a film by the part of its URL from "/mnt/sda/sda1" on, or by the whole URL
     * when its path lies elsewhere: a URL is taken back to its (decoded) path.
     */
    private static String devicePath(String path) throws IOException {
        if (path.startsWith("http://")) {
            int slash = path.indexOf('/', "http://".length());
            path = slash < 0 ? "/" : URLDecoder.decode(path.substring(slash).replace("+", "%2B"), "UTF-8");
        }
        return path;
    }

    private File fileOf(String path) {
        String prefix = boxDir + "/";
        if (!path.startsWith(prefix)) {
            return null;
        }
        String name = path.substring(prefix.length());
        if (name.length() == 0 || name.contains("/") || name.startsWith(".")) {
            return null;
        }
        return new File(folder, name);
    }

    private static byte[] frame(int seq, int cmd, int status, byte[] payload) {
        int l = 7 + payload.length;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0xFF);
        writeInt(bos, l);
        writeInt(bos, seq);
        bos.write(cmd);
        bos.write((status >> 8) & 0xFF);
        bos.write(status & 0xFF);
        bos.write(payload, 0, payload.length);
        bos.write(0xFE);
        return bos.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream bos, int v) {
        bos.write((v >> 24) & 0xFF);
        bos.write((v >> 16) & 0xFF);
        bos.write((v >> 8) & 0xFF);
        bos.write(v & 0xFF);
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    private void loadMarks() {
        File marks = new File(folder, MARK_FILE);
        if (!marks.isFile()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(marks));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        downloaded.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // start without marks
        }
    }

    private void saveMarks() {
        try {
            FileWriter writer = new FileWriter(new File(folder, MARK_FILE));
            try {
                for (String path : downloaded) {
                    writer.write(path + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // marks stay in memory
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    // ---------------------------------------------------------------- HTTP

    private void serveHttp(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        String range = null;
        long bodyLen = 0;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Range")) {
                    range = value;
                } else if (name.equalsIgnoreCase("Content-Length")) {
                    bodyLen = Long.parseLong(value);
                }
            }
        }
        for (long i = 0; i < bodyLen; i++) {
            if (in.read() < 0) {
                break;
            }
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        File f = fileOf(path);
        if (f == null || !f.isFile()) {
            out.write(("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            return;
        }
        long size = f.length();
        long start = 0;
        long end = size - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            if (se[0].length() > 0) {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && se[1].trim().length() > 0) {
                    end = Math.min(Long.parseLong(se[1].trim()), size - 1);
                }
                partial = true;
            }
        }
        long count = Math.max(0, end - start + 1);
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: application/octet-stream\r\n");
        head.append("Content-Length: ").append(count).append("\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(size)
                    .append("\r\n");
        }
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (!"HEAD".equals(method)) {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try {
                raf.seek(start);
                byte[] buf = new byte[65536];
                long left = count;
                while (left > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                bos.write(b);
            }
        }
        if (b < 0 && bos.size() == 0) {
            return null;
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static void closeQuietly(ServerSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInPocketCinemaDevice <folder> [host] [commandPort] [httpPort] [boxDir]");
            System.exit(2);
        }
        StandInPocketCinemaDevice device = new StandInPocketCinemaDevice(new File(args[0]),
                args.length > 4 ? args[4] : DEFAULT_BOX_DIR);
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int cmdPort = args.length > 2 ? Integer.parseInt(args[2]) : 9003;
        int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : -1;
        device.start(host, cmdPort, httpPort);
        System.out.println("pocket cinema stand-in on " + host + " command port " + device.getCommandPort()
                + " http port " + device.getHttpPort() + " serving " + args[0]);
        Thread.currentThread().join();
    }
}

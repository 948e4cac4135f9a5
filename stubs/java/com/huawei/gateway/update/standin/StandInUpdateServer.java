/*
 * Stand-in for the app update server (the placeholder host check-server.example in UpdateManager,
 * shell.md D5). A plain Java program on 127.0.0.1: the app reaches it when the system property
 * "mytime.update.url" is set to getCheckUrl().
 *
 * It answers from a folder holding a package file and update.properties:
 *   file=<package file name in the folder>
 *   versionCode=<int>   versionName=<text>   packageName=<text>
 *   changelog=<feature lines separated by '|'> (optional)
 * - POST /RuMate/v2/check.action: reads "versionCode" from the request JSON; when the folder's
 *   versionCode is higher it answers {"status":0,"components":[{"url":"<base>/","version":..}]},
 *   else {"status":1,"components":[]}.
 * - <base>/full/filelist.xml: one <file> (spath, dpath, size, md5, operation, packageName,
 *   versionName, versionCode) for the package.
 * - <base>/full/changelog.xml: one <language name="zh-cn"><features><feature>..</feature></features>
 *   block, the one language the app's parser keeps (it starts afresh at each <features>).
 * - GET <base>/full/<file>: the package, honouring "Range: bytes=N-" with 206.
 * Usage: java ... StandInUpdateServer <folder> [port]  (port 0 = any free port)
 */
package com.huawei.gateway.update.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInUpdateServer {
    public static final String CHECK_PATH = "/RuMate/v2/check.action";

    private static final String BASE = "/packages/";

    private static final Pattern VERSION_CODE = Pattern.compile("\"versionCode\"\\s*:\\s*\"?(-?\\d+)");

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File folder;

    private final int wantedPort;

    private HttpServer server;

    private final List<String> checkRequests = Collections.synchronizedList(new ArrayList<String>());

    public StandInUpdateServer(File folder, int port) {
        this.folder = folder;
        this.wantedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the check URL to give the app in "mytime.update.url"
     */
    public String getCheckUrl() {
        return "http://127.0.0.1:" + getPort() + CHECK_PATH + "?latest=true";
    }

    /**
     * @return where the check answer sends the app: full/filelist.xml, full/changelog.xml and
     *         full/&lt;package file&gt; are below it
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    /**
     * @return the bodies of the check requests received, oldest first
     */
    public List<String> getCheckRequests() {
        synchronized (checkRequests) {
            return new ArrayList<String>(checkRequests);
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Properties props = loadProperties();
        if (CHECK_PATH.equals(path)) {
            String request = new String(body, "UTF-8");
            checkRequests.add(request);
            Matcher m = VERSION_CODE.matcher(request);
            long asked = m.find() ? Long.parseLong(m.group(1)) : Long.MAX_VALUE;
            long have = Long.parseLong(props.getProperty("versionCode", "0").trim());
            String answer;
            if (have > asked) {
                answer = "{\"status\":0,\"components\":[{\"url\":\"" + getBaseUrl()
                        + "\",\"version\":\"" + json(props.getProperty("versionName", "")) + "\"}]}";
            } else {
                answer = "{\"status\":1,\"components\":[]}";
            }
            send(exchange, 200, "text/json;charset=utf-8", answer.getBytes("UTF-8"));
            return;
        }
        String file = props.getProperty("file", "");
        File pkg = new File(folder, file);
        if ((BASE + "full/filelist.xml").equals(path)) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n<file>"
                    + "<spath>" + xml(file) + "</spath>"
                    + "<dpath>" + xml(file) + "</dpath>"
                    + "<size>" + pkg.length() + "</size>"
                    + "<md5>" + md5(pkg) + "</md5>"
                    + "<operation>install</operation>"
                    + "<packageName>" + xml(props.getProperty("packageName", "")) + "</packageName>"
                    + "<versionName>" + xml(props.getProperty("versionName", "")) + "</versionName>"
                    + "<versionCode>" + xml(props.getProperty("versionCode", "")) + "</versionCode>"
                    + "</file>\n</root>\n";
            send(exchange, 200, "text/xml;charset=utf-8", xml.getBytes("UTF-8"));
        } else if ((BASE + "full/changelog.xml").equals(path)) {
            StringBuilder features = new StringBuilder("<features>");
            for (String line : props.getProperty("changelog", props.getProperty("versionName", "")).split("\\|")) {
                features.append("<feature>").append(xml(line.trim())).append("</feature>");
            }
            features.append("</features>");
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<changelog>"
                    + "<language name=\"zh-cn\">" + features + "</language></changelog>\n";
            send(exchange, 200, "text/xml;charset=utf-8", xml.getBytes("UTF-8"));
        } else if (file.length() > 0 && (BASE + "full/" + file).equals(path) && pkg.isFile()) {
            sendPackage(exchange, pkg);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private void sendPackage(HttpExchange exchange, File pkg) throws IOException {
        long length = pkg.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.find()) {
                from = Long.parseLong(m.group(1));
            }
        }
        if (from > length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - from);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        RandomAccessFile in = new RandomAccessFile(pkg, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(from);
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private Properties loadProperties() throws IOException {
        Properties props = new Properties();
        File file = new File(folder, "update.properties");
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        return props;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String md5(File file) throws Exception {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInUpdateServer <folder> [port]");
            System.exit(2);
        }
        StandInUpdateServer server = new StandInUpdateServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("update server: -Dmytime.update.url=" + server.getCheckUrl());
    }
}

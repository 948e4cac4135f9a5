/*
 * Stand-in for the feedback server (the placeholder host feedback.example in Feedback.addFeedback,
 * shell.md D6). A plain Java program serving HTTPS on 127.0.0.1 with a self-signed key that it makes
 * at start (with the JDK's keytool) for 127.0.0.1. The app reaches it when the system properties
 * "mytime.feedback.url" = getUrl() and "mytime.feedback.cert" = getCertFile() are set (the latter
 * makes SSLSocketFactoryExecutor trust the key).
 *
 * It takes the multipart/form-data POST of /osg/feedbackAction!addQuestion.htm, stores each
 * submission in <folder>/submission-N/ (fields.properties with the form fields, one file per file
 * part, named <part name>-<k>.<extension of its filename>) and answers {"status":0,"message":"ok"},
 * or {"status":1,...} when the body has no "question".
 * Usage: java ... StandInFeedbackServer <folder> [port]  (port 0 = any free port)
 */
package com.huawei.gateway.feedback.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInFeedbackServer {
    public static final String PATH = "/osg/feedbackAction!addQuestion.htm";

    private static final char[] PASSWORD = "standin".toCharArray();

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File folder;

    private final int wantedPort;

    private HttpsServer server;

    private File certFile;

    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<Submission>());

    /**
     * One stored submission: its form fields and the files of its file parts.
     */
    public static class Submission {
        public final File dir;

        public final Map<String, String> fields;

        public final List<File> files;

        Submission(File dir, Map<String, String> fields, List<File> files) {
            this.dir = dir;
            this.fields = fields;
            this.files = files;
        }
    }

    public StandInFeedbackServer(File folder, int port) {
        this.folder = folder;
        this.wantedPort = port;
    }

    public synchronized void start() throws Exception {
        folder.mkdirs();
        File keyFile = new File(folder, "feedback-key.p12");
        if (!keyFile.isFile()) {
            makeKey(keyFile);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyFile);
        try {
            store.load(in, PASSWORD);
        } finally {
            in.close();
        }
        Certificate cert = store.getCertificate("feedback");
        certFile = new File(folder, "feedback-cert.pem");
        Writer pem = new OutputStreamWriter(new FileOutputStream(certFile), "US-ASCII");
        try {
            pem.write("-----BEGIN CERTIFICATE-----\n");
            pem.write(Base64.getMimeEncoder(64, "\n".getBytes("US-ASCII")).encodeToString(cert.getEncoded()));
            pem.write("\n-----END CERTIFICATE-----\n");
        } finally {
            pem.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "{\"status\":1,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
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
     * @return the URL to give the app in "mytime.feedback.url"
     */
    public String getUrl() {
        return "https://127.0.0.1:" + getPort() + PATH;
    }

    /**
     * @return the PEM certificate of the server's key, to give the app in "mytime.feedback.cert"
     */
    public File getCertFile() {
        return certFile;
    }

    /**
     * @return the submissions stored so far, oldest first
     */
    public List<Submission> getSubmissions() {
        synchronized (submissions) {
            return new ArrayList<Submission>(submissions);
        }
    }

    private static void makeKey(File keyFile) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "feedback", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyFile.getAbsolutePath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD), "-noprompt").redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0 || !keyFile.isFile()) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        if (!PATH.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"status\":1,\"message\":\"not found\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = BOUNDARY.matcher(type == null ? "" : type);
        byte[] body = readAll(exchange.getRequestBody());
        if (!bm.find()) {
            send(exchange, 400, "{\"status\":1,\"message\":\"not multipart\"}");
            return;
        }
        File dir;
        synchronized (submissions) {
            dir = new File(folder, "submission-" + (submissions.size() + 1));
            dir.mkdirs();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            List<File> files = new ArrayList<File>();
            parse(body, ("--" + bm.group(1)).getBytes("ISO-8859-1"), dir, fields, files);
            Properties props = new Properties();
            props.putAll(fields);
            OutputStream out = new FileOutputStream(new File(dir, "fields.properties"));
            try {
                props.store(new OutputStreamWriter(out, "UTF-8"), "feedback submission");
            } finally {
                out.close();
            }
            submissions.add(new Submission(dir, fields, files));
            if (!fields.containsKey("question")) {
                send(exchange, 200, "{\"status\":1,\"message\":\"no question\"}");
                return;
            }
        }
        send(exchange, 200, "{\"status\":0,\"message\":\"ok\"}");
    }

    /**
     * Splits the body at the delimiter; each part is headers, an empty line, then its data up to
     * the CRLF before the next delimiter.
     */
    private static void parse(byte[] body, byte[] delimiter, File dir, Map<String, String> fields, List<File> files)
            throws IOException {
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2 >= dataStart ? next - 2 : dataStart;
            Matcher name = NAME.matcher(headers);
            String partName = name.find() ? name.group(1) : "part";
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) {
                String original = filename.group(1);
                int dot = original.lastIndexOf('.');
                String ext = dot >= 0 && dot > original.lastIndexOf('/') ? original.substring(dot) : "";
                File file = new File(dir, partName.replaceAll("[^A-Za-z0-9_]", "_") + "-" + (files.size() + 1) + ext);
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(body, dataStart, dataEnd - dataStart);
                } finally {
                    out.close();
                }
                files.add(file);
            } else {
                fields.put(partName, new String(body, dataStart, dataEnd - dataStart, "UTF-8"));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] data = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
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

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInFeedbackServer <folder> [port]");
            System.exit(2);
        }
        StandInFeedbackServer server = new StandInFeedbackServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("feedback server: -Dmytime.feedback.url=" + server.getUrl()
                + " -Dmytime.feedback.cert=" + server.getCertFile());
    }
}

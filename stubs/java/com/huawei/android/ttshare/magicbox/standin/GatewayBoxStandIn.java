/*
 * Stand-in for the home gateway ("ATP" web API) and its disk box ("magic box"), written from the
 * app's callers (DeviceFinderByATP, CheckUserLegalityByATP, CheckSNByATP, Command/M660XmlParser,
 * DownLoadFileUtil, FileUpLoadUtil, the image loaders). One program, on this machine:
 *  - HTTP (one port): the gateway API /api/system/guide, /api/system/deviceinfo,
 *    /api/system/user_login (CSRF step, then admin + Base64(SHA-256(password))), and the box's
 *    web server: files under /mnt/sda1/... (GET/POST/HEAD, Range), thumbnails under
 *    /mnt/sda1/.thumbs/..., the backup list XML /mnt/sda1/.backup/<user>_history.xml and uploads
 *    (multipart POST) to /mnt/.lighttpd/accept.php.
 *  - TCP: the box's command server (request FF len:2 payload FE; reply FF L:4 seq:4 cmd:1
 *    status:2 body FE), commands 1-5, 10-15, 17, 18, 21, 25, 26.
 * State is real: the disk is the folder it is given (/mnt/sda1 = that folder; media listed by the
 * files' modification dates, UTC; songs and videos with the duration in ms of their
 * "<file>.properties" side file), users and their sessions are kept in the folder's .box_users
 * file, uploads add files, deletes remove them.
 * The guide answers "<host>:<httpPort>/24" (":<httpPort>" left out on port 80), so the app finds
 * the web server on the stand-in's port; the app's command link takes its port from the system
 * property magicbox.tcp.port (default 9001) and the gateway's from magicbox.atp.port (default 80).
 *
 * Start: java ...GatewayBoxStandIn <folder> [httpPort=80] [tcpPort=9001] [adminPassword=admin]
 */
package com.huawei.android.ttshare.magicbox.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayBoxStandIn
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** The box path the folder is served under. */
    public static final String DISK = "/mnt/sda1";
    private static final String THUMBS = DISK + "/.thumbs";
    private static final String BACKUP = DISK + "/.backup/";
    private static final String PUBLIC = "ALLUSERPUBLICFOLDER";
    private static final String USERS_FILE = ".box_users";

    private static final String[] PHOTO = {"jpg", "jpeg", "png", "gif", "bmp"};
    private static final String[] AUDIO = {"mp3", "wav", "aac", "m4a", "flac", "ogg", "wma", "amr"};
    private static final String[] VIDEO = {"mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "ts", "m4v", "rmvb"};

    private final File mRoot;
    private final String mHost;
    private final String mAdminPassword;
    private ServerSocket mHttp;
    private ServerSocket mTcp;
    private volatile boolean mRunning;

    private final List<String> mUsers = new ArrayList<String>();
    private final Map<String, String> mSessions = new LinkedHashMap<String, String>();
    private int mNextUid = 1000;
    private volatile int mDiskStatus = 122;
    private volatile boolean mHasDisk = true;
    private volatile boolean mGuideDone = true;
    private volatile String mSerial = "SN0000000001";
    private String mCsrfParam;
    private String mCsrfToken;
    private final List<String> mCommandLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> mConnections = Collections.synchronizedList(new ArrayList<Socket>());

    public GatewayBoxStandIn(File root, String adminPassword)
    {
        mRoot = root;
        mHost = "127.0.0.1";
        mAdminPassword = adminPassword;
        mRoot.mkdirs();
        loadUsers();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("usage: GatewayBoxStandIn <folder> [httpPort=80] [tcpPort=9001] [adminPassword=admin]");
            System.exit(2);
        }
        GatewayBoxStandIn box = new GatewayBoxStandIn(new File(args[0]), args.length > 3 ? args[3] : "admin");
        box.start(args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? Integer.parseInt(args[2]) : 9001);
        System.out.println("gateway/box stand-in: http " + box.getHttpPort() + ", commands " + box.getTcpPort()
                + ", disk " + box.mRoot.getAbsolutePath());
    }

    /** Port 0 picks a free port. */
    public void start(int httpPort, int tcpPort) throws IOException
    {
        InetAddress address = InetAddress.getByName(mHost);
        mHttp = new ServerSocket();
        mHttp.setReuseAddress(true);
        mHttp.bind(new InetSocketAddress(address, httpPort));
        Thread httpAccept = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (mRunning)
                {
                    try
                    {
                        final Socket socket = mHttp.accept();
                        Thread t = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                serveHttp(socket);
                            }
                        }, "standin-http-conn");
                        t.setDaemon(true);
                        t.start();
                    }
                    catch (IOException e)
                    {
                        // closed
                    }
                }
            }
        }, "standin-http-accept");
        httpAccept.setDaemon(true);
        mTcp = new ServerSocket();
        mTcp.setReuseAddress(true);
        mTcp.bind(new InetSocketAddress(address, tcpPort));
        mRunning = true;
        httpAccept.start();
        Thread accept = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (mRunning)
                {
                    try
                    {
                        final Socket socket = mTcp.accept();
                        mConnections.add(socket);
                        Thread t = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                serveCommands(socket);
                            }
                        }, "standin-box-conn");
                        t.setDaemon(true);
                        t.start();
                    }
                    catch (IOException e)
                    {
                        // closed
                    }
                }
            }
        }, "standin-box-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop()
    {
        mRunning = false;
        try
        {
            if (mHttp != null)
            {
                mHttp.close();
            }
            if (mTcp != null)
            {
                mTcp.close();
            }
            synchronized (mConnections)
            {
                for (Socket socket : mConnections)
                {
                    socket.close();
                }
                mConnections.clear();
            }
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    public int getHttpPort()
    {
        return mHttp.getLocalPort();
    }

    public int getTcpPort()
    {
        return mTcp.getLocalPort();
    }

    public String getHost()
    {
        return mHost;
    }

    public File getRoot()
    {
        return mRoot;
    }

    /** 122 formatted, 123 unformatted, 124 formatting, 125 other. */
    public void setDiskStatus(int status)
    {
        mDiskStatus = status;
    }

    public void setHasDisk(boolean hasDisk)
    {
        mHasDisk = hasDisk;
    }

    public void setGuideDone(boolean done)
    {
        mGuideDone = done;
    }

    public void setSerialNumber(String serial)
    {
        mSerial = serial;
    }

    public synchronized List<String> getUsers()
    {
        return new ArrayList<String>(mUsers);
    }

    public synchronized void addUser(String name)
    {
        if (!mUsers.contains(name))
        {
            mUsers.add(name);
            saveUsers();
        }
    }

    /** Payloads of the commands received, in order ("seq#cmd#..."). */
    public List<String> getCommandLog()
    {
        synchronized (mCommandLog)
        {
            return new ArrayList<String>(mCommandLog);
        }
    }

    // ---------------------------------------------------------------- gateway and web server

    /** One request per connection (answered with "Connection: close"). */
    private void serveHttp(Socket socket)
    {
        try
        {
            Exchange exchange = Exchange.read(socket);
            if (exchange != null)
            {
                try
                {
                    handleHttp(exchange);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                    if (!exchange.mSent)
                    {
                        send(exchange, 500, "text/plain", "error".getBytes(UTF8));
                    }
                }
                exchange.mOut.flush();
            }
        }
        catch (IOException e)
        {
            // connection dropped
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    /** A parsed request and its response, written with the header names exactly as given. */
    static class Exchange
    {
        String mMethod;
        String mPath;
        final Map<String, String> mHeaders = new HashMap<String, String>();
        byte[] mBody;
        final List<String[]> mResponseHeaders = new ArrayList<String[]>();
        OutputStream mOut;
        boolean mSent;

        static Exchange read(Socket socket) throws IOException
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0)
            {
                return null;
            }
            Exchange exchange = new Exchange();
            String[] parts = requestLine.split(" ");
            exchange.mMethod = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int query = target.indexOf('?');
            String rawPath = query >= 0 ? target.substring(0, query) : target;
            try
            {
                exchange.mPath = new URI(rawPath).getPath();
            }
            catch (Exception e)
            {
                exchange.mPath = rawPath;
            }
            String line;
            while ((line = readLine(in)) != null && line.length() > 0)
            {
                int colon = line.indexOf(':');
                if (colon > 0)
                {
                    exchange.mHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            // Only a body announced by Content-Length is read, so a request sent with
            // Transfer-Encoding: chunked gets an empty mBody here, whereas an HTTP/1.1 server must
            // decode a chunked body.
            int length = 0;
            String contentLength = exchange.header("Content-Length");
            if (contentLength != null)
            {
                length = Integer.parseInt(contentLength);
            }
            exchange.mBody = new byte[length];
            new DataInputStream(in).readFully(exchange.mBody);
            exchange.mOut = socket.getOutputStream();
            return exchange;
        }

        private static String readLine(InputStream in) throws IOException
        {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1)
            {
                if (c == '\n')
                {
                    break;
                }
                if (c != '\r')
                {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0)
            {
                return null;
            }
            return new String(line.toByteArray(), UTF8);
        }

        String header(String name)
        {
            return mHeaders.get(name.toLowerCase(Locale.US));
        }

        void addHeader(String name, String value)
        {
            mResponseHeaders.add(new String[] {name, value});
        }

        /** length < 0: no body (Content-Length 0 unless already given). */
        void sendResponseHeaders(int code, long length) throws IOException
        {
            // The reason phrase is "Status" for every code except 200, 206 and 404, so 400, 416
            // and 500 go out as, for example, "HTTP/1.1 416 Status", where standard HTTP uses
            // phrases such as "Range Not Satisfiable".
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(' ')
                    .append(code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found" : "Status")
                    .append("\r\n");
            boolean hasLength = false;
            for (String[] h : mResponseHeaders)
            {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
                hasLength |= h[0].equalsIgnoreCase("Content-Length");
            }
            if (!hasLength)
            {
                sb.append("Content-Length: ").append(Math.max(0, length)).append("\r\n");
            }
            sb.append("Connection: close\r\n\r\n");
            mOut.write(sb.toString().getBytes(UTF8));
            mSent = true;
        }
    }

    private void handleHttp(Exchange exchange) throws IOException
    {
        String method = exchange.mMethod;
        String path = exchange.mPath;
        byte[] body = exchange.mBody;
        if (path.equals("/api/system/guide"))
        {
            int port = getHttpPort();
            String ip = mHost + (port == 80 ? "" : ":" + port) + "/24";
            send(exchange, 200, "application/json", ("{\"guide\":" + mGuideDone + ",\"ipaddress\":\"" + ip + "\"}").getBytes(UTF8));
        }
        else if (path.equals("/api/system/deviceinfo"))
        {
            send(exchange, 200, "application/json", ("{\"SerialNumber\":\"" + mSerial + "\"}").getBytes(UTF8));
        }
        else if (path.equals("/api/system/user_login") && method.equals("POST"))
        {
            userLogin(exchange, new String(body, UTF8));
        }
        else if (path.equals("/mnt/.lighttpd/accept.php") && method.equals("POST"))
        {
            String type = exchange.header("Content-Type");
            boolean ok = type != null && saveUpload(type, body);
            send(exchange, ok ? 200 : 400, "text/plain", (ok ? "ok" : "bad upload").getBytes(UTF8));
        }
        else if (path.startsWith(BACKUP) && path.endsWith("_history.xml"))
        {
            String user = path.substring(BACKUP.length(), path.length() - "_history.xml".length());
            send(exchange, 200, "text/xml", backupHistory(user).getBytes(UTF8));
        }
        else if (path.startsWith(THUMBS + "/"))
        {
            File thumb = thumbnailOf(toFile(DISK + path.substring(THUMBS.length())));
            sendFile(exchange, thumb);
        }
        else if (path.startsWith(DISK + "/"))
        {
            sendFile(exchange, toFile(path));
        }
        else
        {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
        }
    }

    private synchronized void userLogin(Exchange exchange, String json) throws IOException
    {
        String param = jsonValue(json, "csrf_param");
        String token = jsonValue(json, "csrf_token");
        if (param == null || param.length() == 0)
        {
            mCsrfParam = UUID.randomUUID().toString().replace("-", "");
            mCsrfToken = UUID.randomUUID().toString().replace("-", "");
            exchange.addHeader("Set-Cookie", "SessionID=" + UUID.randomUUID() + "; path=/");
            send(exchange, 200, "application/json",
                    ("{\"csrf_param\":\"" + mCsrfParam + "\",\"csrf_token\":\"" + mCsrfToken + "\"}").getBytes(UTF8));
            return;
        }
        String result;
        if (!param.equals(mCsrfParam) || !token.equals(mCsrfToken))
        {
            result = "csrf_err";
        }
        else if ("admin".equals(jsonValue(json, "UserName"))
                && sha256Base64(mAdminPassword).equals(jsonValue(json, "Password")))
        {
            result = "ok";
        }
        else
        {
            result = "user_pass_err";
        }
        mCsrfParam = null;
        mCsrfToken = null;
        send(exchange, 200, "application/json", ("{\"errorCategory\":\"" + result + "\"}").getBytes(UTF8));
    }

    private static String jsonValue(String json, String key)
    {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    static String sha256Base64(String text)
    {
        try
        {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private boolean saveUpload(String contentType, byte[] body) throws IOException
    {
        int b = contentType.indexOf("boundary=");
        if (b < 0)
        {
            return false;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).trim()).getBytes(UTF8);
        String dir = null;
        List<String> names = new ArrayList<String>();
        List<byte[]> datas = new ArrayList<byte[]>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0)
        {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0)
            {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, UTF8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find())
            {
                names.add(fn.group(1));
                datas.add(data);
            }
            else if (head.contains("name=\"path\""))
            {
                dir = new String(data, UTF8).trim();
            }
            pos = next;
        }
        if (dir == null || names.isEmpty() || !dir.startsWith(DISK))
        {
            return false;
        }
        File target = toFile(dir);
        target.mkdirs();
        for (int i = 0; i < names.size(); i++)
        {
            String name = new File(names.get(i)).getName();
            FileOutputStream out = new FileOutputStream(new File(target, name));
            try
            {
                out.write(datas.get(i));
            }
            finally
            {
                out.close();
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The names already in the user's backup folders. */
    private String backupHistory(String user)
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><backup>");
        File userDir = new File(mRoot, "public/" + user);
        for (File f : listMedia(userDir))
        {
            sb.append("<item><_display_name>").append(xml(f.getName())).append("</_display_name><media_type>")
                    .append(mediaType(f)).append("</media_type></item>");
        }
        return sb.append("</backup>").toString();
    }

    /** A photo is its own thumbnail; other media use an image of the same base name beside them. */
    private File thumbnailOf(File media)
    {
        if (mediaType(media) == 1)
        {
            return media;
        }
        String name = media.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (String ext : PHOTO)
        {
            File cover = new File(media.getParentFile(), base + "." + ext);
            if (cover.isFile())
            {
                return cover;
            }
        }
        return null;
    }

    private void sendFile(Exchange exchange, File file) throws IOException
    {
        if (file == null || !file.isFile())
        {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = exchange.header("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes="))
        {
            String[] fromTo = range.substring(6).split("-", -1);
            try
            {
                from = Long.parseLong(fromTo[0].trim());
                if (fromTo.length > 1 && fromTo[1].trim().length() > 0)
                {
                    to = Math.min(to, Long.parseLong(fromTo[1].trim()));
                }
                partial = true;
            }
            catch (NumberFormatException e)
            {
                from = 0;
            }
        }
        if (from > to && length > 0)
        {
            exchange.addHeader("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        long count = Math.max(0, to - from + 1);
        exchange.addHeader("Content-Type", contentType(file));
        exchange.addHeader("Accept-Ranges", "bytes");
        if (partial)
        {
            exchange.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        if (exchange.mMethod.equals("HEAD"))
        {
            exchange.addHeader("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(partial ? 206 : 200, -1);
            return;
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        if (count == 0)
        {
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        OutputStream out = exchange.mOut;
        try
        {
            raf.seek(from);
            byte[] buffer = new byte[8192];
            long left = count;
            while (left > 0)
            {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0)
                {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
        finally
        {
            raf.close();
        }
    }

    private static String contentType(File file)
    {
        switch (mediaType(file))
        {
            case 1:
                return "image/" + ext(file).replace("jpg", "jpeg");
            case 2:
                return "audio/" + ext(file);
            case 3:
                return "video/" + ext(file);
            default:
                return file.getName().endsWith(".xml") ? "text/xml" : "application/octet-stream";
        }
    }

    private static void send(Exchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.addHeader("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            exchange.mOut.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    /** /mnt/sda1/a/b.jpg -> <root>/a/b.jpg; null when outside the disk. */
    private File toFile(String boxPath)
    {
        if (boxPath == null || !boxPath.startsWith(DISK))
        {
            return null;
        }
        String rel = boxPath.substring(DISK.length());
        if (rel.contains(".."))
        {
            return null;
        }
        return rel.length() == 0 ? mRoot : new File(mRoot, rel);
    }

    private String toBoxPath(File file)
    {
        String rel = file.getAbsolutePath().substring(mRoot.getAbsolutePath().length()).replace(File.separatorChar, '/');
        return DISK + rel;
    }

    // ---------------------------------------------------------------- command server

    private void serveCommands(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (mRunning)
            {
                int head = in.read();
                if (head < 0)
                {
                    break;
                }
                if ((byte) head != (byte) 0xFF)
                {
                    continue;
                }
                int len = in.readUnsignedShort();
                byte[] payload = new byte[len];
                in.readFully(payload);
                if ((byte) in.read() != (byte) 0xFE)
                {
                    continue;
                }
                String text = new String(payload, UTF8);
                mCommandLog.add(text);
                String[] parts = text.split("#", -1);
                int seq;
                int cmd;
                try
                {
                    seq = Integer.parseInt(parts[0]);
                    cmd = Integer.parseInt(parts[1]);
                }
                catch (RuntimeException e)
                {
                    continue;
                }
                StringBuilder body = new StringBuilder();
                int status;
                try
                {
                    status = command(cmd, text, parts, body);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                    status = 120;
                    body.setLength(0);
                }
                byte[] reply = frame(seq, cmd, status, body.length() == 0 ? "" : "<root>" + body + "</root>");
                synchronized (out)
                {
                    out.write(reply);
                    out.flush();
                }
            }
        }
        catch (IOException e)
        {
            // connection closed
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    static byte[] frame(int seq, int cmd, int status, String body)
    {
        byte[] data = body.getBytes(UTF8);
        int l = 7 + data.length;
        byte[] out = new byte[13 + data.length];
        out[0] = (byte) 0xFF;
        for (int i = 0; i < 4; i++)
        {
            out[1 + i] = (byte) (l >> (8 * (3 - i)));
            out[5 + i] = (byte) (seq >> (8 * (3 - i)));
        }
        out[9] = (byte) cmd;
        out[10] = (byte) (status >> 8);
        out[11] = (byte) status;
        System.arraycopy(data, 0, out, 12, data.length);
        out[out.length - 1] = (byte) 0xFE;
        return out;
    }

    /** Runs one command; returns the status and appends the reply's XML to body. */
    private synchronized int command(int cmd, String text, String[] p, StringBuilder body)
    {
        switch (cmd)
        {
            case 1:
                if (!mHasDisk)
                {
                    return 109;
                }
                body.append("<harddisk_status>").append(mDiskStatus).append("</harddisk_status>");
                return 100;
            case 2:
                for (String user : mUsers)
                {
                    body.append("<username>").append(xml(user)).append("</username>");
                }
                return 100;
            case 3:
            {
                // seq#3#1111#<name>#123456#123456#
                if (!mHasDisk)
                {
                    return 109;
                }
                String name = p.length > 3 ? p[3] : "";
                if (name.length() == 0)
                {
                    return 104;
                }
                if (mUsers.contains(name))
                {
                    return 110;
                }
                mUsers.add(name);
                saveUsers();
                return 100;
            }
            case 4:
            {
                // seq#4#<name>#123456#12111111#
                if (!mHasDisk)
                {
                    return 109;
                }
                String name = p.length > 2 ? p[2] : "";
                if (!mUsers.contains(name))
                {
                    return 106;
                }
                String uid = String.valueOf(mNextUid++);
                mSessions.put(uid, name);
                body.append("<uid>").append(uid).append("</uid>");
                return 100;
            }
            case 26:
                formatDisk(mRoot);
                mUsers.clear();
                mSessions.clear();
                saveUsers();
                mDiskStatus = 122;
                return 100;
            default:
                break;
        }
        String uid = p.length > 2 ? p[2] : null;
        String user = mSessions.get(uid);
        if (user == null)
        {
            return 105;
        }
        switch (cmd)
        {
            case 5:
                mSessions.remove(uid);
                return 100;
            case 10:
            case 11:
            case 12:
            {
                // seq#10#uid#<user>#<type>#<B>
                int type = cmd - 9;
                int browse = p.length > 5 && p[5].length() > 0 ? Integer.parseInt(p[5]) : 1;
                int keyLength = browse == 3 ? 4 : browse == 2 ? 7 : 10;
                String tag = browse == 3 ? "year" : browse == 2 ? "month" : "date";
                Map<String, List<File>> folders = new LinkedHashMap<String, List<File>>();
                for (File f : view(p[3], type))
                {
                    String key = date(f).substring(0, keyLength);
                    if (!folders.containsKey(key))
                    {
                        folders.put(key, new ArrayList<File>());
                    }
                    folders.get(key).add(f);
                }
                for (Map.Entry<String, List<File>> e : folders.entrySet())
                {
                    body.append("<item><").append(tag).append('>').append(e.getKey()).append("</").append(tag)
                            .append("><count>").append(e.getValue().size()).append("</count><thumb>")
                            .append(xml(thumbPath(e.getValue().get(0)))).append("</thumb></item>");
                }
                return 100;
            }
            case 13:
            {
                // seq#13#uid#<user>#<B>#[T:f:t][T:f:t]...
                List<File> photos = view(p[3], 1);
                String params = text.substring(nthIndex(text, '#', 5) + 1);
                Matcher m = Pattern.compile("\\[([^:\\]]*):(\\d+):(\\d+)\\]").matcher(params);
                while (m.find())
                {
                    String title = m.group(1);
                    List<File> inFolder = new ArrayList<File>();
                    for (File f : photos)
                    {
                        if (date(f).startsWith(title))
                        {
                            inFolder.add(f);
                        }
                    }
                    int from = Integer.parseInt(m.group(2));
                    int to = Math.min(Integer.parseInt(m.group(3)), inFolder.size());
                    for (int i = from; i <= to; i++)
                    {
                        File f = inFolder.get(i - 1);
                        body.append("<item><_data>").append(xml(toBoxPath(f))).append("</_data><thumb>")
                                .append(xml(thumbPath(f))).append("</thumb><date>").append(xml(title))
                                .append("</date><orientation>0</orientation></item>");
                    }
                }
                return 100;
            }
            case 14:
            case 15:
            {
                // seq#14#uid#<user>#2#<b>#<e>
                int type = cmd == 14 ? 2 : 3;
                List<File> media = view(p[3], type);
                int from = Integer.parseInt(p[5]);
                int to = Math.min(Integer.parseInt(p[6]), media.size());
                for (int i = Math.max(1, from); i <= to; i++)
                {
                    File f = media.get(i - 1);
                    body.append("<item><_data>").append(xml(toBoxPath(f))).append("</_data><thumb>")
                            .append(xml(thumbPath(f))).append("</thumb>");
                    if (type == 2)
                    {
                        body.append("<artist></artist><album>").append(xml(f.getParentFile().getName())).append("</album>");
                    }
                    body.append("<duration>").append(duration(f)).append("</duration><date>").append(date(f).substring(0, 10)).append("</date></item>");
                }
                return 100;
            }
            case 17:
            case 18:
            {
                String home = DISK + "/public/" + user;
                body.append("<image_upload>").append(xml(home + "/Photos")).append("</image_upload>")
                        .append("<audio_upload>").append(xml(home + "/Music")).append("</audio_upload>")
                        .append("<video_upload>").append(xml(home + "/Videos")).append("</video_upload>")
                        .append("<backup_history>").append(xml(BACKUP + user + "_history.xml")).append("</backup_history>");
                return 100;
            }
            case 21:
            {
                // seq#21#uid#<user>#[path with '#', '[' and ']' escaped by '|']...
                String params = text.substring(nthIndex(text, '#', 4) + 1);
                boolean deleted = false;
                for (String path : splitEscaped(params))
                {
                    File f = toFile(path);
                    if (f != null && f.isFile() && f.delete())
                    {
                        deleted = true;
                    }
                }
                return deleted ? 100 : 101;
            }
            case 25:
            {
                // seq#25#uid#<0|1 delete files>#<name>
                String name = p.length > 4 ? p[4] : "";
                if (!mUsers.remove(name))
                {
                    return 106;
                }
                saveUsers();
                for (java.util.Iterator<Map.Entry<String, String>> it = mSessions.entrySet().iterator(); it.hasNext();)
                {
                    if (it.next().getValue().equals(name))
                    {
                        it.remove();
                    }
                }
                if ("1".equals(p[3]))
                {
                    formatDisk(new File(mRoot, "public/" + name));
                }
                return 100;
            }
            default:
                return 120;
        }
    }

    private static int nthIndex(String text, char c, int n)
    {
        int index = -1;
        for (int i = 0; i < n; i++)
        {
            index = text.indexOf(c, index + 1);
            if (index < 0)
            {
                return text.length() - 1;
            }
        }
        return index;
    }

    /** "[a|#b][c]" -> "a#b", "c" */
    private static List<String> splitEscaped(String params)
    {
        List<String> out = new ArrayList<String>();
        StringBuilder current = null;
        for (int i = 0; i < params.length(); i++)
        {
            char c = params.charAt(i);
            if (c == '|' && i + 1 < params.length() && "#[]".indexOf(params.charAt(i + 1)) >= 0)
            {
                if (current != null)
                {
                    current.append(params.charAt(i + 1));
                }
                i++;
            }
            else if (c == '[' && current == null)
            {
                current = new StringBuilder();
            }
            else if (c == ']' && current != null)
            {
                out.add(current.toString());
                current = null;
            }
            else if (current != null)
            {
                current.append(c);
            }
        }
        return out;
    }

    private void formatDisk(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File f : files)
        {
            if (f.isDirectory())
            {
                formatDisk(f);
            }
            if (!(dir.equals(mRoot) && f.getName().equals(USERS_FILE)))
            {
                f.delete();
            }
        }
    }

    /** Media of one type seen by "ALLUSERPUBLICFOLDER" (the whole disk) or "ALLUSERPUBLICFOLDER<user>" (that user's folder), newest first. */
    private List<File> view(String who, int type)
    {
        File dir = mRoot;
        if (who != null && who.startsWith(PUBLIC) && who.length() > PUBLIC.length())
        {
            dir = new File(mRoot, "public/" + who.substring(PUBLIC.length()));
        }
        List<File> out = new ArrayList<File>();
        for (File f : listMedia(dir))
        {
            if (mediaType(f) == type)
            {
                out.add(f);
            }
        }
        return out;
    }

    private List<File> listMedia(File dir)
    {
        List<File> out = new ArrayList<File>();
        collect(dir, out);
        Collections.sort(out, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                int byDate = date(b).compareTo(date(a));
                if (byDate != 0)
                {
                    return byDate;
                }
                return a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        return out;
    }

    private static void collect(File dir, List<File> out)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File f : files)
        {
            if (f.getName().startsWith("."))
            {
                continue;
            }
            if (f.isDirectory())
            {
                collect(f, out);
            }
            else if (mediaType(f) != 0)
            {
                out.add(f);
            }
        }
    }

    private String thumbPath(File f)
    {
        return THUMBS + toBoxPath(f).substring(DISK.length());
    }

    private static String date(File f)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(f.lastModified()));
    }

    /** A media file's length in ms, from its "<file>.properties" side file (as the media stand-ins read it), else 0. */
    private static String duration(File f)
    {
        Properties side = new Properties();
        try (InputStream in = new FileInputStream(f.getPath() + ".properties"))
        {
            side.load(in);
        }
        catch (IOException e)
        {
            // no side file: no length
        }
        return side.getProperty("duration", "0").trim();
    }

    private static String ext(File f)
    {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** 1 photo, 2 audio, 3 video (as media_type), 0 other. */
    static int mediaType(File f)
    {
        String ext = ext(f);
        for (String e : PHOTO)
        {
            if (e.equals(ext))
            {
                return 1;
            }
        }
        for (String e : AUDIO)
        {
            if (e.equals(ext))
            {
                return 2;
            }
        }
        for (String e : VIDEO)
        {
            if (e.equals(ext))
            {
                return 3;
            }
        }
        return 0;
    }

    private static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void loadUsers()
    {
        File file = new File(mRoot, USERS_FILE);
        if (!file.isFile())
        {
            return;
        }
        try
        {
            FileInputStream in = new FileInputStream(file);
            try
            {
                for (String line : new String(readAll(in), UTF8).split("\n"))
                {
                    if (line.trim().length() > 0 && !mUsers.contains(line.trim()))
                    {
                        mUsers.add(line.trim());
                    }
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void saveUsers()
    {
        StringBuilder sb = new StringBuilder();
        for (String user : mUsers)
        {
            sb.append(user).append('\n');
        }
        try
        {
            FileOutputStream out = new FileOutputStream(new File(mRoot, USERS_FILE));
            try
            {
                out.write(sb.toString().getBytes(UTF8));
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in (stubs/) for the lyrics server that ui/lyric/SearchLrc asks (box.zhangmen.baidu.com),
 * which cannot be reached from here. A small HTTP server on 127.0.0.1 answering SearchLrc's two
 * requests from the .lrc files of a folder it is given:
 *   GET /x?op=12&count=1&title=<title>$$<artist>$$$$  ->  a reply holding <lrcid>N</lrcid> for the
 *       .lrc file whose name is "<title>.lrc" or "<title> - <artist>.lrc" (or whose [ti:] tag is the
 *       title), <lrcid>0</lrcid> when there is none;
 *   GET /bdlrc/<N/100>/<N>.lrc  ->  that file's bytes.
 * Point SearchLrc at it with the system property ttshare.lyrics.server = getBaseUrl().
 * Run alone: java ...StandInLyricsServer <folder> [port].
 */
package com.huawei.android.ttshare.ui.lyric.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInLyricsServer {

    private static final int FIRST_ID = 101;

    private final File mFolder;

    private final ServerSocket mServer;

    private volatile boolean mRunning = true;

    /**
     * Listens on 127.0.0.1:port (0 = a free port) and serves the .lrc files of folder.
     */
    public StandInLyricsServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("StandInLyricsServer") {
            @Override
            public void run() {
                while (mRunning) {
                    try {
                        final Socket s = mServer.accept();
                        handle(s);
                    } catch (IOException e) {
                        // closed, or one bad connection
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mRunning = false;
        try {
            mServer.close();
        } catch (IOException e) {
        }
    }

    private List<File> lyrics() {
        File[] files = mFolder.listFiles();
        List<File> out = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".lrc")) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    private void handle(Socket s) throws IOException {
        try {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                // headers are not needed
            }
            OutputStream out = s.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                reply(out, 400, "text/plain", "bad request".getBytes("UTF-8"));
                return;
            }
            String target = parts[1];
            if (target.startsWith("/x?")) {
                reply(out, 200, "text/xml", search(target).getBytes("UTF-8"));
            } else if (target.startsWith("/bdlrc/")) {
                File f = byId(target);
                if (f == null) {
                    reply(out, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    reply(out, 200, "text/plain", read(f));
                }
            } else {
                reply(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } finally {
            s.close();
        }
    }

    private String search(String target) throws IOException {
        String title = "";
        String artist = "";
        for (String param : target.substring(3).split("&")) {
            if (param.startsWith("title=")) {
                String[] words = param.substring(6).split("\\$\\$");
                title = words.length > 0 ? URLDecoder.decode(words[0], "UTF-8").trim() : "";
                artist = words.length > 1 ? URLDecoder.decode(words[1], "UTF-8").trim() : "";
            }
        }
        int id = 0;
        List<File> files = lyrics();
        for (int i = 0; i < files.size() && id == 0; i++) {
            File f = files.get(i);
            String name = f.getName().substring(0, f.getName().length() - 4);
            if (name.equalsIgnoreCase(title) || name.equalsIgnoreCase(title + " - " + artist)
                    || new String(read(f), "UTF-8").contains("[ti:" + title + "]")) {
                id = FIRST_ID + i;
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><result><count>" + (id > 0 ? 1 : 0)
                + "</count><url><encode></encode><decode></decode><type>8</type><lrcid>" + id
                + "</lrcid><flag>1</flag></url></result>";
    }

    private File byId(String target) {
        String name = target.substring(target.lastIndexOf('/') + 1);
        if (!name.endsWith(".lrc")) {
            return null;
        }
        try {
            int id = Integer.parseInt(name.substring(0, name.length() - 4));
            if (!target.equals("/bdlrc/" + (id / 100) + "/" + id + ".lrc")) {
                return null;
            }
            List<File> files = lyrics();
            int index = id - FIRST_ID;
            return index >= 0 && index < files.size() ? files.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        StandInLyricsServer server = new StandInLyricsServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("lyrics stand-in at " + server.getBaseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }
}

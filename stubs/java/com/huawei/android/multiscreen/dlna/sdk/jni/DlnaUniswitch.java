/*
 * Stand-in (stubs/) for the maker's native DLNA SDK entry point DlnaUniswitch
 * (com.huawei.android.multiscreen.dlna.sdk.jni, a JNI singleton over a UPnP stack; not available).
 * Only the members the app calls. It plays the part of the Wi-Fi LAN as the SDK sees it:
 * stand-in renderers (DMR) and media servers (DMS) named by a setting, none by default:
 *   system property "dlna.stub.devices": entries separated by ';' or new lines, or
 *   system property "dlna.stub.file": a file holding one entry a line ('#' starts a comment).
 * An entry is "DMR|<friendly name>" or "DMS|<friendly name>|<folder>".
 * Each search (dlnaApiDmcSearchDevice) reads the setting again: new entries come up, entries that
 * are gone go down. Devices get ids 1 and up. A renderer keeps the URI set on it, its transport
 * state, a position that advances while it plays (by its own wall clock: it is another machine,
 * its time does not follow the phone's SystemClock), its volume and mute. A media server answers
 * the browse of the SDK's DMC with DIDL-Lite built from the files of its folder (an audio or video
 * item's res has its duration: what the platform retriever or the file's "<file>.properties" side
 * file, as MediaStoreStandIn reads it, says) and serves those files over HTTP (GET, HEAD, POST,
 * "Range: bytes=a-[b]") on a free port of this machine, the address in each res. What the SDK's
 * native callbacks did, this stand-in does through the app's own calls on one event thread:
 * DeviceManager, BrowseResultDao, DIDLiteHeaderManager, ListenerManager, XmlSAXParser.
 * The private URL of a phone file names the host and path the file would be served at; no
 * stand-in renderer fetches it, and nothing serves it.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.protocol.DIDLiteHeaderManager;
import com.huawei.android.ttshare.xml.ParseResult;
import com.huawei.android.ttshare.xml.XmlSAXParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaUniswitch {

    public static final String PROP_DEVICES = "dlna.stub.devices";

    public static final String PROP_FILE = "dlna.stub.file";

    public static final String DIDL_HEADER = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    /** UPnP error codes the renderer answers with. */
    private static final int ERR_TRANSITION_NOT_AVAILABLE = 701;
    private static final int ERR_NO_DEVICE = 404;
    private static final int ERR_BAD_ARGS = 402;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** serves the folders of the media servers, started with the first browse */
    private HttpServer mediaServer;

    private static DlnaUniswitch instance;

    private boolean stackUp;

    private boolean searchPending;

    private String deviceName;

    private boolean shareEnabled;

    private final Set<String> sharedPaths = new TreeSet<String>();

    private int nextId = 1;

    private final Map<String, Integer> idByUdn = new HashMap<String, Integer>();

    /** devices on the LAN now, by id */
    private final Map<Integer, StubDevice> online = new LinkedHashMap<Integer, StubDevice>();

    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DlnaStubEvents");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized DlnaUniswitch getInstance() {
        if (instance == null) {
            instance = new DlnaUniswitch();
        }
        return instance;
    }

    // ---------------------------------------------------------------- stack

    public void dlnaApiSetLogLevel(int level) {
    }

    public void dlnaApiSetDeviceName(String name) {
        deviceName = name;
    }

    public void dlnaApiSetProductType(int type) {
    }

    public void dlnaApiSetDmcAutoBrowseDisable(int disable) {
    }

    public void dlnaApiSetConfig(int key, int value) {
    }

    /** A UPnP stack sends one M-SEARCH when it starts, so the devices on the LAN show at once. */
    public synchronized int dlnaApiStackInit(int mode, String dbDir) {
        stackUp = true;
        dlnaApiDmcSearchDevice();
        return 0;
    }

    /**
     * The app clears its own device lists after this (DeviceManager.clearAllDevice).
     */
    public synchronized void dlnaApiStackDestroy() {
        stackUp = false;
        online.clear();
        shareEnabled = false;
        sharedPaths.clear();
    }

    public synchronized String getDeviceName() {
        return deviceName;
    }

    // ---------------------------------------------------------------- discovery

    /**
     * An M-SEARCH: the answers (device up / down, browse of new servers) arrive on the event
     * thread. A search asked for while one is still waiting to run is the same search.
     */
    public void dlnaApiDmcSearchDevice() {
        synchronized (this) {
            if (!stackUp || searchPending) {
                return;
            }
            searchPending = true;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DlnaUniswitch.this) {
                    searchPending = false;
                }
                search();
            }
        });
    }

    private void search() {
        List<StubDevice> found = readSetting();
        List<StubDevice> added = new ArrayList<StubDevice>();
        List<StubDevice> gone = new ArrayList<StubDevice>();
        synchronized (this) {
            if (!stackUp) {
                return;
            }
            Map<Integer, StubDevice> seen = new HashMap<Integer, StubDevice>();
            for (StubDevice d : found) {
                Integer id = idByUdn.get(d.udn);
                if (id == null) {
                    id = nextId++;
                    idByUdn.put(d.udn, id);
                }
                d.id = id;
                seen.put(id, d);
                if (!online.containsKey(id)) {
                    online.put(id, d);
                    added.add(d);
                }
            }
            for (StubDevice d : new ArrayList<StubDevice>(online.values())) {
                if (!seen.containsKey(d.id)) {
                    online.remove(d.id);
                    gone.add(d);
                }
            }
        }
        for (StubDevice d : gone) {
            Device dev = DeviceManager.getInstance().getDeviceMap().get(d.id);
            DeviceManager.getInstance().removeDevice(d.id);
            BrowseResultDao.getIntance().deleteDeviceData(d.id);
            DIDLiteHeaderManager.getInstance().removeDeviceDIDLLiteHeader(d.id);
            ListenerManager.getInstance().nofityDeviceDown(dev != null ? dev : toDevice(d));
        }
        for (StubDevice d : added) {
            Device dev = toDevice(d);
            DeviceManager.getInstance().addDevice(d.id, dev);
            BrowseResultDao.getIntance().insertDevice(d.id, d.name, d.isServer() ? 1 : 2);
            DIDLiteHeaderManager.getInstance().setDeviceDIDLLiteHeader(d.id, DIDL_HEADER);
            ListenerManager.getInstance().nofityDeviceAdd(dev);
            if (d.isServer()) {
                browse(d);
            }
        }
    }

    private Device toDevice(StubDevice d) {
        Device dev = new Device(d.udn, d.name);
        dev.setDeviceID(d.id);
        dev.setDeviceType(d.type);
        dev.setRunning(true);
        dev.setDeviceDlnaType(d.isServer() ? Device.DeviceDLNAType.PC : Device.DeviceDLNAType.STB);
        return dev;
    }

    private List<StubDevice> readSetting() {
        String text = System.getProperty(PROP_DEVICES);
        if (text == null) {
            String file = System.getProperty(PROP_FILE);
            if (file != null) {
                text = readFile(new File(file));
            }
        }
        List<StubDevice> list = new ArrayList<StubDevice>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        for (String entry : text.split("[;\\n]")) {
            entry = entry.trim();
            if (entry.length() == 0 || entry.startsWith("#")) {
                continue;
            }
            String[] f = entry.split("\\|");
            String type = f[0].trim().toUpperCase(Locale.US);
            if (f.length < 2 || !("DMR".equals(type) || "DMS".equals(type))) {
                continue;
            }
            StubDevice d = new StubDevice();
            d.type = type;
            d.name = f[1].trim();
            d.udn = "uuid:dlna-stub-" + type.toLowerCase(Locale.US) + "-" + d.name.replaceAll("[^A-Za-z0-9]", "_");
            if (d.isServer()) {
                if (f.length < 3) {
                    continue;
                }
                d.folder = new File(f[2].trim());
            }
            list.add(d);
        }
        return list;
    }

    private static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- media server

    /**
     * Browses every container of the server, root first, and hands each DIDL-Lite answer to the
     * app as the SDK's browse callback did.
     */
    private void browse(StubDevice d) {
        List<File> dirs = new ArrayList<File>();
        dirs.add(d.folder);
        for (int i = 0; i < dirs.size(); i++) {
            File dir = dirs.get(i);
            String didl = buildDidl(d, dir, dirs);
            ParseResult result = XmlSAXParser.parseXML(didl, d.id);
            BrowseResultDao.getIntance().insertData(result);
            if (result != null) {
                ListenerManager.getInstance().notifyBrowseResponseListeners(d.id, i == 0, result.getEvent());
            }
        }
    }

    /**
     * The DIDL-Lite answer of BrowseDirectChildren on one folder. Sub-folders are appended to
     * dirs.
     */
    String buildDidl(StubDevice d, File dir, List<File> dirs) {
        StringBuilder sb = new StringBuilder(DIDL_HEADER);
        String parentId = objectId(d, dir);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            for (File f : files) {
                if (f.isDirectory()) {
                    dirs.add(f);
                    sb.append("<container id=\"").append(esc(objectId(d, f))).append("\" parentID=\"")
                            .append(esc(parentId)).append("\" restricted=\"1\"><dc:title>").append(esc(f.getName()))
                            .append("</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>");
                    continue;
                }
                String mime = mimeOf(f.getName());
                if (mime == null) {
                    continue;
                }
                String upnpClass = mime.startsWith("image") ? "object.item.imageItem.photo"
                        : mime.startsWith("audio") ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                sb.append("<item id=\"").append(esc(objectId(d, f))).append("\" parentID=\"").append(esc(parentId))
                        .append("\" restricted=\"1\"><dc:title>").append(esc(dot > 0 ? name.substring(0, dot) : name))
                        .append("</dc:title><dc:date>").append(fmt.format(new Date(f.lastModified())))
                        .append("</dc:date><upnp:class>").append(upnpClass).append("</upnp:class><res protocolInfo=\"http-get:*:")
                        .append(mime).append(":*\" size=\"").append(f.length());
                String ms = mime.startsWith("image") ? null : MediaStoreStandIn.metadata(f).getProperty("duration");
                if (ms != null) {
                    sb.append("\" duration=\"").append(formatTime(Long.parseLong(ms.trim())));
                }
                sb.append("\">").append(esc(mediaUrl(d, f))).append("</res></item>");
            }
        }
        sb.append("</DIDL-Lite>");
        return sb.toString();
    }

    private String objectId(StubDevice d, File f) {
        String root = d.folder.getAbsolutePath();
        String path = f.getAbsolutePath();
        return path.equals(root) ? "0" : "0" + path.substring(root.length());
    }

    private String mediaUrl(StubDevice d, File f) {
        StringBuilder url = new StringBuilder(mediaHost()).append("/dms").append(d.id);
        for (String part : objectId(d, f).substring(1).split("/")) {
            if (part.length() > 0) {
                url.append('/').append(urlEncode(part));
            }
        }
        return url.toString();
    }

    /** The address of the media servers' HTTP server, started on a free port when first asked. */
    private synchronized String mediaHost() {
        if (mediaServer == null) {
            try {
                mediaServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            mediaServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        serve(exchange);
                    } finally {
                        exchange.close();
                    }
                }
            });
            mediaServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "DlnaStubMediaServer");
                    t.setDaemon(true);
                    return t;
                }
            }));
            mediaServer.start();
        }
        // named "localhost": the app drops a res at http://127.0.0.1 (the phone's own loopback)
        return "http://localhost:" + mediaServer.getAddress().getPort();
    }

    /** /dms<id>/<path in its folder>: the file of a media server on the LAN now, or a range of it. */
    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        StubDevice d = null;
        if (parts.length > 2 && parts[1].matches("dms\\d+")) {
            synchronized (this) {
                d = online.get(Integer.valueOf(parts[1].substring(3)));
            }
        }
        File f = d == null || !d.isServer() ? null : d.folder;
        for (int i = 2; f != null && i < parts.length; i++) {
            String part = URLDecoder.decode(parts[i], "UTF-8");
            f = part.equals("..") || part.equals(".") ? null : new File(f, part);
        }
        if (f == null || !f.isFile() || mimeOf(f.getName()) == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        Matcher m = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        boolean ranged = m.find();
        if (ranged) {
            from = Long.parseLong(m.group(1));
            to = m.group(2).length() > 0 ? Math.min(to, Long.parseLong(m.group(2))) : to;
        }
        exchange.getResponseHeaders().set("Content-Type", mimeOf(f.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (ranged) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(ranged ? 206 : 200, head ? -1 : to - from + 1);
        if (head) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(f, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(from);
            byte[] buffer = new byte[16 * 1024];
            for (long left = to - from + 1; left > 0; ) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (len < 0) {
                    break;
                }
                out.write(buffer, 0, len);
                left -= len;
            }
        } finally {
            in.close();
        }
    }

    static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return "image/" + ext;
        } else if (ext.equals("mp3")) {
            return "audio/mpeg";
        } else if (ext.equals("aac") || ext.equals("wav") || ext.equals("ogg") || ext.equals("flac")) {
            return "audio/" + ext;
        } else if (ext.equals("m4a")) {
            return "audio/mp4";
        } else if (ext.equals("mp4") || ext.equals("3gp")) {
            return "video/" + ext;
        } else if (ext.equals("mkv")) {
            return "video/x-matroska";
        } else if (ext.equals("avi")) {
            return "video/x-msvideo";
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- sharing (the phone's DMS)

    public synchronized void dlnaApiDmsEnableShare(boolean enable) {
        shareEnabled = enable;
    }

    /**
     * ADD/REMOVE of a whole folder (ALL) or of the listed files of a folder (PART).
     */
    public synchronized void dlnaApiDmsUpdateSharedFiles(DlnaDmsShareDir[] dirs, int count) {
        if (dirs == null) {
            return;
        }
        for (int i = 0; i < count && i < dirs.length; i++) {
            DlnaDmsShareDir dir = dirs[i];
            if (dir == null) {
                continue;
            }
            List<String> paths = new ArrayList<String>();
            if (dir.getAllOrPartFlag() == DlnaDmsShareDir.ALL_SHARE_FLAG) {
                paths.add(dir.getPath());
            } else if (dir.getShareFiles() != null) {
                for (DlnaDmsShareFile f : dir.getShareFiles()) {
                    paths.add(f.getPath());
                }
            }
            for (String p : paths) {
                if (dir.getOperateFlag() == DlnaDmsShareDir.ADD_SHARE_FLAG) {
                    sharedPaths.add(p);
                } else {
                    sharedPaths.remove(p);
                    for (String s : new ArrayList<String>(sharedPaths)) {
                        if (s.startsWith(p + "/")) {
                            sharedPaths.remove(s);
                        }
                    }
                }
            }
        }
    }

    /** What the phone's media server offers now (for the stand-in's users). */
    public synchronized Set<String> getSharedPaths() {
        return new TreeSet<String>(sharedPaths);
    }

    public synchronized boolean isShareEnabled() {
        return shareEnabled;
    }

    // ---------------------------------------------------------------- renderer control

    private StubDevice renderer(int dev) {
        StubDevice d = online.get(dev);
        return (d != null && !d.isServer()) ? d : null;
    }

    public synchronized int dlnaApiDMCSendSetTransportUri(int dev, int inst, String uri, String didlMeta) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        if (TextUtils.isEmpty(uri)) {
            return ERR_BAD_ARGS;
        }
        d.setUri(uri, didlMeta, durationOf(didlMeta, null));
        return 0;
    }

    /**
     * The SDK serves the phone file over its own HTTP server and sets that URL on the renderer.
     * Returns the URL, or "" when the file can't be served.
     */
    public synchronized String dlnaApiDmcSetPrivateAVTransportURI(int dev, int inst, String localPath) {
        StubDevice d = renderer(dev);
        if (d == null || TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            return "";
        }
        String url = privateUrl(localPath);
        d.setUri(url, null, durationOf(null, localPath));
        return url;
    }

    private String privateUrl(String localPath) {
        StringBuilder url = new StringBuilder("http://127.0.0.1:49153/private");
        for (String part : localPath.split("/")) {
            if (part.length() > 0) {
                url.append('/').append(urlEncode(part));
            }
        }
        return url.toString();
    }

    public synchronized int dlnaApiDmcSetNextAVTransportURI(int dev, int inst, String uri, String meta) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        d.nextUri = uri;
        d.nextMeta = meta;
        return 0;
    }

    public synchronized int dlnaApiDmcSetNextLocalFileTransferURI(int dev, int inst, String path) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return ERR_BAD_ARGS;
        }
        d.nextUri = privateUrl(path);
        d.nextMeta = null;
        return 0;
    }

    public synchronized int dlnaApiDMCSendPlay(int dev, int inst, String speed) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        return d.play() ? 0 : ERR_TRANSITION_NOT_AVAILABLE;
    }

    public synchronized int dlnaApiDmcPause(int dev, int inst) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        return d.pause() ? 0 : ERR_TRANSITION_NOT_AVAILABLE;
    }

    public synchronized int dlnaApiDMCSendStop(int dev, int inst) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        d.stop();
        return 0;
    }

    /**
     * Only REL_TIME (mode 2) with a "H:MM:SS[.mmm]" target.
     */
    public synchronized int dlnaApiDmcSeek(int dev, int inst, int mode, int dataType, String target) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        long ms = parseTime(target);
        if (mode != 2 || ms < 0) {
            return ERR_BAD_ARGS;
        }
        return d.seek(ms) ? 0 : ERR_TRANSITION_NOT_AVAILABLE;
    }

    public synchronized DLNATransportInfo dlnaApiDmcGetTransportInfo(int dev, int inst) {
        DLNATransportInfo info = new DLNATransportInfo();
        StubDevice d = renderer(dev);
        if (d == null) {
            info.setReturnValue(ERR_NO_DEVICE);
            return info;
        }
        d.update();
        info.setReturnValue(0);
        info.setTranState(d.state);
        info.setTranStatus(DLNATransportInfo.DlnaTransportStatusEnum.OK);
        return info;
    }

    public synchronized DLNAPositionInfo dlnaApiDmcGetPositionInfo(int dev, int inst) {
        DLNAPositionInfo info = new DLNAPositionInfo();
        StubDevice d = renderer(dev);
        if (d == null) {
            info.setReturnValue(ERR_NO_DEVICE);
            return info;
        }
        long pos = d.update();
        info.setReturnValue(0);
        info.setTrack(d.uri == null ? 0 : 1);
        info.setTrackURI(d.uri == null ? "" : d.uri);
        info.setTrackMetaData(d.meta == null ? "" : d.meta);
        info.setTrackDur(formatTime(d.durationMs));
        info.setRelTime(formatTime(pos));
        return info;
    }

    public synchronized DLNAVolumeInfo dlnaApiDmcGetVolume(int dev, int inst, int channel) {
        StubDevice d = renderer(dev);
        return d == null ? new DLNAVolumeInfo(ERR_NO_DEVICE, 0) : new DLNAVolumeInfo(0, d.volume);
    }

    public synchronized DLNAMuteInfo dlnaApiDmcGetMute(int dev, int inst, int channel) {
        StubDevice d = renderer(dev);
        return d == null ? new DLNAMuteInfo(ERR_NO_DEVICE, false) : new DLNAMuteInfo(0, d.mute);
    }

    /**
     * Volume 0..100. The renderer's LastChange event reaches the app's volume listeners.
     */
    public synchronized int dlnaApiDmcSetVolume(int dev, int inst, int channel, int vol) {
        final StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        if (vol < 0 || vol > 100) {
            return ERR_BAD_ARGS;
        }
        d.volume = vol;
        final DlnaVolumeInfoEventValue event = new DlnaVolumeInfoEventValue(d.id, vol);
        events.execute(new Runnable() {
            @Override
            public void run() {
                ListenerManager.getInstance().notifyVolumeListener(event);
            }
        });
        return 0;
    }

    public synchronized int dlnaApiDmcSetMute(int dev, int inst, int channel, boolean mute) {
        StubDevice d = renderer(dev);
        if (d == null) {
            return ERR_NO_DEVICE;
        }
        d.mute = mute;
        final DlnaMuteInfoEventValue event = new DlnaMuteInfoEventValue(d.id, mute);
        events.execute(new Runnable() {
            @Override
            public void run() {
                ListenerManager.getInstance().notifyMuteListener(event);
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");

    /**
     * The track length: the res duration of the metadata, else what the file itself says, else
     * unknown (0, the renderer then plays on without an end).
     */
    private static long durationOf(String meta, String localPath) {
        if (meta != null) {
            Matcher m = DURATION.matcher(meta);
            if (m.find()) {
                return parseTime(m.group(1));
            }
        }
        if (localPath != null) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(localPath);
                String ms = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    return Long.parseLong(ms.trim());
                }
            } catch (RuntimeException e) {
                // not a media file the retriever knows
            } finally {
                try {
                    r.release();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    /** The renderer's own clock, in ms. */
    static long now() {
        return new Date().getTime();
    }

    /** "H:MM:SS[.mmm]" to ms, -1 if malformed. */
    static long parseTime(String s) {
        if (s == null) {
            return -1;
        }
        try {
            String[] p = s.trim().split(":");
            if (p.length != 3) {
                return -1;
            }
            double sec = Double.parseDouble(p[2]);
            return (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60) * 1000 + Math.round(sec * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /**
     * One device on the stand-in LAN; a renderer keeps its AVTransport / RenderingControl state.
     */
    static class StubDevice {
        int id;
        String udn;
        String name;
        String type;
        File folder;

        String uri;
        String meta;
        String nextUri;
        String nextMeta;
        DlnaTransportStateEnum state = DlnaTransportStateEnum.NO_MEDIA_PRESENT;
        long durationMs;
        /** position at playStartedAt (or the position while not playing) */
        long positionMs;
        long playStartedAt;
        int volume = 50;
        boolean mute;

        boolean isServer() {
            return "DMS".equals(type);
        }

        void setUri(String newUri, String newMeta, long duration) {
            uri = newUri;
            meta = newMeta;
            durationMs = duration;
            positionMs = 0;
            state = DlnaTransportStateEnum.STOPPED;
        }

        boolean play() {
            update();
            if (uri == null) {
                return false;
            }
            if (state != DlnaTransportStateEnum.PLAYING) {
                if (durationMs > 0 && positionMs >= durationMs) {
                    positionMs = 0;
                }
                state = DlnaTransportStateEnum.PLAYING;
                playStartedAt = now();
            }
            return true;
        }

        boolean pause() {
            update();
            if (state != DlnaTransportStateEnum.PLAYING) {
                return false;
            }
            state = DlnaTransportStateEnum.PAUSED_PLAYBACK;
            return true;
        }

        void stop() {
            if (uri != null) {
                state = DlnaTransportStateEnum.STOPPED;
            }
            positionMs = 0;
        }

        boolean seek(long ms) {
            update();
            if (uri == null) {
                return false;
            }
            positionMs = (durationMs > 0) ? Math.min(ms, durationMs) : ms;
            playStartedAt = now();
            return true;
        }

        /**
         * Advances the position while playing; at the end of a known length the renderer stops
         * there (or goes on with the next URI set on it). Returns the position.
         */
        long update() {
            if (state == DlnaTransportStateEnum.PLAYING) {
                long now = now();
                positionMs += now - playStartedAt;
                playStartedAt = now;
                if (durationMs > 0 && positionMs >= durationMs) {
                    if (nextUri != null) {
                        setUri(nextUri, nextMeta, durationOf(nextMeta, null));
                        nextUri = null;
                        nextMeta = null;
                        play();
                    } else {
                        positionMs = durationMs;
                        state = DlnaTransportStateEnum.STOPPED;
                    }
                }
            }
            return positionMs;
        }
    }
}

/*
 * Drives the singleton finder against the fake box from BoxTestSupport and records, in order, the
 * what codes it posts to a main-looper handler. Each test calls find(), which points the finder at
 * the phone's own address, starts a search and waits until a message has arrived and the finder
 * has stopped. The assertions compare the whole message list, so a second message fails a test.
 * The last test swaps in its own gateway on a free loopback port, named to the finder through a
 * system property, to serve a guide reply whose address lacks a slash.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Finding the box through the Wi-Fi gateway's /api/system/guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class DeviceFinderByATPTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    /**
     * Filled on the main looper by the handler below and compared as text, so "[1002]" means
     * exactly one message with that code.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            messages.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"));
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    private void find() throws Exception
    {
        DeviceFinderByATP finder = DeviceFinderByATP.getInstance();
        finder.setFindIpHandler(handler);
        finder.setRequestUrl(NetworkIpUtil.getIPAddress(support.app));
        finder.startFinderDeviceIp();
        // Both conditions are needed: a message can arrive while the search is still running, and
        // a search can end before its message is handled.
        BoxTestSupport.waitFor("discovery", 10000, () -> !messages.isEmpty() && !finder.isFinding());
        // The pause lets a message posted after the finder stops reach the queue before the list
        // is compared.
        Thread.sleep(100);
        BoxTestSupport.waitFor("messages", 1000, () -> true);
    }

    @Test
    public void keepsTheBoxAddressFromTheGuide() throws Exception
    {
        find();
        assertEquals("[1002]", messages.toString());
        assertEquals(support.boxAddress(), DeviceFinderByATP.getInstance().getDeviceIp());
        assertEquals(support.boxAddress(), SharedPreferenceManager.getInstance().getString("ipaddress", ""));
    }

    @Test
    public void guideNotDoneAsksForTheGuide() throws Exception
    {
        support.box.setGuideDone(false);
        find();
        assertEquals("[1003]", messages.toString());
    }

    @Test
    public void addressWithoutSlashIsOnlyAnError() throws Exception
    {
        // Port 0 lets the system pick a free port, which the finder learns from the property set
        // below.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/api/system/guide", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = "{\"guide\":true,\"ipaddress\":\"10.1.2.3\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        gateway.start();
        try
        {
            System.setProperty("magicbox.atp.port", String.valueOf(gateway.getAddress().getPort()));
            find();
            assertEquals("[1000]", messages.toString());
        }
        finally
        {
            gateway.stop(0);
        }
    }
}

package com.veldano.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class R5BandwidthDetectionTest {

    private HttpServer server;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final R5BandwidthDetection.CallbackListener listener = new R5BandwidthDetection.CallbackListener() {
        public void onFailure(Error error) {
            results.add(error);
        }

        public void onSuccess(int downloadSpeed, int uploadSpeed) {
            results.add(new int[] { downloadSpeed, uploadSpeed });
        }

        public void onSuccess(int speed) {
            results.add(speed);
        }
    };

    /** Serves 256 KB on GET and takes any upload on POST, at /bandwidth. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bandwidth", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = exchange.getRequestMethod().equals("GET") ? new byte[256 * 1024] : new byte[0];
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void checkSpeedsReportsDownloadThenUploadInKbps() throws Exception {
        new R5BandwidthDetection().checkSpeeds(url("/bandwidth"), 0.3, listener);

        int[] speeds = (int[]) results.poll(20, TimeUnit.SECONDS);
        assertTrue(speeds[0] > 0 && speeds[1] > 0);
        assertEquals(null, results.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFailedDownloadIsReportedOnce() throws Exception {
        new R5BandwidthDetection().checkSpeeds(url("/missing"), 0.3, listener);

        assertTrue(results.poll(20, TimeUnit.SECONDS) instanceof Error);
        assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));
    }
}

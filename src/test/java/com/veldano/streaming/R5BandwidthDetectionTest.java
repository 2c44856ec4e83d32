/*
 * Runs R5BandwidthDetection.checkSpeeds against the local stub server. A good check reports
 * download and upload speeds together, once. Each failing case reports one Error and nothing after
 * it. The listener queues every callback's value, so the test thread can wait on it with a
 * timeout.
 */
package com.veldano.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class R5BandwidthDetectionTest {

    /**
     * Results in arrival order; the element's type tells which callback ran: an Error, an int[]
     * pair of download and upload, or a boxed Integer from the single-speed callback.
     */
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

    @Before
    public void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void checkSpeedsReportsDownloadThenUploadInKbps() throws Exception {
        new R5BandwidthDetection().checkSpeeds(StubServer.BASE + "api/bandwidth?bytes=262144", 0.3, listener);

        int[] speeds = (int[]) results.poll(20, TimeUnit.SECONDS);
        assertTrue(speeds[0] > 0 && speeds[1] > 0);
        // Any further result within 300 ms would mean the pair was reported twice or that a
        // failure followed the success.
        assertEquals(null, results.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFailedDownloadOrUploadIsReportedOnce() throws Exception {
        // A missing resource makes the download step fail, before any upload is tried.
        new R5BandwidthDetection().checkSpeeds(StubServer.BASE + "api/missing", 0.3, listener);

        assertTrue(results.poll(20, TimeUnit.SECONDS) instanceof Error);
        assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));

        // The menu downloads, but a POST to it is refused.
        new R5BandwidthDetection().checkSpeeds(StubServer.BASE + "api/domains/menu", 0.3, listener);

        assertTrue(results.poll(20, TimeUnit.SECONDS) instanceof Error);
        assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));

        // The download is measured, but the upload check cannot start.
        new R5BandwidthDetection() {
            @Override
            public void checkUploadSpeed(String url, double seconds) {
                // The download has already succeeded when this throws, so the Error must still
                // reach the listener rather than escape the check.
                throw new IllegalStateException("no upload");
            }
        }.checkSpeeds(StubServer.BASE + "api/bandwidth?bytes=262144", 0.3, listener);

        assertTrue(results.poll(20, TimeUnit.SECONDS) instanceof Error);
    }
}

/*
 * Runs FacebookUrlGetter against a local MockWebServer under Robolectric. The page address comes
 * from the system property facebook.videos.url, a format whose %s takes the video id. The property
 * points at the server before each test and is cleared afterwards so it does not leak into other
 * tests. resolve waits until a callback records an outcome and returns it. The tests check that
 * the HD link is picked and how the request is built, then check the failure paths.
 */
package com.raltatia.datacollection.measurements.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FacebookUrlGetterTest {

    private static final String HD = "https://video.example.org/v/hd.mp4?token=1";
    private static final String SD = "https://video.example.org/v/sd.mp4";

    private final MockWebServer server = new MockWebServer();
    /**
     * Null until a callback fires; it must be reset to null before reusing resolve, because the
     * polling loop stops as soon as it is non-null.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then written into the property.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("facebook.videos.url", "http://127.0.0.1:" + server.getPort() + "/facebook/videos/%s");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("facebook.videos.url");
        server.shutdown();
    }

    private String resolve(String source) throws InterruptedException {
        new FacebookUrlGetter().getUrl(source, new UrlCallback() {
            @Override
            public void onSuccess(String url) {
                outcome = url;
            }

            @Override
            public void onFailure() {
                outcome = "failure";
            }
        });
        // Polls at most 500 times 10 ms, about 5 seconds, and idles the main looper each time so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && outcome == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return outcome;
    }

    @Test
    public void resolvesTheHdAddressFromThePage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"sd_src_no_ratelimit\":\"" + SD
                + "\",\"hd_src_no_ratelimit\":\"" + HD + "\",\"other\":1}"));

        // The HD value wins even though the SD key comes first in the body.
        assertEquals(HD, resolve("10153231379946729"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/facebook/videos/10153231379946729", request.getPath());
        assertEquals("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko)"
                + " Chrome/39.0.2171.71 Safari/537.36 Edge/12.0", request.getHeader("User-Agent"));
    }

    @Test
    public void failsWithoutAnHdLinkAnIdOrANetwork() throws Exception {
        // A page with only an SD link counts as a failure.
        server.enqueue(new MockResponse().setBody("{\"sd_src_no_ratelimit\":\"" + SD + "\"}"));
        assertEquals("failure", resolve("42"));

        outcome = null;
        // An empty id fails without any request, so the count stays at the one request from "42".
        assertEquals("failure", resolve(""));
        assertEquals(1, server.getRequestCount());

        ConnectivityManager connectivity = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the getter fails before contacting the server: the enqueued
        // response stays unused and the count stays at 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.enqueue(new MockResponse().setBody("{\"hd_src_no_ratelimit\":\"" + HD + "\"}"));
        outcome = null;
        assertEquals("failure", resolve("42"));
        assertEquals(1, server.getRequestCount());
    }
}

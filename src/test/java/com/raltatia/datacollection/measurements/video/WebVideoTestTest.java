/*
 * Drives WebVideoTest through a Robolectric WebView. The test hands it a URL, the player page is
 * loaded as HTML against a base URL, and playback events arrive as calls on the JavaScript bridge
 * object registered on the view. A Recorder from MediaPlayerTestTest collects the reported player
 * states and the final result, which the assertions read field by field. Each case checks the
 * state sequence, the javascript: calls sent back to the page, and derived figures such as play
 * duration, position and seek time.
 */
package com.raltatia.datacollection.measurements.video;

import static com.raltatia.datacollection.measurements.video.MediaPlayerTestTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.R;
import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkRecord;
import com.raltatia.datacollection.measurements.VideoMeasurementParams;
import com.raltatia.datacollection.measurements.video.VideoMeasurement.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebVideoTestTest {

    private static final String BASE_URL = "http://127.0.0.1/media/";

    /**
     * states is the recorder's own list, so it shows every state the measurement reports.
     */
    private final MediaPlayerTestTest.Recorder recorder = new MediaPlayerTestTest.Recorder();
    private final List<PlayerState> states = recorder.states;
    private WebVideoTest test;
    private ShadowWebView page;
    private VideoJsBridge bridge;

    /**
     * The measurement is prepared with the view before the bridge is read, because the bridge is
     * taken from the interface registered on that view under the name Android.
     */
    @Before
    public void setUp() {
        WebView webView = new WebView(AppContext.context);
        test = new WebVideoTest(new VideoConfig(R.raw.video_player, "clip.mp4", "app-7",
                NetworkRecord.UNKNOWN, BASE_URL, "INTERFACE_WEB", null));
        new VideoMeasurement(test, recorder).prepare(new VideoMeasurementParams(webView, "clip.mp4"));
        page = shadowOf(webView);
        bridge = (VideoJsBridge) page.getJavascriptInterface("Android");
    }

    /**
     * Runs pending main-looper tasks before reading, so loads posted to the main thread have
     * already reached the shadow view.
     */
    private String lastLoadedUrl() {
        ShadowLooper.idleMainLooper();
        return page.getLastLoadedUrl();
    }

    @Test
    public void playsThePageThroughTheBridge() {
        // Handing over a URL makes the test ask the page for its clock through
        // getCurrentTimeMillis. The player HTML is loaded against BASE_URL with the configured
        // source and app id.
        test.onUrl("https://video.example.org/clip.mp4");
        assertEquals("javascript:getCurrentTimeMillis()", lastLoadedUrl());

        ShadowWebView.LoadDataWithBaseURL loaded = page.getLastLoadDataWithBaseURL();
        assertEquals(BASE_URL, loaded.baseUrl);
        // The view is not laid out, so its size reads 0.
        assertTrue(loaded.data, loaded.data.contains("width=\"0\" height=\"0\" src=\"clip.mp4\" data-app-id=\"app-7\""));

        // onPlayerReady(12) makes the test call play(), and the 12 later appears as a
        // videoPlayDuration of 12.0. A time update of 7 is taken as seconds, giving a position of
        // 7000 ms.
        bridge.onPlayerReady(12);
        assertEquals("javascript:play()", lastLoadedUrl());
        bridge.onVideoStarted();
        bridge.onVideoCurrentTimeUpdate(7);
        assertEquals(7000, test.getPosition());
        bridge.onVideoFinished();

        assertEquals(List.of(PlayerState.PLAYER_PREPARING, PlayerState.PLAYER_READY, PlayerState.STARTED,
                PlayerState.FINISHED), states);
        // The source name in the result comes from the VideoConfig built in setUp.
        assertEquals("INTERFACE_WEB", field(recorder.result, "sourceName"));
        assertEquals("12.0", field(recorder.result, "videoPlayDuration"));
        // Finishing loads about:blank and resets the position to 0.
        assertEquals("about:blank", lastLoadedUrl());
        assertEquals(0, test.getPosition());
    }

    @Test
    public void anEmptyUrlOnlyReportsAnError() {
        // An empty URL reports a single ERROR and never reaches PLAYER_PREPARING.
        test.onUrl("");
        assertEquals(List.of(PlayerState.ERROR), states);
    }

    @Test
    public void countsAndTimesASeek() {
        test.onUrl("https://video.example.org/clip.mp4");
        bridge.onPlayerReady(12);
        bridge.onVideoSeekStart(5000);
        // Advancing the looper clock by 400 ms between seek start and seek end yields a seekTime
        // of 400.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        bridge.onVideoSeekEnd();
        bridge.onVideoError();

        // States 0 and 1 are PLAYER_PREPARING and PLAYER_READY, so the slice from index 2 starts
        // at the seek. An error is followed by FINISHED, so the result is produced without
        // onVideoFinished.
        assertEquals(List.of(PlayerState.SEEK_START, PlayerState.SEEK_END, PlayerState.ERROR,
                PlayerState.FINISHED), states.subList(2, 6));
        assertEquals("1", field(recorder.result, "seekCount"));
        assertEquals("400", field(recorder.result, "seekTime"));
        // The seek-start event carries the target passed to onVideoSeekStart, 5000 ms.
        assertTrue(recorder.result.toString().contains("{\"NAME\":\"VIDEO_SEEK_START\",\"TIME\":0,\"SEEK_TO_MILLIS\":5000}"));
    }
}

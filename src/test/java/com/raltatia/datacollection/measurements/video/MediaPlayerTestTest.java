/*
 * Drives MediaPlayerTest through a real VideoMeasurement on Robolectric's shadow MediaPlayer.
 * Playback is moved forward by idling the main looper's virtual clock. Before each test the URL is
 * registered as a 12000 ms clip with a 500 ms preparation delay. Recorder collects every state and
 * CURRENT_TIME value, plus the result passed along with the latest state change. Single values are
 * read back from that result's toString through field.
 */
package com.raltatia.datacollection.measurements.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.VideoMeasurementParams;
import com.raltatia.datacollection.measurements.video.VideoMeasurement.PlayerState;
import com.raltatia.datacollection.measurements.video.VideoMeasurement.VideoAttribute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTestTest {

    private static final String URL = "http://127.0.0.1/video/clip.mp4";

    private final Recorder recorder = new Recorder();
    /**
     * Aliases of the recorder's lists, so the assertions and the states.clear() calls act on what
     * the observer fills.
     */
    private final List<PlayerState> states = recorder.states;
    private final List<Integer> times = recorder.times;
    private final List<Integer> progress = new ArrayList<>();
    private MediaPlayerTest.PlayerWrapper player;
    private MediaPlayerTest test;
    private VideoMeasurement measurement;

    @Before
    public void setUp() {
        // ShadowMediaPlayer.MediaInfo takes the duration and then the preparation delay, both in
        // milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(12000, 500));
        player = new MediaPlayerTest.PlayerWrapper() {
            @Override
            public void release() {
                super.release();
                // Android's release() drops the listeners; Robolectric's shadow keeps its own copy.
                setOnCompletionListener(null);
            }
        };
        test = new MediaPlayerTest(player);
        measurement = new VideoMeasurement(test, recorder);
        // Each test starts prepared for URL; tests that run a second playback call prepare again
        // before it.
        measurement.prepare(new VideoMeasurementParams(null, URL));
        // Collects every position the test reports, separately from the CURRENT_TIME attributes.
        test.setProgressListener(progress::add);
    }

    /** The caller's observer: keeps the states, the CURRENT_TIME values and the last result. */
    static class Recorder implements VideoMeasurementObserver {
        /**
         * Only onStateChanged replaces the result, so after FINISHED it holds the final values.
         */
        final List<PlayerState> states = new ArrayList<>();
        final List<Integer> times = new ArrayList<>();
        VideoMeasurementResult result;

        @Override
        public void onStateChanged(VideoMeasurementResult r, PlayerState playerState) {
            result = r;
            states.add(playerState);
        }

        @Override
        public void onAttributeChanged(VideoMeasurementResult r, VideoAttribute attribute) {
            times.add(attribute.value);
        }
    }

    /** Reads one value from the result's toString(), as a caller does. */
    static String field(Object result, String name) {
        // The '{' or space before the name stops a name that ends another one from matching, such
        // as Time inside startTime; the value ends at the first comma or closing brace.
        Matcher matcher = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(String.valueOf(result));
        assertTrue(name + " in " + result, matcher.find());
        return matcher.group(1);
    }

    private void play(int millis) {
        test.onUrl(URL);
        // The first 500 ms cover the shadow's preparation delay; the rest is playback.
        ShadowLooper.idleMainLooper(500 + millis, TimeUnit.MILLISECONDS);
    }

    private void advance(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsToTheEndAndReportsMetadata() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(URL), format, new byte[16]);
        List<List<PlayerState>> finished = new ArrayList<>();
        // The listener copies the state list when it fires; a single copy equal to the full list
        // shows it fired once, after FINISHED.
        measurement.addListener(() -> finished.add(new ArrayList<>(states)));

        test.onUrl(URL);
        CountDownLatch metadataRead = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this countdown runs, work
        // queued earlier on it, such as the metadata read, is done.
        AsyncTask.SERIAL_EXECUTOR.execute(metadataRead::countDown);
        assertTrue(metadataRead.await(10, TimeUnit.SECONDS));
        // 13000 ms covers the 500 ms preparation plus the 12000 ms clip, so completion fires.
        advance(13000);

        List<PlayerState> expected = List.of(PlayerState.PLAYER_PREPARING, PlayerState.PLAYER_READY,
                PlayerState.STARTED, PlayerState.FINISHED);
        assertEquals(expected, states);
        assertEquals(List.of(expected), finished);
        assertEquals("MEDIA-PLAYER-API", field(recorder.result, "sourceName"));
        assertEquals("720", field(recorder.result, "videoHeight"));
        assertEquals("2000000", field(recorder.result, "bitrate"));
        assertEquals("video/avc", field(recorder.result, "mimeType"));
        assertEquals("2", field(recorder.result, "videoResolution"));
        assertEquals("0", field(recorder.result, "videoCodeProfile"));
        // The 12000 ms clip expressed in seconds.
        assertEquals("12.0", field(recorder.result, "videoPlayDuration"));
        // Equal to the 500 ms preparation delay given to the shadow.
        assertEquals("500", field(recorder.result, "timeToReady"));
        for (String name : new String[]{"START_INITIALISATION", "PLAYER_READY", "VIDEO_STARTED", "VIDEO_FINISHED"}) {
            // Events hold commas and braces, so they are checked with contains rather than with
            // field.
            assertTrue(name, recorder.result.toString().contains("{\"NAME\":\"" + name + "\""));
        }
    }

    @Test
    public void endsWithAnErrorOnAnEmptyUrlOrAPlayerError() {
        // An empty URL goes straight to ERROR and FINISHED, without PLAYER_PREPARING.
        test.onUrl("");
        assertEquals(List.of(PlayerState.ERROR, PlayerState.FINISHED), states);
        assertTrue(recorder.result.toString().contains("{\"NAME\":\"EMPTY_URL\""));

        ConnectivityManager connectivity = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network and an empty URL, the recorded event is NO_CONNECTION and not EMPTY_URL,
        // so the connection is checked first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        states.clear();
        measurement.prepare(new VideoMeasurementParams(null, ""));
        test.onUrl("");
        assertEquals(List.of(PlayerState.ERROR, PlayerState.FINISHED), states);
        assertTrue(recorder.result.toString().contains("{\"NAME\":\"NO_CONNECTION\""));
    }

    @Test
    public void thePlayersErrorCallbackEndsTheTest() {
        play(1000);
        // A server-died error after the start ends the run with ERROR and then FINISHED.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        advance(100);
        assertEquals(List.of(PlayerState.PLAYER_PREPARING, PlayerState.PLAYER_READY, PlayerState.STARTED,
                PlayerState.ERROR, PlayerState.FINISHED), states);
    }

    @Test
    public void interruptAndAbortEndTheTest() {
        play(1000);
        test.interrupt();
        // Indices 3 to 5 skip PLAYER_PREPARING, PLAYER_READY and STARTED.
        assertEquals(List.of(PlayerState.INTENTIONAL_INTERRUPTED, PlayerState.FINISHED), states.subList(3, 5));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(12000, 500));
        states.clear();
        measurement.prepare(new VideoMeasurementParams(null, URL));
        play(1000);
        test.abort();
        // abort ends with ERROR where interrupt gives INTENTIONAL_INTERRUPTED.
        assertEquals(List.of(PlayerState.ERROR, PlayerState.FINISHED), states.subList(3, 5));
    }

    @Test
    public void countsOnlyStallsAfterTheStartAndReportsThePosition() {
        play(0);
        // With play(0) no playback time has passed, and this buffering pair produces no
        // START_BUFFERING.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(states.contains(PlayerState.START_BUFFERING));

        // Two seconds let the position move, so both the progress listener and CURRENT_TIME report
        // a value above 0.
        advance(2000);
        assertTrue(progress.get(progress.size() - 1) > 0);
        assertTrue(times.get(times.size() - 1) > 0);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // 750 ms of virtual time between start and end becomes stallingTime 750.
        advance(750);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // Interrupting finishes the run, so the recorder holds the final result read below.
        test.interrupt();

        assertEquals(List.of(PlayerState.START_BUFFERING, PlayerState.STOP_BUFFERING), states.subList(3, 5));
        assertEquals("1", field(recorder.result, "stallingCount"));
        assertEquals("750", field(recorder.result, "stallingTime"));
    }
}

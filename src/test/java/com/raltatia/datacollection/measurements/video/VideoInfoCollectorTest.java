/*
 * Checks how VideoInfoCollector turns one VideoMetrics into a VideoFullInfo. Height becomes a
 * resolution category, the codec name becomes a code, and the MIME type plus a profile constant
 * become a profile category. Raw millisecond and bit-per-second figures become derived values.
 * Every case goes through the collect helper, which fills a single metrics object, runs the
 * singleton collector and checks that the result is also attached to the metrics. Small wrappers
 * vary one input at a time and read back one output.
 */
package com.raltatia.datacollection.measurements.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoCollectorTest {

    /**
     * Play duration, stalling time and bitrate are fixed so the derived values are known in
     * advance. The assertSame checks that collect stores the same object it returns on the
     * metrics.
     */
    private static VideoFullInfo collect(int height, String codecName, String mimeType, int profile) {
        VideoMetrics metrics = new VideoMetrics();
        metrics.setVideoHeight(height);
        metrics.setCodecName(codecName);
        metrics.setMimeType(mimeType);
        metrics.setCodecProfile(profile);
        metrics.setPlayDuration(10000);
        metrics.setStallingTime(500);
        metrics.setBitrate(2000000);
        VideoFullInfo info = VideoInfoCollector.getInstance().collect(metrics);
        assertSame(info, metrics.getFullInfo());
        return info;
    }

    /**
     * Codec name and MIME type are null and the profile is 0, so only the height varies.
     */
    private static int resolution(int height) {
        return collect(height, null, null, 0).getVideoResolution();
    }

    /**
     * Height stays at 720 and the other inputs are empty, so the code depends on the name alone.
     */
    private static int code(String codecName) {
        return collect(720, codecName, null, 0).getVideoCode();
    }

    private static int profile(String mimeType, int profile) {
        return collect(720, null, mimeType, profile).getVideoCodeProfile();
    }

    @Test
    public void mapsHeightsToResolutionCategories() {
        assertEquals(0, resolution(240));
        assertEquals(0, resolution(360));
        assertEquals(1, resolution(480));
        assertEquals(3, resolution(1080));
        assertEquals(4, resolution(2048));
        assertEquals(5, resolution(3840));
        // 540 lands in category 2, the same category as an unset height of 0, and 4320 shares
        // category 5 with 3840.
        assertEquals(2, resolution(540));
        assertEquals(5, resolution(4320));
        assertEquals(2, resolution(0));
    }

    @Test
    public void mapsCodecNamesInOrder() {
        // Each of these names holds two codec tokens, so the expected code fixes which token wins
        // when several match. Reordering the collector's checks would change these results.
        assertEquals(3, code("omx.hevc.h263.decoder"));
        assertEquals(1, code("c2.android.hevc.mp4.decoder"));
        assertEquals(4, code("OMX.google.mp4v.vp9"));
        assertEquals(2, code("c2.android.vp9.decoder"));
        // The avc name and the empty name both give code 0.
        assertEquals(0, code("c2.android.avc.decoder"));
        assertEquals(0, code(""));
    }

    @Test
    public void mapsProfilesToCategories() {
        assertEquals(0, profile(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileBaseline));
        assertEquals(1, profile(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileMain));
        assertEquals(2, profile(MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileHigh));
        assertEquals(1, profile(MediaFormat.MIMETYPE_VIDEO_MPEG4, CodecProfileLevel.MPEG4ProfileMain));
        assertEquals(0, profile(MediaFormat.MIMETYPE_VIDEO_H263, CodecProfileLevel.H263ProfileBaseline));
        // VP9 Profile0 gives category 2, so the category depends on the MIME type and not on the
        // profile constant alone.
        assertEquals(2, profile(MediaFormat.MIMETYPE_VIDEO_VP9, CodecProfileLevel.VP9Profile0));
        assertEquals(1, profile(MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain));
        // A null MIME type with profile 0 falls back to category 1.
        assertEquals(1, profile(null, 0));
    }

    @Test
    public void derivesTimesAndMarksWhatCannotBeDerived() {
        VideoFullInfo info = collect(720, null, null, 0);
        // 500 ms stalled over 10000 ms played gives 0.05. Duration is reported in seconds, so
        // 10000 ms becomes 10.0. A bitrate of 2000000 shows as 2000.0 and is read through
        // toString.
        assertEquals(0.05, info.getStallingRatio(), 1e-9);
        assertEquals(10.0, info.getVideoPlayDuration(), 1e-9);
        assertTrue(info.toString(), info.toString().contains("videoBitrate=2000.0"));

        // This fresh metrics object has only the two start-up times set. 800 ms plus 400 ms gives
        // an initial buffer time of 1.2 s. Values that need a play duration or bitrate come out as
        // -1.
        VideoMetrics metrics = new VideoMetrics();
        metrics.setTimeToReady(800);
        metrics.setTimeToFirstFrame(400);
        info = VideoInfoCollector.getInstance().collect(metrics);
        assertEquals(1.2, info.getInitialBufferTime(), 1e-9);
        assertEquals(-1, info.getStallingRatio(), 0);
        assertEquals(-1, info.getVideoPlayDuration(), 0);
        assertTrue(info.toString(), info.toString().contains("videoBitrate=-1.0"));
    }
}

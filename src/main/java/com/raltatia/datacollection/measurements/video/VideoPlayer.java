/*
 * The set of callbacks a test fires during one playback: lifecycle steps, paired buffering and
 * seek start/end events, error and interruption, the final metrics, raw state pushes and the
 * current position in milliseconds.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.measurements.video.VideoMeasurement.PlayerState;

/**
 * Receives the callbacks of a BaseVideoTest; VideoMeasurement turns them into observer dispatches.
 */
public interface VideoPlayer {

    void onPreparing(String url, String sourceName);

    void onReady();

    void onFinished(VideoMetrics videoMetrics);

    void onStarted();

    void onPaused();

    void onStopped();

    void onStartBuffering();

    void onStopBuffering();

    void onSeekStart();

    void onSeekEnd();

    void onError();

    void onInterrupted();

    void onState(PlayerState playerState);

    void onCurrentTime(int msec);
}

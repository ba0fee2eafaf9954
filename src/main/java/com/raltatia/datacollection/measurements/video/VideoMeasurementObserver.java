package com.raltatia.datacollection.measurements.video;

/**
 * Implemented by the caller of a VideoMeasurement to receive its state and attribute changes.
 */
public interface VideoMeasurementObserver {

    void onStateChanged(VideoMeasurementResult result, VideoMeasurement.PlayerState playerState);

    void onAttributeChanged(VideoMeasurementResult result, VideoMeasurement.VideoAttribute attribute);
}

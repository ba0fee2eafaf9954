package com.huawei.mlab;

import com.raltatia.datacollection.measurements.video.VideoMetrics;

/**
 * Stand-in for Huawei's UvMOS scoring SDK, which no package registry serves. It computes no score
 * and leaves the metrics as they are.
 */
public class UvMOSCalculator {

    public void calculateScoreAndUpdateInfo(VideoMetrics videoMetrics) {
    }
}

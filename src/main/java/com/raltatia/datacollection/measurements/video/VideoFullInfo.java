/*
 * Holds the derived video summary that VideoInfoCollector.buildInfo computes from VideoMetrics and
 * that VideoMeasurement copies into its result; the setters store values without checks.
 */
package com.raltatia.datacollection.measurements.video;

public class VideoFullInfo {

    /**
     * Ready time plus first-frame time, divided by 1000, or -1 when that sum is negative.
     */
    private double initialBufferTime;
    /**
     * Stalling time over play duration, or -1 when the duration is not positive.
     */
    private double stallingRatio;
    /**
     * Play duration divided by 1000, or -1 when it is not positive.
     */
    private double videoPlayDuration;
    private double videoBitrate;
    /**
     * A category from 0 to 5 derived from the video height.
     */
    private int videoResolution;
    /**
     * Codec code taken from the decoder name: 0 other, 1 HEVC, 2 VP9, 3 H263, 4 MP4.
     */
    private int videoCode;
    /**
     * Profile class from getCodecType: 0, 1 or 2.
     */
    private int videoCodeProfile;

    public double getInitialBufferTime() {
        return initialBufferTime;
    }

    public void setInitialBufferTime(double initialBufferTime) {
        this.initialBufferTime = initialBufferTime;
    }

    public double getStallingRatio() {
        return stallingRatio;
    }

    public void setStallingRatio(double stallingRatio) {
        this.stallingRatio = stallingRatio;
    }

    public double getVideoPlayDuration() {
        return videoPlayDuration;
    }

    public void setVideoPlayDuration(double videoPlayDuration) {
        this.videoPlayDuration = videoPlayDuration;
    }

    public void setVideoBitrate(double videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public int getVideoCodeProfile() {
        return videoCodeProfile;
    }

    public void setVideoCodeProfile(int videoCodeProfile) {
        this.videoCodeProfile = videoCodeProfile;
    }

    @Override
    public String toString() {
        return "VideoFullInfo{" +
                "initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoBitrate=" + videoBitrate +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                '}';
    }
}

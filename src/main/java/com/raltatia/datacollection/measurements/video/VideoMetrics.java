/*
 * A per-test metrics record. The test classes write it field by field, and readers take from it
 * what they need, for example to fill a VideoMeasurementResult. Some fields can only be written:
 * connectionChanged, networkType, url, interfaceName, elapsedTime, timeoutType and maxLevel.
 * Others can only be read: bufferingEvents, errorMessage, bufferingTime, playingTime, interrupted,
 * errors, pauseCount, the three start-time lists, startTime and endTime. Nothing in this class
 * assigns the read-only fields, so they keep Java's defaults of null, 0 or false. Bitrate, MIME
 * type and codec values that a test leaves unset are taken from NetworkTypeRegistry, whose UNKNOWN
 * entry supplies -1 or "".
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkRecord;

/**
 * The metrics of one finished video test, written by BaseVideoTest.finishVideo and read by
 * VideoInfoCollector and VideoMeasurement. Event, position and level lists are JSON arrays.
 */
public class VideoMetrics {

    private String events;
    private String playbackPositions;
    private String bufferingLevels;
    /**
     * A long here, while VideoMeasurementResult keeps the play duration as a double.
     */
    private long playDuration;
    /**
     * Milliseconds from preparing to ready, passed on to the result's timeToReady.
     */
    private long timeToReady;
    private long timeToFirstFrame;
    private boolean connectionChanged;
    private long stallingCount;
    private long stallingTime;
    private long seekCount;
    private long seekTime;
    /**
     * The key used for the NetworkTypeRegistry lookup that supplies default attributes.
     */
    private NetworkRecord networkType;
    private String url;
    private String interfaceName;
    private long elapsedTime;
    private int timeoutType;
    private int maxLevel;
    /**
     * A long, while NetworkTypeInfo holds its default bitrate as an int (-1 when unknown).
     */
    private long bitrate;
    private int videoHeight;
    private int videoWidth;
    private String mimeType;
    private String codecName;
    /**
     * -1 means unset when it comes from the registry's UNKNOWN entry; the same holds for
     * codecLevel.
     */
    private int codecProfile;
    private int codecLevel;
    /**
     * Set and returned as the same reference, with no copy.
     */
    private VideoFullInfo fullInfo;
    private String bufferingEvents;
    private String errorMessage;
    private long bufferingTime;
    private long playingTime;
    private boolean interrupted;
    /**
     * A count, unlike errorMessage and errorTimes, which are texts.
     */
    private long errors;
    private long pauseCount;
    private String bufferingStartTimes;
    private String seekStartTimes;
    private String errorTimes;
    /**
     * Together with endTime, passed on to the result's startTime and endTime.
     */
    private long startTime;
    private long endTime;

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getPlaybackPositions() {
        return playbackPositions;
    }

    public void setPlaybackPositions(String playbackPositions) {
        this.playbackPositions = playbackPositions;
    }

    public String getBufferingLevels() {
        return bufferingLevels;
    }

    public void setBufferingLevels(String bufferingLevels) {
        this.bufferingLevels = bufferingLevels;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public long getTimeToReady() {
        return timeToReady;
    }

    public void setTimeToReady(long timeToReady) {
        this.timeToReady = timeToReady;
    }

    public long getTimeToFirstFrame() {
        return timeToFirstFrame;
    }

    public void setTimeToFirstFrame(long timeToFirstFrame) {
        this.timeToFirstFrame = timeToFirstFrame;
    }

    public void setConnectionChanged(boolean connectionChanged) {
        this.connectionChanged = connectionChanged;
    }

    public long getStallingCount() {
        return stallingCount;
    }

    public void setStallingCount(long stallingCount) {
        this.stallingCount = stallingCount;
    }

    public long getStallingTime() {
        return stallingTime;
    }

    public void setStallingTime(long stallingTime) {
        this.stallingTime = stallingTime;
    }

    public long getSeekCount() {
        return seekCount;
    }

    public void setSeekCount(long seekCount) {
        this.seekCount = seekCount;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public void setNetworkType(NetworkRecord networkType) {
        this.networkType = networkType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setTimeoutType(int timeoutType) {
        this.timeoutType = timeoutType;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public int getCodecProfile() {
        return codecProfile;
    }

    public void setCodecProfile(int codecProfile) {
        this.codecProfile = codecProfile;
    }

    public int getCodecLevel() {
        return codecLevel;
    }

    public void setCodecLevel(int codecLevel) {
        this.codecLevel = codecLevel;
    }

    public VideoFullInfo getFullInfo() {
        return fullInfo;
    }

    public void setFullInfo(VideoFullInfo fullInfo) {
        this.fullInfo = fullInfo;
    }

    public String getBufferingEvents() {
        return bufferingEvents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getBufferingTime() {
        return bufferingTime;
    }

    public long getPlayingTime() {
        return playingTime;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public long getErrors() {
        return errors;
    }

    public long getPauseCount() {
        return pauseCount;
    }

    public String getBufferingStartTimes() {
        return bufferingStartTimes;
    }

    public String getSeekStartTimes() {
        return seekStartTimes;
    }

    public String getErrorTimes() {
        return errorTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}

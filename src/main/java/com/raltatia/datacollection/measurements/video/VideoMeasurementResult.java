/*
 * A mutable record of one video test's outcome that VideoMeasurement fills through setters. It has
 * no getters, so toString is the only way to read it back. toString writes each field as
 * name=value, separated by ", ", inside "VideoMeasurementResult{...}". The tests parse that text,
 * which makes the field names and this layout part of what callers rely on. Scalar fields can be
 * read with a pattern that stops at a comma or brace. Fields holding JSON, such as events, contain
 * commas and braces themselves, so the tests only check them with contains.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.measurements.tasks.MeasurementResult;

/**
 * The result that VideoMeasurement fills in place and hands to its observer with every event.
 */
public class VideoMeasurementResult implements MeasurementResult {

    private String url;
    /**
     * The media-player test expects "MEDIA-PLAYER-API" here.
     */
    private String sourceName;
    /**
     * A JSON text whose entries look like {"NAME":"VIDEO_STARTED",...}; the tests look for
     * START_INITIALISATION, PLAYER_READY, VIDEO_STARTED, VIDEO_FINISHED, EMPTY_URL and
     * NO_CONNECTION.
     */
    private String events;
    /**
     * Milliseconds; with the shadow player's 500 ms preparation delay, the test reads 500.
     */
    private long timeToReady;
    private long timeToFirstFrame;
    private String bufferingEvents;
    private String bufferingLevels;
    private long seekCount;
    private String errorMessage;
    /**
     * Counts only stalls that begin after playback started: in the tests, a buffering start/end
     * pair before the first progress leaves this at 1 rather than 2.
     */
    private long stallingCount;
    /**
     * Milliseconds between a counted buffering start and its end on the main looper's clock; 750
     * ms of idle time between the two gives 750.
     */
    private long stallingTime;
    private long bufferingTime;
    private long playingTime;
    private boolean interrupted;
    private long errors;
    private long seekTime;
    private long pauseCount;
    private long bitrate;
    private String mimeType;
    private int videoHeight;
    private int videoWidth;
    private String codecName;
    private int codecProfile;
    private int codecLevel;
    private String playbackPositions;
    private String bufferingStartTimes;
    private String seekStartTimes;
    private String errorTimes;
    private double initialBufferTime;
    private double stallingRatio;
    /**
     * A double in seconds: a 12000 ms clip renders as "12.0".
     */
    private double videoPlayDuration;
    /**
     * The tests expect 2 for a 1280x720 clip; the value is derived elsewhere, not from the width
     * and height fields here.
     */
    private int videoResolution;
    private int videoCode;
    /**
     * The tests expect 0 for an AVC baseline-profile track.
     */
    private int videoCodeProfile;
    private long startTime;
    private long endTime;

    /**
     * Each setter stores its argument unchanged, with no range or null checks; a null string
     * prints as "null" in toString.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setTimeToReady(long timeToReady) {
        this.timeToReady = timeToReady;
    }

    public void setTimeToFirstFrame(long timeToFirstFrame) {
        this.timeToFirstFrame = timeToFirstFrame;
    }

    public void setBufferingEvents(String bufferingEvents) {
        this.bufferingEvents = bufferingEvents;
    }

    public void setBufferingLevels(String bufferingLevels) {
        this.bufferingLevels = bufferingLevels;
    }

    public void setSeekCount(long seekCount) {
        this.seekCount = seekCount;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStallingCount(long stallingCount) {
        this.stallingCount = stallingCount;
    }

    public void setStallingTime(long stallingTime) {
        this.stallingTime = stallingTime;
    }

    public void setBufferingTime(long bufferingTime) {
        this.bufferingTime = bufferingTime;
    }

    public void setPlayingTime(long playingTime) {
        this.playingTime = playingTime;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setErrors(long errors) {
        this.errors = errors;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public void setPauseCount(long pauseCount) {
        this.pauseCount = pauseCount;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public void setCodecProfile(int codecProfile) {
        this.codecProfile = codecProfile;
    }

    public void setCodecLevel(int codecLevel) {
        this.codecLevel = codecLevel;
    }

    public void setPlaybackPositions(String playbackPositions) {
        this.playbackPositions = playbackPositions;
    }

    public void setBufferingStartTimes(String bufferingStartTimes) {
        this.bufferingStartTimes = bufferingStartTimes;
    }

    public void setSeekStartTimes(String seekStartTimes) {
        this.seekStartTimes = seekStartTimes;
    }

    public void setErrorTimes(String errorTimes) {
        this.errorTimes = errorTimes;
    }

    public void setInitialBufferTime(double initialBufferTime) {
        this.initialBufferTime = initialBufferTime;
    }

    public void setStallingRatio(double stallingRatio) {
        this.stallingRatio = stallingRatio;
    }

    public void setVideoPlayDuration(double videoPlayDuration) {
        this.videoPlayDuration = videoPlayDuration;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoCodeProfile(int videoCodeProfile) {
        this.videoCodeProfile = videoCodeProfile;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Concatenation prints longs and ints in decimal, doubles in Java's default form (12.0),
     * booleans as true/false and null strings as null.
     */
    @Override
    public String toString() {
        return "VideoMeasurementResult{" +
                "url=" + url +
                ", sourceName=" + sourceName +
                ", events=" + events +
                ", timeToReady=" + timeToReady +
                ", timeToFirstFrame=" + timeToFirstFrame +
                ", bufferingEvents=" + bufferingEvents +
                ", bufferingLevels=" + bufferingLevels +
                ", seekCount=" + seekCount +
                ", errorMessage=" + errorMessage +
                ", stallingCount=" + stallingCount +
                ", stallingTime=" + stallingTime +
                ", bufferingTime=" + bufferingTime +
                ", playingTime=" + playingTime +
                ", interrupted=" + interrupted +
                ", errors=" + errors +
                ", seekTime=" + seekTime +
                ", pauseCount=" + pauseCount +
                ", bitrate=" + bitrate +
                ", mimeType=" + mimeType +
                ", videoHeight=" + videoHeight +
                ", videoWidth=" + videoWidth +
                ", codecName=" + codecName +
                ", codecProfile=" + codecProfile +
                ", codecLevel=" + codecLevel +
                ", playbackPositions=" + playbackPositions +
                ", bufferingStartTimes=" + bufferingStartTimes +
                ", seekStartTimes=" + seekStartTimes +
                ", errorTimes=" + errorTimes +
                ", initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}

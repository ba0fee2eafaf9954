/*
 * Adapts a BaseVideoTest run into a measurement task: prepare links the test back to this object,
 * and the test's playback callbacks become PlayerState or attribute events for the observer. Every
 * event carries the same VideoMeasurementResult instance. It gets the URL and source name at
 * preparing and the other fields at finish, when onFinished copies the VideoMetrics into it,
 * dispatches FINISHED and then calls each FinishListener.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementInput;
import com.raltatia.datacollection.measurements.VideoMeasurementParams;
import com.raltatia.datacollection.measurements.listeners.FinishListener;
import com.raltatia.datacollection.measurements.tasks.MeasurementResult;
import com.raltatia.datacollection.measurements.tasks.ObservableTask;
import com.raltatia.datacollection.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoMeasurement implements ObservableTask, VideoPlayer {
    private VideoMeasurementResult data;
    /**
     * May be null, in which case dispatch drops every event.
     */
    private VideoMeasurementObserver observer;
    private BaseVideoTest player;

    /**
     * A copy-on-write list, so notifyListeners iterates over a snapshot, and listeners added
     * during notification are not called in that pass.
     */
    private List<FinishListener> listeners = new CopyOnWriteArrayList<FinishListener>();

    public VideoMeasurement(BaseVideoTest player, VideoMeasurementObserver observer) {
        this.player = player;
        this.observer = observer;
        this.data = new VideoMeasurementResult();
    }

    @Override
    public MeasurementResult getResult() {
        return data;
    }

    /**
     * The input must be a VideoMeasurementParams, or the cast throws ClassCastException. Its URL
     * becomes the test's source id and its view goes to attachView, which MediaPlayerTest keeps
     * only if it is a SurfaceHolder.
     */
    @Override
    public void prepare(MeasurementInput context) {
        player.setVideoPlayer(this);
        VideoMeasurementParams params = ((VideoMeasurementParams) context);
        Object view = params.getView();
        String url = params.getUrl();
        player.setSourceId(url);
        player.attachView(view);
    }

    @Override
    public int getTimeout() {
        return 2500;
    }

    @Override
    public MeasurementConfig.MeasurementData getMeasurementType() {
        return null;
    }

    @Override
    public void onPreparing(String url, String sourceName) {
        data.setUrl(url);
        data.setSourceName(sourceName);
        dispatch(data, PlayerState.PLAYER_PREPARING);
    }

    @Override
    public void onReady() {
        dispatch(data, PlayerState.PLAYER_READY);
    }

    @Override
    public void onFinished(VideoMetrics videoMetrics) {
        // Copying comes first so that both the FINISHED observer and the finish listeners see the
        // final values; the log line then prints the filled result.
        copyFrom(videoMetrics);
        dispatch(data, PlayerState.FINISHED);
        notifyListeners();
        Logger.log("VideoMeasurement", data.toString());
    }

    private void copyFrom(VideoMetrics videoMetrics) {
        data.setEvents(videoMetrics.getEvents());
        data.setTimeToReady(videoMetrics.getTimeToReady());
        data.setTimeToFirstFrame(videoMetrics.getTimeToFirstFrame());
        data.setBufferingEvents(videoMetrics.getBufferingEvents());
        data.setBufferingLevels(videoMetrics.getBufferingLevels());
        data.setSeekCount(videoMetrics.getSeekCount());
        data.setErrorMessage(videoMetrics.getErrorMessage());
        data.setStallingCount(videoMetrics.getStallingCount());
        data.setStallingTime(videoMetrics.getStallingTime());
        data.setBufferingTime(videoMetrics.getBufferingTime());
        data.setPlayingTime(videoMetrics.getPlayingTime());
        data.setInterrupted(videoMetrics.isInterrupted());
        data.setErrors(videoMetrics.getErrors());
        data.setSeekTime(videoMetrics.getSeekTime());
        data.setPauseCount(videoMetrics.getPauseCount());
        data.setBitrate(videoMetrics.getBitrate());
        data.setMimeType(videoMetrics.getMimeType());
        data.setVideoHeight(videoMetrics.getVideoHeight());
        data.setVideoWidth(videoMetrics.getVideoWidth());
        data.setCodecName(videoMetrics.getCodecName());
        data.setCodecProfile(videoMetrics.getCodecProfile());
        data.setCodecLevel(videoMetrics.getCodecLevel());
        data.setPlaybackPositions(videoMetrics.getPlaybackPositions());
        data.setBufferingStartTimes(videoMetrics.getBufferingStartTimes());
        data.setSeekStartTimes(videoMetrics.getSeekStartTimes());
        data.setErrorTimes(videoMetrics.getErrorTimes());

        // The derived summary is present only if something, such as VideoInfoCollector.collect,
        // stored it on these metrics; when it is absent, the six derived fields of the result keep
        // their previous values.
        VideoFullInfo videoFullInfo = videoMetrics.getFullInfo();
        if (videoFullInfo != null) {
            data.setInitialBufferTime(videoFullInfo.getInitialBufferTime());
            data.setStallingRatio(videoFullInfo.getStallingRatio());
            data.setVideoPlayDuration(videoFullInfo.getVideoPlayDuration());
            data.setVideoResolution(videoFullInfo.getVideoResolution());
            data.setVideoCode(videoFullInfo.getVideoCode());
            data.setVideoCodeProfile(videoFullInfo.getVideoCodeProfile());
        }

        data.setStartTime(videoMetrics.getStartTime());
        data.setEndTime(videoMetrics.getEndTime());
    }

    @Override
    public void onStarted() {
        dispatch(data, PlayerState.STARTED);
    }

    @Override
    public void onPaused() {
        dispatch(data, PlayerState.PAUSED);
    }

    @Override
    public void onStopped() {
        dispatch(data, PlayerState.STOPPED);
    }

    @Override
    public void onStartBuffering() {
        dispatch(data, PlayerState.START_BUFFERING);
    }

    @Override
    public void onStopBuffering() {
        dispatch(data, PlayerState.STOP_BUFFERING);
    }

    @Override
    public void onSeekStart() {
        dispatch(data, PlayerState.SEEK_START);
    }

    @Override
    public void onSeekEnd() {
        dispatch(data, PlayerState.SEEK_END);
    }

    @Override
    public void onError() {
        dispatch(data, PlayerState.ERROR);
    }

    @Override
    public void onInterrupted() {
        dispatch(data, PlayerState.INTENTIONAL_INTERRUPTED);
    }

    @Override
    public void onState(PlayerState playerState) {
        dispatch(data, playerState);
    }

    @Override
    public void onCurrentTime(int msec) {
        // The time is stored on the enum constant itself, which every VideoMeasurement in the
        // process shares, and is then dispatched as an attribute event; observers read it from
        // CURRENT_TIME.value.
        VideoAttribute.CURRENT_TIME.setValue(msec);
        dispatch(data, VideoAttribute.CURRENT_TIME);
    }

    public void addListener(FinishListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are called in the order they were added, on the thread that called onFinished.
     */
    public void notifyListeners() {
        for (FinishListener listener : listeners ) {
            listener.onFinished();
        }
    }

    /**
     * State events go to onStateChanged and attribute events go to onAttributeChanged; both
     * overloads do nothing when there is no observer.
     */
    private void dispatch(VideoMeasurementResult data, PlayerState event) {
        if (observer != null)
            observer.onStateChanged(data, event);
    }

    private void dispatch(VideoMeasurementResult result, VideoAttribute attribute) {
        if (observer != null) {
            observer.onAttributeChanged(result, attribute);
        }
    }


    public enum VideoAttribute {
        /**
         * Holds -1 until onCurrentTime first sets it.
         */
        CURRENT_TIME(-1);

        private VideoAttribute(int value) {
            this.value = value;
        }

        Integer value;

        private void setValue(int value) {
            synchronized (this.value) {
                this.value = value;
            }
        }
    }

    /**
     * Each callback in this class dispatches one fixed state, apart from onState, which passes on
     * whatever state the test gives, including UNKNOWN and CUSTOM.
     */
    public enum PlayerState {
        PLAYER_PREPARING,
        PLAYER_READY,
        FINISHED,
        STARTED,
        PAUSED,
        STOPPED,
        START_BUFFERING,
        STOP_BUFFERING,
        SEEK_START,
        SEEK_END,
        ERROR,
        INTENTIONAL_INTERRUPTED,
        UNKNOWN,
        CUSTOM
    }

}

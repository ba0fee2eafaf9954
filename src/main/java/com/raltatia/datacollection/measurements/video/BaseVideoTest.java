/*
 * Measures one video playback run and turns it into a VideoMetrics report. A subclass drives it:
 * initialise() stamps the start time and starts the 30 s load timeout, the position ticker and the
 * network-type thread. The player's callbacks (ready, buffering, seek, error) then update
 * counters, durations and a timestamped event log. Buffering and seeking each arm their own Timer,
 * which calls abort() when it runs out, and a Handler loop pushes the position to the player and
 * the progress listener every 100 ms. finishVideo() stops all of this, serialises the event,
 * position and level lists under their own monitors, fills missing codec data from
 * NetworkTypeRegistry, and hands the report to the collector and the player. reset() then returns
 * every field to its starting value.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.Handler;
import android.os.SystemClock;

import com.huawei.mlab.UvMOSCalculator;
import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.config.NetworkTypeRegistry;
import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkRecord;
import com.raltatia.datacollection.config.NetworkTypeRegistry.NetworkTypeInfo;
import com.raltatia.datacollection.measurements.video.Event.EventAttribute;
import com.raltatia.datacollection.measurements.video.VideoMeasurement.PlayerState;
import com.raltatia.datacollection.utils.Logger;
import com.raltatia.datacollection.utils.NetworkMonitor;
import com.raltatia.datacollection.utils.PlaybackTicker;
import com.raltatia.datacollection.utils.UrlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public abstract class BaseVideoTest implements VideoEvents.VideoEventListener {

    /**
     * Each timer is cancelled and replaced with a new Timer before it is scheduled again, because
     * a cancelled java.util.Timer rejects any further schedule call.
     */
    private Timer loadTimer = new Timer();
    private Timer bufferTimer = new Timer();
    private Timer seekTimer = new Timer();
    /**
     * The monitor loop keeps running only while this field still points at its own thread, so
     * starting a newer monitor makes the older thread leave its loop.
     */
    private volatile Thread networkThread = null;
    private volatile boolean networkMonitoring = true;
    private int connectionType = -1;
    private int connectionSubtype = -1;
    private PlaybackTicker ticker = null;
    /**
     * initialisationStart is the uptime when loading began, and initialisationTime is the number
     * of milliseconds from then until onPlayerReady.
     */
    private long initialisationTime = 0;
    private long initialisationStart = 0;
    private long bufferingDuration = 0;
    private long bufferStartTime = 0;
    private long bufferingCount = 0;
    /**
     * Null means no stall callback has arrived yet in this run; startBuffering turns it into false
     * before it tests the flag.
     */
    private Boolean buffering = null;
    private long seekDuration = 0;
    private long seekStartTime = 0;
    private long seekCount = 0;
    private Boolean seeking = null;
    private long firstFrameTime = 0;
    /**
     * Stays -1 until play() calls markPlayStart; markFirstFrame measures time to first frame from
     * this value and does nothing while it is not positive.
     */
    private long playStartTime = -1;
    /**
     * The playback ticker fills this list from its own callback, so every access locks the list.
     */
    private List<TimePoint> timeRecords = null;
    private List<Event> events = null;
    /**
     * Holds the most recent FIRST_FRAME event so that a later markFirstFrame can remove it,
     * leaving one such event in the log.
     */
    private Event firstFrameEvent;
    private List<TimePoint> levelRecords = null;
    private String url = "";
    private String interfaceName = "";
    private boolean connectionChanged = false;
    /**
     * Selects the registry entry that fillMetrics uses for any codec or bitrate value that was not
     * set explicitly.
     */
    private NetworkRecord networkTechnology = NetworkRecord.UNKNOWN;
    private String sourceId;
    private ProgressListener progressListener = null;
    private boolean finished = false;
    private long startTime = 0;
    private long playDuration = -1;
    private Handler uiHandler;
    boolean playerReady = false;
    /**
     * Highest level recorded so far; addLevel appends only values above it.
     */
    private int lastLevel = -1;
    private long bitrate = -1;
    private String mimeType = "";
    private int videoHeight = -1;
    private int videoWidth = -1;
    private String codecName = "";
    private int codecProfile = -1;
    private int codecLevel = -1;
    /**
     * Stays 0 unless a timeout fires during the run.
     */
    private int timeoutType = 0;
    private int maxLevel = -1;
    /**
     * Receives every test callback. reset() clears it, so setVideoPlayer() must be called again
     * before the next run.
     */
    VideoPlayer videoPlayer;

    /**
     * The lists are created once here, and reset() clears them instead of replacing them, so the
     * objects used as locks never change between runs.
     */
    BaseVideoTest() {
        this.events = new ArrayList<>();
        this.timeRecords = new ArrayList<>();
        this.levelRecords = new ArrayList<>();
    }

    public abstract void abort();

    public abstract void interrupt();

    public abstract void attachView(Object view);

    /**
     * videoPlayer must already be set, since onPreparing is called on it at once. The URL parse
     * result only feeds the url and interfaceName fields of the final report.
     */
    public void start(String url, String interfaceUsed) {
        Logger.log("VideoTest", "VideoTest started called with: url = [" + url + "], interfaceUsed = [" + interfaceUsed + "]");
        this.videoPlayer.onPreparing(url, interfaceUsed);
        new UrlParser(new UrlParser.Listener() {
            @Override
            public void onParsed(String parsedUrl, String parsedInterface, String error) {
                BaseVideoTest.this.url = parsedUrl;
                BaseVideoTest.this.interfaceName = parsedInterface;
            }

            @Override
            public void onFailure() {
            }
        }).parse(url);
        // Starts the progress loop, which keeps reposting itself until finishVideo resets the
        // test.
        scheduleUpdate();
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so the first call must come from a
     * thread that has one. All later posts go to that same thread.
     */
    void scheduleUpdate() {
        if (this.uiHandler == null) {
            this.uiHandler = new Handler();
        }
        this.uiHandler.post(this.updateRunnable);
    }

    /**
     * Acts only on the first call in a run, because playerReady stays true until reset().
     */
    public void onPlayerReady(long durationMillis) {
        if (!this.playerReady) {
            playerReady = true;
            playDuration = durationMillis;
            // The load timeout is cancelled first, so its 30 s abort cannot fire once the player
            // has reported ready.
            cancelLoadTimeout();
            completeInitialisation();
            this.videoPlayer.onReady();
            recordEvent("PLAYER_READY");
        }
    }

    void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    /**
     * Stops every timer and background loop before taking the snapshot, so fewer events and
     * samples arrive while the report is being built.
     */
    public void finishVideo() {
        cancelLoadTimeout();
        stopBufferingTimer();
        cancelSeekTimer();
        stopNetworkMonitor();
        stopPlaybackTicker();
        recordEvent("VIDEO_FINISHED");
        VideoMetrics metrics = new VideoMetrics();
        // The ticker and network threads may still be adding entries, so each list is serialised
        // under its own lock.
        synchronized (this.events) {
            metrics.setEvents(serializeEvents(this.events));
        }
        synchronized (this.timeRecords) {
            metrics.setPlaybackPositions(serializeTimeRecords(this.timeRecords));
        }
        synchronized (this.levelRecords) {
            metrics.setBufferingLevels(serializeLevels(this.levelRecords));
        }
        metrics.setPlayDuration(this.playDuration);
        metrics.setTimeToReady(this.initialisationTime);
        metrics.setTimeToFirstFrame(this.firstFrameTime);
        metrics.setConnectionChanged(this.connectionChanged);
        metrics.setStallingCount(this.bufferingCount);
        metrics.setStallingTime(this.bufferingDuration);
        metrics.setSeekCount(this.seekCount);
        metrics.setSeekTime(this.seekDuration);
        metrics.setNetworkType(this.networkTechnology);
        metrics.setUrl(this.url);
        metrics.setInterfaceName(this.interfaceName);
        metrics.setElapsedTime(getElapsedTime());
        metrics.setTimeoutType(this.timeoutType);
        metrics.setMaxLevel(this.maxLevel);
        // Runs after the explicit fields are copied, so that only values still unset fall back to
        // registry defaults.
        fillMetrics(metrics);
        VideoInfoCollector.getInstance().collect(metrics);
        // This class returns false, so scoring is skipped unless a subclass overrides
        // shouldSendMetrics.
        if (shouldSendMetrics()) {
            scoreMetrics(metrics);
        }
        // The player is notified before reset(), because reset() sets videoPlayer to null.
        this.videoPlayer.onFinished(metrics);
        this.finished = true;
        // reset() sets finished back to false. It also nulls uiHandler, and that is what stops
        // updateProgress from rescheduling itself.
        reset();
    }

    boolean shouldSendMetrics() {
        return false;
    }

    /**
     * Values set explicitly take priority. Only unset ones are filled from the registry entry for
     * networkTechnology: bitrate <= 0, null or empty names, and codes equal to -1. The filled
     * values stay cached until reset().
     */
    void fillMetrics(VideoMetrics metrics) {
        if (this.bitrate <= 0) {
            this.bitrate = bitrateFor(this.networkTechnology);
        }
        metrics.setBitrate(this.bitrate);
        metrics.setVideoHeight(this.videoHeight);
        metrics.setVideoWidth(this.videoWidth);
        if (this.mimeType == null || this.mimeType.isEmpty()) {
            this.mimeType = mimeTypeFor(this.networkTechnology);
        }
        metrics.setMimeType(this.mimeType);
        if (this.codecName == null || this.codecName.isEmpty()) {
            this.codecName = codecNameFor(this.networkTechnology);
        }
        metrics.setCodecName(this.codecName);
        if (this.codecProfile == -1) {
            this.codecProfile = codecProfileFor(this.networkTechnology);
        }
        metrics.setCodecProfile(this.codecProfile);
        if (this.codecLevel == -1) {
            this.codecLevel = codecLevelFor(this.networkTechnology);
        }
        metrics.setCodecLevel(this.codecLevel);
    }

    /**
     * Milliseconds since initialise(); 0 when no run has started.
     */
    long getElapsedTime() {
        if (this.startTime != 0) {
            return now() - this.startTime;
        }
        return 0;
    }

    void scoreMetrics(VideoMetrics metrics) {
        new UvMOSCalculator().calculateScoreAndUpdateInfo(metrics);
    }

    /**
     * A null list gives an empty string, and an empty list gives "[]".
     */
    private String serializeEvents(List<Event> events) {
        if (events == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.toJson());
        }
        return array.toString();
    }

    /**
     * Each sample becomes a nested JSON array; serializeLevels below builds the level list the
     * same way.
     */
    private String serializeTimeRecords(List<TimePoint> timeRecords) {
        if (timeRecords == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (TimePoint timeRecord : timeRecords) {
            array.put(timeRecord.toJsonArray());
        }
        return array.toString();
    }

    private String serializeLevels(List<TimePoint> recordings) {
        if (recordings == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (TimePoint record : recordings) {
            array.put(record.toJsonArray());
        }
        return array.toString();
    }

    public void videoStarted() {
        this.videoPlayer.onStarted();
        recordEvent("VIDEO_STARTED");
    }

    public void videoPaused() {
        this.videoPlayer.onPaused();
        recordEvent("VIDEO_PAUSED");
    }

    public void videoStopped() {
        this.videoPlayer.onStopped();
        recordEvent("VIDEO_STOPPED");
    }

    /**
     * A stall is counted only once the position is above 0, so initial loading before playback is
     * not a stall. A repeated start while already stalling is ignored.
     */
    public void startBuffering() {
        if (getPosition() > 0) {
            if (this.buffering == null) {
                this.buffering = false;
            }
            if (!this.buffering) {
                markBufferStart();
                this.bufferingCount++;
                this.videoPlayer.onStartBuffering();
                // getPosition() is read again here, so the logged VIDEO_TIME can differ slightly
                // from the value tested above.
                addEvent("VIDEO_START_BUFFERING", new EventAttribute[]{new EventAttribute("VIDEO_TIME", getPosition())});
                this.bufferTimer.cancel();
                long timeoutMillis = getBufferingTimeout();
                // The budget is shared across all stalls in a run. After 22000 ms of earlier
                // stalls, this stall gets 8000 ms. Once stalls total more than 30000 ms, the
                // timeout is negative and the test aborts immediately.
                if (timeoutMillis < 0) {
                    onBufferingTimeout();
                } else {
                    this.bufferTimer = new Timer();
                    this.bufferTimer.schedule(new TimerTask() {
                        public void run() {
                            BaseVideoTest.this.onBufferingTimeout();
                        }
                    }, timeoutMillis);
                }
                this.buffering = true;
            }
        }
    }

    /**
     * 30000 ms minus the stalling time already used in this run; it can be zero or negative.
     */
    long getBufferingTimeout() {
        return 30000 - this.bufferingDuration;
    }

    void onBufferingTimeout() {
        recordEvent("TIMEOUT_BUFFERING");
        // The timeout type records which timeout aborted the test: 1 for loading, 2 for buffering,
        // 3 for seeking.
        setTimeoutType(2);
        abort();
    }

    /**
     * Also used by finishVideo, where it stops a pending buffering timeout even if no stall is
     * open.
     */
    void stopBufferingTimer() {
        this.bufferTimer.cancel();
        this.bufferTimer.purge();
        this.buffering = false;
    }

    public void stopBuffering() {
        // At position 0 or below, the end of buffering is taken as the first rendered frame.
        if (getPosition() <= 0) {
            markFirstFrame();
        }
        // A stall duration is added only if startBuffering opened a stall. A stop without a
        // matching start, or one after videoError, changes no totals.
        if (this.buffering != null && this.buffering) {
            stopBufferingTimer();
            markBufferEnd();
            this.videoPlayer.onStopBuffering();
            recordEvent("VIDEO_STOP_BUFFERING");
            this.buffering = false;
        }
    }

    /**
     * Unlike buffering, each seek gets a fresh 30 s limit instead of a shared budget. A second
     * start while seeking is ignored, so the first start time is the one measured.
     */
    public void startSeek(int millis) {
        if (this.seeking == null) {
            this.seeking = false;
        }
        if (!this.seeking) {
            this.seekStartTime = now();
            this.videoPlayer.onSeekStart();
            addEvent("VIDEO_SEEK_START", new EventAttribute[]{new EventAttribute("SEEK_TO_MILLIS", millis)});
            this.seekTimer.cancel();
            this.seekTimer = new Timer();
            this.seekTimer.schedule(new TimerTask() {
                public void run() {
                    BaseVideoTest.this.recordEvent("TIMEOUT_SEEK");
                    BaseVideoTest.this.setTimeoutType(3);
                    BaseVideoTest.this.abort();
                }
            }, 30000);
            this.seeking = true;
        }
    }

    /**
     * Uptime is monotonic and does not count deep sleep, so every duration here excludes time the
     * device spent asleep.
     */
    long now() {
        return SystemClock.uptimeMillis();
    }

    void cancelSeekTimer() {
        this.seekTimer.cancel();
        this.seekTimer.purge();
        this.seeking = false;
    }

    /**
     * seekStartTime is reused to hold the elapsed time: a seek started at 5000 ms and ended at
     * 5600 ms adds 600 ms to seekDuration.
     */
    public void endSeek() {
        if (this.seeking != null && this.seeking) {
            this.seekCount++;
            this.seekStartTime = now() - this.seekStartTime;
            this.seekDuration += this.seekStartTime;
            cancelSeekTimer();
            this.videoPlayer.onSeekEnd();
            recordEvent("VIDEO_SEEK_END");
            this.seeking = false;
        }
    }

    /**
     * The message itself becomes an event name; an empty message adds no event, but VIDEO_ERROR is
     * still logged.
     */
    public void reportError(String message) {
        recordEvent(message);
        videoError();
    }

    /**
     * Clearing the flag means a later stopBuffering adds no duration for a stall that was still
     * open.
     */
    public void videoError() {
        this.buffering = false;
        this.videoPlayer.onError();
        recordEvent("VIDEO_ERROR");
    }

    public void interruptVideo() {
        this.buffering = false;
        this.videoPlayer.onInterrupted();
        recordEvent("INTENTIONAL_INTERRUPT");
    }

    /**
     * eventValue is stored as the CUSTOM attribute of an event named by the caller.
     */
    public void logCustomEvent(String eventName, Integer eventValue) {
        this.videoPlayer.onState(PlayerState.CUSTOM);
        addEvent(eventName, new EventAttribute[]{new EventAttribute("CUSTOM", eventValue)});
    }

    void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * startTime is set first so that every event and sample in the run carries it. The load-time
     * clock starts only after start() and the START_INITIALISATION event.
     */
    void initialise(String url, String interfaceUsed) {
        this.startTime = now();
        start(url, interfaceUsed);
        recordEvent("START_INITIALISATION");
        this.initialisationStart = now();
        startLoadTimeout();
        startPlaybackTicker();
        startNetworkMonitor();
    }

    /**
     * Each tick appends a sample built from the tick time and the run's startTime.
     */
    private void startPlaybackTicker() {
        this.ticker = new PlaybackTicker(new PlaybackTicker.TickListener() {
            @Override
            public void onTick(long now) {
                synchronized (BaseVideoTest.this.timeRecords) {
                    BaseVideoTest.this.timeRecords.add(new TimePoint(now, BaseVideoTest.this.startTime));
                }
            }
        });
        this.ticker.start();
    }

    void stopPlaybackTicker() {
        if (this.ticker != null) {
            this.ticker.stopTicking();
        }
    }

    /**
     * Polls every 300 ms on its own thread until stopNetworkMonitor() or the next test's monitor
     * replaces it; an interrupt is only logged and does not end the loop. The first detection does
     * not set connectionChanged.
     */
    private void startNetworkMonitor() {
        this.networkMonitoring = true;
        this.networkThread = new Thread(new Runnable() {
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(AppContext.context);
                // The first reading is logged as DETECTED, not CHANGED, and becomes the baseline
                // that later polls compare against.
                int[] connectionTypes = networkMonitor.getConnectionTypes();
                int type = connectionTypes[0];
                int subType = connectionTypes[1];
                EventAttribute[] attr = new EventAttribute[]{new EventAttribute("TYPE", type)};
                BaseVideoTest.this.addEvent("CONNECTION_TYPE_DETECTED", attr);
                // A subtype is logged only when the type is 0.
                if (type == 0) {
                    attr = new EventAttribute[]{new EventAttribute("TYPE", subType)};
                    BaseVideoTest.this.addEvent("CONNECTION_SUBTYPE_DETECTED", attr);
                }
                BaseVideoTest.this.connectionType = type;
                BaseVideoTest.this.connectionSubtype = subType;
                while (BaseVideoTest.this.networkMonitoring && BaseVideoTest.this.networkThread == Thread.currentThread()) {
                    int[] networkTypes = networkMonitor.getConnectionTypes();
                    int networkType = networkTypes[0];
                    int networkSubType = networkTypes[1];
                    // Any change in the main type sets connectionChanged and logs the new type.
                    if (networkType != BaseVideoTest.this.connectionType) {
                        BaseVideoTest.this.connectionChanged = true;
                        BaseVideoTest.this.connectionType = networkType;
                        EventAttribute[] changedAttr = new EventAttribute[]{new EventAttribute("TYPE", networkType)};
                        BaseVideoTest.this.addEvent("CONNECTION_TYPE_CHANGED", changedAttr);
                    }
                    // The subtype is tracked only while the type is 0. Otherwise it is set back to
                    // -1, so a return to type 0 later with any real subtype logs
                    // CONNECTION_SUBTYPE_CHANGED as well as the type change.
                    if (networkType == 0) {
                        if (networkSubType != BaseVideoTest.this.connectionSubtype) {
                            BaseVideoTest.this.connectionSubtype = networkSubType;
                            BaseVideoTest.this.connectionChanged = true;
                            EventAttribute[] attr2 = new EventAttribute[]{new EventAttribute("TYPE", BaseVideoTest.this.connectionSubtype)};
                            BaseVideoTest.this.addEvent("CONNECTION_SUBTYPE_CHANGED", attr2);
                        }
                    } else {
                        BaseVideoTest.this.connectionSubtype = -1;
                    }
                    // An interrupt during the sleep is only logged; the loop ends only through the
                    // two conditions above.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Logger.logError("VideoTest", e);
                    }
                }
            }
        });
        this.networkThread.setName("VIDEO-NETWORK-TYPE-THREAD");
        this.networkThread.start();
    }

    /**
     * The thread is not joined; it notices the flag at its next loop check, up to 300 ms later.
     */
    void stopNetworkMonitor() {
        this.networkMonitoring = false;
    }

    /**
     * Aborts with timeout type 1 if onPlayerReady does not arrive within 30000 ms.
     */
    private void startLoadTimeout() {
        // Any earlier load timeout is cancelled first, so a second initialise() leaves only one
        // pending.
        this.loadTimer.cancel();
        this.loadTimer = new Timer();
        this.loadTimer.schedule(new TimerTask() {
            public void run() {
                BaseVideoTest.this.recordEvent("TIMEOUT_LOADING_PLAYER");
                BaseVideoTest.this.setTimeoutType(1);
                BaseVideoTest.this.abort();
            }
        }, 30000);
    }

    void cancelLoadTimeout() {
        this.loadTimer.cancel();
        this.loadTimer.purge();
    }

    /**
     * The time to ready runs from initialisationStart, which initialise() sets after start()
     * returns.
     */
    void completeInitialisation() {
        recordEvent("END_INITIALISATION");
        this.initialisationTime = now() - this.initialisationStart;
    }

    /**
     * Only the first call in a run sets the time, so pressing play again does not move the
     * reference point.
     */
    void markPlayStart() {
        if (this.playStartTime <= 0) {
            this.playStartTime = now();
        }
    }

    /**
     * Each call overwrites firstFrameTime and swaps the logged FIRST_FRAME event for a new one.
     * addEvent takes the same lock again, which Java monitors allow.
     */
    void markFirstFrame() {
        if (this.playStartTime > 0) {
            this.firstFrameTime = now() - this.playStartTime;
            synchronized (this.events) {
                if (this.firstFrameEvent != null) {
                    this.events.remove(this.firstFrameEvent);
                }
                recordEvent("FIRST_FRAME");
            }
        }
    }

    void markBufferStart() {
        this.bufferStartTime = now();
    }

    /**
     * bufferStartTime briefly holds the elapsed time: a stall from 12000 ms to 12750 ms adds 750
     * ms to bufferingDuration.
     */
    void markBufferEnd() {
        this.bufferStartTime = now() - this.bufferStartTime;
        this.bufferingDuration += this.bufferStartTime;
        this.bufferStartTime = 0;
    }

    void recordEvent(String eventName) {
        addEvent(eventName, null);
    }

    /**
     * Empty names are dropped, and attributes may be null. Any event named FIRST_FRAME is
     * remembered so markFirstFrame can replace it later.
     */
    void addEvent(String eventName, EventAttribute[] attributes) {
        if (!eventName.isEmpty()) {
            synchronized (this.events) {
                Event event = new Event(eventName, attributes, this.startTime);
                if (eventName.equals("FIRST_FRAME")) {
                    this.firstFrameEvent = event;
                }
                this.events.add(event);
            }
        }
    }

    void recordLevel(int currentLevel) {
        synchronized (this.levelRecords) {
            addLevel(currentLevel, this.levelRecords);
        }
    }

    /**
     * Only rising levels are stored: the inputs 2, 1, 3, 3 record 2 and 3. Locking the list again
     * in addLevel is harmless, because Java monitors are reentrant.
     */
    void addLevel(int currentLevel, List<TimePoint> recordings) {
        synchronized (recordings) {
            if (currentLevel > this.lastLevel) {
                this.lastLevel = currentLevel;
                recordings.add(new TimePoint(this.lastLevel, this.startTime));
            }
        }
    }

    void notifyVideoStarted() {
        videoStarted();
    }

    void notifyVideoFinished() {
        finishVideo();
    }

    public void setNetworkType(NetworkRecord type) {
        this.networkTechnology = type;
    }

    /**
     * The first listener in a run wins; later calls are ignored until reset() clears it.
     */
    public void setProgressListener(ProgressListener progressListener) {
        if (this.progressListener == null) {
            this.progressListener = progressListener;
        }
    }

    public long getPlayDuration() {
        return this.playDuration;
    }

    /**
     * The same Runnable instance is reposted every time, so only this one callback is queued on
     * uiHandler.
     */
    final Runnable updateRunnable = new Runnable() {
        public void run() {
            BaseVideoTest.this.updateProgress();
        }
    };

    /**
     * Pushes the current position every 100 ms after the first immediate run from scheduleUpdate.
     * The null checks cover a run that has already been reset.
     */
    void updateProgress() {
        int currentMillis = getPosition();
        if (this.videoPlayer != null) {
            this.videoPlayer.onCurrentTime(currentMillis);
        }
        if (this.progressListener != null) {
            this.progressListener.onProgress(currentMillis);
        }
        if (!this.finished && this.uiHandler != null) {
            scheduleNextUpdate();
        }
    }

    void scheduleNextUpdate() {
        this.uiHandler.postDelayed(this.updateRunnable, 100);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    /**
     * Values set through these setters before finishVideo take priority over the registry defaults
     * in fillMetrics.
     */
    void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    String currentMimeType() {
        return this.mimeType;
    }

    void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    void setCodecProfile(int codecProfile) {
        this.codecProfile = codecProfile;
    }

    void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public void setCodecLevel(int codecLevel) {
        this.codecLevel = codecLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    private void setTimeoutType(int timeoutType) {
        this.timeoutType = timeoutType;
    }

    /**
     * Only the list contents are cleared, since the lists also serve as locks. Callers and
     * listeners must be set again before the next run.
     */
    void reset() {
        this.videoPlayer = null;
        synchronized (this.events) {
            this.events.clear();
        }
        synchronized (this.timeRecords) {
            this.timeRecords.clear();
        }
        synchronized (this.levelRecords) {
            this.levelRecords.clear();
        }
        // Fresh timers are needed because cancelled ones cannot be scheduled again. The network
        // thread is not touched here; stopNetworkMonitor must already have been called, as
        // finishVideo does.
        this.loadTimer = new Timer();
        this.bufferTimer = new Timer();
        this.seekTimer = new Timer();
        this.connectionType = -1;
        this.connectionSubtype = -1;
        this.ticker = null;
        this.connectionChanged = false;
        this.bufferingDuration = 0;
        this.bufferStartTime = 0;
        this.bufferingCount = 0;
        this.buffering = null;
        this.seekDuration = 0;
        this.seekStartTime = 0;
        this.seekCount = 0;
        this.seeking = null;
        this.firstFrameTime = 0;
        this.playStartTime = -1;
        this.initialisationTime = 0;
        this.initialisationStart = 0;
        this.url = "";
        this.interfaceName = "";
        this.networkTechnology = NetworkRecord.UNKNOWN;
        this.progressListener = null;
        this.finished = false;
        this.startTime = 0;
        this.playDuration = -1;
        this.uiHandler = null;
        this.playerReady = false;
        this.bitrate = -1;
        this.mimeType = "";
        this.videoHeight = -1;
        this.videoWidth = -1;
        this.codecName = "";
        this.codecProfile = -1;
        this.codecLevel = -1;
        this.lastLevel = -1;
        this.timeoutType = 0;
        this.maxLevel = -1;
    }

    int codecLevelFor(NetworkRecord networkType) {
        return networkInfoFor(networkType).getCodecLevel();
    }

    int codecProfileFor(NetworkRecord networkType) {
        return networkInfoFor(networkType).getCodecProfile();
    }

    String codecNameFor(NetworkRecord networkType) {
        return networkInfoFor(networkType).getCodecName();
    }

    int bitrateFor(NetworkRecord networkType) {
        return networkInfoFor(networkType).getBitrate();
    }

    String mimeTypeFor(NetworkRecord networkType) {
        return networkInfoFor(networkType).getMimeType();
    }

    /**
     * Every *For helper above reads its default through this single registry lookup.
     */
    NetworkTypeInfo networkInfoFor(NetworkRecord networkType) {
        return NetworkTypeRegistry.getInstance().getInfo(networkType);
    }

    /**
     * Receives the playback position in milliseconds on each progress tick.
     */
    public interface ProgressListener {
        void onProgress(int millis);
    }
}

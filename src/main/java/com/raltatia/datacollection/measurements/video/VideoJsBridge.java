/*
 * Receives callbacks from the page's script through the name "Android" and forwards each one to
 * its WebVideoTest. Android runs @JavascriptInterface methods on a WebView background thread, not
 * on the UI thread.
 */
package com.raltatia.datacollection.measurements.video;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class VideoJsBridge implements Serializable {
    private WebVideoTest test;

    VideoJsBridge(WebVideoTest videoTest) {
        this.test = videoTest;
    }

    @JavascriptInterface
    public void onPlayerReady(long durationSeconds) {
        // The script reports seconds: 125 becomes 125000 ms. Playback then starts straight away
        // through play().
        this.test.onPlayerReady((int) (1000L * durationSeconds));
        this.test.play();
    }

    @JavascriptInterface
    public void onVideoFinished() {
        this.test.finishVideo();
        // Blanks the page after the report is built, which also resets the cached position to 0.
        test.clearPage();
    }

    @JavascriptInterface
    public void onVideoStarted() {
        this.test.videoStarted();
        // The start of playback is also taken as the first frame, measured from the time play()
        // was called.
        test.markFirstFrame();
    }

    @JavascriptInterface
    public void adjustDuration(long durationSeconds) {
        this.test.setPlayDuration((int) (1000L * durationSeconds));
    }

    @JavascriptInterface
    public void onVideoPaused() {
        this.test.videoPaused();
    }

    @JavascriptInterface
    public void onVideoStopped() {
        this.test.videoStopped();
    }

    @JavascriptInterface
    public void onVideoStartBuffering() {
        this.test.startBuffering();
    }

    @JavascriptInterface
    public void onVideoStopBuffering() {
        this.test.stopBuffering();
    }

    @JavascriptInterface
    public void onVideoSeekStart(int millis) {
        this.test.startSeek(millis);
    }

    @JavascriptInterface
    public void onVideoSeekEnd() {
        this.test.endSeek();
    }

    @JavascriptInterface
    public void onVideoError() {
        this.test.videoError();
        // An error ends the whole run: it is logged, then the report is built and the page
        // cleared.
        this.test.finishVideo();
        test.clearPage();
    }

    @JavascriptInterface
    public void onCustomEvent(String name, int value) {
        this.test.logCustomEvent(name, value);
    }

    @JavascriptInterface
    public void onVideoCurrentTimeUpdate(int seconds) {
        // Only whole seconds are cached; getPosition turns 7 into 7000 ms.
        this.test.setCurrentTime(seconds);
    }
}

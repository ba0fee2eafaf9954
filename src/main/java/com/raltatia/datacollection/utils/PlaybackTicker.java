/*
 * A daemon thread, so it never keeps the process alive. It ticks once right at start and then once
 * a second. stopTicking clears the flag and wakes the sleep, so the loop ends without waiting out
 * the current second.
 */
package com.raltatia.datacollection.utils;

/**
 * A thread that reports the wall-clock time once a second until stopTicking().
 */
public class PlaybackTicker extends Thread {

    private final TickListener listener;
    /**
     * Volatile so that the flag written by the stopping thread is seen by the ticking loop.
     */
    private volatile boolean ticking = true;

    public PlaybackTicker(TickListener listener) {
        this.listener = listener;
        setName("VIDEO-PLAYBACK-TICKER");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (ticking) {
            listener.onTick(System.currentTimeMillis());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt means stopTicking was called, or the thread was interrupted from
                // outside; either way the loop ends.
                return;
            }
        }
    }

    public void stopTicking() {
        ticking = false;
        interrupt();
    }

    public interface TickListener {
        void onTick(long now);
    }
}

package com.raltatia.datacollection.measurements.listeners;

/**
 * The listener to implement in order to be notified
 * when the video test is finished .
 */
public interface FinishListener {
    /**
     * Called from VideoMeasurement.notifyListeners, after the FINISHED state has been dispatched.
     */
    void onFinished();
}

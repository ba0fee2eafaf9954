package com.raltatia.datacollection.measurements.listeners;

import com.raltatia.datacollection.measurements.video.VideoMeasurement;
import com.raltatia.datacollection.measurements.video.VideoPlayer;

/**
 * Receives each player state change together with the player it came from.
 */
public interface StateListener {
    /**
     * Invoked when the state of a player changes
     *
     * @param player the player
     * @param playerState the new state of the player
     */
    void onStateChanged(VideoPlayer player, VideoMeasurement.PlayerState playerState);
}

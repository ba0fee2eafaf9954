/*
 * Callbacks a video test offers for position, resolved URLs and muting.
 */
package com.raltatia.datacollection.measurements.video;

public interface VideoEvents {

    interface VideoEventListener {
        int getPosition();

        void onUrl(String url);

        void mute();
    }
}

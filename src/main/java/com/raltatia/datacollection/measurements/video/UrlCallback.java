package com.raltatia.datacollection.measurements.video;

/**
 * Callback class for {@link FacebookUrlGetter},
 * to be notified when the facebook url resolution is done when the url is got
 * or an error occurs.
 */
public interface UrlCallback {
    /**
     * Invoked when a facebook url
     * is got.
     *
     * @param url the url
     */
    void onSuccess(String url);

    /**
     * Invoked in case of failure
     */
    void onFailure();

}

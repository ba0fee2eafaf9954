package com.raltatia.datacollection.measurements.listeners;

import java.net.HttpURLConnection;

/**
 * Source of an HTTP connection together with its url and mime type.
 */
interface ConnectionSource {

    /**
     * Package-private interface, so only types in this listeners package can implement it.
     */
    HttpURLConnection getConnection();

    String getUrl();

    String getMimeType();

}

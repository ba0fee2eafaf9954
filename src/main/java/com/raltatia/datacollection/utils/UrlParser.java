package com.raltatia.datacollection.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits a URL into the parts a video test records: the URL and its host.
 */
public class UrlParser {

    private final Listener listener;

    public UrlParser(Listener listener) {
        this.listener = listener;
    }

    public void parse(String url) {
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            listener.onFailure();
            return;
        }
        listener.onParsed(url, parsed.getHost(), null);
    }

    public interface Listener {
        void onParsed(String url, String iface, String error);

        void onFailure();
    }
}

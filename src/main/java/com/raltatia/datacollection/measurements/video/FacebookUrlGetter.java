/*
 * Resolves a playable video link from a video page. getUrl starts a background task that fetches
 * the page for the given id and scans its text for a link, then hands the result to the
 * UrlCallback on the main thread. An empty string stands for each failure (no network, wrong
 * argument count, fetch error, no match), and notifyResult turns it into onFailure.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.AsyncTask;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.utils.Logger;
import com.raltatia.datacollection.utils.NetworkMonitor;

import org.apache.commons.validator.routines.UrlValidator;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrieves a video url from the Facebook video page of the given source.
 */
public class FacebookUrlGetter {

    /**
     * Only this quality's label is searched for; extractVideoUrl needs it in the text just ahead
     * of a link.
     */
    private static final VideoQuality defaultQuality = VideoQuality.HD;

    /**
     * Given a video source, get the corresponding url
     *
     * @param source the video source
     * @param urlCallback Implement this to get notified of the retrieved url
     */
    public void getUrl(String source, UrlCallback urlCallback) {
        Logger.log("FacebookUrlGetter", "Video getUrl()",
                source, "[" + source + "]f");
        new UrlResolveTask(urlCallback).execute(source);
    }

    private boolean isVideoUrl(String possibleUrl) {
        // A chunk counts as a video link only if it contains both "mp4" and "video".
        return possibleUrl != null && possibleUrl.contains("mp4") && possibleUrl.contains("video");
    }

    private boolean matchesQuality(String possibleQuality) {
        return possibleQuality != null && possibleQuality.contains(defaultQuality.getLabel());
    }

    enum VideoQuality {
        SD("sd_src_no_ratelimit"),
        HD("hd_src_no_ratelimit");

        private String label;

        VideoQuality(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * findVideoUrl runs on a background thread and onPostExecute runs on the main thread, so the
     * callback is always invoked there.
     */
    private class UrlResolveTask extends AsyncTask<String, Void, String> {

        private UrlCallback callback;

        UrlResolveTask(UrlCallback urlCallback) {
            callback = urlCallback;
        }

        protected void notifyResult(String result) {
            if (!result.isEmpty()) {
                callback.onSuccess(result);
            } else {
                callback.onFailure();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return findVideoUrl(urls);
        }

        /**
         * Returns "" without sending any request when offline or when not given exactly one id.
         */
        protected String findVideoUrl(String... urls) {
            if (!NetworkMonitor.getInstance(AppContext.context).isConnected()) {
                return "";
            }
            if (urls.length != 1) {
                return "";
            }

            String facebookSourcePage = fetchPage(urls[0]);

            if (facebookSourcePage == null || facebookSourcePage.isEmpty()) {
                return "";
            } else {
                return extractVideoUrl(facebookSourcePage);
            }
        }

        private String extractVideoUrl(String facebookSourcePage) {
            String previous = "";
            // Splitting on "http" makes each chunk after the first begin right after an "http". A
            // chunk is taken when it looks like a video link and the chunk before it contains the
            // quality label, meaning the label sits just ahead of the link.
            for (String possibleUrl : facebookSourcePage.split("http")) {
                if (isVideoUrl(possibleUrl) && matchesQuality(previous)) {
                    // "http" is put back and the chunk is cut at its first double quote, where the
                    // quoted value ends; a link that fails validation is skipped and scanning goes
                    // on to later chunks.
                    String url = "http" + possibleUrl.split("\"")[0];

                    if (UrlValidator.getInstance().isValid(url)) {
                        Logger.log("FacebookUrlGetter", "facebook url: ",
                                defaultQuality.name() + " = [" + url + "]");
                        return url;
                    }
                }
                previous = possibleUrl;
            }
            return "";
        }

        private String fetchPage(String source) {
            String facebookSourcePage;
            if (source.isEmpty()) return "";

            OkHttpClient httpClient = new OkHttpClient();
            // The page address is the system property named here, or its built-in default,
            // formatted with the id in place of %s; a fixed desktop browser User-Agent header is
            // sent with it.
            Request request = new Request.Builder()
                    .url(String.format(System.getProperty("facebook.videos.url", "https://www.facebook.com/facebook/videos/%s"), source))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko)" +
                            " Chrome/39.0.2171.71 Safari/537.36 Edge/12.0")
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                facebookSourcePage = response.body().string();
                response.body().close();
            } catch (IOException e) {
                // An IOException is logged and yields "", which findVideoUrl reports as a failure.
                Logger.logException("FacebookUrlGetter", e, "IOException");
                facebookSourcePage = "";
            }
            return facebookSourcePage;
        }

        @Override
        protected void onPostExecute(String s) {
            notifyResult(s);
        }
    }
}

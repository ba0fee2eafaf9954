/*
 * Runs a video test inside a WebView. onUrl starts the run: startPage initialises the base test,
 * fills an HTML template from a raw resource, and loads it against the configured base URL. The
 * page's script then reports state through VideoJsBridge. Commands go back to the page as
 * javascript: URLs posted to a Handler. Positions are not read synchronously: getPosition asks the
 * page for its time and returns the last value the bridge pushed through setCurrentTime.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

public class WebVideoTest extends BaseVideoTest implements Serializable {

    private Handler webHandler;
    private WebView webView;
    private VideoConfig videoInfo;
    private VideoJsBridge bridge;
    /**
     * Last position the page reported, in whole seconds.
     */
    private long currentTimeSeconds = 0;

    public WebVideoTest(VideoConfig videoInfo) {
        this.videoInfo = videoInfo;
        this.bridge = new VideoJsBridge(this);
    }

    void clearPage() {
        currentTimeSeconds = 0;
        loadUrl("about:blank");
    }

    /**
     * Creates a WebView on first use if none was attached.
     */
    public View getView() {
        if (this.webView == null) {
            this.webView = new WebView(AppContext.context);
        }
        return this.webView;
    }

    @Override
    public void attachView(Object view) {
        // The caller's view replaces any view created by getView() before the bridge and settings
        // are applied.
        this.webView = (WebView) view;
        configureWebView((WebView) getView());
    }

    void configureWebView(WebView webView) {
        webView.setClickable(false);
        // Consuming every touch keeps the user from interacting with the page during a
        // measurement.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the play() command start media without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Every run loads from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0");
        webSettings.setAllowFileAccess(true);
        webView.measure(0, 0);
        // The page's script reaches the bridge under the name "Android".
        webView.addJavascriptInterface(bridge, "Android");
    }

    /**
     * Lines are rejoined with "\n". {height} and {width} take the view's current pixel size, which
     * is 0 if it has not been laid out yet. Any IOException gives an empty page.
     */
    private String loadHtmlTemplate(String videoId, int templateId, String appId) {
        try {
            InputStream inputStream = AppContext.context.getResources().openRawResource(templateId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder contents = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    contents.append(str).append("\n");
                }
                inputStream.close();
                String iframe = contents.toString();
                return iframe.replace("{height}", "" + this.webView.getHeight())
                        .replace("{width}", "" + this.webView.getWidth())
                        .replace("{app_id}", "" + appId).replace("{video_id}", videoId);
            }
        } catch (IOException e) {
            Logger.logError("WebVideoTest", e);
        }
        return "";
    }

    @Override
    public void abort() {
        // Blanks the page, then reports the error and builds the final report.
        loadUrl("about:blank");
        videoError();
        notifyVideoFinished();
    }

    @Override
    public void interrupt() {
        loadUrl("about:blank");
        interruptVideo();
        notifyVideoFinished();
    }

    @Override
    public void onUrl(String url) {
        startPage(url, this.videoInfo.getAppId());
    }

    /**
     * An empty URL only reports an error and starts no timers, ticker or network thread.
     */
    void startPage(String videoUrl, String appId) {
        if (videoUrl.isEmpty()) {
            videoError();
        } else {
            initialise(videoUrl, "INTERFACE_WEB");
            String clearString = loadHtmlTemplate(this.videoInfo.getVideoId(), this.videoInfo.getResourceId(), appId);
            this.webView.loadDataWithBaseURL(this.videoInfo.getBaseUrl(), clearString, "text/html", "utf-8", null);
            this.webView.setWebChromeClient(new WebChromeClient());
        }
    }

    /**
     * The Handler binds to the Looper of the thread making the first call, and every later load
     * runs on that thread.
     */
    private void loadUrl(final String str) {
        if (this.webHandler == null) {
            this.webHandler = new Handler();
        }
        this.webHandler.post(new Runnable() {
            public void run() {
                WebVideoTest.this.webView.loadUrl(str);
            }
        });
    }

    public void play() {
        markPlayStart();
        loadUrl("javascript:play()");
    }

    @Override
    public void mute() {
        loadUrl("javascript:mute()");
    }

    @Override
    public int getPosition() {
        // The script request is only posted, so the value returned is the one from the previous
        // update: 4 s gives 4000.
        loadUrl("javascript:getCurrentTimeMillis()");
        return (int) (currentTimeSeconds * 1000);
    }

    public void setCurrentTime(int seconds) {
        currentTimeSeconds = seconds;
    }
}

/*
 * Plays a video URL through an Android MediaPlayer and reports timings, buffering and stream
 * metadata through the hooks it inherits from BaseVideoTest. onUrl leads to play, which registers
 * this object as every player listener and starts asynchronous preparation. Meanwhile a background
 * MetadataTask reads the size, bitrate, MIME type, codec profile, level and decoder name.
 * onPrepared reports readiness with the duration and starts playback, and onInfo maps buffering
 * and first-frame events. Completion, error, abort and interrupt all end in onCompletion, which
 * releases the player and installs a fresh one, so the same test object can play again.
 */
package com.raltatia.datacollection.measurements.video;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.view.SurfaceHolder;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.utils.Logger;
import com.raltatia.datacollection.utils.NetworkMonitor;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;

public class MediaPlayerTest extends BaseVideoTest implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, Serializable {


    private PlayerWrapper player;
    /**
     * Set only by attachView; while null, play runs muted with no display.
     */
    private SurfaceHolder surfaceHolder;
    private float volume = 1.0f;
    /**
     * Makes onPrepared run its setup only once per player. installNewPlayer resets it.
     */
    private boolean prepared = false;


    public MediaPlayerTest(PlayerWrapper player) {
        this.player = player;
    }

    @Override
    public void attachView(Object view) {
        // Any other kind of view, or null, is ignored and leaves the current holder in place.
        if (view != null && view instanceof SurfaceHolder)
            surfaceHolder = (SurfaceHolder) view;
    }

    /**
     * Clears the surface to transparent, records a video error, then finishes through
     * onCompletion, which releases this player.
     */
    @Override
    public void abort() {
        if (surfaceHolder != null) {
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        videoError();
        onCompletion(player);
    }

    /**
     * Follows the same ending path as abort, but records through interruptVideo instead of
     * videoError.
     */
    @Override
    public void interrupt() {
        if (surfaceHolder != null) {
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }
        interruptVideo();
        onCompletion(player);
    }

    @Override
    public void onUrl(String url) {
        play(url);
    }

    void play(String url) {
        // A missing URL never reaches the player: the error reported is NO_CONNECTION when offline
        // and EMPTY_URL otherwise, and the run finishes at once.
        if (url == null || url.isEmpty()) {
            if (!isConnected()) {
                reportError("NO_CONNECTION");
            } else {
                reportError("EMPTY_URL");
            }
            onCompletion(player);
        } else {
            initialise(url, "MEDIA-PLAYER-API");
            try {
                // With a display the video plays at full volume; without one, both channels are
                // set to 0.
                if (surfaceHolder != null) {
                    player.setDisplay(surfaceHolder);
                    volume = 1.0f;
                } else {
                    volume = 0.0f;
                }
                player.setVolume(volume, volume);

                // Listeners are registered before setDataSource and prepareAsync, so the prepared
                // and error callbacks reach this object.
                player.setOnPreparedListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnInfoListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnVideoSizeChangedListener(this);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.setDataSource(url);
                player.prepareAsync();
            } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
                // Any setup failure aborts, which releases the player and installs a new one.
                Logger.logException("MediaPlayerVideoTest", e);
                abort();
            }
            // Runs even after a setup failure, since it sits outside the try.
            new MetadataTask().execute(url);
        }
    }

    boolean isConnected() {
        return NetworkMonitor.getInstance(AppContext.context).isConnected();
    }

    /**
     * Reads metadata in doInBackground, so the blocking retriever and extractor calls stay off the
     * calling thread.
     */
    private class MetadataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            readMetadata(params[0]);
            return null;
        }
    }

    private void readMetadata(String url) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(url, Collections.<String, String>emptyMap());

                    // Each value is parsed in its own try because extractMetadata may give null or
                    // non-numeric text; Integer.parseInt and Long.parseLong then throw
                    // NumberFormatException, and only that one value is skipped.
                    try {
                        setVideoHeight(Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                    } catch (NumberFormatException e) {
                        Logger.logException("MediaPlayerVideoTest", e);
                    }
                    try {
                        setVideoWidth(Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                    } catch (NumberFormatException e) {
                        Logger.logException("MediaPlayerVideoTest", e);
                    }
                    try {
                        setBitrate(Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
                    } catch (NumberFormatException e) {
                        Logger.logException("MediaPlayerVideoTest", e);
                    }
                } finally {
                    metaRetriever.release();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    MediaExtractor extractor = new MediaExtractor();
                    try {
                        extractor.setDataSource(url);
                        // Only track 0 is read. Its MIME type feeds setMimeType and the decoder
                        // lookup below.
                        extractor.selectTrack(0);
                        MediaFormat format = extractor.getTrackFormat(0);

                        setMimeType(format.getString(MediaFormat.KEY_MIME));

                        // The profile and level keys are read only on the SDK levels checked. If a
                        // key is absent, getInteger throws a runtime exception, and the outer
                        // catch logs it and skips the remaining steps, including the decoder name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            setCodecProfile(format.getInteger(MediaFormat.KEY_PROFILE));
                        }

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            setCodecLevel(format.getInteger(MediaFormat.KEY_LEVEL));
                        }

                        // A decoder for the stream's MIME type is created only to read its name,
                        // and it is released right away.
                        MediaCodec mediaCodec = MediaCodec.createDecoderByType(currentMimeType());
                        setCodecName(mediaCodec.getName());
                        mediaCodec.release();
                    } finally {
                        extractor.release();
                    }

                }
            }
        } catch (RuntimeException | IOException e) {
            // Runtime and I/O failures anywhere in the read are logged and dropped, leaving the
            // fields not yet read unset.
            Logger.logException("MediaPlayerVideoTest", e);
        }
    }

    public void startPlayer() {
        // The play-start mark comes before start(). notifyVideoStarted and the first-frame mark
        // follow only if start() returns; an IllegalStateException aborts instead.
        markPlayStart();
        try {
            player.start();
            notifyVideoStarted();
            markFirstFrame();
        } catch (IllegalStateException e) {
            Logger.logException("MediaPlayerVideoTest", e);
            abort();
        }
    }

    @Override
    public void mute() {
        volume = 0;
        setVolume(volume);
    }

    /**
     * Values outside the range are ignored; for example, 1.5 leaves both the field and the
     * player's volume unchanged.
     */
    public void setVolume(float volume_) {
        // volume: ranges from 0.0 to 1.0. silence is 0.
        if (volume_ < 0 || volume_ > 1) {
            return;
        }
        volume = volume_;
        player.setVolume(volume, volume);
    }

    @Override
    public int getPosition() {
        // Position in milliseconds as MediaPlayer reports it, or -1 when the player's state makes
        // the call throw.
        int currentPosition;
        try {
            currentPosition = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            Logger.logException("MediaPlayerVideoTest", e);
            currentPosition = -1;
        }
        return currentPosition;
    }

    @Override
    public long getPlayDuration() {
        long duration;
        try {
            // The media duration in milliseconds. MediaPlayer gives -1
            // when it has no duration, and an invalid state also gives -1 here.
            duration = player.getDuration();
        } catch (IllegalStateException e) {
            Logger.logException("MediaPlayerVideoTest", e);
            duration = -1;
        }
        return duration;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share of the stream, 0 to 100, as MediaPlayer reports it.
        recordLevel(percent);
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reset and release free the player. notifyVideoFinished follows, and the new player is
        // installed last, so later calls never touch the released one.
        player.reset();
        player.release();

        notifyVideoFinished();

        installNewPlayer();
    }

    private void installNewPlayer() {
        // Also drops the surface, so a later play without a new attachView runs muted, and clears
        // prepared so the next onPrepared runs its setup.
        player = new PlayerWrapper();
        surfaceHolder = null;
        volume = 1;
        prepared = false;
    }

    /**
     * Logs the codes, records the error and finishes through onCompletion. Returning false tells
     * MediaPlayer the error was not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.logError("MediaPlayerVideoTest",
                "onError() called with: " + "mediaPlayer = [" + mediaPlayer + "], what = [" + what + "], extra = [" + extra + "]");
        videoError();
        onCompletion(player);
        return false;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start, buffering end and rendering start are handled and answered with
        // true; any other code returns false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                startBuffering();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                stopBuffering();
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                markFirstFrame();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!prepared) {
            prepared = true;
            // The media duration from getPlayDuration goes with the ready callback.
            onPlayerReady(getPlayDuration());
            startPlayer();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        endSeek();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * A MediaPlayer subclass whose only addition is the Serializable marker, so the player field
     * fits this Serializable test.
     */
    public static class PlayerWrapper extends MediaPlayer implements Serializable {

    }
}

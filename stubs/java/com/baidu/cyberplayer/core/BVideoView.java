// Stand-in for the Baidu cyberplayer video view. There is no decoder here: the view draws nothing,
// accepts a source, and reports on the main thread what the player would report for a clip it
// cannot decode: start() with a source -> onPrepared, then onCompletion (nothing to play);
// start() without a source -> onError; stopPlayback() while playing -> onCompletion.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BVideoView extends View {
    /** Error "what" reported when start() is called with no source set. */
    public static final int MEDIA_ERROR_NO_SOURCE = -1;

    public interface OnPreparedListener { void onPrepared(); }
    public interface OnCompletionListener { void onCompletion(); }
    public interface OnCompletionWithParamListener { void OnCompletionWithParam(int param); }
    public interface OnErrorListener { boolean onError(int what, int extra); }
    public interface OnInfoListener { boolean onInfo(int what, int extra); }
    public interface OnPlayingBufferCacheListener { void onPlayingBufferCache(int percent); }
    public interface OnPositionUpdateListener { boolean onPositionUpdate(long newPositionInMilliSeconds); }
    public interface OnTotalCacheUpdateListener { void onTotalCacheUpdate(long totalCacheInSeconds); }

    private static String accessKey;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnCompletionWithParamListener onCompletionWithParam;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnPositionUpdateListener onPositionUpdate;
    private OnTotalCacheUpdateListener onTotalCacheUpdate;
    private String source;
    private int logLevel, decodeMode, resolutionType, scalingMode;
    private boolean showCacheInfo;
    private boolean playing;
    private boolean paused;
    private int position;

    public BVideoView(Context context) {
        super(context);
    }

    public static void setAK(String ak) {
        accessKey = ak;
    }

    public void setLogLevel(int level) { logLevel = level; }
    public void setDecodeMode(int mode) { decodeMode = mode; }
    public void selectResolutionType(int type) { resolutionType = type; }
    public void setVideoScalingMode(int mode) { scalingMode = mode; }
    public void showCacheInfo(boolean show) { showCacheInfo = show; }
    public void setVideoPath(String path) { source = path; }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnCompletionWithParamListener(OnCompletionWithParamListener l) { onCompletionWithParam = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public void setOnPositionUpdateListener(OnPositionUpdateListener l) { onPositionUpdate = l; }
    public void setOnTotalCacheUpdateListener(OnTotalCacheUpdateListener l) { onTotalCacheUpdate = l; }

    public void start() {
        if (playing) {
            return;
        }
        if (source == null || source.length() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onError != null) onError.onError(MEDIA_ERROR_NO_SOURCE, 0);
                }
            });
            return;
        }
        playing = true;
        paused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onPrepared != null) onPrepared.onPrepared();
                complete();
            }
        });
    }

    public void pause() { paused = true; }
    public void resume() { paused = false; }

    public void stopPlayback() {
        if (playing) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    complete();
                }
            });
        }
    }

    /** Nothing decoded means nothing left to play: the clip ends where it is. */
    private void complete() {
        if (!playing) {
            return;
        }
        playing = false;
        paused = false;
        if (onCompletion != null) onCompletion.onCompletion();
    }

    /**
     * This stub only records the value: getCurrentPosition returns the last seek target instead of
     * advancing with playback as the SDK's player does.
     */
    public void seekTo(int positionMs) { position = Math.max(0, positionMs); }
    public boolean isPlaying() { return playing && !paused; }
    public int getCurrentPosition() { return position; }
    /**
     * Always 0 in this stub, since no clip is ever decoded; the SDK reports the clip's length once
     * it is prepared.
     */
    public int getDuration() { return 0; }
}

/*
 * Embeds a BVideoView in an inflated layout and runs it as an inline player with preview, loading,
 * replay, error and non-wifi overlays. Play requests go to a background HandlerThread as
 * UI_EVENT_PLAY, where EventHandler sets the source, seeks to mLastPos and starts playback. Player
 * callbacks and user taps post UI_* codes to uiHandler on the main thread, which folds each code
 * into the PLAYER_UI_STATE bit mask and then redraws every overlay from that mask. mPlayerStatus,
 * the syncPlaying monitor and isReadyForQuit coordinate the event thread, the player callbacks and
 * onStopVideo. Callers set content with initVideoControl before play, and EventBus events deliver
 * the return from full screen, connectivity changes and stop requests.
 */
package com.mivanix.maiche.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.VideoShowFullScreenActivity;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements the player listener interfaces so the BVideoView built in initUI reports preparation,
 * completion, errors and buffering info straight to this view.
 */
public class ViewVideoShow extends FrameLayout implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnCompletionWithParamListener {

    private static final String TAG = "ViewVideoShow";
    public static final String KEY_URL = "view_url";
    private static final String KEY_PLAY_POSITON = "paly_position";
    private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";
    private static final String TOAST_ERROR_URL = "Paly url is null, please check parameter:view_url";
    private static final int PLAY_RETURN = 2000;
    private static final String DIALOG_TITILE = "奋力加载中，请稍后...";

    /**
     * Codes posted to uiHandler. From 2 upward every code except UI_HIDE_BAR (3) is a distinct
     * power of two, so setPlayerUiState can OR them into PLAYER_UI_STATE and PlayerUiUpdate can
     * test them with &. UI_UPDATE and UI_HIDE_BAR act only as commands: the first leaves the mask
     * unchanged and just forces a redraw, and the second only clears UI_BAR_SHOW.
     */
    private static final int UI_UPDATE = 1;
    private static final int UI_EVENT_PLAY = 2;
    private static final int UI_HIDE_BAR = 3;
    private static final int UI_EVENT_COMPLETION = 4;
    private static final int UI_EVENT_PREPARED = 8;
    private static final int UI_BUFFERING_START = 16;
    private static final int UI_BUFFERING_END = 32;
    private static final int UI_ERROR = 64;
    private static final int UI_BAR_SHOW = 256;
    private static final int UI_PAUSE = 512;
    private static final int UI_STOP = 1024;
    private static final int UI_NOWIFI = 2048;
    private static final int UI_PLAYING = 128;

    /**
     * Created lazily by play, playVideo or the no-wifi tap, and quit and set to null in
     * onStopVideo, so each stop and play cycle gets a fresh thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    private Activity mActivity;
    private Context mContext;
    private String title;
    private String source = "";
    private String videoLinkUrl = "";
    private String ak = "";
    private boolean isStop = false;
    private BVideoView mVV = null;
    private FrameLayout loading_progressBar;
    private MediaControllerViewVideo mediaController = null;
    private RelativeLayout mViewHolder = null;
    /**
     * Monitor shared by the event thread, onCompletion, onError and onStopVideo. Waiters use it
     * with a 2000 ms timeout, so a missing notify delays them but does not block them for good.
     */
    private final Object syncPlaying = new Object();
    /**
     * Set to false just before mVV.start and back to true by onCompletion or onError. It is
     * volatile because the event thread and the player callbacks both touch it.
     */
    private volatile boolean isReadyForQuit = true;
    /**
     * Bit mask of UI_* flags that picks which overlay PlayerUiUpdate shows. It is 0 until the
     * UI_STOP message that initUI posts is handled.
     */
    private int PLAYER_UI_STATE = 0;
    /**
     * User consent to play off wifi. Tapping the no-wifi overlay sets it. Replay, reset and
     * onStopAndRelease clear it. It lets checkNetwork pass on other network types and is handed to
     * the full-screen activity.
     */
    private boolean canplay_withno_wifi = false;
    private SimpleDraweeView video_preview;
    private FrameLayout replay, reset;
    private ImageView play_icon;
    private TextView item_discovery_video_playduration;
    private String playDuration;
    private FrameLayout no_wifi;//非wifi可见

    private VideoEventInterface onVideoEventInterface = null;

    public enum PlayerStatus {
        PLAYER_IDLE,            //idle
        PLAYER_PREPARING,       //bufing
        PLAYER_PREPARED,        //准备好,正在播放中
        PLAYER_COMPLETED,       //播放完毕
    }

    /**
     * Tracks the player itself, unlike PLAYER_UI_STATE, which tracks the overlays. play, playVideo
     * and onVideoResume use it to choose between resuming in place and queuing a fresh start.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.PLAYER_IDLE;
    /**
     * Position passed to seekTo, in the units that getCurrentPosition returns. EventHandler
     * consumes it by resetting it to 0 after seeking. onCompletion zeroes it unless full screen is
     * being entered.
     */
    private int mLastPos = 0;
    private Dialog dialog_noNet = null;
    private Dialog dialog_wifi = null;
    private boolean ask = false;
    /**
     * True from the full-screen tap until play or VideoExitFullScreen runs. While true,
     * onCompletion keeps mLastPos and onStopAndRelease stays registered on EventBus.
     */
    private boolean gotoFullScreen = false;

    public interface VideoEventInterface {
        public void onClickPlay(ViewVideoShow videoShow);

        public void onClickFullScreen(ViewVideoShow videoShow);

        //重新播放
        public void onClickRePlay(ViewVideoShow videoShow);

        public void onClickPause(ViewVideoShow videoShow);

        //跳转到视频连接
        public void onPlayInH5(ViewVideoShow videoShow);

        //从全屏回来的回调。
        public void onBackFromFullScreen(ViewVideoShow videoShow, boolean complete, int playPos);
    }

    /**
     * Handler() binds to the looper of the thread that builds the view. Each code first updates
     * the mask and then all overlays are redrawn from the whole mask, not just from the new code.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

            setPlayerUiState(msg.what);

            PlayerUiUpdate(PLAYER_UI_STATE);

        }

    };

    /**
     * Keeps the media controller's copy of the status in step with mPlayerStatus.
     */
    private void changeStatus(PlayerStatus status) {
        mPlayerStatus = status;
        if (mediaController != null) {
            mediaController.changeStatus(status);
        }
    }

    /**
     * Last type read by checkNetwork. The parameter of onNetworkConnectivityChanged shadows it.
     */
    private int networkType;

    /**
     * All three constructors inflate the same layout into this view before initUI, because initUI
     * looks up the inflated children by id.
     */
    public ViewVideoShow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_player, this);
        mContext = context;
        initUI();
    }

    public ViewVideoShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_player, this);
        mContext = context;
        initUI();
    }

    public ViewVideoShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_player, this);
        mContext = context;
        initUI();
    }

    /**
     * Runs on mHandlerThread's looper, so the wait below never blocks the main thread. Only
     * UI_EVENT_PLAY is handled.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UI_EVENT_PLAY:
                    // If a previous playback is still preparing or playing, waits once for up to
                    // 2000 ms for onCompletion or onError to notify, then goes on either way.
                    if (mPlayerStatus == PlayerStatus.PLAYER_PREPARING
                            || mPlayerStatus == PlayerStatus.PLAYER_PREPARED) { //已有在播阶段, 先等待再播
                        synchronized (syncPlaying) {
                            try {
                                syncPlaying.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mVV.setVideoPath(source);

                    // Sending UI_EVENT_PLAY and then UI_BUFFERING_START moves the mask to 2 and
                    // then to 2|128|16 = 146. That shows the hidden controller with the loading
                    // spinner until buffering ends or the player is prepared.
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(UI_EVENT_PLAY);

                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_BUFFERING_START);
                    }
                    // Seeks before start so playback begins at the saved position. It then zeroes
                    // mLastPos so a later fresh start begins at 0.
                    if (mLastPos > 0) {
                        mVV.seekTo(mLastPos);
                        mLastPos = 0;
                    }
                    mVV.showCacheInfo(false);
                    // Cleared just before start. onStopVideo then waits for completion or error
                    // before giving up the event thread.
                    isReadyForQuit = false;

                    // Marked PREPARING before start so onPrepared can move it to PREPARED, and so
                    // a following UI_EVENT_PLAY waits on syncPlaying.
                    changeStatus(PlayerStatus.PLAYER_PREPARING);
                    mVV.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the overlay views, wires the controller and click callbacks, creates the BVideoView
     * with its listeners, and finally posts UI_STOP so the view opens on the preview and play
     * icon.
     */
    private void initUI() {
        loading_progressBar = (FrameLayout) findViewById(R.id.loading_progressBar);
        mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        mediaController = (MediaControllerViewVideo) findViewById(R.id.media_controller_bar);
        video_preview = (SimpleDraweeView) findViewById(R.id.video_preview);
        video_preview.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        replay = (FrameLayout) findViewById(R.id.replay);
        reset = (FrameLayout) findViewById(R.id.reset);
        item_discovery_video_playduration = (TextView) findViewById(R.id.item_discovery_video_playduration);
        no_wifi = (FrameLayout) findViewById(R.id.no_wifi);
        play_icon = (ImageView) findViewById(R.id.play_icon);
        mediaController.setImgPlayControl(play_icon);
        //点击播放的回调
        mediaController.setonClickPlayInterface(new MediaControllerViewVideo.ClickPlayInterface() {
            @Override
            public void onClickPlay() {
                try {
                    // With no playable source, a non-empty videoLinkUrl is opened through
                    // Tool.showActivityByURI and nothing plays. Links that are not http or https
                    // get a slide-in-from-bottom transition when the context is an Activity. The
                    // scheme check is case-insensitive because of toLowerCase.
                    if (TextUtils.isEmpty(source)) {
                        if (!TextUtils.isEmpty(videoLinkUrl)) {
                            if (onVideoEventInterface != null) {
                                onVideoEventInterface.onPlayInH5(ViewVideoShow.this);
                            }
                            Tool.showActivityByURI(mContext, videoLinkUrl);
                            if ((!videoLinkUrl.toLowerCase().startsWith("http://")) && (!videoLinkUrl.toLowerCase().startsWith("https://")) && mContext instanceof Activity) {
                                ((Activity) mContext).overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
                            }
                        }
                        return;
                    }
                    EventBus.getDefault().register(this);
                    if (onVideoEventInterface != null) {
                        onVideoEventInterface.onClickPlay(ViewVideoShow.this);
                    }
                    // checkNetwork returns false after pausing and showing the no-wifi overlay, so
                    // play starts only on an accepted network or with consent.
                    if (checkNetwork()) {
                        play(mLastPos);
                        mediaController.setUIPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onPause acts only while the player is playing. The controller's pause UI and the
            // callback run even when it does nothing.
            @Override
            public void onClickPause() {
                onPause();
                mediaController.setUIPause();
                if (onVideoEventInterface != null) {
                    onVideoEventInterface.onClickPause(ViewVideoShow.this);
                }
            }
        });
        mediaController.setonFullScreenInterface(new MediaControllerViewVideo.FullScreenInterface() {

            @Override
            public void onClickFullScreen() {
                // Set before onStopVideo so that onCompletion, if it runs during or after the
                // stop, keeps mLastPos for the full-screen activity.
                gotoFullScreen = true;
                // onStopVideo stores getCurrentPosition in mLastPos when the player is not idle,
                // so the seekTo extra below carries the current position.
                onStopVideo();
                Intent intent = new Intent(mContext, VideoShowFullScreenActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("source", source);
                intent.putExtra("seekTo", mLastPos);
                intent.putExtra("isFullScreenCall", true);
                intent.putExtra("canplay_withno_wifi", canplay_withno_wifi);
                mContext.startActivity(intent);
                if (onVideoEventInterface != null) {
                    onVideoEventInterface.onClickFullScreen(ViewVideoShow.this);
                }
            }
        });
        // Restarts from 0 after completion and revokes non-wifi consent, so checkNetwork checks
        // the network again.
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastPos = 0;
                canplay_withno_wifi = false;
                if (onVideoEventInterface != null) {
                    onVideoEventInterface.onClickRePlay(ViewVideoShow.this);
                }
                if (checkNetwork()) {
                    play(mLastPos);
                    mediaController.setUIPlay();
                }
            }
        });
        // Same as replay, but wired to the overlay shown after a playback error.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastPos = 0;
                canplay_withno_wifi = false;
                if (onVideoEventInterface != null) {
                    onVideoEventInterface.onClickRePlay(ViewVideoShow.this);
                }
                if (checkNetwork()) {
                    play(mLastPos);
                    mediaController.setUIPlay();
                }
            }
        });
        no_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the user's consent for non-wifi playback. A paused player that is neither
                // idle nor completed resumes in place; otherwise a fresh play is queued on the
                // event thread.
                canplay_withno_wifi = true;
                // Creates the event thread and handler on demand, as play does, because
                // onStopVideo may have discarded them.
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("event handler thread",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    mHandlerThread.start();
                }

                if (mEventHandler == null) {
                    mEventHandler = new EventHandler(mHandlerThread.getLooper());
                }
                // Resumes in place only when the player is paused mid-stream. An idle or completed
                // player, or one that is already playing, gets a fresh UI_EVENT_PLAY.
                if (!mVV.isPlaying() && mPlayerStatus != PlayerStatus.PLAYER_IDLE
                        && mPlayerStatus != PlayerStatus.PLAYER_COMPLETED) {
                    mVV.resume();
                    mediaController.setUIPlay();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_PLAYING);
                    }
                } else {
                    if (mEventHandler != null) {
                        mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
                    }
                }
            }
        });

        // setAK is called before the BVideoView is constructed. The new view is added to
        // mViewHolder, so it sits inside the inflated layout under the overlays.
        BVideoView.setAK(ak);
        mVV = new BVideoView(mContext);
        mVV.setLogLevel(0);
        mViewHolder.addView(mVV);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnCompletionWithParamListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);

        // The controller's play, pause and seek controls act directly on mVV.
        mediaController.setMediaPlayerControl(mVV);
        //内部mediaController传入的是MediaControllerViewVideo
        mediaController.setImgPlayControl(play_icon);

        mVV.setDecodeMode(1);
        mVV.selectResolutionType(-1);
        mVV.setVideoScalingMode(1);
        ImageView view = (ImageView) findViewById(R.id.btn_cancel);
        // The controller reads the consent flag live through this callback instead of holding a
        // copy.
        mediaController
                .setCanPlayWithNoNetWorkListener(new MediaControllerViewVideo.CanPlayWithNoNetWork() {
                    @Override
                    public boolean canPlayWithNoWifi() {
                        return canplay_withno_wifi;
                    }
                });

        // Taps anywhere on the view go to onClickEmptyArea, which opens the link or toggles the
        // control bar depending on the mask.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickEmptyArea(v);

            }
        });
        // Posted instead of applied directly, so the first redraw happens on the handler's looper
        // after construction finishes.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(UI_STOP);
        }
    }

    /**
     * Forwards only the buffering codes to uiHandler, ignores all other codes, and always returns
     * false.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // 开始缓冲
            case 701:
                try {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_BUFFERING_START);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 缓冲结束
            case 702:
                try {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_BUFFERING_END);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
        return false;
    }

    /**
     * Releases any thread waiting on syncPlaying and then posts completion. setPlayerUiState keeps
     * UI_STOP if the view was already stopped, so a completion caused by stopping does not bring
     * up the replay overlay.
     */
    @Override
    public void onCompletion() {
        Log.i(TAG, "onCompletion");
        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
        if (!gotoFullScreen) {
            mLastPos = 0;
        }
        changeStatus(PlayerStatus.PLAYER_COMPLETED);

        try {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_EVENT_COMPLETION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules the control bar to auto-hide. Sending UI_EVENT_PREPARED and then UI_PLAYING leaves
     * the mask at 2|8|128 = 138, which hides the spinner and shows no bar.
     */
    @Override
    public void onPrepared() {
        Log.v(TAG, "onPrepared");
        hideOuterAfterFiveSeconds();
        changeStatus(PlayerStatus.PLAYER_PREPARED);
        try {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_EVENT_PREPARED);
            }

            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_PLAYING);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the parameter.
     */
    @Override
    public void OnCompletionWithParam(int param) {
        Log.v(TAG, "OnCompletionWithParam=" + param);
    }

    @Override
    public void onPlayingBufferCache(int i) {
	
    }

    /**
     * Returns true and moves status to IDLE, so the next play request goes through the event
     * thread. The UI_ERROR mask shows only the reset overlay.
     */
    @Override
    public boolean onError(int what, int extra) {
        Log.i(TAG, "onError");

        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
        changeStatus(PlayerStatus.PLAYER_IDLE);

        try {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Single pending auto-hide timer. It is replaced on every schedule and cancelled when the user
     * taps the view.
     */
    private Timer barTimer;

    /**
     * 5秒隐藏控制条
     */
    private void hideOuterAfterFiveSeconds() {
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaController != null) {
                    mediaController.getMainThreadHandler().post(new Runnable() {
                        public void run() {
                            if ((PLAYER_UI_STATE & UI_BAR_SHOW) > 0) {
                                PLAYER_UI_STATE = PLAYER_UI_STATE - UI_BAR_SHOW;
                                uiHandler.sendEmptyMessage(UI_UPDATE);
                            }
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Sets the URL and start position directly, without initVideoControl. Unlike play, any status
     * other than IDLE, COMPLETED included, takes the resume branch when the player is not playing.
     */
    public void playVideo(String url, int playPosition) {
        mLastPos = playPosition;
        this.source = url;
        mediaController.setSourceWithNoNetWork(url);
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("event handler thread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
        }

        if (mEventHandler == null) {
            mEventHandler = new EventHandler(mHandlerThread.getLooper());
        }
        if (!mVV.isPlaying() && mPlayerStatus != PlayerStatus.PLAYER_IDLE) {
            mVV.resume();
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_PLAYING);
            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
            }
        }
    }

    /**
     * Only stores the content and fills in the preview and duration. Playback starts later through
     * play or the play tap. A source set to empty here routes taps to videoLinkUrl.
     */
    public void initVideoControl(String videoLocalUrl, String videoLinkUrl, String videoTitle, String videoPreviewUrl,
                                 String playduration, VideoEventInterface onEvent) {
        this.title = videoTitle;
        this.source = videoLocalUrl;
        this.videoLinkUrl = videoLinkUrl;
        setVideoPreview(videoPreviewUrl);
        setPlayDuration(playduration);
        onVideoEventInterface = onEvent;
    }

    /**
     * Clears the full-screen and stop flags, stores the start position, and ensures the event
     * thread exists before deciding how to start.
     */
    public void play(int time) {
        EventBus.getDefault().register(this);
        gotoFullScreen = false;
        isStop = false;
        mLastPos = time;
        mediaController.setSourceWithNoNetWork(source);
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("event handler thread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
        }

        if (mEventHandler == null) {
            mEventHandler = new EventHandler(mHandlerThread.getLooper());
        }

        // Example: after completion a fresh start is queued. When paused mid-stream, onVideoResume
        // seeks to time if it is positive. When idle or already playing, UI_EVENT_PLAY is queued
        // and EventHandler seeks to mLastPos.
        if (!mVV.isPlaying() && mPlayerStatus != PlayerStatus.PLAYER_IDLE) {//非播放态，可以重播
            if (mPlayerStatus == PlayerStatus.PLAYER_COMPLETED) {
                if (mEventHandler != null) {
                    mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
                }
            } else {
                onVideoResume(mLastPos);
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(UI_PLAYING);
                }

            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
            }
        }
    }

    /**
     * Loads the preview only for a non-null, non-empty URL. Load errors are printed and leave the
     * previous image in place.
     */
    public void setVideoPreview(String url) {
        if (video_preview != null && url != null && !url.equals("")) {
            try {
                BitmapHelp.display(video_preview, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stays registered on EventBus while going full screen so that VideoExitFullScreen can still
     * reach this view.
     */
    public void onStopAndRelease() {
        mLastPos = 0;
        if (!gotoFullScreen)
            EventBus.getDefault().unregister(this);
        canplay_withno_wifi = false;
        onStopVideo();
    }

    /**
     * 停止播放器，释放资源
     */
    private void onStopVideo() {
        PLAYER_UI_STATE = UI_STOP;
        PlayerUiUpdate(UI_STOP);
        if (mPlayerStatus != PlayerStatus.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
        }
        try {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                synchronized (syncPlaying) {
                    try {
                        if (!isReadyForQuit) {
                            syncPlaying.wait(2000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After this, mEventHandler and mHandlerThread are null, so the next play builds a
                // new thread and handler.
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandlerThread = null;

        try {
            // Drops queued UI codes so a pending playing or buffering code cannot replace the
            // stopped overlay just drawn.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position before pausing so a later resume or full-screen switch can seek back to
     * it.
     */
    public void onPause() {
        if (mVV.isPlaying() && mPlayerStatus != PlayerStatus.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
            mediaController.setUIPause();
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_PAUSE);
            }
        }
    }

    /**
     * An empty value hides the duration label. PlayerUiUpdate shows it again only in the stopped
     * state and only when playDuration is non-empty.
     */
    public void setPlayDuration(String timeStr) {
        playDuration = timeStr;
        if (!TextUtils.isEmpty(timeStr)) {
            if (item_discovery_video_playduration != null) {
                item_discovery_video_playduration.setText(timeStr);
            }
        } else {
            if (item_discovery_video_playduration != null) {
                item_discovery_video_playduration.setVisibility(GONE);
            }
        }
    }


    /**
     * A paused player seeks when lastPos is greater than 0 and then restarts in place. Otherwise a
     * positive lastPos is stored and a fresh start is queued, while 0 keeps the existing mLastPos.
     */
    public void onVideoResume(int lastPos) {
        if (!mVV.isPlaying() && mPlayerStatus != PlayerStatus.PLAYER_IDLE) {
            if (lastPos > 0) {
                mLastPos = lastPos;
                mVV.seekTo(mLastPos);
                mVV.start();
                mVV.resume();
            } else {
                mVV.start();
                mVV.resume();
            }
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_PLAYING);
            }
        } else {
            if (lastPos > 0) {
                mLastPos = lastPos;
            }
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
            }
        }
    }

    /**
     * In the stopped state, a tap opens videoLinkUrl only when there is no source. During play it
     * toggles the control bar, and showing the bar restarts the 5-second hide timer.
     */
    private void onClickEmptyArea(View v) {
        if ((PLAYER_UI_STATE & UI_STOP) > 0) {
            try {
                if (TextUtils.isEmpty(source) && !TextUtils.isEmpty(videoLinkUrl)) {
                    if (onVideoEventInterface != null) {
                        onVideoEventInterface.onPlayInH5(this);
                    }
                    Tool.showActivityByURI(mContext, videoLinkUrl);
                    if ((!videoLinkUrl.toLowerCase().startsWith("http://")) && (!videoLinkUrl.toLowerCase().startsWith("https://")) && mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (barTimer != null) {
                barTimer.cancel();
                barTimer = null;
            }

            if ((PLAYER_UI_STATE & UI_EVENT_PLAY) > 0 && (mediaController != null)) {
                if (mediaController.isShow()) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_HIDE_BAR);
                    }
                } else {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_BAR_SHOW);
                    }
                    hideOuterAfterFiveSeconds();
                }
                return;
            }

        }
    }

    /**
     * Some codes replace the whole mask and others set or clear single bits. Each clear first
     * checks that the bit is set, so subtracting it is the same as clearing it.
     */
    private void setPlayerUiState(int uiEvent) {
        switch (uiEvent) {
            case UI_EVENT_PLAY:
                PLAYER_UI_STATE = UI_EVENT_PLAY;
                break;
            case UI_HIDE_BAR:
                if ((PLAYER_UI_STATE & UI_BAR_SHOW) > 0) {
                    PLAYER_UI_STATE = PLAYER_UI_STATE - UI_BAR_SHOW;
                }
                break;
            // A stopped view stays stopped, so a completion that arrives after onStopVideo keeps
            // the preview instead of the replay overlay.
            case UI_EVENT_COMPLETION:
                if ((PLAYER_UI_STATE & UI_STOP) > 0) {
                    PLAYER_UI_STATE = UI_STOP;
                } else {
                    PLAYER_UI_STATE = UI_EVENT_COMPLETION;
                }
                break;
            case UI_EVENT_PREPARED:
                PLAYER_UI_STATE = UI_EVENT_PLAY | UI_EVENT_PREPARED;
                if ((PLAYER_UI_STATE & UI_BAR_SHOW) > 0) {
                    PLAYER_UI_STATE = PLAYER_UI_STATE - UI_BAR_SHOW;
                }
                break;
            case UI_BUFFERING_START:
                // Replaces the mask with 146, which drops UI_EVENT_PREPARED and UI_BAR_SHOW, so
                // the bar is hidden while buffering.
                PLAYER_UI_STATE = UI_EVENT_PLAY | UI_PLAYING | UI_BUFFERING_START;
                break;
            // Example: 146 becomes 130 (2|128), and the spinner is hidden on the next redraw.
            case UI_BUFFERING_END:
                if ((PLAYER_UI_STATE & UI_BUFFERING_START) > 0) {
                    PLAYER_UI_STATE = PLAYER_UI_STATE - UI_BUFFERING_START;
                }
                if ((PLAYER_UI_STATE & UI_BAR_SHOW) > 0) {
                    PLAYER_UI_STATE = PLAYER_UI_STATE - UI_BAR_SHOW;
                }
                break;
            case UI_ERROR:
                PLAYER_UI_STATE = UI_ERROR;
                break;
            case UI_BAR_SHOW:
                PLAYER_UI_STATE = PLAYER_UI_STATE | UI_BAR_SHOW;
                break;
            case UI_PAUSE:
                if ((PLAYER_UI_STATE & UI_PLAYING) > 0) {
                    PLAYER_UI_STATE = PLAYER_UI_STATE - UI_PLAYING;
                }
                break;
            case UI_PLAYING:
                // Replaces the mask with 138, which also hides the control bar.
                PLAYER_UI_STATE = UI_EVENT_PLAY | UI_EVENT_PREPARED | UI_PLAYING;
                break;
            case UI_STOP:
                PLAYER_UI_STATE = UI_STOP;
                break;
            case UI_NOWIFI:
                PLAYER_UI_STATE = UI_NOWIFI;
                break;
            default:
                break;
        }
    }

    /**
     * Hides everything and then shows only the first matching state, in this order of priority:
     * stop, completion, no wifi, error, play. A mask that holds UI_STOP together with other bits
     * therefore always draws as stopped.
     */
    private void PlayerUiUpdate(int uiEvent) {
        // 隐藏所有元素
        loading_progressBar.setVisibility(GONE);
        video_preview.setVisibility(GONE);
        mediaController.setVisibility(GONE);
        replay.setVisibility(GONE);
        reset.setVisibility(GONE);
        item_discovery_video_playduration.setVisibility(GONE);
        no_wifi.setVisibility(GONE);
        play_icon.setVisibility(GONE);

        if ((uiEvent & UI_STOP) > 0) {
            video_preview.setVisibility(VISIBLE);
            play_icon.setVisibility(VISIBLE);
            play_icon.setImageResource(R.drawable.video_play);
            if (!TextUtils.isEmpty(playDuration)) {
                item_discovery_video_playduration.setVisibility(VISIBLE);
            }
            return;
        }

        // 播放完毕
        if ((uiEvent & UI_EVENT_COMPLETION) > 0) {
            replay.setVisibility(VISIBLE);
            video_preview.setVisibility(VISIBLE);
            return;
        }

        // 非wifi状态
        if ((uiEvent & UI_NOWIFI) > 0) {
            no_wifi.setVisibility(VISIBLE);
            return;
        }

        // 播放错误
        if ((uiEvent & UI_ERROR) > 0) {
            reset.setVisibility(VISIBLE);
            return;
        }

        // 普通播放状态
        if ((uiEvent & UI_EVENT_PLAY) > 0) {
            // The controller is made visible but kept hidden. Only a mask with UI_BAR_SHOW shows
            // it.
            mediaController.setVisibility(VISIBLE);
            mediaController.hide();
            if ((uiEvent & UI_EVENT_PREPARED) > 0) {
                loading_progressBar.setVisibility(GONE);
            }

            if ((uiEvent & UI_BAR_SHOW) > 0) {
                loading_progressBar.setVisibility(GONE);
                mediaController.show();
            } else {
                mediaController.hide();
                // The spinner appears only while buffering and only when the bar is not shown.
                if ((uiEvent & UI_BUFFERING_START) > 0) {
                    loading_progressBar.setVisibility(VISIBLE);
                } else {
                    loading_progressBar.setVisibility(GONE);
                }
            }
            return;
        }

        if ((uiEvent & UI_STOP) > 0) {
            video_preview.setVisibility(VISIBLE);
            play_icon.setVisibility(VISIBLE);
            play_icon.setImageResource(R.drawable.video_play);
            if (!TextUtils.isEmpty(playDuration)) {
                item_discovery_video_playduration.setVisibility(VISIBLE);
            }
            return;
        }
    }

    /**
     * Returns true for any mask without UI_STOP, including the error, completion and no-wifi
     * states.
     */
    public boolean getIsPlayState() {
        if ((PLAYER_UI_STATE & UI_STOP) > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Never returns null. A null source gives an empty string.
     */
    public String getPlayUrl() {
        return source == null ? "" : source;
    }


    /**
     * Types 0 and 2 pass without consent. Any other type passes only with canplay_withno_wifi.
     * Otherwise the player is paused, the no-wifi overlay is queued and false is returned.
     */
    private boolean checkNetwork() {

        networkType = NetworkUtil.getNetWorkConnectedType(mContext);
        if (networkType == 0
                || networkType == 2) {
            return true;
        }
        if (canplay_withno_wifi) {
            return canplay_withno_wifi;
        }
        onPause();
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(UI_NOWIFI);
        }
        return false;
    }

    public void setOnVideoEventInterface(VideoEventInterface callback) {
        onVideoEventInterface = callback;

    }

    /**
     * Any value other than -1 resumes inline at play_pos through play, which registers on EventBus
     * again. The callback then reports the return.
     */
    @Subscriber(tag = "VideoExitFullScreen")
    public void VideoExitFullScreen(int play_pos) {//-1表示全屏间播放完毕了。

        if (play_pos == -1) {//全屏页播放完毕了，取消注册
            EventBus.getDefault().unregister(this);
        } else {
            mLastPos = play_pos;
            gotoFullScreen = false;
            play(mLastPos);
            mediaController.setUIPlay();

            if (onVideoEventInterface != null) {
                onVideoEventInterface.onBackFromFullScreen(this, true, mLastPos);
            }
        }
    }

    /**
     * When stopped inline, the view unregisters from EventBus. When playing on a network type
     * other than 0 or 2 without consent, it pauses and shows the no-wifi overlay.
     */
    @Subscriber(tag = "OnNetworkConnectivityChanged")
    public void onNetworkConnectivityChanged(int networkType) {

        if ((PLAYER_UI_STATE & UI_STOP) > 0 && (!gotoFullScreen)) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (mVV.isPlaying() && networkType != 0
                        && networkType != 2
                        && canplay_withno_wifi == false) {

                    onPause();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_NOWIFI);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes the broadcast to onStopAndRelease. Exceptions are printed so they do not reach the
     * EventBus caller.
     */
    @Subscriber(tag = "VideoStopAndRelease")
    public void VideoStopAndRelease() {
        try {
            onStopAndRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Runs a full-screen video player screen. onCreate reads the title, source, start offset and mode
 * flags from the intent, builds a BVideoView inside the holder layout and binds it to
 * SimpleMediaController. Each onResume either resumes a paused player or posts UI_EVENT_PLAY to a
 * background HandlerThread; that handler checks the network type, may raise a no-network or
 * mobile-data dialog, then sets the path, seeks to mLastPos and starts. Player callbacks record
 * the state through changeStatus and post codes to uiHandler, which shows or hides the loading
 * spinner. isReadyForQuit and the syncPlaying monitor let onDestroy and the play handler wait
 * until onCompletion or onError signals.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.view.SimpleMediaController;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 全屏播放视频
 */
public class VideoShowFullScreenActivity extends Activity implements BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
        BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener,BVideoView.OnCompletionWithParamListener {
    /**
     * Log tag used by the player callbacks.
     */
    private static final String TAG = "VideoShow";


    /**
     * Public so other code can refer to the key; it also forms part of TOAST_ERROR_URL.
     */
    public static final String KEY_URL = "view_url";
    private static final String DIALOG_TITILE = "奋力加载中，请稍后...";
    private static final String KEY_PLAY_POSITON="paly_position";
    private static final String TOAST_ERROR_URL = "Paly url is null, please check parameter:" + KEY_URL;
    private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";

    private static final int PLAY_RETURN = 2000;

    /**
     * Loading spinner: uiHandler shows it when buffering starts and hides it on prepared,
     * completion, buffering end and error.
     */
    private ProgressBar favorite_progressBar;
    private ImageView play_icon;
    private ImageView btn_play;
    private LinearLayout controller;

    /**
     * Title bar, made visible in initUI and handed to the controller through setTitleControl.
     */
    private RelativeLayout rtitle;
    private TextView txt_title;
    private String title;
    //视频地址
    private String source;
    //已播放的位置
    public static int mLastPos = 0;
    //缓冲的位置
    private int seekTo = 0;
    private TextView tx_total_time;
    private TextView tx_play_now;
    private int currentPosition = 0;
    //是否正处于播放状态
    private boolean isplaying = false;
    //是否从0位置播放完毕
    public static boolean isPlayEnd = false;

    /**
     * At most one auto-hide timer is referenced; every path that schedules or toggles the bar
     * cancels the old timer first.
     */
    private Timer barTimer;

    private SeekBar process_seekbar;

    // 鉴权用ak，必填！
    private String ak = "";

    // 播放内核框架，必要！
    private BVideoView mVV = null;
    // 底层默认控制栏，与MediaController重复
    private SimpleMediaController mediaController = null;
    // SurfaceView的容器
    private RelativeLayout mViewHolder = null;

    /**
     * Monitor shared by the play handler thread, the player callbacks and onDestroy; waiters use a
     * 2000 ms timeout, and onCompletion and onError call notifyAll.
     */
    private final Object syncPlaying = new Object();
    /**
     * Volatile because it is written on the handler thread and in player callbacks but read in
     * onDestroy; it starts true so onDestroy does not wait when playback never started.
     */
    private volatile boolean isReadyForQuit = true;
    /**
     * Starts from the intent extra and is changed by the mobile-data dialog buttons;
     * onNetworkConnectivityChanged skips its prompt while it is true.
     */
    private boolean canplay_withno_wifi = false;
    // 调用SO状态。
    public enum PlayerStatus {
        /**
         * Each change is mirrored into mediaController through changeStatus.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_COMPLETED
    }

    /**
     * Stays IDLE until the play handler sets PREPARING; onPrepared sets PREPARED, onCompletion
     * COMPLETED and onError sets IDLE again. Most calls on mVV are guarded against IDLE.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.PLAYER_IDLE;

    // Handler和Event Handler Thread
    private EventHandler mEventHandler;
    /**
     * Background-priority thread whose looper runs EventHandler; it is quit in onDestroy.
     */
    private HandlerThread mHandlerThread;

    //按约定的枚举值，自定义UI消息
    private static final int UI_EVENT_PLAY = 0;
    /**
     * UI_EVENT_PLAY (0) goes to EventHandler, while codes 1, 2, 3, 6 and 8 go to uiHandler, so the
     * values stay distinct.
     */
    private static final int UI_EVENT_Completion = 1;
    private static final int UI_EVENT_Prepared = 2;

    /**
     * Both dialog fields are dismissed and set to null before a new dialog is assigned, so each
     * field holds at most one live dialog.
     */
    private Dialog dialog_noNet = null;
    private Dialog dialog_wifi = null;
    /**
     * Set to true by either button of a mobile-data dialog.
     */
    private boolean ask = false;
    /**
     * Set to true when the user leaves through the back button or exit-fullscreen; onCompletion
     * then leaves mLastPos and isPlayEnd unchanged.
     */
    private boolean isPlayOut = false;
    /**
     * When true, the back icon becomes an exit-fullscreen icon and posts the position on exit,
     * onResume forces landscape, and completion closes the screen.
     */
    private boolean isFullScreenCall = false;

    /**
     * Codes handled by uiHandler; each one only toggles the spinner.
     */
    private static final int UI_BUFFERING_START = 3;
    private static final int UI_BUFFERING_END = 6;
    private static final int UI_ERROR = 8;

    /**
     * Written by the play handler and by the controller's network check; the subscriber method
     * uses its own parameter of the same name instead.
     */
    private int networkType;

    //---------------覆写方法区------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so these calls stay in this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_simple_video_playing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the @Subscriber method for connectivity events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        title=getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("source");
        // Decoded only when present; a percent-escaped value such as "%20" becomes a space before
        // it reaches the player.
        if(source!=null){
            source = Uri.decode(source);
        }
        // Starting offset taken from the "seekTo" extra, default 0; the play handler seeks to it
        // once and then resets it.
        mLastPos=getIntent().getIntExtra("seekTo",0);
        isFullScreenCall=getIntent().getBooleanExtra("isFullScreenCall",false);
        canplay_withno_wifi=getIntent().getBooleanExtra("canplay_withno_wifi",false);

        // initUI must run first because txt_title and mediaController are used right after it.
        initUI();

        this.txt_title.setText(title);

        mediaController.setSourceWithNoNetWork(source);

        // The thread and handler are created here so that mEventHandler exists before onResume
        // posts UI_EVENT_PLAY.
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

        // These statics outlive earlier instances of the screen, so each new launch resets them.
        isPlayEnd = false;//重置是否播放完毕
        isPlayOut=false;
    }

    /**
     * Finds the views, creates the player and adds it to the holder, registers this activity as
     * the player's listener, and installs the back, exit-fullscreen and mobile-data handlers.
     */
    private void initUI(){

        favorite_progressBar=(ProgressBar)findViewById(R.id.favorite_progressBar);
        mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        mediaController = (SimpleMediaController) findViewById(R.id.media_controller_bar);
        rtitle = (RelativeLayout) findViewById(R.id.title);

        rtitle.setVisibility(View.VISIBLE);

        txt_title = (TextView) findViewById(R.id.txt_title);

        play_icon = (ImageView) findViewById(R.id.play_icon);
        play_icon.setVisibility(View.GONE);

        // 播放器配置参数，用于提升播放体验，请根据需要取舍。部分参数仅在初始化的时候有效，SDK内部赋默认值。
        // 设置调用鉴权接口需要的AccessKey，必要！
        BVideoView.setAK(ak);
        // The player view is built in code rather than in the layout, then added to mViewHolder so
        // it fills the holder.
        mVV = new BVideoView(this);
        mVV.setLogLevel(0);
        mViewHolder.addView(mVV);

        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnCompletionWithParamListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);

        // The controller drives mVV directly and toggles the title bar and the centre play icon.
        mediaController.setMediaPlayerControl(mVV);
        mediaController.setTitleControl(rtitle);
        mediaController.setPlayImgVControl(play_icon);

        // 解码模式
        mVV.setDecodeMode(1);
        mVV.selectResolutionType(-1);

        final ImageView back=(ImageView)findViewById(R.id.btn_cancel);
        if(isFullScreenCall){
            back.setImageResource(R.drawable.video_exit_fullscreen);
            mediaController.setOnExitFullScreenListener(new SimpleMediaController.OnExitFullScreenInterface() {
                @Override
                public void OnExitFullScreen() {
                    // The position is read only when the state is not IDLE, so lastp stays 0 if
                    // playback never began or ended in an error. For example, exiting at position
                    // 42000 posts 42000, while exiting after a natural end (isPlayEnd true) posts
                    // -1.
                    try {
                        // Set before stopPlayback so that any later onCompletion keeps mLastPos
                        // and isPlayEnd as they are.
                        isPlayOut=true;
                        int lastp=0;
                        if(mPlayerStatus!=PlayerStatus.PLAYER_IDLE) {
                            lastp=mVV.getCurrentPosition();
                            mVV.stopPlayback();
                        }
                        Thread.sleep(100);
                        if(!isPlayEnd) {
                            EventBus.getDefault().post(lastp, "VideoExitFullScreen");
                        }else {
                            EventBus.getDefault().post(-1, "VideoExitFullScreen");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
                }
            });
        }else{
            back.setImageResource(R.drawable.close_gray);
        }

        // Plain close: stops the player unless it is IDLE, then finishes with the slide-down
        // animation. Unlike exit-fullscreen, it posts nothing over EventBus.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isPlayOut=true;
                    if(mPlayerStatus!=PlayerStatus.PLAYER_IDLE) {
                        mVV.stopPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
            }
        });

        // The controller calls this before playing. It returns true at once for no connection or
        // WiFi. For other types it replaces any open dialog with a mobile-data confirmation and
        // returns false, and playback then resumes only through setPlay in that dialog's confirm
        // button.
        mediaController.setCanPlayWithNoNetWorkListener(new SimpleMediaController.CanPlayWithNoNetWork() {
            @Override
            public boolean canPlayWithNoWifi() {
                networkType = NetworkUtil.getNetWorkConnectedType(VideoShowFullScreenActivity.this);
                // 0：未连接，2：WIFI
                if (networkType == 0 || networkType == 2) {
                    return true;
                } else {
                    try {
                        if (dialog_noNet != null) {
                            dialog_noNet.dismiss();
                            dialog_noNet = null;
                        }
                        if (dialog_wifi != null) {
                            dialog_wifi.dismiss();
                            dialog_wifi = null;
                        }
                    } catch (Exception e) {

                    }

                    dialog_wifi = PopupUtil.createConfirmDialog2(VideoShowFullScreenActivity.this,
                            "提示",
                            "您正在使用非Wifi网络，继续播放会耗费流量",
                            "继续播放",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Remembering consent lets later connectivity changes play on
                                    // without asking again.
                                    canplay_withno_wifi = true;
                                    mediaController.setPlay();
                                    dialog.dismiss();
                                    ask = true;
                                }
                            },
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining keeps the flag false, so the next mobile-network
                                    // event asks again.
                                    canplay_withno_wifi = false;
                                    dialog.dismiss();
                                    ask = true;
                                }
                            }, true);
                    return false;
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and pauses only when the player is actually playing and not IDLE;
        // onResume then takes the resume branch.
        if (mVV.isPlaying()&&mPlayerStatus!=PlayerStatus.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the orientation request applies only to this screen in
        // full-screen-call mode.
        if(isFullScreenCall && getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //从这里回来是当前播放状态不是播放且已经初始化并播放了，且不是播放完成
        if (!mVV.isPlaying()&&mPlayerStatus!=PlayerStatus.PLAYER_IDLE&&mPlayerStatus!=PlayerStatus.PLAYER_COMPLETED) {
            // A paused, prepared player continues from where it stopped, without going back
            // through the play handler.
            mVV.resume();
        } else {
            // Reached on the first resume, and also whenever the player is IDLE after an error,
            // has completed, or is already playing. In those cases playback is started again on
            // the handler thread.
            if (null != mEventHandler) {
                // Restarts through the play handler, which seeks to the saved mLastPos if it is
                // above 0.
                mEventHandler.sendEmptyMessage(UI_EVENT_PLAY);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same guard as onPause, so the position is saved even when onStop runs without a
        // preceding pause-time save.
        if (mVV.isPlaying()&&mPlayerStatus!=PlayerStatus.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without stopping the player here; onDestroy stops it when the state is not
        // IDLE.
        finish();
        overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: unsubscribe, drop pending spinner messages, stop the player
        // and save its position, dismiss dialogs, quit the handler thread, and finally wait up to
        // 2000 ms on syncPlaying unless onCompletion or onError has already set isReadyForQuit.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            // Clears queued uiHandler messages so that no spinner update runs after the views are
            // gone.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        // An IDLE player was never started or has failed, so there is nothing to stop.
        if(mPlayerStatus!=PlayerStatus.PLAYER_IDLE) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
        }

        try {
            try {
                if (dialog_noNet != null) {
                    dialog_noNet.dismiss();
                    dialog_noNet = null;
                }
                if (dialog_wifi != null) {
                    dialog_wifi.dismiss();
                    dialog_wifi = null;
                }
            } catch (Exception e) {

            }
            // 注意：请务必在确认底层已经停止的前提下，调用该接口，否则退出观。
            mHandlerThread.quit();
            // The wait is skipped when isReadyForQuit is already true, and it ends early when a
            // completion or error callback calls notifyAll.
            synchronized (syncPlaying) {
                try {
                    if (!isReadyForQuit) {
                        // 请务必等待至少2秒，然后退出
                        syncPlaying.wait(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 视频信息回调。<br/>
     * <p/>
     * 70x:子类之间相互配合的信息。
     *
     * @param what  信息类型
     * @param extra 信息体
     * @return
     */
    @Override
    public boolean onInfo(int what, int extra) {
        // Only the two buffering codes are acted on, and each is forwarded as a spinner message to
        // uiHandler; every other code is ignored and false is returned.
        switch (what) {
            // 开始缓冲
            case 701:

                try {
                    if(uiHandler!=null) {
                        uiHandler.sendEmptyMessage(UI_BUFFERING_START);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 缓冲结束
            case 702:
                try {
                    if(uiHandler!=null) {
                        uiHandler.sendEmptyMessage(UI_BUFFERING_END);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * 下载过程中，缓冲区数据情况回调。
     *
     * @param percent 百分比
     */
    @Override
    public void onPlayingBufferCache(int percent) {
    }

    /**
     * 循环播放回调。
     *
     * @param param 当前播放位置
     */
    @Override
    public void OnCompletionWithParam(int param) {
        // Only logs the position passed in.
        Log.v(TAG, "OnCompletionWithParam=" + param);
    }

    /**
     * 播放出错回调。<br/>
     * <p/>
     * 6xx：播放器内部发生的错误。
     * <p/>
     * 9xx,10xx,20xx,21xx: SDK相关的错误
     *
     * @param what  错误类型
     * @param extra 错误号
     * @return
     */
    @Override
    public boolean onError(int what, int extra) {
        // Releases anything waiting on syncPlaying, marks the player IDLE so the guards skip mVV
        // calls and the next onResume restarts it through the play handler, and hides the spinner.
        Log.i(TAG, "onError");
        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
        changeStatus(PlayerStatus.PLAYER_IDLE);
        try {
            if(uiHandler!=null) {
                uiHandler.sendEmptyMessage(UI_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 播放完成回调。<br/>
     */
    @Override
    public void onCompletion() {
        // Wakes waiters, then records a natural end unless the user already left.
        Log.i(TAG, "onCompletion");
        synchronized (syncPlaying) {
            isReadyForQuit = true;
            syncPlaying.notifyAll();
        }
        // Example: when a video runs to its end without back or exit, mLastPos becomes 0 and
        // isPlayEnd becomes true, so a later exit-fullscreen posts -1.
        if(!isPlayOut){ mLastPos = 0;isPlayEnd=true;}
        changeStatus(PlayerStatus.PLAYER_COMPLETED);
        try {
            if(uiHandler!=null) {
                uiHandler.sendEmptyMessage(UI_EVENT_Completion);
            }
        } catch (Exception e) {
        }
        // In full-screen-call mode the screen closes itself at the end; this path posts nothing to
        // EventBus.
        if(isFullScreenCall){
            finish();
            overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
        }
    }

    /**
     * 准备完成回调。<br/>
     */
    @Override
    public void onPrepared() {
        // Starts the five-second auto-hide timer for the control bar, moves to PREPARED and hides
        // the spinner.
        Log.v(TAG, "onPrepared");
        // 隐藏控制栏

        hideOuterAfterFiveSeconds();

        changeStatus(PlayerStatus.PLAYER_PREPARED);
        try {
            if(uiHandler!=null) {
                uiHandler.sendEmptyMessage(UI_EVENT_Prepared);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 改变播放器状态。
     *
     * @param status
     */
    private void changeStatus(PlayerStatus status) {
        // Single place where the state changes, so the controller stays in step; the null check
        // covers callbacks that arrive before the controller is set.
        mPlayerStatus = status;
        if (null != mediaController) {
            mediaController.changeStatus(status);
        }
    }

    /**
     * 处理播放事件消息
     *
     */
    class EventHandler extends Handler {

        /**
         * Bound to mHandlerThread's looper, so its messages run off the main thread.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_PLAY:

                    // If an earlier start is still preparing or prepared, waits up to 2000 ms;
                    // only onCompletion or onError wakes it early, and otherwise it continues
                    // after the timeout.
                    if (mPlayerStatus == PlayerStatus.PLAYER_PREPARING || mPlayerStatus == PlayerStatus.PLAYER_PREPARED) {

                        synchronized (syncPlaying) {
                            try {
                                syncPlaying.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Three cases: with no connection, a settings dialog is shown; with a non-WiFi
                    // connection, a confirmation is shown whose confirm button sets the path and
                    // starts; with WiFi, the path is set directly.
                    networkType = NetworkUtil.getNetWorkConnectedType(VideoShowFullScreenActivity.this);
                    // 0：未连接
                    if (networkType == 0) {
                        dialog_noNet = PopupUtil.createConfirmDialog2(VideoShowFullScreenActivity.this,
                                "提示",
                                "您的网络连接出现问题,是否现在进行设置？",
                                "去设置",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // API levels above 10 open the general settings page, and
                                        // older ones open wireless settings; either way the player
                                        // screen then closes.
                                        if (Build.VERSION.SDK_INT > 10) {
                                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                                        } else {
                                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        }
                                        finish();
                                        overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
                                    }
                                },
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();//取消弹出框
                                    }
                                }, true);
                    } else if (networkType != 2) {
                        // 非WIFI网络
                        dialog_wifi = PopupUtil.createConfirmDialog2(VideoShowFullScreenActivity.this,
                                "提示",
                                "您的手机没有连接WIFI，继续播放会耗费流量",
                                "继续播放",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Consent is recorded, so onNetworkConnectivityChanged
                                        // will not pause playback for mobile data afterwards.
                                        canplay_withno_wifi = true;
                                        mVV.setVideoPath(source);
                                        mVV.start();
                                        dialog.dismiss();
                                        ask = true;
                                    }
                                },
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        canplay_withno_wifi = false;
                                        dialog.dismiss();
                                        ask = true;
                                    }
                                }, true);
                    } else {
                        mVV.setVideoPath(source);
                    }

                    // 缩放模式
                    mVV.setVideoScalingMode(1);

                    // The saved offset is applied once and cleared. For example, a "seekTo" extra
                    // of 42000 gives seekTo(42000), and the field then becomes 0.
                    if (mLastPos > 0) {
                        mVV.seekTo(mLastPos);
                        mLastPos = 0;
                    }

                    mVV.showCacheInfo(false);
                    // Cleared just before start, so onDestroy knows playback is live and waits.
                    // onCompletion and onError are the only places that set it back to true.
                    isReadyForQuit = false;
                    // PREPARING is set before start so that the onPause, onResume and onDestroy
                    // guards treat the player as live.
                    changeStatus(PlayerStatus.PLAYER_PREPARING);
                    mVV.start();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 视频区域监听
     */
    public void onClickEmptyArea(View v) {
        // Cancels any pending auto-hide first, so an old timer cannot hide a bar that has just
        // been shown again.
        if(null != barTimer) {
            barTimer.cancel();
            barTimer = null;
        }

        if(null != mediaController) {
            // Toggles the bar; showing it also starts a fresh five-second hide timer.
            if(mediaController.getVisibility() == View.VISIBLE) {
                mediaController.hide();
            } else {
                mediaController.show();
                hideOuterAfterFiveSeconds();
            }
        }
    }

    /**
     * 视频控制栏显示5秒后自动隐藏
     */
    private void hideOuterAfterFiveSeconds() {
        // Replaces any earlier timer, so only the most recent schedule hides the bar.
        if(null != barTimer) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        // Timer tasks run on the timer's own thread, so hide() is posted to the controller's
        // main-thread handler. The delay is 5 * 1000 = 5000 ms.
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(null != mediaController) {
                    mediaController.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mediaController.hide();
                        }
                    });
                }
            }
        }, 5 * 1000);
    }



    @Subscriber(tag = "OnNetworkConnectivityChanged")
    public void onNetworkConnectivityChanged(int networkType){
        try {
            if (mVV.isPlaying()) {
                // 0：未连接
                if (networkType == 0) {
                    try {
                        if (dialog_noNet != null) {
                            dialog_noNet.dismiss();
                            dialog_noNet = null;
                        }
                    } catch (Exception e) {
                    }
                    // The no-network alert is skipped while a mobile-data dialog is on screen, so
                    // the two do not stack.
                    if (dialog_wifi == null || !dialog_wifi.isShowing()) {
                        dialog_noNet = PopupUtil.createAlertDialogResult(VideoShowFullScreenActivity.this,
                                "提示",
                                "网络未连接，请检查网络设置",
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else if (networkType != 2) {
                    // 非WIFI网络
                    if (!canplay_withno_wifi) {
                        mediaController.setPause();
                        try {
                            if (dialog_noNet != null) {
                                dialog_noNet.dismiss();
                                dialog_noNet = null;
                            }
                            if (dialog_wifi != null) {
                                dialog_wifi.dismiss();
                                dialog_wifi = null;
                            }
                        } catch (Exception e) {
                        }
                        dialog_wifi = PopupUtil.createConfirmDialog2(VideoShowFullScreenActivity.this,
                                "提示",
                                "您正在使用非Wifi网络，继续播放会耗费流量",
                                "继续播放",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        canplay_withno_wifi = true;
                                        mediaController.setPlay();
                                        dialog.dismiss();
                                        ask = true;
                                    }
                                },
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        canplay_withno_wifi = false;
                                        dialog.dismiss();
                                        ask = true;
                                    }
                                }, true);
                    }

                } else {
                    // On WiFi, both dialogs are closed because neither warning applies any longer.
                    try {
                        if (dialog_noNet != null) {
                            dialog_noNet.dismiss();
                            dialog_noNet = null;
                        }
                        if (dialog_wifi != null) {
                            dialog_wifi.dismiss();
                            dialog_wifi = null;
                        }
                    } catch (Exception e) {
                    }
                }

            }
        }catch (Exception er){

        }
    }

    /**
     * Created at construction with the no-argument Handler constructor, so it runs on the looper
     * of the thread that builds the activity. Player callbacks and onInfo post here so that
     * spinner changes happen on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // UI_EVENT_PLAY is meant for EventHandler, so this case does nothing.
                case UI_EVENT_PLAY:
                    break;
                case UI_EVENT_Completion:
                    try {
                        favorite_progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UI_EVENT_Prepared:
                    try {
                        favorite_progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UI_BUFFERING_START:
                    try {
                        favorite_progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UI_BUFFERING_END:
                    try {
                        favorite_progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case UI_ERROR:
                    try {
                        favorite_progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

}

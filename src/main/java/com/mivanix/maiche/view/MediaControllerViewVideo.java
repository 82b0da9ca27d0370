/*
 * Inflates a playback control bar and links it to a BVideoView player. The player calls
 * onPositionUpdate and onTotalCacheUpdate, which fill the time labels and two seek bars, both
 * measured in seconds: the full seekBar inside bar_container and the thin process_bar shown while
 * the bar is hidden. Dragging either bar seeks the player. The play button passes clicks to
 * ClickPlayInterface, after an optional CanPlayWithNoNetWork check. changeStatus stores the player
 * status and, on the main thread, enables the bars and sets isPrepared. setMediaPlayerControl must
 * run before show, setPlay, drags or button clicks can reach the player.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.mivanix.maiche.R;

/**
 * 显示播放控制条
 */
public class MediaControllerViewVideo extends RelativeLayout implements BVideoView.OnPositionUpdateListener, BVideoView.OnTotalCacheUpdateListener {

    private static final String TAG = "MediaController";

    private LinearLayout bar_container;
    private TextView positionView;
    private TextView durationView;
    private SeekBar seekBar;

    /**
     * Thin bar that stays visible while the control bar is hidden (hide sets it VISIBLE, show sets
     * it GONE); it gets the same max and progress as seekBar.
     */
    private SeekBar process_bar;
    private ImageView btn_fullscreen;

    /**
     * 视频地址
     */
    private String source;
    /**
     * 播放器是否已准备好
     */
    private boolean isPrepared = false;

    private View titleV = null;
    private View playImgV = null;
    /**
     * Follows show and hide calls only, not the views' real visibility.
     */
    private boolean barIsShow = false;

    /**
     * changeStatus and onTotalCacheUpdate post their view changes through this handler, so those
     * changes run on the main thread whatever thread calls them.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private BVideoView mVideoView = null;
    /**
     * True from the start to the end of a touch drag on either bar; onPositionUpdate skips
     * progress updates while it is set, so player ticks do not move the thumb under the finger.
     */
    boolean mbIsDragging = false;
    private CanPlayWithNoNetWork canPlayWithNoNetWork = null;
    private ClickPlayInterface onClickPlayInterface = null;
    private FullScreenInterface onFullScreenInterface = null;
    /**
     * Latest status passed to changeStatus; the drag handlers read it to restart playback after
     * completion.
     */
    private ViewVideoShow.PlayerStatus currentStatus = ViewVideoShow.PlayerStatus.PLAYER_IDLE;
    private ImageView playButton;
    /**
     * Once setMax gets a positive value, later setMax calls are ignored until changeStatus clears
     * this flag.
     */
    private boolean isMaxSetted = false;
    /**
     * Last known position in seconds, from player updates or the end of a drag; show uses it to
     * put the thumb back.
     */
    private long currentPositionInSeconds = 0;

    public MediaControllerViewVideo(Context context) {
        super(context);
        initUI();
    }

    public MediaControllerViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * Both bars start with max 0 and disabled, and bar_container starts invisible; the bars are
     * enabled by a PLAYER_PREPARED status or by enableControllerBar(true).
     */
    private void initUI() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflate.inflate(R.layout.bar_video_controller, this);

        bar_container = (LinearLayout) root.findViewById(R.id.bar_container);
        bar_container.setVisibility(View.INVISIBLE);

        positionView = (TextView) root.findViewById(R.id.tv_position);
        seekBar = (SeekBar) root.findViewById(R.id.seekbar);
        seekBar.setMax(0);
        durationView = (TextView) root.findViewById(R.id.tv_duration);

        process_bar = (SeekBar) root.findViewById(R.id.process_bar);
        process_bar.setMax(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike, so the position label
                // always follows the thumb.
                updatePostion(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mbIsDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the player reports a positive duration. Progress is in seconds
                // because setMax receives getDuration: dropping the thumb at 90 calls seekTo(90)
                // and the label shows 01:30.
                if (mVideoView.getDuration() > 0) {
                    currentPositionInSeconds = seekBar.getProgress();
                    if (mVideoView != null) {
                        mVideoView.seekTo(seekBar.getProgress());
                    }
                    // If playback had finished, dropping the thumb starts it again and sets
                    // PREPARING, which disables both bars until PREPARED arrives.
                    if (currentStatus == ViewVideoShow.PlayerStatus.PLAYER_COMPLETED) {
                        mVideoView.start();
                        changeStatus(ViewVideoShow.PlayerStatus.PLAYER_PREPARING);
                    }
                }
                // Cleared even when no seek happened, so position updates resume.
                mbIsDragging = false;
            }
        });

        // Same handling as seekBar's listener, so a drag on either bar seeks the same way.
        process_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePostion(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mbIsDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mVideoView.getDuration() > 0) {
                    currentPositionInSeconds = seekBar.getProgress();
                    if (mVideoView != null) {
                        mVideoView.seekTo(seekBar.getProgress());
                    }
                    if (currentStatus == ViewVideoShow.PlayerStatus.PLAYER_COMPLETED) {
                        mVideoView.start();
                        changeStatus(ViewVideoShow.PlayerStatus.PLAYER_PREPARING);
                    }
                }
                mbIsDragging = false;
            }
        });

        //全屏按钮
        btn_fullscreen = (ImageView) root.findViewById(R.id.btn_fullscreen);
        // The click is only forwarded; this class does not change its own layout for full screen.
        btn_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFullScreenInterface != null) {
                    onFullScreenInterface.onClickFullScreen();
                }
            }
        });

        enableControllerBar(false);
    }

    /**
     * 设置视频地址
     */
    public void setSourceWithNoNetWork(String source) {
        // Read by setPlay, and only while isPrepared is false.
        this.source = source;
    }

    /**
     * 暂停
     */
    public void setPause() {
        // Any exception, including one from a player not yet set, is caught and ignored, so the
        // call then does nothing.
        try {
            mVideoView.pause();
            if (playImgV != null) {
                playImgV.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the icon to the play image; the player is not touched.
     */
    public void setUIPause() {
        try {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        } catch (Exception e) {
        }
    }

    public void setPlay() {
        try {
            // The path is set again only when not prepared, so resuming a prepared video does not
            // reload it.
            if (!isPrepared) {
                mVideoView.setVideoPath(source);
            }
            mVideoView.start();
            mVideoView.resume();
            if (playImgV != null) {
                playImgV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void setUIPlay() {
        try {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_pause);
            }
        } catch (Exception e) {
        }
    }

    /**
     * currentStatus and isMaxSetted change at once on the calling thread, but isPrepared and the
     * bar states change later in the posted Runnable, so isPrepared can briefly lag the new
     * status.
     */
    public void changeStatus(final ViewVideoShow.PlayerStatus status) {
        Log.d(TAG, "mediaController: changeStatus=" + status.name());
        currentStatus = status;
        // Cleared on every status change so the next setMax can apply a new duration.
        isMaxSetted = false;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == ViewVideoShow.PlayerStatus.PLAYER_IDLE) {
                    seekBar.setEnabled(false);
                    process_bar.setEnabled(false);
                    // With no player set, both labels reset to 00:00.
                    updatePostion(mVideoView == null ? 0 : mVideoView.getCurrentPosition());
                    updateDuration(mVideoView == null ? 0 : mVideoView.getDuration());
                    isPrepared = false;
                } else if (status == ViewVideoShow.PlayerStatus.PLAYER_PREPARING) {
                    seekBar.setEnabled(false);
                    process_bar.setEnabled(false);
                    isPrepared = false;
                } else if (status == ViewVideoShow.PlayerStatus.PLAYER_PREPARED) {
                    isPrepared = true;
                    seekBar.setEnabled(true);
                    process_bar.setEnabled(true);
                } else if (status == ViewVideoShow.PlayerStatus.PLAYER_COMPLETED) {
                    // COMPLETED rewinds both thumbs to 0 but leaves the bars enabled; any other
                    // status only changes the fields set above.
                    seekBar.setProgress(0);
                    process_bar.setProgress(0);
                    isPrepared = false;
                }
            }
        });
    }

    /**
     * Registers this view for position and cache updates; show and the play button check this
     * player for null.
     */
    public void setMediaPlayerControl(BVideoView player) {
        mVideoView = player;
        mVideoView.setOnPositionUpdateListener(this);
        mVideoView.setOnTotalCacheUpdateListener(this);
    }

    public void setTitleControl(View title) {
        titleV = title;
    }

    /**
     * Takes over the image's click listener; the icon and status it sets depend on the player
     * state at click time.
     */
    public void setImgPlayControl(ImageView playImg) {
        playButton = playImg;
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据播放器目前的状态设置正确的button type
                if (mVideoView == null) {
                    Log.d(TAG, "playButton checkstatus changed, but bindView=null");
                    return;
                }
                // 设置主页面播放暂停的逻辑
                if (isPrepared || mVideoView.isPlaying()) {
                    if (mVideoView.isPlaying()) {
                        Log.d(TAG, "playButton: Will invoke pause()");
                        playButton.setImageResource(R.drawable.video_play);
                        // Pausing only swaps the icon and notifies the callback; the player itself
                        // is not paused here.
                        if (onClickPlayInterface != null) onClickPlayInterface.onClickPause();
                    } else {
                        Log.d(TAG, "playButton: Will invoke resume()");
                        // With a network check set, PREPARING and the pause icon are applied only
                        // when canPlayWithNoWifi returns true, yet onClickPlay is called either
                        // way, so the callback sees every click.
                        if (canPlayWithNoNetWork != null) {
                            if (canPlayWithNoNetWork.canPlayWithNoWifi()) {
                                changeStatus(ViewVideoShow.PlayerStatus.PLAYER_PREPARING);
                                playButton.setImageResource(R.drawable.video_pause);
                            }
                            if (onClickPlayInterface != null) onClickPlayInterface.onClickPlay();
                        } else {
                            playButton.setImageResource(R.drawable.video_pause);
                            if (onClickPlayInterface != null) onClickPlayInterface.onClickPlay();
                        }
                    }
                } else {
                    Log.d(TAG, "playButton: Will invoke start()");
                    if (canPlayWithNoNetWork != null) {
                        if (canPlayWithNoNetWork.canPlayWithNoWifi()) {
                            changeStatus(ViewVideoShow.PlayerStatus.PLAYER_PREPARING);
                            playButton.setImageResource(R.drawable.video_pause);
                        }
                        if (onClickPlayInterface != null) onClickPlayInterface.onClickPlay();
                    } else {
                        // Without a network check the click always sets PREPARING, notifies, then
                        // shows the pause icon.
                        changeStatus(ViewVideoShow.PlayerStatus.PLAYER_PREPARING);
                        if (onClickPlayInterface != null) onClickPlayInterface.onClickPlay();
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                }
            }
        });
    }

    /**
     * 显示控制栏
     */
    public void show() {
        // Does nothing until a player is set; when the duration is known the thumb goes back to
        // currentPositionInSeconds, and the full bar replaces the thin one.
        if (mVideoView != null) {
            barIsShow = true;
            if (mVideoView.getDuration() > 0) {
                setProgress((int)currentPositionInSeconds);
            }
            if (titleV != null) titleV.setVisibility(View.VISIBLE);
            if (bar_container != null) bar_container.setVisibility(View.VISIBLE);
            if (process_bar != null) process_bar.setVisibility(View.GONE);
            if(playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏控制栏
     */
    public void hide() {
        // Reverse of show: the thin process_bar stays visible to keep showing progress.
        barIsShow = false;
        if (titleV != null) titleV.setVisibility(View.GONE);
        if (bar_container != null) bar_container.setVisibility(View.INVISIBLE);
        if (process_bar != null) process_bar.setVisibility(View.VISIBLE);
        if(playButton != null) {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * 判断控制栏是否已经显示
     */
    public boolean isShow() {
        return barIsShow;
    }

    /**
     * 判断是否正在拖动进度条
     */
    public boolean getIsDragging() {
        return mbIsDragging;
    }

    private void updateDuration(int second) {
        if (durationView != null) {
            durationView.setText(formatSecond(second));
        }
    }

    private void updatePostion(int second) {
        if (positionView != null) {
            positionView.setText(formatSecond(second));
        }
    }

    /**
     * 格式化显示时长
     *
     * @param second
     * @return hh:mm:ss，不足一小时时为 mm:ss
     */
    private String formatSecond(int second) {
        // For example, 3725 gives hh 1, mm 2, ss 5 and "01:02:05"; 125 gives hh 0 and "02:05".
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;

        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        return strTemp;
    }

    /**
     * 设置时长
     */
    public void setMax(int maxProgress) {
        // A call with 0 still sets max and labels but leaves the flag false, so the next call
        // applies again; a call with 240 sets max 240 and label 04:00, then later calls are
        // ignored until changeStatus.
        if (!isMaxSetted) {
            if (seekBar != null) seekBar.setMax(maxProgress);
            if (process_bar != null) process_bar.setMax(maxProgress);

            updateDuration(maxProgress);
            if(maxProgress > 0) isMaxSetted = true;
        }
    }

    /**
     * 设置控制栏进度
     */
    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        if (process_bar != null) {
            process_bar.setProgress(progress);
        }
    }

    /**
     * 设置缓存进度
     */
    public void setCache(int cache) {
        // Only seekBar shows buffering, and the set is skipped when the value is unchanged.
        if (seekBar != null && cache != seekBar.getSecondaryProgress()) {
            seekBar.setSecondaryProgress(cache);
        }
    }

    /**
     * 设置控制栏是否支持互动
     */
    public void enableControllerBar(boolean isEnable) {
        seekBar.setEnabled(isEnable);
        process_bar.setEnabled(isEnable);
    }

    @Override
    public boolean onPositionUpdate(long newPositionInMilliSeconds) {
        // Integer division drops the milliseconds: 90500 becomes 90.
        final long newPositionInSeconds = newPositionInMilliSeconds / 1000;

        final long previousPosition = currentPositionInSeconds;
        // A position of 0 is never stored, and a value set by a drag is not overwritten while
        // dragging.
        if(newPositionInSeconds > 0 && !getIsDragging()) {
            currentPositionInSeconds = newPositionInSeconds;
        }
        // Checks this view's own visibility, not barIsShow. The thumb moves only when the second
        // changes: with 90 stored, 90500 ms leaves it alone while 91200 ms sets 91.
        if (getVisibility() == View.VISIBLE && !getIsDragging()) {
            final int duration = mVideoView.getDuration();
            if (duration > 0) {
                setMax(duration);
                if (newPositionInSeconds > 0 && previousPosition != newPositionInSeconds) {
                    setProgress((int) newPositionInSeconds);
                }
            }
        }
        return false;
    }

    @Override
    public void onTotalCacheUpdate(final long cacheValue) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setCache((int) cacheValue + 10);
            }
        });

    }

    public void setCanPlayWithNoNetWorkListener(CanPlayWithNoNetWork canPlayWithNoNetWork) {
        this.canPlayWithNoNetWork = canPlayWithNoNetWork;
    }

    public void setonFullScreenInterface(FullScreenInterface onFullScreenInterface) {
        this.onFullScreenInterface = onFullScreenInterface;
    }

    public void setonClickPlayInterface(ClickPlayInterface onClickPlayInterface) {
        this.onClickPlayInterface = onClickPlayInterface;
    }

    /**
     * 是否可以在非WiFi下可以播放视频
     */
    public interface CanPlayWithNoNetWork {
        /**
         * Consulted by the play button before it shows the pause icon and sets PREPARING.
         */
        boolean canPlayWithNoWifi();
    }

    public interface FullScreenInterface {
        void onClickFullScreen();
    }

    /**
     * The play button calls these instead of driving the player itself.
     */
    public interface ClickPlayInterface {
        void onClickPlay();

        void onClickPause();
    }
}

/*
 * Provides a playback control bar for a BVideoView: a play/pause button, a full-screen button, a
 * seek bar with played and cached progress, and position/duration labels. The host binds the
 * player with setMediaPlayerControl, sets the source, and reports player state through
 * changeStatus. isPrepared is derived from those states and decides whether the play button starts
 * the source from scratch or toggles pause and resume. The player pushes position and cache
 * updates through the two listener callbacks. Starting or resuming from the play button or the
 * overlay image only happens when a CanPlayWithNoNetWork listener is set and returns true. Seek
 * bar values, positions and durations are handled as whole seconds.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.VideoShowFullScreenActivity;
import com.mivanix.maiche.activity.VideoShowFullScreenActivity.PlayerStatus;

public class SimpleMediaController extends RelativeLayout implements BVideoView.OnPositionUpdateListener,
        BVideoView.OnTotalCacheUpdateListener {
    private static final String TAG = "SimpleMediaController";
    /**
     * Set to true only when the PLAYER_PREPARED state is applied; IDLE, PREPARING and COMPLETED
     * set it back to false.
     */
    private boolean isPrepared = false;

    private ImageView btn_fullscreen;
    private ImageView playButton;
    private TextView positionView;
    private TextView durationView;
    private SeekBar seekBar;
    private View titleV = null;
    private View playImgV = null;
    /**
     * Work posted here runs on the UI thread, whichever thread calls changeStatus or
     * onTotalCacheUpdate.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private BVideoView mVideoView = null;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; onPositionUpdate reads it so
     * player updates do not fight the user's drag.
     */
    boolean mbIsDragging = false;

    private CanPlayWithNoNetWork canPlayWithNoNetWork = null;
    private OnExitFullScreenInterface onExitFullScreenInterface = null;
    private VideoShowFullScreenActivity.PlayerStatus currentStatus = VideoShowFullScreenActivity.PlayerStatus.PLAYER_IDLE;
    /**
     * Once setMax has received a positive value, it ignores later calls until changeStatus clears
     * this flag.
     */
    private boolean isMaxSetted = false;
    private String source;

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public void setCanPlayWithNoNetWorkListener(CanPlayWithNoNetWork canPlayWithNoNetWork) {
        this.canPlayWithNoNetWork = canPlayWithNoNetWork;
    }

    public SimpleMediaController(Context context) {
        super(context);
        initUI();
    }

    /**
     * Last known position in seconds. A finished drag sets it to the seek target, and show()
     * restores the seek bar from it.
     */
    private long currentPositionInSeconds = 0;

    public SimpleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this view as the parent, so the layout's views become children of the
        // controller.
        View mLayout = inflater.inflate(R.layout.bar_simple_media_controller, this);
        btn_fullscreen = (ImageView) mLayout.findViewById(R.id.btn_fullscreen);
        playButton = (ImageView) mLayout.findViewById(R.id.btn_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (mVideoView == null) {
                    Log.d(TAG, "playButton checkstatus changed, but bindView=null");
                    return;
                }
                // Not prepared: the stored source is set and started from the beginning. Without a
                // network listener, or when it returns false, the tap does nothing.
                if (!isPrepared) {
                    Log.d(TAG, "playButton: Will invoke start()");
                    if (canPlayWithNoNetWork != null && canPlayWithNoNetWork.canPlayWithNoWifi()) {
                        mVideoView.setVideoPath(source);
                        mVideoView.start();
                        mVideoView.setVideoScalingMode(1);
                        // PREPARING disables the play button until the host reports
                        // PLAYER_PREPARED.
                        changeStatus(PlayerStatus.PLAYER_PREPARING);
                        if (playImgV != null)
                            playImgV.setVisibility(View.GONE);
                    }
                } else {
                    // Prepared: the button toggles between pause and resume, and the overlay image
                    // is shown while paused.
                    if (mVideoView.isPlaying()) {
                        Log.d(TAG, "playButton: Will invoke pause()");
                        playButton.setImageResource(R.drawable.video_play_s);
                        mVideoView.pause();
                        if (playImgV != null)
                            playImgV.setVisibility(View.VISIBLE);
                    } else {
                        Log.d(TAG, "playButton: Will invoke resume()");
                        if (canPlayWithNoNetWork != null && canPlayWithNoNetWork.canPlayWithNoWifi()) {
                            playButton.setImageResource(R.drawable.video_pause_s);
                            mVideoView.start();
                            mVideoView.resume();
                            if (playImgV != null)
                                playImgV.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // 全屏按钮事件
        btn_fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExitFullScreenInterface != null)
                    onExitFullScreenInterface.OnExitFullScreen();
            }
        });

        positionView = (TextView) mLayout.findViewById(R.id.tv_position);
        seekBar = (SeekBar) mLayout.findViewById(R.id.seekbar);
        // The maximum stays 0 until setMax receives the first positive duration.
        seekBar.setMax(0);
        durationView = (TextView) mLayout.findViewById(R.id.tv_duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The position label follows the thumb during a drag and also on every setProgress
                // call.
                updatePostion(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mbIsDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is applied only when the player reports a positive duration; the drag
                // flag is cleared in every case.
                if (mVideoView.getDuration() > 0) {
                    currentPositionInSeconds = seekBar.getProgress();
                    if (mVideoView != null)
                        mVideoView.seekTo(seekBar.getProgress());

                    // Seeking after completion restarts playback and goes back to PREPARING, which
                    // disables the button until the host reports PREPARED again.
                    if (currentStatus == PlayerStatus.PLAYER_COMPLETED) {
                        mVideoView.start();
                        changeStatus(PlayerStatus.PLAYER_PREPARING);
                    }
                }
                mbIsDragging = false;
            }
        });
        // Both controls start disabled until enableControllerBar(true) or a status change enables
        // them.
        enableControllerBar(false);
    }

    public void setSourceWithNoNetWork(String source) {
        this.source = source;
    }

    /**
     * Any exception, such as one from a player that has not been bound yet, is swallowed, so the
     * call is a no-op in that case.
     */
    public void setPause() {
        try {
            playButton.setImageResource(R.drawable.video_play_s);
            mVideoView.pause();
            if (playImgV != null)
                playImgV.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
    }

    /**
     * The source is set only when not prepared. Unlike the play button, this method does not
     * consult the CanPlayWithNoNetWork listener.
     */
    public void setPlay() {
        try {
            playButton.setImageResource(R.drawable.video_pause_s);
            if (!isPrepared)
                mVideoView.setVideoPath(source);
            mVideoView.start();
            mVideoView.resume();
            if (playImgV != null)
                playImgV.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * currentStatus and isMaxSetted change at once on the calling thread. The widget changes and
     * isPrepared change later, inside the posted runnable, so isPrepared lags until that runnable
     * runs.
     */
    public void changeStatus(final PlayerStatus status) {
        Log.d(TAG, "mediaController: changeStatus=" + status.name());
        currentStatus = status;
        // Clearing the flag lets the next setMax apply the duration again after any status change.
        isMaxSetted = false;
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (status == PlayerStatus.PLAYER_IDLE) {
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.video_play_s);
                    seekBar.setEnabled(false);
                    // Without a bound player both labels show formatSecond(0), which is "00:00".
                    updatePostion(mVideoView == null ? 0 : mVideoView
                            .getCurrentPosition());
                    updateDuration(mVideoView == null ? 0 : mVideoView
                            .getDuration());
                    isPrepared = false;
                } else if (status == PlayerStatus.PLAYER_PREPARING) {
                    playButton.setEnabled(false);
                    playButton.setImageResource(R.drawable.video_play_s);
                    seekBar.setEnabled(false);
                    isPrepared = false;
                } else if (status == PlayerStatus.PLAYER_PREPARED) {
                    isPrepared = true;
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.video_pause_s);
                    seekBar.setEnabled(true);
                } else if (status == PlayerStatus.PLAYER_COMPLETED) {
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.video_play_s);
                    // COMPLETED resets the thumb to 0 but does not disable the seek bar, so the
                    // user can still seek to replay.
                    seekBar.setProgress(0);
                    isPrepared = false;
                }
            }
        });
    }

    /**
     * Registers this controller for position and cache updates. Until it is called, the play
     * button only logs and returns.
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
     * The overlay image is shown while paused. Tapping it resumes playback only if the player is
     * not already playing and the network listener allows it; any exception is swallowed.
     */
    public void setPlayImgVControl(View playImg) {
        playImgV = playImg;

        if (playImgV != null) {
            playImgV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (canPlayWithNoNetWork != null && canPlayWithNoNetWork.canPlayWithNoWifi()) {
                            if (!mVideoView.isPlaying()) {
                                playButton.setImageResource(R.drawable.video_pause_s);
                                mVideoView.resume();
                                if (playImgV != null)
                                    playImgV.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Does nothing while no player is bound. Otherwise it first restores the thumb from the last
     * stored position.
     */
    public void show() {
        if (mVideoView != null) {
            if (mVideoView.getDuration() > 0)
                setProgress((int) currentPositionInSeconds);
            setVisibility(View.VISIBLE);
            if (titleV != null)
                titleV.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        if (titleV != null)
            titleV.setVisibility(View.GONE);
    }

    /**
     * Setting a listener makes the full-screen button visible; passing null leaves its visibility
     * unchanged.
     */
    public void setOnExitFullScreenListener(OnExitFullScreenInterface onExitFullScreenInterface) {
        this.onExitFullScreenInterface = onExitFullScreenInterface;
        if (onExitFullScreenInterface != null)
            btn_fullscreen.setVisibility(View.VISIBLE);
    }

    public interface OnExitFullScreenInterface {
        void OnExitFullScreen();
    }

    public interface CanPlayWithNoNetWork {
        boolean canPlayWithNoWifi();
    }

    public boolean getIsDragging() {
        return mbIsDragging;
    }

    private void updateDuration(int seconds) {
        if (durationView != null) {
            durationView.setText(formatSecond(seconds));
        }
    }

    private void updatePostion(int seconds) {
        if (positionView != null) {
            positionView.setText(formatSecond(seconds));
        }
    }

    /**
     * Hours appear only when non-zero. Example: 3725 gives hh 1, mm 125 / 60 = 2, sss 5, so
     * "01:02:05"; 125 gives "02:05".
     */
    private String formatSecond(int ss) {
        int hh = ss / 3600;
        int mm = (ss % 3600) / 60;
        int sss = ss % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, sss);
        } else {
            strTemp = String.format("%02d:%02d", mm, sss);
        }
        return strTemp;
    }

    /**
     * Example: a call with 0 sets max 0 and shows "00:00" but leaves the flag false, so the next
     * call retries. A call with 300 sets max 300 and locks further calls until changeStatus.
     */
    public void setMax(int progress) {
        if (!isMaxSetted) {
            if (seekBar != null) {
                seekBar.setMax(progress);
            }
            updateDuration(progress);
            if (progress > 0)
                isMaxSetted = true;
        }
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Skips the call when the secondary progress already equals the new value.
     */
    public void setCache(int cache) {
        if (seekBar != null && cache != seekBar.getSecondaryProgress()) {
            seekBar.setSecondaryProgress(cache);
        }
    }

    /**
     * 让进度条和播放按钮可用或不可用
     *
     * @param isEnable
     */
    public void enableControllerBar(boolean isEnable) {
        seekBar.setEnabled(isEnable);
        playButton.setEnabled(isEnable);
    }

    @Override
    public boolean onPositionUpdate(long newPositionInMilliSeconds) {
        // Example: 65400 ms becomes 65 s by integer division.
        long newPositionInSeconds = newPositionInMilliSeconds / 1000;
        long previousPosition = currentPositionInSeconds;
        // Zero positions and updates during a drag are not stored, so a drag target is not
        // overwritten by the old playback position.
        if (newPositionInSeconds > 0 && !getIsDragging()) {
            currentPositionInSeconds = newPositionInSeconds;
        }
        if (getVisibility() == View.VISIBLE && !getIsDragging()) {
            int duration = mVideoView.getDuration();
            if (duration > 0) {
                setMax(duration);
                // The thumb moves only when the whole-second value changes and only while the bar
                // is visible.
                if (newPositionInSeconds > 0
                        && previousPosition != newPositionInSeconds) {
                    setProgress((int) newPositionInSeconds);
                }
            }
        }
        return false;
    }
    @Override
    public void onTotalCacheUpdate(final long totalCacheInSeconds) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Secondary progress is set to the reported cache plus 10; for example, 50 cached
                // becomes 60.
                setCache((int) totalCacheInSeconds + 10);
            }
        });
    }
}

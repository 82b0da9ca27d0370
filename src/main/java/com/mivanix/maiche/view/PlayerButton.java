/*
 * Draws a round play/pause button that plays a network audio URL through SoundManger and reflects
 * its state with a progress ring and a loading spinner. playNetSoundEx hands myHandler to
 * SoundManger and shows the spinner; messages on that handler then switch the icon, start or stop
 * a 400 ms timer, reset state and call the OnPlaySoundInterface listener. The timer only posts
 * code 0 to the same handler, so ring and position updates run on the handler's thread, not the
 * timer thread. isPlay, progressNow and currentPosition are shared by the handler, the public
 * getters and the play/stop methods.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.SoundManger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 播放按钮
 */

public class PlayerButton extends FrameLayout {

    private Context m_context;
    private RoundProgressBar roundProgressBar;
    private ImageView play_logo; // 播放按钮
    private ProgressBar favorite_progressBar;
    private boolean isPlay = false; //当前状态
    private int progressNow = 0;
    private int currentPosition = 0;
    private String audio_Url = "";
    private String currentPlayUrl = "";
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int tempLoadingProgress = 0;
    private OnPlaySoundInterface onPlaySoundInterface = null;

    public PlayerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to the button,
        // so iniUI can find them with findViewById.
        inflater.inflate(R.layout.view_audio_button, this);
        iniUI();
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_audio_button, this);
        iniUI();
    }

    public PlayerButton(Context context) {
        super(context);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_audio_button, this);
        iniUI();
    }

    private void iniUI() {
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        play_logo = (ImageView) findViewById(R.id.play_logo);
        favorite_progressBar = (ProgressBar) findViewById(R.id.favorite_progressBar);
    }

    /**
     * Guarded by mTimerTask being null, so repeated calls keep a single timer; the first tick
     * comes after 400 ms and then every 400 ms.
     */
    private void UpdateUiTimer() {
        if (mTimerTask == null) {
            Log.i("SoundPlayer", "=========================>UpdateUiTimerRun");

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (myHandler != null) {
                            // The timer runs on its own thread, so it only sends a message and
                            // leaves all view work to myHandler.
                            android.os.Message message = new android.os.Message();
                            message.what = 0;
                            myHandler.sendMessage(message);
                        }
                    } catch (Exception ex) {

                    }
                }
            };

            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 400, 400);
        }
    }

    /**
     * Repeats cancel until it reports success, then stops the timer thread and clears both fields
     * so the next UpdateUiTimer call builds a fresh pair.
     */
    private void StopUpdateUiTimer() {
        if (mTimerTask != null) {
            try {
                while (!mTimerTask.cancel())

                    ;
                mTimer.cancel();
                mTimerTask = null;
                mTimer = null;
                System.gc();
                Log.i("SoundPlayer", "===========>UpdateUiTimerOut");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view. Codes 6, 7, 9, 10 and 11 are not sent from this class; code 0 comes from
     * the timer.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // End of playback: position and progress go back to 0 and the listener is told before
            // the icon and ring are reset.
            if (msg.what == 6) {
                // 播放结束
                currentPosition = 0;
                progressNow = 0;
                isPlay = false;
                if (onPlaySoundInterface != null) {
                    onPlaySoundInterface.onPlayCompletion();
                }
                if (play_logo != null) {
                    try {
                        play_logo.setImageResource(R.drawable.btn_play);
                        roundProgressBar.setProgress(0);
                        play_logo.setVisibility(View.VISIBLE);
                        favorite_progressBar.setVisibility(View.INVISIBLE);
                        StopUpdateUiTimer();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } else if (msg.what == 7) {
                // Swaps the loading spinner for the pause icon and starts the progress timer.
                try {
                    play_logo.setImageResource(R.drawable.btn_pause);
                    play_logo.setVisibility(View.VISIBLE);
                    favorite_progressBar.setVisibility(View.INVISIBLE);
                    UpdateUiTimer();
                } catch (Exception ex) {

                }
            } else if (msg.what == 0) {
                try {
                    // Ticks do nothing unless playing and the media player exists, so ticks
                    // arriving after a stop are ignored.
                    if (isPlay && roundProgressBar != null && SoundManger.mMediaPlayer != null) {
                        progressNow = SoundManger.getPlayProgress();
                        currentPosition = SoundManger.getPlayCurrentPosition();
                        int total = SoundManger.getDuration();
                        roundProgressBar.setProgress(progressNow);
                        if (onPlaySoundInterface != null) {
                            onPlaySoundInterface.onPlaying(currentPosition, total);
                        }
                    }

                } catch (Exception ex) {

                }

            } else if (msg.what == 9) {
                isPlay = false;
                // 播放停止
                if (play_logo != null) {
                    try {
                        play_logo.setImageResource(R.drawable.btn_play);
                        play_logo.setVisibility(View.VISIBLE);
                        favorite_progressBar.setVisibility(View.INVISIBLE);
                        // The sender must put an Integer position in msg.obj; anything else throws
                        // inside the try, and the remaining steps in this block are skipped.
                        currentPosition = (int) msg.obj;
                        StopUpdateUiTimer();
                        if (onPlaySoundInterface != null) {
                            onPlaySoundInterface.onPlayStop(currentPosition);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (msg.what == 10) {
                // 播放错误
                isPlay = false;
                // On error the listener is called before the UI reset; the position is then read
                // from msg.obj, as in the stop branch.
                if (onPlaySoundInterface != null) {
                    onPlaySoundInterface.onPlayError();
                }
                if (play_logo != null) {
                    try {
                        play_logo.setImageResource(R.drawable.btn_play);
                        play_logo.setVisibility(View.VISIBLE);
                        favorite_progressBar.setVisibility(View.INVISIBLE);
                        currentPosition = (int) msg.obj;
                        StopUpdateUiTimer();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } else if (msg.what == 11) {
                // 加载状态停止
            }
        }
    };

    /**
     * Stops playback, drops every queued message (a null token matches all), stops the timer and
     * clears the context, so the button should not be used to play again afterwards.
     */
    public void release() {
        try {
            isPlay = false;
            SoundManger.StopNetSound(myHandler);
            myHandler.removeCallbacksAndMessages(null);
            StopUpdateUiTimer();
            roundProgressBar.release();
            m_context = null;
        } catch (Exception ex) {
        }
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    public int getPlayCurrentPosition() {
        return currentPosition;
    }

    /**
     * 设置当前播放位置
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * 获取当前播放进度
     *
     * @return
     */
    public int getPlayCurrentProgress() {
        return progressNow;
    }

    /**
     * 当前状态是否为播放
     *
     * @return
     */
    public boolean getIsPlay() {
        return isPlay;
    }

    /**
     * 设置当前播放进度
     *
     * @param progress
     */
    public void setPlayCurrentProgress(int progress) {
        // The ring is set at once, without waiting for a timer tick.
        progressNow = progress;
        roundProgressBar.setProgress(progressNow);
    }

    /**
     * 播放语音
     *
     * @param audioUri
     * @param seek
     */
    public void playNetSoundEx(String audioUri, int seek) {
        // The URL, position and isPlay are set even when the URL is null or empty; only the UI
        // switch and the playback call are guarded. seek becomes the reported position until the
        // first tick overwrites it.
        audio_Url = audioUri;
        currentPlayUrl = audioUri;
        progressNow = 0;
        currentPosition = seek;
        isPlay = true;
        if (audioUri != null && !audioUri.equals("") && roundProgressBar != null) {
            play_logo.setImageResource(R.drawable.btn_pause);
            // While loading, the icon is hidden and the spinner shown; a later handler message
            // swaps them back.
            play_logo.setVisibility(View.INVISIBLE);
            favorite_progressBar.setVisibility(View.VISIBLE);
            SoundManger.PlayNetSoundEx(m_context, audioUri, seek, myHandler);
        }
    }

    public void stopNetSound() {

        // onPlayStop is not called here; the listener hears of the stop only if a code 9 message
        // arrives.
        SoundManger.StopNetSound(myHandler);
        isPlay = false;

        if (play_logo != null) {
            try {
                play_logo.setImageResource(R.drawable.btn_play);

                play_logo.setVisibility(View.VISIBLE);
                favorite_progressBar.setVisibility(View.INVISIBLE);

                StopUpdateUiTimer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    public String getCurrentPlayUrl() {
        return currentPlayUrl;
    }

    public void setCurrentPlayUrl(String currentPlayUrl) {
        this.currentPlayUrl = currentPlayUrl;
    }

    public void setOnPlaySoundInterface(OnPlaySoundInterface callbak) {
        this.onPlaySoundInterface = callbak;
    }

    /**
     * Callbacks run on the handler's thread: onPlaying once per tick with position and total
     * duration, the others once per end, stop or error message.
     */
    public interface OnPlaySoundInterface {
        void onPlayStop(int CurrentPosition);

        void onPlaying(int CurrentPosition, int Total);

        void onPlayCompletion();

        void onPlayError();

    }
}

/*
 * Plays one video full screen with no title bar through a BVideoView, taking the source path,
 * title and start offset from intent extras. onCreate binds the views, sets the player's listeners
 * and starts loading. When the player reports it is prepared, the callback posts message 1 to
 * myHandler, which enables the controls, sizes the seek bar to the duration, resumes playback and
 * applies the start offset. mClosehander hides the title bar and controller 3000 ms after they are
 * shown, and a tap on the root frame toggles them. The play flag and the last position live in
 * fields, so setplaying, the lifecycle callbacks and saved state can pause, resume and seek back
 * to the same point.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.mivanix.maiche.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoShowFullScreenActivity_bak extends Activity {

    /**
     * Bundle key for the playback position, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_PLAY_POSITON = "paly_position";
    private static final String DIALOG_TITILE = "奋力加载中，请稍后...";

    /**
     * Key under which onSaveInstanceState stores the decoded source.
     */
    public static final String KEY_URL = "view_url";

    private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";
    private static final String TOAST_ERROR_URL = "Paly url is null, please check parameter:view_url";

    private static final int PLAY_RETURN = 2000;

    private BVideoView tv;
    private LinearLayout controller;

    /**
     * Start offset from the "seekTo" extra. It is applied only once the player is prepared, and
     * only when it is non-zero and playback is on.
     */
    private int seekTo = 0;
    /**
     * Last known position, captured on pause and in onPause and used by onResume to seek back.
     * Completion resets it to 0 so a resume does not jump back to the end.
     */
    private int currentPosition = 0;
    private TextView tx_play_now;
    private TextView tx_total_time;
    private SeekBar process_seekbar;
    private ImageView btn_play;
    private ImageView play_icon;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int buffer = 0;
    /**
     * Set true at the end of onCreate. Message 1 is handled on the main thread only after onCreate
     * returns, so prepare-time handling sees it already set.
     */
    private boolean isplaying = false;

    private RelativeLayout rtitle;
    private ProgressBar favorite_progressBar;
    private String source ;
    private String title ;

    // Hides the title bar and controller after the delay
    private Handler mClosehander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the delayed auto-hide. The click handler cancels it with
            // removeMessages(0) before it schedules a new one.
            if (msg.what == 0) {
                if (null != rtitle) {
                    rtitle.setVisibility(View.GONE);
                    controller.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * Receives message 1 from onPrepared and makes the view changes on the main thread this
     * handler was created on; message 0 does nothing here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            }
            if (msg.what == 1) {
                try {
                    favorite_progressBar.setVisibility(View.GONE);
                    btn_play.setEnabled(true);

                    controller.setVisibility(View.VISIBLE);
                    rtitle.setVisibility(View.VISIBLE);
                    process_seekbar.setEnabled(true);
                    // The bar's maximum is the duration, so progress is in the player's own
                    // position units and onStopTrackingTouch can pass it straight to seekTo.
                    process_seekbar.setMax(tv.getDuration());
                    mClosehander.sendEmptyMessageDelayed(0, 3000);
                    if (isplaying) {
                        tv.start();
                        // Start first, then jump. For example, an intent with seekTo 30 starts the
                        // stream and seeks to 30, while 0 skips the seek.
                        if (seekTo != 0) {
                            tv.seekTo(seekTo);
                        }
                    }

                } catch (Exception e) {
                }

            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoshow_control);

        title = getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("source");
        if(source != null){
            // The source arrives URL-encoded; for example, "%20" becomes a space before it is
            // passed to setVideoPath.
            source = Uri.decode(source);
        }
        seekTo = getIntent().getIntExtra("seekTo",0);

        ImageView back = (ImageView) findViewById(R.id.btn_cancel);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoShowFullScreenActivity_bak.this.finish();
                VideoShowFullScreenActivity_bak.this.overridePendingTransition(R.anim.none,
                        R.anim.out_to_bottom);
            }
        });

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(title);

        favorite_progressBar = (ProgressBar) findViewById(R.id.favorite_progressBar);

        rtitle = (RelativeLayout) findViewById(R.id.title);
        tv = (BVideoView) findViewById(R.id.VideoView01);
        controller = (LinearLayout) findViewById(R.id.controller);
        controller.setVisibility(View.GONE);

        play_icon = (ImageView) findViewById(R.id.play_icon);
        play_icon.setVisibility(View.GONE);

        play_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setplaying();
            }
        });
        btn_play = (ImageView) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setplaying();
            }
        });
        // Disabled until prepared. It shows the pause image because playback starts by itself.
        btn_play.setEnabled(false);
        btn_play.setImageResource(R.drawable.video_pause_s);
        tx_play_now = (TextView) findViewById(R.id.tx_play_now);
        tx_play_now.setText("00:00");
        tx_total_time = (TextView) findViewById(R.id.tx_total_time);
        tx_total_time.setText("00:00");
        process_seekbar = (SeekBar) findViewById(R.id.process_seekbar);
        process_seekbar.setEnabled(false);
        process_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Seeks only when the finger lifts, not on each progress change, so dragging
                    // issues one seek.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 滚动结束后

                        tv.seekTo(seekBar.getProgress());// 设置slaer的拖动位置

                    }
                });

        // A null or empty source closes the activity at once with the slide-out animation. The
        // rest of onCreate still runs on the views.
        if(source != null && !source.equals("")){

            tv.setOnCompletionListener(new BVideoView.OnCompletionListener() {

                public void onCompletion() {
                    favorite_progressBar.setVisibility(View.GONE);
                    currentPosition = 0;
                }
            });

            tv.setOnPreparedListener(new BVideoView.OnPreparedListener() {

                // May be called by the player outside the UI flow, so it only posts a message and
                // leaves all view work to myHandler.
                public void onPrepared() {
                    Message msg = new Message();
                    msg.what = 1;
                    myHandler.sendMessage(msg);

                }
            });

            tv.setFocusable(true);
            Uri uri = null;
            try{
                uri = Uri.parse(source);
            }catch(Exception ex){
                uri = Uri.parse("");
                ex.printStackTrace();
            }

            // The spinner stays until message 1 hides it; start is requested right after the path
            // so playback begins as soon as the player is ready.
            favorite_progressBar.setVisibility(View.VISIBLE);
            tv.setVideoPath(source);
            tv.start();
        }else{
            finish();
            overridePendingTransition(R.anim.none,
                    R.anim.out_to_bottom);
        }

        FrameLayout ft = (FrameLayout) findViewById(R.id.activity_main);
        ft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Drops any pending auto-hide so an earlier timer cannot hide bars that were
                    // just shown. rtitle's visibility decides which way the toggle goes.
                    mClosehander.removeMessages(0);
                    if (rtitle.isShown()) {
                        controller.setVisibility(View.GONE);
                        rtitle.setVisibility(View.GONE);
                    } else {
                        controller.setVisibility(View.VISIBLE);
                        rtitle.setVisibility(View.VISIBLE);
                        mClosehander.sendEmptyMessageDelayed(0, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mClosehander.sendEmptyMessageDelayed(0, 3000);
        isplaying = true;
    }

    public boolean getIsplaying() {
        return isplaying;
    }

    /**
     * Toggles playback. Pausing records the position, shows the centre play icon and swaps the
     * button image; resuming reverses both.
     */
    public void setplaying() {

        try {

            if (isplaying) {
                currentPosition = tv.getCurrentPosition();
                isplaying = false;
                tv.pause();
                btn_play.setImageResource(R.drawable.video_play_s);
                play_icon.setVisibility(View.VISIBLE);
            } else {
                isplaying = true;
                tv.start();
                btn_play.setImageResource(R.drawable.video_pause_s);
                play_icon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears every pending message so neither handler touches views after destroy, then stops
        // the player.
        if (null != mClosehander) {
            mClosehander.removeCallbacksAndMessages(null);
        }
        if (null != myHandler) {
            myHandler.removeCallbacksAndMessages(null);
        }
        if (null != tv) {
            tv.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentPosition > 0 && tv != null) {
                tv.seekTo(currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            // Falls back to the current field value when the bundle has no saved position.
            currentPosition = savedInstanceState.getInt(KEY_PLAY_POSITON, currentPosition);
            if(currentPosition != 0 && tv != null){
                tv.seekTo(currentPosition);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Captured here so onResume can seek back to it.
        currentPosition = tv.getCurrentPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            // Saves the live position rather than the field, plus the source under KEY_URL.
            int palyPosition = tv.getCurrentPosition();
            outState.putInt(KEY_PLAY_POSITON, palyPosition);
            outState.putString(KEY_URL, source);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}

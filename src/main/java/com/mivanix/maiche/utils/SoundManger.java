/*
 * Plays one audio clip at a time, from a network address or a local path, through a single static
 * MediaPlayer, and reports to a Handler with Message codes. oldHander marks the caller that
 * currently owns playback. Starting new network audio first sends the previous owner
 * SOUND_CloseOutSide with the milliseconds played, then releases the old player before building a
 * new one. Both play methods prepare asynchronously and start in onPrepared after an optional
 * seek. Completion, and for network audio also an error, releases the player and clears the static
 * reference, so the getters return 0 once nothing is playing.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**声音播放管理工具类*/
public class SoundManger {
    /**
     * These are the Message.what codes sent to the caller's Handler. Only SOUND_LOADING and
     * SOUND_CloseOutSide carry an Integer in obj: the buffer percent and the milliseconds played.
     */
    public final static int SOUND_EXPLOSION = 1;
    public final static int SOUND_LOADING = 11;//缓冲  obj=缓冲进度
    public final static int SOUND_Playing = 7;//播放开始
    public final static int SOUND_Completion = 6;//播放完成
    /**网络错误或者播放错误*/
    public final static int SOUND_ONERROR = 10;//播放错误
    /**正常关闭*/
    public final static int SOUND_CloseOutSide = 9;//外界调用StopNetSound()方式,关闭语音, obj=已经播放过的毫秒数,外呼不销毁
    public final static int SOUND_Lock = 8;//外界锁定语音播放
    private static Context mContext;
    /**
     * The Handler that owns playback now. Buffering updates go to this field as it stands when
     * they arrive. Completion, prepared and error messages go to the handler that was passed to
     * the call that built the player.
     */
    public static Handler oldHander;
    public static MediaPlayer mMediaPlayer;
    public static float volume;
    /**
     * A single optional listener, replaced by each setOnNetSoundIsPlaying call. PlayNetSoundEx
     * calls it after releasing the old player and before creating the new one, and ignores
     * anything it throws.
     */
    public static NetSoundIsPlaying onNetSoundIsPlaying = null;
    public interface NetSoundIsPlaying {
        public void onNetSoundIsPlaying();//通知上一个音频停止
    }
    public static void setOnNetSoundIsPlaying(NetSoundIsPlaying onNetSoundIsPlaying) {
        SoundManger.onNetSoundIsPlaying = onNetSoundIsPlaying;
    }
    public static long PlayreplyNow = 0L;
    public static int PlayreplyIndexNow = -1;

    //播放网络语音
    public static void PlayNetSoundEx(Context context, String audioPathAndName, final int seek, final Handler hander) {
        try {
            if (mMediaPlayer != null) {
                // Owners are compared by hashCode. The old owner is told that playback was taken
                // over unless the new handler has the same hashCode, and a null new handler always
                // triggers the message. The position falls back to 0 if the player can't report
                // it.
                if (oldHander != null && (hander == null || oldHander.hashCode() != hander.hashCode())) {
                    Message msg = new Message();
                    msg.what = SoundManger.SOUND_CloseOutSide;//外界调用StopNetSound()方式,关闭语音, obj=已经播放过的毫秒数,外呼不销毁
                    int p = 0;
                    try {
                        p = mMediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                    }
                    msg.obj = p;
                    oldHander.sendMessage(msg);
                }
                oldHander = hander;//当前外界调用者
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            try {
                if (onNetSoundIsPlaying != null)
                    onNetSoundIsPlaying.onNetSoundIsPlaying();
            } catch (Exception e) {

            }
            try {

                // If creating or configuring the player throws, mMediaPlayer is left null. The
                // rest of the setup is then skipped, nothing plays and no message is sent.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Uses the owner field as it is when the update arrives, so a null owner
                        // simply drops the percentage.
                        if (oldHander != null) {
                            Message msg = new Message();
                            msg.what = SoundManger.SOUND_LOADING;
                            msg.obj = percent;
                            oldHander.sendMessage(msg);
                        }
                    }
                });
            } catch (Exception e) {
                mMediaPlayer = null;
            }
            if (mMediaPlayer != null) {
                // Registers the caller as owner again. This also covers the first play, when no
                // old player existed and the branch above never set it.
                oldHander = hander;//注册当前外界调用者
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion releases the player and clears the owner before telling the
                        // handler, so the getters already return 0 from this point on.
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        } catch (Exception e) {
                        }
                        oldHander = null;
                        if (hander != null) {
                            Message msg = new Message();
                            msg.what = SoundManger.SOUND_Completion;
                            hander.sendMessage(msg);
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Releases the player and sends SOUND_ONERROR. Returning false tells
                        // MediaPlayer that the error was not handled.
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (hander != null) {
                                Message msg = new Message();
                                msg.what = SoundManger.SOUND_ONERROR;
                                hander.sendMessage(msg);
                            }
                            Log.e("mMediaPlayer.OnError", "what:" + what + "extra:" + extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Seeks only when 0 < seek <= duration. With a 12000 ms clip, a seek of
                        // 5000 starts at 5 s, while 0 or 15000 starts from the beginning.
                        // SOUND_Playing is sent just before start().
                        if (mMediaPlayer != null) {
                            //快进 seek 如果seek 永远不要 seek零
                            if (seek <= mMediaPlayer.getDuration() && seek > 0)//如果小于总时间
                                mMediaPlayer.seekTo(seek);
                            if (hander != null) {
                                Message msg = new Message();
                                msg.what = SoundManger.SOUND_Playing;
                                hander.sendMessage(msg);
                            }
                            mMediaPlayer.start();
                        }
                    }
                });
                // setDataSource can throw IOException for a path or address it cannot open; the
                // catch below handles that by releasing the player and sending SOUND_ONERROR.
                mMediaPlayer.setDataSource(audioPathAndName);

                mMediaPlayer.prepareAsync(); // prepare自动播放
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is only printed, and both shared fields keep whatever they
            // held at that point.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Resets both shared fields so the next play starts from an empty state, then reports
            // SOUND_ONERROR to the caller.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            oldHander = null;
            if (hander != null) {
                Message msg = new Message();
                msg.what = SoundManger.SOUND_ONERROR;
                hander.sendMessage(msg);
            }
        }
    }

    /**
     * Stops playback only for the current owner, matched by hashCode; any other handler leaves the
     * sound playing. No message is sent to the owner on this path.
     */
    public static void StopNetSound(Handler hander) {
        try {
            if (oldHander != null && oldHander.hashCode() == hander.hashCode()) {
                oldHander = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops whatever is playing, whoever owns it. It first sends the owner SOUND_CloseOutSide with
     * the milliseconds played in obj, then clears the owner and releases the player.
     */
    public static void StopNetSound() {
        try {
            if (mMediaPlayer != null) {
                if (oldHander != null) {
                    Message msg = new Message();
                    msg.what = SoundManger.SOUND_CloseOutSide;//外界调用StopNetSound()方式,关闭语音, obj=已经播放过的毫秒数,外呼不销毁
                    int p = 0;
                    try {
                        p = mMediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                    }
                    msg.obj = p;
                    oldHander.sendMessage(msg);
                }
                oldHander = null;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike PlayNetSoundEx, this sends the previous owner no SOUND_CloseOutSide, does not call
     * the NetSoundIsPlaying listener and sets no error listener. The new handler becomes the owner
     * at once.
     */
    public static void PlayLocalSound(String audioPathAndName, final int seek, final Handler hander) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            oldHander = hander;//注册当前外界调用者
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    } catch (Exception e) {
                    }
                    oldHander = null;
                    if (hander != null) {
                        Message msg = new Message();
                        msg.what = SoundManger.SOUND_Completion;
                        hander.sendMessage(msg);
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Seek has no lower bound here, so a seek of 0 calls seekTo(0). Any seek up to the
                // duration is applied before SOUND_Playing is sent and start() runs.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //快进
                    if ((mMediaPlayer != null) && (seek <= mMediaPlayer.getDuration()))//如果小于总时间
                        mMediaPlayer.seekTo(seek);
                    if (mMediaPlayer != null) {
                        //播放
                        if (hander != null) {
                            Message msg = new Message();
                            msg.what = SoundManger.SOUND_Playing;
                            hander.sendMessage(msg);
                        }
                        mMediaPlayer.start();
                    }
                }
            });
            mMediaPlayer.setDataSource(audioPathAndName);
            mMediaPlayer.prepareAsync(); // prepare自动播放
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException is only printed, and no message goes to the handler.
            e.printStackTrace();
        }
    }

    /**
     * Releases the current player, whether local or network, without clearing oldHander or sending
     * any message.
     */
    public static void StopLocalSound() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the truncated percentage of the clip played: 3000 ms of 12000 ms gives 25. Returns 0
     * when there is no player or the player throws.
     */
    public static int getPlayProgress() {
        int progress = 0;
        if (mMediaPlayer != null) {
            try {
                progress = (int) (((mMediaPlayer.getCurrentPosition() * 1.0f) / (mMediaPlayer.getDuration() * 1.0f)) * 100);
            } catch (Exception e) {
            }
        }
        return progress;
    }

    /**
     * @return 毫秒
     */
    public static int getDuration() {
        // MediaPlayer reports -1 when no duration is available, such as for live streams. A result
        // of 0 means there is no player or the call threw.
        int duration = 0;
        if (mMediaPlayer != null) {
            try {
                duration = mMediaPlayer.getDuration();
            } catch (Exception e) {
            }
        }
        return duration;
    }

    /**
     * @return 毫秒
     */
    public static int getPlayCurrentPosition() {
        // Position in milliseconds, or 0 when no player exists or the call throws.
        int currentTime = 0;
        if (mMediaPlayer != null) {
            try {
                currentTime = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }
        }
        return currentTime;
    }

}

/*
 * Binds one audio comment row: avatar, name, a bar whose width grows with clip length, and a
 * countdown label. Taps on the bar start or stop a PlayerButton. Playback state is kept per play
 * URL as {progress, position in ms}. setData restores that state from the caller's map, and each
 * play event reports the new state through OnPutplayerButtonListener, so the caller can refill the
 * map when rows are rebound.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

public class ExpertAssessmentCarAudioItemView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout layout_audio_length;
    private PlayerButton playerButtonView;
    private SimpleDraweeView img_user;
    private TextView tv_user_name;
    private TextView tv_time;
    private ExpertAssessmentCarAudioBean bean;
    /**
     * This is the clip length in seconds that maps onto the full bar width; longer clips are
     * capped at that width.
     */
    private int audioMaxlength=240;
    /**
     * Set once in initView as the screen width minus the margin_188dp offset, in pixels.
     */
    private int audioMaxUIlength=0;
    private OnPutplayerButtonListener listener;



    public ExpertAssessmentCarAudioItemView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public ExpertAssessmentCarAudioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    public ExpertAssessmentCarAudioItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initView();
    }

    private void initView() {
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.view_expert_assessment_car_audio_item, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, rootview,this);
        this.addView(rootview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        audioMaxUIlength= DeviceUtil.getScreenWidth(mContext)- getResources().getDimensionPixelOffset(R.dimen.margin_188dp);

    }

    /**
     * This is the start offset in milliseconds restored for the current item; it goes back to 0
     * when no saved state applies.
     */
    int seek=0;
    /**
     * Each setData call replaces this with the caller's map, which may be null.
     */
    private Map<String,int[]> mexistMap = new HashMap<>();
    /**
     * The listener must be set before this call to receive the state pushed at its end. If
     * existMap is null, nothing is restored and nothing is pushed.
     */
    public void setData(final ExpertAssessmentCarAudioBean bean, Map<String, int[]> existMap) {
        this.bean = bean;
        mexistMap = existMap;
        BitmapHelp.display(img_user, bean.getHeadImgUrl());
        // When the name is empty the text view is left as it was, and the introduction is only
        // appended to a non-empty name.
        if (!TextUtils.isEmpty(bean.getUserName())) {
            String name = bean.getUserName();
            if (!TextUtils.isEmpty(bean.getIntroduce())) {
                name = name + " " + bean.getIntroduce();
            }
            tv_user_name.setText(name);

        }
        if (!TextUtils.isEmpty(bean.getPlayDuration())) {
            ViewGroup.LayoutParams uiParams = layout_audio_length.getLayoutParams();
            uiParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is the duration times the maximum bar width divided by 240, clamped. With a
            // 600 px maximum and a 300 px margin_180dp: 60 s gives 150, raised to 300; 180 s gives
            // 450, which is kept; 300 s gives 750, capped at 600. The lower bound is checked
            // first.
            if (Integer.valueOf(bean.getPlayDuration())*audioMaxUIlength/audioMaxlength<getResources().getDimensionPixelOffset(R.dimen.margin_180dp)){
                 uiParams.width= getResources().getDimensionPixelOffset(R.dimen.margin_180dp);
            } else if (Integer.valueOf(bean.getPlayDuration())*audioMaxUIlength/audioMaxlength>=audioMaxUIlength){
                 uiParams.width=audioMaxUIlength;
            }else {
                uiParams.width = Integer.valueOf(bean.getPlayDuration())*audioMaxUIlength/audioMaxlength;
            }
            layout_audio_length.setLayoutParams(uiParams);
            tv_time.setText(formatTime(bean.getPlayDuration()));

        }
        // The callbacks keep the label and the caller's saved state in step with the player: a
        // stop saves the live position, while completion and error save {0,0}.
        playerButtonView.setOnPlaySoundInterface(new PlayerButton.OnPlaySoundInterface() {
            @Override
            public void onPlayCompletion() {
                if (!TextUtils.isEmpty(bean.getPlayDuration())) {
                    tv_time.setText(formatTime(bean.getPlayDuration()));
                }
                if (listener!=null){
                    // Saving {0,0} on completion makes the next bind of this URL start from the
                    // beginning.
                    listener.onPut(bean.getPlayUrl(),new int[]{0,0});
                }

            }

            @Override
            public void onPlayStop(int postion) {
                if (listener!=null){
                    listener.onPut(bean.getPlayUrl(),new int[]{playerButtonView.getPlayCurrentProgress(),playerButtonView.getPlayCurrentPosition() });
                }

            }

            @Override
            public void onPlayError() {
                if (listener!=null){
                    listener.onPut(bean.getPlayUrl(),new int[]{0,0});
                }
                seek=0;

            }

            @Override
            public void onPlaying(int nowpos, int total) {
                // Both values are read as milliseconds. With total 90000 and nowpos 30500, the
                // difference 59500 shows as 59 seconds.
                int showTime = (total-nowpos);
                if (showTime<0){
                    if (!TextUtils.isEmpty(bean.getPlayDuration())) {
                        tv_time.setText(formatTime(bean.getPlayDuration()));
                    }
                }else {
                    tv_time.setText(formatTime("" + (showTime/1000)));
                }
            }
        });
        if (existMap!=null){
            if (existMap.size()!=0) {
                if (existMap.containsKey(bean.getPlayUrl())) {
                    playerButtonView.setPlayCurrentProgress( existMap.get(bean.getPlayUrl())[0]);
                    playerButtonView.setCurrentPlayUrl(bean.getPlayUrl());
                    seek=existMap.get(bean.getPlayUrl())[1];
                    int playDuration=Tool.parseInt(bean.getPlayDuration());
                    // The duration is in seconds and seek is in milliseconds. With duration 90 and
                    // seek 30000, (90000 - 30000) / 1000 = 60, shown as one minute.
                    int positioninsec=(playDuration*1000-seek)/1000;
                     // A saved position past the clip length gives a negative remainder, so the
                     // full duration is shown instead.
                     if (positioninsec<0){
                         positioninsec=playDuration;
                     }
                    tv_time.setText(formatTime(""+ positioninsec));
                }
                else{
                    seek=0;
                    playerButtonView.setPlayCurrentProgress( 0);
                    playerButtonView.setCurrentPlayUrl(bean.getPlayUrl());
                }
            }else{
                seek=0;
                playerButtonView.setPlayCurrentProgress( 0);
                playerButtonView.setCurrentPlayUrl(bean.getPlayUrl());
            }
            // The offset is applied in all three branches, then echoed back so the caller's map
            // holds an entry for this URL.
            playerButtonView.setCurrentPosition(seek);
            if (listener!=null){
                listener.onPut(bean.getPlayUrl(),new int[]{playerButtonView.getPlayCurrentProgress(),seek});
            }
        }

    }

    public PlayerButton getPlayerButton() {
        return playerButtonView;
    }

    public void setOnPutplayerButtonListener(OnPutplayerButtonListener listener) {
        this.listener = listener;
    }

    public interface  OnPutplayerButtonListener{
        public void  onPut(String url,int[] values);
    }

    /**
     * Turns a seconds string into minutes and seconds with prime marks, without zero padding: 125
     * gives 2′5″, 120 gives 2′, and 45 gives 45″. Integer.valueOf throws NumberFormatException on
     * non-numeric text.
     */
    private String  formatTime(String sec){
        String timestring = "";
        if (!TextUtils.isEmpty(sec)) {
            Integer pendtime = Integer.valueOf(sec);
            int min = pendtime / 60;
            int second = pendtime % 60;
            if (second == 0 && min != 0) {
                timestring = min + "\u2032";
            } else if (second != 0 && min != 0) {
                timestring = min + "\u2032" + second + "\u2033";
            } else if (min == 0) {
                timestring = second + "\u2033";

            }
        }else{
            // An empty or null duration shows a fixed zero time.
            timestring="0\u203200\u2033";
        }
        return  timestring;
    }

    @Override
    public void onClick(View view) {
        if (view==layout_audio_length){
            if (!playerButtonView.getIsPlay()){
                playerButtonView.playNetSoundEx(bean.getPlayUrl(),playerButtonView.getPlayCurrentPosition());
                // The analytics event fires only when playback starts from position 0, so resuming
                // a paused clip is not counted.
                if (playerButtonView.getPlayCurrentPosition()==0){
                    StatisticalCollection.onEventEx(mContext,"audioplay_click",null, CalnenixDC.WTEventType.Click,"SkuDetailFragment");
                }
            }else{
                // Stopping by tap reports the current progress and position, so a later bind
                // resumes from there.
                playerButtonView.stopNetSound();
                if (listener!=null){
                    listener.onPut(bean.getPlayUrl(),new int[]{playerButtonView.getPlayCurrentProgress(),playerButtonView.getPlayCurrentPosition() });
                }
            }
        }
    }

    public void releasePlayerButton(){
        if (playerButtonView!=null){
            playerButtonView.release();
        }
    }

    public void stopPlayerButton(){
        if (playerButtonView!=null){
            playerButtonView.stopNetSound();
        }
    }

}

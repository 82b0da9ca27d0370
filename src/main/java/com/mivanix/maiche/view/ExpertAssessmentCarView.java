/*
 * Fills an inflated container with one row per text bean, then one row per audio bean, and tracks
 * the audio rows in a map keyed by play URL so they can later be stopped or released together.
 * Audio rows report playback state upward through a chain: each row's own callback forwards to the
 * listener set on this view. stopPlayerButton reports each tracked row's current progress and
 * position through that same listener. The existMap given to initData is passed to every audio
 * row, so the caller owns the saved per-URL state. The container field is bound during
 * construction, and initData does nothing if it stayed null.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpertAssessmentCarView extends RelativeLayout {

    // Bound by IocManager.autowireView
    private LinearLayout layout_expertAssessmentCar;

    /**
     * May stay null; reports from rows and from stopPlayerButton are then dropped.
     */
    private OnPutNewPlayerButtonListener onPutNewPlayerButtonListener;

    public ExpertAssessmentCarView(Context context) {
        super(context);
        // Set before initView because inflation and the row factories read it.
        mContext = context;
        initView();
    }

    public ExpertAssessmentCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ExpertAssessmentCarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Declared after the constructors but has no initializer, so the value each constructor
     * assigns is kept.
     */
    private Context mContext;

    private void initView(){
        // Inflated with a null parent, so the root's own layout params are dropped and the params
        // given to addView below (full width, content height) decide its size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_expert_assessment_car, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view,this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

      /**
       * Audio rows keyed by play URL. initData does not clear this map; only releasePlayerButton
       * does.
       */
      private Map<String,ExpertAssessmentCarAudioItemView> currentMap=new HashMap<String,ExpertAssessmentCarAudioItemView>();

    private Map<String ,int[]> mexistMap=new HashMap<String, int[]>();
    public void initData(List<ExpertAssessmentCarTextBean> textBeanList, List<ExpertAssessmentCarAudioBean> audioBeanList, Map<String,int[]>existMap){
         // Keeps the caller's map reference, even when the early return below is taken.
         mexistMap=existMap;
        if (layout_expertAssessmentCar ==null)
            return;
        // Clearing old rows lets initData be called again to rebuild the list rather than append
        // to it.
        if (layout_expertAssessmentCar.getChildCount()!=0)
            layout_expertAssessmentCar.removeAllViews();
        // A null list is skipped. All text rows come before all audio rows, whatever the order of
        // the input.
        if (textBeanList != null)
            for (int i = 0; i < textBeanList.size(); i++) {
                ExpertAssessmentCarTextItemView itemView = getTextItemView(textBeanList.get(i));
                if (itemView != null)
                    layout_expertAssessmentCar.addView(itemView);
            }
        if (audioBeanList != null)
            for (int i = 0; i < audioBeanList.size(); i++) {
                // A null bean yields a null row, which is skipped without entering the map.
                ExpertAssessmentCarAudioItemView itemView = getPlayerButtonView(audioBeanList.get(i),existMap);
                if (itemView == null)
                    continue;
                // For a duplicate URL, both rows go into the container but the map keeps only the
                // later one. For example, two beans with URL "a" give two visible rows, and only
                // the second is stopped or released.
                if (currentMap.containsKey(audioBeanList.get(i).getPlayUrl()))
                    currentMap.remove(audioBeanList.get(i).getPlayUrl());
                currentMap.put(audioBeanList.get(i).getPlayUrl(),itemView);
                if (itemView != null)
                    layout_expertAssessmentCar.addView(itemView);
            }
    }

    public void setOnPutNewPlayerButtonListener(OnPutNewPlayerButtonListener onPutNewPlayerButtonListener) {
        this.onPutNewPlayerButtonListener = onPutNewPlayerButtonListener;
    }

    /**
     * Returns null for a null bean so initData can skip it.
     */
    private ExpertAssessmentCarTextItemView getTextItemView(ExpertAssessmentCarTextBean expertAssessmentCarTextBean){
        if (expertAssessmentCarTextBean==null)
            return null;
        ExpertAssessmentCarTextItemView expertAssessmentCarTextItemView=new ExpertAssessmentCarTextItemView(mContext);
        expertAssessmentCarTextItemView.setData(expertAssessmentCarTextBean);
        return expertAssessmentCarTextItemView;
    }

    private ExpertAssessmentCarAudioItemView getPlayerButtonView(ExpertAssessmentCarAudioBean expertAssessmentCarAudioBean, Map<String,int[]>existMap){
        if (expertAssessmentCarAudioBean==null)
            return null;
        ExpertAssessmentCarAudioItemView expertAssessmentCarAudioItemView=new ExpertAssessmentCarAudioItemView(mContext);
        // The forwarding callback reads onPutNewPlayerButtonListener when it fires, so a listener
        // set after initData still receives reports.
        expertAssessmentCarAudioItemView.setOnPutplayerButtonListener(new ExpertAssessmentCarAudioItemView.OnPutplayerButtonListener() {
            @Override
            public void onPut(String key, int[] pbUIandpbplay) {
                if (onPutNewPlayerButtonListener!=null)
                    onPutNewPlayerButtonListener.onPut(key,pbUIandpbplay);
            }
        });
        expertAssessmentCarAudioItemView.setData(expertAssessmentCarAudioBean,existMap);
        return expertAssessmentCarAudioItemView;
    }

    /**
     * Releases every tracked row and then empties the map. Later stop calls reach no row until
     * initData runs again.
     */
    public void releasePlayerButton(){
        Iterator<Map.Entry<String, ExpertAssessmentCarAudioItemView>> iterator=currentMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, ExpertAssessmentCarAudioItemView> item=iterator.next();
            item.getValue().releasePlayerButton();
        }
        currentMap.clear();
    }

    public void stopPlayerButton(){
        Iterator<Map.Entry<String, ExpertAssessmentCarAudioItemView>> iterator=currentMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, ExpertAssessmentCarAudioItemView> item=iterator.next();
            item.getValue().stopPlayerButton();
            // Reports each row as {progress, position}. HashMap allows a null URL key; such rows
            // are stopped but not reported. The map is kept, so this can be called repeatedly.
            if (onPutNewPlayerButtonListener!=null && item.getKey()!=null)
                onPutNewPlayerButtonListener.onPut(item.getKey(),new int[]{item.getValue().getPlayerButton().getPlayCurrentProgress(),item.getValue().getPlayerButton().getPlayCurrentPosition()});
        }
    }

    /**
     * existProgress holds progress at index 0 and position at index 1, as built in
     * stopPlayerButton.
     */
    public interface OnPutNewPlayerButtonListener{
        void onPut(String key,int[]existProgress);
    }

}

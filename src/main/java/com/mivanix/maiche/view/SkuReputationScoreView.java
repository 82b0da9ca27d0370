/*
 * Displays a model's reputation score as both text and a RatingBar, plus a user-reported fuel
 * consumption range. Each constructor inflates view_reputation_score into this view and looks up
 * the three children. setScores keeps the last values it applied and redraws only when at least
 * one of the three strings changes.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.ViewUtil;
import com.mivanix.maiche.R;

/**
 * 车型口碑评分
 */

public class SkuReputationScoreView extends LinearLayout {

    private RatingBar scoreRatingbar;
    private TextView scoreTv;
    private TextView oilTv;
    /**
     * Start as null, so the first setScores call with non-null values always fails the equality
     * test and draws.
     */
    private String preScore;
    private String preMinOilConsumption;
    private String preMaxOilConsumption;

    public SkuReputationScoreView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_score, this);
        initView();
    }

    public SkuReputationScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_score, this);
        initView();
    }

    public SkuReputationScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_score, this);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkuReputationScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_score, this);
        initView();
    }

    private void initView() {
        scoreTv = (TextView) findViewById(R.id.score_tv);
        scoreRatingbar = (RatingBar) findViewById(R.id.score_ratingbar);
        oilTv = (TextView) findViewById(R.id.oil_tv);
    }


    /**
     * All three arguments must be non-null: each is the receiver of equals, so a null throws
     * before anything is drawn. For example, ("4.5", "6.0", "8.2") sets the score text to 4.5, the
     * oil text to 网友评价油耗：6.0-8.2L and the rating to 4.5; repeating the same call changes nothing.
     */
    public void setScores(String score, String minOilConsumption, String maxOilConsumption) {

        if (!score.equals(preScore)|| !minOilConsumption.equals(preMinOilConsumption)||!maxOilConsumption.equals(preMaxOilConsumption)) {
            preScore=score;
            preMinOilConsumption=minOilConsumption;
            preMaxOilConsumption=maxOilConsumption;

            scoreTv.setText(score);
            oilTv.setText("网友评价油耗：" + minOilConsumption + "-" + maxOilConsumption + "L");
            // score must parse as a float, or Float.parseFloat throws NumberFormatException after
            // the two text views have already been updated.
            scoreRatingbar.setRating(Float.parseFloat(score));
            ViewUtil.resizeRatingBar(scoreRatingbar);
        }
    }
}

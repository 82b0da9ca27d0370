/*
 * Fills a review-detail card with one review's author, car, date, rating, mileage, fuel use and
 * title. The layout is inflated, and autowireView runs before the view is added, so the text and
 * image fields used by setData are bound from it; they are not assigned anywhere else in this
 * class. setData shows or hides the card and sets each part, and fields that arrive empty keep
 * their previous text. A "1" tag puts a "精" badge before the title, and setFlagAndText pads the
 * title with space resources so its text starts after the badge.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuWordOfMouthDetailBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 口碑详情页综合评论
 */

public class ReputationDetailComprehensiveView extends RelativeLayout {
    private Context context;

    private SimpleDraweeView user_img;

    private TextView tv_carInfo;

    private TextView tv_username;

    private TextView tv_time;

    private RatingBar review_ratingBar;

    private TextView tv_ratingBar_score;

    private TextView tv_travel_num;

    private TextView tv_Oil_consumption;

    private TextView tv_comprehensive_evaluate_flag;

    private TextView tv_comprehensive_evaluate;

    public ReputationDetailComprehensiveView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReputationDetailComprehensiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ReputationDetailComprehensiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_reputation_details_comprehensive, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(SkuWordOfMouthDetailBean skuWordOfMouthDetailBean) {
        // A null bean hides the whole card; any other bean shows it again.
        if (skuWordOfMouthDetailBean == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // An empty tag leaves both the badge and the title unchanged; a tag other than "1" hides
        // the badge and sets the plain title.
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getTag())) {
            if ("1".equals(skuWordOfMouthDetailBean.getTag())) {
                setFlagAndText("精", skuWordOfMouthDetailBean.getTitle());
            } else {
                tv_comprehensive_evaluate_flag.setVisibility(GONE);
                if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getTitle())) {
                    tv_comprehensive_evaluate.setText(skuWordOfMouthDetailBean.getTitle());
                }
            }
        }
        BitmapHelp.display(user_img, skuWordOfMouthDetailBean.getUserHeadUrl());
        // Each non-empty part is appended with its own suffix. Example: year type "18", series
        // "X", car "Y" gives "18款 X Y"; with the year missing it gives "X Y".
        String carInfoText = "";
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getYearType())) {
            carInfoText = skuWordOfMouthDetailBean.getYearType() + "款 ";
        }
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getSerialName())) {
            carInfoText = carInfoText + skuWordOfMouthDetailBean.getSerialName() + " ";
        }
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getCarName())) {
            carInfoText = carInfoText + skuWordOfMouthDetailBean.getCarName();
        }
        tv_carInfo.setText(carInfoText);
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getUserName())) {
            tv_username.setVisibility(VISIBLE);
            tv_username.setText(skuWordOfMouthDetailBean.getUserName());

        } else {
            tv_username.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getCreateTime())) {
            tv_time.setText(skuWordOfMouthDetailBean.getCreateTime());
        }
        // An empty score shows zero stars and "0.0分"; otherwise the stars come from
        // Tool.parseFloat and the label repeats the raw score string with "分".
        if (TextUtils.isEmpty(skuWordOfMouthDetailBean.getScore())) {
            review_ratingBar.setRating(0);
            tv_ratingBar_score.setText("0.0分");
        } else {
            review_ratingBar.setRating(Tool.parseFloat(skuWordOfMouthDetailBean.getScore()));
            tv_ratingBar_score.setText(skuWordOfMouthDetailBean.getScore() + "分");
        }
        ViewUtil.resizeRatingBar(review_ratingBar);
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getMileage())) {
            tv_travel_num.setText(skuWordOfMouthDetailBean.getMileage());
        }
        if (!TextUtils.isEmpty(skuWordOfMouthDetailBean.getOilConsumption())) {
            tv_Oil_consumption.setText(skuWordOfMouthDetailBean.getOilConsumption());
        }
    }

    public void setFlagAndText(String flagstr, String strname) {
        // Nothing changes unless both the flag and the text are non-empty.
        if (!TextUtils.isEmpty(strname) && !TextUtils.isEmpty(flagstr)) {
            tv_comprehensive_evaluate_flag.setVisibility(VISIBLE);
            tv_comprehensive_evaluate_flag.setText(handleOrderTypeNameString(flagstr));
            // The padding depends on the flag's character count, so the title moves over by the
            // badge's width.
            String spaServicename = handleString(flagstr.length());
            tv_comprehensive_evaluate.setText(spaServicename + strname);
        }
    }

    /*
  处理精或其他的tag字符段
   */
    public String handleOrderTypeNameString(String orderTypeName) {
        if (TextUtils.isEmpty(orderTypeName)) {
            return "";
        } else {
            // The flag is wrapped in one big_space resource on each side; an empty flag gives "".
            return this.context.getResources().getString(R.string.big_space) + orderTypeName + this.context.getResources().getString(R.string.big_space);
        }
    }

    /*
    处理文字前面部分的空格字符段
     */
    public String handleString(int length) {
        String spaceBig = "";
        for (int i = 0; i < length * 2; i++) {
            spaceBig += this.context.getResources().getString(R.string.big_space);
        }
        String spaceSmall = "";
        for (int j = 0; j < length; j++) {
            spaceSmall += this.context.getResources().getString(R.string.small_space);
        }

        return this.context.getResources().getString(R.string.big_space) + spaceBig + spaceSmall + this.context.getResources().getString(R.string.big_space);
    }
}

/*
 * Fills an order's car header from an OrderBean and wires a tap that expands or collapses a
 * details block. The block is animated by height over 500 ms. Text rows cover the photo, title
 * lines, guide price, created time, colour, sell type, purchase city and plate city. Empty values
 * either hide a row, show the literal "暂无", or leave the layout's own text. The photo and
 * title-layout flags are per instance and are read during initCarTitleLayout, so they must be set
 * before it. The five-argument overload does this for you. The measured block height is cached on
 * the instance after the first tap.
 */
package com.mivanix.maiche.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

public class CarTitleLayoutHelp {

    private View payDetailsLayoutIn;
    private ImageView carInfoIcon;
    /**
     * The details block's natural height, cached on the first tap. Zero means it has not been
     * measured yet, so a block that measures 0 is re-measured on each tap.
     */
    private int payDetailsLayoutIn_height;
    private boolean isShowPic = true;
    private boolean isTitleOneLine = false;

    public boolean isTitleOneLine() {
        return isTitleOneLine;
    }

    public void setTitleOneLine(boolean titleOneLine) {
        isTitleOneLine = titleOneLine;
    }

    public boolean isShowPic() {
        return isShowPic;
    }

    public void setShowPic(boolean showPic) {
        isShowPic = showPic;
    }

    /**
     * Every view is looked up from the given view, so it must contain all the ids used here. City
     * names are resolved through the city dictionary for the given context.
     */
    public void initCarTitleLayout(Context context, View view , final OrderBean order, String fbPrice){


        SimpleDraweeView vp_carColorPic = (SimpleDraweeView)view.findViewById(R.id.vp_carColorPic);
        TextView carInfoTitle1 = (TextView) view.findViewById(R.id.carInfoTitle1);
        TextView carInfoTitle2 = (TextView) view.findViewById(R.id.carInfoTitle2);
        LinearLayout guide_priceCarPriceLayout = (LinearLayout) view.findViewById(R.id.guide_priceCarPriceLayout);
        TextView guide_priceCarPriceTv = (TextView) view.findViewById(R.id.guide_priceCarPriceTv);
        TextView paidValidTime = (TextView) view.findViewById(R.id.paidValidTime);
        LinearLayout paidStyleLayout = (LinearLayout) view.findViewById(R.id.paidStyleLayout);
        TextView paidStyle = (TextView) view.findViewById(R.id.paidStyle);
        LinearLayout buyCarCityLayout = (LinearLayout) view.findViewById(R.id.buyCarCityLayout);
        TextView buyCarCity = (TextView) view.findViewById(R.id.buyCarCity);
        LinearLayout paidColorLayout = (LinearLayout) view.findViewById(R.id.paidColorLayout);
        TextView paidColor = (TextView) view.findViewById(R.id.paidColor);
        LinearLayout paidPlateLayout = (LinearLayout) view.findViewById(R.id.paidPlateLayout);
        TextView paidPlate = (TextView) view.findViewById(R.id.paidPlate);

        if (isShowPic){
            vp_carColorPic.setVisibility(View.VISIBLE);
        } else {
            vp_carColorPic.setVisibility(View.GONE);
        }

        carInfoIcon = (ImageView) view.findViewById(R.id.carInfoIcon);

        // A failure to show the series photo is only logged, so the rest of the header is still
        // filled.
        try{
            BitmapHelp.display(vp_carColorPic, order.getSerialPhoto());
        }catch (Exception e){
            Logger.e("carTitle",e.getMessage());
        }

        // In one-line mode everything joins into the first title and the second is hidden. For
        // example, type "A", displacement "2.0T" and a null engine type give "A2.0T " after the
        // series name, with a trailing space and no separator before the type name.
        if (isTitleOneLine){// 一行显示款型名称
            String carInfoTitle2Str = order.getCarTypeName();
            if (!TextUtils.isEmpty(order.getDisplacement()) || !TextUtils.isEmpty(order.getEngine_Type())){
                carInfoTitle2Str += (order.getDisplacement() == null ? "" : order.getDisplacement()) + " " + (order.getEngine_Type() == null ? "" : order.getEngine_Type());
            }
            carInfoTitle1.setText(order.getYearType() + "款 " + order.getSerialShowName() + carInfoTitle2Str);
            carInfoTitle2.setVisibility(View.GONE);
        } else {
            // In two-line mode the displacement and engine type go on a new line under the type
            // name. The line is added only when at least one of them is non-empty.
            carInfoTitle1.setText(order.getYearType() + "款 " + order.getSerialShowName());
            String carInfoTitle2Str = order.getCarTypeName();
            // 不存在 排量 和 变速箱 则不显示
            if (!TextUtils.isEmpty(order.getDisplacement()) || !TextUtils.isEmpty(order.getEngine_Type())){
                carInfoTitle2Str += "\n" + (order.getDisplacement() == null ? "" : order.getDisplacement()) + " " + (order.getEngine_Type() == null ? "" : order.getEngine_Type());
            }
            carInfoTitle2.setText(carInfoTitle2Str);
        }

        // With no reference price the layout's own text is kept. Otherwise the price is shown with
        // the "万" suffix.
        if (!TextUtils.isEmpty(order.getReferPrice())) {
            guide_priceCarPriceTv.setText(order.getReferPrice() + "万");
        }

        // A null or empty creation time is set unchanged. Otherwise it is passed through
        // Tool.formatTimeStr with the two patterns.
        String validTime = order.getCreateTime();
        if(validTime !=null&& validTime.length()>0){
            validTime =  Tool.formatTimeStr(validTime,"yyyy/MM/dd HH:mm:ss","yyyy-MM-dd HH:mm:ss");
        }
        paidValidTime.setText(validTime);

        // The emptiness checks come first, so the equals calls never run on null. The row is also
        // hidden for the placeholder name "无颜色" or colour id "0".
        if (TextUtils.isEmpty(order.getColorName()) || TextUtils.isEmpty(order.getOrder_ColorId())
                || order.getColorName().equals("无颜色") || order.getOrder_ColorId().equals("0")) {
            paidColorLayout.setVisibility(View.GONE);
        } else {
            paidColorLayout.setVisibility(View.VISIBLE);
            paidColor.setText(order.getColorName());
        }

        // An empty sell-type mapping from Making.getSellType shows "暂无".
        if (TextUtils.isEmpty(Making.getSellType(order.getSellType()))){
            paidStyle.setText("暂无");
        } else {
            paidStyle.setText(Making.getSellType(order.getSellType()));
        }

        // With no city id the city text is left as the layout sets it. An id with no dictionary
        // entry shows "暂无".
        if (!TextUtils.isEmpty(order.getCityId())) {
            CityDictBean cityBean = CityDictImpl.getInstance(context).getCityDictByCityId(order.getCityId());
            if (cityBean != null) {
                buyCarCity.setText(cityBean.getCityName());
            } else {
                buyCarCity.setText("暂无");
            }
        }
        // The plate row is shown only when the plate city resolves. With no plate city id, its
        // visibility is left unchanged.
        if (order != null && !TextUtils.isEmpty(order.getLicensePlateCityId())) {
            CityDictBean cityBean = CityDictImpl.getInstance(context)
                    .getCityDictByCityId(order.getLicensePlateCityId());
            if (cityBean != null) {
                paidPlateLayout.setVisibility(View.VISIBLE);
                paidPlate.setText(cityBean.getCityName());
            } else {
                paidPlateLayout.setVisibility(View.GONE);
            }
        }



        View carDetailsLayout = view.findViewById(R.id.carDetailsLayout);
        payDetailsLayoutIn = view.findViewById(R.id.payDetailsLayoutIn);

        carDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than GONE counts as open, and the tap collapses it. GONE is set
                // only when closeLayout ends, so the next tap after that expands.
                if (payDetailsLayoutIn.getVisibility() != View.GONE) {
                    if (payDetailsLayoutIn_height == 0) {
                        // Both dimensions are UNSPECIFIED, so the height is measured without the
                        // parent's width limit.
                        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        payDetailsLayoutIn.measure(w, h);
                        payDetailsLayoutIn_height = payDetailsLayoutIn.getMeasuredHeight();
                    }
                    closeLayout();
                } else {
                    // The block is made visible and the arrow is turned up before animating.
                    // openLayout itself does not touch the icon.
                    payDetailsLayoutIn.setVisibility(View.VISIBLE);
                    carInfoIcon.setImageResource(R.drawable.car_info_up);
                    if (payDetailsLayoutIn_height == 0) {
                        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        payDetailsLayoutIn.measure(w, h);
                        payDetailsLayoutIn_height = payDetailsLayoutIn.getMeasuredHeight();
                    }
                    openLayout();
                }
            }
        });
    }


    /**
     * This overload passes null for fbPrice and uses the flags currently stored on this helper.
     */
    public void initCarTitleLayout(Context context, View view , final OrderBean order){
        initCarTitleLayout(context ,view ,order ,null);
    }

    /**
     * These flags are stored on the instance, so they also apply to later calls through the other
     * overloads.
     */
    public void initCarTitleLayout(Context context, View view , final OrderBean order, boolean isShowPic, boolean isTitleOneLine){

        setTitleOneLine(isTitleOneLine);
        setShowPic(isShowPic);
        initCarTitleLayout(context , view, order, null);
    }

    public void openLayout() {
        // The animation grows the block from 0 to the cached height. It relies on closeLayout
        // having left the layout height at 0, and the last animated frame leaves the full height
        // in place.
        ValueAnimator animator = ValueAnimator.ofInt(0, payDetailsLayoutIn_height);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {//监听动画执行
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = payDetailsLayoutIn.getLayoutParams();
                params.height = h;
                payDetailsLayoutIn.setLayoutParams(params);
            }
        });
        animator.setDuration(500).start();
    }


    public void closeLayout() {
        // The animation shrinks the block to 0. On the end callback the block becomes GONE and the
        // arrow turns down.
        ValueAnimator animator = ValueAnimator.ofInt(payDetailsLayoutIn_height, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                payDetailsLayoutIn.setVisibility(View.GONE);
                carInfoIcon.setImageResource(R.drawable.car_info_down);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = payDetailsLayoutIn.getLayoutParams();
                params.height = h;
                payDetailsLayoutIn.setLayoutParams(params);
            }
        });
        animator.setDuration(500).start();
    }

}

/*
 * Fills an order's car and purchase detail panel from an OrderBean. It loads the car photo and
 * builds the title, price, time, colour, sale-type and licence-city texts. Optional rows are shown
 * or hidden depending on which fields are set, and the header is wired so a tap folds or unfolds
 * the inner details. Everything happens in one static call on an already inflated view that
 * contains all the looked-up ids.
 */
package com.mivanix.maiche.nov11;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;

public class Nov11_CarTitleLayoutHelp {

    public static void initCarTitleLayout(Context context, View view, OrderBean order) {

        ImageView vp_carColorPic = (ImageView) view
                .findViewById(R.id.vp_carColorPic);
        TextView carInfoTitle1 = (TextView) view
                .findViewById(R.id.carInfoTitle1);
        TextView paidValidTime = (TextView) view
                .findViewById(R.id.paidValidTime);
        TextView paidBuyTime = (TextView) view.findViewById(R.id.paidBuyTime);
        TextView paidColor = (TextView) view.findViewById(R.id.paidColor);
        LinearLayout paidColorLayout = (LinearLayout) view
                .findViewById(R.id.paidColorLayout);
        TextView paidInnerColor = (TextView) view
                .findViewById(R.id.paidInnerColor);
        LinearLayout paidInnerColorLayout = (LinearLayout) view
                .findViewById(R.id.paidInnerColorLayout);
        TextView paidStyle = (TextView) view.findViewById(R.id.paidStyle);
        TextView paidPlate = (TextView) view.findViewById(R.id.paidPlate);
        LinearLayout paidPlateLayout = (LinearLayout) view
                .findViewById(R.id.paidPlateLayout);
        TextView carInfoTitle2 = (TextView) view
                .findViewById(R.id.carInfoTitle2);
        TextView carInfoTitle3 = (TextView) view
                .findViewById(R.id.carInfoTitle3);
        final ImageView carInfoIcon = (ImageView) view
                .findViewById(R.id.carInfoIcon);
        LinearLayout nov11CarPriceLayout = (LinearLayout) view
                .findViewById(R.id.nov11CarPriceLayout);
        TextView nov11CarPriceTv = (TextView) view
                .findViewById(R.id.nov11CarPriceTv);

        TextView paidBuyerNameTv = (TextView) view
                .findViewById(R.id.paidBuyerNameTv);

        // BitmapHelp supplies the loader for the given context, and the photo fades in when it
        // arrives.
        BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(context);

        bitmapUtils.display(vp_carColorPic, order.getSerialPhoto(),
                new FadeInBitmapLoadCallBack());

        carInfoTitle1.setText(order.getYearType() + "款 "
                + order.getSerialShowName());

        String carInfoTitle2Str = order.getCarTypeName();
        // A second line is added when either displacement or engine type is non-empty, and a null
        // part prints as empty. For example, displacement 1.6L with no engine type gives the name,
        // a newline, 1.6L and a trailing space.
        if (!TextUtils.isEmpty(order.getDisplacement())
                || !TextUtils.isEmpty(order.getEngine_Type())) {
            carInfoTitle2Str += "\n" + (order.getDisplacement() == null ? "" : order.getDisplacement()) + " "
                    + (order.getEngine_Type() == null ? "" : order.getEngine_Type());
        }
        carInfoTitle2.setText(carInfoTitle2Str);

        carInfoTitle3.setText("限时底价：" + Tool.getDouble_Million(order
                .getBarePrice()) + "万");

        // 设置官方指导价
        nov11CarPriceLayout.setVisibility(View.VISIBLE);
        // A null reference price shows as --万; otherwise Tool.getDouble formats it.
        nov11CarPriceTv.setText((order.getReferPrice() != null ? Tool
                .getDouble(order.getReferPrice()) : "--")
                + "万");

        paidBuyerNameTv.setText(order.getBuyerName());

        String validTime = order.getCreateTime();
        // Only non-empty times are reformatted from the slash pattern to the dash pattern. A null
        // or empty time is set as is.
        if (validTime != null && validTime.length() > 0) {
            validTime = Tool.formatTimeStr(validTime, "yyyy/MM/dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss");
        }
        paidValidTime.setText(validTime);
        paidBuyTime.setText(Making.getPlanSellTimeTypeDesc(order
                .getPlanSellTime()));

        // The colour row shows only when the name and id are both non-empty, the name is not 无颜色
        // and the id is not 0.
        if (!TextUtils.isEmpty(order.getColorName())
                && !TextUtils.isEmpty(order.getOrder_ColorId())
                && !order.getColorName().equals("无颜色")
                && !order.getOrder_ColorId().equals("0")) {
            paidColorLayout.setVisibility(View.VISIBLE);
            paidColor.setText(order.getColorName());
        } else {
            paidColorLayout.setVisibility(View.GONE);
        }

        // The inner-colour row is shown for any non-empty id other than -1, and its text is the id
        // itself.
        if (!TextUtils.isEmpty(order.getOrder_DecorationId())
                && !order.getOrder_DecorationId().equals("-1")) {
            paidInnerColorLayout.setVisibility(View.VISIBLE);
            paidInnerColor.setText(order.getOrder_DecorationId());
        } else {
            paidInnerColorLayout.setVisibility(View.GONE);
        }

        paidStyle.setText(Making.getSellType(order.getSellType()));

        // With an empty licence city id neither branch runs, so the plate row keeps whatever
        // visibility the layout had.
        if (order != null
                && !TextUtils.isEmpty(order.getLicensePlateCityId())) {
            CityDictBean cityBean = CityDictImpl.getInstance(context)
                    .getCityDictByCityId(order.getLicensePlateCityId());
            // A city that is found shows its name. An id with no match in the city dictionary
            // hides the row.
            if (cityBean != null) {
                paidPlateLayout.setVisibility(View.VISIBLE);
                paidPlate.setText(cityBean.getCityName());
            } else {
                paidPlateLayout.setVisibility(View.GONE);
            }
        }

        final View carDetailsLayout = view.findViewById(R.id.carDetailsLayout);
        final View payDetailsLayoutIn = view
                .findViewById(R.id.payDetailsLayoutIn);
        carDetailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any state other than GONE, including INVISIBLE, counts as open. One tap hides
                // the details and flips the arrow icon down, and the next tap shows them and sets
                // the up icon.
                if (payDetailsLayoutIn.getVisibility() != View.GONE) {
                    payDetailsLayoutIn.setVisibility(View.GONE);
                    carInfoIcon.setImageResource(R.drawable.car_info_down);
                } else {
                    payDetailsLayoutIn.setVisibility(View.VISIBLE);
                    carInfoIcon.setImageResource(R.drawable.car_info_up);
                }
            }
        });
    }
}

/*
 * Fills a car-order summary row from an OrderBean: photo, title lines, price lines, creation time,
 * planned buy time, exterior and interior color, sell type and plate city, and it wires a tap on
 * the details header to expand or collapse the detail block. Two static flags, isTitleOneLine and
 * isShowPic, are shared by all callers and shape the layout; the five-argument overload sets them
 * before rendering and they stay set for later calls. Order type 2 adds a limited-time bare price
 * beside the guide price, type 3 shows a rapid-sale price and merges interior color into the color
 * row, and other types show the guide price with separate rows.
 */
package com.mivanix.maiche.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;

public class CarTitleLayoutHelpNew {
	/**
	 * Static, so a value set by any caller applies to every later render until it is changed
	 * again.
	 */
	private static boolean isTitleOneLine = false;//默认关闭
    private static boolean isShowPic = true;
    public static boolean isTitleOneLine() {
		return isTitleOneLine;
	}
	public static void setTitleOneLine(boolean isTitleOneLine) {
		CarTitleLayoutHelpNew.isTitleOneLine = isTitleOneLine;
	}
	
	public static boolean isShowPic() {
		return isShowPic;
	}
	public static void setShowPic(boolean isShowPic) {
		CarTitleLayoutHelpNew.isShowPic = isShowPic;
	}
	/**
	 * @param orderRapidSalePrice 未使用,价格从order中读取
	 */
	@SuppressWarnings("deprecation")
	public static void initCarTitleLayout(final Context mContext, View rowView , OrderBean order,String orderRapidSalePrice){
        ImageView vp_carColorPic = (ImageView) rowView.findViewById(R.id.vp_carColorPic);
        TextView carInfoTitle1 = (TextView) rowView.findViewById(R.id.carInfoTitle1);
        TextView paidValidTime =  rowView.findViewById(R.id.paidValidTime);
        TextView paidBuyTime =  rowView.findViewById(R.id.paidBuyTime);
        LinearLayout paidBuyerLayout = rowView.findViewById(R.id.paidBuyerLayout);

        TextView paidColor =  rowView.findViewById(R.id.paidColor);
        LinearLayout paidColorLayout = (LinearLayout) rowView.findViewById(R.id.paidColorLayout);
        
        TextView paidInnerColor =  rowView.findViewById(R.id.paidInnerColor);
        LinearLayout paidInnerColorLayout = (LinearLayout) rowView.findViewById(R.id.paidInnerColorLayout);
        
        TextView paidStyle =  rowView.findViewById(R.id.paidStyle);
        LinearLayout paidStyleLayout = (LinearLayout) rowView.findViewById(R.id.paidStyleLayout);
        TextView paidPlate =  rowView.findViewById(R.id.paidPlate);
        LinearLayout paidPlateLayout = (LinearLayout) rowView.findViewById(R.id.paidPlateLayout);
        
        TextView carInfoTitle2 =  rowView.findViewById(R.id.carInfoTitle2);
        TextView carInfoTitle3 =  rowView.findViewById(R.id.carInfoTitle3);
        TextView carInfoPrice4 = (TextView) rowView.findViewById(R.id.carInfoPrice4);
        RelativeLayout carInfoTitle4Layout = (RelativeLayout) rowView.findViewById(R.id.carInfoTitle4Layout);
        if(isShowPic()){
        	vp_carColorPic.setVisibility(View.VISIBLE);
        }else{
        	vp_carColorPic.setVisibility(View.GONE);
        }
        final ImageView carInfoIcon = (ImageView) rowView.findViewById(R.id.carInfoIcon);
        LinearLayout nov11CarPriceLayout = (LinearLayout) rowView.findViewById(R.id.nov11CarPriceLayout);
        TextView nov11CarPriceTv = (TextView) rowView.findViewById(R.id.nov11CarPriceTv);//厂商指导价
        
        TextView paidBuyerNameTv =  rowView.findViewById(R.id.paidBuyerNameTv);
        
        // A failure while loading the photo is only logged, so the rest of the row is still
        // filled.
        try {
			BitmapHelp.getBitmapUtils(mContext).display(vp_carColorPic, order.getSerialPhoto(), new FadeInBitmapLoadCallBack());
		} catch (Exception e) {
			Logger.e("carTitle", e.getMessage());
		}
        if(isTitleOneLine()){//是否把title合成一行显示
        	// String concatenation prints null getters as "null"; for example yearType "2018",
        	// serial "X", car type "Y", displacement "1.5L" and a null engine type give the title
        	// "2018款 X Y  1.5L  ".
        	String carInfoTitle2Str = order.getCarTypeName() + " ";
        	if (!TextUtils.isEmpty(order.getDisplacement()) || !TextUtils.isEmpty(order.getEngine_Type())) {
        		carInfoTitle2Str = carInfoTitle2Str + " " + (order.getDisplacement() == null ? "" : order.getDisplacement()) + " " + (order.getEngine_Type() == null ? "" : order.getEngine_Type());
        	}
        	carInfoTitle1.setText(order.getYearType()+"款 " + order.getSerialShowName() 
        			+ " " +carInfoTitle2Str+ " "
					);
    		carInfoTitle2.setVisibility(View.GONE);
        }else{
        	carInfoTitle1.setText(order.getYearType()+"款 " + order.getSerialShowName() );
        	String carInfoTitle2Str = order.getCarTypeName() + " ";
			if (!TextUtils.isEmpty(order.getDisplacement()) || !TextUtils.isEmpty(order.getEngine_Type())) {
				carInfoTitle2Str = carInfoTitle2Str + " " + (order.getDisplacement() == null ? "" : order.getDisplacement()) + " " + (order.getEngine_Type() == null ? "" : order.getEngine_Type()) ;
			}
        	carInfoTitle2.setText(carInfoTitle2Str);
        }
        // Type 2 shows the bare price, formatted by Tool.getDouble_Million, with the guide price
        // in a separate row; every other type puts the guide price in line three and hides that
        // extra row.
        if(2 == order.getOrderType()) {
            carInfoTitle3.setText("限时底价：" + Tool.getDouble_Million(order.getBarePrice()) + "万");
            carInfoTitle3.setTextColor(mContext.getResources().getColor(R.color.tip_bg));
            nov11CarPriceLayout.setVisibility(View.VISIBLE);
            // A null refer price prints as "--万" instead of a number.
            nov11CarPriceTv.setText((order.getReferPrice() != null ? Tool.getDouble(order.getReferPrice()) : "--")+"万" );
    	}else{
            carInfoTitle3.setText("厂商指导价：" + (order.getReferPrice() != null ? Tool.getDouble(order.getReferPrice()) : "--") + "万");
            nov11CarPriceLayout.setVisibility(View.GONE);
    	}
    	// Type 3 hides the buy-time row, interior color row and sell-type row, and replaces line
    	// three with the rapid-sale price row.
    	if(order.getOrderType() == 3){
            rowView.findViewById(R.id.paidBuyTime_layout).setVisibility(View.GONE);
            ((TextView)rowView.findViewById(R.id.paidColorTitle_textView)).setText(mContext.getString(R.string.paid_color_andinner));
    		carInfoTitle3.setVisibility(View.GONE);
    		carInfoTitle4Layout.setVisibility(View.VISIBLE);
    		paidInnerColorLayout.setVisibility(View.GONE);//隐藏内饰颜色项
            double tempFBPrice = Tool.parseDouble(order.getOrder_RapidSalePrice());
            // The sale price is divided by 10000 before formatting, so "125000" becomes 12.5
            // before Tool.getDouble formats it with the "万" suffix.
            carInfoPrice4.setText(Tool.getDouble(""+tempFBPrice/10000)+"万");
    		// Ticket status "1" strikes the price through; any other status clears it.
    		if("1".equals(order.getOrder_TicketStatus())){
    			// setFlags here replaces every paint flag with strike-through plus anti-alias,
    			// while the other branch only clears the strike-through bit; clearing it is needed
    			// because the paint keeps its flags when the same view later shows another order.
    			carInfoPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
    		}else{
    			carInfoPrice4.getPaint().setFlags(carInfoPrice4.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    		}
            paidStyleLayout.setVisibility(View.GONE);//隐藏购车方式
    		int tempRapidSalePrice=Tool.paserInt(order.getOrder_RapidSalePrice());
    		// A rapid-sale price below 1 hides the price row again, overriding the visible state
    		// set above.
    		if(tempRapidSalePrice<1){
    			carInfoTitle4Layout.setVisibility(View.GONE);
    		}else{
    			carInfoTitle4Layout.setVisibility(View.VISIBLE);
    		}
    	}else{
            // Non-type-3 orders restore every row that the type-3 branch hides, so a reused view
            // is reset.
            rowView.findViewById(R.id.paidBuyTime_layout).setVisibility(View.VISIBLE);
    		try {
                ((TextView)rowView.findViewById(R.id.paidColorTitle_textView)).setText(R.string.paid_color);
    		} catch (Exception e) {
    			e.printStackTrace();
			}
    		carInfoTitle3.setVisibility(View.VISIBLE);
    		carInfoTitle4Layout.setVisibility(View.GONE);
            paidStyleLayout.setVisibility(View.VISIBLE);//显示购买方式
    		paidInnerColorLayout.setVisibility(View.VISIBLE);
    	}
        if(!TextUtils.isEmpty(order.getBuyerName())){
            paidBuyerNameTv.setText(order.getBuyerName());
            paidBuyerLayout.setVisibility(View.VISIBLE);
        }else{
            paidBuyerLayout.setVisibility(View.GONE);
        }
        /**买家信息行始终隐藏**/
        paidBuyerLayout.setVisibility(View.GONE);
        String validTime = order.getCreateTime();
        // Only a non-empty creation time is reformatted from the slash pattern to the dash
        // pattern; null or empty values are displayed as they are.
        if(validTime!=null && validTime.length()>0 ){
        	validTime = Tool.formatTimeStr(validTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
        }
        paidValidTime.setText(validTime);
        paidBuyTime.setText(Making.getPlanSellTimeTypeDesc(order.getPlanSellTime()));//购车时间

        // The color row shows only when both the name and the id are non-empty and they are not
        // the "无颜色" and "0" placeholders.
        if(!TextUtils.isEmpty(order.getColorName())
        	&& !TextUtils.isEmpty(order.getOrder_ColorId())
            && !order.getColorName().equals("无颜色")
        	&& !order.getOrder_ColorId().equals("0")){
        	paidColorLayout.setVisibility(View.VISIBLE);
            paidColor.setText(order.getColorName());
        }else{
        	paidColorLayout.setVisibility(View.GONE);
        }
        /**内饰颜色,订单类型3不单独显示*/
        if(!TextUtils.isEmpty(order.getOrder_DecorationId())
        	&& !order.getOrder_DecorationId().equals("-1")){
            if(order.getOrderType() != 3){
                paidInnerColorLayout.setVisibility(View.VISIBLE);
                paidInnerColor.setText(order.getOrder_DecorationId());
            }

        }else{
            paidInnerColorLayout.setVisibility(View.GONE);
        }
        //订单类型3在颜色项中一并显示内饰颜色
        if(order.getOrderType() == 3){
            // This overwrites the color text as "colorName/decorationId" even when the color row
            // was hidden above.
            paidColor.setText(order.getColorName()+ "/" + order.getOrder_DecorationId());
        }
        // An empty sell-type description is replaced by "暂无".
        if(TextUtils.isEmpty(Making.getSellType(order.getSellType()))){
            paidStyle.setText("暂无");
        }else{
            paidStyle.setText(Making.getSellType(order.getSellType()));//购买方式
        }
        
        // With an empty plate city id the plate row's visibility is not changed at all, so it
        // keeps its previous state.
        if(order!=null && !TextUtils.isEmpty(order.getLicensePlateCityId())){
        	CityDictBean cityBean = CityDictImpl.getInstance(mContext).getCityDictByCityId(order.getLicensePlateCityId());
        	if(cityBean!=null){
                paidPlateLayout.setVisibility(View.VISIBLE);
                paidPlate.setText(cityBean.getCityName());
        	}else{
                paidPlateLayout.setVisibility(View.GONE);
        	}
        	
        }
        final View carDetailsLayout = rowView.findViewById(R.id.carDetailsLayout);
        final View payDetailsLayoutIn = rowView.findViewById(R.id.payDetailsLayoutIn);
        // The toggle reads the detail block's current visibility on each tap, and each render
        // replaces any listener set earlier on the same view.
        carDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//显示隐藏
            	if(payDetailsLayoutIn.getVisibility() != View.GONE){
            		payDetailsLayoutIn.setVisibility(View.GONE);
                    carInfoIcon.setImageResource(R.drawable.car_info_down);
            	}else{
            		payDetailsLayoutIn.setVisibility(View.VISIBLE);
                    carInfoIcon.setImageResource(R.drawable.car_info_up);
            	}
            }
        });
    }
	
	public static void initCarTitleLayout(final Context mContext, View rowView , OrderBean order){
		// Delegates with a null price argument, so the row looks the same as with the
		// four-argument call.
		initCarTitleLayout(mContext,rowView,order,null);
	}

    @SuppressWarnings("deprecation")
	public static void initCarTitleLayout(final Context mContext, View rowView , OrderBean order,boolean isShowPic,boolean isTitleOneLine){
    	// The flags are set before rendering and are not restored afterward, so they also apply to
    	// later calls of the other overloads.
    	CarTitleLayoutHelpNew.setTitleOneLine(isTitleOneLine);
    	CarTitleLayoutHelpNew.setShowPic(isShowPic);
    	CarTitleLayoutHelpNew.initCarTitleLayout(mContext, rowView , order);
    }
}

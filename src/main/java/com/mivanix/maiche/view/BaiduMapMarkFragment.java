/*
 * A Baidu map fragment that places one marker view on the map per point. Points without a price
 * get one layout, points with a price get another that shows the price, and the map is recentred
 * on the average of all points. The two maps come from a constructor or from initNew. init then
 * takes the MapView, sets zoom and a default centre, and stops an enclosing ScrollView from taking
 * drags meant for the map. initOverlay must run after init, with a context set, because it
 * inflates views and adds them to mapView. updateOveylay later swaps a priceless marker for a
 * price marker with a shrink-then-grow animation and moves its entry between the two maps.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.PriceListForMapBean;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("ValidFragment")
public class BaiduMapMarkFragment extends SupportMapFragment {


    private MapView mapView;

    private MapController mMapController = null;
    private MyOverlay mOverlay = null;
    private ArrayList<OverlayItem> mItems = null;
    private OverlayItem mCurItem = null;
    private MapView.LayoutParams mapviewLp;

    //地图触摸事件处理
    ViewParent parent;
    private Context mContext;
    //记录有报价的点
    private Map<String,PriceListForMapBean> havePriceList;
    //记录没有报价的点
    private Map<String,GeoPoint> notHavePriceList;

    public BaiduMapMarkFragment(){

    }

    /**
     * These constructors only keep the points: getMapView() has no view yet, so init() runs from
     * onViewCreated. initNew runs init() again later, once a context is available.
     */
    public BaiduMapMarkFragment(Context context,AttributeSet attrs, int defStyleAttr,Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        mContext = context;
        initMap(havePriceMap,notHavePriceMap);
    }
    public BaiduMapMarkFragment(Context context,AttributeSet attrs,Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        mContext = context;
        initMap(havePriceMap,notHavePriceMap);
    }
    public BaiduMapMarkFragment(Context context,Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        mContext = context;
        initMap(havePriceMap,notHavePriceMap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getMapView() has the map from here on; it is set up with the points kept so far.
        init(havePriceList,notHavePriceList);
    }

    /**
     * Receives the price order ID when a price label is tapped. If it was never set, the click's
     * exception is caught and printed.
     */
    private PriceOrderSelectListener callBack;
    public void setOnPriceOrderCallBack(PriceOrderSelectListener callBack){
        this.callBack = callBack;
    }
    public interface PriceOrderSelectListener{
        void onPriceOrderSeleced(String priceOrderID);
    }

    /**
     * 创建地图数据
     * @param havePriceMap
     * @param notHavePriceMap
     */
    public void initMap(Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        havePriceList = havePriceMap;
        notHavePriceList = notHavePriceMap;
    }
    /**
     * 处理地图滑动之间的冲突问题
     * @param context
     * @param havePriceMap
     * @param notHavePriceMap
     */
    public void initNew(Context context,Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        mContext = context;
        init(havePriceMap,notHavePriceMap);
    }

    /**
     * Needs getMapView() to return a view. Each call replaces the touch listener and resets the
     * zoom and centre.
     */
    private void init(Map<String,PriceListForMapBean> havePriceMap,Map<String,GeoPoint> notHavePriceMap){
        havePriceList = havePriceMap;
        notHavePriceList = notHavePriceMap;

        mapView = getMapView();

        // Blocking interception by the ScrollView from DOWN until UP or CANCEL lets a vertical
        // drag pan the map instead of scrolling the page.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ViewParent parentView = getParentView();
                        if(parentView != null){
                            parentView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ViewParent parentView2 = getParentView();
                        if(parentView2 != null){
                            parentView2.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false leaves each event to the map, so panning and clicks still work.
                return false;
            }
        });


        mMapController = mapView.getController();
        mMapController.enableClick(true);

        mMapController.setZoom(10);
        // Latitude and longitude in millionths of a degree, the same units as getLatitudeE6;
        // initOverlay replaces this centre when there are points.
        GeoPoint center = new GeoPoint(39933859, 116400191);
        mMapController.setCenter(center);
    }

    /**
     * Adds one view per point and sums the E6 coordinates of both maps in the same pass. Calling
     * it again adds a second set of views on top of the first.
     */
    public void initOverlay() {
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mapView);
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
            }
        };
        double la = 0;
        double lo = 0;

        if(notHavePriceList != null && !notHavePriceList.isEmpty()){
            for (Map.Entry<String, GeoPoint> entry : notHavePriceList.entrySet()){
                RelativeLayout nopriceLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.rotate_no_price, null);
                tempImg = (ImageView)nopriceLayout.findViewById(R.id.turnImg);
                // The key set as the tag is what changOverlay later uses to find and remove this
                // view.
                nopriceLayout.setTag(entry.getKey());

                mapviewLp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT,entry.getValue(),17);

                // The sums are kept as doubles, so adding many E6 values does not overflow an int.
                la += entry.getValue().getLatitudeE6();
                lo += entry.getValue().getLongitudeE6();
                mapView.addView(nopriceLayout,mapviewLp);
            }
        }
        if(havePriceList != null && !havePriceList.isEmpty()){
            for (Map.Entry<String, PriceListForMapBean> entry : havePriceList.entrySet()){
                RelativeLayout tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);
                TextView priceTV = ((TextView)tempHavePrice.findViewById(R.id.priceTV)) ;
                priceTV.setText(Html.fromHtml("￥"));
                priceTV.append(entry.getValue().getPrice());

                MapView.LayoutParams mapviewBtn = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT,entry.getValue().getPoint(), 80);

                tempHavePrice.setTag(entry.getKey());
                la += entry.getValue().getPoint().getLatitudeE6();
                lo += entry.getValue().getPoint().getLongitudeE6();
                // A final copy is captured by the click listener, so each label reports its own
                // order ID.
                final String priceOrderID = entry.getValue().getPriceOrderID();
                priceTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            callBack.onPriceOrderSeleced(priceOrderID);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                mapView.addView(tempHavePrice,mapviewBtn);
            }
        }


        // Example: two points with latitudeE6 39900000 and 40000000 sum to 79900000; divided by 2
        // this gives 39950000, cast to int for the GeoPoint. When both maps are null or empty, the
        // centre from init is left in place.
        int totla = (havePriceList==null?0:havePriceList.size()) + (notHavePriceList==null?0:notHavePriceList.size());
        if(totla > 0){
            la /= totla;
            lo /= totla;
            GeoPoint center = new GeoPoint( (int)(la), (int)(lo));
            mapView.getController().setCenter(center);
        }

        mItems = new ArrayList<OverlayItem>();

        mItems.addAll(mOverlay.getAllItem());

        // The overlay is added after the marker views, and refresh redraws the map with it.
        mapView.getOverlays().add(mOverlay);
        mapView.refresh();

    }

    public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * 记录当前点击的Item
         */
        @Override
        public boolean onTap(int index) {
            // Records the tapped item and returns true, so the tap counts as handled.
            OverlayItem item = getItem(index);
            mCurItem = item;

            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            // Taps away from any item are not consumed, so the map still handles them.
            return false;
        }

    }
    //定义目标View
    private ImageView tempImg;

    public void updateOveylay(){
    }
    /**
     * 修改
     */
    public void updateOveylay(Map<String,PriceListForMapBean> changePriceMap){
        // Any exception from the update is printed instead of reaching the caller, so entries
        // handled before it stay changed.
        try {
            changOverlay(changePriceMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void changOverlay(Map<String,PriceListForMapBean> changePriceMap){
        // Only keys still in notHavePriceList are changed; any other entry in changePriceMap,
        // including one already priced, is ignored.
        for (Map.Entry<String, PriceListForMapBean> entry : changePriceMap.entrySet()){
            if(notHavePriceList.containsKey(entry.getKey())){
                // The new price marker reuses the stored point of the priceless one, overwriting
                // the incoming bean's own point.
                entry.getValue().setPoint(notHavePriceList.get(entry.getKey()));
                havePriceList.put(entry.getKey(),entry.getValue());
                //改变之后的有报价视图
                final RelativeLayout tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);
                final TextView priceTV = ((TextView)tempHavePrice.findViewById(R.id.priceTV)) ;
                priceTV.setText(Html.fromHtml("￥"));
                priceTV.append(entry.getValue().getPrice());
                final MapView.LayoutParams mapviewBtn = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT,notHavePriceList.get(entry.getKey()), 81);

                tempHavePrice.setTag(entry.getKey());
                final String priceOrderID = entry.getValue().getPriceOrderID();
                priceTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            callBack.onPriceOrderSeleced(priceOrderID);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                //删除之前的缩小面板以及地图对应的视图控件
                final RelativeLayout tempLayout = (RelativeLayout) mapView.findViewWithTag(entry.getKey());

                //缩小面板
                ObjectAnimator animClose= propertyValuesHolderClose(tempLayout);
                animClose.setInterpolator(new DecelerateInterpolator());
                animClose.start();
                animClose.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The old view is removed and the new one added only once the old view has
                        // shrunk to scale 0; the new marker then grows in.
                        mapView.removeView(tempLayout);

                        mapView.addView(tempHavePrice,mapviewBtn);
                        //放大面板
                        ObjectAnimator animOpen= propertyValuesHolderOpen(tempHavePrice);
                        animOpen.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                // The entry is removed at once, before the animation ends; its point is already
                // held in mapviewBtn, so the later addView still has it.
                notHavePriceList.remove(entry.getKey());
            }
        }

    }
    //采用属性动画方式放大面板
    private ObjectAnimator propertyValuesHolderOpen(View tempHavePrice){
        // Scales from 0 up to 1.2 and back to 1.0 over 1000 ms, giving a brief overshoot before
        // settling.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f,1.0f);
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f,1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tempHavePrice,propertyValuesHolder,propertyValuesHolder1).setDuration(1000);
        return animator;
    }
    //采用属性动画方式缩小面板
    private ObjectAnimator propertyValuesHolderClose(View tempHavePrice){
        // Shrinks both axes evenly from full size to 0 over 1000 ms.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0f);
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tempHavePrice,propertyValuesHolder,propertyValuesHolder1).setDuration(1000);
        return animator;
    }



    /**
     * Returns the map the fragment itself uses, so the caller sees changes made by updateOveylay,
     * and its own changes affect later updates.
     */
    public Map<String, PriceListForMapBean> getHavePriceList() {
        return havePriceList;
    }

    public void setHavePriceList(Map<String, PriceListForMapBean> havePriceList) {
        this.havePriceList = havePriceList;
    }

    public Map<String, GeoPoint> getNotHavePriceList() {
        return notHavePriceList;
    }

    public void setNotHavePriceList(Map<String, GeoPoint> notHavePriceList) {
        this.notHavePriceList = notHavePriceList;
    }

    private ViewParent getParentView(){
        // Once a ScrollView ancestor has been found it is reused. When there is none, the walk
        // ends with null and is repeated on the next touch.
        if(parent != null){
            return parent;
        }else {
            parent = mapView.getParent();
            while (parent != null && !(parent instanceof ScrollView)){
                parent = parent.getParent();
            }
        }
        return parent;
    }

}

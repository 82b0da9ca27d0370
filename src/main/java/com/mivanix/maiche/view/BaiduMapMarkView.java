/*
 * Shows a Baidu map with string-keyed markers of two kinds: priced markers that show a yuan price,
 * and plain markers with no price. Callers supply the two maps through a map-taking constructor,
 * initNew or initMap, then call initOverlay. initOverlay inflates one view per entry, anchors it
 * at the entry's point converted from GCJ to Baidu coordinates, centres the map on the mean point
 * and registers an itemized overlay. updateOveylay later turns no-price keys into priced markers
 * with a shrink-then-grow swap, finding the old view by the key stored as its tag. Tapping a price
 * reports its order id to the listener.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.PriceListForMapBean;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaiduMapMarkView extends MapView {
    private MapController mMapController = null;

    private MyOverlay mOverlay = null;

    private ArrayList<OverlayItem> mItems = null;
    /**
     * Priced entries keyed by marker key. The same key is set as the marker view's tag, and
     * changOverlay adds converted entries here.
     */
    private Map<String, PriceListForMapBean> havePriceList;
    /**
     * Points that have no price yet, keyed like havePriceList. changOverlay converts only keys
     * found here, and removes each key it converts.
     */
    private Map<String, GeoPoint> notHavePriceList;
    /**
     * Set by MyOverlay.onTap to the overlay item that was tapped.
     */
    private OverlayItem mCurItem = null;
    /**
     * Layout params of the no-price marker added most recently; each loop pass replaces them.
     */
    private LayoutParams mapviewLp;
    /**
     * Receives the price order id when a price label is clicked. The click handlers catch
     * exceptions, so a click with no listener set is only logged.
     */
    private PriceOrderSelectListener callBack;

    /**
     * Holds the turnImg view of the no-price layout inflated last.
     */
    private ImageView tempImg;
    /**
     * Cache for the nearest ScrollView ancestor, filled lazily by getParentView.
     */
    ViewParent parent;
    private Context mContext;

    public void setOnPriceOrderCallBack(PriceOrderSelectListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces only the two maps. The click, zoom and centre setup in init does not run.
     */
    public void initMap(Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        this.havePriceList = havePriceMap;
        this.notHavePriceList = notHavePriceMap;
    }

    /**
     * Lets a view built without maps, such as one inflated from XML, receive its context and run
     * the full init.
     */
    public void initNew(Context context, Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        this.mContext = context;
        init(havePriceMap, notHavePriceMap);
    }

    public BaiduMapMarkView(Context context) {
        super(context);
        this.mContext = context;
    }

    public BaiduMapMarkView(Context context, Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        super(context);
        this.mContext = context;
        init(havePriceMap, notHavePriceMap);
    }

    public BaiduMapMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    public BaiduMapMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

    }

    public BaiduMapMarkView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(havePriceMap, notHavePriceMap);
    }

    public BaiduMapMarkView(Context context, AttributeSet attrs, Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        super(context, attrs);
        this.mContext = context;
        init(havePriceMap, notHavePriceMap);
    }

    /**
     * Keeps the caller's map objects rather than copies, so the puts and removes in changOverlay
     * show up in the caller's maps too.
     */
    private void init(Map<String, PriceListForMapBean> havePriceMap, Map<String, GeoPoint> notHavePriceMap) {
        this.havePriceList = havePriceMap;
        this.notHavePriceList = notHavePriceMap;

        mMapController = this.getController();
        mMapController.enableClick(true);
        mMapController.setZoom(10);

        // Values are in millionths of a degree (39933859 means 39.933859°) in GCJ form, so they
        // are converted to Baidu coordinates before centring.
        GeoPoint p = new GeoPoint(39933859, 116400191);
        p = (CoordinateConvert.fromGcjToBaidu(p));

        mMapController.setCenter(p);

    }

    /**
     * Needs both maps to be set first, because it reads entrySet from each. Every call adds a
     * fresh set of marker views.
     */
    public void initOverlay() {

        mOverlay = new MyOverlay(this.getResources().getDrawable(R.drawable.icon_gcoding), this);


        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {

            }
        };

        // Running sums of the raw GCJ E6 coordinates. They are converted to Baidu coordinates only
        // after averaging, at the end of this method.
        double la = 0;
        double lo = 0;
        //无价格的图钉
        Set<Map.Entry<String, GeoPoint>> notSet = notHavePriceList.entrySet();

        for (Iterator<Map.Entry<String, GeoPoint>> it = notSet.iterator(); it.hasNext(); ) {
            Map.Entry<String, GeoPoint> entry = it.next();
            try {
                // Inflated with no root view. Placement comes only from the map LayoutParams
                // passed to addView.
                RelativeLayout nopriceLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.rotate_no_price, null);
                tempImg = (ImageView) nopriceLayout.findViewById(R.id.turnImg);

                // The key as tag is what lets changOverlay find this view again with
                // findViewWithTag.
                nopriceLayout.setTag(entry.getKey());
                // BOTTOM_CENTER puts the view's bottom-centre on the point, so the tip of the pin
                // marks the location.
                mapviewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        CoordinateConvert.fromGcjToBaidu(entry.getValue()),
                        LayoutParams.BOTTOM_CENTER);

                la += entry.getValue().getLatitudeE6();
                lo += entry.getValue().getLongitudeE6();
                this.addView(nopriceLayout, mapviewLp);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        //有价格的图钉

        Set<Map.Entry<String, PriceListForMapBean>> set = havePriceList.entrySet();

        for (Iterator<Map.Entry<String, PriceListForMapBean>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, PriceListForMapBean> entry = it.next();
            try {
                RelativeLayout tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);

                TextView priceTV = (TextView) tempHavePrice.findViewById(R.id.priceTV);

                // The label reads as the yuan sign followed by the bean's price string.
                priceTV.setText(Html.fromHtml("￥"));
                priceTV.append(entry.getValue().getPrice());

                LayoutParams mapviewBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        CoordinateConvert.fromGcjToBaidu(entry.getValue().getPoint()),
                        LayoutParams.BOTTOM_CENTER);
                tempHavePrice.setTag(entry.getKey());

                la += entry.getValue().getPoint().getLatitudeE6();
                lo += entry.getValue().getPoint().getLongitudeE6();


                // Copied to a final local so that each label's listener reports its own entry's
                // order id.
                final String priceOrderID = entry.getValue().getPriceOrderID();
                // Only the price text is clickable, not the rest of the marker layout.
                priceTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            callBack.onPriceOrderSeleced(priceOrderID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                this.addView(tempHavePrice, mapviewBtn);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        // Averages over the total entry count. For example, latitudes 39900000 and 40000000
        // average to 39950000. With both maps empty the current centre is kept.
        if (havePriceList.size() + notHavePriceList.size() > 0) {
            la = la / (havePriceList.size() + notHavePriceList.size());
            lo = lo / (havePriceList.size() + notHavePriceList.size());

            // The average is cut to int microdegrees and then converted to Baidu coordinates,
            // matching how single markers are placed.
            GeoPoint p = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) la, (int) lo));
            this.getController().setCenter(p);
        }

        // A snapshot of the overlay's items at this moment. Items added to the overlay later are
        // not reflected in it.
        mItems = new ArrayList<OverlayItem>();
        mItems.addAll(mOverlay.getAllItem());
        this.getOverlays().add(mOverlay);
        // 更新地图
        this.refresh();
    }


    public void updateOveylay() {

    }


    /**
     * Any exception thrown from changOverlay, for example on a null map, is logged rather than
     * passed on.
     */
    public void updateOveylay(Map<String, PriceListForMapBean> changePriceMap) {

        try {
            changOverlay(changePriceMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * For each incoming key that is in notHavePriceList, it builds a priced marker at that key's
     * stored point. It shrinks the old marker over 1000 ms, then swaps in the new one and grows
     * it. Keys not in notHavePriceList are skipped.
     */
    private void changOverlay(final Map<String, PriceListForMapBean> changePriceMap) {

        for (Map.Entry<String, PriceListForMapBean> entry : changePriceMap.entrySet()) {
            try {
                if (notHavePriceList.containsKey(entry.getKey())) {
                    // The incoming bean takes its point from the no-price map, so callers need not
                    // set one. Note that this changes the caller's bean.
                    entry.getValue().setPoint(notHavePriceList.get(entry.getKey()));

                    havePriceList.put(entry.getKey(), entry.getValue());

                    final RelativeLayout tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);

                    TextView priceTV = (TextView) tempHavePrice.findViewById(R.id.priceTV);

                    priceTV.setText(Html.fromHtml("￥"));
                    priceTV.append(entry.getValue().getPrice());

                    // Built before the key is removed at the end of this branch, because the
                    // lookup must still find the point.
                    final LayoutParams mapviewBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            CoordinateConvert.fromGcjToBaidu(notHavePriceList.get(entry.getKey())),
                            LayoutParams.BOTTOM_CENTER);


                    tempHavePrice.setTag(entry.getKey());

                    final String priceOrderID = entry.getValue().getPriceOrderID();
                    priceTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                callBack.onPriceOrderSeleced(priceOrderID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // findViewWithTag compares tags with equals, so it matches the no-price view
                    // tagged in initOverlay.
                    final RelativeLayout tempLayout = (RelativeLayout) this.findViewWithTag(entry.getKey());

                    ObjectAnimator animClose = propertyValuesHolderClose(tempLayout);
                    animClose.setInterpolator(new DecelerateInterpolator());
                    animClose.start();
                    // The listener is attached just after start. The 1000 ms run ends on a later
                    // frame, so onAnimationEnd still reaches this listener.
                    animClose.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The swap waits for the close animation to end, so the old marker is
                            // seen shrinking to zero before the priced one appears.
                            removeView(tempLayout);
                            addView(tempHavePrice, mapviewBtn);

                            ObjectAnimator animOpen = propertyValuesHolderOpen(tempHavePrice);
                            animOpen.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    // Removed at once, before the animation finishes. From here on the key lives
                    // only in havePriceList.
                    notHavePriceList.remove(entry.getKey());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    //打开
    private ObjectAnimator propertyValuesHolderOpen(View view) {
        // Scales 0 → 1.2 → 1 over 1000 ms: the marker overshoots and then settles at full size.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.2f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.2f, 1f);
        ObjectAnimator testObjectAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(1000);
        return testObjectAnim;
    }


    //关闭
    private ObjectAnimator propertyValuesHolderClose(View view) {
        // Scales 1 → 0 over 1000 ms, which hides the old marker before it is removed.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
        ObjectAnimator testObjectAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(1000);
        return testObjectAnim;
    }

    public Map<String, PriceListForMapBean> getHavePriceList() {
        return havePriceList;
    }

    /**
     * Replaces the map used by later initOverlay or changOverlay calls; markers already on the map
     * are not redrawn.
     */
    public void setHavePriceList(Map<String, PriceListForMapBean> havePriceList) {
        this.havePriceList = havePriceList;
    }

    public Map<String, GeoPoint> getNotHavePriceList() {
        return notHavePriceList;
    }

    public void setNotHavePriceList(Map<String, GeoPoint> notHavePriceList) {
        this.notHavePriceList = notHavePriceList;
    }

	/**
	 * Walks up the parent chain to the first ScrollView and caches it. If there is none, parent
	 * ends up null and the walk runs again on each call.
	 */
	private ViewParent getParentView(){
		if(parent != null){
			return parent;
		}else{
			parent = this.getParent();
			while(parent!= null && !(parent instanceof ScrollView)){
				parent = parent.getParent();
			}
		}
		return parent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        	ViewParent p = getParentView();
	            if(p != null){
	            	p.requestDisallowInterceptTouchEvent(true);
	            }
				break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        	ViewParent p1 = getParentView();
	            if(p1 != null){
	            	p1.requestDisallowInterceptTouchEvent(false);
	            }
				break;
	        default:
	            break;
	    }
	    super.onTouchEvent(event);
	    return true;

	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 继承ItemizedOverlay，可以根据需要重写其中的方法，来响应自定义事件
     */

    public class MyOverlay extends ItemizedOverlay {
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(int index) {
            OverlayItem item = getItem(index);
            mCurItem = item;
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return false;
        }
    }


    /**
     * Implemented by the host to get the price order id of a clicked price label.
     */
    public interface PriceOrderSelectListener {
        void onPriceOrderSeleced(String priceOrderId);
    }
}

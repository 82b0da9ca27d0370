/*
 * Draws dealer markers on a Baidu MapView and keeps them in step with two maps that share one ID
 * string as key: havePriceList holds entries with a price bean, notHavePriceList holds bare
 * coordinates. The constructor or initNew sets up the map. initOverlay then inflates one view per
 * entry, tags it with its key and centres the map on the markers' average position. updateOveylay
 * later moves keys from the second map to the first, swapping each tagged view for a price view
 * with a shrink-then-grow animation. Price taps go to the PriceOrderSelectListener, and
 * onTouchEvent and the lifecycle methods serve the host screen.
 */
package com.mivanix.maiche.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.SysUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.PriceListForMapBean;

import java.util.Map;
import java.util.Map.Entry;

public class MapViewMarkHelper {

	private Context mContext;
	/**
	 * Keyed by the same ID string that is used as each marker view's tag; changOverlay adds
	 * entries here and removes them from notHavePriceList.
	 */
	private Map<String, PriceListForMapBean> havePriceList;
	private Map<String, LatLng> notHavePriceList;
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private ViewGroup.LayoutParams mapviewLp;

	// 定义一个接口
	public interface PriceOrderSelectListener {
		void onPriceOrderSeleced(String priceOrderID);
	}

	// 实例化接口
	private PriceOrderSelectListener callBack;

	// 方法用来绑定接口
	public void setOnPriceOrderCallBack(PriceOrderSelectListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * Overwritten for each no-price marker that initOverlay inflates, so afterwards it refers to
	 * the turn image of the last one.
	 */
	private ImageView tempImg;

	public MapViewMarkHelper(Context context, MapView mapView, Map<String, PriceListForMapBean> havePriceList, Map<String, LatLng> notHavePriceList) {
		mContext = context;
		this.mapView = mapView;
		init(havePriceList, notHavePriceList);
	}

	// 只替换数据,不重新初始化地图
	public void initMap(Map<String, PriceListForMapBean> havePriceList, Map<String, LatLng> notHavePriceList) {
		// Only swaps the map references; nothing is redrawn until initOverlay or updateOveylay
		// reads them.
		this.havePriceList = havePriceList;
		this.notHavePriceList = notHavePriceList;
	}

	// 使用新的上下文和地图重新初始化
	public void initNew(Context context, MapView mapView, Map<String, PriceListForMapBean> havePriceList, Map<String, LatLng> notHavePriceList) {
		mContext = context;
		this.mapView = mapView;
		// Clears the cached ScrollView ancestor so that getParentView searches again, starting
		// from the new map view.
		parent = null;
		init(havePriceList, notHavePriceList);
	}

	private void init(Map<String, PriceListForMapBean> havePriceList, Map<String, LatLng> notHavePriceList) {
		this.havePriceList = havePriceList;
		this.notHavePriceList = notHavePriceList;
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zoom is bounded to levels 3 through 20, and the starting status below uses zoom 10 at a
		// fixed coordinate until initOverlay recentres the map.
		mBaiduMap.setMaxAndMinZoomLevel(20, 3);
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatus ms = builder.target(new LatLng(39.933859, 116.400191)).zoom(10).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setAllGesturesEnabled(true);
	}

	/***
	 * 确定经销商地理位置
	 */
	public void initOverlay() {

		// Running sums of the converted coordinates of every marker added; they are divided by the
		// entry count below to get the centre.
		double latitude = 0.00;
		double longitude = 0.00;

		Logger.i("MapViewMarkHelper", "@@ initOverlay notHavePriceList.size=" + notHavePriceList.size());
		Logger.i("MapViewMarkHelper", "@@ initOverlay havePriceList.size=" + havePriceList.size());
		// 添加没有价格的转动标记
		for (Entry<String, LatLng> entry : notHavePriceList.entrySet()) {
			try {
				// Markers are placed at the converted position, and the center sums below use the
				// same converted position.
				CoordinateConverter converter = new CoordinateConverter();
				converter.coord(entry.getValue());
				converter.from(CoordType.COMMON);
				LatLng latlng2 = converter.convert();
				RelativeLayout nopriceLayout;

				// Inflated without a parent; the MapViewLayoutParams below place it at the
				// converted point in mapMode so it moves with the map, and the key tag lets
				// changOverlay find it with findViewWithTag.
				nopriceLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.rotate_no_price, null);
				tempImg = (ImageView) nopriceLayout.findViewById(R.id.turnImg);
				nopriceLayout.setTag(entry.getKey());

				MapViewLayoutParams.Builder bulider = new MapViewLayoutParams.Builder();
				MapViewLayoutParams lp = bulider.width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
						.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(latlng2).build();

				latitude += latlng2.latitude;
				longitude += latlng2.longitude;

				mapView.addView(nopriceLayout, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 添加已有价格的标记
		for (Entry<String, PriceListForMapBean> entry : havePriceList.entrySet()) {
			try {
				CoordinateConverter converter = new CoordinateConverter();
				converter.coord(entry.getValue().getPoint());
				converter.from(CoordType.COMMON);
				LatLng latlng2 = converter.convert();
				RelativeLayout tempHavePrice;
				tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);
				TextView priceTV = (TextView) tempHavePrice.findViewById(R.id.priceTV);
				// The currency symbol is parsed as HTML and the raw price string is appended after
				// it.
				priceTV.setText(Html.fromHtml(Tool.getRMBSymbol()));
				priceTV.append(entry.getValue().getPrice());
				MapViewLayoutParams.Builder bulider = new MapViewLayoutParams.Builder();
				MapViewLayoutParams lp = bulider.width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
						.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(latlng2).build();
				tempHavePrice.setTag(entry.getKey());
				latitude += latlng2.latitude;
				longitude += latlng2.longitude;// 将求出经纬度的平均值

				// Captured per entry so each listener reports its own order ID; the listener sits
				// on the price text rather than the whole layout, and any exception from callBack
				// is caught inside it.
				final String priceOrderID = entry.getValue().getPriceOrderID();
				priceTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SysUtil.println("@@ 点击了这里：" + view);
						try {
							callBack.onPriceOrderSeleced(priceOrderID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				mapView.addView(tempHavePrice, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Worked example: two markers converted to (30, 120) and (32, 122) give sums (62, 242),
		// and dividing by 2 centres the map at (31, 121). With both maps empty the fixed default
		// coordinate is used instead of 0/0.
		int sumNumber = havePriceList.size() + notHavePriceList.size();
		// 求标记的中心点
		if (sumNumber > 0) {
			latitude = latitude / sumNumber;
			longitude = longitude / sumNumber;
		} else {
			latitude = 39.933859;
			longitude = 116.400191;
		}
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatus ms = builder.target(new LatLng(latitude, longitude)).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
	}

	public void updateOveylay() {
	}

	/**
	 * 将带有价格的标记更换到地图上进行显示
	 * @param changePriceList
	 */
	public void updateOveylay(Map<String, PriceListForMapBean> changePriceList) {
		try {
			changOverlay(changePriceList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only keys still in notHavePriceList are handled, so an unknown key or a repeated update for
	 * the same key does nothing. The incoming bean takes the stored raw point, joins
	 * havePriceList, and its key leaves notHavePriceList even when no tagged view is found to
	 * replace.
	 */
	private void changOverlay(Map<String, PriceListForMapBean> changePriceList) {
		// 有价格的重新赋值
		for (Entry<String, PriceListForMapBean> entry : changePriceList.entrySet()) {
			try {
				if (notHavePriceList.containsKey(entry.getKey())) {
					LatLng latLng = notHavePriceList.get(entry.getKey());
					// 重新赋值
					entry.getValue().setPoint(latLng);
					havePriceList.put(entry.getKey(), entry.getValue());
					// 动态去取出之前的范围值 换成有价格的
					RelativeLayout tempHavePrice = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_item_price, null);
					TextView priceTV = (TextView) tempHavePrice.findViewById(R.id.priceTV);
					priceTV.setText(Html.fromHtml(Tool.getRMBSymbol()));
					priceTV.append(entry.getValue().getPrice());
					CoordinateConverter converter = new CoordinateConverter();
					// The raw point is converted the same way as in initOverlay, so the new view
					// lands where the old one stood.
					converter.coord(latLng);
					converter.from(CoordType.COMMON);
					LatLng latlng2 = converter.convert();
					final MapViewLayoutParams lp = new MapViewLayoutParams.Builder().width(MapViewLayoutParams.WRAP_CONTENT).height(
							MapViewLayoutParams.WRAP_CONTENT).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(latlng2).build();
					tempHavePrice.setTag(entry.getKey());
					final String priceOrderID = entry.getValue().getPriceOrderID();
					priceTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								callBack.onPriceOrderSeleced(priceOrderID);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// The new view carries the same tag but is added only after the old one is
					// removed, so this lookup still returns the no-price layout.
					final RelativeLayout tempLayout = (RelativeLayout) mapView.findViewWithTag(entry.getKey());
					if (tempLayout != null) {
						// Shrinks the old view to zero over one second; the swap runs in
						// onAnimationEnd, so the price view appears only after the old view has
						// vanished.
						final ObjectAnimator animClose = propertyValuesHolderClose(tempLayout);
						animClose.setInterpolator(new DecelerateInterpolator());
						animClose.start();
						animClose.addListener(new AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Removing before adding keeps one view per key on the map; the
								// new view then grows from 0 to 1.2 and settles at 1.
								mapView.removeView(tempLayout);
								mapView.addView(tempHavePrice, lp);
								ObjectAnimator animOpen = propertyValuesHolderOpen(tempHavePrice);
								animOpen.start();
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}
						});
					}
					notHavePriceList.remove(entry.getKey());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cached nearest ScrollView ancestor of the map view; it stays null when there is none, so the
	 * search repeats on each call, and initNew resets it.
	 */
	ViewParent parent;
	
	// 查找包含地图的ScrollView
	private ViewParent getParentView(){
		if(parent != null){
			return parent;
		}
		
		parent = mapView.getParent();
		
		// Climbs the view hierarchy until it reaches a ScrollView or passes the root; a null
		// result means the map is not inside a ScrollView.
		while(parent != null && ! (parent instanceof ScrollView)){
			parent = parent.getParent();
		}
		return parent;
	}
	
	/**
	 * While a finger is down, the enclosing ScrollView is told not to intercept, so drags pan the
	 * map instead of scrolling the page; UP or CANCEL hands interception back. Other actions
	 * change nothing, and the event is always reported as consumed.
	 */
	public boolean onTouchEvent(MotionEvent ev){
		int action = ev.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			ViewParent p = getParentView();
			if(p != null){
				p.requestDisallowInterceptTouchEvent(true);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			p = getParentView();
			if(p != null){
				p.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		
		return true;
	}

	/**
	 * Pops the view in: both axes scale from 0 to 1.2 and back to 1 over one second, overshooting
	 * before they settle.
	 */
	private ObjectAnimator propertyValuesHolderOpen(View view) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(1000);
	}

	/**
	 * Shrinks both axes from 1 to 0 over one second; changOverlay adds a DecelerateInterpolator
	 * before starting it.
	 */
	private ObjectAnimator propertyValuesHolderClose(View view) {

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(1000);
	}

	public Map<String, PriceListForMapBean> getHavePriceList() {
		return havePriceList;
	}

	public void setHavePriceList(Map<String, PriceListForMapBean> havePriceList) {
		this.havePriceList = havePriceList;
	}

	public Map<String, LatLng> getNotHavePriceList() {
		return notHavePriceList;
	}

	public void setNotHavePriceList(Map<String, LatLng> notHavePriceList) {
		this.notHavePriceList = notHavePriceList;
	}

	/**
	 * This and the two methods below forward the host's lifecycle calls to the MapView and do
	 * nothing when mapView is null.
	 */
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
}

/*
 * Shows a scrollable list of dealers, with each row giving the name, address, star rating, signage
 * images and the distance from the device's location. setDealerBeans supplies the dealers and sets
 * their selection flags. onActivityCreated builds the views, fills the list using the last known
 * coordinates and asks for a location fix. When a fix arrives, MyLocationListener stores it and
 * rebuilds the list so distances reflect it. Signage images load asynchronously and reach the
 * handler as message 2, which sets each bitmap and pads the name row. The close button hands
 * selectList to the callback and dismisses the fragment.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning raised by the constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class CarOrder4SFragment extends BaseMaiCheFragment {

    private ScrollView scrollView_co_4s;
    private LinearLayout scrollView_co_4s_layout;
    /**
     * Dealers to display; null until setDealerBeans is called with a non-null array.
     */
    private DealerBean[] DealerBeans;
    /**
     * Origin for distance figures: the last known coordinates from initViews, replaced by each new
     * fix.
     */
    private LatLng latLng;
    public Context mContext;
    private LayoutInflater inflater;
    private View view;

    public CarOrder4SFragment() {

    }

    public CarOrder4SFragment(Context context) {
        this.mContext = context;
    }

    /**
     * Receives the selection list when the close button is pressed.
     */
    public interface Select4SCallBack {
        public void OnSelected4S(List<String> selectList);
    }

    private Select4SCallBack callBack;

    public void setSelect4SCallBack(Select4SCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     *
     *
     * @param selectDealerIds  选中的id参数
     */
    public void setDealerBeans(DealerBean[] DealerBeans, List<String> selectDealerIds) {
        // A null array makes the whole call a no-op; null ids leave the existing select flags as
        // they are but still become selectList.
        if (DealerBeans != null) {
            if (selectDealerIds != null) {
                for (int i = 0; i < DealerBeans.length; i++) {
                    if (!selectDealerIds.contains(DealerBeans[i].getDealerId())) {
                        DealerBeans[i].setSelect(false);
                        continue;
                    }
                    DealerBeans[i].setSelect(true);


                }
            }
            this.DealerBeans = DealerBeans;
            // maxNum is capped at 3: 5 dealers give 3, 2 give 2 and an empty array gives 1.
            if (DealerBeans.length >= 3) {

                maxNum = 3;
            } else if (DealerBeans.length < 3 && DealerBeans.length > 0) {
                maxNum = DealerBeans.length;
            } else {
                maxNum = 1;
            }
            // Assigns the caller's list object itself, so it may be null.
            selectList = selectDealerIds;
        }
    }


    private int maxNum;
    /**
     * Returned through the callback on close; replaced by setDealerBeans.
     */
    List<String> selectList = new ArrayList<String>();

    // 定位回调
    private MyLocationListener myLocationListener = new MyLocationListener();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because it assigns the layout that putDataTo4sView fills.
        initViews();
        putDataTo4sView();
        LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
        // The request is made after the first fill, so rows show distances from the last known
        // coordinates until a fix arrives.
        LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that putDataTo4sView can inflate rows later, including when the location
        // callback rebuilds the list.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.co_4s_frag, container, false);
        return view;
    }

    private void initViews() {
        scrollView_co_4s = (ScrollView) view.findViewById(R.id.scrollView_co_4s);
        scrollView_co_4s_layout = (LinearLayout) view.findViewById(R.id.scrollView_co_4s_layout);
        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The double-click guard keeps a quick second tap from handing the selection back
                // twice.
                if (!Tool.isFastDoubleClick()) {
                    if (callBack != null) {

                        callBack.OnSelected4S(selectList);
                    }
                    dimiss();
                }
            }
        });
        // Without any earlier fix these may be 0.0, and putDataTo4sView then hides the distance
        // fields.
        double lastLatitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude;
        double lastLontitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude;
        this.latLng = new LatLng(lastLatitude, lastLontitude);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed here as well, in case no fix arrived.
        LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
        // Stops location updates when the fragment is destroyed.
        LocationTool.getInstantce(MaiCheApplication.mApp).stop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the fragment's start and end to the statistics collector under the class name.
        StatisticalCollection.onFragmentStart(CarOrder4SFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrder4SFragment.class.getName());
    }

    /**
     * [填充数据到view]
     */
    public void putDataTo4sView() {
        // Before the views exist this returns at once; onActivityCreated fills the list later.
        if (scrollView_co_4s_layout != null) {
            scrollView_co_4s_layout.removeAllViews();
        } else {
            return;
        }
        if (DealerBeans == null) {
            return;
        }
        for (int i = 0; i < DealerBeans.length; i++) {

            DealerBean db = DealerBeans[i];
            // Rows are inflated without a parent and added to the layout at the end of each pass.
            final View selectItemView = inflater.inflate(R.layout.item_4s, null);
            final TextView dealerNameTv = (TextView) selectItemView.findViewById(R.id.dealerNameTv);
            final TextView coItemTV = (TextView) selectItemView.findViewById(R.id.coItemTV);
            final TextView kmTV = (TextView) selectItemView.findViewById(R.id.kmTV);
            final ImageView locationImg = (ImageView) selectItemView.findViewById(R.id.locationImg);
            final LinearLayout dealerLevel_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerLevel_layout);
            final LinearLayout dealerName_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerName_layout);
            final RatingBar dealerBar = (RatingBar) selectItemView.findViewById(R.id.dealerBar);
            String starLevel = db.getStarLevel();
            final String[] dealerSignage = DealerBeans[i].getDealerSignage();
            dealerLevel_layout.removeAllViews();
            if (dealerSignage != null) {
                // Each signage slot is wh pixels high and wh + 2·mid wide, with mid as padding on
                // both sides.
                final int wh = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_36dp);
                final int mid = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_2dp);
                final int left = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
                for (int j = 0; j < dealerSignage.length; j++) {
                    final ImageView iv = new ImageView(getMaiCheActivity());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((wh + mid * 2), wh);
                    iv.setLayoutParams(layoutParams);
                    iv.setPadding(mid, 0, mid, 0);
                    dealerLevel_layout.addView(iv);
                    // Bitmaps are not applied in this callback but are handed to the handler in
                    // message 2.
                    ImageUtil.loadBitMap(MaiCheApplication.mApp, dealerSignage[j], new ImageUtil.ImageLoadCallBack() {
                        @Override
                        public void onSucess(Bitmap bitmap) {

                            if (bitmap != null) {
                                // Width reserved for the signage: with two signs it is 2·(2·2 +
                                // 36) + 6 = 86 dp worth of pixels.
                                int layoutWidth = (dealerLevel_layout.getChildCount() * (mid * 2 + wh) + left);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = new Object[]{iv, bitmap, layoutWidth, dealerName_layout};
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFail(Throwable error) {

                        }
                    });
                }
            }

            // An empty value or "-1" means no rating; an unparsable value also hides the bar.
            if (starLevel != null && !starLevel.equals("") && !starLevel.equals("-1")) {
                try {
                    dealerBar.setVisibility(View.VISIBLE);
                    dealerBar.setRating(Float.parseFloat(starLevel));
                } catch (NumberFormatException e) {
                    dealerBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                dealerBar.setVisibility(View.GONE);
            }
            // The last row swaps which of its two divider views is shown.
            if (i == DealerBeans.length - 1) {
                View lin1 = selectItemView.findViewById(R.id.lineHaveLeft);
                View lin2 = selectItemView.findViewById(R.id.lineWithoutLeft);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
            }
            ViewUtil.resizeRatingBar(dealerBar);
            dealerNameTv.setText(DealerBeans[i].getDealerShortName());
            coItemTV.setText(DealerBeans[i].getDealerAddress());
            // A latitude of exactly 0.0 is treated as having no location.
            if (latLng != null && latLng.latitude != 0.0) {
                LatLng dealerLatLng = null;
                try {
                    // Null or non-numeric coordinates leave dealerLatLng null, and the row then
                    // shows no distance.
                    dealerLatLng = new LatLng(Double.parseDouble(
                            DealerBeans[i].getLatitude()), Double
                            .parseDouble(DealerBeans[i].getLongitude()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dealerLatLng != null) {
                    double distance = DistanceUtil.getDistance(latLng, dealerLatLng);

                    // Metres are turned into kilometres rounded half-up to two decimals: 1537 m
                    // gives 1.54km.
                    BigDecimal b = new BigDecimal(distance / 1000);
                    double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    kmTV.setText(f1 + "km");
                    locationImg.setVisibility(View.VISIBLE);
                } else {
                    kmTV.setText("");
                    locationImg.setVisibility(View.GONE);
                }
            } else {
                kmTV.setText("");
                locationImg.setVisibility(View.GONE);
            }

            scrollView_co_4s_layout.addView(selectItemView);

        }
    }

    /**
     * Handles only message 2 and applies its bitmap and padding on the handler's thread.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (msg.what == 2) {
                Object[] objs = (Object[]) msg.obj;
                ImageView iv = (ImageView) objs[0];
                Bitmap bitmap = (Bitmap) objs[1];
                int layoutWidth = (Integer) objs[2];
                LinearLayout dealerName_layout = (LinearLayout) objs[3];

                iv.setImageBitmap(bitmap);
                // Reserves right padding in the name row equal to the signage width computed in
                // the load callback.
                dealerName_layout.setPadding(0, 0, layoutWidth, 0);
            }
        }

    };


    /**
     * 收到定位结果后更新经纬度并刷新列表
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // The first fix unregisters the listener and stops updates, so only one fix is
                // handled.
                LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
                LocationTool.getInstantce(MaiCheApplication.mApp).stop();
                Logger.i("MyLocationListener", "city  --> " + location.getCity());
                // Written back to LocationTool, so later screens start from this fix.
                LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude = location.getLatitude();
                LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude = location.getLongitude();
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                Logger.i("adapter.notifyDataSetChanged()", "adapter.notifyDataSetChanged()");
                // Rebuilds every row, now with distances from the new coordinates.
                putDataTo4sView();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Left empty.
     */
    @Override
    public void setPageInfo() {
    }
}

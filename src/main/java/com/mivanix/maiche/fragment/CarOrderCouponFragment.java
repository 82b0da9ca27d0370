/*
 * Lists the coupons that can be applied to an order and reports the user's choice to a registered
 * callback. When an order id and the list view both exist, a GET request fetches the coupons. Its
 * success callback keeps only coupons whose status is "0" and stores them in the shared
 * CouponBeans array, which both the adapter and the item-click listener read by position. The
 * selectId field holds the current choice: the adapter checks the matching row's radio button, and
 * a click either selects a row or, if that row is already selected, clears the choice. Loading is
 * attempted from both onCreateView and setOrder, so whichever of the two supplies the missing
 * piece triggers the load.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragments are recreated through the no-argument constructor, so mContext stays null in a
 * recreated instance.
 */
@SuppressLint("ValidFragment")
public class CarOrderCouponFragment extends BaseMaiCheFragment {
    public Context mContext;
    private View view;
    /**
     * 获取优惠券列表的请求
     */
    private RESTHttp<CouponBean> serialHttp;
    /**
     * 可用优惠券集合
     */
    private CouponBean[] CouponBeans;
    private String orderId;
    /**
     * 优惠券列表
     */
    private ListView coListView;
    MyAdapter adapter;

    /**
     * Id of the chosen coupon: null until setSelectId or a click sets it, and "-1" after the user
     * deselects.
     */
    private String selectId;

    private ProgressBar pbTitle;

    /**
     * 控件布局
     */
    private RelativeLayout tip_relativeLayout;
    private TextView hasno_textView;
    private SelectCouponCallBack callBack;
    /**
     * sdf1 parses the slash-separated timestamp with its time of day; sdf2 renders only the date,
     * without zero padding on month and day.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // 有效期的解析格式
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-M-d"); // 有效期的显示格式

    /**
     * The callback may stay null; clicks still update the selection and the list.
     */
    public void setSelectCouponCallBack(SelectCouponCallBack callBack) {
        this.callBack = callBack;
    }

    public CarOrderCouponFragment(Context context) {
        mContext = context;
    }

    public CarOrderCouponFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_coupon_frag, container, false);
        // initViews must run before loading, because loadRemoveSeriesData skips the request while
        // coListView is null.
        initViews();
        loadRemoveSeriesData();
        return view;
    }

    /**
     * 初始化UI控件布局
     */
    private void initViews() {
        coListView = (ListView) view.findViewById(R.id.coListView);
        adapter = new MyAdapter();
        coListView.setAdapter(adapter);
        pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
        tip_relativeLayout = (RelativeLayout) view.findViewById(R.id.tip_relativeLayout);
        hasno_textView = (TextView) view.findViewById(R.id.hasno_textView);
        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                }
            }
        });
        coListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position and indexes CouponBeans, the same array the adapter
                // renders.
                CouponBean cb = CouponBeans[arg2];
                // Tapping the selected coupon again toggles it off, and the callback receives a
                // placeholder with id "-1" and amount "0" instead of a real coupon.
                if (cb.getCouponId().equals(selectId)) {
                    selectId = "-1";
                    CouponBean cBean = new CouponBean();
                    cBean.setCouponAmount("0");
                    cBean.setCouponId("-1");
                    if (callBack != null) {
                        callBack.onCouponSeleced(cBean);
                    }
                } else {
                    selectId = cb.getCouponId();
                    if (callBack != null) {
                        callBack.onCouponSeleced(cb);
                    }
                }
                // Redraws the rows so each radio button matches the new selectId.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setOrder(String orderId) {
        super.setOrder(orderId);
        this.orderId = orderId;
        // If the view is not created yet, the guard in loadRemoveSeriesData skips the request and
        // onCreateView performs it later.
        loadRemoveSeriesData();
    }

    /**
     * Only stores the id; the row shows as checked on the next adapter refresh.
     */
    public void setSelectId(String couponId) {
        this.selectId = couponId;
    }

    /**
     * 获取优惠券列表
     */
    private void loadRemoveSeriesData() {
        if (!TextUtils.isEmpty(orderId) && coListView != null) {
            // The class of an empty CouponBean array is the type token, so the response is parsed
            // as CouponBean[].
            serialHttp = new RESTHttp<CouponBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack,
                    new CouponBean[0].getClass());
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("clientVer", Tool.getVersionCode());
            serialHttp.doSend(URLs.GETCOUPONLIST_URL, values, RESTHttp.HttpMethod.GET, true);
        }

    }

    private RESTCallBack<CouponBean[]> loadRemoteSerialDataCallBack = new RESTCallBack<CouponBean[]>() {

        @Override
        public void onSuccess(CouponBean[] responseInfo) {
            if (responseInfo != null) {
                List<CouponBean> list = new ArrayList<CouponBean>();
                for (CouponBean cb : responseInfo) {
                    // Only status "0" survives, so a response of five coupons with two at "0"
                    // yields a two-element array.
                    if ("0".equals(cb.getStatus())) {
                        list.add(cb);
                    }
                }
                CouponBeans = new CouponBean[list.size()];
                list.toArray(CouponBeans);
                adapter.notifyDataSetChanged();
            }
            // This also runs when responseInfo is null; CouponBeans then keeps its earlier value,
            // and the empty message appears only if that value is null or empty.
            if (CouponBeans == null || CouponBeans.length <= 0) {
                tip_relativeLayout.setVisibility(View.GONE);
                hasno_textView.setVisibility(View.VISIBLE);
            } else {
                tip_relativeLayout.setVisibility(View.VISIBLE);
                hasno_textView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {

            Logger.e("loadRemoteSerialDataCallBack", msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20..100 after onStart's 20: for example, 50 of 100 bytes
            // gives 50*80/100 + 20 = 60.
            int p = (int) (current * 80 / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }

    };

    /**
     * 优惠券列表适配器
     *
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 before the first load keeps getView from indexing a null array.
            return CouponBeans == null ? 0 : CouponBeans.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private LinearLayout coColorItemMainLayout;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is reset for the current coupon rather than
            // only on first inflation.
            if (convertView == null)
                convertView = getMaiCheActivity().getLayoutInflater().inflate(
                        R.layout.co_coupon_item, null);
            CouponBean cb = CouponBeans[position];
            TextView coCouponTV = (TextView) convertView.findViewById(R.id.coCouponTV);
            coCouponTV.setText(cb.getCouponAmount() + " ");
            TextView coCouponDateTV = (TextView) convertView.findViewById(R.id.coCouponDateTV);
            String text = "有效期至:";
            // An empty effective time or a parse failure leaves only the label, with no date.
            if (!TextUtils.isEmpty(cb.getEffectiveTime())) {

                try {
                    Date createTime = sdf1.parse(cb.getEffectiveTime());
                    text += sdf2.format(createTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            coCouponDateTV.setText(text);

            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.coItemRB);
            coColorItemMainLayout = (LinearLayout) convertView
                    .findViewById(R.id.coItemMainLayout);

            // setChecked(false) must be explicit, or a recycled row would keep the previous
            // coupon's check.
            if (selectId != null && selectId.equals(cb.getCouponId()))
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
            TextView view = (TextView) convertView.findViewById(R.id.state_textView);
            TextView couponDesc_textView = (TextView) convertView
                    .findViewById(R.id.couponDesc_textView);
            // 计算倒计时
            long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(cb.getEffectiveTime());
            long serverTime = MaiCheApplication.mApp.getServerTime();
            // 30天
            if (timeOut - serverTime < 2592000000l) {
                couponDesc_textView.setVisibility(View.VISIBLE);
                String descText = Tool.timeToStringForSevenDay((timeOut - serverTime) / 1000);
                couponDesc_textView.setText(Html.fromHtml("还有<font color='#cc0000'>" + descText
                        + "</font>到期"));
            } else {
                couponDesc_textView.setVisibility(View.GONE);
            }

            int top = convertView.getPaddingTop();
            int bottom = convertView.getPaddingBottom();
            int left = convertView.getPaddingLeft();
            int right = convertView.getPaddingRight();
            // The last row gets bottom padding equal to its top padding, and the others get none.
            // Padding is reset each time because rows are recycled.
            if (position == CouponBeans.length - 1)
                convertView.setPadding(left, top, right, top);
            else
                convertView.setPadding(left, top, right, 0);
            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause to report this fragment's visible span to statistics, keyed by the
        // class name.
        StatisticalCollection.onFragmentStart(CarOrderCouponFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderCouponFragment.class.getName());
    }

    /**
     * Receives either a real coupon or the "-1" placeholder described in the click listener.
     */
    public interface SelectCouponCallBack {
        void onCouponSeleced(CouponBean couponBean);
    }

    @Override
    public void setPageInfo() {
        // The city id comes from the stored "CITY_ID" preference.
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

}

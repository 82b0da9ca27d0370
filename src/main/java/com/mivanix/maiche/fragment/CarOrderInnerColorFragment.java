/*
 * Shows the interior colours offered for the order's car type as a single-choice list, and reports
 * the chosen colour through InnerColorSelectListener before dismissing itself. setOrder must run
 * before the view is created, because both the cache lookup in initView and the request in
 * loadRemoveSeriesData read the car type ID from the order it looks up. initView first fills the
 * list from a cached copy keyed by endpoint, city, car type and bean name. loadRemoveSeriesData
 * then asks the server for fresh data, and its success callback replaces the list, rewrites that
 * cache entry and rebuilds the adapter. The adapter reads and writes the fragment's colors,
 * checked, selectedColorId and callBack fields.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.mivanix.maiche.bean.DemandBean;
import com.mivanix.maiche.bean.InnerColorBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class CarOrderInnerColorFragment extends BaseMaiCheFragment {

    private List<InnerColorBean> colors;
    private OrderBean order;
    private String orderId;
    /**
     * Radio button of the row currently ticked; the row click handler uses it to untick the
     * previous choice, because each row inflates its own separate button.
     */
    private RadioButton checked;
    /**
     * Preselection value: a row starts ticked only when this is non-null, is not "-1" and equals
     * that row's colour name.
     */
    private String selectedColorId;

    private ListView coColorListView;
    private ProgressBar pbTitle;
    private TextView titleTv;

    private InnerColorSelectListener callBack;
    private RESTHttp<DemandBean> serialHttp;

    public void setOnSelectColorCallBack(InnerColorSelectListener callBack) {
        this.callBack = callBack;
    }

    public CarOrderInnerColorFragment() {

    }

    public Context mContext;

    public CarOrderInnerColorFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public void setOrder(String orderId) {
        super.setOrder(orderId);
        this.orderId = orderId;
        this.order = OrderImpl.getInstance(mContext).getOrderById(orderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_color_frag, container, false);
        initView();
        loadRemoveSeriesData();
        return view;
    }

    private View view;

    @SuppressWarnings("unchecked")
    private void initView() {
        coColorListView = (ListView) view.findViewById(R.id.coColorListView);
        pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
        titleTv = (TextView) view.findViewById(R.id.cityChoose_tv);
        titleTv.setText(R.string.co_inner_color);

        //初始化内饰颜色列表数据

        if (colors == null) {
            // Only a list not already supplied through setColors is read from the cache; a failed
            // read is printed and leaves colors unset, and the network load in onCreateView still
            // follows.
            try {
                colors = (List<InnerColorBean>) CacheUtil
                        .getCache(MaiCheApplication.mApp, new String[]{
                                "http://api.autobuy.example/User/Util/GetDealerListAndColorInfoByCarId",
                                PreferenceTool.get("CITY_ID"),
                                order.getCarTypeID(),
                                InnerColorBean.class.getSimpleName()},
                                ArrayList.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //数据加载完毕，填充view
        MyAdapter adapter = new MyAdapter();
        // Binds whatever the cache gave; the success callback later attaches a fresh adapter over
        // the downloaded list.
        coColorListView.setAdapter(adapter);

        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dimiss runs only when Tool.isFastDoubleClick does not report a rapid repeat tap.
                if (!Tool.isFastDoubleClick())
                    dimiss();
            }
        });

    }

    private void loadRemoveSeriesData() {
        // Requests the same endpoint that forms the first element of the cache key, passing city
        // ID, car ID and client version as GET parameters.
        serialHttp = new RESTHttp<>(
                getMaiCheActivity(), loadRemoteSerialDataCallBack, DemandBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CityId", PreferenceTool.get("CITY_ID"));
        values.put("CarId", order.getCarTypeID());
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend("http://api.autobuy.example/User/Util/GetDealerListAndColorInfoByCarId", values, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<DemandBean> loadRemoteSerialDataCallBack = new RESTCallBack<DemandBean>() {

        @Override
        public void onSuccess(DemandBean responseInfo) {
            // A null response leaves the current list and adapter as they are.
            if(responseInfo!=null){
                colors = Arrays.asList(responseInfo.getInteriorColorList());
                //缓存
                try {
                    // Arrays.asList gives a fixed-size view of the response array, so it is copied
                    // into a new ArrayList before caching, matching the ArrayList type initView
                    // asks the cache for.
                    ArrayList<InnerColorBean> tempList = new ArrayList<InnerColorBean>();
                    tempList.addAll(colors);
                    // This key array repeats the one in initView element for element; changing
                    // either side alone would stop the cached list from being found.
                    CacheUtil.newCache(MaiCheApplication.mApp, new String[]{
                            "http://api.autobuy.example/User/Util/GetDealerListAndColorInfoByCarId",
                            PreferenceTool.get("CITY_ID"),
                            order.getCarTypeID(),
                            InnerColorBean.class.getSimpleName()}, tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyAdapter adapter = new MyAdapter();
                coColorListView.setAdapter(adapter);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {

            PopupUtil.showToast(mContext, mContext.getResources().getString(R.string.network_error));
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The bar is set to 20 in onStart and the download fills the remaining 80 points; 80 *
            // current is computed as a long before dividing, so current 50 of total 100 gives 40
            // and the bar shows 60.
            int precent20 = (int) ((80 * current) / total);
            int precent = 20 + precent20;
            pbTitle.setProgress(precent);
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

    public String getSelectedColorId() {
        return selectedColorId;
    }

    public void setSelectedColorId(String selectedColorId) {
        this.selectedColorId = selectedColorId;
    }

    /**
     * 车辆颜色适配器
     */
    private class MyAdapter extends BaseAdapter {

        private RelativeLayout coColorItemMainLayout;

        public MyAdapter() {

        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the radio
            // button and click listener always belong to this position.
            View view = getMaiCheActivity().getLayoutInflater().inflate(
                    R.layout.co_item, null);

            final InnerColorBean color = colors.get(position);
            TextView mTextView = (TextView) view.findViewById(R.id.coItemTV);
            mTextView.setText(color.getColorName());

            final RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.coItemRB);
            // The button's ID is set to the row position so the click handler can tell whether the
            // remembered checked button belongs to another row.
            radioButton.setId(position);
            if (selectedColorId != null && !selectedColorId.equals("-1") && color.getColorName().equals(selectedColorId)) {
                radioButton.setChecked(true);
                checked = radioButton;
            }

            coColorItemMainLayout = (RelativeLayout) view.findViewById(R.id.coItemMainLayout);
            // Rows whose colour name is empty or only whitespace are hidden rather than removed,
            // so positions still match indexes in colors.
            if (TextUtils.isEmpty(color.getColorName()) || "".equals(color.getColorName().trim())
                    ) {

                coColorItemMainLayout.setVisibility(View.GONE);

            }
            // The last row hides lineHaveLeft and shows lineWithoutLeft in its place.
            if (position == colors.size() - 1) {
                View lin1 = view.findViewById(R.id.lineHaveLeft);
                View lin2 = view.findViewById(R.id.lineWithoutLeft);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
            }

            coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unticks the previous button only when it belongs to a different row, then
                    // records this one, notifies the listener if one is set and closes the
                    // fragment.
                    if (checked != null && checked.getId() != radioButton.getId()) {
                        checked.setChecked(false);
                    }

                    checked = radioButton;
                    radioButton.setChecked(true);
                    if (callBack != null)
                        callBack.onInnerColorSeleced(color);
                    dimiss();
                }
            });

            return view;
        }

    }

    public List<InnerColorBean> getColors() {
        return colors;
    }

    public void setColors(List<InnerColorBean> colors) {
        this.colors = colors;
    }

    public interface InnerColorSelectListener {

        void onInnerColorSeleced(InnerColorBean cInnerColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to MobclickAgent under the class name in onResume and
        // onPause, so each visible period is timed as one page.
        MobclickAgent.onPageStart(CarOrderInnerColorFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CarOrderInnerColorFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
        // Records the order ID given to setOrder; it stays null if setOrder was never called.
        mPageBean.setOrderId(orderId);
    }
}

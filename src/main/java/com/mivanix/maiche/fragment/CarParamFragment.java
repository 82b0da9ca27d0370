/*
 * Shows one car's parameter list in a ListView. On view creation it fills the adapter from a
 * cached copy, then requests fresh data by GET. A successful reply replaces the list, updates the
 * adapter and rewrites the same cache entry. The request callbacks drive a progress bar from 20 to
 * 100. onResume and onPause report the fragment's start and end to statistics.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.adapter.ParamAdapter;
import com.mivanix.maiche.bean.CarParaBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The no-argument constructor leaves mContext null until the view is created, when it falls back
 * to the host activity; the adapter and error toast use it.
 */
@SuppressLint(value = {"ValidFragment"})
public class CarParamFragment extends BaseMaiCheFragment {
    private View containerView;
    public Context mContext;
    private String carId;
    ParamAdapter adapter;
    private ListView lvParams;
    private ImageView cancelBtn;

    ArrayList<CarParaBean> carParaBeanList;
    private ProgressBar pbTitle;

    public CarParamFragment() {
        super();
    }

    public CarParamFragment(Context context) {
        mContext = context;
    }

    @Override
    public void setPageInfo() {

    }


    public void setCarId(String carId) {
        this.carId = carId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // carId is saved so a fragment recreated through the no-argument constructor, where
        // setCarId is never called, can restore it in onCreateView.
        outState.putString("carId", carId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        // A value given through setCarId takes priority; the saved state is read only when carId
        // is still null.
        if (carId == null && savedInstanceState != null) {
            carId = savedInstanceState.getString("carId");
        }
        containerView = inflater.inflate(R.layout.co_carparam, container, false);
        // initView must run before both loaders because each of them pushes data into the adapter
        // it creates. The cached list is shown first and the remote reply then overwrites it.
        initView();
        loadLoacalData();
        loadRemoveData();
        return containerView;
    }

    private void initView() {
        lvParams = (ListView) containerView.findViewById(R.id.lv_params_list);
        pbTitle = (ProgressBar) containerView.findViewById(R.id.pbTitle);
        cancelBtn = (ImageView) containerView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Tool.isFastDoubleClick reports as too close together return early, so
                // dimiss is not reached twice.
                if (Tool.isFastDoubleClick())return;
                dimiss();
            }
        });
        adapter = new ParamAdapter(mContext);
        lvParams.setAdapter(adapter);
    }

    private void loadLoacalData() {
        // The cache key is the request URL plus carId, the same pair onSuccess writes. When
        // nothing is cached the result is null and the adapter stays empty until the reply
        // arrives.
        carParaBeanList = (ArrayList<CarParaBean>) CacheUtil.getCache(MaiCheApplication.mApp, new String[]{URLs.GETCARPARLIST_URL, carId}, ArrayList.class);
        if (null != carParaBeanList) {
            adapter.setList(carParaBeanList);
        }
    }


    private void loadRemoveData() {
        RESTHttp<CarParaBean[]> http = new RESTHttp<CarParaBean[]>(getMaiCheActivity(), loadRemoveDataCallBack, CarParaBean[].class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The car id and the client version code are sent as query parameters of the GET request.
        params.put("carId", carId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GETCARPARLIST_URL, params, RESTHttp.HttpMethod.GET, false);
    }


    private RESTCallBack<CarParaBean[]> loadRemoveDataCallBack = new RESTCallBack<CarParaBean[]>() {
        @Override
        public void onSuccess(CarParaBean[] responseInfo) {
            // A null reply keeps whatever the cache showed, but the progress bar is still hidden
            // below.
            if (null != responseInfo) {
                try {
                    // The array is copied into a new ArrayList for caching. Any exception while
                    // updating the adapter or cache is printed and swallowed, so the progress bar
                    // still gets hidden.
                    carParaBeanList = new ArrayList<CarParaBean>();
                    carParaBeanList.addAll(Arrays.asList(responseInfo));
                    adapter.setList(Arrays.asList(responseInfo));
                    CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs.GETCARPARLIST_URL, carId}, carParaBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoveDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20..100, above the 20 set in onStart. For example, 512
            // of 1024 bytes gives 512*80/1024 + 20 = 60. The product is computed in long before
            // the cast.
            int progress = (int) (current * 80 / total) + 20;
            pbTitle.setProgress(progress);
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
            // mContext is either the constructor's context or, by now, the host activity.
            PopupUtil.showToast(mContext, errorMsg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarParamFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarParamFragment.class.getName());
    }
}

/*
 * Lets the user pick a car series in two steps: a master-brand list, then a series panel for the
 * tapped master brand. Both lists are first filled from CacheUtil entries keyed by request URL and
 * cityId, plus masterBrandId for series, then refreshed over RESTHttp. Each successful response is
 * written back to the cache before it is shown. Series are grouped under brands ordered by numeric
 * country ID, with series ordered by spelling under a Chinese collator. Tapping a series opens
 * Nov11_NewCarDetailActivity for a result, and a RESULT_OK from it closes this screen with
 * RESULT_OK as well.
 */
package com.mivanix.maiche.nov11;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.activity.SubscribeFinishEvent;
import com.mivanix.maiche.adapter.MasterBrandistAdapter_o;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 选择车型
 */
public class Nov11_ChooseCar extends BaseFragmentActivity implements View.OnClickListener, SubscribeFinishEvent {

    // 车标列表Adapter
    private MasterBrandistAdapter_o brandistAdapter;

    // 车系列表Adapter
    private Nov11_CarSeriesAdapter seriesAdapter;

    // 车标Listview
    private ListView lvBrand;

    // 车系列表Listview
    private PinnedPullToRefreshListView lvSeries;

    /**
     * Shared loader from BitmapHelp for series pictures, set up in onCreate with empty_pic_1 as
     * both the loading and the failure placeholder.
     */
    private BitmapUtils bitmapUtils;
    /**
     * A separate loader used only for the master-brand logo in the series panel header, with
     * brandlogo as its placeholder.
     */
    private BitmapUtils bitmapUtilsBrand;
    private ImageButton imbtn_CloseCarSeries;
    //加载车系http
    private RESTHttp<BrandAndSerialResponseBean> serialHttp;
    private Button cancelBtn;
    /**
     * Read once in onCreate and used in every request and every cache key, so a change of city
     * gives separate cache entries.
     */
    private String cityId;
    private RelativeLayout brandInfo;
    private View layout_carseries;
    private ImageView img_brandLogo;
    private ProgressBar pbTitle;
    /**
     * Id of the master brand last tapped, null until the first tap; it keys the series cache and
     * decides whether a series response is still wanted.
     */
    private String masterBrandId;
    private View layout_brand;
    /**
     * Request code for the detail screen, checked again in onActivityResult.
     */
    private static final int REQUEST_CHOOSECAR = 110;
    private TextView  txt_brandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nov11_activity_choosecar);
        // Registered here and unregistered in onDestroy, so the activity leaves the default bus
        // when it is destroyed.
        EventBus.getDefault().register(this);
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.empty_pic_1);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.empty_pic_1);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);

        // Built on BitmapHelp's cache directory but configured separately, so the brand logo
        // placeholder does not change the shared loader's settings.
        bitmapUtilsBrand = new BitmapUtils(getApplicationContext(), BitmapHelp.getCacheDir(this));
        bitmapUtilsBrand.configDefaultLoadingImage(R.drawable.brandlogo);
        bitmapUtilsBrand.configDefaultLoadFailedImage(R.drawable.brandlogo);
        bitmapUtilsBrand.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        brandistAdapter = new MasterBrandistAdapter_o(this);
        // Must be read before the cache loads and the request below, because all of them put
        // cityId in their key or parameters.
        cityId = PreferenceTool.get("CITY_ID");
        initViews();
        // Cached lists are shown before the network request starts, so the screen has data while
        // the request is in flight.
        loadMBrandCacheData();
        // No master brand has been tapped yet, so this lookup uses a null masterBrandId as the
        // third key element.
        loadBrandAndSerialCacheData();

        // 车类型列表数据
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();

        //车系列表adapter
        seriesAdapter = new Nov11_CarSeriesAdapter(getLayoutInflater(), map, bitmapUtils);
        lvSeries.setAdapter(seriesAdapter);
        // 调用http请求列表数据
        loadRemoteBranData();
    }

    /**
     * 先加载缓存中的主品牌数据
     */
    private void loadMBrandCacheData() {
        // 缓存参数
        String[] params = {"http://api.autobuy.example/User/Util/GetMasterList4OnePrice", cityId};
        // new MasterBean[0].getClass() yields the MasterBean[] array class, so the cache returns a
        // typed array; a null result leaves the brand list unchanged.
        MasterBean[] beans = CacheUtil.getCache(this, params, new MasterBean[0].getClass());
        if (beans != null) {
            resolveMBrandData(beans);
        }
    }

    /**
     * 先加载缓存中的车系数据
     */
    private void loadBrandAndSerialCacheData() {
        // 缓存参数
        String[] params = {"http://api.autobuy.example/User/Util/GetBrandAndSerialList4OnePrice", cityId, masterBrandId};
        // Because masterBrandId is part of the key, each master brand has its own cached series
        // response.
        BrandAndSerialResponseBean bean = CacheUtil.getCache(this, params, BrandAndSerialResponseBean.class);
        if (bean != null) {
            resolveSeriesData(bean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**友盟统计页面**/
        MobclickAgent.onPageStart(getClass().getName());
        // Page timing starts here under the class name and ends under the same name in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**友盟统计页面**/
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the bus drops this activity before teardown
        // continues.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        lvBrand = (ListView) findViewById(R.id.lv_brand);
        // brandistAdapter is created in onCreate before initViews runs, so it exists when it is
        // attached here.
        lvBrand.setAdapter(brandistAdapter);

        layout_carseries = findViewById(R.id.layout_carseries);

        imbtn_CloseCarSeries = (ImageButton) findViewById(R.id.imbtn_Close);
        imbtn_CloseCarSeries.setOnClickListener(this);
        // The close button is what returns from the series panel to the brand list, handled in
        // onClick.
        imbtn_CloseCarSeries.setVisibility(View.VISIBLE);
        img_brandLogo = (ImageView) findViewById(R.id.img_brandLogo);
        txt_brandName = (TextView) findViewById(R.id.txt_brandName);
        layout_brand = findViewById(R.id.layout_brand);
        brandInfo = (RelativeLayout) findViewById(R.id.brandInfo);

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);

        // Progress runs from 0 to 100; the callbacks set 20 on start and fill the other 80 from
        // download progress.
        pbTitle.setMax(100);

        lvSeries = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list);
        // Inflating with lvSeries as parent but attachToRoot false gives the header layout params
        // without adding it to the list.
        lvSeries.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.component_series_pinner, lvSeries, false));

        lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View itemView, int arg2, long arg3) {

                final MasterBean brand = (MasterBean) arg0.getAdapter().getItem(arg2);
                txt_brandName.setText(brand.getMBrandName());
                // Stored before the cache lookup and the request below, which both read this
                // field; seriesCallBack later compares each response's brand with it.
                masterBrandId = brand.getMBrandId();
                bitmapUtilsBrand.display(img_brandLogo, brand.getLogo(), new FadeInBitmapLoadCallBack());
                loadBrandAndSerialCacheData();
                loadRemoveSeriesData(masterBrandId);
                // Swaps the brand list for the series panel; the close button in onClick swaps
                // them back.
                layout_carseries.setVisibility(View.VISIBLE);
                layout_brand.setVisibility(View.GONE);
            }
        });
        lvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The position is shifted down by one before lookup, so list position 1 reads
                // adapter item 0.
                CarSeriesBean bean = seriesAdapter.getItemAtPosition(arg2 - 1);
                Intent intent = new Intent(Nov11_ChooseCar.this, Nov11_NewCarDetailActivity.class);
                intent.putExtra("serialId", bean.getSerialID());
                intent.putExtra("serialName", bean.getSerialName());
                intent.putExtra("serialPhoto", bean.getSerialPhoto());
                // fromChooseCar marks launches from this screen; Nov11_RecommendAdapter sends a
                // recommendTag extra instead.
                intent.putExtra("fromChooseCar", true);

                startActivityForResult(intent, REQUEST_CHOOSECAR);


            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, including a cancel from the detail screen, leaves this
        // screen open on the series panel.
        if(requestCode == REQUEST_CHOOSECAR && resultCode == RESULT_OK){
            // Passes the success on to whoever started this screen before closing it.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void resolveMBrandData(MasterBean[] beans) {

        List<MasterBean> data = new ArrayList<MasterBean>();

        // Copies into a new list, so sorting leaves the array that was cached or passed in
        // untouched.
        for (int i = 0; i < beans.length; i++) {
            data.add(beans[i]);
        }

        // 主品牌排序
        Collections.sort(data, new Comparator<MasterBean>() {
            @Override
            public int compare(MasterBean lhs, MasterBean rhs) {
                // Sorted by the English brand name using a collator for the China locale.
                return Collator.getInstance(java.util.Locale.CHINA).compare(lhs.getMBrandEname(), rhs.getMBrandEname());
            }
        });

        //主品牌适配器
        brandistAdapter.setList(data);

    }

    /**
     * 远程主品牌http
     */
    private RESTCallBack<MasterBean[]> loadRemoteBrandDataCallBack = new RESTCallBack<MasterBean[]>() {

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Toast.makeText(Nov11_ChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            // A null or empty array neither overwrites the cache nor replaces the list, so brands
            // loaded from cache stay on screen.
            if (responseInfo != null && responseInfo.length > 0) {
                //缓存项目
                String[] params = {"http://api.autobuy.example/User/Util/GetMasterList4OnePrice", cityId};
                // Written under the same key that loadMBrandCacheData reads, so the next launch
                // starts from this response.
                CacheUtil.newCache(Nov11_ChooseCar.this, params, responseInfo);
                resolveMBrandData(responseInfo);
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Only logged; the list keeps whatever it showed before.
            Logger.e("loadRemoteBrandDataCallBack", msg);
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            // With count 1000 and current 500, 500 * 80 / 1000 is 40, plus 20 gives 60; the bar
            // reaches 100 when current equals count.
            int p = (int) (current * 80 / count) + 20;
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
    };

    private void loadRemoteBranData() {
        // The array class from new MasterBean[0].getClass() tells RESTHttp to parse the response
        // as MasterBean[].
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(this, loadRemoteBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        values.put("clientVer", Tool.getVersionCode());
        // Same URL as the master-brand cache key, with cityId and clientVer as parameters.
        http.doSend("http://api.autobuy.example/User/Util/GetMasterList4OnePrice", values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 转换车系数据
     */
    private void resolveSeriesData(BrandAndSerialResponseBean bean) {

        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();
        CarSeriesBean[] list = bean.getSerialList();
        BrandBean[] brandList = bean.getBrandList();
        BrandBean brand;
        List<BrandBean> keyList = new ArrayList<BrandBean>();

        if (list != null) {
            for (CarSeriesBean carSeriesBean : list) {
                String brandID = carSeriesBean.getBrandID();
                brand = null;
                // Linear search of brandList for the series' BrandID; on a match the brand name is
                // copied onto the series and becomes its group key, otherwise brand stays null.
                for (BrandBean bb : brandList) {
                    if (bb.getBrandID().equals(brandID)) {
                        carSeriesBean.setBrandName(bb.getBrandName());
                        brand = bb;
                        break;
                    }
                }
                // Groups by brand name, not ID; the first series seen under a name adds its brand,
                // possibly null, to keyList once, and later series with that name join the same
                // list.
                if (!map.containsKey(carSeriesBean.getBrandName())) {
                    List<CarSeriesBean> datas = new ArrayList<CarSeriesBean>();
                    map.put(carSeriesBean.getBrandName(), datas);
                    keyList.add(brand);
                }
                map.get(carSeriesBean.getBrandName()).add(carSeriesBean);
            }
        }
        // 车品牌排序
        Collections.sort(keyList, new Comparator<BrandBean>() {

            @Override
            public int compare(BrandBean b1, BrandBean b2) {
                int result = 0;
                if (b1 != null && b2 != null) {
                    // Country IDs are compared as integers: c1 = 1 and c2 = 3 give -2, so country
                    // 1 sorts first; a null brand on either side compares as equal.
                    int c1 = Integer.parseInt(b1.getCountryID());
                    int c2 = Integer.parseInt(b2.getCountryID());
                    result = c1 - c2;
                }
                return result;
            }
        });

        // 车系列表排序
        Map<String, List<CarSeriesBean>> map2 = new LinkedHashMap<String, List<CarSeriesBean>>();
        for (BrandBean bb : keyList) {
            // Null entries come from series whose BrandID matched no brand, so those series are
            // left out of the list.
            if (bb == null) {
                continue;
            }
            // Never null here: a matched brand was added to keyList in the same step that put a
            // list under its name.
            List<CarSeriesBean> data = map.get(bb.getBrandName());
            // Series within one brand are ordered by their spelling under the China-locale
            // collator.
            Collections.sort(data, new Comparator<CarSeriesBean>() {

                @Override
                public int compare(CarSeriesBean b1, CarSeriesBean b2) {
                    int result = Collator.getInstance(java.util.Locale.CHINA).compare(b1
                            .getSerialSpell(), b2.getSerialSpell());
                    return result;
                }
            });
            // map2 keeps insertion order, so the adapter receives brand groups in the sorted
            // country order.
            map2.put(bb.getBrandName(), data);
        }

        //设置车系适配器数据
        if (seriesAdapter == null) {
            seriesAdapter = new Nov11_CarSeriesAdapter(getLayoutInflater(), map2, bitmapUtils);
        } else {
            seriesAdapter.setData(map2);
        }
        lvSeries.setAdapter(seriesAdapter);

    }

    /**
     * 加载车系数据
     * http请求
     */

    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Toast.makeText(Nov11_ChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            // Unlike the master-brand callback, any non-null response is cached and shown, even
            // one with no series.
            if (responseInfo != null) {
                //缓存项目
                String[] params = {"http://api.autobuy.example/User/Util/GetBrandAndSerialList4OnePrice", cityId, masterBrandId};
                CacheUtil.newCache(Nov11_ChooseCar.this, params, responseInfo);
                resolveSeriesData(responseInfo);
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            int p = (int) (current * 80 / count) + 20;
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
    };

    /**
     * 车系列表加载函数
     */
    private void loadRemoveSeriesData(String masterBrandId) {
        // Each request gets a fresh wrapper callback bound to the brand id it asked for;
        // serialHttp only holds the latest request.
        serialHttp = new RESTHttp<BrandAndSerialResponseBean>(this, seriesCallBack(masterBrandId), BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        // The tapped master brand's id is sent as brandId.
        values.put("brandId", masterBrandId);
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend("http://api.autobuy.example/User/Util/GetBrandAndSerialList4OnePrice", values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Passes results on to loadRemoteSerialDataCallBack, and a series list only while its brand is still selected.
     */
    private RESTCallBack<BrandAndSerialResponseBean> seriesCallBack(final String brandId) {
        return new RESTCallBack<BrandAndSerialResponseBean>() {

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                loadRemoteSerialDataCallBack.onResultError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(BrandAndSerialResponseBean responseInfo) {
                // TextUtils.equals treats two nulls as equal. If the user taps brand A and then
                // brand B, A's response arrives while masterBrandId is B, so it is dropped instead
                // of being cached under B's key and shown.
                if (TextUtils.equals(brandId, masterBrandId)) {
                    loadRemoteSerialDataCallBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                loadRemoteSerialDataCallBack.onFailure(error, msg);
            }

            @Override
            public void onLoading(long count, long current, boolean isUploading) {
                loadRemoteSerialDataCallBack.onLoading(count, current, isUploading);
            }

            @Override
            public void onStart() {
                loadRemoteSerialDataCallBack.onStart();
            }

            @Override
            public void onStopped() {
                loadRemoteSerialDataCallBack.onStopped();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Closes only when Tool.isFastDoubleClick returns false, so a rapid repeat tap is
                // ignored.
                if (!Tool.isFastDoubleClick()) finish();
                break;
            case R.id.imbtn_Close:
                if (!Tool.isFastDoubleClick()){
                    // Returns to the brand list; the series adapter keeps its data until the next
                    // brand is loaded.
                    layout_carseries.setVisibility(View.GONE);
                    layout_brand.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}

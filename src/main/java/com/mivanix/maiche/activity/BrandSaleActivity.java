/*
 * Shows a list of brand sales contacts (name, icon, phone) and lets the user call a number from a
 * row. On creation, loadLocalData reads a cached JSON response and compares its LastUpdateTime
 * with a timestamp held in the config store. A match renders the cache; otherwise loadRemoteData
 * issues a GET, and its callback caches the fresh response under the same key before rendering it.
 * Both paths go through resolveDataByGetBrandSale, which turns the BrandList array into beans, and
 * setDateToUI, which builds the adapter on first use.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.BrandSaleItemBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class BrandSaleActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {


    /**
     * Marked as a click event source, so taps reach onClick below, where this button's id closes
     * the screen.
     */
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;
    private ListView lv_brandSale;
    /**
     * Created on the first successful render and reused afterwards; null means no list has been
     * shown yet.
     */
    private CommonAdapter<BrandSaleItemBean> commonAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_sale);

        loadLocalData();


    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cancel button is handled here; other
        // ids are ignored.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPageInfo() {

    }


    private void loadLocalData() {
        // The cache is keyed by both the service URL and the current city id, so each city keeps
        // its own copy; the success callback rebuilds the same two-part key so writes and reads
        // match.
        String[] key = new String[]{URLs.GET_BRAND_SERVICE_URL, PreferenceTool.get("CITY_ID")};


        try {
            String str = CacheUtil.getCache(MaiCheApplication.mApp, key,
                    String.class);

            if (str != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {

                    String LastUpdateTime = jsonObject.optString("LastUpdateTime");

                    String keyConfigStar = "BrandService_LastUpdateTime";
                    // Local timestamp read from the config store through the order config DAO,
                    // compared below against the cached body's own LastUpdateTime.
                    String LoacllastUpdateTime = ConfigUtil.getConfig(MaiCheApplication.mApp, keyConfigStar, OrderImpl.getInstance(BrandSaleActivity.this).getConfigDao());

                    // The cached copy is shown only when both timestamps are present and equal. A
                    // missing stored timestamp or a mismatch triggers a fresh fetch. A cached body
                    // without LastUpdateTime while a stored timestamp exists also triggers a fresh
                    // fetch.
                    if (!TextUtils.isEmpty(LoacllastUpdateTime)) {

                        if (!TextUtils.isEmpty(LastUpdateTime)) {
                            if (!LoacllastUpdateTime.equals(LastUpdateTime)) {
                                // Deleting the stale copy first means the next visit finds no
                                // cache and goes to the network, even if this request fails.
                                CacheUtil.deleteCache(MaiCheApplication.mApp, key, String.class);
                                loadRemoteData();
                            } else {

                                List<BrandSaleItemBean> brandSaleItemBeanList = resolveDataByGetBrandSale(jsonObject);
                                setDateToUI(brandSaleItemBeanList);


                            }
                        } else {
                            loadRemoteData();
                        }


                    } else {
                        loadRemoteData();
                    }
                }
            } else {
                loadRemoteData();

            }


        } catch (Exception e) {
            // Any exception from the cache lookup is only logged, and the list stays empty.
            e.printStackTrace();
        }

    }


    private void loadRemoteData() {
        // The parsed JSON response is delivered to loadRemoteBrandSaleCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
                this, loadRemoteBrandSaleCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cityId", PreferenceTool.get("CITY_ID"));
        // The client version code is sent alongside the city id as query parameters of the GET.
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_BRAND_SERVICE_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Only a non-null success response is used; onFailure and onResultError do nothing, so a
     * failed request leaves the screen as it was.
     */
    private RESTCallBack<JSONObject> loadRemoteBrandSaleCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {

            if (responseInfo != null) {
                String[] key = new String[]{URLs.GET_BRAND_SERVICE_URL, PreferenceTool.get("CITY_ID")};

                // The raw response text is stored, which is what loadLocalData later parses and
                // checks for LastUpdateTime.
                CacheUtil.newCache(MaiCheApplication.mApp, key, responseInfo.toString());
                List<BrandSaleItemBean> brandSaleItemBeanList = resolveDataByGetBrandSale(responseInfo);
                setDateToUI(brandSaleItemBeanList);
            }


        }

        @Override
        public void onFailure(Exception error, String msg) {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }
    };

    // 解析品牌列表数据
    public List<BrandSaleItemBean> resolveDataByGetBrandSale(
            JSONObject jsonObject) {
        // Returns null when the input is null, when BrandList is missing or not an array
        // (getJSONArray throws and the error is logged), or when any element is not an object; an
        // empty array yields an empty list. For example, a BrandList of two objects where the
        // second lacks BrandPhone gives two beans, the second with phone "".
        if (jsonObject == null) {
            return null;
        }
        JSONArray BrandList = null;
        try {
            BrandList = jsonObject.getJSONArray("BrandList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BrandList != null) {

            List<BrandSaleItemBean> list = new ArrayList<>();
            for (int i = 0; i < BrandList.length(); ++i) {


                JSONObject BrandItem = null;
                try {
                    BrandItem = BrandList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // One unreadable entry makes the whole result null rather than skipping that
                // entry, so setDateToUI then shows nothing.
                if (BrandItem == null)
                    return null;

                String BrandName = BrandItem.optString("BrandName", "");
                String BrandIcon = BrandItem.optString("BrandIcon", "");
                String BrandPhone = BrandItem.optString("BrandPhone", "");

                BrandSaleItemBean brandSaleItemBean = new BrandSaleItemBean();
                brandSaleItemBean.setBrandName(BrandName);
                brandSaleItemBean.setBrandIcon(BrandIcon);
                brandSaleItemBean.setBrandPhone(BrandPhone);

                list.add(brandSaleItemBean);

            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * A null list is ignored, which covers every null result from the parser.
     */
    private void setDateToUI(final List<BrandSaleItemBean> brandSaleItemBeanList) {
        if (brandSaleItemBeanList != null) {
            if (commonAdapter == null) {
                // Each row fills the logo, the name and a phone line with a fixed label prefix,
                // and wires the call icon.
                commonAdapter = new CommonAdapter<BrandSaleItemBean>(BrandSaleActivity.this, brandSaleItemBeanList, R.layout.layout_brandsale_item) {
                    @Override
                    public void convert(CommonViewHolder holder, final BrandSaleItemBean brandSaleItemBean, int position) {


                        holder.setImageURI(R.id.img_brandsale_item_logo, brandSaleItemBean.getBrandIcon());
                        holder.setText(R.id.tv_brandsale_item_name, brandSaleItemBean.getBrandName());
                        holder.setText(R.id.tv_brandsale_item_phone, "电话：" + brandSaleItemBean.getBrandPhone());


                        holder.setOnClickListener(R.id.img_brandsale_item_callphone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tap is recorded as an analytics click event before any call
                                // is placed, so it is counted even for rows with no phone.
                                StatisticalCollection.onEvent(
                                        BrandSaleActivity.this, "UseCar-Brand-click-List", null,
                                        CalnenixDC.WTEventType.Click,
                                        "BrandSaleActivity");

                                // An empty phone string, which the parser uses for a missing
                                // BrandPhone, skips the call.
                                if (!TextUtils.isEmpty(brandSaleItemBean.getBrandPhone())) {
                                    Tool.postCall(BrandSaleActivity.this, brandSaleItemBean.getBrandPhone(), false);
                                }
                            }
                        });


                    }
                };

                lv_brandSale.setAdapter(commonAdapter);
            } else {

                // Later renders reuse the existing adapter and only ask it to redraw.
                commonAdapter.notifyDataSetChanged();
            }


        }
    }

}

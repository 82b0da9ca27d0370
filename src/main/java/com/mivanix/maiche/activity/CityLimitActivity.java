/*
 * Shows the cities where the chosen car model is sold, marks those whose sales cannot be
 * registered in the chosen plate city, and returns the user's pick. onCreate reads the intent
 * extras, shows a progress dialog and requests the sale rules for the car and plate city. The
 * callback keeps only cities that also appear in the local city list, in that list's order, and
 * binds them to the adapter. Tapping a restricted city (IsCard "0") offers to switch the plate
 * city in CityPageActivity. Tapping any other city posts the new buy and plate cities on EventBus
 * when they differ from the current ones, then closes the page.
 */
package com.mivanix.maiche.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 区域限制规则页面（城市）
 */
public class CityLimitActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 当前页面的城市ID
    private String currCityId;
    // 当前页面城市对应的上牌城市ID
    private String currPlateCityId;
    // 当前选中的城市ID
    private String buyCityId;
    // 当前选中的城市对应的上牌城市ID
    private String buyPlateCityId;
    // 当前选中的上牌城市名称
    private String buyPlateCityName;
    // 当前选中的车型ID
    private String buyCarId;
    // 当前选中的车型名称
    private String buySerialName;

    /**
     * Shown in onCreate before the request starts and dismissed in the callback's onStopped.
     */
    private Dialog loadingDialog;
    private LayoutInflater layoutInflater;

    /**
     * Rebuilt on each successful response and shared by reference with the adapter, so it holds
     * the rows exactly as displayed.
     */
    private List<SaleLimitRuleBean> list;
    /**
     * Server rules keyed by CityId. A repeated CityId replaces the earlier entry, so each city
     * appears at most once in the list.
     */
    private Map<String, SaleLimitRuleBean> cityRespMap;

    private View tip_layout;
    private TextView tip_textView;
    private ListView city_ListView;
    private CityListAdapter cityListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_limit);
        list = new ArrayList<SaleLimitRuleBean>();
        initView();

        // The extras must be read before loadGetCarLicenseLimitRuleData, because the request uses
        // buyCarId and buyPlateCityId. A missing extra leaves its field null.
        currCityId = getIntent().getStringExtra("currCityId");
        currPlateCityId = getIntent().getStringExtra("currPlateCityId");
        buyCityId = getIntent().getStringExtra("buyCityId");
        buyPlateCityId = getIntent().getStringExtra("buyPlateCityId");
        buyPlateCityName = getIntent().getStringExtra("buyPlateCityName");
        buyCarId = getIntent().getStringExtra("buyCarId");
        buySerialName = getIntent().getStringExtra("buySerialName");

        loadingDialog = PopupUtil.createProgressDialog(this, "请稍候...", true);
        PopupUtil.showDialog(this, loadingDialog);
        // The request is sent only after every extra is in place; the list stays empty until
        // onSuccess fills it.
        loadGetCarLicenseLimitRuleData();
    }

    private void initView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // 两个上牌不一致提示语
        tip_layout = findViewById(R.id.tip_layout);
        tip_textView = (TextView) findViewById(R.id.tip_textView);
        city_ListView = (ListView) findViewById(R.id.city_listview);
        city_ListView.setOnItemClickListener(this);
    }

    /**
     * 请求上牌区域限制数据
     */
    private void loadGetCarLicenseLimitRuleData() {
        // The response body is parsed as a JSONArray and passed to
        // loadGetCarSaleLimitRuleCallBack.
        RESTHttp<JSONArray> serialHttp = new RESTHttp<JSONArray>(this, loadGetCarSaleLimitRuleCallBack, JSONArray.class);
        // LinkedHashMap keeps the query parameters in the order they are put.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("CarId", buyCarId);
        values.put("CityId", buyPlateCityId);
        values.put("ClientVer", Tool.getVersionCode());
        serialHttp.doSend(URLs.GetCarSaleLimitRule_URL, values, RESTHttp.HttpMethod.GET, false);
    }



    private RESTCallBack<JSONArray> loadGetCarSaleLimitRuleCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray responseInfo) {
            // A null response leaves the list, the tip and the adapter untouched, but onStopped
            // still dismisses the dialog.
            if (responseInfo != null) {

                list = new ArrayList<SaleLimitRuleBean>();
                // This flag turns true if any kept city is restricted, and it decides whether the
                // tip banner appears.
                boolean isLimit = false;

                cityRespMap = new HashMap<String, SaleLimitRuleBean>();
                try {
                    for (int i = 0; i < responseInfo.length(); i++) {
                        JSONObject json = responseInfo.getJSONObject(i);
                        String cityId = json.optString("CityId");
                        String isCard = json.optString("IsCard");
                        SaleLimitRuleBean bean = new SaleLimitRuleBean();
                        bean.cityId = cityId;
                        bean.isCard = isCard;
                        cityRespMap.put(cityId, bean);
                    }

                    // The local city list sets the order and supplies the display names. Server
                    // cities missing from it are dropped. Example: the response has A, B and C and
                    // the local list is C, D, A, so the list becomes C, A.
                    CityLocationImpl impl = CityLocationImpl.getInstance(getApplicationContext());
                    List<CityBean> cityList = impl.getCityList();

                    for (int i = 0; i < cityList.size(); i++) {
                        CityBean cityBean = cityList.get(i);
                        if (cityRespMap.containsKey(cityBean.getCityId())) {
                            SaleLimitRuleBean bean = cityRespMap.get(cityBean.getCityId());
                            bean.cityName = cityBean.getCityName();
                            list.add(bean);
                            // An IsCard of "0" marks a city whose sales cannot be registered in
                            // the chosen plate city, as the tip text states.
                            if ("0".equals(bean.isCard)) {
                                isLimit = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("CityLimitActivity", "@@ dataList=" + list);

                if (isLimit) {
                    // The banner's wording refers to the dashed-border style that getView gives
                    // restricted rows.
                    String tip = "由于厂家销售区域限制，在虚线框城市销售的" + buySerialName + "不能在" + buyPlateCityName + "上牌。" +
                            "如需在这些城市购买，请点选后按提示更换上牌城市。";
                    tip_textView.setText(tip);
                    tip_layout.setVisibility(View.VISIBLE);
                } else {
                    tip_layout.setVisibility(View.GONE);
                }

                // A new adapter is built for each response and given the freshly built list.
                cityListAdapter = new CityListAdapter(CityLimitActivity.this, list);
                city_ListView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
                city_ListView.setOnItemClickListener(CityLimitActivity.this);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadGetCarSaleLimitRuleCallBack.onFailure", msg);
            // A transport failure shows msg only as a toast and keeps the page open.
            PopupUtil.showToast(CityLimitActivity.this, msg);
        }

        @Override
        public void onStopped() {
            // The dialog is dismissed here rather than in each outcome, so one place covers
            // success, failure and result errors.
            PopupUtil.dismissDialog(CityLimitActivity.this, loadingDialog);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadGetCarSaleLimitRuleCallBack.onResultError", errorMsg);
            // A server-reported error is shown in an alert with a single button.
            PopupUtil.createAlertDialog(CityLimitActivity.this, "", errorMsg, "好");
        }
    };

    /**
     * cityId and isCard come from the server entry, and cityName from the matching local CityBean.
     */
    class SaleLimitRuleBean {
        String cityId;
        String cityName;
        String isCard;
    }

    private class CityListAdapter extends BaseAdapter {

        private List<SaleLimitRuleBean> cityList;
        private Context mContext;

        public CityListAdapter(Context context, List<SaleLimitRuleBean> cityList) {
            mContext = context;
            this.cityList = cityList;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public SaleLimitRuleBean getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // The inflater is fetched from the activity on every call and kept in the activity
            // field.
            layoutInflater = LayoutInflater.from(CityLimitActivity.this);
            if (convertView == null) {
                // The row is inflated with no parent, and its views are cached in the tag for
                // reuse.
                convertView = layoutInflater.inflate(R.layout.item_citypage_second, null);
                holder.cityTv = (TextView) convertView.findViewById(R.id.citypage_second_tv);
                holder.cityCheckImg = (ImageView) convertView.findViewById(R.id.citypage_second_img);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is reset on every bind, because a recycled row may arrive in any state.
            holder.line.setVisibility(View.VISIBLE);
            SaleLimitRuleBean bean = cityList.get(position);
            holder.cityTv.setText(bean.cityName);

            // The check mark shows only on the row whose id matches buyCityId. bean.cityId comes
            // from optString, so it is not null here.
            if (bean.cityId.equals(buyCityId)) {
                holder.cityCheckImg.setVisibility(View.VISIBLE);
            } else {
                holder.cityCheckImg.setVisibility(View.GONE);
            }

            // Restricted rows get a dashed grey border and grey text. The else branch undoes this
            // for recycled rows.
            if ("0".equals(bean.isCard)) {
                holder.cityTv.setBackgroundResource(R.drawable.dash_grey_shape);
                holder.cityTv.setTextColor(mContext.getResources().getColor(R.color.gray_c5d0e5));
            } else {
                // Resource id 0 removes the background, clearing a dashed border left by a
                // restricted row that used this view before.
                holder.cityTv.setBackgroundResource(0);
                holder.cityTv.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView cityTv;
        ImageView cityCheckImg;
        View line;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Rows exist only after onSuccess has created the adapter, so a click always finds
        // cityListAdapter set.
        final SaleLimitRuleBean bean = cityListAdapter.getItem(position);
        if ("0".equals(bean.isCard)) {

            // Unlike the banner, this text names the tapped city as the place where the car would
            // be bought.
            String tip = "由于厂家销售区域限制，在" + bean.cityName + "销售的" + buySerialName + "不能在" + buyPlateCityName + "上牌。" +
                    "如需在" + bean.cityName + "购买，请更换上牌城市！";

            PopupUtil.createConfirmDialog(CityLimitActivity.this, "提示", tip,
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    "立即更换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The tapped city is passed as the new buy city, and the current plate
                            // city as checkCityId, with type 1 and the isFromCityLimit flag.
                            // finish then removes this page, so Back does not return to it.
                            Intent intent = new Intent(CityLimitActivity.this, CityPageActivity.class);
                            intent.putExtra("currCityId", currCityId);
                            intent.putExtra("currPlateCityId", currPlateCityId);
                            intent.putExtra("buyCityId", bean.cityId);
                            intent.putExtra("buyCityName", bean.cityName);
                            intent.putExtra("buyCarId", buyCarId);
                            intent.putExtra("buySerialName", buySerialName);
                            intent.putExtra("type", 1);
                            intent.putExtra("checkCityId", buyPlateCityId);
                            intent.putExtra("isFromCityLimit", true);
                            startActivity(intent);
                            finish();
                        }
                    });

        } else {

            // An event is posted only when something changes. Example: currCityId "5" and the
            // tapped city "5" with the same plate city means no event, and the page just closes.
            // Tapping city "7" posts an event.
            if (!bean.cityId.equals(currCityId) || !buyPlateCityId.equals(currPlateCityId)) {
                // The array order is buy city id, buy city name, plate city id, plate city name,
                // sent under the tag BuyCityAndPlateCityChange_Event.
                EventBus.getDefault().post(
                        new String[]{bean.cityId, bean.cityName, buyPlateCityId, buyPlateCityName}, "BuyCityAndPlateCityChange_Event");
            }
            // An unrestricted tap closes the page whether or not an event was posted.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_cancel closes the page without posting any event.
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void setPageInfo() {
        // Fills the base class page bean with the city and car this page was opened for.
        this.mPageBean.setCityId(currCityId);
        this.mPageBean.setCarId(buyCarId);
    }
}

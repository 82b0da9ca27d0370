/*
 * Shows a side-by-side parameter comparison of the car models whose ids arrive in the launching
 * intent. onCreate reads the extras, sets up the title and landscape layout, then fills groupsList
 * from the cached group definitions and list from the cached per-car parameters before handing
 * both to carParamPkView. A car added later comes back through onActivityResult and is appended
 * either from cache or after an asynchronous load. groupsList is shared by the initial load and
 * those appends, and is only re-read when it is still empty.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseCommonActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.bean.CarParamsGroupsBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.utils.CarParamsListUtil;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CarParamPkView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

@ViewContainer(useInitingDialog = false, useIoc = true) public class CarParamPkActivity extends BaseCommonActivity {
    @ViewComponent(clickEventSource = true)
    private ImageView back_imageView, btn_cancel;
    private View title;
    private TextView title_textView;

    private CarParamPkView carParamPkView;
    private CarParamsListUtil carParamsListUtil;
    private CarCompareImpl carCompareImpl;

    /**
     * Parameter groups in cache order; each entry's names drive one section of carParamPkView, and
     * one group may carry an extra "获取底价" row.
     */
    private List<CarParamsGroupsBean> groupsList;
    private List<CarParamsBean> list;
    private String cityId, serialShowName;
    private String[] carIds;
    private List<String> carIdList;
    private boolean isSameSeries;

    /**
     * The extras must be read before initViews, which uses carIdList and isSameSeries for the
     * title, and before loadLocalData, which uses cityId and carIdList as the cache keys.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carparampk);
        EventBus.getDefault().register(this);

        carParamsListUtil = new CarParamsListUtil();
        carCompareImpl = CarCompareImpl.getInstance(this);
        cityId = getIntent().getStringExtra("cityId");
        carIds = getIntent().getStringArrayExtra("carIds");
        serialShowName = getIntent().getStringExtra("serialShowName");
        isSameSeries = getIntent().getBooleanExtra("isSameSeries", false);

        carIdList = Arrays.asList(carIds);
        groupsList = new ArrayList<>();

        initViews();

        loadLocalData();

        /* 显示横屏提示框 */
        boolean isFirstPk = PreferenceTool.get("isFirstPk", true);
        if (isFirstPk) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    showLandscapeToast();
                }
            }, 200);
            // The flag is stored and committed straight away rather than inside the delayed
            // runnable, so the landscape hint is scheduled only on the first visit.
            PreferenceTool.put("isFirstPk", false);
            PreferenceTool.commit();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ORIENTATION_UNDEFINED is handled like landscape, so an unknown orientation still gets
        // the full-screen layout without the title bar.
        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            title.setVisibility(View.GONE);
            back_imageView.setVisibility(View.VISIBLE);
            carParamPkView.setLandscape(true);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            title.setVisibility(View.VISIBLE);
            back_imageView.setVisibility(View.GONE);
            carParamPkView.setLandscape(false);
        }
    }

    private void initViews() {
        // Same layout switch as onConfigurationChanged, applied once for the orientation the
        // activity starts in. The title used here is the View field, because the local String
        // title is declared further down.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            title.setVisibility(View.GONE);
            back_imageView.setVisibility(View.VISIBLE);
            carParamPkView.setLandscape(true);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            title.setVisibility(View.VISIBLE);
            back_imageView.setVisibility(View.GONE);
            carParamPkView.setLandscape(false);
        }

        carParamPkView.setSameSeries(isSameSeries);
        String title = "";
        // With three ids the title becomes "车型对比（3）"; with no ids the count and its brackets are
        // left out. Same-series comparisons show the series name instead of a count.
        if (!isSameSeries) {
            title = "车型对比" + (carIdList.size() > 0 ? "（" + carIdList.size() + "）" : "");
        } else {
            title = "参数对比 - " + serialShowName;
        }
        changeTitle(title);
    }

    /**
     * 读取车型参数分组
     */
    private void loadGraoupsData() {
        // Rebuilds groupsList from the JSON array cached under "CarParams_Groups"; an empty cache
        // leaves the list as it is.
        String cacheGroups = PreferenceTool.get("CarParams_Groups");
        if (!TextUtils.isEmpty(cacheGroups)) {
            try {
                JSONArray groupsJSONArray = new JSONArray(cacheGroups);

                // Becomes true once "获取底价" has been inserted, so only the first group that holds a
                // price or savings entry receives it.
                boolean hasAdd = false;
                for (int i = 0; i < groupsJSONArray.length(); i++) {
                    JSONObject groupsJsonObject = groupsJSONArray.optJSONObject(i);
                    String groupsNameStr = groupsJsonObject.optString("GroupsName");
                    String groupsTipsStr = groupsJsonObject.optString("GroupsTips");
                    JSONArray paramNames = groupsJsonObject.optJSONArray("ParamNames");

                    CarParamsGroupsBean bean = new CarParamsGroupsBean();
                    bean.setGroupsName(groupsNameStr);
                    bean.setGroupsTips(groupsTipsStr);

                    String[] paramNamesArray;
                    if (!hasAdd) {
                        boolean hasPrice = false, hasSafe = false;
                        // Checks the group for a name starting with "厂商指导价" or containing "平均节省";
                        // the scan stops at the first savings entry because that entry takes
                        // priority as the insertion point.
                        for (int j = 0; j < paramNames.length(); j++) {
                            if (paramNames.getString(j).startsWith("厂商指导价")) {
                                hasPrice = true;
                            }
                            if (paramNames.getString(j).contains("平均节省")) {
                                hasSafe = true;
                            }
                            if (hasSafe) {
                                break;
                            }
                        }

                        if (!hasPrice && !hasSafe) {
                            paramNamesArray = new String[paramNames.length()];
                            for (int j = 0; j < paramNames.length(); j++) {
                                paramNamesArray[j] = paramNames.getString(j);
                            }
                            bean.setParamNames(paramNamesArray);
                        } else {
                            // One extra slot is reserved for "获取底价". Example: ["厂商指导价", "A", "B"]
                            // has no savings entry, so the result is ["厂商指导价", "获取底价", "A", "B"].
                            // If a savings entry exists, the row goes after it instead.
                            paramNamesArray = new String[paramNames.length() + 1];
                            int index = 0;
                            for (int j = 0; j < paramNames.length(); j++) {
                                paramNamesArray[index] = paramNames.getString(j);
                                if (hasSafe) {
                                    if (paramNamesArray[index].contains("平均节省")) {
                                        index++;
                                        paramNamesArray[index] = "获取底价";
                                        hasAdd = true;
                                    }
                                } else {
                                    if (paramNamesArray[index].startsWith("厂商指导价")) {
                                        index++;
                                        paramNamesArray[index] = "获取底价";
                                        hasAdd = true;
                                    }
                                }
                                index++;
                            }
                        }
                    } else {
                        paramNamesArray = new String[paramNames.length()];
                        for (int j = 0; j < paramNames.length(); j++) {
                            paramNamesArray[j] = paramNames.getString(j);
                        }
                    }
                    bean.setParamNames(paramNamesArray);
                    groupsList.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取本地数据
     */
    private void loadLocalData() {
        loadGraoupsData();
        list = carParamsListUtil.loadCacheData(cityId, carIdList);

        // The view is refreshed only when both the groups and the cached car parameters are
        // non-empty; otherwise it keeps its initial state.
        if (groupsList != null && !groupsList.isEmpty()) {
            if (list != null && !list.isEmpty()) {
                refreshPkView();
            }
        }
    }

    /**
     * 刷新参数对比
     */
    public void refreshPkView() {
        carParamPkView.refreshView(groupsList, list);
    }

    /**
     * 改变标题
     */
    public void changeTitle(String title) {
        title_textView.setText(title);
    }

    /**
     * 添加车型
     */
    public void addCar() {
        Intent intent = Tool.getGeneralChooseCarIntent(this);
        intent.putExtra("selectType", 2);
        intent.putExtra("isCompare", true);
        intent.putExtra("SelectCar_Type", "COMPARE_SELECTCAR");
        // Request code 100 is the one onActivityResult checks to handle the chosen car.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too quickly after the previous one are dropped, so finish is not run
        // twice.
        if (Tool.isFastDoubleClick()) {
            return;
        }

        if (v == btn_cancel || v == back_imageView) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            carParamPkView.showLoadingDialog();

            // The missing text fields default to empty strings, and the car is stored in the
            // compare list only when carId is non-empty.
            String carId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");
            String brandName = data.getStringExtra("brandName");
            String serialName = data.getStringExtra("serialName");
            String serialShowName = data.getStringExtra("serialShowName");
            String yearType = data.getStringExtra("yearType");
            String imagePath = data.getStringExtra("imagePath");

            // 存放车型到对比清单中
            CarCompareCarItemBean carCompareCarItemBean = new CarCompareCarItemBean();
            if (!TextUtils.isEmpty(carId)) {
                carCompareCarItemBean.setCarTypeID(carId);
                carCompareCarItemBean.setCarTypeName(carName == null ? "" : carName);
                carCompareCarItemBean.setBrandName(brandName == null ? "" : brandName);
                carCompareCarItemBean.setSerialName(serialName == null ? "" : serialName);
                carCompareCarItemBean.setSerialShowName(serialShowName == null ? "" : serialShowName);
                carCompareCarItemBean.setYearType(yearType == null ? "" : yearType);
                carCompareCarItemBean.setImagePath(imagePath == null ? "" : imagePath);
                carCompareImpl.addCarToCarCompareList(carCompareCarItemBean);
            }

            // 把添加的对比车型加入list
            List<String> carIdList = new ArrayList<>();
            carIdList.add(carId);

            // 查询是否已经缓存过车型数据
            final List<String> noList = carParamsListUtil.getNoNataCacheIds(cityId, new String[]{carId});
            // Cached cars are appended at once; otherwise only the ids with no cache are fetched,
            // and the callback appends them. Either way, the groups are loaded first if they are
            // still empty.
            if (noList.isEmpty()) { // 如果都缓存过，就直接刷新界面
                List<CarParamsBean> carParamsList = carParamsListUtil.loadCacheData(cityId, carIdList);
                if (groupsList.isEmpty()) {
                    loadGraoupsData();
                }
                carParamPkView.appendDataList(carParamsList);
            } else { // 如果没缓存过就在这读取并自动刷新界面
                carParamsListUtil.loadCarParamsData(cityId, noList, new CarParamsListUtil.CarParamsDataCallBack() {
                    @Override public void onLoadCarParamsData(List<String> carIds, List<CarParamsBean> carParamsList) {
                        if (groupsList.isEmpty()) {
                            loadGraoupsData();
                        }
                        carParamPkView.appendDataList(carParamsList);
                    }
                });
            }
        }
    }

    @Override protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 显示横屏Toast提示
     */
    public void showLandscapeToast() {
        Toast toast = new Toast(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.pk_bg_landscape);
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        Map<String, String> map = new HashMap<>();
        // Records the ids in Arrays.toString form, for example "[101, 102]".
        map.put("carIds", Arrays.toString(carIds));
        mPageBean.setMap(map);
    }
}

/*
 * Shows a paged, pull-up-to-load list of evaluations for one dealer, each row with a star rating,
 * user name, time and text. onCreate builds the adapter over the shared list, wires the pull-up
 * listener and requests page 1. loadDealerEvaluationData posts the page request; its callback
 * parses the JSON with resolveData, appends rows through setDateToUI and advances pageIndex. The
 * loading flag keeps at most one request in flight, and totalCount from each response decides
 * whether a pull-up fetches another page.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.DealerEvaluationBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 经销商评分列表
 */
@ViewContainer(useIoc = true)
public class DealerEvaluationListActivity extends BaseMaiCheFragmentActivity {
    /**
     * Next page to request, starting at 1; incremented after each non-null response.
     */
    private int pageIndex = 1;
    /**
     * Total evaluation count reported by the server; starting at 1 lets a pull-up before the first
     * response pass the size check (0 < 1).
     */
    private int totalCount = 1;
    /**
     * True while a page request is outstanding.
     */
    private boolean loading = false;

    @ViewComponent(id = R.id.co_base_price_dealer_evaluation_lv)
    private PullToRefreshListView evaluationListView;

    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;

    private CommonAdapter<DealerEvaluationBean> commonAdapter;
    /**
     * Rows shown by the adapter; every page is appended here, so the adapter holds all pages
     * loaded so far.
     */
    private List<DealerEvaluationBean> list;
    /**
     * These ids are read from the launching intent in onCreate and reported through setPageInfo.
     */
    private String mCarId;
    private String mSerialId;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_evaluation);
        list = new ArrayList<>();
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<DealerEvaluationBean>(this, list, R.layout.item_dealer_evaluation) {
                @Override
                public void convert(CommonViewHolder holder, DealerEvaluationBean bean, int position) {

                    RatingBar rbDealerRating = (RatingBar) holder.getView(R.id.item_dealer_evaluation_score);

                    String starLevel = bean.getScore();
                    // Null, empty and "-1" scores all count as no score and give a rating of 0.
                    if (starLevel != null && !starLevel.equals("") && !starLevel.equals("-1")) {
                        float fStar = Float.parseFloat(starLevel);
                        // Integer part of the score text, e.g. 3 for "3.7".
                        int unitNumber = Integer.parseInt(starLevel.split("\\.")[0]);
                        rbDealerRating.setVisibility(View.VISIBLE);
                        // A fraction of about 0.8 or more above the whole number lowers the shown
                        // rating by half a star: "4.9" gives 4.9-4-0.5=0.4, so 4.4 is shown, while
                        // "4.5" gives 0 and "3.2" gives -0.3, and both are shown as they are.
                        if ((fStar - unitNumber - 0.5f) >= 0.3) {
                            rbDealerRating.setRating(fStar - 0.5f);
                        } else {
                            rbDealerRating.setRating(fStar);
                        }
                    } else {
                        rbDealerRating.setRating(0);
                    }
                    //动态修改星级图片大小
                    ViewUtil.resizeRatingBar(rbDealerRating);

                    holder.setText(R.id.item_dealer_evaluation_username, bean.getUserName());
                    holder.setText(R.id.item_dealer_evaluation_createtime, bean.getCreateTime());
                    holder.setText(R.id.item_dealer_evaluation_content, bean.getContent());
                }
            };
            evaluationListView.setAdapter(commonAdapter);
            // Pull-down does nothing; only pull-up loads more rows.
            evaluationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Fetches another page only while fewer rows are held than the server's total,
                    // e.g. 20 rows held of 45 loads page 2.
                    if (list.size() < totalCount) {
                        loadDealerEvaluationData();
                    }
                    // Called whether or not a request was sent, so the pull indicator closes after
                    // the delay either way.
                    postDoRefreshComplete();
                }
            });
        }
        // getExtras() is null when the intent carries no extras, so the launcher must supply a
        // bundle; DealerId is read from the same bundle later in loadDealerEvaluationData.
        mSerialId = getIntent().getExtras().getString("serialId");
        mCarId = getIntent().getExtras().getString("carId");
        mOrderId = getIntent().getExtras().getString("orderId");
        loadDealerEvaluationData();
    }

    @Override
    public void onClick(View v) {

        // Ignores the tap when Tool reports it as a fast repeat click.
        if (Tool.isFastDoubleClick()) {
            return;
        }

        if (v == btnCancel) {
            finish();
        }
    }

    private void loadDealerEvaluationData() {
        // Drops the call while a request is outstanding; every callback path clears the flag, so a
        // failed or stopped request does not block later pulls.
        if (loading) {
            return;
        }
        loading = true;
        RESTHttp<JSONObject> http = new RESTHttp<>(this, loadDealerEvaluationCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("DealerId", getIntent().getExtras().getString("DealerId"));
        params.put("PageIndex", "" + pageIndex);
        // Page size is fixed at 20, and pageIndex selects which block of 20 the server returns.
        params.put("PageSize", "20");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_DEALER_CREDITSCORE_LIST_URL, params, RESTHttp.HttpMethod.POST, true);
    }

    private RESTCallBack<JSONObject> loadDealerEvaluationCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            loading = false;

            // pageIndex advances for every non-null response, even when resolveData yields no
            // rows.
            if (null != responseInfo) {
                List<DealerEvaluationBean> list = resolveData(responseInfo);
                setDateToUI(list);
                pageIndex++;
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            loading = false;

            Logger.e("loadDealerEvaluationCallBack", msg);
            PopupUtil.showToast(DealerEvaluationListActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            loading = false;
            PopupUtil.showToast(DealerEvaluationListActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            loading = false;
        }
    };


    /**
     * Stores TotalCount (0 when absent) in totalCount, then maps each EvaluationData element to a
     * bean, with missing fields as empty strings. Returns null when the array is missing or any
     * element is not a JSON object, so such a page yields no rows at all.
     */
    public List<DealerEvaluationBean> resolveData(JSONObject jsonObject) {
        totalCount = jsonObject.optInt("TotalCount");
        //解析经销商评分数据
        JSONArray evaluationDataList = null;
        try {
            evaluationDataList = jsonObject.getJSONArray("EvaluationData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != evaluationDataList) {
            List<DealerEvaluationBean> list = new ArrayList<>();
            for (int i = 0; i < evaluationDataList.length(); i++) {
                JSONObject item = null;
                try {
                    item = evaluationDataList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (item == null) {
                    return null;
                }
                DealerEvaluationBean DealerEvaluation = new DealerEvaluationBean();
                DealerEvaluation.setScore(item.optString("Score", ""));
                DealerEvaluation.setUserName(item.optString("UserName", ""));
                DealerEvaluation.setCreateTime(item.optString("CreateTime", ""));
                DealerEvaluation.setContent(item.optString("Content", ""));
                list.add(DealerEvaluation);
            }
            return list;
        }
        return null;
    }

    private void setDateToUI(List<DealerEvaluationBean> list) {
        // A null or empty page leaves the list and adapter unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Appends to the field rather than replacing it, so earlier pages stay visible.
        this.list.addAll(list);
        commonAdapter.notifyDataSetChanged();
    }

    private void postDoRefreshComplete() {
        // Closes the pull indicator 1000 ms later through the view's message queue.
        evaluationListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                evaluationListView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void setPageInfo() {
        // Fills the inherited page bean with the intent ids plus the city and user ids from stored
        // preferences.
        mPageBean.setCarId(mCarId);
        mPageBean.setSerialId(mSerialId);
        mPageBean.setOrderId(mOrderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }
}

/*
 * Shows a hot-selling card whose left cell is a pair of linked pagers built from a list of car
 * series, beside two fixed link cells. setUiData reads the "Left" title, link and an initial
 * "Serials" list, builds the pagers, fills "RightTop" and "RightBottom", attaches listeners, and
 * then requests the list from the server. A successful response replaces the shared list and
 * rebuilds the pagers, and a login event posted with the tag "login_EventTag" sends the request
 * again. onDestroy clears mContext, and the network callbacks return early when it is null, so
 * responses that arrive later leave the view untouched.
 */
package com.mivanix.maiche.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.SalesRankingActivity;
import com.mivanix.maiche.bean.Template6LeftBannerBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.cycleviewpager.ADInfo;
import com.mivanix.maiche.view.cycleviewpager.CycleViewPager;
import com.mivanix.maiche.view.cycleviewpager.LinkViewPager;
import com.mivanix.maiche.view.cycleviewpager.ViewFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 新车热销榜
 */
public class Template6 extends BaseTemplate {

    private Context mContext;
    private TextView tv_topSell_title;
    private RelativeLayout layout_topSell;
    /**
     * Both pagers are created anew on every rebuild in initializeBannerViewPager.
     */
    private LinkViewPager bannerViewPager;
    private LinkViewPager linkViewPager;
    private RelativeLayout layout_linksroll;

    private View cycleView;
    private View linkcycleView;
    private CycleViewPager cycleViewPager;
    private CycleViewPager linkcycleViewPager;
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Reused item-view lists, cleared and refilled on every rebuild before being handed to the
     * pagers.
     */
    private List<View> views = new ArrayList<>();
    private List<View> linksrollviews = new ArrayList<>();
    private int currentPosition;
    /**
     * Shared by setUiData, the network callback and the pager click listeners; pager positions are
     * used as indexes into it.
     */
    private ArrayList<Template6LeftBannerBean> mtemplate6LeftBannerBeanList;
    /**
     * Shown in place of the left cell when the series list is empty; clicking it opens
     * SalesRankingActivity.
     */
    private LinearLayout Cell_empty;
    private TextView mTx_cell1_tit;
    private TextView mTx_cell1_hit;
    private SimpleDraweeView mImg_Car_View1;

    private TextView mTx_cell2_tit;
    private TextView mTx_cell2_hit;
    private SimpleDraweeView mImg_Car_View2;

    private RelativeLayout mCell_0;
    private RelativeLayout mCell_1;
    private RelativeLayout mCell_2;

    private String mCell_0_LinkUrl;
    private String mCell_0_NeedLogin;
    private String mCell_1_LinkUrl;
    private String mCell_1_NeedLogin;
    private String mCell_2_LinkUrl;
    private String mCell_2_NeedLogin;

    public Template6(Context context) {
        super(context);
        mContext = context;
        initUI(context);
    }

    public Template6(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI(context);
    }

    @Override
    public void onLoginEvent(String callBackTag) {
        // Only the two right cells are handled, because the left cell's pagers open their links
        // directly through Tool.showActivityByURI instead of going through doAction.
        if (mCell_1 != null && callBackTag.equals("" + mCell_1.hashCode())) {
            Tool.showActivityByURI(getContext(), mCell_1_LinkUrl);
        } else if (mCell_2 != null && callBackTag.equals("" + mCell_2.hashCode())) {
            Tool.showActivityByURI(getContext(), mCell_2_LinkUrl);
        }
    }

    @Override
    public void setData(JSONObject jsonObject) throws JSONException {
        try {
            // JSON errors are printed and swallowed here.
            setUiData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }

    /**
     * 从json中读取相关数据
     */
    @Override
    public BaseTemplate initUIByFactry(JSONObject jsonObject) {

        // Callers receive null when parsing fails and this view when it succeeds.
        try {
            setUiData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return this;

    }

    private void initUI(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with this as root returns this view, so view.findViewById searches the inflated
        // children.
        View view = layoutInflater.inflate(R.layout.template6, this);
        tv_topSell_title = (TextView) view.findViewById(R.id.tv_topSell_title);
        layout_topSell = (RelativeLayout) view
                .findViewById(R.id.layout_topSell);
        layout_linksroll = (RelativeLayout) view
                .findViewById(R.id.layout_linksroll);
        Cell_empty = (LinearLayout) view.findViewById(R.id.Cell_empty);

        mTx_cell1_tit = (TextView) view.findViewById(R.id.mTx_cell1_tit);
        mTx_cell1_hit = (TextView) view.findViewById(R.id.mTx_cell1_hit);
        mImg_Car_View1 = (SimpleDraweeView) view.findViewById(R.id.mImg_Car_View1);

        mTx_cell2_tit = (TextView) view.findViewById(R.id.mTx_cell2_tit);
        mTx_cell2_hit = (TextView) view.findViewById(R.id.mTx_cell2_hit);
        mImg_Car_View2 = (SimpleDraweeView) view.findViewById(R.id.mImg_Car_View2);

        mCell_0 = (RelativeLayout) view.findViewById(R.id.Cell_0);
        mCell_1 = (RelativeLayout) view.findViewById(R.id.Cell_1);
        mCell_2 = (RelativeLayout) view.findViewById(R.id.Cell_2);
    }

    private void setUiData(JSONObject jsonObject) throws JSONException {
        // A fresh list is allocated on every call; the network callback later refills whichever
        // list this field holds at that time.
        mtemplate6LeftBannerBeanList = new ArrayList<>();
        JSONObject dataObject = jsonObject.getJSONObject("Data");
        if (dataObject != null) {
            JSONObject leftobject = dataObject.getJSONObject("Left");
            if (leftobject != null) {
                // optString yields an empty string for missing keys, so the link, title and login
                // flag of "Left" are optional.
                mCell_0_LinkUrl = leftobject.optString("LinkUrl");
                String Title = leftobject.optString("Title");
                leftobject.optString("TopImageUrl");
                mCell_0_NeedLogin = leftobject.optString("NeedLogin");
                // Unlike the optional fields above, "Serials" must be present as an array, because
                // getJSONArray throws otherwise.
                JSONArray serialsArray = leftobject.getJSONArray("Serials");

                tv_topSell_title.setText(Title);
                if (serialsArray != null) {
                    mtemplate6LeftBannerBeanList.clear();
                    // Each series entry becomes one bean; missing fields become empty strings
                    // through optString.
                    for (int i = 0; i < serialsArray.length(); i++) {
                        JSONObject SerialsObject = serialsArray.getJSONObject(i);
                        String SerialsObjectImageUrl = SerialsObject.optString("ImageUrl");
                        String CarLevel = SerialsObject.optString("CarLevel");
                        String SecTitle = SerialsObject.optString("SecTitle");
                        String SerialShowName = SerialsObject.optString("SerialShowName");
                        Template6LeftBannerBean template6LeftBannerBean = new Template6LeftBannerBean();
                        template6LeftBannerBean.setImageUrl(SerialsObjectImageUrl);
                        template6LeftBannerBean.setCarLevel(CarLevel);
                        template6LeftBannerBean.setSecTitle(SecTitle);
                        template6LeftBannerBean.setSerialShowName(SerialShowName);
                        mtemplate6LeftBannerBeanList.add(template6LeftBannerBean);
                    }
                    // The pagers are built before the right cells are parsed. A missing key in
                    // "RightTop" or "RightBottom" therefore still leaves the banner shown, but
                    // skips the listeners and the remote request below.
                    initializeBannerViewPager();
                    // 配置Cell RightTop
                    JSONObject rightTop = dataObject.getJSONObject("RightTop");
                    mTx_cell1_tit.setText(rightTop.getString("Title"));
                    mTx_cell1_hit.setText(rightTop.getString("SecTitle"));
                    BitmapHelp.display(mImg_Car_View1, rightTop.getString("ImageUrl"));
                    mCell_1_LinkUrl = rightTop.getString("LinkUrl");
                    mCell_1_NeedLogin = rightTop.getString("NeedLogin");
                    // 配置Cell rightBottom
                    JSONObject rightBottom = dataObject.getJSONObject("RightBottom");
                    mTx_cell2_tit.setText(rightBottom.getString("Title"));
                    mTx_cell2_hit.setText(rightBottom.getString("SecTitle"));
                    BitmapHelp.display(mImg_Car_View2, rightBottom.getString("ImageUrl"));
                    mCell_2_LinkUrl = rightBottom.getString("LinkUrl");
                    mCell_2_NeedLogin = rightBottom.getString("NeedLogin");
                    //热销排行
                    Cell_empty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, SalesRankingActivity.class);
                            mContext.startActivity(intent);
                            /*统计*/
                            Map<String, String> map_data = new HashMap<>();
                            map_data.put("module", "热销排行");
                            StatisticalCollection.onEventEx(mContext, "function_click", map_data, CalnenixDC.WTEventType.Click, Template6.class.getSimpleName());
                        }
                    });
                    mCell_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> map_data = new HashMap<>();
                            map_data.put("module", mTx_cell1_tit.getText().toString());
                            StatisticalCollection.onEventEx(mContext, "function_click",map_data, CalnenixDC.WTEventType.Click, Template6.class.getSimpleName());
                            // Login is required only for NeedLogin "1". The hashCode tag is what
                            // onLoginEvent compares against.
                            doAction(mCell_1_LinkUrl, mCell_1_NeedLogin.equals("1"), mCell_1.hashCode() + "");
                        }
                    });
                    mCell_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> map_data = new HashMap<>();
                            map_data.put("module", mTx_cell2_tit.getText().toString());
                            StatisticalCollection.onEventEx(mContext, "function_click",map_data, CalnenixDC.WTEventType.Click, Template6.class.getSimpleName());
                            doAction(mCell_2_LinkUrl, mCell_2_NeedLogin.equals("1"), mCell_2.hashCode() + "");
                        }
                    });
                    // The series from the JSON serve as initial content until the server response
                    // replaces them.
                    loadRemoteUserTemplate6Data();
                }
            }
        }

    }

    @SuppressLint("NewApi")
    private void initializeBannerViewPager() {
        // An empty list swaps in Cell_empty and hides the left cell. This happens both after
        // parsing and after a response returning an empty array.
        if (mtemplate6LeftBannerBeanList.size() == 0) {
            Cell_empty.setVisibility(View.VISIBLE);
            mCell_0.setVisibility(View.GONE);
        } else {
            Cell_empty.setVisibility(View.GONE);
            mCell_0.setVisibility(View.VISIBLE);
            bannerViewPager = new LinkViewPager(mContext);
            linkViewPager = new LinkViewPager(mContext);
            bannerViewPager.setScrollable(true);
            linkViewPager.setScrollable(true);
            views.clear();
            linksrollviews.clear();
            // Index i in both view lists comes from the same bean, so a position in either pager
            // maps back to the same list entry.
            for (int i = 0; i < mtemplate6LeftBannerBeanList.size(); i++) {
                views.add(ViewFactory.getTemplate6BannerItemView(mContext,
                        mtemplate6LeftBannerBeanList.get(i)));
                linksrollviews.add(ViewFactory.getTemplate6BannerItemLinkSrollView(
                        mContext, mtemplate6LeftBannerBeanList.get(i)));
            }
            bannerViewPager
                    .setLinkCycleViewListener(new LinkViewPager.LinkCycleViewListener() {
                        @Override
                        public void onViewClick(int position) {

                            // Only entries with a non-empty CarLevel open anything. The URI is the
                            // left link plus "?level=" plus the level, so link L with level 3
                            // opens "L?level=3". This banner listener also logs analytics, while
                            // the link pager's listener below does not.
                            if (!TextUtils
                                    .isEmpty(mtemplate6LeftBannerBeanList
                                            .get(position).getCarLevel())) {
                                Map<String, String> map_data = new HashMap<>();
                                map_data.put("module", "热销排行");
                                StatisticalCollection.onEventEx(mContext, "function_click", map_data, CalnenixDC.WTEventType.Click, Template6.class.getSimpleName());

                                Tool.showActivityByURI(
                                        mContext,
                                        mCell_0_LinkUrl
                                                + "?level="
                                                + mtemplate6LeftBannerBeanList
                                                .get(position)
                                                .getCarLevel());
                            }
                        }
                    });
            linkViewPager
                    .setLinkCycleViewListener(new LinkViewPager.LinkCycleViewListener() {
                        @Override
                        public void onViewClick(int position) {

                            if (!TextUtils
                                    .isEmpty(mtemplate6LeftBannerBeanList
                                            .get(position).getCarLevel())) {
                                Tool.showActivityByURI(
                                        mContext,
                                        mCell_0_LinkUrl
                                                + "?level="
                                                + mtemplate6LeftBannerBeanList
                                                .get(position)
                                                .getCarLevel());
                            }
                        }
                    });

            bannerViewPager.setViewList(views);
            linkViewPager.setViewList(linksrollviews);
            // Only the banner advances automatically; the link pager moves through the listener
            // below.
            bannerViewPager.startWheel();
            final ViewPager linkviewPager = linkViewPager.getViewPager();
            bannerViewPager
                    .setOnPageStartListener(new LinkViewPager.OnPageStartListener() {

                        @Override
                        public void onStart(int currentPosition) {
                            // On each onStart from the banner, the link pager moves one item
                            // forward from its own current item with a smooth scroll. The position
                            // passed in is not used.
                            int newCurrentItem = linkviewPager.getCurrentItem() + 1;
                            linkviewPager.setCurrentItem(newCurrentItem,
                                    true);
                        }
                    });
            // Removing old children first makes a rebuild replace the earlier pagers instead of
            // stacking new ones beside them.
            layout_topSell.removeAllViews();
            layout_topSell.addView(bannerViewPager);
            layout_linksroll.removeAllViews();
            layout_linksroll.addView(linkViewPager);

        }
    }

    /**
     * Sends a POST with the user id (an empty string when not logged in), the stored city id, the
     * device IMEI and the client version. The stored city id falls back to "201" when none is
     * stored. The response arrives in loadUserTopSellingCallBack.
     */
    private void loadRemoteUserTemplate6Data() {

        RESTHttp<String> http = new RESTHttp<String>(mContext, loadUserTopSellingCallBack,
                JSONArray.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        if (PreferenceTool.get("isLogin", false)) {
            param.put("UserID", PreferenceTool.get("UserId"));
        } else {
            param.put("UserID", "");
        }
        param.put("CityID", PreferenceTool.get("CITY_ID", 201 + ""));
        param.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_TOPSELLING_LIST_URL, param, RESTHttp.HttpMethod.POST, true);
    }

    private RESTCallBack<JSONArray> loadUserTopSellingCallBack = new RESTCallBack<JSONArray>() {

        @Override
        public void onStopped() {
        }

        @Override
        public void onSuccess(JSONArray data) {
            // mContext is null only after onDestroy, so a late response is dropped.
            if (mContext == null) {
                return;
            }
            if (data != null) {
                // A null response leaves the current list alone, while an empty array clears it
                // and leads to the empty-state cell.
                mtemplate6LeftBannerBeanList.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject;
                    try {
                        // Parse errors are caught per element, so a malformed entry is skipped
                        // while the rest are still added.
                        dataObject = data.getJSONObject(i);
                        String ImageUrl = dataObject.optString("ImageUrl",
                                "");
                        String CarLevel = dataObject.optString("CarLevel",
                                "");
                        String SecTitle = dataObject.optString("SecTitle",
                                "");
                        String SerialShowName = dataObject.optString(
                                "SerialShowName", "");
                        Template6LeftBannerBean mtemplate6LeftBannerBean = new Template6LeftBannerBean();
                        mtemplate6LeftBannerBean.setImageUrl(ImageUrl);
                        mtemplate6LeftBannerBean.setCarLevel(CarLevel);
                        mtemplate6LeftBannerBean.setSecTitle(SecTitle);
                        mtemplate6LeftBannerBean
                                .setSerialShowName(SerialShowName);
                        mtemplate6LeftBannerBeanList
                                .add(mtemplate6LeftBannerBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                initializeBannerViewPager();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Logged before the null check, so failures are recorded even after the view is
            // destroyed.
            Logger.e("loadUserTopSellingCallBack onFailure", msg);
            if (mContext == null) {
                return;
            }
            PopupUtil.showToast(mContext, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (mContext == null) {
                return;
            }
            // The server's error message is shown to the user as given.
            PopupUtil.showToast(mContext, errorMsg);
        }
    };
    @Subscriber(tag = "login_EventTag")
    private void onLoginBySub(String eventLogin) {
        loadRemoteUserTemplate6Data();
    }

}

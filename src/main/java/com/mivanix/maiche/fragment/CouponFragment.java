/*
 * Shows the user's coupons in two lists, one for available coupons and one for used or expired
 * ones, or, when no login flag is stored, example coupon cards with a button to register. On
 * activity creation the views are looked up, the register button is wired, the stored login flag
 * picks which scroll view is visible, and an asynchronous GET request is sent. initParam must run
 * before the request because the isLogin field chooses the endpoint and the parameters. The shared
 * RESTCallBack clears the containers and inflates one card per returned coupon. It styles each
 * card by status, adds it to a container, then shows or hides the section wrappers and the
 * empty-state text based on how many cards each section received. A RESULT_OK return from the
 * login or share screen re-reads the login flag and reloads the list.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OtherActivity;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

/**
 * Android re-creates fragments through the public no-argument constructor, and the ValidFragment
 * lint check flags any other constructor; the annotation suppresses that warning for the Context
 * constructor below.
 */
@SuppressLint("ValidFragment")
public class CouponFragment extends BaseMaiCheFragment {
    /**
     * Root view inflated in onCreateView; the view lookups in initViews depend on it being set
     * first.
     */
    private View view;
    /**
     * Kept from onCreateView so the network callback can inflate one coupon_item card per coupon
     * later.
     */
    private LayoutInflater inflater;
    /**
     * unused_layout and used_layout hold the cards; unused_layout2 and used_layout2 wrap them and
     * are hidden when their list gets no cards.
     */
    private LinearLayout unused_layout, used_layout, unused_layout2,
            used_layout2;
    private ProgressBar pbTitle;
    /**
     * Read from preferences in initParam and read again in the callback; it decides both the
     * endpoint that is called and how each card is shown.
     */
    private boolean isLogin = false;
    /**
     * Exactly one of these two scroll views is visible at a time, chosen by isLogin in initParam.
     */
    private ScrollView hasReg_layout, noreg_layout;
    /**
     * Receives every card when not logged in, as example coupons.
     */
    private LinearLayout example_layout;
    private Button toregist_button;
    /**
     * Empty-state text, shown only when logged in and no card landed in either list.
     */
    private TextView hasno_textView;

    /**
     * Set only by the one-argument constructor; when Android re-creates the fragment through the
     * no-argument constructor it stays null.
     */
    public Context mContext;

    public CouponFragment() {
    }

    public CouponFragment(Context context) {
        mContext = context;
    }

    /**
     * The order matters: the views must exist before listeners and visibility are set, and isLogin
     * must be loaded before loadRemoteSeriesData reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        onTouch();
        initParam();
        loadRemoteSeriesData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.coupon_frag, container, false);
        return view;
    }

    @Override
    public void setPageInfo() {
    }

    /***
     * 初始化控件
     */
    private void initViews() {
        // The lookups rely on view having been inflated in onCreateView, which runs before
        // onActivityCreated.
        unused_layout = (LinearLayout) findViewById(R.id.unused_layout);
        used_layout = (LinearLayout) findViewById(R.id.used_layout);
        unused_layout2 = (LinearLayout) findViewById(R.id.unused_layout2);
        used_layout2 = (LinearLayout) findViewById(R.id.used_layout2);
        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        hasReg_layout = (ScrollView) findViewById(R.id.layout1);
        noreg_layout = (ScrollView) findViewById(R.id.layout2);
        example_layout = (LinearLayout) findViewById(R.id.example_layout);
        toregist_button = (Button) findViewById(R.id.toregist_button);
        hasno_textView = (TextView) findViewById(R.id.hasno_textView);
    }

    private void initParam() {
        // Defaults to false when the key was never stored, so a first launch shows the
        // unregistered layout.
        isLogin = PreferenceTool.get("isLogin", false);
        Logger.v("CouponFragment.initParam",
                "@@ initParam.isLogin=" + isLogin);
        if (isLogin) { // 已登录
            hasReg_layout.setVisibility(View.VISIBLE);
            noreg_layout.setVisibility(View.GONE);
        } else {
            hasReg_layout.setVisibility(View.GONE);
            noreg_layout.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 控件的触摸事件
     **/

    private void onTouch() {
        // 点击注册按钮跳转到登录注册页面
        toregist_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too soon after the first, so LoginActivity is
                // not started twice.
                if (Tool.isFastDoubleClick())
                    return;
                Intent intent = new Intent(getMaiCheActivity(),
                        LoginActivity.class);
                // The extras tell LoginActivity which page opened it and that it should start in
                // registration mode.
                intent.putExtra("fromPage", 1);
                intent.putExtra("isFirstToReg", true);
                // Request code 1 is shared with the share-coupon screen; onActivityResult checks
                // only the result code, so both screens trigger the same reload.
                startActivityForResult(intent,1);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK refreshes the page: it re-reads the login flag, which may have changed
        // after login, and refetches the list. Any other result leaves the page as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                initParam();
                loadRemoteSeriesData();
                break;
            default:
                break;
        }
    }

    /**
     * One callback instance serves every request. Each success rebuilds the lists from scratch, so
     * reloading after login or sharing replaces the old cards rather than adding to them.
     */
    private RESTCallBack<CouponBean[]> loadRemoteSerialDataCallBack = new RESTCallBack<CouponBean[]>() {

        @Override
        public void onSuccess(CouponBean[] response) {
            // A null response leaves the existing cards and section visibility as they are.
            if (response != null) {
                isLogin = PreferenceTool.get("isLogin", false);
                // The containers are cleared before binding so that a repeated load does not
                // duplicate cards.
                final CouponBean[] cbs = response;
                // 绑定数据
                if (unused_layout != null)
                    unused_layout.removeAllViews();
                if (used_layout != null)
                    used_layout.removeAllViews();
                if (example_layout != null)
                    example_layout.removeAllViews();
                // Counted per section and used after the loop to hide empty sections; example
                // cards are never counted.
                int unusedRecordLen = 0;
                int usedRecordLen = 0;

                // Each card is inflated without a parent and gets its WRAP_CONTENT layout params
                // only when it is added to its container.
                for (final CouponBean cb : cbs) {// 循环绑定数据
                    // 新建一个布局
                    View view = inflater.inflate(R.layout.coupon_item, null);
                    TextView coupon_textView = (TextView) view
                            .findViewById(R.id.coupon_textView);
                    TextView coupon2_textView = (TextView) view
                            .findViewById(R.id.coupon2_textView);
                    TextView couponDate_textView = (TextView) view
                            .findViewById(R.id.couponDate_textView);
                    TextView state_textView = (TextView) view
                            .findViewById(R.id.state_textView);
                    TextView couponDesc_textView = (TextView) view
                            .findViewById(R.id.couponDesc_textView);
                    ImageView clock_imageView = (ImageView) view
                            .findViewById(R.id.clock_imageView);
                    ImageView tip_imageView = (ImageView) view
                            .findViewById(R.id.tip_imageView);
                    ImageView background1_iv = (ImageView) view
                            .findViewById(R.id.background1_iv);
                    ImageView background2_iv = (ImageView) view
                            .findViewById(R.id.background2_iv);

                    // The trailing space separates the amount from the neighbouring
                    // coupon2_textView.
                    coupon_textView.setText(cb.getCouponAmount() + " ");

                    String fromTimeStr = "";
                    String toTimeStr = "";
                    // Server times come as slash-separated, zero-padded date-times and are shown
                    // as dash-separated dates without zero padding or a time of day.
                    String fromTimeFormat = "yyyy/MM/dd HH:mm:ss";// 后台返回的String的时间格式
                    String toTimeFormat = "yyyy-M-d";

                    // Each date string stays empty when the server sends no value, so the card
                    // shows only its label.
                    if (cb.getCreateTime() != null) {
                        fromTimeStr = Tool.formatTimeStr(cb.getCreateTime(),
                                fromTimeFormat, toTimeFormat);
                    }

                    if (cb.getEffectiveTime() != null) {
                        toTimeStr = Tool.formatTimeStr(cb.getEffectiveTime(),
                                fromTimeFormat, toTimeFormat);
                    }
                    // 过期时间
                    long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(cb
                            .getEffectiveTime());
                    // 当前服务器时间
                    long currentTime = MaiCheApplication.mApp
                            .getServerTime();
                    // Set in every branch below, or the loop continues, so it is always assigned
                    // before addView.
                    LinearLayout llItem;
                    boolean isZc = false;
                    // Logged-in cards are sorted by the status string: "0" and "1" go to the
                    // available list, "2" and "3" go to the history list, and any other value is
                    // skipped.
                    if (isLogin) {// 已登录或者已注册
                        if ("0".equals(cb.getStatus())) {// 可用
                            llItem = unused_layout;
                            ++unusedRecordLen;
                            couponDate_textView
                                    .setText("有效期至:" + toTimeStr);
                            // 不足30天时显示倒数计时
                            if (timeOut - currentTime < 2592000000L) {
                                // Reached when fewer than 2592000000 ms remain (30 × 24 × 3600 ×
                                // 1000, i.e. 30 days). Both operands are millisecond values from
                                // the helper and from the application's server time.
                                couponDesc_textView.setVisibility(View.VISIBLE);
                                // The difference is converted from milliseconds to seconds before
                                // formatting, e.g. 86400000 ms becomes 86400 s.
                                String time = Tool
                                        .timeToStringForSevenDay((timeOut - currentTime) / 1000);
                                couponDesc_textView.setText(Html
                                        .fromHtml("还有"
                                                + "<font color='#cc0000'>"
                                                + time + "</font>" + "到期"));
                            } else {
                                couponDesc_textView.setVisibility(View.GONE);
                            }
                            // Available coupons carry no tip icon; only locked ones show it.
                            tip_imageView.setVisibility(View.GONE);
                            if (isZc) {// 如果是众筹
                                state_textView.setText("[众筹券]");
                                state_textView.setBackgroundResource(0);
                                state_textView.setTextColor(getResources()
                                        .getColor(R.color.white));
                                state_textView.setTextSize(
                                        getResources().getDimension(
                                                R.dimen.font_24px));
                            } else {
                                // For a normal available coupon the status text works as a share
                                // button.
                                state_textView.setText("送给朋友");
                                state_textView
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        getMaiCheActivity(),
                                                        OtherActivity.class);
                                                String couponId = cb
                                                        .getCouponId();
                                                // The share screen is opened only when the coupon
                                                // has an id; otherwise the tap does nothing. Its
                                                // result comes back to onActivityResult with request
                                                // code 1.
                                                if (!TextUtils
                                                        .isEmpty(couponId)) {
                                                    intent.putExtra(
                                                            "couponId",
                                                            couponId);
                                                    startActivityForResult(
                                                            intent, 1);
                                                }
                                            }
                                        });
                            }
                        } else if ("1".equals(cb.getStatus())) {// 锁定中
                            // A locked coupon still counts toward the available section but gets
                            // the grey locked styling and no share button.
                            llItem = unused_layout;
                            ++unusedRecordLen;
                            couponDate_textView.setText("有效期至:" + toTimeStr);
                            background1_iv
                                    .setImageResource(R.drawable.coupon_top_bg2);
                            background2_iv
                                    .setImageResource(R.drawable.coupon_bottom_bg1);
                            state_textView.setVisibility(View.GONE);
                            clock_imageView
                                    .setImageResource(R.drawable.coupon_clock2);
                            couponDate_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_state_locked));

                            couponDesc_textView.setVisibility(View.VISIBLE);
                            couponDesc_textView.setText("已锁定");
                            couponDesc_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_countdown));
                            // The tip icon is the only place where a locked coupon explains its
                            // state; tapping it opens a dialog with the locked-coupon text.
                            tip_imageView.setVisibility(View.VISIBLE);
                            tip_imageView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            PopupUtil.createAlertDialog(
                                                    getActivity(), "说明",
                                                    Tool.getString(R.string.coupon_locked_tip),
                                                    "好");

                                        }
                                    });
                        } else if ("3".equals(cb.getStatus())
                                || "2".equals(cb.getStatus())) {
                            // "3"过期；"2"已使用
                            llItem = used_layout;
                            // Used and expired coupons share the history list and its faded
                            // colours; they differ only in their description text.
                            ++usedRecordLen;
                            coupon_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_history));
                            coupon2_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_history));
                            couponDate_textView.setText("有效期至:" + toTimeStr);
                            background1_iv
                                    .setImageResource(R.drawable.coupon_top_bg3);
                            background2_iv
                                    .setImageResource(R.drawable.coupon_bottom_bg2);
                            state_textView.setVisibility(View.GONE);
                            clock_imageView
                                    .setImageResource(R.drawable.coupon_clock3);
                            couponDate_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_history));
                            couponDesc_textView.setVisibility(View.VISIBLE);
                            couponDesc_textView.setText("已使用");
                            // The default "used" text is overwritten for status "3", so the
                            // expired label wins.
                            if ("3".equals(cb.getStatus())) {
                                couponDesc_textView.setText("已过期");
                            }
                            couponDesc_textView.setTextColor(getResources()
                                    .getColor(R.color.coupon_history));
                            tip_imageView.setVisibility(View.GONE);
                        } else {
                            // Skipped coupons are neither added nor counted, so an unknown status
                            // cannot make an empty section visible.
                            continue;
                        }
                    } else {// 未注册，未登录；示例卡片
                        // When not logged in, every returned coupon is shown as an example card,
                        // whatever its status.
                        llItem = example_layout;
                        state_textView.setVisibility(View.GONE);
                        couponDesc_textView.setVisibility(View.GONE);
                        tip_imageView.setVisibility(View.GONE);
                        // Example cards show the full validity range, from creation date to
                        // effective date, instead of only the end date.
                        couponDate_textView.setText("有效期：" + fromTimeStr + "至"
                                + toTimeStr);
                    }
                    // 将布局加入到界面
                    llItem.addView(view, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                // These wrappers stay hidden for a user who is not logged in, since the counters
                // only grow in the logged-in branch.
                if (unusedRecordLen == 0) {
                    unused_layout2.setVisibility(View.GONE);
                } else {
                    unused_layout2.setVisibility(View.VISIBLE);
                }
                if (usedRecordLen == 0) {
                    used_layout2.setVisibility(View.GONE);
                } else {
                    used_layout2.setVisibility(View.VISIBLE);
                }

                // The empty-state text appears only for a logged-in user with no cards in either
                // list; an unregistered user sees the example cards instead.
                if (isLogin && 0 == unusedRecordLen && 0 == usedRecordLen) {
                    hasno_textView.setVisibility(View.VISIBLE);
                } else {
                    hasno_textView.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Network failures are only logged; the existing cards stay on screen.
            Logger.v("CouponFragment.loadRemoteSerialDataCallBack.onFailure", "@@ onFailure+"
                    + msg);
        }

        @Override
        public void onLoading(long count, long current, boolean progressBar) {
            // Maps download progress onto the range 20–100, continuing from the 20 set in onStart.
            // For example, 50 of 100 bytes gives 80 × 50 / 100 + 20 = 60.
            int progress = (int) (80 * current / count) + 20;
            pbTitle.setProgress(progress);
        }

        @Override
        public void onStart() {
            // Starts at 20 so the bar shows some progress before any bytes arrive.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            // Hides the bar when the request ends.
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int result, String resultMsg) {
            Logger.v("CouponFragment.loadRemoteSerialDataCallBack.onResultError",
                    "@@ onResultError+" + resultMsg);

            // Unlike onFailure, a server-side error is shown to the user as a toast with the
            // server's message.
            PopupUtil.showToast(getMaiCheActivity(), resultMsg);
        }

    };

    /**
     * 开始耗时操作，异步获取数据并更新UI
     */
    private void loadRemoteSeriesData() {

        // 得到网络处理对象,并指明回调的数据类型
        RESTHttp<CouponBean[]> serialHttp = new RESTHttp<CouponBean[]>(
                getMaiCheActivity(), loadRemoteSerialDataCallBack,
                CouponBean[].class);

        // A LinkedHashMap keeps the query parameters in the order they are inserted.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        String actionUrl = "";
        // A user who is not logged in is identified by the device IMEI and sent to the
        // unregistered coupon endpoint; the final value assigned to actionUrl is the one used.
        if (!isLogin) {// 未登录
            values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
            values.put("clientVer", Tool.getVersionCode());
            actionUrl = URLs.GETCOUPONLIST_URL;
            actionUrl = URLs.GETUNREGCOUPONLIST_URL;
            // Passes false as the last doSend argument, while the logged-in branch passes true.
            serialHttp.doSend(actionUrl, values, RESTHttp.HttpMethod.GET, false);
        } else {// 已登录
            // A logged-in request sends only the client version to the coupon list endpoint.
            values.put("clientVer", Tool.getVersionCode());
            actionUrl = URLs.GETCOUPONLIST_URL;
            serialHttp.doSend(actionUrl, values, RESTHttp.HttpMethod.GET, true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of this fragment's visible period for statistics and is paired with
        // onFragmentEnd in onPause.
        StatisticalCollection.onFragmentStart(CouponFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the statistics period opened in onResume, using the same class-name key.
        StatisticalCollection.onFragmentEnd(CouponFragment.class.getName());
    }
}

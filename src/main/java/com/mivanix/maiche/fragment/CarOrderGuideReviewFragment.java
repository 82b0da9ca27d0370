/*
 * Lets the user rate a counselor for an order, or shows a rating already given, depending on
 * whether the counselor's evaluation status is "0". onCreateView finds the views and attaches
 * listeners, then calls initParam, which draws nothing until both the order id and
 * counselorInfoBean are set. setOrder picks the options or the detail request by that status, and
 * each success callback stores its reply in CacheUtil and calls initParam again, which reads the
 * data back from that cache. In edit mode the checkbox rows, rating bar and text field feed
 * evaluateCounselor, which posts the rating with the checked items as a JSON map.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.GuideReviewActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CounselorInfoBean;
import com.mivanix.maiche.bean.EvaluationInfoBean;
import com.mivanix.maiche.bean.EvaluationItemsBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 评价买车顾问
 */
@SuppressLint("ValidFragment")
public class CarOrderGuideReviewFragment extends BaseMaiCheFragment {

    /**
     * 返回按钮
     **/
    private ImageView coBackBtn;
    /**
     * 顾问姓名
     **/
    private TextView guideTv;
    /**
     * 顾问头像
     **/
    private SimpleDraweeView guideImg;
    /**
     * 评价标题中的顾问姓名
     **/
    private TextView revireNameTitleTv;
    /**
     * Editable with a default of five stars when the status is "0", otherwise a read-only
     * indicator of the saved score; the listener in setListener raises any rating below 1 up to 1.
     */
    private RatingBar review_ratingBar;
    /**
     * 评价项列表
     **/
    private LinearLayout contentLayout;
    /**
     * Scrolled back to the top 300 ms after each rebuild of the item rows in initParam.
     */
    private ScrollView contentScrollView;
    /**
     * 输入评价内容
     **/
    private EditText reviewEt;
    /**
     * 评价内容字数
     **/
    private TextView contentNumTv;
    /**
     * 评价中的评价内容
     **/
    private TextView reviewContentTv;
    /**
     * 发表评论
     **/
    private TextView reviewAction;
    /**
     * 评论layout
     **/
    private RelativeLayout reviewLayout;

    /**
     * Divider shown together with reviewLayout only when saved review text exists.
     */
    private View line1;
    private View line2;
    /**
     * Kept from onCreateView because initParam inflates one row per evaluation item after the
     * network callbacks return.
     */
    private LayoutInflater inflater;
    private ProgressBar pbTitle;
    /**
     * Makes the avatar load once per instance, even though initParam runs again after each network
     * reply.
     */
    private boolean isLoad = false;
    /**
     * Must be set through setCounselorInfoBean before setOrder is called, because setOrder and the
     * request builders read it directly.
     */
    private CounselorInfoBean counselorInfoBean;
    /**
     * 订单ID
     **/
    private String orderId;
    /**
     * Shared item list: initParam fills it from the cache, the checkbox listeners write "1" or "0"
     * into its entries, and evaluateCounselor reads those values when posting.
     */
    private List<EvaluationItemsBean> evaluationItemsBean;
    /**
     * Saved evaluation from the detail request, read back from the cache in the branch for any
     * status other than "0".
     */
    private EvaluationInfoBean evaluationInfoBean;

    /**
     * No-argument constructor used when the framework recreates the fragment; mContext is then
     * filled in onCreateView.
     */
    public CarOrderGuideReviewFragment() {
    }

    public Context mContext;
    private View view;

    /**
     * Any context given here is replaced by getContext() in onCreateView.
     */
    public CarOrderGuideReviewFragment(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        mContext = getContext();
        // initViews reads from this view, so it has to be inflated before the three calls below.
        view = inflater.inflate(R.layout.guide_revire_fragment, container, false);
        initViews();
        // Listeners are attached before initParam, so the rating clamp is already active when
        // initParam sets the first rating.
        setListener();
        initParam();
        return view;
    }


    @Override
    public void setOrder(String orderId) {
        this.orderId = orderId;
        if ("0".equals(counselorInfoBean.getEvaluationStatus())) {
            getCounselorEvaluationOptions();
        } else {
            getCounselorEvaluationDetail();
        }
        // Draws from whatever is already cached right away; the request callback calls initParam
        // again when fresh data arrives.
        initParam();
    }

    private void initParam() {
        // Nothing is drawn until both the order id and the counselor are known, so calls made
        // earlier are no-ops.
        if (TextUtils.isEmpty(orderId) || counselorInfoBean == null) {
            return;
        } else {
            guideTv.setText(counselorInfoBean.getCounselorName());
            revireNameTitleTv.setText(Tool.getForStringXml(mContext, R.string.co_review_name, counselorInfoBean
                    .getCounselorName()));
            // The counter is reset to zero on each render and then tracks the text field through
            // the watcher set in setListener.
            contentNumTv.setText(Tool.getForStringXml(getContext(), R.string.co_review_content_num, "0"));

            if (!isLoad) {
                BitmapHelp.display(guideImg, counselorInfoBean.getImage());
                isLoad = true;
            }
            Logger.i("counselorInfoBean", "--------" + counselorInfoBean.getEvaluationStatus());
            Logger.i("counselorInfoBean", "getImage--------" + counselorInfoBean.getImage());
            // Status "0" shows the input, counter and submit button and hides the read-only text;
            // every other status does the opposite.
            if ("0".equals(counselorInfoBean.getEvaluationStatus())) {
                reviewEt.setVisibility(View.VISIBLE);
                contentNumTv.setVisibility(View.VISIBLE);
                reviewAction.setVisibility(View.VISIBLE);
                reviewContentTv.setVisibility(View.GONE);
                try {
                    review_ratingBar.setRating(5.0f);
                } catch (Exception e) {
                    review_ratingBar.setRating(0f);
                    e.printStackTrace();
                }
                // Lets the user change the stars in edit mode.
                review_ratingBar.setIsIndicator(false);
                // Reads the list the options callback stored under a key that holds only the
                // options URL.
                evaluationItemsBean = CacheUtil.getCache(MaiCheApplication.mApp, new String[]{URLs
                        .GetCounselorEvaluationOptions_URL}, ArrayList.class);
                if (evaluationItemsBean == null)
                    return;
                // Clearing first keeps repeated initParam calls from adding the rows twice.
                contentLayout.removeAllViews();
                for (int i = 0; i < evaluationItemsBean.size(); i++) {
                    // Final copy of the index so each row's listeners update their own entry.
                    final int tempNo = i;
                    View convertView = inflater.inflate(R.layout.view_guide_item, null);
                    final TextView guideCheckBoxTv = (TextView) convertView.findViewById(R.id
                            .guideCheckBoxTv);
                    final CheckBox guideCheckBox = (CheckBox) convertView.findViewById(R.id
                            .guideCheckBox);
                    guideCheckBoxTv.setText(evaluationItemsBean.get(i).getEvaluationName());
                    guideCheckBox.setClickable(true);
                    // Normalizes each value, so any value other than "1", including null, becomes
                    // "0" and the post only carries "1" or "0".
                    if (evaluationItemsBean.get(i).getEvaluationValue() != null && evaluationItemsBean.get(i)
                            .getEvaluationValue().equals("1")) {
                        guideCheckBox.setChecked(true);
                        evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                    } else {
                        guideCheckBox.setChecked(false);
                        evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                    }
                    // The CheckBox has already toggled itself when onClick runs, so its new state
                    // is copied into the item.
                    guideCheckBox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (guideCheckBox.isChecked()) {
                                evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                            } else {
                                evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                            }
                        }
                    });
                    // A tap on the label toggles the box by hand and updates the item the same
                    // way.
                    guideCheckBoxTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (guideCheckBox.isChecked()) {
                                guideCheckBox.setChecked(false);
                                evaluationItemsBean.get(tempNo).setEvaluationValue("0");
                            } else {
                                guideCheckBox.setChecked(true);
                                evaluationItemsBean.get(tempNo).setEvaluationValue("1");
                            }
                        }
                    });
                    contentLayout.addView(convertView);
                }

            } else {
                reviewEt.setVisibility(View.GONE);
                contentNumTv.setVisibility(View.GONE);
                reviewAction.setVisibility(View.GONE);
                reviewContentTv.setVisibility(View.VISIBLE);
                // The detail is cached under the URL, order id and counselor id, the same key the
                // detail callback writes.
                evaluationInfoBean = CacheUtil.getCache(MaiCheApplication.mApp, new String[]{URLs
                        .GetCounselorEvaluationDetail_URL, orderId, counselorInfoBean.getCounselorId()},
                        EvaluationInfoBean.class);
                if (evaluationInfoBean == null)
                    return;
                evaluationItemsBean = evaluationInfoBean.getEvaluationItems();
                // The review text block and both dividers appear only when saved text is present.
                if (!TextUtils.isEmpty(evaluationInfoBean.getEvaluationText())) {
                    reviewLayout.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    reviewContentTv.setText(evaluationInfoBean.getEvaluationText());
                } else {
                    reviewLayout.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
                String starLevel = evaluationInfoBean.getEvaluationScore();
                // Null, empty or "-1" shows zero stars; otherwise the string is parsed, so "4"
                // shows four stars and "4.5" four and a half, and unparsable text falls back to
                // zero.
                if (starLevel == null || starLevel.equals("") || starLevel.equals("-1"))
                    review_ratingBar.setRating(0f);
                else
                    try {
                        review_ratingBar.setRating(Float.parseFloat(starLevel));
                    } catch (NumberFormatException e) {
                        review_ratingBar.setRating(0f);
                        e.printStackTrace();
                    }
                // Read-only in view mode, so the saved score cannot be changed.
                review_ratingBar.setIsIndicator(true);
                if (evaluationItemsBean == null)
                    return;
                contentLayout.removeAllViews();
                for (int i = 0; i < evaluationItemsBean.size(); i++) {
                    View convertView = inflater.inflate(R.layout.view_guide_item, null);
                    final TextView guideCheckBoxTv = (TextView) convertView.findViewById(R.id
                            .guideCheckBoxTv);
                    final CheckBox guideCheckBox = (CheckBox) convertView.findViewById(R.id
                            .guideCheckBox);
                    guideCheckBoxTv.setText(evaluationItemsBean.get(i).getEvaluationName());
                    // Rows in view mode only display the saved choice.
                    guideCheckBox.setClickable(false);
                    if (evaluationItemsBean.get(i).getEvaluationValue()
                            .equals("1"))
                        guideCheckBox.setChecked(true);
                    else
                        guideCheckBox.setChecked(false);
                    contentLayout.addView(convertView);
                }
            }

            // The delay lets the new rows be laid out before the scroll view jumps to the top.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    contentScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 300);
        }
    }

    private void setListener() {
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tool.isFastDoubleClick filters rapid repeat taps so the activity is not closed
                // twice.
                if (!Tool.isFastDoubleClick()) {
                    // Hides the keyboard before close(false); the submit success path calls
                    // close(true) instead.
                    clearFocus();
                    ((GuideReviewActivity) getActivity()).close(false);
                }
            }
        });

        reviewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Same repeat-tap filter, so one tap sends at most one evaluation.
                    evaluateCounselor();
                }
            }
        });

        reviewEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The counter shows the length of the whole field, or 0 when it is empty.
                    if (!TextUtils.isEmpty(reviewEt.getText()
                            .toString())) {
                        // Shows the length of the whole field, e.g. "hello" gives 5.
                        contentNumTv.setText(Tool.getForStringXml(getContext(), R.string
                                .co_review_content_num, "" + reviewEt.getText()
                                .toString().length()));
                    } else {
                        contentNumTv.setText(Tool.getForStringXml(getContext(), R.string
                                .co_review_content_num, "0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The listener does not check fromUser, so the clamp applies to any change it receives; a
        // rating of 0 or 0.5 is raised to 1, and that second change is not below 1, so it stops
        // there.
        review_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters in onDestroy to match the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void initViews() {
        coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        guideTv = (TextView) view.findViewById(R.id.guideTv);
        guideImg = (SimpleDraweeView) view.findViewById(R.id.guideImg);
        revireNameTitleTv = (TextView) view.findViewById(R.id.revireNameTitleTv);
        review_ratingBar = (RatingBar) view.findViewById(R.id.review_ratingBar);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        reviewEt = (EditText) view.findViewById(R.id.reviewEt);
        // Starts without focus on the review field.
        reviewEt.clearFocus();
        contentNumTv = (TextView) view.findViewById(R.id.contentNumTv);
        reviewContentTv = (TextView) view.findViewById(R.id.reviewContentTv);
        reviewAction = (TextView) view.findViewById(R.id.reviewAction);
        reviewLayout = (RelativeLayout) view.findViewById(R.id.reviewLayout);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
        // The request callbacks map progress into 20..100 on this 0..100 scale.
        pbTitle.setMax(100);
        // Sizes the rating bar to the intrinsic height of the star drawable.
        ViewUtil.resizeRatingBar(review_ratingBar, getResources().getDrawable(R.drawable
                .cs_star_conf_file)
                .getIntrinsicHeight());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end of the page statistics are reported in onResume and onPause under the
        // class name.
        StatisticalCollection.onFragmentStart(CarOrderGuideReviewFragment.class.getName());

    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderGuideReviewFragment.class.getName());
    }

    private void toFragment(BaseMaiCheFragment fragment) {

        // Links the new fragment back to this one and shows it in R.id.mainframe only while an
        // activity is attached.
        fragment.setPrevious(this);
        if (getMaiCheActivity() != null)
            fragment.show(getMaiCheActivity(), R.id.mainframe);
    }

    // 点击屏幕隐藏输入法
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when v is an EditText and the touch falls outside its window bounds; the
        // bounds are strict, so with left 100 and width 200 a touch at x 300 counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean hideInputMethod(Context context, View v) {
        // Returns the result of hideSoftInputFromWindow, or false when no input manager is
        // available.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    private void clearFocus() {
        // Hides the keyboard attached to the review field's window, only while the input manager
        // reports it is active.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(reviewEt.getWindowToken(), 0);
        }
    }

    private void openFocus(View v) {
        // Any exception while forcing the keyboard open is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 评价项列表
     */
    private RESTCallBack<JSONObject> getCounselorEvaluationOptionsCllBack = new RESTCallBack<JSONObject>() {
        // Parses the "EvaluationItems" array with Gson, caches the list under the options key and
        // calls initParam, which reads it back from that cache.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    JSONArray list = responseInfo.getJSONArray("EvaluationItems");
                    Gson gson = new Gson();
                    EvaluationItemsBean[] evaluationItemsBean_ = gson.fromJson(list.toString(),
                            EvaluationItemsBean[].class);
                    if (evaluationItemsBean == null)
                        evaluationItemsBean = new ArrayList<EvaluationItemsBean>();
                    // Clearing before addAll leaves exactly the server's items; an empty array
                    // gives an empty list and no rows.
                    evaluationItemsBean.clear();
                    Collections.addAll(evaluationItemsBean, evaluationItemsBean_);
                    CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs
                            .GetCounselorEvaluationOptions_URL}, evaluationItemsBean);
                    initParam();
                } catch (Exception e) {
                    // A parse or cache error is only logged; the progress bar is still hidden
                    // below.
                    Logger.i("evaluationItemsBean", e.toString());
                }

            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception e, String s) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string
                    .network_error));
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20..100, e.g. 50 of 200 bytes gives 80*50/200 = 20, plus
            // 20 = 40.
            int present = (int) (80 * current / total) + 20;
            pbTitle.setProgress(present);
        }

        @Override
        public void onStart() {
            // Starts at 20 so the bar is already visible before any bytes arrive.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            try {
                pbTitle.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }


        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Shows the server's message in a dialog with a single button.
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            pbTitle.setVisibility(View.GONE);
        }

    };

    /**
     * 评价详情
     */
    private RESTCallBack<EvaluationInfoBean> getCounselorEvaluationDetailCllBack = new
            RESTCallBack<EvaluationInfoBean>() {
        @Override
        public void onSuccess(EvaluationInfoBean exhibitionInfoBeans) {
            if (exhibitionInfoBeans != null) {
                try {
                    evaluationInfoBean = exhibitionInfoBeans;
                    CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs
                            .GetCounselorEvaluationDetail_URL, orderId, counselorInfoBean
                            .getCounselorId()}, exhibitionInfoBeans);
                    initParam();
                } catch (Exception e) {
                    Logger.e("evaluationItemsBean", e.toString());
                }

            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception e, String s) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string
                    .network_error));
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Same 20..100 mapping as the options request.
            int present = (int) (80 * current / total) + 20;
            pbTitle.setProgress(present);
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
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            pbTitle.setVisibility(View.GONE);
        }

    };

    /**
     * At most one progress dialog is kept; any earlier one is dismissed before a new one is shown.
     */
    private ProgressDialog dialog;
    private RESTCallBack<JSONObject> evaluateCounselorCllBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onStart() {
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            // Non-cancelable indeterminate dialog shown while the evaluation is being posted.
            dialog = ProgressDialog.show(getMaiCheActivity(), "",
                    "正在评论买车顾问,请稍候...", true,
                    false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        // On success the dialog is dismissed, a toast is shown and the host activity is closed
        // with true.
        @Override
        public void onSuccess(JSONObject jsonObject) {
            //评价成功
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(mContext, "评论买车顾问成功！");
            ((GuideReviewActivity) getActivity()).close(true);

        }

        @Override
        public void onFailure(Exception e, String errorString) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string
                    .network_error));
            // Only the toast and the log run here; onStopped also dismisses the dialog.
            Logger.e("loadRemoteSerialDataCallBack", errorString);
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {

        }

        @Override
        public void onStopped() {
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            // The alert closes itself when its button is pressed.
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    };

    /**
     * 获取评价项列表
     */
    private void getCounselorEvaluationOptions() {
        // GET request whose only parameter is the client version; the reply goes to the options
        // callback.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(),
                getCounselorEvaluationOptionsCllBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCounselorEvaluationOptions_URL, values, RESTHttp.HttpMethod.GET,
                true);
        StatisticalCollection.onEvent(getMaiCheActivity(), "GetCounselorEvaluationOptions_URL", null,
                CalnenixDC.WTEventType.Event, "CarOrderGuideReviewFragment");
    }

    /**
     * 评价详情
     */
    private void getCounselorEvaluationDetail() {
        // GET request for the saved evaluation of this order and counselor; the reply goes to the
        // detail callback.
        RESTHttp<EvaluationInfoBean> http = new RESTHttp<EvaluationInfoBean>(getMaiCheActivity(),
                getCounselorEvaluationDetailCllBack, EvaluationInfoBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        String CounselorId = counselorInfoBean.getCounselorId();
        // An empty counselor id is sent as "0", while the callback's cache key still uses the
        // unmodified id.
        if (TextUtils.isEmpty(CounselorId))
            CounselorId = "0";
        values.put("CounselorId", CounselorId);
        values.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCounselorEvaluationDetail_URL, values, RESTHttp.HttpMethod.GET, true);
        StatisticalCollection.onEvent(getMaiCheActivity(), "getCounselorEvaluationDetail", null,
                CalnenixDC.WTEventType.Event, "CarOrderGuideReviewFragment");
    }


    /**
     * 评价买车顾问
     */
    private void evaluateCounselor() {
        // POSTs the order, counselor, to-do id, star score, item choices and text, with the reply
        // going to evaluateCounselorCllBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(),
                evaluateCounselorCllBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        values.put("CounselorId", counselorInfoBean.getCounselorId());
        values.put("ToDoId", counselorInfoBean.getToDoId());
        // The rating is cut to an int, so 4.5 stars are sent as "4".
        values.put("EvaluationScore", "" + (int) review_ratingBar.getRating());
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
        if (evaluationItemsBean != null) {
            for (int i = 0; i < evaluationItemsBean.size(); i++) {
                // Builds an id-to-value map, e.g. ids 12 and 15 with only the first checked give
                // {"12":"1","15":"0"}; a repeated id keeps the last value.
                tempMap.put(evaluationItemsBean.get(i).getEvaluationId(), evaluationItemsBean.get(i).getEvaluationValue());
            }
        }
        Gson gson = new Gson();
        String tempEvaluationItems = gson.toJson(tempMap);
        values.put("EvaluationItems", tempEvaluationItems);
        String evaluationText = "";
        // An empty field is sent as an empty string.
        if (!TextUtils.isEmpty(reviewEt.getText())) {
            evaluationText = reviewEt.getText().toString();
        }
        values.put("EvaluationText", evaluationText);
        values.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.EvaluateCounselor_URL, values, RESTHttp.HttpMethod.POST, true);
        StatisticalCollection.onEvent(getMaiCheActivity(), "getCounselorInfoByOrderId", null,
                CalnenixDC.WTEventType.Event, "CarOrderGuideReviewFragment");
    }

    public CounselorInfoBean getCounselorInfoBean() {
        return counselorInfoBean;
    }

    /**
     * Has to be called before setOrder, which reads the bean at once.
     */
    public void setCounselorInfoBean(CounselorInfoBean counselorInfoBean) {
        this.counselorInfoBean = counselorInfoBean;
    }

    @Override
    public void setPageInfo() {
        // Fills the page bean with the order id and the stored user id.
        mPageBean.setOrderId(orderId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }
}

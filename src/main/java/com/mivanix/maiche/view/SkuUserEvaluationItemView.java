/*
 * A list-item card for one user comment: initView inflates the item layout and lets IocManager
 * fill every @ViewComponent field, and setParams then binds a UserCommentBean to the buyer name,
 * discount, merged comment text, date, like button and an optional share block. The comment text
 * starts collapsed to three lines, and onClick on the expand control swaps between the collapsed
 * and full forms using contentEvaluationStr and isShowEvaluationEllipsis. A like click goes
 * through loadAddPraiseData to a POST request whose shared callback toggles the spinner and
 * updates the count shown. setParams must run after construction because it writes into the wired
 * fields.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.UserCommentBean;
import com.mivanix.maiche.bean.UserCommentShareBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车型详情 所有车系的【用户评论和分享】项自定义控件
 */
public class SkuUserEvaluationItemView extends RelativeLayout implements View.OnClickListener{

    /**
     * 用户对象信息 数据对象
     */
    private UserCommentBean bean;

    /** 用户名称 */
    @ViewComponent(id = R.id.tv_item_user_evaluation_title)
    private TextView tvEvaluationBuyName;
    /** 优惠金额显示框 */
    @ViewComponent(id = R.id.tv_item_user_evaluation_save_text)
    private TextView tvEvaluationSaveText;
    /** 优惠金额 */
    @ViewComponent(id = R.id.tv_item_user_evaluation_save_num)
    private TextView tvEvaluationSaveNum;
    /** 经销商评论+销售顾问评论 */
    @ViewComponent(id = R.id.tv_item_user_evaluation_content)
    private TextView tvEvaluationContent;
    /** 经销商评论+销售顾问评论 - 折叠时的第三行 */
    @ViewComponent(id = R.id.tv_item_user_evaluation_content_end)
    private TextView tvEvaluationContentEnd;
    /** 经销商评论+销售顾问评论  “..展开” */
    @ViewComponent(id = R.id.tv_item_user_evaluation_content_more,clickEventSource = true)
    private TextView tvEvaluationContentEndMore;
    /** 经销商评论+销售顾问评论  日期 */
    @ViewComponent(id = R.id.item_user_evaluation_date_tv)
    private TextView tvEvaluationDate;
    /** 点赞数量 */
    @ViewComponent(id = R.id.item_user_evaluation_like_tv)
    private TextView tvEvaluationLike;

    /**
     * Container of the comment text; hidden when the merged dealer and adviser comment is empty.
     */
    @ViewComponent(id = R.id.layout_item_user_evaluation_content)
    private LinearLayout layoutEvaluationContent;
    /**
     * Row holding the third collapsed line and the expand control; visible only in collapsed mode
     * when the text runs past three lines.
     */
    @ViewComponent(id = R.id.layout_item_user_evaluation_content_end)
    private LinearLayout layoutEvaluationContentEnd;
    /** 是否为折叠显示 */
    private boolean isShowEvaluationEllipsis = true;
    /**
     * Full merged comment kept so the expand toggle can re-render it in either mode without
     * reading the bean again.
     */
    private String contentEvaluationStr = "";

    /** 点赞请求中的加载圈 */
    @ViewComponent(id = R.id.item_user_evaluation_like_progressbar)
    private ProgressBar progressBarEvaluationLike;
    /** 点赞按钮前的图片 */
    private Drawable leftDrawable;

    /** 车友分享模块 - 容器 */
    @ViewComponent(id = R.id.item_sku_share_layout)
    private LinearLayout itemShareLayout;
    /** 分享模块 - 文字 内容*/
    @ViewComponent(id = R.id.tv_item_share_content)
    private TextView tvShareContent;
    /**
     * Row holding the share text's second line; shown only when that text lays out to more than
     * two lines.
     */
    @ViewComponent(id = R.id.layout_item_share_content_end)
    private LinearLayout layoutShareContentEnd;
    @ViewComponent(id = R.id.tv_item_share_content_end)
    private TextView tvShareContentEnd;
    /** 车友分享 图片 */
    @ViewComponent(id = R.id.item_share_img_layout)
    private LinearLayout imgShareLayout;

    /** 上下文对象 */
    private Context mContext;

    /** 是否已登陆 */
    private boolean isLogin = false;


    /**
     * Each constructor stores the context before initView, because initView inflates through
     * mContext.
     */
    public SkuUserEvaluationItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }
    public SkuUserEvaluationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }
    public SkuUserEvaluationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * The layout is inflated with a null parent, which drops its root layout attributes, so
     * explicit full-width, wrap-height params are supplied when it is added.
     */
    private void initView() {
        // 通过inflate自定义控件布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sku_user_evaluation, null);
        // Fills the annotated fields from the inflated tree; until this runs they are null, so no
        // binding can happen before the constructor finishes.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * 设置自定义控件对应的value
     * @param item
     */
    public void setParams(UserCommentBean item) {
        // Kept so the like callback can read the praise count this item was bound with.
        this.bean = item;
        // 用户名称
        String buyer = item.getBuyer();
        // An empty name leaves whatever text the view already had; it is not cleared.
        if(!TextUtils.isEmpty(buyer)){
            tvEvaluationBuyName.setText(buyer);
        }

        // 优惠金额
        String saveNum = item.getSave();
        // The label and the amount are shown or hidden together, so no label ever appears without
        // an amount.
        if(!TextUtils.isEmpty(saveNum)){
            tvEvaluationSaveText.setVisibility(View.VISIBLE);
            tvEvaluationSaveNum.setVisibility(View.VISIBLE);
            tvEvaluationSaveNum.setText(saveNum);
        }else{
            tvEvaluationSaveText.setVisibility(View.GONE);
            tvEvaluationSaveNum.setVisibility(View.GONE);
        }


        // 经销商评论 和 销售顾问评论
        String dealerCommentStr = item.getDelearComment();
        String adviserCommentStr = item.getAdviserComment();
        // Merges the two comments: dealer "A" with adviser "B" gives "A B"; if only one is present
        // it is used alone; if both are empty the result is "" and the comment block is hidden.
        if(TextUtils.isEmpty(dealerCommentStr)){
            if(!TextUtils.isEmpty(adviserCommentStr)){
                contentEvaluationStr = adviserCommentStr;
            }else{
                contentEvaluationStr = "";
            }
        }else{
            if(!TextUtils.isEmpty(adviserCommentStr)){
                contentEvaluationStr = dealerCommentStr + " " + adviserCommentStr;
            }else{
                contentEvaluationStr = dealerCommentStr;
            }
        }
        // Every bind starts in collapsed mode regardless of the previous toggle state.
        showEvaluationEllipsisContent(contentEvaluationStr);

        // 日期
        tvEvaluationDate.setText(item.getCommentTime());

        // 点赞 是否已点赞  0：未点赞 1：已点赞
        String isLike = item.getIsPraise();
        // Only "0" counts as not liked; there an empty or "0" count shows the word label instead
        // of a number. Any other value, null included, is treated as liked and shows the raw count
        // with the pressed icon.
        if("0".equals(isLike)){
            // 未点赞
            if(!TextUtils.isEmpty(item.getPraiseCount()) && !"0".equals(item.getPraiseCount())){
                // 点赞数量
                tvEvaluationLike.setText(item.getPraiseCount());
                // 设置左侧图片
                leftDrawable= getResources().getDrawable(R.drawable.sku_user_evaluation_like_normal);
                tvEvaluationLike.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            }else{
                // 点赞数量
                tvEvaluationLike.setText("赞");
                // 设置左侧图片
                leftDrawable= getResources().getDrawable(R.drawable.sku_user_evaluation_like_normal);
                tvEvaluationLike.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            }
        }else{
            // 点赞数量
            tvEvaluationLike.setText(item.getPraiseCount());
            // 设置左侧图片
            leftDrawable= getResources().getDrawable(R.drawable.sku_user_evaluation_like_pressed);
            tvEvaluationLike.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        // 点赞监听
        tvEvaluationLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are dropped before the analytics event or any request is
                // sent.
                if(!Tool.isFastDoubleClick()){
                    // 统计代码
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("car", "点赞");
                    StatisticalCollection.onEventEx(mContext, "User_evaluation_click", params, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    // 判断是否已点赞
                    if ("1".equals(item.getIsPraise())) {
                        // 提示信息
                        PopupUtil.showToast(mContext, "您已点赞");
                    } else {
                        // 网络请求 - 点赞
                        loadAddPraiseData(item.getCommentId());
                    }
                }
            }
        });


        // 用户分享对象
        final UserCommentShareBean shareBean = item.getArticle();
        // The share block appears only when an article exists and has non-empty content.
        if(shareBean != null && !TextUtils.isEmpty(shareBean.getContent())){
            itemShareLayout.setVisibility(VISIBLE);

            // 分享模块文字内容，首行缩进2格
            String shareContent = "\u3000\u3000";
            shareContent += shareBean.getContent();
            showShareContent(shareContent);

            // 分享模块 跳转页面路径
            final String shareUrl = shareBean.getLinkUrl();

            // 分享模块 获取图片链接
            String[] picArray = shareBean.getPictures();
            // No picture array, or an empty one, hides the image row.
            if(picArray != null && picArray.length > 0){
                imgShareLayout.setVisibility(VISIBLE);
                // 最多显示三张图片
                for(int i=0; i<picArray.length; i++){
                    // Caps the row at three images: for five pictures, indices 0 to 2 are added
                    // and the loop breaks at index 3.
                    if(i<=2){
                        View child = LayoutInflater.from(mContext).inflate(R.layout.item_share_car_pic_layout, null);
                        SimpleDraweeView shareImg = (SimpleDraweeView)child.findViewById(R.id.share_car_img);
                        // 设置车友分享图片 - 宽度为屏幕的1/4减去边距
                        ViewGroup.LayoutParams param = shareImg.getLayoutParams();
                        // Square side is a quarter of the screen width minus the 32dp margin in
                        // pixels; for example, a 1080 px screen with the margin at 96 px gives 270
                        // − 96 = 174 px.
                        param.width = DeviceUtil.getScreenWidth(mContext)/4 - getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                        param.height = param.width;
                        shareImg.setLayoutParams(param);
                        // Center-crop fills the square without distortion, cutting off whatever
                        // overflows.
                        shareImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        // 加载图片
                        if(!TextUtils.isEmpty(picArray[i].toString())){
                            BitmapHelp.display(shareImg, picArray[i].toString());
                        }
                        imgShareLayout.addView(child);
                    }else{
                        break;
                    }
                }
            }else{
                imgShareLayout.setVisibility(View.GONE);
            }

            // 分享点 - 监听
            itemShareLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing while taps are too fast or when the article has no
                    // link.
                    if(!Tool.isFastDoubleClick() && !TextUtils.isEmpty(shareUrl)){
                        // 统计代码
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("car", "购车分享");
                        StatisticalCollection.onEventEx(mContext, "User_evaluation_click", params, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                        // 页面跳转
                        Tool.showActivityByURI(mContext, shareUrl);
                    }
                }
            });
        }else {
            itemShareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the comment between its collapsed and full forms, based on the mode it was last
     * shown in, and logs an analytics event on each toggle.
     */
    @Override
    public void onClick(View v) {
        if(v == tvEvaluationContentEndMore){
            // 点击 “..展开”
            if(isShowEvaluationEllipsis){
                showEvaluationCompleteContent(contentEvaluationStr);
            }else{
                showEvaluationEllipsisContent(contentEvaluationStr);
            }

            // 统计代码
            Map<String,String> params = new HashMap<String, String>();
            params.put("car", "展开");
            StatisticalCollection.onEventEx(mContext, "User_evaluation_click", params, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
        }
    }

    /**
     * 显示部分评论文字，即为折叠形式
     */
    private void showEvaluationEllipsisContent(String content) {
        // The flag is set before any layout work so that the next toggle expands again, even if
        // the text is empty.
        isShowEvaluationEllipsis = true;
        // Empty text hides the whole comment block, and no layout listener is registered.
        if (!TextUtils.isEmpty(content) && !"".equals(content)) {
            layoutEvaluationContent.setVisibility(View.VISIBLE);
            tvEvaluationContent.setText(content);
            // The text is read back from the TextView so that the substring offsets taken from its
            // Layout match the characters actually shown.
            final String showContent = tvEvaluationContent.getText().toString();
            if (!TextUtils.isEmpty(showContent)) {
                ViewTreeObserver vto = tvEvaluationContent.getViewTreeObserver();
                // Line count and Layout exist only after a layout pass, so the split is deferred
                // to the next global layout. The listener removes itself first so it runs once per
                // call.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // API 16 introduced the correctly spelled removal method; older versions
                        // only have the deprecated name.
                        if (Build.VERSION.SDK_INT >= 16) {
                            tvEvaluationContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            tvEvaluationContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int lineCount = tvEvaluationContent.getLineCount();
                        Layout layout = tvEvaluationContent.getLayout();
                        if (layout != null) {
                            // With at most three lines the text is set back to everything up to
                            // the end of the last line, and the extra row stays hidden, so no
                            // expand control is offered.
                            if (lineCount <= 3) {
                                // lineCount is at least 1 here because the text is non-empty, so
                                // lineCount - 1 is a valid line index.
                                int end = layout.getLineEnd(lineCount - 1);
                                String startContent = showContent.substring(0,end);

                                if (!TextUtils.isEmpty(startContent)) {
                                    tvEvaluationContent.setText(startContent);
                                }

                                layoutEvaluationContentEnd.setVisibility(View.GONE);
                            }

                            // 超过三行：正文只显示前两行，第三行放到带“展开”的末行
                            if (lineCount > 3) {
                                layoutEvaluationContentEnd.setVisibility(View.VISIBLE);

                                int end = layout.getLineEnd(1);
                                String startContent = showContent.substring(0,end);

                                int line3start = layout.getLineStart(2);
                                int line3end = layout.getLineEnd(2);
                                String line3Content = showContent.substring(line3start,line3end);
                                
                                if (!TextUtils.isEmpty(startContent)) {
                                    tvEvaluationContent.setText(startContent);
                                }

                                tvEvaluationContentEnd.setText(line3Content);
                            }
                        }
                    }
                });
            }
        } else {
            layoutEvaluationContent.setVisibility(View.GONE);
        }

    }

    /**
     * 显示全部评论文字
     */
    private void showEvaluationCompleteContent(String content) {
        // Full mode puts the whole text back into the main view and hides the extra row along with
        // its control, so the wrap is left to the TextView.
        isShowEvaluationEllipsis = false;
        tvEvaluationContent.setText(content);
        layoutEvaluationContentEnd.setVisibility(View.GONE);
    }


    /**
     * 显示部分分享文字，适配为折叠形式
     */
    private void showShareContent(String content) {
        // Share text has no expand mode. Up to two lines are shown whole; beyond that, the first
        // line stays in the main view, the second goes into the end row, and the rest is dropped.
        if (!TextUtils.isEmpty(content)) {
            tvShareContent.setText(content);
            final String showContent = tvShareContent.getText().toString();
            if (!TextUtils.isEmpty(showContent)) {
                ViewTreeObserver vto = tvShareContent.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same one-shot, version-dependent listener removal as the comment split.
                        if (Build.VERSION.SDK_INT >= 16) {
                            tvShareContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            tvShareContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int lineCount = tvShareContent.getLineCount();
                        Layout layout = tvShareContent.getLayout();
                        if (layout != null) {
                            //不超过两行的情况，全部显示，末行隐藏
                            if (lineCount <= 2) {
                                layoutShareContentEnd.setVisibility(View.GONE);
                                int end = layout.getLineEnd(lineCount - 1);
                                String startContent = showContent.substring(0,end);

                                if (!TextUtils.isEmpty(startContent)) {
                                    tvShareContent.setText(startContent);
                                }
                            }
                            //大于两行的情况，即只显示两行，多余的部分截掉
                            if (lineCount > 2) {
                                layoutShareContentEnd.setVisibility(View.VISIBLE);

                                int end = layout.getLineEnd(0);
                                String startContent = showContent.substring(0,end);

                                //第二行内容放到末行
                                int line2start = layout.getLineStart(1);
                                int line2end = layout.getLineEnd(1);
                                String line2Content = showContent.substring(line2start,line2end);

                                if (!TextUtils.isEmpty(startContent)) {
                                    tvShareContent.setText(startContent);
                                }
                                tvShareContentEnd.setText(line2Content);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 网络请求 - 点赞
     * @param commentIdStr 评论id
     */
    private void loadAddPraiseData(String commentIdStr){
        // Login state is read fresh on each request; a user who is not logged in is sent with
        // UserId "0".
        isLogin = PreferenceTool.get("isLogin", false);
        String userId = "";
        if(!isLogin){
            userId = "0";
        }else{
            userId = PreferenceTool.get("UserId", "");
        }

        // All like requests share the single callback below, which updates this view's like
        // control.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext, loadAddPraiseDataCallBack);
        LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
        params.put("CommentId", commentIdStr);
        params.put("UserId", userId);
        // The device identifier and the client version code are sent with the comment id and user
        // id, in insertion order.
        params.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.AddPraise_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * 加载 点赞回调
     */
    private RESTCallBack<JSONObject> loadAddPraiseDataCallBack = new RESTCallBack<JSONObject>() {
        // Only IsSuccess "1" updates the view: a bound count of "12" is shown as "13" with the
        // pressed icon. The bean itself keeps its old count. "0" shows the server message, and any
        // other flag is ignored.
        @Override
        public void onSuccess(JSONObject mResponseInfo) {
            if (mResponseInfo != null){
                String flag = mResponseInfo.optString("IsSuccess");
                String Meesage = mResponseInfo.optString("Message");
                if("1".equals(flag)){
                    // 成功
                    // 重新设值
                    int likeNum = Tool.parseInt(bean.getPraiseCount());
                    likeNum += 1;
                    tvEvaluationLike.setText(likeNum + "");
                    // 设置左侧图片
                    leftDrawable= getResources().getDrawable(R.drawable.sku_user_evaluation_like_pressed);
                    tvEvaluationLike.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                }else if("0".equals(flag)){
                    // 失败
                    PopupUtil.showToast(mContext, Meesage);
                }
            }
        }
        // Transport failures and server error codes are both logged and shown to the user as a
        // toast.
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadAddPraiseDataCallBack.onFailure", msg);
            PopupUtil.showToast(mContext, msg);
        }
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadAddPraiseDataCallBack.onResultError", errorMsg);
            PopupUtil.showToast(mContext, errorMsg);
        }
        @Override
        public void onStart() {
            super.onStart();
            tvEvaluationLike.setVisibility(View.INVISIBLE);
            progressBarEvaluationLike.setVisibility(View.VISIBLE);
        }
        @Override
        public void onStopped() {
            super.onStopped();
            tvEvaluationLike.setVisibility(View.VISIBLE);
            progressBarEvaluationLike.setVisibility(View.GONE);
        }
    };


}

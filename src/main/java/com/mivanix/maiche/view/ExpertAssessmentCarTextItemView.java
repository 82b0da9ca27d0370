package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

public class ExpertAssessmentCarTextItemView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView img_user;
    private TextView tv_user_name;
    private LinearLayout layout_username;
    private TextView tv_review_content;
    private LinearLayout layout_content_end;
    private TextView tv_content_end;
    @ViewComponent(clickEventSource = true)
    private TextView tv_more;
    private ExpertAssessmentCarTextBean bean;
    /**
     * This flag is true while collapsed. The two show methods set it, and tv_more's click reads it
     * to choose the next state.
     */
    private boolean isShowEllipsis=true;

    public ExpertAssessmentCarTextItemView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public ExpertAssessmentCarTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    public ExpertAssessmentCarTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initView();
    }

    private void initView() {
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.view_expert_assessment_car_text_item, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, rootview,this);
        this.addView(rootview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Each bind resets the row to the collapsed form, even if the previous item was expanded.
     */
    public void setData(ExpertAssessmentCarTextBean bean1){
        bean=bean1;
        BitmapHelp.display(img_user,bean.getHeadImgUrl());
        if (!TextUtils.isEmpty(bean.getUserName())) {
            tv_user_name.setText(bean.getUserName());
            layout_username.setVisibility(VISIBLE);
        }else{
            layout_username.setVisibility(GONE);
        }
        showEllipsisContent(bean.getCommentContent());


    }

    @Override
    public void onClick(View view) {
        if (view==tv_more){
            // Expanding is logged as an analytics event; collapsing is not.
            if (isShowEllipsis) {
                StatisticalCollection.onEventEx(mContext,"dianping_showmore",null, CalnenixDC.WTEventType.Click,"SkuDetailFragment");
                showCompleteContent(bean.getCommentContent());
            } else {
                showEllipsisContent(bean.getCommentContent());
            }
        }
    }
    private void showEllipsisContent(String ellipsisContent){
        isShowEllipsis=true;
        if (!TextUtils.isEmpty(ellipsisContent)) {
                             tv_review_content.setText(ellipsisContent);
                             // The view's own text is used rather than the argument, so that
                             // Layout offsets index into exactly the string that was laid out.
                             final String showContent = tv_review_content.getText().toString();
                        if (!TextUtils.isEmpty(showContent)) {
                             // Line breaks are only known after measuring, so the split waits for
                             // the next global layout pass.
                             final ViewTreeObserver vto = tv_review_content.getViewTreeObserver();
                             vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                               @Override
                                  public void onGlobalLayout() {
                                      String contentFivetwo = "";
                                      String contentFiveThird = "";
                                          //这一步很重要，不然会一直检测，一直触发
                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                         tv_review_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                      } else {
                                          tv_review_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                      }
                                      // The line count and layout are read after the listener is
                                      // removed. The setText calls below trigger another layout
                                      // pass, which must not run this again.
                                      int linecount = tv_review_content.getLineCount();
                                      Layout layout = tv_review_content.getLayout();
                                      if (layout != null) {
                                              // With three lines or fewer, the text up to the end
                                              // of the last line is the whole laid-out text, so
                                              // the end row is hidden.
                                              if (linecount <= 3) {
                                                  int lineEnd = layout.getLineEnd(linecount - 1);
                                                  contentFivetwo= showContent.substring(0, lineEnd);
                                                  if (!TextUtils.isEmpty(contentFivetwo)) {
                                                         tv_review_content.setText(contentFivetwo);
                                                       }
                                                      layout_content_end.setVisibility(GONE);

                                           }
                                          if (linecount > 3) {
                                               layout_content_end.setVisibility(VISIBLE);
                                               int lineEnd = layout.getLineEnd(1);
                                               contentFivetwo = showContent.substring(0, lineEnd);
                                               int lineStart = layout.getLineStart(2);
                                               lineEnd = layout.getLineEnd(2);
                                               contentFiveThird = showContent.substring(lineStart, lineEnd);
                                               if (!TextUtils.isEmpty(contentFivetwo)) {
                                                   tv_review_content.setText(contentFivetwo);
                                               }

                                               tv_content_end.setText(contentFiveThird);
                                          }
                                       }
                                   }
                                 });
                           }
                      }

    }

    /**
     * Shows the full text and hides the end row at once; no layout listener is added here, so the
     * text stays whole.
     */
    private void showCompleteContent(String completeContent){
        isShowEllipsis=false;
        tv_review_content.setText( completeContent);
        layout_content_end.setVisibility(GONE);
    }
}

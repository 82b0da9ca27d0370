package com.mivanix.maiche.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.GroupSaleBean;
import com.mivanix.maiche.bean.RecommendArticleBean;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.bean.SharePictureBean;
import com.mivanix.maiche.bean.UserCommentBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.SkuUserEvaluationItemView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {
    /**
     * 广告图
     */
    private String ad_imageUrl;

    /**
     * 购买流程webview
     */
    private String carBuyingTipsUrl;

    /**
     * 赠送礼品
     */
    private String giftInfoUrl;
    /**
     * 拼团的图片
     */
    private LinearLayout item_group_sale_layout;

    /**
     * 猜你喜欢布局
     */
    private LinearLayout item_recommend_layout;
    /**
     * 当前待展示的车系id
     */
    private String serialId;
    /**
     * 当前展示的车型id
     */
    private String carId;

    /**
     * 当前城市ID
     *
     */
    private String cityId;
    /**
     * 当前车系名
     */
    private String serialName;

    /**
     * serialName text view
     */
    private TextView serialName_textView;

    /**
     * 猜你喜欢车系列表
     *
     */
    private List<RecommendBean> recommendList;

    /**
     * 拼团列表
     */
    private List<GroupSaleBean> groupSaleList;

    /**
     * buy share address
     */
    private String shareUrl;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout layout_more_share;

    private LinearLayout sku_detail_buyshare_view;

    /**
     * 用户评论布局
     */
    private View user_evaluation_layout;
    /**
     * 购车分享
     */
    private View buyShare_layout;
    /**
     * 拼团
     */
    private View groupSale_layout;
    /**
     * 猜你喜欢
     */
    private View recommend_layout;

    /**
     * 用户评价容器
     */
    private LinearLayout sku_user_evaluation_view;
    /**
     * 全部评价文字
     */
    private TextView user_evaluation_all_tv;

    private LinearLayout buyflow_webView_layout;

    private AutoHeightEPWebView buyflow_webView;

    private AutoHeightEPWebView giftInfo_webView;

    private int mSelectPic;

    private OrderImpl orderImpl;

    /**
     * 广告图
     */
    @ViewComponent(clickEventSource = true)
    private SimpleDraweeView ad_drawee;

    /**
     * The ad image is aligned to the start and hidden entirely when there is no image URL.
     */
    private void updateAdInfo() {
        ad_drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        if (!TextUtils.isEmpty(ad_imageUrl)) {
            ad_drawee.setVisibility(View.VISIBLE);
            BitmapHelp.display(ad_drawee, ad_imageUrl);
        } else {
            ad_drawee.setVisibility(View.GONE);
        }
    }

    /**
     * The buy-flow web view is always shown. When no tips URL was supplied, the configured
     * H5URL_CarBuyingTips value (or its default) is used. That value is stored back into
     * carBuyingTipsUrl, so later calls reuse it.
     */
    private void updateBuyflow() {
        if (!TextUtils.isEmpty(carBuyingTipsUrl) && !"".equals(carBuyingTipsUrl)) {
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            buyflow_webView.loadUrl(carBuyingTipsUrl);
        } else {
            String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CarBuyingTips",
                    "https://h5.carshop.example/CarSource/CarBuyingTips.aspx",orderImpl.getConfigDao());
            carBuyingTipsUrl = url;
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            buyflow_webView.loadUrl(carBuyingTipsUrl);
        }
        // The gift web view is shown only when a gift URL exists.
        if (!TextUtils.isEmpty(giftInfoUrl) && !"".equals(giftInfoUrl)) {
            giftInfo_webView.setVisibility(View.VISIBLE);
            giftInfo_webView.loadUrl(giftInfoUrl);
        } else {
            giftInfo_webView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the buy-share section from articleList, one row per article. The whole section is
     * hidden when the list is null or empty. allArticlesLinkUrl is opened by the "more" entry, and
     * nothing happens on tap when it is empty.
     */
    private void updateBuyShare(List<RecommendArticleBean> articleList, final String allArticlesLinkUrl) {
        if (articleList != null && !articleList.isEmpty()) {
            // The container is cleared before rebuilding, so repeated calls do not stack duplicate
            // article rows.
            if (null != sku_detail_buyshare_view)
                sku_detail_buyshare_view.removeAllViews();
            buyShare_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < articleList.size(); i++) {
                // The article text is prefixed with two full-width spaces as a first-line indent.
                // Because of this prefix, content is never empty when checked below, so the
                // content view is always shown.
                String content = "　　";
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.item_car_owner_share, null);

                TextView tvShareBuyName = (TextView) view.findViewById(R.id.tv_item_share_title);
                TextView tvShareSaveText = (TextView) view.findViewById(R.id.tv_item_share_save_text);
                TextView tvShareSaveNum = (TextView) view.findViewById(R.id.tv_item_share_save_num);
                TextView tvSerialName = (TextView) view.findViewById(R.id.tv_item_share_user);
                TextView tvShareCar = (TextView) view.findViewById(R.id.tv_item_share_car);
                TextView tvShareContent = (TextView) view.findViewById(R.id.tv_item_share_tv_os_content);
                LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.item_share_img_layout);
                LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_car_layout);
                View line = view.findViewById(R.id.item_share_line);

                final String serialName = articleList.get(i).getSerialName();
                String save = articleList.get(i).getSave();
                String buyer = articleList.get(i).getBuyer();
                String readCounts = articleList.get(i).getReadCounts();
                content += articleList.get(i).getContent();
                final String shareUrl = articleList.get(i).getLinkUrl();
                final SharePictureBean[] picArray = articleList.get(i).getPictures();
                // bigImgArray gets every big-image URL, not just the four shown as thumbnails. The
                // viewer therefore receives the full set, and the tapped index points into it.
                final String[] bigImgArray = new String[picArray.length];

                if (!TextUtils.isEmpty(buyer)) {
                    tvShareBuyName.setText(buyer);
                }

                if (!TextUtils.isEmpty(save)) {
                    tvShareSaveText.setVisibility(View.VISIBLE);
                    tvShareSaveNum.setVisibility(View.VISIBLE);
                    tvShareSaveNum.setText(save);
                } else {
                    tvShareSaveText.setVisibility(View.GONE);
                    tvShareSaveNum.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(serialName)) {
                    tvSerialName.setVisibility(View.VISIBLE);
                    tvSerialName.setText(serialName);
                } else {
                    tvSerialName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(readCounts)) {
                    tvShareCar.setVisibility(View.VISIBLE);
                    // The read count is wrapped between the sku_scan prefix and the sku_scan_num
                    // suffix.
                    tvShareCar.setText(getString(R.string.sku_scan) + readCounts + getString(R.string.sku_scan_num));
                } else {
                    tvShareCar.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(content)) {
                    tvShareContent.setVisibility(View.VISIBLE);
                    tvShareContent.setText(content);
                } else {
                    tvShareContent.setVisibility(View.GONE);
                }

                for (int k = 0; k < picArray.length; k++) {
                    bigImgArray[k] = picArray[k].getBigImg();
                }

                if (picArray != null && picArray.length > 0) {
                    for (int j = 0; j < picArray.length; j++) {
                        // Only indexes 0 to 3 get a thumbnail, so at most four pictures appear per
                        // article.
                        if (j > 3) {//最多展示4张图片
                            break;
                        }
                        // This is a final copy of the loop index, so each click listener opens the
                        // viewer at its own picture.
                        final int index = j;
                        mSelectPic = j;
                        View picView = inflater.inflate(R.layout.item_share_car_pic_layout, null);
                        SimpleDraweeView shareImg = (SimpleDraweeView) picView.findViewById(R.id.share_car_img);
                        ViewGroup.LayoutParams lp = shareImg.getLayoutParams();
                        // Each thumbnail is a square a quarter of the screen wide, less the
                        // margin_32dp offset. For example, on a 1080 px screen with the dimen at
                        // 64 px, the side is 1080 / 4 - 64 = 206 px. This sizing matches the limit
                        // of four pictures per row.
                        lp.width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this) / 4 - getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                        lp.height = lp.width;
                        shareImg.setLayoutParams(lp);

                        shareImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rapid repeat taps are ignored so the viewer is not opened twice.
                                if (Tool.isFastDoubleClick())
                                    return;
                                if (null != picArray && picArray.length > 0) {
                                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_imgclick", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                                    Intent intent = new Intent(NewCarDetailActivity.this, CarPicDetailActivity.class);
                                    intent.putExtra("index", index);
                                    intent.putExtra("urls", bigImgArray);
                                    startActivity(intent);
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(picArray[j].getSmallImg())) {
                            BitmapHelp.display(shareImg, picArray[j].getSmallImg());
                        }
                        imgLayout.addView(picView);
                    }
                } else {
                    imgLayout.setVisibility(View.GONE);
                }

                // The divider is hidden under the last article only.
                if (i == articleList.size() - 1) {
                    line.setVisibility(View.GONE);
                }

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tool.isFastDoubleClick()) {
                            return;
                        }
                        // Articles without a link URL ignore taps.
                        if (!TextUtils.isEmpty(shareUrl)) {
                            StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_detail", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                            Tool.showActivityByURI(NewCarDetailActivity.this, shareUrl);
                        }
                    }
                });
                sku_detail_buyshare_view.addView(view);
            }

            // The "more" listener is replaced on every refresh, so it always opens the latest
            // allArticlesLinkUrl.
            layout_more_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tool.isFastDoubleClick())
                        return;
                    if (!TextUtils.isEmpty(allArticlesLinkUrl)) {
                        StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_more", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                        Tool.showActivityByURI(NewCarDetailActivity.this, allArticlesLinkUrl);
                    }
                }
            });
        } else {
            buyShare_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the group-sale section from the first entry of groupSaleList, or hides the section
     * when the list is null or empty.
     */
    private void updateGroupSale() {
        if (null != groupSaleList && !groupSaleList.isEmpty()) {
            groupSale_layout.setVisibility(View.VISIBLE);
            if (null != item_group_sale_layout)
                item_group_sale_layout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.item_group_sale_layout, null);
            FrameLayout groupFrameLayout = (FrameLayout) view.findViewById(R.id.item_group_sale_img_layout);
            LinearLayout carBrandLayout = (LinearLayout) view.findViewById(R.id.item_car_brand_layout);
            LinearLayout discountLayout = (LinearLayout) view.findViewById(R.id.item_car_discount_layout);
            LinearLayout saleDateLayout = (LinearLayout) view.findViewById(R.id.item_group_sale_time);
            LinearLayout buyNumLayout = (LinearLayout) view.findViewById(R.id.item_car_sale_num_layout);
            TextView groupBuyNumber = (TextView) view.findViewById(R.id.car_brand_buy_number);
            TextView groupBuyDiscount = (TextView) view.findViewById(R.id.item_car_discount);
            TextView groupBuyBrand = (TextView) view.findViewById(R.id.car_brand_name);
            SimpleDraweeView carBrandLogo = (SimpleDraweeView) view.findViewById(R.id.car_brand_logo);
            SimpleDraweeView groupSaleImg = (SimpleDraweeView) view.findViewById(R.id.item_group_sale_img);
            TextView groupSaleDate = (TextView) view.findViewById(R.id.item_group_sale_date);

            groupSaleImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // The group-sale banner is kept at a 16:9 ratio and cropped to fill it.
            groupSaleImg.setAspectRatio(1.7777778f);

            // Only the first group-sale entry is shown, and any further entries in the list are
            // ignored.
            final GroupSaleBean saleBean = groupSaleList.get(0);
            if (!TextUtils.isEmpty(saleBean.getBrandImg())) {
                BitmapHelp.display(carBrandLogo, saleBean.getBrandImg());
            } else {
                // The brand row is hidden when either the logo or the title is empty (see the
                // title check below). Once hidden, it stays hidden even if the other value is
                // present.
                carBrandLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getSignUp())) {
                groupBuyNumber.setText(saleBean.getSignUp() + Tool.getString(R.string.sku_person));
            } else {
                buyNumLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getMinDiscount())) {
                groupBuyDiscount.setText(Tool.getString(R.string.sku_low) + saleBean.getMinDiscount() + Tool.getString(R.string.sku_discount));
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getLookCarDateTime())) {
                saleDateLayout.setVisibility(View.VISIBLE);
                String time = DateTimeUtil.formatTimeStr(saleBean.getLookCarDateTime(), getString(R.string.sku_date_time), Tool.getString(R.string.sku_date));
                groupSaleDate.setText(time);
            } else {
                saleDateLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getTitle())) {
                groupBuyBrand.setText(saleBean.getTitle());
            } else {
                carBrandLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getImgUrl())) {
                BitmapHelp.display(groupSaleImg, saleBean.getImgUrl());
            }

            item_group_sale_layout.addView(view);
            final String linkUrl = saleBean.getLinkUrl();
            groupFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when the entry has no link, and fast repeat taps are
                    // dropped.
                    if (!TextUtils.isEmpty(linkUrl) && !Tool.isFastDoubleClick()) {
                        StatisticalCollection.onEvent(NewCarDetailActivity.this,"GroupRecommend-click-sku",null, CalnenixDC.WTEventType.Click,"NewCarDetailActivity");
                        Tool.showActivityByURI(NewCarDetailActivity.this, linkUrl);
                    }
                }
            });
        } else {
            groupSale_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one horizontal card per recommended serial, or hides the section when the list is
     * null or empty.
     */
    private void updateRecommend() {
        if (null != recommendList && !recommendList.isEmpty()) {
            recommend_layout.setVisibility(View.VISIBLE);
            // The container is cleared so a refresh does not append a second set of cards.
            if (null != item_recommend_layout)
                item_recommend_layout.removeAllViews();
            for (int i = 0; i < recommendList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_recommend_pic_layout, null);
                view.setBackgroundColor(getResources().getColor(R.color.red));
                final RecommendBean recommendBean = recommendList.get(i);
                TextView tvSerialName = (TextView) view.findViewById(R.id.serialName_textView);
                TextView tvBuyNum = (TextView) view.findViewById(R.id.buyNum_textView);
                TextView tvBuyNumTip = (TextView) view.findViewById(R.id.buyNum_tip);
                SimpleDraweeView recommendImg = (SimpleDraweeView) view.findViewById(R.id.recommend_car_img);

                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int contextWidth = DeviceUtil.getScreenWidth(NewCarDetailActivity.this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp);
                // Multiplying before dividing keeps integer precision, so each card is 2/7 of the
                // width left after margin_122dp. For example, a 1080 px screen with a 366 px dimen
                // leaves 714, giving 2 * 714 / 7 = 204 px per card. The image below uses the same
                // width.
                vp.width = 2 * contextWidth / 7;
                // Edge cards get margin_32dp on the outside. Every card but the last gets
                // margin_30dp on its right as the gap to the next card.
                if (i == recommendList.size() - 1) {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                } else {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_30dp);
                }
                if (i == 0) {
                    vp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }

                view.setLayoutParams(vp);

                ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                lp.width = 2 * contextWidth / 7;

                recommendImg.setLayoutParams(lp);
                // Height follows width at 1.5 : 1, so a 204 px wide image is 136 px tall.
                recommendImg.setAspectRatio(1.5f);
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                if (!TextUtils.isEmpty(recommendBean.getSerialName())) {
                    tvSerialName.setText(recommendBean.getSerialName());
                }

                if (!TextUtils.isEmpty(recommendBean.getBuyNum())) {
                    tvBuyNum.setText(recommendBean.getBuyNum() + Tool.getString(R.string.sku_person));
                    tvBuyNumTip.setText(Tool.getString(R.string.sku_buying));
                }

                if (!TextUtils.isEmpty(recommendBean.getPicUrl())) {
                    BitmapHelp.display(recommendImg, recommendBean.getPicUrl());
                }
                item_recommend_layout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tool.isFastDoubleClick())
                            return;
                        StatisticalCollection.onEvent(NewCarDetailActivity.this, "Recommend-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                        // A recommended serial opens in a new instance of this same activity, with
                        // request code 210. The serial id, name and photo are passed as extras,
                        // and recommendTag is set to "1".
                        Intent intent = new Intent(NewCarDetailActivity.this, NewCarDetailActivity.class);
                        intent.putExtra("serialId", recommendBean.getSerialId());
                        intent.putExtra("serialName", recommendBean.getSerialName());
                        intent.putExtra("serialPhoto", recommendBean.getPicUrl());
                        intent.putExtra("recommendTag", "1");
                        startActivityForResult(intent, 210);
                    }
                });
            }
        } else {
            recommend_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Adds one evaluation item per comment and hides the section when the list is null or empty.
     */
    private void updateUserEvaluation(List<UserCommentBean> userCommentBeanList, String totalCount) {
        if (null != userCommentBeanList && !userCommentBeanList.isEmpty()) {
            if (null != sku_user_evaluation_view)
                sku_user_evaluation_view.removeAllViews();
            user_evaluation_layout.setVisibility(View.VISIBLE);
            if (null != userCommentBeanList) {
                for (int i = 0; i < userCommentBeanList.size(); i++) {
                    SkuUserEvaluationItemView skuUserEvaluationItemView = new SkuUserEvaluationItemView(this);
                    skuUserEvaluationItemView.setParams(userCommentBeanList.get(i));
                    sku_user_evaluation_view.addView(skuUserEvaluationItemView);
                }
            }

            if (!TextUtils.isEmpty(totalCount)) {
                // The label becomes the "all" text with the count in parentheses, such as "(25)",
                // and it is left unchanged when totalCount is empty.
                user_evaluation_all_tv.setText(getResources().getText(R.string.sku_user_evaluation_all_tv) + "(" + totalCount + ")");
            }
        } else
            user_evaluation_layout.setVisibility(View.GONE);
    }

    private void updateCcPhoneView() {

    }

    /**
     * 加载缓存
     */
    private void loadCacheData() {
        // An empty serialId or "0" means no serial is selected, and in that case the cache is not
        // read. The cache key is the car-info URL plus city, serial and car ids, so a change to
        // any of them misses the cache.
        if (!TextUtils.isEmpty(serialId) && !serialId.equals("0")) {
            String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId, carId};
            String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
            if (!TextUtils.isEmpty(jsonText)) {
                try {
                    JSONObject json = new JSONObject(jsonText);
                    // Cached JSON is handed to resolve with the flag set to true.
                    resolve(json, true);
                } catch (JSONException e) {
                    // Unparseable cached text is only logged, and the screen keeps whatever it
                    // already shows.
                    e.printStackTrace();
                }
            }
        }
    }
}

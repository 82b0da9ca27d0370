/*
 * Shows dealer quotations for one car as swipeable cards, and stays hidden until a non-empty
 * dealer list arrives. getQuotationListRemote sends a GET request, and
 * loadRemoteQuotationDealerlist either hides the whole view (on a null car id, a null or empty
 * response, a failure or an error result) or builds a QuotationPagerAdapter and reveals the view.
 * The pager listener, the two arrow buttons and the success callback share current_pos and
 * totalNum, which decide which arrows show and which indicator dot is current. Pages the pager
 * removes go into freePool and are bound again by the next instantiateItem. After each successful
 * fill, the registered update listener is told.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.GetFirstHeightViewPager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CommonListBean;
import com.mivanix.maiche.bean.QuotationDealerBean;
import com.mivanix.maiche.bean.QuotationDealerInfoBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 *  4S询价详情
 */

public class ViewQuotation4S extends RelativeLayout {

    private TextView tx_header;

    private Context m_context;


    private GetFirstHeightViewPager vp_4s_judgment;
    /**
     * Indicator dots, shown only when there is more than one dealer; the current dot follows
     * current_pos in onPageSelected.
     */
    private IndicatorBar doits;
    private ImageView img_left;
    private ImageView img_right;

    private List<View> mListViews;
    private QuotationPagerAdapter mPagerAdapter;
    /**
     * Dealer count from the last non-empty response, 0 before that, so the right arrow check
     * (current_pos + 1 < 0) fails until data arrives.
     */
    private int totalNum = 0;
    /**
     * Index of the page on screen, written by both arrow handlers, by onPageSelected and by the
     * reset to 0 on each new list.
     */
    private int current_pos = 0;
    /**
     * Pages removed by destroyItem wait here to be reused; a HashSet has no order, so any free
     * page may be taken next.
     */
    private Set<View> freePool = new HashSet<View>();

    private String Carid;

    /**
     * Makes the swipe statistics event go out at most once, on the first page selection after
     * initUI clears it.
     */
    private boolean is_StatisticalCollection = false;

    /**
     * Called after a response has filled the pager and set the arrows, so the host can react to
     * the view's new size or content.
     */
    public interface OnViewQuotation4SUpdate {
        public void onUpdate();

    }

    private OnViewQuotation4SUpdate onViewQuotation4SUpdate;

    /**
     * Inflates the card layout into this view and binds its children before hiding the view;
     * initUI needs the inflated children to find its views.
     */
    public ViewQuotation4S(Context context) {
        super(context);
        m_context = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_4s_judgment, this);
        initUI();

        /*默认GONE*/
        setVisibility(View.GONE);
    }

    /**
     * Does the same setup when the view is built from XML attributes.
     */
    public ViewQuotation4S(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_4s_judgment, this);
        initUI();

        /*默认GONE*/
        setVisibility(View.GONE);
    }

    public ViewQuotation4S(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_4s_judgment, this);
        initUI();

        /*默认GONE*/
        setVisibility(View.GONE);
    }

    public void setOnViewQuotation4SUpdate(OnViewQuotation4SUpdate _onViewQuotation4SUpdate) {
        this.onViewQuotation4SUpdate = _onViewQuotation4SUpdate;
    }

    /**
     * Binds children, sets the coloured header, wires the arrows and the page listener, then
     * clears the statistics flag, so calling it again lets the swipe event be sent once more.
     */
    public void initUI() {
        tx_header = (TextView) findViewById(R.id.tx_header);

        String str3 = "<font color='#000000' >支付后，您将看到各4S店的</font>"
                + "<font color='#1848A8'  >详细报价单</font>"
                + "<font color='#000000' >和</font>"
                + "<font color='#1848A8' >完整口碑</font>"
                + "<font color='#000000'  >选择合适的报价与商家联系</font>";

        // Html.fromHtml turns the font tags into coloured spans, so the header shows two
        // highlighted phrases in blue between black text.
        tx_header.setText(Html.fromHtml(str3));

        vp_4s_judgment = (GetFirstHeightViewPager) findViewById(R.id.vp_4s_judgment);
        doits = (IndicatorBar) findViewById(R.id.doits);

        img_left = (ImageView) findViewById(R.id.img_left);
        img_right = (ImageView) findViewById(R.id.img_right);

        // Both arrows start hidden; onSuccess and onPageSelected decide which to show once the
        // page count is known.
        img_left.setVisibility(GONE);
        img_right.setVisibility(GONE);

        img_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Going back is allowed only past the first page; setCurrentItem then fires
                    // onPageSelected, which writes the same index again and resets the arrows.
                    if (current_pos >= 1) {
                        current_pos = current_pos - 1;
                        vp_4s_judgment.setCurrentItem(current_pos, true);
                    }

                } catch (Exception ee) {

                }
            }
        });

        img_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With totalNum 3 and current_pos 2, 2 + 1 < 3 is false, so the last page does
                    // not move.
                    if (current_pos + 1 < totalNum) {
                        current_pos = current_pos + 1;
                        vp_4s_judgment.setCurrentItem(current_pos, true);
                    }

                } catch (Exception ee) {

                }
            }
        });

        vp_4s_judgment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the first selection records the event, because the flag stays true from
                // then on.
                if (!is_StatisticalCollection) {
                    is_StatisticalCollection = true;
                    try {
                        StatisticalCollection.onEvent(m_context, "pricecard_scroll", null, CalnenixDC.WTEventType.Click,
                                "CarOrderBuyMainFragment");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                current_pos = position;
                // Arrows are worked out again from scratch each time: with totalNum 3, page 0
                // shows only the right arrow, page 1 shows both and page 2 shows only the left.
                img_left.setVisibility(GONE);
                img_right.setVisibility(GONE);
                if (current_pos >= 1) {
                    img_left.setVisibility(VISIBLE);
                }

                if (current_pos < totalNum - 1) {
                    img_right.setVisibility(VISIBLE);
                }
                doits.setCurrent(current_pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        is_StatisticalCollection = false;
    }

    /**
     * A null car id hides the view and sends no request; the city id is passed on as given, and
     * the reply arrives in loadRemoteQuotationDealerlist.
     */
    public void getQuotationListRemote(final String carid, String cityid) {

        if (carid == null) {
            setVisibility(GONE);
            return;
        }

        Carid = carid;

        RESTHttp<QuotationDealerInfoBean> http = new RESTHttp<QuotationDealerInfoBean>(m_context, loadRemoteQuotationDealerlist, QuotationDealerInfoBean.class);
        // LinkedHashMap keeps the parameters in insertion order: car, city, then client version.
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CarId", carid);
        values.put("CityId", cityid);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GetQuotationDealers_URL, values, RESTHttp.HttpMethod.GET, false);

    }

    /**
     * Each outcome that does not yield at least one dealer ends with the view GONE, so a stale
     * card never stays on screen after a failed reload.
     */
    private RESTCallBack<QuotationDealerInfoBean> loadRemoteQuotationDealerlist = new RESTCallBack<QuotationDealerInfoBean>() {
        @Override
        public void onSuccess(QuotationDealerInfoBean responseInfo) {
            if (responseInfo == null) {
                setVisibility(GONE);
                return;
            }
            List<QuotationDealerBean> quotationDealers = responseInfo.getQuotationDealers();
            try {

                // A null or empty dealer list falls to the else branch and hides the view.
                if (quotationDealers != null && quotationDealers.size() > 0) {

                    setVisibility(VISIBLE);
                    totalNum = quotationDealers.size();

                    // A single dealer needs no dots; two or more get one dot per dealer, with the
                    // first marked current.
                    if (totalNum > 1) {
                        doits.setVisibility(VISIBLE);
                        doits.setDot(R.drawable.more_gray, R.drawable.more, totalNum, 5);
                        doits.setCurrent(0);
                    } else {
                        doits.setVisibility(GONE);
                    }

                    // Each response gets a fresh adapter over its own list rather than changing
                    // the old one, and the pager starts again from page 0.
                    mPagerAdapter = new QuotationPagerAdapter(quotationDealers);
                    vp_4s_judgment.setAdapter(mPagerAdapter);
                    mPagerAdapter.notifyDataSetChanged();
                    // The arrows match page 0: one dealer shows none, and two or more show only
                    // the right arrow.
                    current_pos = 0;

                    img_left.setVisibility(GONE);
                    img_right.setVisibility(GONE);
                    if (totalNum >= 2) {
                        img_right.setVisibility(VISIBLE);
                    }

                    if(onViewQuotation4SUpdate != null){
                        onViewQuotation4SUpdate.onUpdate();
                    }

                } else {
                    setVisibility(GONE);
                }
            } catch (Exception ee) {
                // If anything in the fill throws, the error is only printed, and the view keeps
                // whatever visibility it had reached by then.
                ee.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            try {
                setVisibility(GONE);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            try {

                setVisibility(GONE);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    };


    /**
     * Makes one page per dealer in dataList: instantiateItem takes a page from freePool or
     * inflates one, fills it from the dealer bean and adds it to the container, and destroyItem
     * moves it back into the pool.
     */
    private class QuotationPagerAdapter extends PagerAdapter {

        public List<QuotationDealerBean> getDataList() {
            return dataList;
        }

        public void setDataList(List<QuotationDealerBean> dataList) {
            this.dataList = dataList;
        }

        private List<QuotationDealerBean> dataList;

        public QuotationPagerAdapter(List<QuotationDealerBean> list) {
            this.dataList = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView;
            // reuse a page released by destroyItem when one is available
            if (freePool.iterator().hasNext()) {
                // Takes any one page from the pool and removes it, so the same view is never
                // attached twice.
                contentView = freePool.iterator().next();
                freePool.remove(contentView);
            } else {
                // Inflated without a parent; it is attached to the container at the end of
                // instantiateItem.
                contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_4s_judgment_item, null);
            }
            Logger.i("ViewQuotation4S", "@@ instantiateItem 1 p=" + position + ", view=" + contentView);

            TextView tx_price = (TextView) contentView.findViewById(R.id.tx_price);
            TextView descript1 = (TextView) contentView.findViewById(R.id.descript1);
            TextView descript2 = (TextView) contentView.findViewById(R.id.descript2);
            TextView descript3 = (TextView) contentView.findViewById(R.id.descript3);

            TextView DealerFullName = (TextView) contentView.findViewById(R.id.DealerFullName);
            TextView ReportDuration = (TextView) contentView.findViewById(R.id.ReportDuration);
            TextView ReportCount = (TextView) contentView.findViewById(R.id.ReportCount);
            TextView ReportPercent = (TextView) contentView.findViewById(R.id.ReportPercent);
            TextView ReputationScore = (TextView) contentView.findViewById(R.id.ReputationScore);

            TextView user_name_0 = (TextView) contentView.findViewById(R.id.user_name_0);
            TextView user_spoken_0 = (TextView) contentView.findViewById(R.id.user_spoken_0);

            TextView user_name_1 = (TextView) contentView.findViewById(R.id.user_name_1);
            TextView user_spoken_1 = (TextView) contentView.findViewById(R.id.user_spoken_1);

            RatingBar Rating_ReputationScore = (RatingBar) contentView.findViewById(R.id.Rating_ReputationScore);
            LinearLayout spoken_container = (LinearLayout) contentView.findViewById(R.id.spoken_container);
            LinearLayout fl_emplty = (LinearLayout) contentView.findViewById(R.id.fl_emplty);
            View spoken_line = contentView.findViewById(R.id.spoken_line);

            // The price line always shows this fixed asterisk text; the remark and validity lines
            // set here are overwritten with dealer data inside the try, so they keep this text
            // only if an earlier call there throws.
            String price = "<font color='#8F9BB3'>裸车价：</font>" + "<font color='#FF6200'> ¥ **** （现车充足）</font>";
            tx_price.setText(Html.fromHtml(price));

            String str1 = "<font color='#8F9BB3'>补充说明：</font>" + "<font color='#000000'> 需在店内******</font>";

            descript1.setText(Html.fromHtml(str1));
            String str2 = "<font color='#8F9BB3'>有效时间：</font>" + "<font color='#000000'> **年**月**日前到店购车有效</font>";
            descript2.setText(Html.fromHtml(str2));


            // Read outside the try, so position must be below dataList.size(), which getCount
            // reports.
            QuotationDealerBean bean = dataList.get(position);

            try {
                DealerFullName.setText(bean.getDealerFullName());
                ReportDuration.setText(bean.getReportDuration());
                ReportCount.setText(bean.getReportCount());
                ReportPercent.setText(bean.getReportPercent());
                // Appends the score unit character to the raw score text.
                ReputationScore.setText(bean.getReputationScore() + "分");

                String str3 = "<font color='#8F9BB3'>销售顾问：</font>"
                        + "<font color='#000000'>" + bean.getConsultantName() + "  " + bean.getConsultantPhone() + "</font>";
                descript3.setText(Html.fromHtml(str3));

                ViewUtil.resizeRatingBar(Rating_ReputationScore);

                String strExplain = "<font color='#8F9BB3'>补充说明：</font>" + "<font color='#000000'> " + bean.getExplain() + " </font>";
                descript1.setText(Html.fromHtml(strExplain));

                String strEffectiveTime = "<font color='#8F9BB3'>有效时间：</font>" + "<font color='#000000'> " + bean.getEffectiveTime() + " </font>";
                descript2.setText(Html.fromHtml(strEffectiveTime));

                // Stays 0 if the score text cannot be parsed as a float, so the rating bar shows
                // empty instead of failing the page.
                float score = 0;
                try {
                    score = Float.valueOf(bean.getReputationScore());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                Rating_ReputationScore.setRating(score);

                CommonListBean[] arry = bean.getCommonList();

                // No comments show the empty placeholder instead of the comment block.
                if (arry == null || arry.length == 0) {

                    spoken_container.setVisibility(GONE);
                    fl_emplty.setVisibility(VISIBLE);
                } else {
                    spoken_container.setVisibility(VISIBLE);
                    fl_emplty.setVisibility(GONE);

                    // Both comment slots and the divider are hidden first because a reused page
                    // may still show the previous dealer's comments; INVISIBLE keeps their space
                    // in the layout.
                    user_name_0.setVisibility(View.INVISIBLE);
                    user_spoken_0.setVisibility(View.INVISIBLE);

                    user_name_1.setVisibility(View.INVISIBLE);
                    user_spoken_1.setVisibility(View.INVISIBLE);
                    spoken_line.setVisibility(View.INVISIBLE);

                    // With one comment, the second slot stays invisible.
                    if (arry.length == 1) {

                        user_name_0.setVisibility(View.VISIBLE);
                        user_spoken_0.setVisibility(View.VISIBLE);
                        spoken_line.setVisibility(View.VISIBLE);

                        user_name_0.setText(arry[0].getUserName());
                        user_spoken_0.setText(arry[0].getContent());

                    } else if (arry.length >= 2) {

                        user_name_0.setVisibility(View.VISIBLE);
                        user_spoken_0.setVisibility(View.VISIBLE);

                        user_name_1.setVisibility(View.VISIBLE);
                        user_spoken_1.setVisibility(View.VISIBLE);

                        spoken_line.setVisibility(View.VISIBLE);

                        user_name_0.setText(arry[0].getUserName());
                        user_spoken_0.setText(arry[0].getContent());
                        user_name_1.setText(arry[1].getUserName());
                        user_spoken_1.setText(arry[1].getContent());

                    }

                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }

            // The page is attached even if binding threw, so the pager never gets back a view
            // missing from the container.
            container.addView(contentView);
            return contentView;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own view, because instantiateItem returns the view it
            // added.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page and pools it so the next instantiateItem can fill it again instead
            // of inflating a new one.
            if (object instanceof View) {
                container.removeView((View) object);
                freePool.add((View) object);
            }
            Logger.i("ViewQuotation4S", "@@ destroyItem 1 p=" + position + ", object=" + object);
            Logger.i("ViewQuotation4S", "@@ destroyItem 2 p=" + position + ", object=" + object);
        }

    }
}

/*
 * Pages through a user's lottery results, one page per LotteryBean, plus an add page at the end
 * while there are fewer than three results. Result pages are bound through a ViewHolder whose view
 * fields are filled by the project's IocManager. The holder writes the month, outcome and code,
 * and opens the list or car-choice screen on taps. The add page sends a logged-in user to the
 * screen for adding a lottery entry and anyone else to login. setDataList only swaps the list and
 * does not refresh the pager.
 */
package com.mivanix.maiche.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.AddUserLotteryActivity;
import com.mivanix.maiche.activity.ChooseCar;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.LotteryListActivity;
import com.mivanix.maiche.bean.LotteryBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.viewpagerindicator.IconPagerAdapter;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LotteryIconPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private List<LotteryBean> dataList;

    public LotteryIconPagerAdapter(List<LotteryBean> dataList) {
        this.dataList = dataList;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view;
        // The position just past the last result is the add page. getCount offers it only when
        // there are fewer than three results.
        if (position == dataList.size()) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_section_add, null);
            TextView add_textView = (TextView) view.findViewById(R.id.add_textView);
            add_textView.setText(R.string.lottery_add_text);
            View add_layout = view.findViewById(R.id.add_layout);
            add_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state comes from the stored "isLogin" preference, false when absent.
                    // The event is logged only for logged-in users.
                    boolean isLogin = PreferenceTool.get("isLogin",false);
                    if(isLogin) {
                        StatisticalCollection.onEvent(container.getContext(), "AddYaoHao-add-yongche", null, CalnenixDC.WTEventType.Click, "LotteryIconPageAdapter");
                        Intent intent = new Intent(container.getContext(), AddUserLotteryActivity.class);
                        container.getContext().startActivity(intent);
                    }else{
                        Intent intent = new Intent(container.getContext(), LoginActivity.class);
                        intent.putExtra("fromPage",3);
                        container.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_section, null);
            ViewHolder viewHolder = new ViewHolder();
            LotteryBean bean = dataList.get(position);
            // setData below uses the holder's view fields, so this call must fill them first.
            IocManager.getInstance(container.getContext()).autowireView(container.getContext(), viewHolder, view, viewHolder);
            viewHolder.setData(bean);
        }
        container.addView(view);
        return view;

    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.selector_indicator;
    }

    @Override
    public int getCount() {
        // Two results give three pages, the third being the add page. Three or more results give
        // exactly one page per result.
        return dataList.size() >= 3 ? dataList.size() : dataList.size() + 1;
    }

    @Override
    public int getIconCount() {
        // The indicator shows a dot for the add page too.
        return getCount();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public List<LotteryBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<LotteryBean> dataList) {
        this.dataList = dataList;
    }

    class ViewHolder implements View.OnClickListener {

        private LotteryBean bean;

        public void setData(LotteryBean bean) {
            this.bean = bean;
            String dateStr = bean.getLotteryDate();
            Date mDate = null;
            try {
                // A date that does not match sdf stops here with a printed stack trace, and the
                // page's texts stay as inflated.
                mDate = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }


            // Date months count from 0, so a March date gives 2 and is shown as 3.
            int month = mDate.getMonth() + 1;

            String upText;
            String downText;
            // Status "1" gets the won texts and shows the start button. Any other value gets the
            // not-won texts and hides the button.
            if (bean.getStatus().equals("1")) {
                upText = "[ 恭喜您 " + month + "月中签 ] ";
                downText = "编码" + bean.getApplicationCode() + "中签";
                start_button.setVisibility(View.VISIBLE);
            } else {
                upText = "[ " + month + "月未中签 ] ";
                downText = "很遗憾，编码" + bean.getApplicationCode() + "未中签";
                start_button.setVisibility(View.GONE);
            }
            info1_textView.setText(upText);
            info2_textView.setText(bean.getCityName() + " " + bean.getApplicationName());
            info3_textView.setText(downText);

        }

        TextView info1_textView;
        TextView info2_textView;
        TextView info3_textView;
        @ViewComponent (clickEventSource = true)
        View content_layout;
        @ViewComponent (clickEventSource = true)
        Button start_button;

        /**
         * The page body opens the lottery list, and the start button opens car choice; both fields
         * are marked as click sources above.
         */
        @Override
        public void onClick(View v) {
            if (v == content_layout) {
                Intent intent = new Intent(v.getContext(), LotteryListActivity.class);
                v.getContext().startActivity(intent);
            }else if(v == start_button){
                Intent intent = new Intent(v.getContext(), ChooseCar.class);
                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Every lotteryDate must match this pattern. One instance is shared by all holders.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

}

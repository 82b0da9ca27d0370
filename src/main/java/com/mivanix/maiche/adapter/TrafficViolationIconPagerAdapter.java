/*
 * Pages through per-vehicle traffic-violation summaries for an indicator-backed ViewPager. A
 * trailing "add" page appears while the number of entries is below limit. instantiateItem builds
 * the add page when the position equals the list size, and otherwise a summary page bound through
 * a ViewHolder filled by IocManager. Tapping the add page opens the add screen for a logged-in
 * user, or the login screen with fromPage 3. Tapping a summary opens the violation list with that
 * entry. The icon count mirrors the page count.
 */
package com.mivanix.maiche.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.TrafficViolationAddActivity;
import com.mivanix.maiche.activity.TrafficViolationListActivity;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.IconPagerAdapter;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

public class TrafficViolationIconPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private List<TrafficViolationBean> dataList;
    /**
     * 数据达到该数量时不再显示添加页
     */
    private int limit;

    public TrafficViolationIconPagerAdapter(List<TrafficViolationBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.selector_indicator;
    }

    @Override
    public int getCount() {
        // With limit 3, two entries give 3 pages, the last being the add page, while three entries
        // give 3 pages and no add page. An empty list gives a single page.
        return dataList != null && dataList.size() > 0
                ? (dataList.size() >= limit ? dataList.size() : dataList.size() + 1)
                : 1;
    }

    @Override
    public int getIconCount() {
        return getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View v;
        // With an empty list, position 0 equals the size, so the only page is the add page.
        if (position == dataList.size()) {
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_section_add, null);
            TextView textView = (TextView) v.findViewById(R.id.add_textView);
            textView.setText(R.string.trafficViolation_add_text);

            View add_layout = v.findViewById(R.id.add_layout);//添加点击事件
            add_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the login flag from preferences, which is false when it was never
                    // stored.
                    boolean isLogin = PreferenceTool.get("isLogin", false);
                    if (isLogin) {
                        StatisticalCollection.onEvent(container.getContext(), "UseCar-Violation-click-Add", null, CalnenixDC.WTEventType.Click, "TrafficViolationIconPageAdapter");
                        Intent intent = new Intent(container.getContext(), TrafficViolationAddActivity.class);
                        container.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(container.getContext(), LoginActivity.class);
                        intent.putExtra("fromPage", 3);
                        container.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_section, null);
            ViewHolder holder = new ViewHolder();
            TrafficViolationBean bean = dataList.get(position);
            // Fills the holder's view fields from the inflated page, with the holder passed as the
            // listener. The holder's onClick depends on this wiring, since it registers no
            // listener itself.
            IocManager.getInstance(container.getContext()).autowireView(container.getContext(), holder, v, holder);
            holder.setData(bean);
        }

        container.addView(v);
        return v;
    }

    public List<TrafficViolationBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<TrafficViolationBean> dataList) {
        // Does not call notifyDataSetChanged, so callers must do it for the pager to pick up the
        // new list.
        this.dataList = dataList;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    class ViewHolder implements View.OnClickListener {

        @ViewComponent(clickEventSource = true)
        View content_layout;

        SimpleDraweeView item_section_img;
        TextView info1_textView;
        TextView info2_textView;
        TextView info3_textView;

        private TrafficViolationBean bean;

        public void setData(TrafficViolationBean bean) {
            this.bean = bean;
            // [5条]   车牌号
            String untreatedViolationCount = bean.getUntreatedViolationCount();
            // A missing count shows as "[ 条 ] ", and a count of 5 as "[ 5条 ] ".
            if (TextUtils.isEmpty(untreatedViolationCount)) {
                untreatedViolationCount = "";
            }
            info1_textView.setText("[ " + untreatedViolationCount + "条 ] ");

            info2_textView.setText(bean.getPlateNumber());

            // 共扣5分    罚款100元
            String totalDemeritPoints = bean.getTotalDemeritPoints();
            String totalFineAmount = bean.getTotalFineAmount();
            // Missing points or fines show as 0. For example, no points and a fine of 100 gives
            // "共扣0分    罚款100元".
            if (TextUtils.isEmpty(totalDemeritPoints)) {
                totalDemeritPoints = "0";
            }
            if (TextUtils.isEmpty(totalFineAmount)) {
                totalFineAmount = "0";
            }
            String text = "共扣" + totalDemeritPoints + "分    罚款" + totalFineAmount + "元";
            info3_textView.setText(text);

            // 显示车系图片。
            item_section_img.setVisibility(View.VISIBLE);
            BitmapHelp.display(item_section_img, bean.getSerialPhoto());
        }

        @Override
        public void onClick(View v) {
            // Only taps on content_layout open the list screen.
            if (v == content_layout) {
                StatisticalCollection.onEvent(v.getContext(), "UseCar-Violation-click-Find", null, CalnenixDC.WTEventType.Click, "TrafficViolationIconPageAdapter");
                Intent intent = new Intent(v.getContext(), TrafficViolationListActivity.class);
                // The parameters are copied into a string field just before the bean goes into the
                // intent, with an empty string when there are none.
                bean.setParametersStr(bean.getParameters() != null ? bean.getParameters().toString() : "");
                intent.putExtra("trafficViolationDatas", bean);
                v.getContext().startActivity(intent);
            }
        }
    }
}

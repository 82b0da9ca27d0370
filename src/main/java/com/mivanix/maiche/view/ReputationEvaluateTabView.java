/*
 * Shows a row of category tabs above a total-count label and reports user-chosen tabs to a
 * listener as category ids. setData rebuilds the tabs from an array of beans and selects the tab
 * whose id matches the given id, or the first tab if none matches; changeSelectState moves the
 * selection on tabs that already exist. Each tab's tag holds a Boolean flag. When code selects a
 * tab it sets the tag to true, so the next onTabSelected callback only clears the flag. A false
 * tag means the user tapped the tab, so a click event is logged and the listener is called.
 * changeSelectState needs tabs built by an earlier setData with the same array order.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ReputationTabBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

public class ReputationEvaluateTabView extends RelativeLayout {

    /**
     * No statement in this class assigns these two views; setData and changeSelectState
     * dereference them, so the autowireView call in initView must have set them first.
     */
    private TabLayout tabLayout;
    private TextView tv_reputation_count;
    private Context context;
    private OnTabSelectedChangeListener onTabSelectedChangeListener;
    /**
     * A scratch flag that both selection methods reset and recompute on every call: true when the
     * requested id matches some bean.
     */
    private boolean isContain = false;

    public ReputationEvaluateTabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReputationEvaluateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ReputationEvaluateTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflating with a null root drops the layout root's own layout params, so addView below
        // supplies match-parent width and wrap-content height.
        View scrollView = LayoutInflater.from(context).inflate(R.layout.view_reputation_evaluate_tab, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, scrollView, this);
        this.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnTabSelectedChangeListener(OnTabSelectedChangeListener onTabSelectedChangeListener) {
        this.onTabSelectedChangeListener = onTabSelectedChangeListener;
    }

    /**
     * Tab i is assumed to belong to list[i]; if list has more entries than there are tabs,
     * getTabAt returns null and the loop fails.
     */
    public void changeSelectState(ReputationTabBean[] list, String currentSelectTabId) {
        isContain = false;
        for (int i = 0; i < list.length; i++) {
            if (list[i].getCategoryId().equals(currentSelectTabId)) {
                isContain = true;
                break;
            }
        }
        for (int i = 0; i < list.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Clearing every tag first keeps a stale true flag from swallowing a later user tap on
            // some other tab.
            tab.setTag(false);
            if (isContain) {
                if (list[i].getCategoryId().equals(currentSelectTabId)) {
                    // An already-selected tab gets false, because select() on it fires
                    // onTabReselected rather than onTabSelected, so nothing would clear a true
                    // flag. An unselected tab gets true so that its coming onTabSelected is
                    // treated as code-driven.
                    tab.setTag(!tab.isSelected());
                    tab.select();
                }
            }
        }
        if (!isContain) {
            // With no match, selection falls back to the first tab; with zero tabs there is
            // nothing to select.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab == null) {
                return;
            }
            tab.setTag(!tab.isSelected());
            tab.select();
        }
    }


    public void setData(final String TotalCount, final ReputationTabBean[] tabList, String currentSelectTabId) {
        Logger.i("SkuReputationTabView", "@@ setData currentSelectTabId=" + currentSelectTabId);
        // Old tabs are removed before the null check, so a null list leaves an empty tab row.
        tabLayout.removeAllTabs();
        if (tabList == null) return;
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.i("SkuReputationTabView", "@@ setData initTabListener  tab.getTag()=" + tab.getTag());
                if (onTabSelectedChangeListener != null) {
                    Object obj = tab.getTag();
                    // The cast relies on every tab having a Boolean tag set before it is added.
                    boolean state = (boolean) obj;
                    if (!state) {
                        Map<String, String> eventMaps = new HashMap<>();
                        // tab.getPosition() indexes the same captured array the tabs were built
                        // from, so tab i maps to tabList[i].
                        if (!TextUtils.isEmpty(tabList[tab.getPosition()].getCategoryName())) {
                            eventMaps.put("womclass", tabList[tab.getPosition()].getCategoryName());
                        }
                        StatisticalCollection.onEventEx(context, "womclass_click", eventMaps, CalnenixDC.WTEventType.Click, "SkuReputationFragment");
                        onTabSelectedChangeListener.onTabSelected(tabList[tab.getPosition()].getCategoryId());
                    } else {
                        // Consumes a selection made by setData or changeSelectState so the
                        // listener is not called for it.
                        tab.setTag(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        isContain = false;
        for (int i = 0; i < tabList.length; i++) {
            if (tabList[i].getCategoryId().equals(currentSelectTabId)) {
                isContain = true;
                break;
            }
        }
        for (int i = 0; i < tabList.length; i++) {
            ReputationTabBean tabBean = tabList[i];
            TabLayout.Tab tab = tabLayout.newTab().setText(tabBean.getCategoryName());
            tab.setTag(false);
            // Adding with false keeps TabLayout from selecting the first tab on its own. The
            // explicit select() below then fires one callback for the flagged tab.
            tabLayout.addTab(tab, false);
            if (isContain) {
                if (tabList[i].getCategoryId().equals(currentSelectTabId)) {
                    tab.setTag(true);
                    tab.select();
                }
            }
        }
        if (!isContain) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab == null) {
                return;
            }
            tab.setTag(true);
            tab.select();
        }
        // An empty count leaves the label showing its previous text.
        if (!TextUtils.isEmpty(TotalCount)) {
            tv_reputation_count.setText("当前车款共" + TotalCount + "条口碑");
        }
    }

    public interface OnTabSelectedChangeListener {
        void onTabSelected(String categoryId);
    }
}

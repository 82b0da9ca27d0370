/*
 * Lets the user pick a planned car pickup time from the values returned by
 * Making.getPlanSellTimeTypes, shown in a ListView. The adapter builds one row per value, using
 * Making.getPlanSellTimeTypeDesc for the label, and checks the row whose value equals
 * selectedSellPlanId. Tapping a row moves the check to it, passes the label and raw value to the
 * registered callback, and dismisses the fragment. The selected id and callback must be set before
 * the rows are drawn for the preselection and the notification to take effect.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

/**
 * 计划拿车时间 选择 UI 界面。
 */
@SuppressLint("ValidFragment")
public class CarOrderPlanFragment extends BaseMaiCheFragment {
    /**
     * Raw value of the preselected pickup time; null or "-1" means no row starts checked.
     */
    private String selectedSellPlanId;// 已选择的计划拿车时间

    /**
     * Registers the receiver of the selection; without one, a tap only dismisses the fragment.
     */
    public void SetOnSelectSellPlanCallBack(SelectSellPalnCallBack callBack) {
        this.callBack = callBack;
    }

    private SelectSellPalnCallBack callBack;

    /**
     * Inflated root view, set in onCreateView before initViews looks up children through it.
     */
    private View view;
    private ListView coListView;
    /**
     * Radio button of the row currently checked, so the next tap can uncheck it.
     */
    private RadioButton checked;

    public Context mContext;

    public CarOrderPlanFragment() {
    }

    public CarOrderPlanFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_plan_frag, container, false);
        initViews();
        onTouch();
        initParam();
        return view;
    }

    private void initViews() {
        coListView = (ListView) view.findViewById(R.id.coListView);

        MyAdapter adapter = new MyAdapter();
        coListView.setAdapter(adapter);

        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                }
            }
        });
    }

    private void initParam() {
    }

    private void onTouch() {

    }

    /**
     * Builds one row per value in sValue; the values are fetched once when the adapter is created.
     */
    private class MyAdapter extends BaseAdapter {
        private RelativeLayout coColorItemMainLayout;
        private String[] sValue = Making.getPlanSellTimeTypes();

        @Override
        public int getCount() {
            return sValue.length;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Inflates a new row on every call and ignores convertView, so each row's radio button
            // and click listener belong to that row alone.
            View view = getMaiCheActivity().getLayoutInflater().inflate(
                    R.layout.co_item, null);
            TextView mTextView = (TextView) view.findViewById(R.id.coItemTV);
            mTextView.setText(Making.getPlanSellTimeTypeDesc(sValue[position]));

            final RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.coItemRB);
            // The radio button's id is set to its position, which is how the click handler tells
            // whether the previously checked row is a different one.
            radioButton.setId(position);
            // A row is prechecked only when selectedSellPlanId is set, is not "-1", and equals
            // this row's value.
            if (selectedSellPlanId != null
                    && !selectedSellPlanId.equals("-1")) {
                if (sValue[position].equals(selectedSellPlanId)) {
                    radioButton.setChecked(true);
                    checked = radioButton;
                }
            }
            // On the last row, lineHaveLeft is hidden and lineWithoutLeft is shown.
            if (position == (sValue.length - 1)) {
                View lin1 = view.findViewById(R.id.lineHaveLeft);
                View lin2 = view.findViewById(R.id.lineWithoutLeft);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
            }
            coColorItemMainLayout = (RelativeLayout) view
                    .findViewById(R.id.coItemMainLayout);
            // On a tap, the previously checked row is unchecked if it is a different row, this row
            // is checked, and the callback receives the label and the raw value before the
            // fragment dismisses itself.
            coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tool.isFastDoubleClick()) {
                        if (checked != null
                                && checked.getId() != radioButton.getId()) {
                            checked.setChecked(false);
                        }
                        checked = radioButton;
                        radioButton.setChecked(true);
                        if (callBack != null)
                            callBack.onSellPlanSelected(
                                    Making.getPlanSellTimeTypeDesc(sValue[position]), sValue[position]);
                        dimiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Receives the label from Making.getPlanSellTimeTypeDesc and the raw pickup-time value.
     */
    public interface SelectSellPalnCallBack {
        void onSellPlanSelected(String sellPlanDesc, String sellPlanId);
    }

    public String getSelectedSellPlanId() {
        return selectedSellPlanId;
    }

    public void setSelectedSellPlanId(String selectedSellPlanId) {
        this.selectedSellPlanId = selectedSellPlanId;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderPlanFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPlanFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
    }
}

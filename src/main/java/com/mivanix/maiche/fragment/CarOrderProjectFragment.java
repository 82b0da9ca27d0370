/*
 * Lets the user pick an order plan from the values returned by Making.getSellTypeValues. The rows
 * are added directly into a LinearLayout in onActivityCreated rather than through an adapter. The
 * row whose value equals selectedOrderProjectId starts checked. Tapping a row checks it, passes
 * Making.getSellType's label and the raw value to the callback, and dismisses the fragment.
 * setPageInfo reports the selected id.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单方案 选择 UI 界面。
 */
@SuppressLint("ValidFragment")
public class CarOrderProjectFragment extends BaseMaiCheFragment {
    /**
     * Plan values, filled in onActivityCreated before init reads them.
     */
    private String[] sValue;
    /**
     * Raw value of the preselected plan; null or "-1" leaves every row unchecked. Set it before
     * onActivityCreated so init can see it.
     */
    private String selectedOrderProjectId;// 已选择的订单方案

    public void setOnSelectOrderProjectCallBack(SelectOrderProjectCallBack callBack) {
        this.callBack = callBack;
    }

    private SelectOrderProjectCallBack callBack;

    private View view;
    private LinearLayout content_layout;
    /**
     * Radio button of the checked row, kept so the next tap can uncheck it.
     */
    private RadioButton checked;

    public Context mContext;

    public CarOrderProjectFragment() {
    }

    public CarOrderProjectFragment(Context context) {
        mContext = context;
    }

    /**
     * The view inflated in onCreateView must already exist. sValue and content_layout are assigned
     * before init, which depends on both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sValue = Making.getSellTypeValues();
        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                }
            }
        });
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        init();
    }

    private void init() {
        LayoutInflater inflater = getMaiCheActivity().getLayoutInflater();
        // Builds one row per plan value, in order, and appends it to content_layout.
        for (int i = 0; i < sValue.length; i++) {
            View view = inflater.inflate(R.layout.co_item, null);
            TextView mTextView = (TextView) view.findViewById(R.id.coItemTV);
            mTextView.setText(Making.getSellType(sValue[i]));

            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.coItemRB);
            // The loop index is used as the radio button's id so the click handler can compare the
            // current row with the previously checked one.
            radioButton.setId(i);
            // The radio button is made non-clickable so taps fall through to the row layout, whose
            // listener updates the selection.
            radioButton.setClickable(false);
            // A row is prechecked only when selectedOrderProjectId is set, is not "-1", and equals
            // this row's value.
            if (selectedOrderProjectId != null && !selectedOrderProjectId.equals("-1")) {
                if (sValue[i].equals(selectedOrderProjectId)) {
                    radioButton.setChecked(true);
                    checked = radioButton;
                }
            }
            // On the last row, lineHaveLeft is hidden and lineWithoutLeft is shown.
            if (i == sValue.length - 1) {
                View lin1 = view.findViewById(R.id.lineHaveLeft);
                View lin2 = view.findViewById(R.id.lineWithoutLeft);
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
            }
            RelativeLayout coColorItemMainLayout = (RelativeLayout) view.findViewById(R.id.coItemMainLayout);
            // The index is copied into a final local so the anonymous listener reads this row's
            // value rather than the loop variable.
            final int position = i;
            coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Tool.isFastDoubleClick()) {
                        // Unchecks the earlier choice only if it is another row, then checks this
                        // one, notifies the callback if one is set, and dismisses the fragment.
                        if (checked != null && checked.getId() != radioButton.getId()) {
                            checked.setChecked(false);
                        }
                        checked = radioButton;
                        radioButton.setChecked(true);
                        if (callBack != null)
                            callBack.OnSelectOrderProject(Making.getSellType(sValue[position]), sValue[position]);
                        dimiss();
                    }
                }
            });

            content_layout.addView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_project_frag, container, false);

        return view;
    }

    /**
     * Receives the label from Making.getSellType and the raw plan value.
     */
    public interface SelectOrderProjectCallBack {
        void OnSelectOrderProject(String desc, String value);
    }

    public String getSelectedOrderProjectId() {
        return selectedOrderProjectId;
    }

    public void setSelectedOrderProjectId(String selectedOrderProjectId) {
        this.selectedOrderProjectId = selectedOrderProjectId;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderProjectFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderProjectFragment.class.getName());
    }

    /**
     * Reports the selected plan id, which is null when none was set.
     */
    @Override
    public void setPageInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("selectedOrderProjectId", selectedOrderProjectId);
        mPageBean.setMap(map);
    }
}

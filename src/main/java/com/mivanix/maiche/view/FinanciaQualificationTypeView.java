/*
 * Shows one qualification category as an optional title, a grid of options and an optional divider
 * line. setData fills these from a category bean. When an option is tapped, it highlights that
 * option through the adapter, writes the option's id into the caller's resultMap under the
 * category id, and then notifies the listener. Because the caller owns resultMap, several such
 * views can share one map, each writing only its own key.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.FinancialQualificationActivity;
import com.mivanix.maiche.adapter.FinancialQualificationTypeAdapter;
import com.mivanix.maiche.bean.FinancialQualificationTypeItemBean;
import com.mivanix.maiche.bean.FinancialQualificationTypeItemOptionBean;

import java.util.List;
import java.util.Map;

public class FinanciaQualificationTypeView extends RelativeLayout{

    private Context mcontext;

    // Bound by IocManager.autowireView
    private TextView tv_type_name;

    private NoScrollGridView gv_type;

    private View line;

    public FinanciaQualificationTypeView(Context context) {
        super(context);
        mcontext = context;
        initView();
    }

    public FinanciaQualificationTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        initView();
    }

    public FinanciaQualificationTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_financial_qualification_type, null);
        // setData dereferences tv_type_name, gv_type and line without checks, so all three must be
        // bound here.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view,this );
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * financialQualificationTypeItemBean must be non-null, since getText is called on it directly.
     * resultMap must be non-null if any option can be tapped.
     */
    public void setData(final Map<String,String> resultMap, FinancialQualificationTypeItemBean financialQualificationTypeItemBean, boolean isShowLine, final FinancialQualificationActivity.OnTypeItemSelectedListener listener){
        String text = financialQualificationTypeItemBean.getText();
        final String Id=financialQualificationTypeItemBean.getId();
        final List<FinancialQualificationTypeItemOptionBean> optionList = financialQualificationTypeItemBean.getOptionList();
        // A new adapter is made on every call but is attached only when there are options.
        final FinancialQualificationTypeAdapter adapter=new FinancialQualificationTypeAdapter(mcontext);
        if (!TextUtils.isEmpty(text)) {
            tv_type_name.setVisibility(View.VISIBLE);
            tv_type_name.setText(text);
        }else{
            tv_type_name.setVisibility(View.GONE);
        }

        // A null or empty option list hides the grid and sets no click listener.
        if (optionList == null)
            gv_type.setVisibility(GONE);
        else if (optionList.size() == 0){
            gv_type.setVisibility(GONE);
        }else {
            adapter.setData(optionList);
            gv_type.setVisibility(VISIBLE);
            gv_type.setAdapter(adapter);
            gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSeclection(position);
                    adapter.notifyDataSetChanged();
                    // Remove followed by put acts as a plain replace, so the map holds at most one
                    // choice per category. For example, tapping option 2 and then option 0 leaves
                    // Id mapped to option 0's id.
                    if (resultMap.containsKey(Id)){
                        resultMap.remove(Id);
                    }
                    // position indexes the same list that was handed to the adapter.
                    resultMap.put(Id,optionList.get(position).getId());
                    // Called after the map update, so the listener sees the new choice.
                    if (listener!=null)
                        listener.onTypeItemSelected();
                }
            });
        }

        if (isShowLine){
            line.setVisibility(VISIBLE);
        }else{
            line.setVisibility(GONE);
        }
    }
}

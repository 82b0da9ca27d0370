/*
 * Lists the payment types from Making.getPayTypes, each row with a radio button and a tip, and
 * reports the user's choice through SelectPayTypeCallBack. A selection can be preset by index with
 * setSelectIndex or by value with setSelectedValue. When rows are drawn, a preset value overrides
 * the index and also fires the callback from getView. Tapping a row clears the value preset,
 * stores the index, redraws the list and fires the callback. setTotalMoney works both before and
 * after the view exists.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

/**
 * Holds the selection state that the adapter reads while drawing rows.
 */
@SuppressLint("ValidFragment")
public class CarOrderPaySelectFragment extends BaseMaiCheFragment {
    public Context mContext;
    private SelectPayTypeCallBack callBack;
    private View view;
    /**
     * Defaults to the first row.
     */
    private int selectIndex = 0;
    /**
     * When non-null, overrides selectIndex each time a matching row is bound.
     */
    private String selectedValue;
    private ListView coListView;
    MyAdapter adapter = null;
    /**
     * Fetched when the fragment is constructed; its length is the row count.
     */
    private String[] sValue = Making.getPayTypes();
    private String totalMoney;

    public interface SelectPayTypeCallBack {
        /**
         * Receives the raw pay type value together with its description from
         * Making.getPayTypeDesc.
         */
        public void onPayTypeSeleced(String payType, String payTypeDesc);
    }

    public CarOrderPaySelectFragment() {
        super();
    }

    public CarOrderPaySelectFragment(Context context) {
        super();
        this.mContext = context;
    }

    public void setSelectPayTypeCallBack(SelectPayTypeCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Stored so that initViews and setTotalMoney can find child views.
        view = inflater.inflate(R.layout.co_pay_select_frag, container, false);
        initViews();
        onClick();
        initParam();
        return view;
    }

    private void initViews() {
        coListView = (ListView) view.findViewById(R.id.coListView);
        adapter = new MyAdapter();
        coListView.setAdapter(adapter);
        coListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing the value preset stops getView from moving the check mark back off the
                // tapped row.
                selectedValue = null;
                selectIndex = position;
                adapter.notifyDataSetChanged();
                if (callBack != null)
                    callBack.onPayTypeSeleced(sValue[selectIndex],
                            Making.getPayTypeDesc(sValue[selectIndex]));
            }
        });
        ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) return;
                dimiss();
            }
        });
        ((TextView) view.findViewById(R.id.txtTotalMoney)).setText(totalMoney + "元");
    }

    public void setTotalMoney(String money) {
        // Kept for initViews, and also written straight to the view when it already exists.
        totalMoney = money;
        if (view != null) {
            ((TextView) view.findViewById(R.id.txtTotalMoney)).setText(money + "元");
        }
    }

    private void initParam() {

    }

    public void onClick() {

    }

    /**
     * Draws one row per entry in sValue; a row's position is its index in that array.
     */
    private class MyAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            // Reuses the recycled row when the list supplies one and inflates a new one only
            // otherwise.
            if (mView == null) {
                mView = getMaiCheActivity().getLayoutInflater().inflate(
                        R.layout.co_pay_select_item, null);
            }
            TextView mTextView = (TextView) mView.findViewById(R.id.coItemTV);
            mTextView.setText(Making.getPayTypeDesc(sValue[position]));
            TextView tipTextView = (TextView) mView.findViewById(R.id.coItemTipTV);
            // Position 0 gets tip1, position 1 gets tip2, and every later row gets tip3.
            if (position == 0) {
                tipTextView.setText(Tool.getString(R.string.pay_select_tip1));
            } else if (position == 1) {
                tipTextView.setText(Tool.getString(R.string.pay_select_tip2));
            } else {
                tipTextView.setText(Tool.getString(R.string.pay_select_tip3));
            }
            RadioButton mRadioButton = (RadioButton) mView
                    .findViewById(R.id.coItemRB);
            // The check mark follows selectIndex unless a value preset below overrides it.
            if (position == selectIndex) {
                mRadioButton.setChecked(true);
            } else {
                mRadioButton.setChecked(false);
            }

            // For example, if selectedValue equals sValue[2], row 2 is checked, selectIndex
            // becomes 2, and the callback fires each time row 2 is bound while the preset stays
            // set.
            if (selectedValue != null) {
                if (selectedValue.equals(sValue[position])) {
                    mRadioButton.setChecked(true);
                    selectIndex = position;
                    if (callBack != null)
                        callBack.onPayTypeSeleced(sValue[selectIndex],
                                Making.getPayTypeDesc(sValue[selectIndex]));
                } else {
                    mRadioButton.setChecked(false);
                }
            }
            return mView;
        }
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Takes effect the next time rows are bound; no refresh is triggered here.
     */
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports when the page starts and ends for statistics, keyed by class name.
        StatisticalCollection.onFragmentStart(CarOrderPaySelectFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaySelectFragment.class.getName());
    }

    @Override
    public void setPageInfo() {

    }
}

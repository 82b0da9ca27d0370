/*
 * A row titled "底价走势" that, when tapped, starts LineChartActivity with the series id, car id and
 * order id, or shows a toast if the car id is empty. The five-argument constructor also reads an
 * order through OrderImpl and the city id from preferences, synchronously during construction. The
 * isShow flag is only stored and exposed through its getter and setter. The one-argument
 * constructor just inflates the shared row layout without a title or listener.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LineChartActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;

public class CarTrendView extends LinearLayout {
    private TextView title;
    Context mContext;
    private String CarId;
    private View mianView;
    private View line;
    private OrderBean orderBean;
    private OrderImpl orderImpl;
    private String orderId;
    private String serialId;
    private String cityId;

    /**
     * It defaults to true and is changed only through setShow.
     */
    private boolean isShow = true;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public CarTrendView(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CarTrendView(Context context, String carId, final int RId, final String serialId, String orderID) {
        super(context);
        mContext = context;
        CarId = carId;
        this.orderId = orderID;
        orderImpl = OrderImpl.getInstance(getContext());
        // The order lookup runs on the constructing thread, so any cost it has is paid while the
        // view is being created.
        orderBean = orderImpl.getOrderById(orderId);
        this.serialId = serialId;
        cityId = PreferenceTool.get("CITY_ID");
        mianView = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(mianView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The divider and the root are forced visible whatever the layout sets by default.
        line = mianView.findViewById(R.id.line);
        line.setVisibility(VISIBLE);
        mianView.setVisibility(VISIBLE);

        title = (TextView) mianView.findViewById(R.id.title);
        title.setText("底价走势");
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // Only the car id is checked. serialId and orderId are passed on as they are, even
                // if null.
                if (CarId != null && !CarId.equals("")) {
                    Intent mIntent2 =  new Intent(mContext,LineChartActivity.class);
                    mIntent2.putExtra("serialId",serialId);
                    // The chart screen receives a fixed title string rather than the series name.
                    mIntent2.putExtra("serialShowName","底价走势");
                    mIntent2.putExtra("carId",CarId);
                    mIntent2.putExtra("orderId",orderId);
                    mContext.startActivity(mIntent2);
                } else {
                    PopupUtil.showToast(mContext, getResources().getString(R.string.selectcarfrist));
                }
            }
        });
    }
}

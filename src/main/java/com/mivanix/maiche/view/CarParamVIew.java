/*
 * A row titled "参数配置" that, when tapped, opens a parameters fragment for the stored car id, or
 * shows a toast if there is no id. The one-argument constructor only inflates the layout and
 * attaches no listener. The three-argument constructor calls initParam immediately and again
 * through a zero-delay Handler post. The second call sets the same text and replaces the listener
 * with an equivalent one.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.CarParamFragment;
import com.mivanix.maiche.utils.Tool;

/**
 * 车型参数
 */
public class CarParamVIew  extends LinearLayout {
    private TextView title;
    Context mContext;
    private String CarId;

    public CarParamVIew(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CarParamVIew(Context context, String carId, final int RId) {
        super(context);
        mContext = context;
        CarId = carId;
        final View view = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A Handler created with no arguments binds to the current thread's looper. This
        // constructor must therefore run on a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                initParam(RId, view);
            }
        };
        // The posted run happens on a later pass of the message loop, after the direct call on the
        // next line has already set up the title.
        handler.postDelayed(r, 0);
        initParam(RId, view);
    }

    private void initParam(final int RId, View view) {
        title = (TextView) view.findViewById(R.id.title);
        title.setText("参数配置");

        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap that Tool.isFastDoubleClick reports as too soon is dropped, so one quick
                // double tap cannot open the fragment twice.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // A null or empty car id shows the "select a car first" string resource instead.
                if (CarId != null && !CarId.equals("")) {
                    CarParamFragment carFragment = new CarParamFragment(mContext);
                    carFragment.setCarId(CarId);
                    // mContext is cast to FragmentActivity, so this view must be built with such a
                    // context or the tap throws ClassCastException. RId is handed to the
                    // fragment's show call.
                    carFragment.show((FragmentActivity) mContext, RId);
                } else {
                    PopupUtil.showToast(mContext, getResources().getString(R.string.selectcarfrist));
                }
            }
        });
    }
}

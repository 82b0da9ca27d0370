/*
 * A row titled "车型图片" that, when tapped, starts CarPicActivity with the car id and the series
 * display name, or shows a toast if no car id was given. Only the four-argument constructor sets
 * the title and the listener. The one-argument constructor just inflates the shared row layout.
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
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarPicActivity;
import com.mivanix.maiche.utils.Tool;

/**
 * 车型图片
 *
 */
public class CarPicVIew extends LinearLayout {
    private TextView title;
    Context mContext;
    private String carId;

    public CarPicVIew(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CarPicVIew(Context context, final String carId, final int RId, final String serialShowName) {
        super(context);
        mContext = context;
        this.carId = carId;
        View view = LayoutInflater.from(context).inflate(R.layout.car_info_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        title = (TextView) view.findViewById(R.id.title);
        title.setText("车型图片");

        // The listener captures the constructor's final carId parameter, which has the same value
        // as the field.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Fast repeated taps are ignored, so the activity is not started twice.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                if (carId != null && !carId.equals("")) {
                    // The extras are passed under the keys "carId" and "carShowName".
                    // serialShowName is forwarded unchecked and may be null.
                    Intent mIntent = new Intent(mContext,CarPicActivity.class);
                    mIntent.putExtra("carId", carId);
                    mIntent.putExtra("carShowName",serialShowName);
                    // No FLAG_ACTIVITY_NEW_TASK is added, so mContext needs to be an Activity
                    // context for startActivity to work.
                    mContext.startActivity(mIntent);
                } else {
                    PopupUtil.showToast(mContext, getResources().getString(R.string.selectcarfrist));
                }
            }
        });
    }
}

/*
 * Displays a dismissable card with a car type's photo, name and guide price, letting the user send
 * that car type as an IM message. The fields are bound to layout ids by annotation and wired
 * through IocManager in init. setParams then takes the message data, recipient and group, which
 * its click handlers capture. Both the send and the close views report back through the
 * OnCloseListener the host supplies.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

@ViewContainer(useIoc=true)
public class OnlineFromSKUView extends RelativeLayout {

	private View view;
	
	@ViewComponent(id = R.id.onlinefromskuview_carpic_img)
	private SimpleDraweeView carpicImg;
	
	@ViewComponent(id = R.id.onlinefromskuview_serialname_tv)
	private TextView serialnameTv;
	
	@ViewComponent(id = R.id.onlinefromskuview_referPrice_tv)
	private TextView referpriceTv;
	
	/**
	 * Both clickable views are flagged as click sources for autowiring; each setParams call
	 * replaces their click listeners.
	 */
	@ViewComponent(id = R.id.onlinefromskuview_send_tv,clickEventSource=true)
	private TextView sendTv;
	
	@ViewComponent(id = R.id.onlinefromskuview_close_img,clickEventSource=true)
	private ImageView closeImg;
	
	private OnCloseListener onCloseListener;
	
	public OnlineFromSKUView(Context context) {
        super(context);
        init();
	}
	
	public OnlineFromSKUView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public OnlineFromSKUView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(21)
	public OnlineFromSKUView(Context context, AttributeSet attrs,int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_onlinefromskuview, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, null);
		addView(view, new ViewGroup.LayoutParams(-1, -2));
	}
	
	public void setParams(final SessionMsgData.IMCarTypeMsgData data, final String to, final String group){
		// With null data no listeners are set, so the send and close views keep whatever handlers
		// they had.
		if(data==null){
			return;
		}
		
		BitmapHelp.display(carpicImg, data.carphoto);
		serialnameTv.setText(data.carShowName);
		referpriceTv.setText("指导价：" + data.carPrice);
		
		// Send posts the car-type message to the given recipient and group, closes the card, then
		// records an IM_click event whose msg_type marks a direct car-type send.
		sendTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IMHelper.sendMsg(to, group, data);
				// onCloseListener is called without a null check here and in the close handler, so
				// setOnCloseListener must run before either view can be tapped.
				onCloseListener.onClose(OnlineFromSKUView.this);
				
				//统计“IM”消息入口的分布情况
				Map<String, String> param = new HashMap<String, String>();
				param.put("msg_type", "直接发送车款");
				StatisticalCollection.onEventEx(getContext(), "IM_click", param,
						CalnenixDC.WTEventType.Click, "OnlineCounselorSessionActivity");
			}
		});
		
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseListener.onClose(OnlineFromSKUView.this);
			}
		});
	}
	
	public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Callback for the host; it gets this view when the user sends or closes.
     */
    public interface OnCloseListener{
        void onClose(View v);
    }
}

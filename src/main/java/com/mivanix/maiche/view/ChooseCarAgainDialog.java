/*
 * Shows a centred dialog that tells the user the chosen city has no listing for a car and asks
 * them to change city. The constructor applies the layout, sizes the window and looks up the two
 * text views, so setMessage works straight after construction. The confirm view's clicks go to an
 * optional OnConfrimListener, and the dialog does not dismiss itself on confirm.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

/**
 * 该城市暂无XXX在售dialog(重新选城市)
 *
 */
public class ChooseCarAgainDialog extends Dialog implements View.OnClickListener{

	private TextView chooseCarAgain_Content_tv;
	private TextView chooseCarAgain_ok_tv;
	private OnConfrimListener listener;//点击确认响应事件监听器

	/**
	 * 获取该dialog实例
	 * @param context 
	 */
	public ChooseCarAgainDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.choosecar_again_dialog);
		//set dialog SIZE
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		// Three quarters of screen width by half its height; a 1080 by 1920 screen gives 810 by
		// 960.
		lp.width = DeviceUtil.getScreenWidth(context)*3/4;
		lp.height = DeviceUtil.getScreenHeight(context)/2;
		getWindow().setAttributes(lp);
		chooseCarAgain_Content_tv = (TextView)getWindow().findViewById(R.id.chooseCarAgain_Content_tv);
		chooseCarAgain_ok_tv = (TextView)getWindow().findViewById(R.id.chooseCarAgain_ok_tv);
		chooseCarAgain_ok_tv.setOnClickListener(this);
	}
	/**
	 * Wraps the constructor and sets whether the back key can cancel the dialog from isCancel.
	 */
	public static ChooseCarAgainDialog getLoadingDialog(Context context,boolean isCancel)
	{
		ChooseCarAgainDialog loadingDialog = new ChooseCarAgainDialog(context);
		loadingDialog.setCancelable(isCancel);
		return loadingDialog;
	}

	public void setMessage(String cityName,String carName){
		if (chooseCarAgain_Content_tv!=null) {
			StringBuffer desc=new StringBuffer();
			desc.append("你选择的买车城市：");
			desc.append("<font color='");
			desc.append("#fb4c15");
			desc.append("'>");
			desc.append(cityName);
			desc.append("</font>");
			desc.append("<br />");
			desc.append("该城市暂无  ");
			desc.append("<b>").append(carName).append("</b>").append("  在售！");
			desc.append("<br />");
			desc.append("请在首页切换城市后重新选车");
			// Three lines joined by br tags: the city in orange, the car name in bold, then the
			// instruction to reselect.
			chooseCarAgain_Content_tv.setText(Html.fromHtml(desc.toString()));
		}
	}
	public void setOnConfrimListener(OnConfrimListener l){
		listener=l;
	}
	@Override
	public void onClick(View v) {
		//点击响应确认事件
		if (v.equals(chooseCarAgain_ok_tv)) {
			 if (listener != null) 
				 listener.OnConfrim();
		}
	}
	
	public interface OnConfrimListener{
		void OnConfrim();
	}
}

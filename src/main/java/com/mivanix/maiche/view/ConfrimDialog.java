/*
 * Bottom-anchored, full-screen-width dialog with a title and two option texts. Tapping option 1
 * passes the stored tag to the confirm listener, if one is set. Any tap on either option then
 * dismisses the dialog, so option 2 only closes it.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

public class ConfrimDialog extends Dialog implements View.OnClickListener{

	private TextView txt_title;
	private TextView txt_option1;
	private TextView txt_option2;
	private OnConfrimListener listener;
	/**
	 * Caller-supplied value returned unchanged to OnConfrim, so one dialog can serve different
	 * targets.
	 */
	private Object tag;
	public interface OnConfrimListener {
		public void OnConfrim(Object tag);
	}
	public ConfrimDialog(Context context) {
		super(context,R.style.ConfrimDialog);  
		setContentView(R.layout.confrimdialog);  
		getWindow().setGravity(Gravity.BOTTOM); 

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Stretches the window to the device's full screen width in pixels.
		lp.width = DeviceUtil.getScreenWidth(context); 
		getWindow().setAttributes(lp);

		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_option1 = (TextView)findViewById(R.id.txt_option1);
		txt_option2 = (TextView)findViewById(R.id.txt_option2);
		txt_option1.setOnClickListener(this);
		txt_option2.setOnClickListener(this);
	}
	public void setTitle(String title)
	{
		txt_title.setText(title);
	}
	public void setOption(String option1,String option2)
	{
		txt_option1.setText(option1);
		txt_option2.setText(option2);
	}
	public void setOnConfrimListener(OnConfrimListener listener)
	{
		this.listener = listener;
	} 
	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	@Override
	public void onClick(View v) {
		// Only option 1 notifies; option 2 falls through to dismiss without a callback.
		if(v.equals(txt_option1))
		{
			if(listener != null)
				listener.OnConfrim(tag);
		}
		// Runs for both options, so the dialog always closes after a tap.
		dismiss(); 
	}
}

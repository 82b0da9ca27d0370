package com.mivanix.eputils.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.ioc.annotation.AnnotationManager;

import java.util.Map;

/**
 * IoC base: once the content view is set, the view fields of the subclass are bound through
 * IocManager (by @ViewComponent id or by field name) when its @ViewContainer has useIoc, with this
 * activity as the click listener of the clickEventSource views. setData() then runs from the
 * message queue, after onCreate has returned (delayed by delayTime in the delay model).
 */
public abstract class IocBaseActivity extends Activity implements View.OnClickListener {

	private boolean isSetDataPosted = false;
	private Dialog initingDialog;

	private final Handler iocHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == IocManager.MESSAGE_TYPE_SETDATA) {
				if (initingDialog != null) {
					initingDialog.dismiss();
					initingDialog = null;
				}
				if (!isFinishing()) {
					setData();
				}
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		autowire();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		autowire();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		autowire();
	}

	private void autowire() {
		Map<String, Object> config = null;
		try {
			config = AnnotationManager.loadViewContainerAnnotationValue(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (config != null && (Boolean) config.get("useIoc")) {
			IocManager.getInstance(this).autowireView(this, this, this, this);
		}
		if (!isSetDataPosted) {
			isSetDataPosted = true;
			if (config != null && (Boolean) config.get("useDelayModel")) {
				if ((Boolean) config.get("useInitingDialog")) {
					initingDialog = IocManager.createInitingDialog(this);
				}
				iocHandler.sendEmptyMessageDelayed(IocManager.MESSAGE_TYPE_SETDATA, (Long) config.get("delayTime"));
			} else {
				iocHandler.sendEmptyMessage(IocManager.MESSAGE_TYPE_SETDATA);
			}
		}
	}

	/**
	 * Fills the bound views; called once after the content view is first set.
	 */
	public void setData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		iocHandler.removeMessages(IocManager.MESSAGE_TYPE_SETDATA);
		if (initingDialog != null) {
			initingDialog.dismiss();
			initingDialog = null;
		}
		super.onDestroy();
	}
}

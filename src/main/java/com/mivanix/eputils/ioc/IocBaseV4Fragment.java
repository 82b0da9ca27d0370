package com.mivanix.eputils.ioc;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivanix.eputils.ioc.annotation.AnnotationManager;

import java.util.Map;

/**
 * IoC base of the support fragments: the view returned by onCreateView is searched for the view
 * fields of the subclass (by @ViewComponent id or by field name) when its @ViewContainer has
 * useIoc, with this fragment as the click listener of the clickEventSource views. setData() then
 * runs from the message queue (delayed by delayTime in the delay model).
 */
public abstract class IocBaseV4Fragment extends Fragment implements View.OnClickListener {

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
				if (isAdded()) {
					setData();
				}
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Map<String, Object> config = null;
		try {
			config = AnnotationManager.loadViewContainerAnnotationValue(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (config != null && (Boolean) config.get("useIoc")) {
			IocManager.getInstance(getActivity()).autowireView(getActivity(), this, view, this);
		}
		if (!isSetDataPosted) {
			isSetDataPosted = true;
			if (config != null && (Boolean) config.get("useDelayModel")) {
				if ((Boolean) config.get("useInitingDialog")) {
					initingDialog = IocManager.createInitingDialog(getActivity());
				}
				iocHandler.sendEmptyMessageDelayed(IocManager.MESSAGE_TYPE_SETDATA, (Long) config.get("delayTime"));
			} else {
				iocHandler.sendEmptyMessage(IocManager.MESSAGE_TYPE_SETDATA);
			}
		}
	}

	/**
	 * Fills the bound views; called once after the view is first created.
	 */
	public void setData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		iocHandler.removeMessages(IocManager.MESSAGE_TYPE_SETDATA);
		if (initingDialog != null) {
			initingDialog.dismiss();
			initingDialog = null;
		}
		super.onDestroy();
	}
}

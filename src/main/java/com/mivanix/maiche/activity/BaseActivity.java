package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.eputils.http.HttpCache;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 此项目专用，处理验证码验证返回的结果
 *
 */
@NBSInstrumented
public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		// isTop is set while this activity is resumed and cleared on pause.
		MaiCheApplication.mApp.isTop=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MaiCheApplication.mApp.isTop=false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9527 carries the verification result: result code 0 with data reruns the requests
		// held by HttpCache with the returned Res_SCode, and anything else stops them all.
		if(requestCode==9527){
			if(resultCode==0 && data!=null){
				String sCode=data.getStringExtra("Res_SCode");
				HttpCache.runAllByVerifi(this,sCode);
			}else{
				HttpCache.stopAllByVerifi();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}

package com.mivanix.eputils.verification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;

/**
 * Check that a person is using the app, opened by RESTHttp (request code 9527, extra "SCode") when
 * the server asks for a verification. Dragging the slider to the end returns result code 0 with
 * extra "Res_SCode" = SCode, so the base activities resend the parked requests; leaving the page
 * any other way returns RESULT_UNVERIFIED and they are stopped.
 */
public class BoxVerificationActivity extends Activity {

	public static final int RESULT_UNVERIFIED = RESULT_FIRST_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_UNVERIFIED);
		final String sCode = getIntent().getStringExtra("SCode");
		int pad = DeviceUtil.dip2px(this, 16);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		final TextView tip = new TextView(this);
		tip.setText("为了您的账户安全，请拖动滑块完成验证");
		tip.setGravity(Gravity.CENTER);
		root.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final SeekBar slider = new SeekBar(this);
		slider.setMax(100);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() >= seekBar.getMax()) {
					setResult(0, new Intent().putExtra("Res_SCode", sCode));
					finish();
				} else {
					// Not dragged to the end: start over.
					seekBar.setProgress(0);
					tip.setText("请将滑块拖动到最右侧");
				}
			}
		});
		LinearLayout.LayoutParams sliderLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sliderLp.topMargin = pad;
		root.addView(slider, sliderLp);

		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}

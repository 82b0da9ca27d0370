/*
 * Shows one text field for the buyer's name and opens the soft keyboard on it about 100 ms after
 * the view is built. The field is prefilled from a value set through setBuyerName before the view
 * is built. When the cancel button is pressed, the keyboard is hidden and the typed text is stored
 * and handed to the registered BuyerNameListener. The fragment is then dismissed after another 100
 * ms delay. Page start and end are reported to StatisticalCollection from onResume and onPause.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 名字
 */
@SuppressLint("ValidFragment")
public class CarOrderBuyerNameFragment extends BaseMaiCheFragment {

	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null.
	 */
	public  Context mContext;
	private EditText buyerNameEt;
	private View view;

	/**
	 * Prefill value for the field, set with setBuyerName before the view is built; replaced by the
	 * typed text when the cancel button is pressed.
	 */
	private String buyerName;

	/**
	 * Optional receiver of the typed name; when null the text is only kept in buyerName.
	 */
	private BuyerNameListener callBack;

	public void setOnBuyerNameCallBack(BuyerNameListener callBack) {
		this.callBack = callBack;
	}

	public CarOrderBuyerNameFragment() {
	}
	public CarOrderBuyerNameFragment(Context context) {
		this.mContext = context;
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_buyer_name_frag, container, false);
		initView();
		return view;
	}

	/**
	 * Runs from onCreateView, so view is already inflated; buyerName must be set before this point
	 * to appear in the field.
	 */
	private void initView() {
		buyerNameEt = (EditText) view.findViewById(R.id.buyerNameEt);

		if (!TextUtils.isEmpty(buyerName)) {
			buyerNameEt.setText(buyerName);
		}

		// On API level 11 and up the field takes focus and the keyboard is requested 100 ms later
		// through a one-shot Timer, which cancels itself after its single run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 打开软键盘
			buyerNameEt.requestFocus();
			final InputMethodManager inputManager = (InputMethodManager) buyerNameEt.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					inputManager.showSoftInput(buyerNameEt, 0);
					timer.cancel();
				}
			}, 100);
		}

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
		public
			void onClick(View arg0) {

			if (!Tool.isFastDoubleClick()) {

				// Any failure while hiding the keyboard is printed and ignored, so the name is
				// still read and delivered.
				try {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cancel button still captures and reports the current text, even when it is
				// empty.
				buyerName = buyerNameEt.getText().toString();
					if (callBack != null) {
						callBack.onBuyName(buyerName);
				}

					// Dismissal waits 100 ms on its own one-shot Timer, after the keyboard hide
					// and the callback have run.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
						timer.cancel();
					dimiss();
						}
					}, 100);
				}
			}
		});

		buyerNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {

			}

		});
	}


	/**
	 * Implemented by the host to receive the entered text; onBuyName gets the raw string from the
	 * field.
	 */
	public interface BuyerNameListener {
		void onBuyName(String state);
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderBuyerNameFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderBuyerNameFragment.class.getName());
	}

	/**
	 * Adds nothing to the page info for this screen.
	 */
	@Override
	public void setPageInfo() {

	}
}

/*
 * Offers cancellation reasons as radio buttons plus an "other" option with a free-text field, and
 * reports the chosen text to a reasonSelectListener. setOrder must run before the view is created:
 * it loads the order and splits the configured "unbuyReason" string on semicolons into reasonList.
 * initView turns reasonList into one RadioButton per entry, using the entry's index as the view
 * id. The selection lives in selectedRanson, written by radio clicks and, for free text, when the
 * text field loses focus; checked tracks the single selected button by hand. The save button
 * passes a non-empty selection to the callback and dismisses, otherwise it shows an alert.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取消原因
 */
@SuppressLint("ValidFragment")
public class CarOrderCancelReasonFragment extends BaseMaiCheFragment {

	/**
	 * Set only by the Context constructor and used by setOrder for the order lookup; null with the
	 * no-argument constructor.
	 */
	public  Context mContext;
	private ProgressBar pbTitle;
	private OrderBean order;
	private String orderId;
	private LinearLayout mainLinearLayout;
	private LinearLayout reasonLayout;
	private LayoutInflater mInflater;
	private List<String> reasonList;
	/**
	 * The currently selected button, either a generated reason or otherRB; used to uncheck the
	 * previous one by hand.
	 */
	private RadioButton checked;
	private View view;

	private RadioButton otherRB;// 其他 单选
	private EditText editText1;// 其他 输入框
	/**
	 * Text that will be reported; reset to "" by setOrder, so save shows the alert until something
	 * is chosen.
	 */
	private String selectedRanson;// 选中取消原因
	/**
	 * Despite the name, holds reason text: initView looks it up in reasonList, and an unmatched
	 * non-empty value becomes the free-text entry.
	 */
	private String selectedRansonId;
	/**
	 * Must be set before the view is built; when true initView swaps the title and hint texts.
	 */
	private boolean isResConfirm;

	private reasonSelectListener callBack;

	public void setOnSelectReasonCallBack(reasonSelectListener callBack) {
		this.callBack = callBack;
	}

	public CarOrderCancelReasonFragment() {
	}

	public CarOrderCancelReasonFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public void setOrder(String orderID) {
		super.setOrder(orderID);
		this.orderId = orderID;
		// The order lookup uses mContext, while the config read below uses getContext().
		order = OrderImpl.getInstance(mContext).getOrderById(orderID);
		reasonList = new ArrayList<>();
		// The default list has nine entries; a configured value such as "A;B;C" yields three
		// reasons, and split drops trailing empty segments.
		String reasons = ConfigUtil.getConfig(MaiCheApplication.mApp,"unbuyReason", "价格偏高;可选的经销商少;经销商离我太远;店里没有现车;有额外的附加条件;不能按底价成交;没有我要的颜色;我想买其他的车款;不想买了", OrderImpl.getInstance(getContext()).getConfigDao());
		// Arrays.asList gives a fixed-size list, so entries cannot be added to reasonList later.
		reasonList = Arrays.asList(reasons.split(";"));
		selectedRanson = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_cancel_reason_frag, container, false);
		mInflater = inflater;
		initView();
		onTouch();
		return view;
	}


	private void initView() {
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
		reasonLayout = (LinearLayout) view.findViewById(R.id.reasonLayout);
		otherRB = (RadioButton) view.findViewById(R.id.coItemRB);
		// The other radio cannot be toggled directly; it is checked only when the text field gains
		// focus or a stored free-text reason is restored.
		otherRB.setClickable(false);
		editText1 = (EditText) view.findViewById(R.id.editText1);

		// 如果是库存确认,则界面UI有所变化
		if (isResConfirm) {
			TextView cityChoose_tv = (TextView) view
					.findViewById(R.id.cityChoose_tv);
			cityChoose_tv.setText(R.string.resconfirm_reason_title_second);
			editText1.setHint(R.string.resconfirm_reason);
		}

		ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					otherRB.setChecked(false);
					editText1.setFocusable(false);
					editText1.setFocusableInTouchMode(false);
					// Clearing the text field's focus fires its focus listener, which copies the
					// typed text into selectedRanson, so free text is committed before the empty
					// check below.
					editText1.clearFocus();
					imm.showSoftInput(editText1, 0);
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				}

				if (!Tool.isFastDoubleClick()) {
					// A null callback also leads to the alert, not to dismissal.
					if (callBack != null
							&& !TextUtils.isEmpty(selectedRanson)) {
						callBack.onReansonSeleced(selectedRanson);
						dimiss();
					} else {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "", "请选择取消原因！", "好");
					}
				}
			}
		};
		// Back closes without calling the listener; it only hides the keyboard first.
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					otherRB.setChecked(false);
					editText1.setFocusable(false);
					editText1.setFocusableInTouchMode(false);
					editText1.clearFocus();
					imm.showSoftInput(editText1, 0);
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				}

				if (!Tool.isFastDoubleClick()) {
					dimiss();
				}
			}
		});
		btn_save.setOnClickListener(listener);
		// 动态创建RadioButton
		for (int i = 0; i < reasonList.size(); i++) {
			// With attachToRoot true, inflate returns mainLinearLayout itself, so the lookup below
			// finds the only button still carrying coItemTempRB, because earlier ones were
			// renumbered by setId.
			View tempView = mInflater.inflate(R.layout.cancel_reason_radio_item,
					mainLinearLayout, true);
			RadioButton tempRB = (RadioButton)tempView.findViewById(R.id.coItemTempRB);
			// Using the index as the id lets initView later find a reason's button with
			// findViewById(index).
			tempRB.setId(i);
			tempRB.setText(reasonList.get(i));
			// 监听
			tempRB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View radioButton) {
					// Manual single selection: the previously checked button is cleared unless it
					// is the one clicked.
					if (checked != null
							&& checked.getId() != ((RadioButton) radioButton)
									.getId()) {
						checked.setChecked(false);
					}

					checked = (RadioButton) radioButton;
					((RadioButton) radioButton).setChecked(true);

					otherRB.setChecked(false);
					editText1.setFocusable(false);
					editText1.setFocusableInTouchMode(false);
					editText1.clearFocus();

					try {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
					} catch (Exception e) {
					}

					// Assigned after clearFocus so the radio text overrides any typed text the
					// focus listener may have just written.
					selectedRanson = ((RadioButton) radioButton).getText()
							.toString();

				}
			});

			// After the final reason is added, the last child now in mainLinearLayout is hidden.
			if (i == reasonList.size() - 1) {
				mainLinearLayout.getChildAt(mainLinearLayout.getChildCount() - 1)
						.setVisibility(View.GONE);
			}
		}

		// 初始化原因选中状态
		int selectId = reasonList.indexOf(selectedRansonId);
		// Example with the default list: "价格偏高" gives 0 and checks button 0; text not in the list
		// checks otherRB and fills the field; "" checks nothing; null also takes this first
		// branch, because indexOf returns -1 and "".equals(null) is false.
		if (selectId == -1 && !"".equals(selectedRansonId)) {
			otherRB.setChecked(true);
			editText1.setText(selectedRansonId);
			selectedRanson = selectedRansonId;
		} else if (selectId == -1 && "".equals(selectedRansonId)) {
			otherRB.setChecked(false);
		} else {
			checked = (RadioButton) mainLinearLayout.findViewById(selectId);
			checked.setChecked(true);

			selectedRanson = checked.getText().toString();
		}
	}

	/**
	 * Called after initView, because these listeners rely on editText1 and reasonLayout being
	 * bound.
	 */
	private void onTouch() {
		editText1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touch restores the focusability that radio clicks and the buttons remove;
				// requestFocus then triggers the focus listener, which selects otherRB.
				editText1.setFocusable(true);
				editText1.setFocusableInTouchMode(true);
				editText1.requestFocus();

				try {
					// 软键盘显示时点击输入框，软键盘仍然显示
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (!imm.isActive()) {
						imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
					}
				} catch (Exception e) {
				}

				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});

		reasonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不作响应，防止 reasonLayout 被点击。
			}
		});

		editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Gaining focus moves the selection to otherRB; losing focus records the typed
				// text, possibly empty, as the selection.
				if (hasFocus) {
					if (checked != null) {
						checked.setChecked(false);
					}
					checked = otherRB;
					otherRB.setChecked(true);
				} else {
					selectedRanson = editText1.getText().toString();
				}
			}

		});

		editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tempSelectedRanson = editText1.getText() + "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * 取消原因回调
	 */
	public interface reasonSelectListener {
		/**
		 * Receives the selected reason text, either a list entry or the typed free text.
		 */
		void onReansonSeleced(String state);
	}

	public String getSelectedRansonId() {
		return selectedRansonId;
	}

	public void setSelectedRansonId(String selectedRansonId) {
		this.selectedRansonId = selectedRansonId;
	}
	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderCancelReasonFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderCancelReasonFragment.class.getName());
	}

	public boolean isResConfirm() {
		return isResConfirm;
	}

	public void setResConfirm(boolean isResConfirm) {
		this.isResConfirm = isResConfirm;
	}

	@Override
	public void setPageInfo() {
		// Reports the order, the stored user and city ids, and both the chosen reason and the
		// preset value in the page map.
		mPageBean.setOrderId(orderId);
		mPageBean.setUserId(PreferenceTool.get("UserId"));
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
		Map<String,String> map=new HashMap<String ,String>();
		map.put("cancelReason",selectedRanson);
		map.put("cancelReasonId",selectedRansonId);
		mPageBean.setMap(map);

	}

}

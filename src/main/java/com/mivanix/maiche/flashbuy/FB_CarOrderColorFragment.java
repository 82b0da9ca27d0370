/*
 * Shows the colour choices for one car source and reports the picked colour through
 * ColorSelectListener. onCreateView inflates the layout, and initView shows any list given earlier
 * through setColors. It then sends a GET request with carSourceId and the client version, and on
 * success parses the "Color" array into the shared colors list under a new MyAdapter. MyAdapter
 * pre-checks the row whose colour id plus interior colour equals selectedColorId. It greys out
 * rows with no stock and ignores taps on them. A tap on an in-stock row swaps the checked radio
 * button, calls the listener and then calls dimiss(). carSourceId must be set before the view is
 * created, because the request reads it at that point.
 */
package com.mivanix.maiche.flashbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.FBColorBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：颜色选择
 */
@SuppressLint("ValidFragment")
public class FB_CarOrderColorFragment extends BaseFragment {
	private String carId;
	private List<FBColorBean> colors;
	public Context mContext;
	private View view;
	/**
	 * The last checked radio button, shared across rows so a tap can uncheck the previous choice.
	 */
	private RadioButton checked;
	/**
	 * Key built as colour id followed by interior colour, e.g. "12" and "Black" give "12Black";
	 * null or "-1" means nothing is preselected.
	 */
	private String selectedColorId;
	private RESTCallBack<JSONObject> getColorAndWayCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onSuccess(JSONObject responseInfo) {
			// A null response and a missing or non-array "Color" entry both show the same retry
			// toast.
			if (null != responseInfo) {
				MyAdapter adapter;
				try {
					JSONArray colorArray = responseInfo.getJSONArray("Color");
					colors = JSON.parseArray(colorArray.toString(), FBColorBean.class);
					// If parsing yields null, no adapter is set, which keeps MyAdapter.getCount
					// from seeing a null list.
					if (colors != null) {
						adapter = new MyAdapter();
						coColorListView.setAdapter(adapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					PopupUtil.showToast(getMaiCheActivity(), "获取颜色列表失败，请关闭页面后重试");
				}
			} else {
				PopupUtil.showToast(getMaiCheActivity(), "获取颜色列表失败，请关闭页面后重试");
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			// getResources() throws when the fragment is no longer attached, so the toast is
			// guarded to keep the callback from crashing.
			try {
				PopupUtil.showToast(getMaiCheActivity(), getResources()
						.getString(R.string.network_error));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.e("getOrderCallBack", msg);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onResultError(int error, String msg) {
			// Shows the message from the server's error result as a long toast.
			Toast.makeText(getMaiCheActivity(), msg, Toast.LENGTH_LONG).show();
		}

	};
	private ListView coColorListView;
	private View layout_emptyview;
	private ProgressBar pbTitle;
	private ColorSelectListener callBack;
	private String carSourceId;

	public void setOnSelectColorCallBack(ColorSelectListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * 颜色选择回调
	 */
	public interface ColorSelectListener {
		public void onColorSeleced(FBColorBean selectedColor);
	}

	public FB_CarOrderColorFragment() {
	}

	public FB_CarOrderColorFragment(Context mContext) {
		this.mContext = mContext;

	}

	/**
	 * 该车源ID
	 * 
	 * @param carId
	 */
	public void setCarId(String carId) {
		this.carId = carId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_color_frag, container, false);
		initView();
		getFlashCarColorAndWay();
		return view;
	}

	private void initView() {
		coColorListView = (ListView) view.findViewById(R.id.coColorListView);
		layout_emptyview = view.findViewById(R.id.layout_emptyview);
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		if (colors != null) {
			MyAdapter adapter = new MyAdapter();
			coColorListView.setAdapter(adapter);
		}
		// 取消按钮
		ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick())
					dimiss();
			}
		});
	}

	/**
	 * 根据车源ID获取对应的颜色信息
	 */
	private void getFlashCarColorAndWay() {
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
				getMaiCheActivity(), getColorAndWayCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		// Reads carSourceId at send time, so setCarSourceId must come before onCreateView.
		values.put("CarSourceId", carSourceId);
		values.put("clientVer", Tool.getVersionCode());
		http.doSend("http://api.carshop.example/User/Util/GetRapidSaleColorAndWay", values,
				RESTHttp.HttpMethod.GET, false);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so each row's tag, id and
			// listener start clean.
			View view = getMaiCheActivity().getLayoutInflater().inflate(
					R.layout.fb_color_item, null);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.coColorItemImg);
			final FBColorBean color = colors.get(position);
			int size = (int) getResources().getDimension(
					R.dimen.carColordotSize);
			// An empty RGB draws a white dot. Text that Color.parseColor rejects (e.g. "abc") is
			// logged and leaves the dot black, while "#FF0000" gives red.
			if (TextUtils.isEmpty(color.getRGB())) {

				mImageView.setImageBitmap(Tool.getCircle(size, Color.WHITE));
			} else {

				int rgb = Color.BLACK;
				try {
					rgb = Color.parseColor(color.getRGB());
				} catch (Exception e) {
					Logger.e("paserColor", e.toString());
				}
				mImageView.setImageBitmap(Tool.getCircle(size, rgb));
			}
			TextView mTextView = (TextView) view
					.findViewById(R.id.coColorItemTV);
			mTextView.setText(color.getColorName() + "/"
					+ color.getInteriorColor());
			final RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.coColorItemRB);
			// Uses the position as the id so the click handler can tell rows apart: the row at
			// position 3 gets id 3.
			radioButton.setId(position);
			if (selectedColorId != null
					&& !selectedColorId.equals("-1")) {
				if ((color.getColorId() + color.getInteriorColor())
						.equals(selectedColorId)) {
					radioButton.setChecked(true);
					checked = radioButton;
				}
			}
			final LinearLayout coColorItemMainLayout = (LinearLayout) view
					.findViewById(R.id.coColorItemMainLayout);
			coColorItemMainLayout
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								// The tag is the in-stock flag set below before any tap can
								// happen; false ends the tap for a sold-out row. A missing tag
								// fails the cast, the failure is caught, and the tap goes ahead.
								boolean mBoolean = (Boolean) coColorItemMainLayout
										.getTag();
								if (!mBoolean) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Unchecks the previous button only when it belongs to another row, so
							// tapping the checked row keeps it checked.
							if (checked != null
									&& checked.getId() != radioButton.getId()) {
								checked.setChecked(false);
							}

							checked = radioButton;

							radioButton.setChecked(true);
							if (callBack != null) {
								callBack.onColorSeleced(color);
							}
							dimiss();
						}
					});
			TextView sellOffTv = (TextView) view.findViewById(R.id.sellOffTv);
			// A stock count above zero hides the sold-out label, uses a white background and
			// allows taps. "0" or anything Tool.paserInt reads as not positive shows the label,
			// greys the row and tags it false.
			if (Tool.paserInt(color.getStockNum()) > 0) {
				sellOffTv.setVisibility(View.GONE);
				view.setBackgroundResource(R.color.white);
				coColorItemMainLayout.setTag(true);
			} else {
				sellOffTv.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.color.grey_bg);
				coColorItemMainLayout.setTag(false);
			}
			return view;
		}
	}

	/**
	 * 选中色id：{颜色ID+内饰名称}
	 */
	public String getSelectedColorId() {
		return selectedColorId;
	}

	public void setSelectedColorId(String selectedColorId) {
		this.selectedColorId = selectedColorId;
	}

	/**
	 * 颜色数组
	 */
	public List<FBColorBean> getColors() {
		return colors;
	}

	public void setColors(List<FBColorBean> colors) {
		this.colors = colors;
	}

	/**
	 * 车源ID（购车方式查询条件）
	 */
	public String getCarSourceId() {
		return carSourceId;
	}

	public void setCarSourceId(String carSourceId) {
		this.carSourceId = carSourceId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(FB_CarOrderColorFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(FB_CarOrderColorFragment.class.getName());
	}
}

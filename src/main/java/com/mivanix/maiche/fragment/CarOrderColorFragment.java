/*
 * Lets the user pick a body colour for one car. A cached list is shown at once when one exists,
 * then a GET request refreshes it; the result replaces the list, is written back to the cache and
 * rebinds the adapter. setCarId must be called before the view is created, since the car id is
 * part of both the cache key and the request. Tapping a row checks its radio button, passes the
 * colour to the registered ColorSelectListener and dismisses the fragment.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.bean.DemandBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class CarOrderColorFragment extends BaseMaiCheFragment {

	private View view;
	
	private ListView coColorListView;
	
	private List<CarColorsBean> colors;
	
	private String carId;
	
	/**
	 * Radio button of the currently selected row, unchecked when another row is tapped.
	 */
	private RadioButton checked;
	
	/**
	 * Colour id to pre-check when rows are drawn; null or "-1" means none. Tapping a row does not
	 * change it.
	 */
	private String selectedColorId;
	
	private ColorSelectListener callBack;
	
	private ProgressBar pbTitle;
	
	private View layout_emptyview;

	public Context mContext;
	
	public void setOnSelectColorCallBack(
			ColorSelectListener onSelectColor) {
		this.callBack = onSelectColor;
	}

	public CarOrderColorFragment() {
	}
	@SuppressLint("ValidFragment")
	public CarOrderColorFragment(Context context) {
		this.mContext = context;
	}
	
	public void setCarId(String carId) {
		this.carId = carId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_color_frag, container, false);
		initView();
		loadRemoveSeriesData();
		return view;
	}

	private void initView() {
		coColorListView = (ListView) view.findViewById(R.id.coColorListView);
		layout_emptyview = view.findViewById(R.id.layout_emptyview);
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		// Reads the cache only when no list came through setColors; the key joins the request URL,
		// saved city id, car id and a type tag, the same key onSuccess writes.
		if(colors == null){
			try {
				colors = CacheUtil.getCache(MaiCheApplication.mApp, new String[]{URLs.GETDEALERLISTANDCOLORINFOBYCARID_URL,PreferenceTool.get("CITY_ID"),carId,"CarColorsBean"}, ArrayList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With cached colours the list shows at once; only onSuccess toggles the empty view.
		if(colors != null){
			MyAdapter adapter = new MyAdapter();
			coColorListView.setAdapter(adapter);
		}
		ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                }
            }
        });
	}

	private RESTHttp<DemandBean> serialHttp;

	private RESTCallBack<DemandBean> loadRemoteSerialDataCallBack = new RESTCallBack<DemandBean>() {
		@Override
		public void onSuccess(DemandBean responseInfo) {
           // A null response leaves the current list and views as they are.
           if(responseInfo != null){
			// Arrays.asList gives a fixed-size list, so a copy in an ArrayList is cached, matching
			// the ArrayList type initView reads back.
			colors = Arrays.asList(responseInfo
					.getCarColorList());
			try {
				ArrayList<CarColorsBean> tempList = new ArrayList<CarColorsBean>();
				tempList.addAll(colors);
				CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs.GETDEALERLISTANDCOLORINFOBYCARID_URL,PreferenceTool.get("CITY_ID"),carId,"CarColorsBean"},tempList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			MyAdapter adapter = new MyAdapter();
			coColorListView.setAdapter(adapter);
			if (colors != null && colors.size() > 0) {
				layout_emptyview.setVisibility(View.GONE);
				coColorListView.setVisibility(View.VISIBLE);
			} else {
				layout_emptyview.setVisibility(View.VISIBLE);
				coColorListView.setVisibility(View.GONE);
			}
           }
		}

		@Override
		public void onFailure(Exception error, String msg) {
			// Falls back to the host activity when no Context was passed to the constructor.
			Context context = mContext != null ? mContext : getMaiCheActivity();
			PopupUtil.showToast(context, context
					.getResources().getString(R.string.network_error));
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Maps transfer progress onto the 20 to 100 range left after onStart's 20; for
			// example, 500 of 1000 gives 500*80/1000+20 = 60. The product is computed as a long
			// before the cast.
			int progress = (int) ((current * 80) / total) + 20;
			pbTitle.setProgress(progress);
		}

		@Override
		public void onStart() {
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}
		
		@Override
		public void onResultError(int code, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}
	};

	/**
	 * Sends city id, car id and client version code as GET parameters to the URL that also keys
	 * the cache.
	 */
	private void loadRemoveSeriesData() {
		serialHttp = new RESTHttp<DemandBean>(getMaiCheActivity(),
				loadRemoteSerialDataCallBack, DemandBean.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CityId", PreferenceTool.get("CITY_ID"));
		values.put("CarId", carId);
		values.put("clientVer", Tool.getVersionCode());
		serialHttp.doSend(URLs.GETDEALERLISTANDCOLORINFOBYCARID_URL, values,
				RESTHttp.HttpMethod.GET, false);
	}

	public String getSelectedColorId() {
		return selectedColorId;
	}

	public void setSelectedColorId(String selectedColorId) {
		this.selectedColorId = selectedColorId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderColorFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderColorFragment.class.getName());
	}

	public List<CarColorsBean> getColors() {
		return colors;
	}

	public void setColors(List<CarColorsBean> colors) {
		this.colors = colors;
	}

	/**
	 * Rows are read from colors by position, so getItem and getItemId return placeholders.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = getMaiCheActivity().getLayoutInflater().inflate(
					R.layout.co_color_item, null);
			ImageView coColorItemImg = (ImageView) view
					.findViewById(R.id.coColorItemImg);

			final CarColorsBean color = colors.get(position);
			int size = (int) (getResources().getDimension(R.dimen.carColordotSize));
			// An empty RGB draws a white dot; a value Color.parseColor rejects is logged and drawn
			// black, so "#FF0000" gives red while "red?" falls back to black.
			if (TextUtils.isEmpty(color.getRGB())) {

				coColorItemImg.setImageBitmap(Tool.getCircle(
						size, Color.WHITE));
			} else {
				int colorId = Color.BLACK;
				try {
					colorId = Color.parseColor(color.getRGB());
				} catch (Exception e) {
					Logger.e("paserColor", e.toString());
				}
				coColorItemImg.setImageBitmap(Tool.getCircle(
						size, colorId));
			}
			TextView coColorItemTV = (TextView) view
					.findViewById(R.id.coColorItemTV);
			coColorItemTV.setText(color.getColorName());
			final RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.coColorItemRB);
            // The row position becomes the radio button's id so the click handler can tell whether
            // the tapped row is the one already checked.
            radioButton.setId(position);
			if (selectedColorId != null && !selectedColorId.equals("-1") && color.getColorId().equals(selectedColorId)) {
				radioButton.setChecked(true);
				checked = radioButton;
			}
			coColorItemMainLayout = (RelativeLayout) view
					.findViewById(R.id.coColorItemMainLayout);
			
			coColorItemMainLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecks the previous row only when it is at a different position, checks
					// this one, reports the colour if a listener is set and closes the fragment.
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
			return view;
		}
        private RelativeLayout coColorItemMainLayout;
	}

	/**
	 * Implemented by the host to receive the colour the user tapped.
	 */
	public interface ColorSelectListener {
		void onColorSeleced(CarColorsBean color);
	}

	@Override
	public void setPageInfo() {
		mPageBean.setCarId(carId);
	}
}

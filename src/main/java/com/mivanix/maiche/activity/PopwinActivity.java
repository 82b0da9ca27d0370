/*
 * Builds a pop-up menu from the launching intent's extras. Every key starting with "item" becomes
 * a tappable row showing that extra's value, and the "link" key with the same suffix gives the URI
 * it opens. Rows are sorted by key, added to the container and styled by position. Tapping a row
 * logs a click event and opens its link, and tapping the cancel text or block_view closes the
 * activity.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ViewContainer(useIoc = true)
public class PopwinActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {
	@ViewComponent(clickEventSource = true)
	private View block_view;
	@ViewComponent(clickEventSource = true)
	private TextView usercar_popwin_cancel_tv;

	/**
	 * Holds every extra by key; linkMap is keyed by the suffix after "link", and itemList holds
	 * the "item" keys in display order after sorting.
	 */
	private Map<String, String> dataMap;
	private Map<String, String> linkMap;
	private List<String> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		customUseSystemBarTint = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercar_popwin);
		itemList = new ArrayList<String>();
		linkMap = new HashMap<String, String>();
		dataMap = new HashMap<String, String>();
		getData();
	}

	@SuppressWarnings("deprecation")
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		// Every extra is read with getString, so each value is used as text or as a link string.
		Set<String> set = bundle.keySet();
		for (final String key : set) {
			dataMap.put(key, bundle.getString(key));
			if (key.startsWith("item")) {
				itemList.add(key);
			}
			if (key.startsWith("link")) {
				// Both prefixes are four characters long, so "link3" is stored under "3" and pairs
				// with "item3" through the same substring(4) below.
				final String num = key.substring(4);
				linkMap.put(num, bundle.getString(key));
			}
		}

		// Plain string order, not numeric: "item10" sorts before "item2".
		Collections.sort(itemList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs == rhs ? 0 : lhs.compareTo(rhs);
			}
		});

		LinearLayout usercar_popwin_containner_layout = (LinearLayout) findViewById(R.id.usercar_popwin_containner_layout);

		for (int i = 0; i < itemList.size(); i++) {
			final String item = itemList.get(i);
			View v = getLayoutInflater().inflate(R.layout.item_usercar_popwin, null);
			final TextView itemTextView = (TextView) v.findViewById(R.id.usercar_popwin_tv);
			itemTextView.setText(dataMap.get(item));
			String num = item.substring(4);
			// Null when an item has no matching link key; the value is handed to showActivityByURI
			// unchanged.
			final String link = linkMap.get(num);
			itemTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map_data = new HashMap<String, String>();
					map_data.put("usecar-popwin", itemTextView.getText().toString());
					StatisticalCollection.onEventEx(PopwinActivity.this, "UseCar-function-click", map_data,
							CalnenixDC.WTEventType.Click, "PopwinActivity");
					Tool.showActivityByURI(PopwinActivity.this, link);
				}
			});

			usercar_popwin_containner_layout.addView(v);
			// A single row takes the cancel-style background; otherwise the first row gets the top
			// selector, the last the bottom one, and all rows between them the center one.
			if (itemList.size() == 1) {
				itemTextView.setBackgroundResource(R.drawable.usercar_popwin_cancel_selector);
			} else {
				if (i == 0)
					itemTextView.setBackgroundResource(R.drawable.usercar_popwin_top_selector);
				else if (i == itemList.size() - 1)
					itemTextView.setBackgroundResource(R.drawable.usercar_popwin_bottom_selector);
				else
					itemTextView.setBackgroundResource(R.drawable.usercar_popwin_center_selector);
			}
		}

	}

	@Override
	public void setPageInfo() {

	}

	@Override
	public boolean isPullable(int type, Object args) {
		return false;
	}

	/**
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored here.
		if (v == usercar_popwin_cancel_tv || v == block_view) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

/*
 * Shows the current city's discover pages as tabbed web views in a ViewPager with a tab indicator.
 * loadLoaclDiscover builds one pull-to-refresh web page per configured entry and refreshes the
 * adapter. It runs from onRefresh and from two EventBus subscriptions: one carries a city id, the
 * other re-reads the saved city. Web-page callbacks open login, new windows, payment and sharing.
 * Results from login (request 1) and from new windows (request 5000) reload every page. EventBus
 * registration in onActivityCreated is undone in onDestroy.
 */
package com.mivanix.maiche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshEPWebView;
import com.viewpagerindicator.TabPageIndicator;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 发现组合Fragment
 */
@ViewContainer(useIoc = true)
public class RepositoryFragment extends BaseMaiCheFragment {
	/**
	 * None of the annotated view fields is assigned in this class, yet onActivityCreated uses them
	 * right away, so they must be bound from the layout by then.
	 */
	@ViewComponent
	ViewPager pager;
	@ViewComponent
	TabPageIndicator indicator;
	@ViewComponent(clickEventSource = true)
	private Button city_button;
	/**
	 * Parallel lists: views.get(i) is the page whose tab shows titles.get(i). loadLoaclDiscover
	 * clears and refills both together, and the adapter reads them live.
	 */
	List<View> views = new ArrayList<View>();
	List<String> titles = new ArrayList<String>();
	@ViewComponent
	private View no_discover_list_layout;
	@ViewComponent
	View layout_vp;

	TabPageIndicatorAdapter adapter;
	/**
	 * The saved city id from the last onRefresh, reported by setPageInfo. It is null until
	 * onRefresh runs.
	 */
	private String cityId;
	private String redirectURL;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the two subscribers at the end of the
		// class receive events while the fragment exists.
		EventBus.getDefault().register(this);
		adapter = new TabPageIndicatorAdapter();
		// Keeps one page on each side of the current one. Farther pages are removed through
		// destroyItem and reload their URL when they are created again.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only selecting the second tab logs the discover click event. Tab order follows
				// the order of the config array.
				if (position == 1) {
					StatisticalCollection.onEvent(getMaiCheActivity(), "Group-click-discover",
							null, CalnenixDC.WTEventType.Click, "DiscoverFragment");
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_repositoryl, container,
				false);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Stores the city id for setPageInfo, with an empty-string default. The load below reads
		// the same key through the one-argument get.
		cityId = PreferenceTool.get("CITY_ID", "");
		String cityName = PreferenceTool.get("CITY_NAME", "");
		city_button.setText(cityName);
		loadLoaclDiscover(PreferenceTool.get("CITY_ID"));
	}

	@Override
	public void onClick(View v) {
		// The chooser is started with startActivity, so onActivityResult is never called for it.
		if (v == city_button) {
			StatisticalCollection.onEvent(getMaiCheActivity(), "ChangeCity-click-discover", null,
					CalnenixDC.WTEventType.Click, "DiscoverFragment");
			Intent chooseCtiyIntent = new Intent(getMaiCheActivity(),
					CityChooseActivity.class);
			chooseCtiyIntent.putExtra("isShowOther", false);
			startActivity(chooseCtiyIntent);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5000 comes from popNewWin and request 1 from onLogin. Any other result code or
		// request leaves the pages unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5000) {
				for (int i = 0; i < views.size(); i++) {
					View container = views.get(i);
					PullToRefreshEPWebView pullToWebView = (PullToRefreshEPWebView) container
							.findViewById(R.id.pullToWebView);
					EPWebView epWebView = pullToWebView.getRefreshableView();
					epWebView.refresh();
				}
			} else if (requestCode == 1) {
				// After login, the pages reload only if the isLogin preference is now true.
				if (PreferenceTool.get("isLogin", false)) {
					for (int i = 0; i < views.size(); i++) {
						View container = views.get(i);
						PullToRefreshEPWebView pullToWebView = (PullToRefreshEPWebView) container
								.findViewById(R.id.pullToWebView);
						EPWebView epWebView = pullToWebView
								.getRefreshableView();
						epWebView.refresh();
					}
				}
			}
		}
	}

	/**
	 * 加载当前城市发现
	 * 
	 * @param cityId
	 */
	private void loadLoaclDiscover(String cityId) {
		// Expects a JSON object in the city's GetBuyingUserCount config value, with a Discover
		// array of objects holding LinkUrl and DiscoverText. An empty value, a missing Discover
		// key or an empty array shows the empty view. Exceptions are printed and show the empty view too.
		String jsonStr = null;
		CommonConfigBean config = CommonConfigUtils.getConfig(cityId,
				CommonConfigType.City,
				"GetBuyingUserCount");
		if (config != null) {
			jsonStr = config.getConfigValue();
		}
		if(TextUtils.isEmpty(jsonStr)) {
			showEmptyView();
			return;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(!json.has("Discover")) {
				showEmptyView();
				return;
			}
			JSONArray data = json.getJSONArray("Discover");
			// Old pages stay in views and titles until a non-empty array arrives. An empty array
			// only hides the pager through showEmptyView.
			int length = data.length();
			if (length > 0) {
				layout_vp.setVisibility(View.VISIBLE);
				views.clear();
				titles.clear();
				no_discover_list_layout.setVisibility(View.GONE);
				LayoutInflater inflater = LayoutInflater
						.from(getMaiCheActivity());
				for (int i = 0; i < data.length(); i++) {
					JSONObject disObj = data.getJSONObject(i);
					View container = inflater
							.inflate(R.layout.vp_item_discover, null);
					String url = disObj.getString("LinkUrl");
					String title = disObj.getString("DiscoverText");
					PullToRefreshEPWebView pullToWebView = (PullToRefreshEPWebView) container
							.findViewById(R.id.pullToWebView);
					pullToWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					EPWebView epWebView = pullToWebView.getRefreshableView();
					// The URL is tagged on both the pull view, for its refresh listener, and the
					// container, for instantiateItem.
					pullToWebView.setTag(url);

					// 添加监听器
					epWebView.setOnWebViewListener(new OnWebViewListenerImpl(),
							false);

					pullToWebView
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<EPWebView>() {
								@Override
								public void onRefresh(
										PullToRefreshBase<EPWebView> refreshView) {
									// Pulling reloads the configured URL, not the page the user
									// has navigated to. The indicator closes right after the load
									// starts.
									String url = (String) refreshView.getTag();
									refreshView.getRefreshableView().loadUrl(url);
									refreshView.onRefreshComplete();
								}
							});
					container.setTag(url);
					views.add(container);
					titles.add(title);
				}
				// The tab strip appears only for two or more pages. Three entries show three tabs;
				// one entry shows a single page with no tabs.
				if (data.length() > 1) {
					indicator.setVisibility(View.VISIBLE);
				} else {
					indicator.setVisibility(View.GONE);
				}
				// The indicator is notified as well so its tabs match the new titles.
				// setCurrentItem(0, false) jumps to the first page without animation.
				adapter.notifyDataSetChanged();
				indicator.notifyDataSetChanged();
				pager.setCurrentItem(0, false);
			} else {
				showEmptyView();
			}
		} catch (Exception e) {
			// Any failure, such as malformed JSON or an entry missing LinkUrl or DiscoverText
			// (getString throws), drops every page, not just the bad entry.
			e.printStackTrace();
			views.clear();
			titles.clear();
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			showEmptyView();
		}
		 
	}

	/**
	 * 无发现数据时显示
	 */
	private void showEmptyView() {
		no_discover_list_layout.setVisibility(View.VISIBLE);
		layout_vp.setVisibility(View.GONE);
	}

	// ViewPager Adapter
	class TabPageIndicatorAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			
			return super.instantiateItem(container, position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// The item object returned by instantiateItem is the page view itself, so identity is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The URL is loaded each time the page is created, so a page created again after
			// leaving the offscreen range starts over from its configured URL.
			container.addView(views.get(position));
			String url = (String) views.get(position).getTag();

			PullToRefreshEPWebView pullToWebView = (PullToRefreshEPWebView) views
					.get(position).findViewById(R.id.pullToWebView);
			EPWebView epWebView = pullToWebView.getRefreshableView();
			epWebView.loadUrl(url);
			return views.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
			// how a new list replaces the old pages.
			return POSITION_NONE;
		}
	}

	class OnWebViewListenerImpl implements OnWebViewListener {

		@Override
		public void onLogin(EPWebView webView, String redirectUrl) {
			// Request code 1 ties the login result to the reload branch in onActivityResult.
			redirectURL = redirectUrl;
			Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
			intent.putExtra("onlyLogin", true);
			intent.putExtra("fromPage", 5);
			startActivityForResult(intent, 1);
		}

		@Override
		public void onValueResult(String retValue, String tag) {
			System.out.println("@@ 返回onValueResult retValue="+retValue+",tag="+tag);
		}

		@Override
		public void onCityChange(String cityCode, String cityName) {
		}

		@Override
		public void popNewWin(String url, String title, boolean closedIsRef) {
			// Request code 5000 ties the closing of this window to the reload of every page in
			// onActivityResult. ISREF passes the page's closedIsRef flag on.
			Intent intent = new Intent(getMaiCheActivity(),
					WebViewActivity.class);
			intent.putExtra("titleText", title);
			intent.putExtra("url", url);
			intent.putExtra("ISREF", closedIsRef);
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("titleText", title);
			}
			startActivityForResult(intent,
					5000);
		}

		@Override
		public void onPay(JSONObject payJson, EPWebView webView) {
			 //支付
			new PayUtils(getMaiCheActivity(),webView).doPay(payJson);
		}

		@Override
		public void onPageFinished(EPWebView webView, String url) {
		}

		@Override
		public boolean onPageStarted(EPWebView webView, String url) {
			return false;
		}

		@Override
		public void onTitleBarControl(EPWebView webView, String title,
				String btnTitle, String btnUrl, int btnState, int shareBtnState) {
		}

		@Override
		public void onShare(EPWebView view, CallShareBean bean) {
			// ShareActivity.appendExtras copies the share details from the bean into the intent.
			Intent intent = new Intent(getMaiCheActivity(), ShareActivity.class);
			ShareActivity.appendExtras(intent, bean);
			startActivity(intent);
		}

		@Override
		public void onClose(EPWebView webView) {
		}

		@Override
		public void onEvent(EPWebView webView, String tag) {
		}

		@Override
		public void onPage(String url) {
		}

	}

	@Subscriber(tag = "cityChange_Event")
	public void onCityChange(String cityId) {
		// Uses the city id carried by the event, not the saved preference.
		loadLoaclDiscover(cityId);
	}

	@Subscriber(tag = "DiscoverChange_Event")
	public void onDiscoverChange(String event) {
		// Ignores the event payload and reloads for the saved city id, with an empty-string
		// default.
		String cityId = PreferenceTool.get("CITY_ID", "");
		loadLoaclDiscover(cityId);
	}

	@Override
	public void setPageInfo() {
		// Reports the city id captured by the last onRefresh, which is null if onRefresh has not
		// run.
		mPageBean.setCityId(cityId);
	}
}

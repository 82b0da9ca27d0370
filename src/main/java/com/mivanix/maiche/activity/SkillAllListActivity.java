/*
 * Shows a paged list of knowledge items fetched from the server, and opens an item's link when it
 * is tapped. onCreate sets up the adapter and the pull-to-refresh listener, then requests the
 * first page; each later page is requested by pulling up. loadSkillAllList and the response
 * callback share pageIndex, totalPageCount and isLoading. A request goes out only when none is in
 * flight and pageIndex has not passed totalPageCount. The callback clears isLoading on every
 * outcome, appends any returned items and advances pageIndex only when items arrived.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.KnowledgeListAdapter;
import com.mivanix.maiche.bean.KnowledgeItemBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 *
 * 功能描述: 秘笈列表页
 */
@ViewContainer(useIoc = true)
public class SkillAllListActivity extends SystemBarTintMaiCheFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 返回上一个页面的点击按钮
	@ViewComponent(clickEventSource = true)
	private ImageView btn_cancel;
	// 顶部的标题
	@ViewComponent(id = R.id.tv_knowledge_title)
	private TextView knowledgeTitle;
	// listview
	@ViewComponent(id = R.id.lv_knowledge)
	private PullToRefreshListView listView;
	/**
	 * Accumulates every page received so far; the adapter is handed this same list after each
	 * successful page.
	 */
	private List<KnowledgeItemBean> list;
	private KnowledgeListAdapter listAdapter;

	// 总页数
	private int totalPageCount = 1;
	// 页数
	private int pageIndex = 1;
	// 是否有请求正在进行
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_list);
		// 在使用EventBus之前必须调用，绑定当前实例对象。
		EventBus.getDefault().register(this);
		knowledgeTitle.setText(getString(R.string.usercar_skill));
		list = new ArrayList<KnowledgeItemBean>();
		if (listAdapter == null) {
			listAdapter = new KnowledgeListAdapter(this, 1);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			// Pulling down does nothing here; only pulling up fetches the next page.
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadSkillAllList();
					// The spinner is cleared one second later whether or not the request finished,
					// so it also stops when loadSkillAllList sent nothing because a request was
					// busy or the last page was reached.
					postDoRefreshComplete();
				}

			});
		}
		loadSkillAllList();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The pull-to-refresh list puts its header row first, so item i sits at position i + 1.
		KnowledgeItemBean bean = listAdapter.getItem(position - 1);
		String linkUrl = bean.getLinkUrl();
		// Items without a link do nothing when tapped.
		if (StringUtil.strIsNull(linkUrl)) {
			return;
		}
		Tool.showActivityByURI(this,linkUrl);
	}

	private RESTCallBack<JSONObject> loadKnowledgeListCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			isLoading = false;
			PopupUtil.showToast(SkillAllListActivity.this, errorMsg);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			isLoading = false;
			Logger.e("SkillAllListActivity.loadKnowledgeListCallBack", msg);
			PopupUtil.showToast(SkillAllListActivity.this,
					getResources().getString(R.string.network_error));
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			isLoading = false;
			JSONArray knowledgeList = responseInfo.optJSONArray("KnowledgeData");
			Gson gson = new Gson();
			// An empty or missing array leaves pageIndex unchanged, so the next pull-up asks for
			// the same page again.
			if (null != knowledgeList && knowledgeList.length() > 0) {
				KnowledgeItemBean[] beans = gson.fromJson(knowledgeList.toString(),KnowledgeItemBean[].class);
				List<KnowledgeItemBean> cacheList = new ArrayList<>();
				Collections.addAll(cacheList, beans);
				list.addAll(cacheList);
				listAdapter.setData(list);
				listAdapter.notifyDataSetChanged();
				pageIndex++; // 成功之后才累加
			}
			// Read on every success, even for an empty page. optInt yields 0 when the key is
			// absent, which makes pageIndex <= totalPageCount false and blocks further requests.
			totalPageCount = responseInfo.optInt("TotalPageCount");
		}

		@Override
		public void onStopped() {
			isLoading = false;
		}
	};

	/**
	 * 加载列表数据
	 */
	private void loadSkillAllList() {
		// Starting totalPageCount at 1 lets the first request through. Example: after page 3 of 3
		// arrives, pageIndex becomes 4, and 4 <= 3 fails, so further pull-ups send nothing.
		if (!isLoading && pageIndex <= totalPageCount) { // 加载下一页
			// Set before sending, so a second pull-up during the request is dropped rather than
			// fetching the same page twice.
			isLoading = true;
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadKnowledgeListCallBack, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("Type", "1");
			param.put("PageIndex", pageIndex + "");
			param.put("ClientVer", Tool.getVersionCode());
			http.doSend(URLs.KNOWLEDGE_LIST_URL, param, RESTHttp.HttpMethod.GET, false);
		}
	}

	/**
	 * 输入封装页面相关信息的实例
	 */
	@Override
	public void setPageInfo() {

	}

	/**
	 * 延迟结束刷新状态
	 */
	private void postDoRefreshComplete() {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在这里，记得要进行解绑，否则非常容易引起内存泄漏。
		EventBus.getDefault().unregister(this);
	}
}

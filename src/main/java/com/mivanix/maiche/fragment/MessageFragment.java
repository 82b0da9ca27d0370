/*
 * Shows the message-center list for the saved city inside a pull-to-refresh scroll view. When the
 * view is built and again on each resume, initParam reads the stored messages for the CITY_ID
 * preference, renders them with loadData, and starts a remote load whose success callback reads
 * the store again and renders once more. loadData rebuilds msgLayout from MessageCenterBeanList,
 * choosing a text-only or an image row for each message. A row click opens the message URL in
 * WebViewActivity and marks it read in the store. The new-message broadcast goes out after a
 * successful remote load and after each click.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.MessageCenterBean;
import com.mivanix.maiche.impl.MessageCenterImpl;
import com.mivanix.maiche.utils.MessageCenterUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息中心
 */
@SuppressLint("InflateParams")
public class MessageFragment extends BaseMaiCheFragment {

	/**
	 * Set by the one-argument constructor and again to the host activity in onCreateView, so a
	 * fragment the system makes again through the no-argument constructor has it too before
	 * initParam, loadOnlineDate, the click handlers and sendBroadcast use it.
	 */
	private Context mContext;
	/**
	 * Kept from onCreateView so that loadData can inflate rows later, including when it is called
	 * from the remote-load callback.
	 */
	private LayoutInflater mInflater;
	private View rootView;
	private LinearLayout msgLayout;// 消息面板
	/**
	 * Shared by initParam, the remote-load callback and loadData, and replaced as a whole by each
	 * read from the store. loadData expects it to be non-null, and both of its callers check this
	 * first.
	 */
	private List<MessageCenterBean> MessageCenterBeanList;
	private static final String Tag = "MessageFragment";
	private PullToRefreshScrollView mPullToRefreshScrollView;// 下拉刷新组件
	private TextView emptyTv;// 无消息文字

	private View parentTitleLayout;

	public MessageFragment() {

	}

	public MessageFragment(Context context) {
		mContext = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.message_layout, container, false);
		// Order matters: initViews must find msgLayout, emptyTv and the scroll view before
		// initParam renders into them.
		initViews();
		initParam();
		setListener();
		return rootView;
	}

	private void initViews() {
		msgLayout = (LinearLayout)rootView.findViewById(R.id.msgLayout);
		emptyTv = (TextView)rootView.findViewById(R.id.emptyTv);
		mPullToRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.pull_refresh_scrollview);// 获得下拉刷新界面控件
		// Only a pull down from the top starts a refresh. The indicator is closed as soon as the
		// remote load starts, not when its callback arrives, so the rows change later through
		// onSucess.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadOnlineDate();
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	private void initParam() {
		// A null or empty result from the store shows the empty text instead of rows.
		MessageCenterBeanList = MessageCenterImpl.getInstance(mContext).getMessageByCity(PreferenceTool.get("CITY_ID"));
		// Started before the local rows are drawn. Its success callback redraws from the store, so
		// the screen can render twice, first from local data and then after the remote load.
		loadOnlineDate();

		if (MessageCenterBeanList != null && MessageCenterBeanList.size() >= 1) {
			emptyTv.setVisibility(View.GONE);// 先隐藏文本框
			loadData();
		} else {
			// Clearing here removes rows from an earlier render when the current city now has no
			// stored messages.
			try {
				msgLayout.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			emptyTv.setVisibility(View.VISIBLE);// 显示文本框
		}
	}

	/**
	 * 加载线上数据
	 */
	private void loadOnlineDate() {
		MessageCenterUtils mMessageCenterUtils = new MessageCenterUtils(mContext);
		mMessageCenterUtils.loadRemoteMessageCenterData(new MessageCenterUtils.ILoadMessageCallBack() {

			@Override
			public void onSucess() {
				// The callback carries no data, so the list is read back from the store for the
				// current CITY_ID.
				MessageCenterBeanList = MessageCenterImpl.getInstance(mContext).getMessageByCity(PreferenceTool.get("CITY_ID"));
				sendBroadcast();//发广播，通知消息页更新
				if (MessageCenterBeanList != null && MessageCenterBeanList.size() >= 1) {
					emptyTv.setVisibility(View.GONE);// 先隐藏文本框
					loadData();
				} else {
					emptyTv.setVisibility(View.VISIBLE);// 显示文本框
				}
			}
			
			// Failure and error callbacks leave the rows already on screen unchanged.
			@Override
			public void onFailure() {
				
			}

			@Override
			public void onResultError(int code, String msg) {
				
			}

		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		try {
			// Rows are rebuilt from scratch on every call, so the repeated calls from initParam
			// and the remote callback do not duplicate rows.
			msgLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < MessageCenterBeanList.size(); i++) {
			final MessageCenterBean bean = MessageCenterBeanList.get(i);
			final View tempMsgLayout;
			Log.i(Tag, "----bean.getImageUrl()" + bean.getImageUrl() + "   bean.getLocalImagePath()" + bean.getLocalImagePath());

			// A message counts as having an image when either its URL or its local path is set,
			// but the image row loads the bitmap from getImageUrl only.
			if (TextUtils.isEmpty(bean.getImageUrl()) && TextUtils.isEmpty(bean.getLocalImagePath())) {
				// 无图片item
				tempMsgLayout = mInflater.inflate(R.layout.message_item_no_img_layout, null);
				TextView titleTv = (TextView)tempMsgLayout.findViewById(R.id.titleTv);
				TextView introductionTv = (TextView)tempMsgLayout.findViewById(R.id.introductionTv);
				TextView timeTv = (TextView)tempMsgLayout.findViewById(R.id.timeTv);
				RelativeLayout clickLayout = (RelativeLayout)tempMsgLayout.findViewById(R.id.msgLayout);
				final ImageView isNewPriceImg = (ImageView)tempMsgLayout.findViewById(R.id.isNewPriceImg);//新消息标识
				// Only the exact string "1" marks a message as read. Null, empty or any other
				// value shows the new-message badge.
				if(!TextUtils.isEmpty(bean.getIsReaded()) && "1".equals(bean.getIsReaded())) {
					isNewPriceImg.setVisibility(View.GONE);//已读
				} else {
					isNewPriceImg.setVisibility(View.VISIBLE);//未读
				}

				titleTv.setText(bean.getMessageTitle());
				introductionTv.setText(bean.getMessageSummary());
				timeTv.setText(LongTimeString2ShortTimeString(bean.getUpdateTime()));
				clickLayout.setTag(bean.getUrl());
				tempMsgLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("titleText", "消息详情");
						intent.putExtra("url", bean.getUrl());
						startActivity(intent);
						// The badge is hidden on this row at once. The store update below keeps it
						// hidden the next time loadData runs.
						isNewPriceImg.setVisibility(View.GONE);//点击后，隐藏新消息图标
						MessageCenterImpl.getInstance(mContext).updateIsRead(bean.getMessageId(), "1");//更新选中项目为已读
						sendBroadcast();//更新消息中心
					} 
				});
			} else {
				// 有图片item
				tempMsgLayout = mInflater.inflate(R.layout.message_item_layout, null);
				TextView titleTv = (TextView)tempMsgLayout.findViewById(R.id.titleTv);
				TextView introductionTv = (TextView)tempMsgLayout.findViewById(R.id.introductionTv);
				TextView clickTv = (TextView)tempMsgLayout.findViewById(R.id.clickTv);
				TextView timeTv = (TextView)tempMsgLayout.findViewById(R.id.timeTv);
				final ImageView msgImg = (ImageView)tempMsgLayout.findViewById(R.id.msgImg);
				RelativeLayout layout = (RelativeLayout)tempMsgLayout.findViewById(R.id.infoLayout);
				final ImageView isNewPriceImg = (ImageView)tempMsgLayout.findViewById(R.id.isNewPriceImg);//新消息标识
				
				if(!TextUtils.isEmpty(bean.getIsReaded()) && "1".equals(bean.getIsReaded())) {
					isNewPriceImg.setVisibility(View.GONE);//已读
				} else {
					isNewPriceImg.setVisibility(View.VISIBLE);//未读
				}
				// 获取图片
				com.mivanix.eputils.ImageUtil.loadBitMap(MaiCheApplication.mApp, bean.getImageUrl(),
							new ImageUtil.ImageLoadCallBack() {
								@Override
								public void onSucess(Bitmap bitmap) {
									if (bitmap != null) {
										// The image fills the screen width minus cc_left_pad on
										// each side and keeps its aspect ratio. For example, a
										// 1080 px screen with a 30 px pad gives iw = 1020, and a
										// 600 x 300 bitmap then gets ih = 1020 * 300 / 600 = 510.
										int w = bitmap.getWidth();
										int h = bitmap.getHeight();
										int ml = (int)MessageFragment.this.getResources().getDimension(R.dimen.cc_left_pad);
										int mr = (int)MessageFragment.this.getResources().getDimension(R.dimen.cc_left_pad);
										int iw = DeviceUtil.getScreenWidth(MaiCheApplication.mApp) - ml - mr;
										// Multiplying before dividing keeps integer division from
										// truncating the ratio to zero or one.
										int ih = iw * h / w;
										ViewGroup.LayoutParams param = msgImg.getLayoutParams();

										param.height = ih;
										param.width = iw;
										msgImg.setLayoutParams(param);
										msgImg.setImageBitmap(bitmap);
									}

								}

								@Override
								public void onFail(Throwable e) {

								}
							});

				titleTv.setText(bean.getMessageTitle());
				introductionTv.setText(bean.getMessageSummary());
				timeTv.setText(LongTimeString2ShortTimeString(bean.getUpdateTime()));
				clickTv.setTag(bean.getUrl());
				tempMsgLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(Tag, "----infoLayout click");
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("titleText", "消息详情");
						intent.putExtra("url", bean.getUrl());
						startActivity(intent);
						isNewPriceImg.setVisibility(View.GONE);//点击后，隐藏新消息图标
						MessageCenterImpl.getInstance(mContext).updateIsRead(bean.getMessageId(), "1");//更新选中项目为已读
						sendBroadcast();//更新消息中心
					}
				});
			}
			Log.i(Tag, "msgLayout----" + msgLayout + "---------" + tempMsgLayout.getId());
			// Rows are appended in list order, so the store's order is the order on screen.
			msgLayout.addView(tempMsgLayout);
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转 yyyy/MM/dd HH:mm
	 */
	private String LongTimeString2ShortTimeString(String longTimeStr) {
		// Any exception, whether from a null input or from text not matching the first pattern, is
		// logged and the original string is returned, so the row shows the raw value.
		try {
			String formatLongTimeStr;
			// Both formats use the default locale and time zone, so the clock value carries over
			// unchanged and only the seconds are dropped.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sf.parse(longTimeStr);
			sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			formatLongTimeStr = sf.format(date);
			return formatLongTimeStr;
		} catch (Exception e) {
			Logger.e("getTimeForYYYYMMDDHHMMSS", e.toString());
		}
		return longTimeStr;
	}

	@Override
	public void onResume() {
		// Runs initParam again, which re-reads the store and starts another remote load. On first
		// display this follows the call already made from onCreateView.
		super.onResume();
		//刷新页面数据
		initParam();
	}

	/**
	 * 发送广播
	 */
	private void sendBroadcast() {
		// An action-only broadcast with no extras: receivers learn only that the messages changed.
		Intent intent = new Intent("com.mivanix.maiche.action.newmessage");
		mContext.sendBroadcast(intent);
	}
	
	private void setListener() {

	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public View getParentTitleLayout() {
		return parentTitleLayout;
	}

	public void setParentTitleLayout(View parentTitleLayout) {
		this.parentTitleLayout = parentTitleLayout;
	}

	/**
	 * Sets no page info for this screen.
	 */
	@Override
	public void setPageInfo() {
	}
}

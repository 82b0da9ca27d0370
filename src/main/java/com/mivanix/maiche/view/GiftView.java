/*
 * Shows one gift attached to a car order: the layout is inflated once, the gift image is loaded,
 * and the wording is chosen from the bean's gift status by a chain of state objects. setParams
 * stores the order id and bean, then runs the chain from its head. Each state either matches the
 * status and fills the shared text views, or passes the bean on to the next state. If no state
 * matches, the whole view is hidden. For a sent gift that has a card secret, a tap requests the
 * secret over REST with the stored ids, and the callback writes the joined result into the views.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.GiftBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class GiftView extends RelativeLayout
{
	/**
	 * Progress dialog created in onStart and dismissed in onStopped or before a new one is shown;
	 * it is used only when the context is an Activity.
	 */
	private ProgressDialog dialog;
	// 视图变量声明区========================================================
	private View view;
	// 用来显示礼品主图的imageView
	private SimpleDraweeView card_imageView;

	// 控件变量声明区====================================================
	// 顶部的第1行文字
	private TextView   title_textView;
	// 第1块右侧的内容
	private TextView   content1_textView, content2_textView, content3_textView, showSecret_textView;
	// 第1块右侧文字外部的线性布局层
	private LinearLayout right1_layout;
	// 第2块右侧文字(已获得)外部的线性布局层
	private View right2_layout;
	// 第2块右侧文字(已获得)下面的整个布局层
	private LinearLayout gift_layout;
	
	// 基础数据区===================================================
	// 基础画面数据
	private GiftBean giftBean;
	
	/**
	 * Set by setParams and sent as OrderId by loadRemoteData, so setParams must run before the
	 * card secret can be requested.
	 */
	private String orderId;
	// 方法区=================================================
	// 构造函数
	public GiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public GiftView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// The layout is inflated with no parent and attached by addView below, so its root becomes
		// the single child of this RelativeLayout.
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_gift_layout, null);
		card_imageView = (SimpleDraweeView)view.findViewById(R.id.card_imageView);
		title_textView = (TextView)view.findViewById(R.id.title_textView);
		content1_textView = (TextView)view.findViewById(R.id.content1_textView);
		content2_textView = (TextView)view.findViewById(R.id.content2_textView);
		content3_textView = (TextView)view.findViewById(R.id.content3_textView);
		showSecret_textView = (TextView)view.findViewById(R.id.showSecret_textView);
		gift_layout = (LinearLayout)view.findViewById(R.id.gift_layout);
		right1_layout = (LinearLayout)view.findViewById(R.id.right1_layout);
		right2_layout = view.findViewById(R.id.right2_layout);
		addView(view);
		hasGainedGiftState = new HasGainedGiftState();
		canReceiveGiftState = new CanReceiveGiftState();
		auditingGiftState = new AuditingGiftState();
		notPassGiftState = new NotPassGiftState();
		hasPassGiftState = new HasPassGiftState();
		hasLockedGiftState = new HasLockedGiftState();
		hasSentGiftState = new HasSentGiftState();
		obsoleteGiftState = new ObsoleteGiftState();
		cancelReturnGiftState = new CancelReturnGiftState();
		// Chain order by status code is 1, 0, 2, 4, 5, 3, 6/9, 7/8, 10. No two states accept the
		// same code, so the first match is the only match. The cancel-return state has no next
		// state, which is what hides the view for an unknown status.
		hasGainedGiftState.setNextGiftState(canReceiveGiftState);
		canReceiveGiftState.setNextGiftState(auditingGiftState);
		auditingGiftState.setNextGiftState(notPassGiftState);
		notPassGiftState.setNextGiftState(hasPassGiftState);
		hasPassGiftState.setNextGiftState(hasLockedGiftState);
		hasLockedGiftState.setNextGiftState(hasSentGiftState);
		hasSentGiftState.setNextGiftState(obsoleteGiftState);
		obsoleteGiftState.setNextGiftState(cancelReturnGiftState);
	}
	
	// 自定义方法区=======================================================
	public void setParams(String orderId, GiftBean giftBean) {
		this.orderId = orderId;
		this.giftBean = giftBean;
		// Each call reruns the whole chain on the stored bean. giftBean must be non-null, because
		// setData dereferences it right away.
		setData();
	}
	
	private void setData() {
		// 设置礼品缩略图
		BitmapHelp.display(card_imageView, giftBean.getImageUrl());
		// 设置相关文字信息等
		hasGainedGiftState.doChain(giftBean);
	}
	
	/**
	 * Called only from the secret callback. It hides the show-secret button and reuses content1
	 * and content2 for the secret and its warning, so the express text of the same state never
	 * shows alongside it.
	 */
	private void setCardSecret(String secretValue) {
		Logger.v("GiftView.setCardSecret", "@@ secretValue received");
		// 卡密只有在已发放状态下且卡密Flag标识为true时显示
		showSecret_textView.setVisibility(View.GONE);
		content1_textView.setText("卡密：" + secretValue);
		content1_textView.setTextColor(getContext().getResources().getColor(R.color.black));
		content2_textView.setText("请保管好您的卡密，丢失后果自负！");
		content1_textView.setVisibility(View.VISIBLE);
		content2_textView.setVisibility(View.VISIBLE);
	}
	
	private void loadRemoteData() {
		// Results arrive in loadRemoteDataCallBack. That field initializer has already run before
		// the constructor body calls init, so it is set by the time any click happens.
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getContext(),
				loadRemoteDataCallBack,
				JSONArray.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("OrderId", orderId);
		params.put("GiftId", giftBean.getId());
		params.put("ClientVer", Tool.getVersionCode());
		http.doSend(URLs.GetCardSecret_URL, params, RESTHttp.HttpMethod.GET, true);
	}
	
	/**
	 * Base of the chain of responsibility: subclasses only decide isHit and show, while doChain
	 * does the routing.
	 */
	public abstract class GiftState {
		protected GiftState nextGiftState;
		
		public void setNextGiftState(GiftState nextGiftState) {
			this.nextGiftState = nextGiftState;
		}
		
		public void doChain(GiftBean bean) {
			// Example: status "5" fails at 1, 0, 2 and 4, then HasPassGiftState shows it. Status
			// "11", or a null status (the equals calls then return false), falls off the end, and
			// setVisibility(GONE) hides the outer GiftView.
			if (isHit(bean)) {
				show(bean);
			} else if (nextGiftState != null) {
				nextGiftState.doChain(bean);
			} else {
				setVisibility(GONE);
			}
		}
		
		abstract public boolean isHit(GiftBean bean);
		
		abstract public void show(GiftBean bean);
	}
	
	class HasGainedGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "1".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(final GiftBean bean) {
			// This is the only state that swaps the right-hand panels: it hides the status text
			// block and shows the already-gained block.
			right1_layout.setVisibility(View.GONE);
			right2_layout.setVisibility(View.VISIBLE);
			String content = "您已获得购车礼品" + bean.getName() + "，完成购车即可领取";
			content3_textView.setText(content);
			gift_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the gained block opens the bean's link URL in WebViewActivity with a
					// fixed title.
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					intent.putExtra("titleText", "活动详情");
					intent.putExtra("url", bean.getLinkUrl());
					getContext().startActivity(intent);
				}
			});
		}
	}
	
	class CanReceiveGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "0".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("请到“我的礼品”领取您的礼品。");
			// The expiry date is reformatted from yyyy-MM-dd to the Chinese year-month-day form.
			// It is then coloured with an HTML font tag whose colour comes from a string resource,
			// which is why Html.fromHtml is needed.
			String date = DateTimeUtil.formatTimeStr(bean.getExpireTime(), "yyyy-MM-dd", "yyyy年MM月dd日");
			String text = "请于<font color='" + Tool.getString(R.string.gift_orange_color) + "'>" + date + "</font>前领取，过期礼品作废！";
			content1_textView.setText(Html.fromHtml(text));
		}
	}
	
	class AuditingGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "2".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("您的礼品申请我们已收到,正在审核中!");
			// The review-day count is inserted unformatted inside the same orange font tag.
			String text = "我们会在<font color='" + Tool.getString(R.string.gift_orange_color) + "'>" + bean.getReviewDays() + "</font>天内完成核实并发放礼品，请耐心等待!";
			content1_textView.setText(Html.fromHtml(text));
		}
	}
	
	class NotPassGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "4".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("抱歉，您的礼品申请未通过审核。");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.gift_red));
			content1_textView.setText("请到“我的礼品”重新提交领取");
		}
	}
	
	class HasPassGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "5".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("恭喜，您的礼品申请已通过!");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.orange_v20));
			content1_textView.setText("礼品正在发放中，请耐心等待");
		}
	}
	
	class HasLockedGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "3".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("抱歉！您的礼品已锁定");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.gift_red));
			// The service phone number is looked up at display time and wrapped in a black font
			// tag.
			String text = "请联系客服<font color='#000000'>" + Tool.getServicePhone(getContext()) + "</font>";
			content1_textView.setText(Html.fromHtml(text));
		}
	}
	
	class HasSentGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			// Codes 6 and 9 both count as sent.
			return "6".equals(bean.getGiftStatus()) || "9".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("恭喜，您的礼品已发放！");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.orange_v20));
			// Only the string "1" marks a card-secret gift. Any other value, null included, falls
			// back to showing the express number and company.
			if ("1".equals(bean.getHasCardSecret())) {
				content1_textView.setVisibility(View.GONE);
				showSecret_textView.setVisibility(View.VISIBLE);
				showSecret_textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap sends a new request; onStart replaces any dialog that is still
						// showing.
						loadRemoteData();
					}
				});
			} else {
				content1_textView.setText("快递单号：" + bean.getExpressNO());
				content2_textView.setText("快递公司：" + bean.getExpressCompany());
				content2_textView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class ObsoleteGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			return "7".equals(bean.getGiftStatus()) || "8".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("礼品已作废");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.black));
			// isHit guarantees the status is 7 or 8, so one of the two branches always replaces
			// the empty text.
			String text = "";
			if ("7".equals(bean.getGiftStatus())) {
				text = "您未在有效期内领取礼品";
			} else if ("8".equals(bean.getGiftStatus())) {
				text = "订单已取消";
			}
			content1_textView.setText(text);
		}
	}
	
	class CancelReturnGiftState extends GiftState {
		@Override
		public boolean isHit(GiftBean bean) {
			// The last state in the chain, reached only after every other code has failed to
			// match.
			return "10".equals(bean.getGiftStatus());
		}
		
		@Override
		public void show(GiftBean bean) {
			title_textView.setText("礼品已退回惠买车，详情请咨询");
			title_textView.setTextColor(getContext().getResources().getColor(R.color.black));
			String text = Tool.getServicePhone(getContext());
			content1_textView.setText(text);
		}
	}
	
	/**
	 * All assigned in init before setParams can run. Java lets the inner classes above refer to
	 * fields declared later in the class.
	 */
	private GiftState hasGainedGiftState;
	private GiftState canReceiveGiftState;
	private GiftState auditingGiftState;
	private GiftState notPassGiftState;
	private GiftState hasPassGiftState;
	private GiftState hasLockedGiftState;
	private GiftState hasSentGiftState;
	private GiftState obsoleteGiftState;
	private GiftState cancelReturnGiftState;
	
	// 回调声明区=================================================
	// 加载远程数据的回调
	private RESTCallBack<JSONArray> loadRemoteDataCallBack = new RESTCallBack<JSONArray>() {
		@Override
		public void onSuccess(JSONArray responseInfo) {
			// A null response is ignored. Otherwise the elements are joined with newlines and no
			// trailing one, so ["A","B"] becomes "A\nB" and is shown as 卡密：A followed by B on the
			// next line. A JSONException only prints the stack trace and leaves the views
			// unchanged.
			if (responseInfo != null) {
				try {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < responseInfo.length(); i++) {
						String text = responseInfo.getString(i);
						sb.append(text);
						if (i != responseInfo.length() - 1) {
							sb.append("\n");
						}
					}
					setCardSecret(sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("GiftView.loadRemoteDataCallBack.onFailure", msg);
			// A failure never changes the gift views; it only logs and shows a network-error
			// toast.
			PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
		};
		
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// The server's error message is shown in an alert when there is an Activity to host
			// it, and as a toast otherwise.
			if (getContext() instanceof Activity) {
				PopupUtil.createAlertDialog((Activity)getContext(), "", errorMsg, "好");
			} else {
				PopupUtil.showToast(getContext(), errorMsg);
			}
			Logger.e("GiftView.loadRemoteDataCallBack.onResultError", errorMsg);
		};
		
		@Override
		public void onStart() {
			if (getContext() instanceof Activity) {
				Activity act = (Activity)getContext();
				// Any earlier dialog is dismissed first, so repeated taps never stack spinners.
				if (dialog != null) {
					PopupUtil.dismissDialog(act, dialog);
				}
				// The dialog is indeterminate and not cancelable, so it stays up until onStopped
				// or the next onStart dismisses it.
				dialog = ProgressDialog.show(act, "", "正在获取卡密，请稍候...", true, false);
				PopupUtil.showDialog(act, dialog);
			} else {
				PopupUtil.showToast(getContext(), "正在获取卡密，请稍候...");
			}
		};
		
		@Override
		public void onStopped() {
			if (getContext() instanceof Activity) {
				Activity act = (Activity)getContext();
				// The field is not cleared after dismissal, so a later onStart dismisses the same
				// dialog again before creating a new one.
				if (dialog != null) {
					PopupUtil.dismissDialog(act, dialog);
				}
			}
		};
		
	};
}

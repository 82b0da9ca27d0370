/*
 * Card for a pre-quotation order waiting on dealer quotes. It reduces the report status and the
 * dealer counts to one of four display cases, then fills the status, tip and message lines for
 * that case. CarOrderQuotationPreFragment serves as its detail.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrderQuotationPreFragment;
import com.mivanix.maiche.utils.Tool;

/**意向单
 * 预报价单子
 */
public class QuotationPre_OrderEarnestNoPaymentState extends OrderEarnestNoPaymentState {

	@Override
	public void card(View view, OrderBean order) {
	    // No parent card is called; all three text lines are always set at the end, even when they
	    // are empty.
	    TextView txtOrderStaue = (TextView)view.findViewById(R.id.txt_orderStaueName);
	    TextView txtOrderTip = (TextView) view.findViewById(R.id.txt_orderTip);
	    TextView txtOrderMsg = (TextView)view.findViewById(R.id.txt_orderMsg);
		ImageButton ibtnDelete = (ImageButton) view
				.findViewById(R.id.img_orderStatue);
		View bottomView = view.findViewById(R.id.layout_bottom);
		bottomView.setBackgroundResource(R.drawable.card_below_bg2);
        String tempReportStatus = order.getReportStatus();
        int tempSelDealerNum = Tool.paserInt(order.getSelDealerNum());
        int tempQuotationDealerNum = Tool.paserInt(order.getQuotationDealerNum());
        //0:默认 1：报价中（未到底价） 2：报价结束（订单失效） 3：报价结束（可以支付订金）
		String text1 = "";
		String text2 = "";
		String text3 = "";
		int quoType = 0;
		// A status other than empty, "0" or "1" means quoting has ended: the case is 2 with no
		// quotes and 3 otherwise. While quoting, no quotes gives 0, fewer quotes than selected
		// dealers gives 1, and reaching that count gives 3. For example, with 5 selected and 2
		// quoted under status "1", the case is 1; with 5 quoted it is 3; status "2" with 0 quoted
		// gives 2.
		if (!TextUtils.isEmpty(tempReportStatus)&& !tempReportStatus.equals("0")&&!tempReportStatus.equals("1")) {
			if (tempQuotationDealerNum == 0) {
				quoType = 2;
			}else {
				quoType = 3;
			}
		}else {
			if (tempQuotationDealerNum == 0) {
				quoType = 0;
			}else if (tempQuotationDealerNum > 0 && tempQuotationDealerNum < tempSelDealerNum) {
				quoType = 1;
			}else {
				quoType = 3;
			}
		}
        
        switch (quoType) {
		case 0:
			text1 = "经销商正在为您报底价";
			String closeQuotationTime = order.getCloseQuotationTime();
			long serverTime = MaiCheApplication.mApp.getServerTime();
			long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(closeQuotationTime);
			// Seconds left until quoting closes, taken from the parsed close time minus server
			// time.
			text3 = "距销售顾问报价截止还剩" + Tool.timeToStringWithHour((timeOut - serverTime)/1000);
			text2 = "已通知"+tempSelDealerNum+"家经销商为您报价";
			break;
		case 1:
			text1 = "经销商正在为您报底价";
			String closeQuotationTime1 = order.getCloseQuotationTime();
			long serverTime1 = MaiCheApplication.mApp.getServerTime();
			long timeOut1 = Tool.getTimeForYYYYMMDDHHMMSS(closeQuotationTime1);
			text3 = "距销售顾问报价截止还剩" + Tool.timeToStringWithHour((timeOut1 - serverTime1)/1000);
			text2 = "已收到"+tempQuotationDealerNum+"家经销商的底价";
			break;
		case 2:
			text1 = "订单已失效";
			text2 = "继续买车请重新提交订单";
			// The expired case hides the message line, shows the delete button and swaps bg2 for
			// bg1.
			txtOrderMsg.setVisibility(View.GONE);
			ibtnDelete.setVisibility(View.VISIBLE);
			bottomView.setBackgroundResource(R.drawable.card_below_bg1);
			break;
		case 3:
			text1 = "请预付购车订金";
			text2 = "支付后可查看报价详情";
			// The ticket timeout is reformatted from yyyy/MM/dd HH:mm:ss to month and day.
			text3 = "报价在"+Tool.formatTimeStr(order.getOrder_TicketTimeout(), "yyyy/MM/dd HH:mm:ss", "MM月dd日")+"前有效";
			break;
		default:
			break;
		}
        
		txtOrderStaue.setText(text1);
		txtOrderTip.setText(text2);
		txtOrderMsg.setText(text3);
	}

	@Override
	public BaseFragment getFragment(FragmentActivity activity) {
		BaseFragment fragment = new CarOrderQuotationPreFragment(activity);
		return fragment;
	}
}

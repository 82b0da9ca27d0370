/*
 * Maps an order to the BuyFlowState that drives its screens by switching on the order's
 * OrderViewEnum. One instance of each state class is created once as a static field and returned
 * to every caller, so the same object serves all orders of that status. The state classes shown
 * keep no fields, so sharing them carries no per-order data between orders. Callers then ask the
 * returned state for its fragment, its cancel-screen setup or its login rule.
 */
package com.mivanix.maiche.flowstate;

import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderViewEnum;

/**
 * 获取BuyFlowState状态类的辅助类
 *
 */
public class BuyFlowStateHelper {

    /**
     * These are shared static singletons, one per status, and each getFragment call on them still
     * builds a new fragment.
     */
    private static OrderDraftState orderDraftState = new OrderDraftState();// 草稿箱
    private static OrderSelectedState orderSelectedState = new OrderSelectedState();// 选车
    private static OrderEarnestNoPaymentState orderEarnestNoPaymentState = new OrderEarnestNoPaymentState();// 未支付定金
    private static OrderQuotingState orderQuotingState = new OrderQuotingState();// 报价中
    private static OrderQuotedState orderQuotedState = new OrderQuotedState();// 已报价
    private static OrderGotTicketState orderGotTicketState = new OrderGotTicketState();// 已收票
    private static OrderFinishState orderFinishState = new OrderFinishState();// 完成
    private static OrderTransactionState orderTransactionState = new OrderTransactionState();// 交易
    private static OrderCommentState orderCommentState = new OrderCommentState();// 评论
    private static OrderTicketTimeOutState orderTicketTimeOutState = new OrderTicketTimeOutState();// 提货超时
    private static OrderSelectTimeOutState orderSelectTimeOutState = new OrderSelectTimeOutState();// 选车超时
    private static PaymentDealerRefundState paymentDealerRefundState = new PaymentDealerRefundState();// 经销商退款中
    private static PaymentDealerRefundEndState paymentDealerRefundEndState = new PaymentDealerRefundEndState();// 经销商退款结束
    private static OrderQuoTimeOutState orderQuoTimeOutState = new OrderQuoTimeOutState();// 报价超时
    private static OrderPayTimeOutState orderPayTimeOutState = new OrderPayTimeOutState();// 付定超时
    private static OrderTimeOutState orderTimeOutState = new OrderTimeOutState();// 订单超时

    /**
     * 根据orderView获取对应订单的状态实体类
     * @param orderBean 订单数据
     * @return BuyFlowState
     */
    public static BuyFlowState getBuyFlowState(OrderBean orderBean) {
        // Starts as null and stays null for any orderView that matches no case below, so callers
        // receive null for such values.
        BuyFlowState buyFlowState=null;
        // A null order falls back to the finished state, which shows CarOrderDefaultFragment.
        if (orderBean == null) {
            buyFlowState = orderFinishState;
        } else {
            OrderViewEnum orderView = orderBean.getOrderView();

            // getOrderView() must not return null here, since switching on a null enum reference
            // throws NullPointerException.
            switch (orderView) {

                case Demand:// 草稿箱
                    buyFlowState = orderDraftState;
                    break;
                case Selected:// 选车
                    buyFlowState = orderSelectedState;
                    break;
                case NoPayment:// 未支付定金
                    buyFlowState = orderEarnestNoPaymentState;
                    break;
                case Quoting:// 报价中
                    buyFlowState = orderQuotingState;
                    break;
                // Quoted and ReSelect share one state, so a re-selecting order gets the same
                // CarOrderPaidMainFragment and cancel styling as a quoted one.
                case Quoted:// 已报价
                case ReSelect:// 重新选筛
                    buyFlowState = orderQuotedState;
                    break;
                // Both received-ticket variants map to one state, whatever the quote stage.
                case GotTicket_Quoting:// 已收票
                case GotTicket_Quoted:
                    buyFlowState = orderGotTicketState;
                    break;
                case Transaction:// 交易
                    buyFlowState = orderTransactionState;
                    break;


                // All four Finish_ variants resolve to orderFinishState, like the null-order case
                // above.
                case Finish_Selected:
                case Finish_Pay:
                case Finish_NoPay:
                case Finish_Other :
                    buyFlowState = orderFinishState;
                    break;
                // Each timeout status has its own state so that its cancel screen can show its own
                // text; OrderTimeOutState overrides no setCancel and keeps the base no-op.
                case TicketTimeOut:// 提货超时
                    buyFlowState = orderTicketTimeOutState;
                    break;
                case SelectTimeOut:// 选车超时
                    buyFlowState = orderSelectTimeOutState;
                    break;
                case PayTimeOut:// 付定超时
                    buyFlowState = orderPayTimeOutState;
                    break;


                case QuotationTimeOut:// 报价超时
                    buyFlowState = orderQuoTimeOutState;
                    break;
                case OrderTimeOut:// 订单超时
                    buyFlowState = orderTimeOutState;
                    break;
                case DealerRefund:// 经销商退款中
                    buyFlowState = paymentDealerRefundState;
                    break;
                case DealerRefundEnd:// 经销商退款结束
                    buyFlowState = paymentDealerRefundEndState;
                    break;
                case Comment:// 评论
                    buyFlowState = orderCommentState;
                    break;
            }
        }
        return buyFlowState;
    }
}

/*
 * Backs a RecyclerView chat list, picking one of three row layouts per item: sent rows on the
 * right, received rows on the left and news rows in the centre, while any other item becomes a
 * single text line. onBindViewHolder fills the time header, the avatar, the message view the item
 * builds itself and a cover background with a pressed state. Sent rows that have failed or are
 * still sending are recorded in sendPreSuccessViewsMap by message id. handleEventByIMSDK takes IM
 * send events, updates the item found through dataMap, and for a recorded holder queues a message
 * so the handler runs changeSendState while the adapter switches the progress bar and fail icon.
 * onViewRecycled drops recorded holders, and setDataList swaps the data and keeps dataMap in step.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.im.IMSDKEventParam;
import com.mivanix.maiche.im.OnlineCounselorSessionItem;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineCounselorSessionAdapter extends RecyclerView.Adapter<OnlineCounselorSessionAdapter.MyViewHolder> {
    //---------------------------发送失败和发送进度
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. The Object[] always holds the item, the send state as an
            // Integer and the item's sub view, in that order, as built by handleEventByIMSDK. A
            // null item or view skips the update.
            if (msg.what == 1) {
                Object[] objs = (Object[]) msg.obj;
                OnlineCounselorSessionItem item = (OnlineCounselorSessionItem) objs[0];
                int sendState = (int) objs[1];
                View subView = (View) objs[2];
                if (item != null && subView != null)
                    item.changeSendState(sendState, subView);
            }
        }
    };
    /**
     * Maps a message id to the holder of a sent row whose state was below 100 when bound, whether
     * failed or still sending. onBindViewHolder adds entries and onViewRecycled removes them.
     */
    private Map<String, MyViewHolder> sendPreSuccessViewsMap;

    private Context context;
    private LayoutInflater inflater;
    private List<OnlineCounselorSessionItem> dataList;
    /**
     * Message id to item over dataList, so events can update items whose rows are off screen. It
     * is rebuilt in the constructor and in setDataList. With duplicate ids, the last item wins.
     */
    private Map<String,OnlineCounselorSessionItem> dataMap;

    private static final int ViewType_Right = 0;
    private static final int ViewType_Left = 1;
    private static final int ViewType_Center = 2;
    /**
     * Returned for any layout type other than sent, received or news. onCreateViewHolder falls
     * back to the left layout for it.
     */
    private static final int ViewType_Flag = -1;
    /**
     * Reference time passed to getMsgTimeText when building each row's time header.
     */
    private long currentTime;

    public OnlineCounselorSessionAdapter(Context context, LayoutInflater inflater, List<OnlineCounselorSessionItem> dataList, long currentTime){
        this.context = context;
        this.inflater = inflater;
        this.dataList = dataList;
        this.currentTime = currentTime;

        this.dataMap = new HashMap<>();
        for (OnlineCounselorSessionItem item: this.dataList) {
            this.dataMap.put(item.getMsgId(),item);
        }

        sendPreSuccessViewsMap = new HashMap<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        switch (viewType) {
            case ViewType_Right:
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_onlinecounselor_session_right, parent, false),viewType);
                break;
            case ViewType_Left:
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_onlinecounselor_session_left, parent, false),viewType);
                break;
            case ViewType_Center:
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_onlinecounselor_session_center, parent, false),viewType);
                break;
            default:
                // Covers ViewType_Flag. The holder gets -1 as its type, so its constructor looks
                // up only time_textView and msgMain_layout, the only two views the flag branch of
                // onBindViewHolder touches.
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_onlinecounselor_session_left, parent, false),viewType);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        OnlineCounselorSessionItem bean = dataList.get(position);
        int viewType = ViewType_Flag;
        // Sent, received and news layouts map to right, left and centre. Any other value, the tip
        // included, becomes ViewType_Flag.
        switch (bean.getLayoutType()) {
            case OnlineCounselorSessionItem.LayoutType_Sent:
                viewType = ViewType_Right;
                break;
            case OnlineCounselorSessionItem.LayoutType_Received:
                viewType = ViewType_Left;
                break;
            case OnlineCounselorSessionItem.LayoutType_News:
                viewType = ViewType_Center;
                break;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OnlineCounselorSessionItem bean = dataList.get(position);
        holder.item = bean;
        int viewType = getItemViewType(position);
        // Flag rows hide the message bubble and reuse the time line for getOtherMsg, hiding it
        // when that text is empty.
        if (viewType == ViewType_Flag) {
            holder.msgMain_layout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(bean.getOtherMsg())){
                holder.time_textView.setText(bean.getOtherMsg());
                holder.time_textView.setVisibility(View.VISIBLE);
            }else{
                holder.time_textView.setVisibility(View.GONE);
            }
        } else {
            holder.time_textView.setTag(bean.getMsgTimeText(currentTime));

            // The header's visibility depends on the previous row only when that row has a
            // non-empty message id, and then isShowMsgTimeText decides from its time. At position
            // 0, or after a tip row with no id, any non-empty time text is shown.
            if (position > 0 &&  dataList.get(position - 1) != null && !TextUtils.isEmpty(dataList.get(position - 1).getMsgId())) {
                OnlineCounselorSessionItem bean2 = dataList.get(position - 1);
                holder.time_textView.setText(bean.getMsgTimeText(currentTime));
                //如果没有文本
                if(TextUtils.isEmpty(bean.getMsgTimeText(currentTime))){
                    holder.time_textView.setVisibility(View.GONE);
                }else{
                    holder.time_textView.setVisibility(bean.isShowMsgTimeText(bean2.getMsgTime()) ? View.VISIBLE : View.GONE);
                }
            }else {
                holder.time_textView.setText(bean.getMsgTimeText(currentTime));
                if(TextUtils.isEmpty(bean.getMsgTimeText(currentTime))){
                    holder.time_textView.setVisibility(View.GONE);
                }else{
                    holder.time_textView.setVisibility(View.VISIBLE);
                }
            }

            // Centre holders never look up head_view, so the avatar is set only for left and right
            // rows.
            if(viewType==ViewType_Left||viewType==ViewType_Right){
                BitmapHelp.display(holder.head_view, bean.getHeadUrl());
                holder.head_view.setOnClickListener(bean);
            }

            View subView = null;

            int msgCoverResId = 0;
            int clickResId = 0;
            View cover_view = holder.cover_view;
            // Your own avatar on right rows is disabled, while the other side's avatar on left
            // rows stays clickable. Centre rows use the left cover and view, and pass 0 as the
            // pressed id, which addStateDrawable turns into a null drawable.
            switch (viewType) {
                case ViewType_Right:
                    msgCoverResId = bean.getRightMsgCoverResId();
                    clickResId = R.drawable.bg_online_msg_right_click;
                    subView = bean.getRightView(context, inflater);
                    holder.head_view.setEnabled(false);
                    break;
                case ViewType_Left:
                    msgCoverResId = bean.getLeftMsgCoverResId();
                    clickResId = R.drawable.bg_online_msg_left_click;
                    subView = bean.getLeftView(context, inflater);
                    holder.head_view.setEnabled(true);
                    break;
                case ViewType_Center:
                    msgCoverResId = bean.getLeftMsgCoverResId();
                    clickResId = 0;
                    subView = bean.getLeftView(context, inflater);
                    break;
                default:
                    subView = null;
                    break;
            }
            // Holders are reused, so the previous item's view is cleared before the new one is
            // added. subView is kept on the holder so later send events can redraw it.
            holder.container_layout.removeAllViews();
            holder.subView = subView;
            holder.container_layout.addView(subView);
            // Clickable items get a state list built from the cover and pressed drawables, and
            // others get the plain cover resource. setBackground exists only from API 16, so older
            // devices use setBackgroundDrawable.
            if (bean.isClickable()) {
                StateListDrawable drawable = addStateDrawable(msgCoverResId, clickResId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cover_view.setBackground(drawable);
                } else {
                    cover_view.setBackgroundDrawable(drawable);
                }
            } else {
                cover_view.setBackgroundResource(msgCoverResId);
            }
            // Only right holders look up the fail icon, so it is null for left and centre rows.
            if(holder.sendFail_imageView!=null)
                holder.sendFail_imageView.setOnClickListener(bean);
            cover_view.setOnClickListener(bean);
            cover_view.setOnLongClickListener(bean);

            // Send state rules: a negative value means failed and shows the fail icon, 0 to 99
            // means still sending and may show the progress bar, and 100 or more means done. For
            // example, -1 records the holder and shows the icon, 40 records it and shows the bar
            // if the item allows, and 100 records nothing.
            if (viewType == ViewType_Right) {
                bean.changeSendState(bean.getSendState(), subView);
                if (bean.getSendState() < 0) {
                    sendPreSuccessViewsMap.put(bean.getMsgId(), holder);
                    holder.sendFail_imageView.setVisibility(View.VISIBLE);
                }else
                    holder.sendFail_imageView.setVisibility(View.GONE);

                if (bean.getSendState()>=0 && bean.getSendState() < 100) {
                    sendPreSuccessViewsMap.put(bean.getMsgId(), holder);
                    if(bean.isSendProgrossViewUsable())
                        holder.sending_progressBar.setVisibility(View.VISIBLE);
                    else
                        holder.sending_progressBar.setVisibility(View.GONE);
                }else
                    holder.sending_progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so the pressed entries come
     * before the plain ones. Pressing therefore shows the pressed drawable whether or not the view
     * is enabled. A resource id of 0 gives a null drawable for that state.
     */
    private StateListDrawable addStateDrawable(int idNormal, int idPressed) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normal = idNormal == 0 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == 0 ? null : context.getResources().getDrawable(idPressed);
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{android.R.attr.state_enabled}, normal);
        sd.addState(new int[]{}, normal);
        return sd;
    }

    /**
     * Which views get looked up depends on the view type given to the constructor. Fields that
     * were never looked up stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView time_textView; 
        SimpleDraweeView head_view;
        //要闪的view
        View cover_view;
        FrameLayout container_layout;
        View msgMain_layout;
        ImageView sendFail_imageView;
        ProgressBar sending_progressBar;
        /**
         * The view the bound item built, kept for handler updates of its send state.
         */
        View subView;
        /**
         * The item last bound here. onViewRecycled uses its id to remove the map entry, and send
         * events update it.
         */
        OnlineCounselorSessionItem item;

        public MyViewHolder(View view, int viewType) {
            super(view);
            time_textView = (TextView) view.findViewById(R.id.time_textView);
            msgMain_layout = view.findViewById(R.id.msgMain_layout);

            // Falls through on purpose. Right rows also find the fail icon and progress bar, right
            // and left rows find the avatar, and all three find the container and cover. A -1 type
            // matches no case.
            switch (viewType) {
                case ViewType_Right:
                    sendFail_imageView = (ImageView) view.findViewById(R.id.sendFail_imageView);
                    sending_progressBar = (ProgressBar) view.findViewById(R.id.sending_progressBar);
                 case ViewType_Left:
                    head_view = (SimpleDraweeView) view.findViewById(R.id.head_view);
                 case ViewType_Center:
                    container_layout = (FrameLayout) view.findViewById(R.id.container_layout);
                    cover_view = view.findViewById(R.id.cover_view);
                    break;
             }
        }
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // After recycling, events for this message update only its entry in dataMap until the row
        // is bound again.
        if(holder.item!=null){
            sendPreSuccessViewsMap.remove(holder.item.getMsgId());
        }
    }

    /**
     * 处理IM的回调
     * */
    public void handleEventByIMSDK(IMSDKEventParam param) {
        // Each event sets a send state: 100 on success, 0 on resend, -1 on failure or timeout, and
        // the reported value on upload. The state goes first on the item in dataMap, then on a
        // recorded holder's item. changeSendState then runs through the handler, while the bar and
        // icon switch right away.
        if (param instanceof IMSDKEventParam.OnSendSuccessParam) {
            IMSDKEventParam.OnSendSuccessParam ssparam = (IMSDKEventParam.OnSendSuccessParam) param;
            String msgId = ssparam.msgId;
            if(dataMap.containsKey(msgId)){
                OnlineCounselorSessionItem item = dataMap.get(msgId);
                item.setSendState(100);
            }
            if (sendPreSuccessViewsMap.containsKey(msgId)) {
                MyViewHolder holder = sendPreSuccessViewsMap.get(msgId);
                holder.item.setSendState(100);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = new Object[]{holder.item, 100, holder.subView};
                handler.sendMessage(msg);
                // Success hides the bar and the fail icon. The holder stays in the map until it is
                // recycled.
                if (holder.sending_progressBar != null && !(holder.sending_progressBar.getVisibility() == View.GONE))
                    holder.sending_progressBar.setVisibility(View.GONE);
                if(holder.sendFail_imageView!=null)
                    holder.sendFail_imageView.setVisibility(View.GONE);
            }
        } else if (param instanceof IMSDKEventParam.OnReSendParam) {
            IMSDKEventParam.OnReSendParam sfparam = (IMSDKEventParam.OnReSendParam) param;
            // Resend events carry the id inside sessionBean, not in a msgId field.
            String msgId = sfparam.sessionBean.getMsg_id();
            if(dataMap.containsKey(msgId)){
                OnlineCounselorSessionItem item = dataMap.get(msgId);
                item.setSendState(0);
            }
            if (sendPreSuccessViewsMap.containsKey(msgId)) {
                MyViewHolder holder = sendPreSuccessViewsMap.get(msgId);
                holder.item.setSendState(0);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = new Object[]{holder.item, 0, holder.subView};
                handler.sendMessage(msg);
                // Resending starts the progress again, so the bar returns if the item allows it.
                if (holder.sending_progressBar != null){
                    if(holder.item.isSendProgrossViewUsable())
                        holder.sending_progressBar.setVisibility(View.VISIBLE);
                    else
                        holder.sending_progressBar.setVisibility(View.GONE);
                }
                if(holder.sendFail_imageView!=null)
                    holder.sendFail_imageView.setVisibility(View.GONE);
            }
        } else if (param instanceof IMSDKEventParam.OnSendFailParam) {
            IMSDKEventParam.OnSendFailParam sfparam = (IMSDKEventParam.OnSendFailParam) param;
            String msgId = sfparam.msgId;
            if(dataMap.containsKey(msgId)){
                OnlineCounselorSessionItem item = dataMap.get(msgId);
                item.setSendState(-1);
            }
            if (sendPreSuccessViewsMap.containsKey(msgId)) {
                MyViewHolder holder = sendPreSuccessViewsMap.get(msgId);
                holder.item.setSendState(-1);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = new Object[]{holder.item, -1, holder.subView};
                handler.sendMessage(msg);

                // Failure hides the bar and shows the fail icon so the user can resend.
                if (holder.sending_progressBar != null && !(holder.sending_progressBar.getVisibility() == View.GONE))
                    holder.sending_progressBar.setVisibility(View.GONE);
                if(holder.sendFail_imageView!=null)
                    holder.sendFail_imageView.setVisibility(View.VISIBLE);
            }
        } else if (param instanceof IMSDKEventParam.OnSendTimeOutParam) {
            // A timeout is handled exactly like a failure, with a state of -1.
            IMSDKEventParam.OnSendTimeOutParam stparam = (IMSDKEventParam.OnSendTimeOutParam) param;
            String msgId = stparam.msgId;
            if(dataMap.containsKey(msgId)){
                OnlineCounselorSessionItem item = dataMap.get(msgId);
                item.setSendState(-1);
            }
            if (sendPreSuccessViewsMap.containsKey(msgId)) {
                MyViewHolder holder = sendPreSuccessViewsMap.get(msgId);
                holder.item.setSendState(-1);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = new Object[]{holder.item, -1, holder.subView};
                handler.sendMessage(msg);

                if (holder.sending_progressBar != null && !(holder.sending_progressBar.getVisibility() == View.GONE))
                    holder.sending_progressBar.setVisibility(View.GONE);
                if(holder.sendFail_imageView!=null)
                    holder.sendFail_imageView.setVisibility(View.VISIBLE);
            }
        } else if (param instanceof IMSDKEventParam.OnUploadParam) {
            IMSDKEventParam.OnUploadParam uparam = (IMSDKEventParam.OnUploadParam) param;
            String msgId = uparam.msgId;
            int p = uparam.p;
            // Holds the item's previous state so repeated progress values skip a redraw. If the id
            // is not in dataMap, tempP stays 0, so a p of 0 then changes nothing. Example: a state
            // of 30 with p = 45 redraws, and a second p = 45 does not.
            int tempP = 0;
            if(dataMap.containsKey(msgId)){
                OnlineCounselorSessionItem item = dataMap.get(msgId);
                tempP = item.getSendState();
                item.setSendState(p);
            }

            if (sendPreSuccessViewsMap.containsKey(msgId)) {
                MyViewHolder holder = sendPreSuccessViewsMap.get(msgId);
                if (tempP != p) {
                    holder.item.setSendState(p);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = new Object[]{holder.item, p, holder.subView};
                    handler.sendMessage(msg);

                    // Upload events only ever show the bar and never hide it.
                    if (holder.sending_progressBar != null && holder.item.isSendProgrossViewUsable() && !(holder.sending_progressBar.getVisibility() == View.VISIBLE))
                        holder.sending_progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    ///////////////////////发送失败和发送进度

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the adapter's own list field, so changes made through it affect the rows directly.
     */
    public List<OnlineCounselorSessionItem> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list and reference time and rebuilds dataMap, but does not notify the
     * RecyclerView or clear sendPreSuccessViewsMap. The caller must trigger a refresh itself.
     */
    public void setDataList(List<OnlineCounselorSessionItem> dataList, long currentTime) {
        this.dataList = dataList;
        this.currentTime = currentTime;
        this.dataMap.clear();
        for (OnlineCounselorSessionItem item: this.dataList) {
            this.dataMap.put(item.getMsgId(),item);
        }
    }
}

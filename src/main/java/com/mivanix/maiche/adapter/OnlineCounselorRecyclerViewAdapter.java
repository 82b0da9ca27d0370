/*
 * Shows chat session summaries in a RecyclerView, one LastSessionBean per row, with avatar, unread
 * badge, name, time, last message and a send-failure icon. onBindViewHolder fills a row and stores
 * its bean in the item view's tag. The adapter itself is the click listener for every row: onClick
 * reads that tag back and passes it to the registered OnRecyclerViewItemClickListener. The list is
 * shared by reference, and setList swaps it without notifying.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class OnlineCounselorRecyclerViewAdapter extends RecyclerView.Adapter<OnlineCounselorRecyclerViewAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    private List<LastSessionBean> list;
    /**
     * When unset, row clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (LastSessionBean) v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, LastSessionBean data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView itemIconImg;//头像
        public TextView itemUnreadNumTv;//未阅读数
        public TextView itemFriendNameTv;//好友昵称
        public TextView itemLastmsgTimeTv;//最近消息时间
        public ImageView itemLastmsgFailImg;//最近消息发送失败
        public TextView itemLastmsgTxtTv;//最近消息内容
        public RelativeLayout itemIconNumLayout;

        public ViewHolder(View view) {
            super(view);
            itemIconImg = (SimpleDraweeView) view.findViewById(R.id.item_onlinecounselor_list_icon);
            itemUnreadNumTv = (TextView) view.findViewById(R.id.item_onlinecounselor_list_unreadnum);
            itemFriendNameTv = (TextView) view.findViewById(R.id.item_onlinecounselor_list_friendname);
            itemLastmsgTimeTv = (TextView) view.findViewById(R.id.item_onlinecounselor_list_lastmsgtime);
            itemLastmsgFailImg = (ImageView) view.findViewById(R.id.item_onlinecounselor_list_lastmsgfailimg);
            itemLastmsgTxtTv = (TextView) view.findViewById(R.id.item_onlinecounselor_list_lastmsgtxt);
            itemIconNumLayout = (RelativeLayout) view.findViewById(R.id.item_onlinecounselor_list_icon_num);
        }
    }

    public OnlineCounselorRecyclerViewAdapter(Context mContext, List<LastSessionBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onlinecounselor_list, parent, false);
        // One listener instance serves all rows; the clicked row is told apart only by its tag.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LastSessionBean bean = list.get(position);

        // The bean's default head resource serves as both the placeholder while loading and the
        // image shown if loading fails.
        holder.itemIconImg.getHierarchy().setPlaceholderImage(bean.getDefaultHeadImg());
        Drawable defaultHeadDrawable = mContext.getResources().getDrawable(bean.getDefaultHeadImg());

        holder.itemIconImg.getHierarchy().setFailureImage(defaultHeadDrawable);
        BitmapHelp.display(holder.itemIconImg, bean.getUserImg());


        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no unread messages the badge is hidden and the icon block gets the larger
        // margin_16dp right margin; otherwise the badge shows and the right margin shrinks to
        // margin_4dp. A fresh LayoutParams is set on every bind, so recycled rows do not keep old
        // margins.
        if (bean.getUnreadNum() == 0) {
            holder.itemUnreadNumTv.setVisibility(View.GONE);
            iconLp.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.margin_20dp),mContext.getResources().getDimensionPixelSize(R.dimen.margin_2dp),mContext.getResources().getDimensionPixelSize(R.dimen.margin_16dp), mContext.getResources().getDimensionPixelSize(R.dimen.margin_18dp));
        } else {
            holder.itemUnreadNumTv.setVisibility(View.VISIBLE);
            iconLp.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.margin_20dp), mContext.getResources().getDimensionPixelSize(R.dimen.margin_2dp), mContext.getResources().getDimensionPixelSize(R.dimen.margin_4dp), mContext.getResources().getDimensionPixelSize(R.dimen.margin_18dp));
            // For example, 150 unread shows "···", while 99 shows "99".
            if (bean.getUnreadNum() > 99) {
                //只要是未读数量超过99就显示未读数为3个点
                holder.itemUnreadNumTv.setText("···");
            } else
                holder.itemUnreadNumTv.setText("" + bean.getUnreadNum());
        }
        holder.itemIconNumLayout.setLayoutParams(iconLp);

        holder.itemFriendNameTv.setText(bean.getFriendName());
        holder.itemLastmsgTimeTv.setText(bean.getLastMsgTime());
        // Any status other than 1 or -1 leaves the icon's visibility as the recycled row had it.
        if (bean.getSendStatus() == 1) {//发送或接收成功
            holder.itemLastmsgFailImg.setVisibility(View.GONE);
        } else if (bean.getSendStatus() == -1) {//发送失败
            holder.itemLastmsgFailImg.setVisibility(View.VISIBLE);
        }
        holder.itemLastmsgTxtTv.setText(bean.getLastMsgText());

        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(bean);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public List<LastSessionBean> getList() {
        return list;
    }

    /**
     * Replaces the reference only; the caller must notify the adapter for rows to refresh.
     */
    public void setList(List<LastSessionBean> list) {
        this.list = list;
    }
}

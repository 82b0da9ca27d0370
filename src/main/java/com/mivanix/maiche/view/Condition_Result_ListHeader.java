/*
 * RecyclerView header holder that lets the user sort search results by attention or by price.
 * mClickType holds the sort: 0 is attention (the default), 1 is price ascending and 2 is price
 * descending. Tapping price cycles from 0 or 2 to 1 and from 1 to 2; tapping attention switches
 * back to 0 only when another sort is active. Each accepted tap locks the header for 500ms through
 * a Handler message, and only a registered onClick_Interface turns a tap into a UI update and a
 * callback.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

/**
 * 选车界面搜索结果listview的头部view
 */
public class Condition_Result_ListHeader extends RecyclerView.ViewHolder{
    private Context m_context;
    public interface onClick_Interface {
        void onClickListHeader(int mode);
    }

    private onClick_Interface monClick_interface = null;

    public void setClick_Interface(onClick_Interface i){
        monClick_interface = i;
    }

    private TextView mTxt_Attention , mTxt_Price;    //分别代表关注度和价格排序
    //通过控制mBtn_Price的变化来改变以价格升序或价格降序排列，默认没点击的话是以关注度降序显示的

    private RelativeLayout mBtn_Price;                     //价格的点击区域
    private ImageView mImg_PriceLogo;                  //价格的升序降序标志

    private int mClickType = 0;                     //0代表以热度降序（默认），1代表以价格升序，2代表价格降序

    /**
     * Debounce flag; set by lock() and cleared by message 1 after 500ms, or early by unlock().
     */
    private boolean lock = false;    //true则代表点击已上锁，暂不响应点击
    /**
     * Created on the thread that builds the holder, so the delayed unlock runs on that thread's
     * looper.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(msg.what == 1){
                lock = false;
            }
        }
    };
    private View mthisView;

    public Condition_Result_ListHeader(View header,Context context) {
        super(header);
        mthisView = header;
        initUI();
        // Assigned after initUI; this is fine because m_context is only read in setClickedUI,
        // which runs later on a click or an external call.
        m_context = context;
    }

    private void  initUI(){
        mTxt_Attention = (TextView) mthisView.findViewById(R.id.mTxt_Attention);
        mTxt_Price = (TextView) mthisView.findViewById(R.id.mTxt_Price);
        mBtn_Price = (RelativeLayout) mthisView.findViewById(R.id.mBtn_Price);
        mImg_PriceLogo = (ImageView) mthisView.findViewById(R.id.mImg_PriceLogo);

        //点击关注度
        mTxt_Attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second attention tap while already on attention is ignored, and so is any tap
                // within 500ms of the last accepted one.
                if(mClickType != 0 && !islock()){
                    lock();
                    mClickType = 0;
                    onItemClick(mClickType);
                }
            }
        });

        //点击价格
        mBtn_Price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!islock()){
                    lock();
                    // e.g. from 0 the first price tap gives 1 (ascending), the next gives 2
                    // (descending), then 1 again.
                    if(mClickType == 1){
                        mClickType = 2;
                    }else if(mClickType == 0 || mClickType == 2){
                        mClickType = 1;
                    }
                    onItemClick(mClickType);
                }

            }
        });
    }

    /**
     * 将锁释放
     */
    public void unlock(){
        // Lets the owner release the lock before 500ms, e.g. once the results have reloaded.
        lock = false;
    }

    /**
     *  true则代表该view已经点击了，并已经被lock了  false代表这个view没被点击
     * @return
     */
    private boolean islock(){
        return lock;
    }

    /**
     *  上锁，并延500ms后解锁
     */
    private void lock(){
        lock = true;
        mhandler.sendEmptyMessageDelayed(1,500);
    }

    public void destroy(){
        if(mhandler != null){
            // Removes a pending unlock so no message is delivered to the handler after the header
            // is torn down.
            mhandler.removeMessages(1);
        }
    }

    /**
     * 设置点击后的ui 点击关注度则关注度为橙，价格为黑。点击价格则价格为橙，关注度为黑
     * @param type
     */
    public void setClickedUI(int type){
        // Can also be called by the owner to restore a sort without firing the callback.
        mClickType = type;
        if(type == 0){
            mTxt_Attention.setTextColor(m_context.getResources().getColor(R.color.orange_v20));
            mTxt_Price.setTextColor(Color.rgb(0,0,0));
            mImg_PriceLogo.setImageResource(R.drawable.price_normal);
        }else if(type == 1){
            mTxt_Attention.setTextColor(Color.rgb(0,0,0));
            mTxt_Price.setTextColor(m_context.getResources().getColor(R.color.orange_v20));
            mImg_PriceLogo.setImageResource(R.drawable.price_up);
        }else{
            mTxt_Attention.setTextColor(Color.rgb(0,0,0));
            mTxt_Price.setTextColor(m_context.getResources().getColor(R.color.orange_v20));
            mImg_PriceLogo.setImageResource(R.drawable.price_down);
        }
    }

    /**
     * 点击是0 热度，1价格升序，2：价格降序
     * @param type
     */
    private void onItemClick(int type) {
        // With no listener, mClickType still changed in the click handler, but colors and the
        // arrow icon stay unchanged.
        if (monClick_interface != null) {
            setClickedUI(type);
            monClick_interface.onClickListHeader(type);
        }
    }

    public int getClickType(){
        return mClickType;
    }

}

/*
 * Builds one ViewPager page per order and keeps a row of indicator dots in step with the data
 * size. instantiateItem inflates a new page on each call with no reuse. Orders whose ID is "-9527"
 * get an ad page that records a click event and opens ChooseCar. Every other order gets a card
 * with series, status, a progress bar, colors parsed from the bean, an optional delete button and
 * a message icon. notifyDataSetChanged stores the page count so that many getItemPosition calls
 * return POSITION_NONE, which forces the existing pages to be rebuilt. deletePattern collapses a
 * view over 500 ms and then notifies.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.views.RippleView;
import com.mivanix.eputils.views.autofittextview.AutofitTextView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.ChooseCar;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.UITools;
import com.mivanix.maiche.view.SimpleProgressBar;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

import org.simple.eventbus.EventBus;

public class OrderListAdapter_Old extends PagerAdapter {
    /**
     * May be null, which makes getCount return zero.
     */
    private List<OrderBean> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * An order type equal to this shows the group-buy icon and uses a narrower title margin.
     */
    private final int TG_ORDER_TYPE = 5;// 团购订单类型
    /**
     * Message action ID that always shows the fixed new-message icon.
     */
    private final int NEW_Quotation_ACTIONID = 1002;// 新询价消息类型
    /**
     * Dot indicator container, rebuilt by UITools.resetDot in setData.
     */
    LinearLayout layout_Dot;

    public OrderListAdapter_Old(Context context
            , LinearLayout layout_Dot
            , ViewPager vpOrderList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.layout_Dot = layout_Dot;
    }


    public void setData(List<OrderBean> datas) {
        this.list = datas;
        // A null list gives zero dots, matching getCount.
        int size = datas == null ? 0 : datas.size();
        UITools.resetDot(context, size, layout_Dot);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before super, because the super call makes the pager call getItemPosition, and each
        // of those calls uses up this count.
        this.mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    // 刷新时让已有的页面全部重建
    @Override
    public int getItemPosition(Object object) {
        // Each existing page uses up one unit of the count and is reported as gone. With 3 pages,
        // the first 3 calls return POSITION_NONE and later calls fall back to the default result.
        if (this.mChildCount > 0) {
            --this.mChildCount;
            return PagerAdapter.POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return arg0 == arg1;
    }


    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    public OrderBean getItemData(int postion) {
        // Reads the list directly, so the position must be below getCount().
        return list.get(postion);
    }

    /**
     * "#RRGGBB" gets a full alpha, so "#FF6200" becomes 0xFFFF6200. "#AARRGGBB" is used as given.
     * Other lengths after a '#' throw IllegalArgumentException, and non-hex digits make
     * Long.parseLong throw. A string without a leading '#' gives white. An empty string fails at
     * charAt, which is why callers check for emptiness first and catch Exception.
     */
    private int parseColor(String colorString) {
        int sss;
        if (colorString.charAt(0) == '#') {
            // Use a long to avoid rollovers on #ffXXXXXX
            long color = Long.parseLong(colorString.substring(1), 16);
            if (colorString.length() == 7) {
                // Set the alpha value
                color |= 0x00000000ff000000;
            } else if (colorString.length() != 9) {
                throw new IllegalArgumentException("Unknown color");
            }
            // The cast keeps the low 32 bits, which hold the ARGB value.
            sss = (int) color;
        } else { // 如果解析不出来，不能返回null,返回一个默认的颜色
            sss = Color.WHITE;
        }
        return sss;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final OrderBean orderBean = list.get(position);
        View rView = null;
        // Orders with this ID get the ad page instead of an order card. getOrderID must not be
        // null here.
        if (orderBean.getOrderID().equals("-9527")) {//首页中的特殊处理
            rView = inflater.inflate(R.layout.item_order_ad, null);
            // The page is added to the container before it is returned, as ViewPager expects from
            // instantiateItem.
            container.addView(rView);
            RippleView layout_empty_r = (RippleView) rView.findViewById(R.id.layout_empty_r);
            layout_empty_r.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent2 = new Intent(context, ChooseCar.class);
                    StatisticalCollection.onEvent(context, "BeginBuyCar-click-orderlist",
                            null, CalnenixDC.WTEventType.Click, "MainPage");
                    context.startActivity(intent2);
                }
            });
        } else {
            rView = inflater.inflate(R.layout.item_order, null);
            container.addView(rView);
            OrderListHolder holder = new OrderListHolder();
            holder.txt_msg = (AutofitTextView) rView.findViewById(R.id.txt_msg);
            holder.txt_serialName = (AutofitTextView) rView.findViewById(R.id.txt_serialName);
            holder.txt_status = (AutofitTextView) rView.findViewById(R.id.txt_status);
            holder.img_carPic = (SimpleDraweeView) rView.findViewById(R.id.img_carPic);
            //设置简单样式的进度条
            holder.pbStatus = (SimpleProgressBar) rView.findViewById(R.id.pbStatus);
            holder.txt_carTypeName = (AutofitTextView) rView.findViewById(R.id.txt_carTypeName);
            holder.layout_top = rView.findViewById(R.id.layout_top);
            holder.img_newmsg = (SimpleDraweeView) rView.findViewById(R.id.img_newmsg);
            holder.img_newmsg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            holder.img_orderType = (ImageView) rView.findViewById(R.id.img_orderType);
            holder.layout_root = rView.findViewById(R.id.layout_root);
            holder.layout_title_c = rView.findViewById(R.id.layout_title_c);

            holder.imgbtn_del = (ImageButton) rView.findViewById(R.id.imgbtn_del);


            rView.setTag(holder);
            rView.setVisibility(View.VISIBLE);


            String serialName = "";


            if (!TextUtils.isEmpty(orderBean.getYearType()) && !orderBean.getYearType().equals("0")) {
                serialName += orderBean.getYearType();
                serialName += "款 ";
            }
            serialName += orderBean.getSerialShowName();
            holder.txt_serialName.setText(serialName);//车系名称
            holder.txt_carTypeName.setText(orderBean.getCarTypeName());//车型名称
            holder.txt_status.setText(orderBean.getTitle());
            holder.txt_msg.setText(orderBean.getDescription());

            // The same parsed color goes to both the top area and the root. A bad value is printed
            // together with the order ID, and both views keep their layout colors.
            if (!TextUtils.isEmpty(orderBean.getBackgroundColor())) {
                try {
                    holder.layout_top.setBackgroundColor(parseColor(orderBean.getBackgroundColor()));
                    holder.layout_root.setBackgroundColor(parseColor(orderBean.getBackgroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(orderBean.getBackgroundColor() + "----" + orderBean.getOrderID());
                }
            }

            BitmapHelp.display(holder.img_carPic, orderBean.getSerialPhoto());


            if (!TextUtils.isEmpty(orderBean.getProcessBarBackColor())) {

                try {
                    holder.pbStatus.setBgColor(parseColor(orderBean.getProcessBarBackColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(orderBean.getProcessBarForeColor())) {
                try {
                    holder.pbStatus.setForeColor(parseColor(orderBean.getProcessBarForeColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Process is read as a fraction of 100. "0.35" gives 35, and the cast truncates, so
            // 0.359 also gives 35. An empty value, or one where Tool.parseInt returns -1, hides
            // the bar.
            if (!TextUtils.isEmpty(orderBean.getProcess()) && Tool.parseInt(orderBean.getProcess()) != -1) {
                int www = (int) (Tool.parseFloat(orderBean.getProcess()) * 100);
                holder.pbStatus.setProgress(www, 100);
            } else {
                holder.pbStatus.setVisibility(View.GONE);
            }


            // Changes the inflated view's existing params, so its other rules are kept and only
            // the left margin changes.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.layout_title_c.getLayoutParams();   //取控件textView当前的布局参数

            if (orderBean.getOrderType() != TG_ORDER_TYPE) {
                holder.img_orderType.setVisibility(View.GONE);
                param.leftMargin = DeviceUtil.dip2px(context, 20);
                holder.layout_title_c.setLayoutParams(param);
            } else {
                holder.img_orderType.setVisibility(View.VISIBLE);
                param.leftMargin = DeviceUtil.dip2px(context, 10);
                holder.layout_title_c.setLayoutParams(param);
            }

            // The delete button shows only when CanDelete is "1". A click posts the order ID
            // stored in the tag under the event tag "deleteOrder_EventTag". In the else branch the
            // button is INVISIBLE rather than GONE, so it still takes up space.
            if (!TextUtils.isEmpty(orderBean.getCanDelete())
                    && "1".equals(orderBean.getCanDelete())) {

                holder.imgbtn_del.setVisibility(View.VISIBLE);
                holder.imgbtn_del.setTag(orderBean.getOrderID());
                holder.imgbtn_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(v.getTag(), "deleteOrder_EventTag");

                    }
                });
            } else {
                holder.imgbtn_del.setVisibility(View.INVISIBLE);
                holder.imgbtn_del.setTag(null);
                holder.imgbtn_del.setOnClickListener(null);
            }

            rView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is looked up when the click happens, using the captured position.
                    // A replaced list therefore supplies whatever order is now at that index.
                    OrderBean ob = list.get(position);
                    Tool.showActivityByURI(context, ob.getNavigateUrl());
                }
            });

            // A pending message with action 1002 always shows the fixed icon. Otherwise the
            // order's navigate icon shows if it has one, and the icon is hidden if it does not.
            MessageBean bean = MaiCheApplication.mApp.messageMap.get(orderBean.getOrderID());
            holder.img_newmsg.setVisibility(View.VISIBLE);
            if (null == bean) {
                if (TextUtils.isEmpty(orderBean.getNavigateIcon())) {
                    holder.img_newmsg.setVisibility(View.INVISIBLE);
                } else {
                    ImageUtil.showImageAssetsOrNetWork(context, holder.img_newmsg, orderBean.getNavigateIcon());
                }
            } else {
                if (bean.getActionId() == NEW_Quotation_ACTIONID) {
                    // 新询价都显示”有新沟通“
                    holder.img_newmsg.setImageResource(R.drawable.icon_orderlist_newmsg);
                } else {
                    if (TextUtils.isEmpty(orderBean.getNavigateIcon())) {
                        holder.img_newmsg.setVisibility(View.INVISIBLE);
                    } else {
                        ImageUtil.showImageAssetsOrNetWork(context, holder.img_newmsg, orderBean.getNavigateIcon());
                    }
                }
            }

        }

        return rView;

    }


    /**
     * Collapses the view and calls notifyDataSetChanged once the animation ends. The pages are
     * then rebuilt through the mChildCount mechanism.
     */
    public void deletePattern(View view, int position) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        collapse(view, al);
    }

    private void collapse(final View view, Animation.AnimationListener al) {
        // Read once at the start, so the view must already have been measured. A height of 0 gives
        // no visible collapse.
        final int origHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE instead of being left at height 0. Before that,
                // the height shrinks linearly: with a height of 200 at time 0.25, it is 200 - 50 =
                // 150.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = origHeight - (int) (origHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system this animation changes the view's
                // bounds, as the height changes here do.
                return true;
            }
        };

        if (al != null) {
            animation.setAnimationListener(al);
        }
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * Pages still to be reported as POSITION_NONE. Set by notifyDataSetChanged and counted down in
     * getItemPosition.
     */
    int mChildCount = 0;
    /**
     * Holds one page's views and is stored as that page's tag. Pages are built fresh each time and
     * are never rebound.
     */
    public final class OrderListHolder {
        public AutofitTextView txt_msg;

        public AutofitTextView txt_serialName;

        public AutofitTextView txt_status;

        public AutofitTextView txt_carTypeName;

        public SimpleDraweeView img_carPic;

        public SimpleDraweeView img_newmsg;
        public View layout_title_c;


        public View layout_top, layout_root;
        public ImageButton imgbtn_del;
        public SimpleProgressBar pbStatus;
        ImageView img_orderType;
    }

}

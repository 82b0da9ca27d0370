/*
 * Renders a message-center notice as a card with a title, a body and an optional banner image. The
 * card looks the same whether the session places it left or right. Its data comes from a
 * NewsMessageCenterBean held as the session object, and a click opens that bean's link through
 * Tool.showActivityByURI. No bubble cover is supplied and send-progress updates are ignored.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SessionNewsMessageCenterItem  extends OnlineCounselorSessionItem {

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
         NewsMessageCenterBean bean = (NewsMessageCenterBean) getSessionObj();
         View tempMsgLayout = inflater.inflate(R.layout.message_item_layout, null);

         TextView titleTv = (TextView) tempMsgLayout.findViewById(R.id.titleTv);
         SimpleDraweeView msgImg = (SimpleDraweeView) tempMsgLayout.findViewById(R.id.msgImg);
         TextView introductionTv = (TextView) tempMsgLayout.findViewById(R.id.introductionTv);
         TextView view = (TextView) tempMsgLayout.findViewById(R.id.clickTv);
         TextView timeTv = (TextView) tempMsgLayout.findViewById(R.id.timeTv);

        // With an empty image URL the banner is removed with GONE, so it takes no space.
        if (!TextUtils.isEmpty(bean.getImage())) {
            msgImg.setVisibility(View.VISIBLE);
            // Both margins read cc_left_pad, so the image width is the screen width minus twice
            // that padding. The height is two fifths of it, using integer math: a 1080 screen with
            // 48 px padding gives 984 wide and 393 high.
            int ml = (int) context.getResources().getDimension(R.dimen.cc_left_pad);
            int mr = (int) context.getResources().getDimension(R.dimen.cc_left_pad);
            int iw = DeviceUtil.getScreenWidth(context) - ml - mr;
            ViewGroup.LayoutParams layoutParams = msgImg.getLayoutParams();
            layoutParams.height = iw * 2 / 5;
            msgImg.setLayoutParams(layoutParams);

            GenericDraweeHierarchy hierarchy = msgImg.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            BitmapHelp.display(msgImg,bean.getImage());
        } else {
            msgImg.setVisibility(View.GONE);
        }


         titleTv.setText(bean.getTitle());
         introductionTv.setText(bean.getBody());

         // The time field is always hidden on this card.
         timeTv.setVisibility(View.GONE);
        return tempMsgLayout;
    }

    @Override
    public View getRightView(Context context, LayoutInflater inflater) {
        // Left and right placement share one layout.
        return getLeftView(context,inflater);
    }

    @Override
    public int getLeftMsgCoverResId() {
        // 0 is returned for both sides; no drawable resource is named for either bubble.
        return 0;
    }

    @Override
    public int getRightMsgCoverResId() {
        return 0;
    }

    @Override
    public boolean isClickable() {
        return  true;
    }

    /**
     * Intentionally empty: this card has no sending progress to show.
     */
    @Override
    public void changeSendState(int sendState,View msgView) {

    }

    @Override
    public void onMsgClick(View v) {
        NewsMessageCenterBean bean = (NewsMessageCenterBean) getSessionObj();
        Tool.showActivityByURI(v.getContext(),bean.getLink());
    }
}

/*
 * Shows a centered, frameless dialog that asks the user to confirm cancelling price-drop
 * notifications for a phone number. setMessage renders the warning text, and the OK and close
 * views each report to their own listener: OnConfrimListener for OK and OnCloseListener for close.
 * Neither click dismisses the dialog, so callers must do that in their callbacks. Build it with
 * getUnSubDialog, which sets whether back press can cancel it.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

/**
 * 配置详情取消订阅确认弹框
 *
 */

public class SkuDetailUnSubNotifyDialog extends Dialog implements View.OnClickListener{

    private TextView messageTv;
    private TextView okTv;
    private TextView closeTv;
    private OnConfrimListener listener;
    /**
     * Kept apart from listener so OK and close can be handled by different callers, each set
     * through its own setter.
     */
    private OnCloseListener closelistener;

    public SkuDetailUnSubNotifyDialog(Context context) {
        super(context, R.style.no_frame_dialog);
        setContentView(R.layout.sku_detail_un_sub_notify_dialog);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (DeviceUtil.getScreenWidth(context)-context.getResources().getDimension(R.dimen.margin_96dp));
        // Height is half the screen, and width is the screen width minus margin_96dp, matching the
        // subscribe and success dialogs.
        layoutParams.height = DeviceUtil.getScreenHeight(context)/2;
        getWindow().setAttributes(layoutParams);

        messageTv= (TextView) getWindow().findViewById(R.id.sku_detail_un_sub_notify_dialog_tv);
        okTv= (TextView) getWindow().findViewById(R.id.sku_detail_un_sub_notify_dialog_ok);
        okTv.setOnClickListener(this);
        closeTv= (TextView) getWindow().findViewById(R.id.sku_detail_un_sub_notify_dialog_close);
        closeTv.setOnClickListener(this);
    }

    public static SkuDetailUnSubNotifyDialog getUnSubDialog(Context context,boolean isCancelable){
        SkuDetailUnSubNotifyDialog dialog=new SkuDetailUnSubNotifyDialog(context);
        dialog.setCancelable(isCancelable);
        return dialog;
    }


    /**
     * Two #fb4c15 font spans are emitted: one on the leading cancel phrase and one on the phone
     * number; the rest of the sentence keeps the default colour.
     */
    public void setMessage(String UserPhone){
        if(messageTv!=null){
            StringBuffer desc=new StringBuffer();
            desc.append("<font color='"+ "#fb4c15"+"'>"+"取消通知");
            desc.append("</font>");
            desc.append("后，降价消息将不会通过 APP 推送消息及发送短信至 ");
            desc.append("<font color='"+ "#fb4c15"+"'>"+UserPhone);
            desc.append("</font>");
            desc.append(" 通知您。");
            messageTv.setText(Html.fromHtml(desc.toString()));

        }
    }
    public void setOnConfrimListener(OnConfrimListener listener){
        this.listener=listener;
    }

    public void setOnCloseListener(OnCloseListener listener){
        this.closelistener=listener;
    }


    @Override
    public void onClick(View v) {
        // else-if makes the branches exclusive. A click on either view with its listener unset
        // does nothing, and the dialog stays open.
        if (v.equals(okTv)){
            if(listener!=null) {
                listener.OnConfrim();
            }
        }
        else if(v.equals(closeTv)){
            if(closelistener!=null){
                closelistener.OnClose();
            }
        }

    }


    public interface OnConfrimListener{
        public void OnConfrim();
    }
    public interface OnCloseListener{
        public void OnClose();
    }

}

/*
 * Shows a centered, frameless confirmation dialog once a price-drop subscription succeeds, naming
 * the car series and the phone number that will be notified. Callers build it with
 * getSucessDialog, fill the text with setMessage, and react to the OK view through
 * OnConfrimListener; the dialog never dismisses itself.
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
 * 配置详情订阅成功弹框
 *
 */

public class SkuDetailSucessNotifyDialog extends Dialog implements View.OnClickListener{
    private TextView okTv;
    private TextView messageTv;
    private OnConfrimListener listener;
    public SkuDetailSucessNotifyDialog(Context context) {
        super(context,R.style.no_frame_dialog);
        setContentView(R.layout.sku_detail_sucess_notify_dialog);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Same sizing as the other notify dialogs: screen width minus margin_96dp, half the screen
        // height.
        layoutParams.width = (int) (DeviceUtil.getScreenWidth(context)-context.getResources().getDimension(R.dimen.margin_96dp));
        layoutParams.height = DeviceUtil.getScreenHeight(context)/2;
        getWindow().setAttributes(layoutParams);

        okTv= (TextView) getWindow().findViewById(R.id.sku_detail_sucess_notify_dialog_ok);
        okTv.setOnClickListener(this);
        messageTv= (TextView) getWindow().findViewById(R.id.sku_detail_sucess_notify_dialog_tv);
    }

    /**
     * setCanceledOnTouchOutside affects only touches outside the window; back press still cancels
     * unless setCancelable(false) is called separately.
     */
    public static SkuDetailSucessNotifyDialog getSucessDialog(Context context,boolean isCancel){
        SkuDetailSucessNotifyDialog dialog=new SkuDetailSucessNotifyDialog(context);
        dialog.setCanceledOnTouchOutside(isCancel);
        return dialog;
    }

    /**
     * Builds an HTML string with the phone number in a #fb4c15 font tag and renders it through
     * Html.fromHtml, so only the number is highlighted.
     */
    public void setMessage(String serialName,String UserPhone){
        // messageTv is null only when the layout has no view with that id; the message is then
        // skipped without error.
        if(messageTv!=null){
            StringBuffer desc=new StringBuffer();
            desc.append("您的意向车：");
            desc.append(serialName+"，");
            desc.append("若降价将第一时间通过APP推送消息及发送短信至");
            desc.append("<font color='"+ "#fb4c15"+"'>"+UserPhone+"</font>");
            desc.append("通知您。");
            messageTv.setText(Html.fromHtml(desc.toString()));
        }
    }

    public void setOnConfrimListener(OnConfrimListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // OK only forwards to the listener; closing the dialog is left to that callback.
        if (v.equals(okTv)){
            if (listener!=null){
                listener.OnConfrim();
            }
        }

    }


    public interface OnConfrimListener{
        public void OnConfrim();
    }
}

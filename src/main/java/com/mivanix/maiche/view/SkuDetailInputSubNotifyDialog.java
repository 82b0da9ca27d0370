/*
 * Shows a centered, frameless dialog where the user types a phone number to subscribe to
 * price-drop alerts for a configuration. The constructor sizes the window and wires the OK and
 * close views to the single onClick handler. OK validates the text against an 11-digit mobile
 * pattern and passes a valid number to the registered OnConfrimListener; empty or malformed input
 * shows an alert on the given Activity instead. Callers build it through getInputSubDialog and
 * must call setOnConfrimListener before OK can do anything.
 */
package com.mivanix.maiche.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;

import java.util.regex.Pattern;

/**
 * 配置详情订阅降价弹框
 *
 */

public class SkuDetailInputSubNotifyDialog extends Dialog implements View.OnClickListener{

    private EditText editText;
    private TextView okTv;
    private ImageView closeImg;
    private OnConfrimListener listener;
    /**
     * Host used only for the validation alerts, while the Dialog itself is built on the separate
     * context argument.
     */
    private Activity activity;
    private String editStr;

    public SkuDetailInputSubNotifyDialog(Activity _activity,Context context) {
        super(context, R.style.no_frame_dialog);
        activity=_activity;
        setContentView(R.layout.sku_detail_input_sub_notify_dialog);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is the screen width minus the margin_96dp dimension, so the dialog keeps a fixed
        // gap beside it; height is half the screen height.
        layoutParams.width = (int) (DeviceUtil.getScreenWidth(context)-context.getResources().getDimension(R.dimen.margin_96dp));
        layoutParams.height = DeviceUtil.getScreenHeight(context)/2;
        getWindow().setAttributes(layoutParams);

        editText= (EditText) getWindow().findViewById(R.id.sku_detail_input_sub_notify_dialog_edit);
        okTv= (TextView) getWindow().findViewById(R.id.sku_detail_input_sub_notify_dialog_ok);
        okTv.setOnClickListener(this);
        closeImg= (ImageView) getWindow().findViewById(R.id.sku_detail_input_sub_notify_dialog_close);
        closeImg.setOnClickListener(this);
    }

    /**
     * setCancelable controls whether back press (and, by default, an outside touch) dismisses the
     * dialog.
     */
    public static SkuDetailInputSubNotifyDialog getInputSubDialog(Activity _activity,Context context,boolean isCancelable){
        SkuDetailInputSubNotifyDialog dialog=new SkuDetailInputSubNotifyDialog(_activity,context);
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    public void setOnConfrimListener(OnConfrimListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty text first, then the pattern, and only then the listener. The
        // dialog stays open after a successful confirm, so the listener must dismiss it if needed.
        if (v.equals(okTv)){
            editStr=editText.getText().toString();
            if(TextUtils.isEmpty(editStr)){
                PopupUtil.createAlertDialog(activity,"", Tool.getString(R.string.resgister_tip_needphone),"好");
            }else if(!isMobileNum(editStr)){
                PopupUtil.createAlertDialog(activity,"", "请填写正确的手机号","好");
            }else{
                // With no listener set, a valid number is read and then silently dropped.
                if(listener!=null){
                    listener.OnConfrim(editStr);
                }
            }

        }
        // A separate if rather than else-if; the two views are distinct, so at most one branch
        // runs per click.
        if (v.equals(closeImg)){
            dismiss();
        }
    }

    public interface OnConfrimListener{
        public void OnConfrim(String phone);
    }

    /**
     * Accepts exactly 11 digits beginning 13, 14, 15, 17 or 18: "13812345678" matches, while
     * "16812345678" or "1381234567" (10 digits) fail.
     */
    private  static final String MOBILE_REGEX = "(^13[0-9]{9}$)|(^14[0-9]{9}$)|(^15[0-9]{9}$)|(^17[0-9]{9}$)|(^18[0-9]{9}$)";
    private  final static Pattern MOBILE_PATTERN = Pattern.compile(MOBILE_REGEX);

    /**
     * matches() tests the whole string, so surrounding spaces or a leading "+86" make it fail.
     */
    private static boolean isMobileNum(String mobiles) {
        boolean ret = false;
        if (MOBILE_PATTERN.matcher(mobiles).matches()){
            ret = true;
        }
        return ret;
    }
}

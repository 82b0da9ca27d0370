/*
 * Shows a centred, frameless dialog whose width is the screen width less a fixed margin. Both
 * buttons route to onClick, which forwards confirm or cancel to the listener from
 * setOnClickListener. With no listener set, either button just dismisses the dialog.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

/**
 * Asks whether to leave the payment page without paying. Confirm and cancel are reported to the
 * listener, which decides whether to dismiss.
 */
public class PayCancelTipDialog extends Dialog implements View.OnClickListener {

    private ClickListenerInterface listener;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public PayCancelTipDialog(Context context) {
        super(context, R.style.no_frame_dialog);
        setContentView(R.layout.dialog_pay_cancel_tip);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080 px screen with margin_96dp resolving to 288 px gives a 792 px wide
        // dialog.
        lp.width = (int) (DeviceUtil.getScreenWidth(context) - context.getResources().getDimension(R.dimen.margin_96dp));
        getWindow().setAttributes(lp);
        findViewById(R.id.pay_cancel_tip_confirm).setOnClickListener(this);
        findViewById(R.id.pay_cancel_tip_cancel).setOnClickListener(this);
    }

    public void setOnClickListener(ClickListenerInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.pay_cancel_tip_confirm) {
            listener.doConfirm();
        } else {
            listener.doCancel();
        }
    }
}

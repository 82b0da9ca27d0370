/*
 * Centred, frameless dialog for a picture with a single save action. Tapping the save text calls
 * the OnFixClickListener given to setOnFixListener, if one is set. getDialog builds the dialog and
 * sets whether it can be cancelled.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

public class PicOperationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tv_savePic;
    private OnFixClickListener listener;

    public PicOperationDialog(Context context) {
        super(context, R.style.no_frame_dialog);
        this.context = context;
        setContentView(R.layout.dialog_pic_operation_layout);
        LinearLayout layout_pic_operation = (LinearLayout) findViewById(R.id.layout_pic_operation);

        getWindow().setGravity(Gravity.CENTER);
        layout_pic_operation.getLayoutParams();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is three quarters of the screen width, e.g. 1080 px gives 810 px. A y of -100
        // shifts the dialog up from the centre.
        lp.width = DeviceUtil.getScreenWidth(context) * 3 / 4;
        lp.y = -100;
        getWindow().setAttributes(lp);
        tv_savePic = (TextView) getWindow().findViewById(R.id.tv_savePic);
        tv_savePic.setOnClickListener(this);
    }

    public static PicOperationDialog getDialog(Context context, boolean isCancel) {
        PicOperationDialog dialog = new PicOperationDialog(context);
        dialog.setCancelable(isCancel);
        return dialog;
    }

    public void setOnFixListener(OnFixClickListener listener) {
        this.listener = listener;
    }

    public interface OnFixClickListener {
        void OnConfrim();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the save text reach the listener; with no listener set, the click does
        // nothing.
        if (v == tv_savePic) {
            if (listener != null)
                listener.OnConfrim();
        }
    }
}

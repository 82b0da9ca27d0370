/*
 * Shows a full-width dialog whose title, body and button text come from the title, content and
 * button intent extras, and closes the activity shortly after the dialog is dismissed. Tapping the
 * button or the block view dismisses it, and the dismiss listener then finishes the activity 300
 * ms later.
 */
package com.mivanix.maiche.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;

@ViewContainer(useIoc = true)
public class MessageDialogActivity extends BaseMaiCheFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        customUseSystemBarTint = false;
        super.onCreate(savedInstanceState);
        final View view = LayoutInflater.from(this).inflate(
                R.layout.activity_showmsg_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.PopStyleDialog);


        final TextView titleTv = (TextView) view
                .findViewById(R.id.showmsg_dialog_title);


        final TextView contentTv = (TextView) view
                .findViewById(R.id.showmsg_dialog_content);
        final TextView buttonTv = (TextView) view.findViewById(R.id.activity_showmsg_dialog_button);
        View block_view = view.findViewById(R.id.block_view);


        buttonTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // block_view dismisses the dialog as well, giving a second way to close it besides the
        // button.
        block_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        String title =  getIntent().getStringExtra("title");
        titleTv.setText(title);


        // The content extra must be present, since replace is called on it directly; each <br>
        // becomes a line break, so "a<br>b" shows as two lines.
        String content = getIntent().getStringExtra("content").replace("<br>", "\n");
        contentTv.setText(content);
        String  button =  getIntent().getStringExtra("button");
        buttonTv.setText(button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Width is set on the window attributes before show, so the dialog spans the screen width.
        dialog.getWindow().getAttributes().width = DeviceUtil
                .getScreenWidth(this);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing is delayed by 300 ms rather than done at once, and it follows any
                // dismissal, whether from the button or the block view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialogActivity.this.finish();
                    }
                }, 300);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean isPullable(int pullableType, Object info) {
        // Returns false for every pull type and info.
        return false;
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}

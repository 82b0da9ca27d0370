/*
 * Pops up the popup_engine layout at full width, wrap-content height and focusable, over a black
 * backdrop with 0xb0 alpha (about 69% opaque). It closes from its close button, or when a touch is
 * released above the pop_layout box.
 */
package com.mivanix.maiche.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mivanix.maiche.R;

public class EnginePopupWindow extends PopupWindow {
    private ImageView engineCloseBtn;
    private View popView;

    public EnginePopupWindow(Activity context){
        super(context);

        popView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_engine, null);
        engineCloseBtn = (ImageView) popView.findViewById(R.id.pop_close_btn);

        engineCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popView);
        // 设置弹出窗体的宽和高

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // popView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        popView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Both values are relative to popView: getTop is the box's offset inside popView,
                // and the listener sits on popView, so y < height means the release is above the
                // box.
                int height = popView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on popView, including those inside the box.
                return true;
            }
        });
    }
}

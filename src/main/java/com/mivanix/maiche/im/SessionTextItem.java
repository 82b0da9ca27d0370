/*
 * Renders one text chat message as a bubble: received messages on the left, sent messages on the
 * right, with the text run through the smiley parser and web URLs linkified. getLeftView and
 * getRightView both go through initView, which fills tv_text_content, popView, popupWindow and
 * copy, so isClickable, onMsgClick, onLongClick and showPop need initView to have run first. A tap
 * on the bubble opens the first URL found in the shown text in WebViewActivity. A long press shows
 * a copy menu above the bubble that copies the shown text to the clipboard.
 */
package com.mivanix.maiche.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.view.SmileyParser;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionTextItem extends OnlineCounselorSessionItem {

    /**
     * Message text taken from the session bean in initView; if the session object is not a text
     * bean it keeps its previous value, which starts as null.
     */
    private String content;
    private TextView tv_text_content;
    private View popView;
    private PopupWindow popupWindow;
    private TextView copy;

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
        return initView(context, inflater, true);
    }

    @Override
    public View getRightView(Context context, LayoutInflater inflater) {
        return initView(context, inflater, false);
    }

    @Override
    public int getLeftMsgCoverResId() {
        return R.drawable.bg_online_msg_left;
    }

    @Override
    public int getRightMsgCoverResId() {
        return R.drawable.bg_online_msg_right_noborder;
    }

    @Override
    public boolean isClickable() {
        boolean isClick = false;
        String text = tv_text_content.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // The pattern is compiled again on every call and must stay identical to the one in
            // onMsgClick, or the bubble could report itself clickable and then open nothing.
            Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            List<String> list = new ArrayList<>();
            while (matcher.find()) {
                String type = matcher.group();
                list.add(type);
            }
            if (list.size() != 0) {
                isClick = true;
            }
        }
        return isClick;
    }

    /**
     * Text bubbles show no send-state change, so this hook does nothing.
     */
    @Override
    public void changeSendState(int sendState, View msgView) {

    }

    /**
     * Scans the shown text with the same pattern and opens only the first match, passed as "url"
     * with an empty "titleText"; with no match nothing is started.
     */
    @Override
    public void onMsgClick(View v) {
        String text = tv_text_content.getText().toString();
        Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            String type = matcher.group();
            list.add(type);
        }
        if (list != null && list.size() > 0) {
            Intent inentWeb = new Intent(v.getContext(), WebViewActivity.class);
            inentWeb.putExtra("titleText", "");
            inentWeb.putExtra("url", list.get(0));
            v.getContext().startActivity(inentWeb);
        }
    }

    /**
     * Places the popup centred over the bubble and above it. For example, with the view at screen
     * left 100 px and top 500 px, width 400 px, and the two dimens resolving to 60 px and 120 px,
     * the popup goes to (240, 380). Returning true reports the long press as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        int[] locatin = new int[2];
        v.getLocationOnScreen(locatin);
        int x = locatin[0] + v.getWidth() / 2 - v.getResources().getDimensionPixelSize(R.dimen.margin_52dp);
        int y = locatin[1] - v.getResources().getDimensionPixelSize(R.dimen.margin_90dp);
        showPop(v, x, y);
        return true;
    }

    /**
     * Also rebuilds the copy popup on every call. isLeft is a boxed Boolean, so it must not be
     * null when the branch unboxes it.
     */
    public View initView(Context context, LayoutInflater inflater, Boolean isLeft) {
        initPopWindow(inflater);
        IMSDKSessionBaseBean imsdkSessionBaseBean = (IMSDKSessionBaseBean) getSessionObj();
        if (imsdkSessionBaseBean != null && imsdkSessionBaseBean instanceof IMSDKSessionTxtBean) {
            IMSDKSessionTxtBean imsdkSessionTxtBean = (IMSDKSessionTxtBean) imsdkSessionBaseBean;
            content = imsdkSessionTxtBean.getData().getContent();
        }
        View view = inflater.inflate(R.layout.session_text_item_layout, null);
        RelativeLayout layout_text_item = (RelativeLayout) view.findViewById(R.id.layout_text_item);
        tv_text_content = (TextView) view.findViewById(R.id.tv_text_content);
        // The auto-link mask together with LinkMovementMethod makes URLs tappable inside the text
        // itself, separate from the whole-bubble tap in onMsgClick.
        tv_text_content.setAutoLinkMask(Linkify.WEB_URLS);
        tv_text_content.setMovementMethod(LinkMovementMethod.getInstance());// 响应超链接事件
        // Received bubble: white background, black text, with the wider 38dp padding on the left.
        // The sent bubble mirrors this with a blue background, white text and the wider padding on
        // the right.
        if (isLeft) {
            layout_text_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_text_content.setTextColor(context.getResources().getColor(R.color.black));
            tv_text_content.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_38dp), context.getResources().getDimensionPixelSize(R.dimen.margin_20dp), context.getResources().getDimensionPixelSize(R.dimen.margin_24dp), context.getResources().getDimensionPixelSize(R.dimen.margin_20dp));
        }else {
            layout_text_item.setBackgroundColor(context.getResources().getColor(R.color.blue_3083ff));
            tv_text_content.setTextColor(context.getResources().getColor(R.color.white));
            tv_text_content.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_24dp), context.getResources().getDimensionPixelSize(R.dimen.margin_20dp), context.getResources().getDimensionPixelSize(R.dimen.margin_38dp), context.getResources().getDimensionPixelSize(R.dimen.margin_20dp));;
        }
        SmileyParser parser = SmileyParser.getInstance();
        // Empty content leaves the text unset, so isClickable then returns false for this bubble.
        if (!TextUtils.isEmpty(content)) {
            tv_text_content.setText(parser.addSmileySpans(content, context.getResources().getDimensionPixelSize(R.dimen.font_40px)));
        }
        return view;
    }

    /**
     * Called from initView, so each rendered bubble gets its own popup. The ColorDrawable(0) gives
     * the popup a transparent background.
     */
    private void initPopWindow(LayoutInflater inflater) {
        popView = inflater.inflate(R.layout.chat_item_copy_delete_menu, null);
        copy = (TextView) popView.findViewById(R.id.chat_copy_menu);
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * y is raised to at least the status bar height so the menu is not drawn under it. For
     * example, y = -20 with a 60 px status bar shows at 60. Focusable and outside-touchable are
     * set after showing, and update() at the end applies them to the window that is already open.
     */
    public void showPop(final View parent, int x, int y) {
        int statusBarHeight = DeviceUtil.getStatusBarHeight(popView.getContext());
        int maxy = y;
        int titleH = statusBarHeight;// 状态栏高度
        if (maxy < titleH) {
            maxy = titleH;
        }
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, maxy);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The listener is attached again on each show. It closes the menu, then copies whatever
        // tv_text_content holds at click time.
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                ClipboardManager cm = (ClipboardManager) parent.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_text_content.getText().toString());
            }
        });
        popupWindow.update();
    }

}

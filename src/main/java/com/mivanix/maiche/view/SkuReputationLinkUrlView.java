/*
 * Wraps an inflated layout whose text view and container both open a URI when tapped, for jumping
 * from a model's reputation section to a linked page. Every constructor inflates
 * view_reputation_linkurl into this view and then calls initView, so the child lookups work as
 * soon as construction returns. Nothing is clickable until setLinkurl installs the listeners,
 * which capture the link string and the stored context.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;

/**
 * 点击车型口碑跳转页
 *
 */

public class SkuReputationLinkUrlView extends LinearLayout {

    private TextView linkurlTv;
    private LinearLayout linkurlLayout;
    /**
     * Kept from construction so the click handlers have a context to pass to
     * Tool.showActivityByURI.
     */
    private Context context;

    public SkuReputationLinkUrlView(Context context) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so
        // findViewById in initView can find them.
        inflater.inflate(R.layout.view_reputation_linkurl, this);
        initView();
    }

    public SkuReputationLinkUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_linkurl, this);
        initView();
    }

    public SkuReputationLinkUrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_linkurl, this);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkuReputationLinkUrlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reputation_linkurl, this);
        initView();
    }

    /**
     * Must run after inflation; if called earlier, both lookups would return null and setLinkurl
     * would then fail.
     */
    private void initView() {
        linkurlTv = (TextView) findViewById(R.id.sku_reputation_linkurl);
        linkurlLayout= (LinearLayout) findViewById(R.id.sku_reputation_linkurl_layout);
    }


    /**
     * Installs identical listeners on the text and on its container, so a tap on either opens the
     * same link. Calling it again replaces both listeners with ones holding the new URL.
     */
    public void setLinkurl(final String linkurl){
        linkurlTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, not when the listener is set, so a null or blank link
                // still leaves the views clickable but the tap does nothing.
                if(!StringUtil.strIsNull(linkurl)){
                    Tool.showActivityByURI(context,linkurl);
                }
            }
        });
        linkurlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!StringUtil.strIsNull(linkurl)){
                    Tool.showActivityByURI(context,linkurl);
                }
            }
        });
    }
}

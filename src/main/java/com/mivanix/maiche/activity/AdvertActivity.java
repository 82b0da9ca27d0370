/*
 * Shows a full-screen, transparent popup with one home page advert looked up by the "Id" extra. A
 * known advert is displayed, its show time is stored using the server time, and a show event is
 * recorded. An unknown id closes the popup at once. Tapping the image opens the advert's link,
 * records a click and closes. The close button and back close with the same animation but open no
 * link.
 */
package com.mivanix.maiche.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.activity.BaseCommonActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.impl.AdvImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 首页中，广告弹出层
 */

public class AdvertActivity extends BaseCommonActivity implements View.OnClickListener {

    /**
     * Stays null when the Id extra is empty or unknown; the click handler checks for that case.
     */
    private AdvBean advBean;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setTheme(R.style.Transparent);
        setContentView(R.layout.activity_advert);
        this.findViewById(R.id.advert_close_btn).setOnClickListener(this);
        SimpleDraweeView advertImg = (SimpleDraweeView) this.findViewById(R.id.advert_img);
        advertImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        advertImg.setOnClickListener(this);
        // The launching intent must carry extras. An empty id skips loading and leaves the popup
        // open without an image.
        String mId = getIntent().getExtras().getString("Id");
        if (!TextUtils.isEmpty(mId)) {
            advBean = AdvImpl.getInstance(MaiCheApplication.mApp).getAdvById(mId);
            if (advBean == null) {
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                return;
            } else {
                if (mId.equals("3")) {
                    Uri uri = Uri.parse("res://"/* 前缀是必需的 */ + getResources().getResourcePackageName(R.drawable.gdt_ad_coupon)/* 包名 */ + "/2130837855");
                    advertImg.setImageURI(uri);
                } else
                    BitmapHelp.display(advertImg, advBean.getImageUrl());
                Logger.i("AdvertActivity", "@@ advBean.getImageUrl()=" + advBean.getImageUrl());
                // 记录广告的展示时间
                AdvImpl.getInstance(MaiCheApplication.mApp).updateAdvBeanShowTime(mId, MaiCheApplication.mApp.getServerTime());
                StatisticalCollection.onEvent(this, "mainpageadvshow", new Object[]{advBean.getId()},
                        CalnenixDC.WTEventType.Page, "AdvertActivity");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back uses the same finish and exit animation as the close button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }


    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored before either branch runs.
        if (Tool.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.advert_close_btn:
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                break;
            case R.id.advert_img:
                String advUrl = advBean == null ? null : advBean.getLinkUrl();
                // With no link the tap does nothing, and the popup stays open.
                if (!TextUtils.isEmpty(advUrl)) {
                    Tool.showActivityByURI(this, advUrl);
                    Map<String, String> data = new HashMap<>();
                    data.put("ad", "首页弹层广告");
                    StatisticalCollection.onEventEx(this, "ad_click", data, CalnenixDC.WTEventType.Click,
                            "AdvertActivity");
                    finish();
                    overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                }
                break;
        }
    }

    @Override
    public void setPageInfo() {
    }

}

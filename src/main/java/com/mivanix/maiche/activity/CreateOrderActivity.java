/*
 * Redirects straight to the demand page with a new order draft and never shows a screen of its
 * own, since no content view is set. It reads the car id, source tag and financial product id from
 * the intent. For each value that is empty under the lowercase key, it falls back to the
 * camel-case key.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.maiche.utils.Tool;

/**
 * @ClassName: CreateOrderActivity
 */
public class CreateOrderActivity extends BaseActivity {
    private String carid;
    private String sourcetag;
    private String finacialproductid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        carid = getIntent().getStringExtra("carid");
        sourcetag = getIntent().getStringExtra("sourcetag");
        finacialproductid = getIntent().getStringExtra("finacialproductid");
        // 兼容大小写不同的参数名
        if (TextUtils.isEmpty(carid))
            carid = getIntent().getStringExtra("carId");
        if (TextUtils.isEmpty(sourcetag))
            sourcetag = getIntent().getStringExtra("sourceTag");
        if (TextUtils.isEmpty(finacialproductid))
            finacialproductid = getIntent().getStringExtra("finacialProductId");

        // Finishing right after handing off removes this empty activity from the back stack.
        Tool.toDemandPageWithNewOrderDraft(CreateOrderActivity.this, carid, finacialproductid, sourcetag);
        finish();
    }

    /**
     * 初始化页面信息
     *
     * @return void
     * @Description:初始化页面信息
     */
    @Override
    public void setPageInfo() {
        // Only the car id is reported, even though all three values are read.
        mPageBean.setCarId(carid);
    }

}

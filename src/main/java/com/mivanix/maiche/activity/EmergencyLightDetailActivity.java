/*
 * Displays one emergency light: its title, content text and image, all taken from the extras set
 * by the list screen's item click, with the title shown in two text views. The cancel image closes
 * the screen.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

@ViewContainer(useIoc = true)
public class EmergencyLightDetailActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    @ViewComponent(id = R.id.usercar_emergencylight_detail_title)
    private TextView detailtitleTv;
    @ViewComponent(id = R.id.usercar_emergencylight_detail_tv)
    private TextView detailTv;
    @ViewComponent(id = R.id.usercar_emergencylight_detail_content)
    private TextView detailContentTv;
    @ViewComponent(id = R.id.usercar_emergencylight_detail_img)
    private SimpleDraweeView detailImg;

    /**
     * clickEventSource routes taps on this image to onClick, which finishes the activity.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencylight_detail);

        showDatas();
    }

    private void showDatas() {
        // getExtras() is null if the intent has no extras; this screen expects the bundle built in
        // EmergencyLightListActivity.onItemClick.
        Bundle bundle = getIntent().getExtras();
        bundle.getString("emergencyLightId");
        detailtitleTv.setText(bundle.getString("emergencyLightTitle"));
        detailTv.setText(bundle.getString("emergencyLightTitle"));
        detailContentTv.setText(bundle.getString("emergencyLightContent"));
        BitmapHelp.display(detailImg, bundle.getString("emergencyLightImageUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
        }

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
    public void setPageInfo() {
    }
}

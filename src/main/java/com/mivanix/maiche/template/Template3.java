/*
 * Shows one banner image whose picture, link and login flag come from the Row object inside the
 * payload's Data object. initUI inflates the layout and fixes the banner's shape and scaling.
 * setUiData loads the image and sets a click listener that logs an ad_click event and passes the
 * link, the flag and the banner's hash code to doAction. onLoginEvent, given that hash code as a
 * tag, opens the stored link through Tool.showActivityByURI.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Template3 extends BaseTemplate {

    private final Template_Type mTemplate_type = Template_Type.Template3;
    private String mCell_0_LinkUrl;
    private String mCell_0_NeedLogin;
    private Context mContext;

    private SimpleDraweeView advert_img;

    public Template3(Context context) {
        super(context);
        mContext = context;
        initUI(context);
        setTempletId(mTemplate_type.toString());
        setTempletName("");
    }

    public Template3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
        setTempletId(mTemplate_type.toString());
        setTempletName("");
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.template3, this);
        advert_img = (SimpleDraweeView) findViewById(R.id.advert_img);
        // Height follows width at this ratio, so a 1080-pixel-wide banner is about 193 pixels
        // tall; FIT_XY then stretches the picture to fill that box whatever its own proportions.
        advert_img.setAspectRatio(5.597015f);
        advert_img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
    }

    @Override
    public void onLoginEvent(String callBackTag) {

        // Opens the link directly instead of replaying the click, so no ad_click event is logged
        // on this path.
        if (advert_img != null && callBackTag.equals("" + advert_img.hashCode())) {
            Tool.showActivityByURI(getContext(), mCell_0_LinkUrl);
        }

    }

    @Override
    public void setData(JSONObject jsonObject) {
        try {
            setUiData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUiData(JSONObject jsonObject) throws JSONException {
        // Data, Row, LinkUrl, ImageUrl and NeedLogin are all required: a missing key throws
        // JSONException, which setData prints and initUIByFactry turns into a null result.
        JSONObject Row = jsonObject.getJSONObject("Data").getJSONObject("Row");

        mCell_0_LinkUrl = Row.getString("LinkUrl");
        String adImgUrl = Row.getString("ImageUrl");
        mCell_0_NeedLogin = Row.getString("NeedLogin");

        if (advert_img != null) {
            BitmapHelp.display(advert_img, adImgUrl);
            // Each call replaces the listener; it reads the fields when tapped, so it uses the
            // latest payload's link and flag.
            advert_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map_data = new HashMap<>();
                    map_data.put("ad", "选车顶通广告");
                    StatisticalCollection.onEventEx(mContext, "ad_click", map_data, CalnenixDC.WTEventType.Click, "Template3");
                    // Only the exact string "1" counts as needing login.
                    doAction(mCell_0_LinkUrl, mCell_0_NeedLogin.equals("1"), "" + advert_img.hashCode());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }

    @Override
    public BaseTemplate initUIByFactry(JSONObject jsonObject) {
        BaseTemplate temp = this;
        try {
            setUiData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

}

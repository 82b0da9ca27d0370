/*
 * Shows three tiles, a left one and two stacked on the right, each with a title, an image, a link
 * and a login flag read from a JSON payload. initUI inflates the layout and runs IocManager's
 * autowireView, after which the tile fields are in use. showContent fills the texts and images and
 * stores each tile's LinkUrl and NeedLogin strings. A tap logs an analytics event, remembers the
 * tapped view in set, and passes the link, the login flag and the view's hash code as a tag to
 * doAction. onLoginEvent takes such a tag and replays the click on the matching remembered view.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class Template2 extends BaseTemplate implements View.OnClickListener {

    /**
     * 左边模块
     */
    @ViewComponent(clickEventSource = true)
    private LinearLayout item_template2_left_layout;
    private SimpleDraweeView item_template2_left_img;
    private TextView item_template2_left_tv;
    /**
     * Raw NeedLogin text from the payload; onClick treats only "1" as true, so null, "0" or any
     * other value gives false.
     */
    private String leftNeedLogin;
    /**
     * Stays null until a payload supplies a non-empty LinkUrl, and a later empty LinkUrl keeps the
     * previous value.
     */
    private String leftLinkUrl;

    /**
     * 右边上面模块
     */
    @ViewComponent(clickEventSource = true)
    private LinearLayout item_template2_right_top_layout;
    private SimpleDraweeView item_template2_right_top_img;
    private TextView item_template2_right_top_tv;
    private String rightTopNeedLogin;
    private String rightTopLinkUrl;

    /**
     * 右边下面模块
     */
    @ViewComponent(clickEventSource = true)
    private LinearLayout item_template2_right_bottom_layout;
    private SimpleDraweeView item_template2_right_bottom_img;
    private TextView item_template2_right_bottom_tv;
    private String rightBottomNeedLogin;
    private String rightBottomLinkUrl;

    /**
     * Holds only views that have been clicked at least once, so onLoginEvent can replay a tag only
     * for one of them.
     */
    Set<View> set = new HashSet<View>();
    private Context mContext;

    public Template2(Context context) {
        super(context);
        mContext = context;
        initUI(context);
        setTempletId(Template_Type.Template2.toString());
    }

    public Template2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
    }

    @Override
    public void onLoginEvent(String callBackTag) {
        // A null or empty tag does nothing; otherwise every remembered view whose hash code string
        // equals the tag is clicked again, which runs onClick and its doAction call once more.
        if (!TextUtils.isEmpty(callBackTag)) {
            for (View v: set) {
                if (callBackTag.equals("" + v.hashCode()))
                    v.performClick();
            }
        }
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.template2, this);
        // The tile fields are not assigned anywhere else in this class, so this call must come
        // before showContent or onClick read them.
        IocManager.getInstance(context).autowireView(context, this, this, this);

    }

    @Override
    public void setData(JSONObject jsonObject) {
        // A missing key makes getJSONArray, getJSONObject or getString throw JSONException; it is
        // only printed, and tiles filled before the failure keep their new values.
        try {
            showContent(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {

    }

    @Override
    public BaseTemplate initUIByFactry(JSONObject jsonObject) {
        BaseTemplate temp = this;
        // Returns this template when the payload parses and null when anything throws, so the
        // caller can tell a broken payload apart.
        try {
            showContent(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    private void showContent(JSONObject dataJSONObject) throws JSONException {

        // Each Data entry needs Left, RightTop and RightBottom objects, each with Title, ImageUrl,
        // LinkUrl and NeedLogin; getString throws on a missing key, so all twelve keys are
        // required.
        JSONArray dataJsonArray = dataJSONObject.getJSONArray("Data");
        if (dataJsonArray == null) return;

        // Every entry writes to the same three tiles, so with two entries the second entry's
        // non-empty values replace the first's.
        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject left = dataJsonArray.getJSONObject(i).getJSONObject("Left");
            if (left == null)
                return;

            if (!TextUtils.isEmpty(left.getString("Title")))
                item_template2_left_tv.setText(left.getString("Title"));
            if (!TextUtils.isEmpty(left.getString("ImageUrl")))
                BitmapHelp.display(item_template2_left_img, left.getString("ImageUrl"));
            if (!TextUtils.isEmpty(left.getString("LinkUrl")))
                leftLinkUrl = left.getString("LinkUrl");
            if (!TextUtils.isEmpty(left.getString("NeedLogin")))
                leftNeedLogin = left.getString("NeedLogin");

            JSONObject rightTop = dataJsonArray.getJSONObject(i).getJSONObject("RightTop");
            if (rightTop == null)
                return;

            if (!TextUtils.isEmpty(rightTop.getString("Title")))
                item_template2_right_top_tv.setText(rightTop.getString("Title"));
            if (!TextUtils.isEmpty(rightTop.getString("ImageUrl")))
                BitmapHelp.display(item_template2_right_top_img, rightTop.getString("ImageUrl"));
            if (!TextUtils.isEmpty(rightTop.getString("LinkUrl")))
                rightTopLinkUrl = rightTop.getString("LinkUrl");
            if (!TextUtils.isEmpty(rightTop.getString("NeedLogin")))
                rightTopNeedLogin = rightTop.getString("NeedLogin");

            JSONObject rightBottom = dataJsonArray.getJSONObject(i).getJSONObject("RightBottom");
            if (rightBottom == null)
                return;

            if (!TextUtils.isEmpty(rightBottom.getString("Title")))
                item_template2_right_bottom_tv.setText(rightBottom.getString("Title"));
            if (!TextUtils.isEmpty(rightBottom.getString("ImageUrl")))
                BitmapHelp.display(item_template2_right_bottom_img, rightBottom.getString("ImageUrl"));
            if (!TextUtils.isEmpty(rightBottom.getString("LinkUrl")))
                rightBottomLinkUrl = rightBottom.getString("LinkUrl");
            if (!TextUtils.isEmpty(rightBottom.getString("NeedLogin")))
                rightBottomNeedLogin = rightBottom.getString("NeedLogin");
        }
    }

    @Override
    public void onClick(View v) {
        set.add(v);
        // All three cases log the same event name with the tile's current title under usecar; they
        // differ only in which title, link and flag they read.
        switch (v.getId()) {
            case R.id.item_template2_left_layout:
                Map<String, String> left_data = new HashMap<>();
                left_data.put("usecar", item_template2_left_tv.getText().toString());
                StatisticalCollection.onEventEx(mContext, "UseCar-function-click", left_data, CalnenixDC.WTEventType.Click, "Template2");
                // The "1".equals form gives false for a null flag instead of throwing.
                doAction(leftLinkUrl, "1".equals(leftNeedLogin) ? true : false, "" + v.hashCode());
                break;
            case R.id.item_template2_right_top_layout:
                Map<String, String> right_top_data = new HashMap<>();
                right_top_data.put("usecar", item_template2_right_top_tv.getText().toString());
                StatisticalCollection.onEventEx(mContext, "UseCar-function-click", right_top_data, CalnenixDC.WTEventType.Click, "Template2");
                doAction(rightTopLinkUrl, "1".equals(rightTopNeedLogin) ? true : false, "" + v.hashCode());
                break;
            case R.id.item_template2_right_bottom_layout:
                Map<String, String> right_bottom_data = new HashMap<>();
                right_bottom_data.put("usecar", item_template2_right_bottom_tv.getText().toString());
                StatisticalCollection.onEventEx(mContext, "UseCar-function-click", right_bottom_data, CalnenixDC.WTEventType.Click, "Template2");
                doAction(rightBottomLinkUrl, "1".equals(rightBottomNeedLogin) ? true : false, "" + v.hashCode());
                break;
        }
    }
}

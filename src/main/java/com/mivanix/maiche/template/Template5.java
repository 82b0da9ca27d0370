/*
 * Renders a three-cell card from a JSON object whose "Data" holds "Left", "RightTop" and
 * "RightBottom" sections. The constructors inflate the layout and look up views, and setData or
 * initUIByFactry must then run setUiData to fill titles, images and per-cell link and login
 * settings and to attach click listeners. A click logs an analytics event labelled with the cell's
 * title, then passes the link, a login flag and a tag built from the cell's hashCode to doAction.
 * onLoginEvent matches tags of that same form to open the matching link.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Template5 extends BaseTemplate {

	/**
	 * Both constructors use this enum constant's toString as the template id.
	 */
	private final Template_Type mTemplate_type = Template_Type.Template5;

	private Context mContext;
	private TextView mTx_cell0_tit;
	private TextView mTx_cell0_hit;
	private SimpleDraweeView mImg_HotLogo;
	private SimpleDraweeView mImg_Car_View0;

	private TextView mTx_cell1_tit;
	private TextView mTx_cell1_hit;
	private SimpleDraweeView mImg_Car_View1;

	private TextView mTx_cell2_tit;
	private TextView mTx_cell2_hit;
	private SimpleDraweeView mImg_Car_View2;

	private RelativeLayout mCell_0;
	private RelativeLayout mCell_1;
	private RelativeLayout mCell_2;

	/**
	 * Filled by setUiData and read at click or login time rather than captured, so a later
	 * setUiData call changes what existing listeners open; they stay null until data is set.
	 */
	private String mCell_0_LinkUrl;
	private String mCell_0_NeedLogin;
	private String mCell_1_LinkUrl;
	private String mCell_1_NeedLogin;
	private String mCell_2_LinkUrl;
	private String mCell_2_NeedLogin;

	public Template5(Context context) {
		super(context);
		mContext = context;
		initUI(context);

		this.setTempletId(mTemplate_type.toString());
		this.setTempletName("");
	}

	public Template5(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initUI(context);
		this.setTempletId(mTemplate_type.toString());
		this.setTempletName("");
	}

	@Override
	public void onLoginEvent(String callBackTag) {
		// Tags are the decimal hashCode strings handed to doAction by the click listeners. If
		// Cell_1's hashCode is 12345, the tag "12345" opens mCell_1_LinkUrl. A tag matching no
		// cell does nothing.
		if (mCell_0 != null && callBackTag.equals("" + mCell_0.hashCode())) {
			Tool.showActivityByURI(getContext(), mCell_0_LinkUrl);
		} else if (mCell_1 != null && callBackTag.equals(""+ mCell_1.hashCode())) {
			Tool.showActivityByURI(getContext(), mCell_1_LinkUrl);
		} else if (mCell_2 != null && callBackTag.equals(""+ mCell_2.hashCode())) {
			Tool.showActivityByURI(getContext(), mCell_2_LinkUrl);
		}
	}

	private void initUI(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById calls below find them; setUiData depends on these lookups having run.
		layoutInflater.inflate(R.layout.shortcut_templet5, this);

		mTx_cell0_tit = (TextView) findViewById(R.id.mTx_cell0_tit);
		mTx_cell0_hit = (TextView) findViewById(R.id.mTx_cell0_hit);
		mImg_HotLogo = (SimpleDraweeView) findViewById(R.id.mImg_HotLogo);
		mImg_Car_View0 = (SimpleDraweeView) findViewById(R.id.mImg_Car_View0);

		mTx_cell1_tit = (TextView) findViewById(R.id.mTx_cell1_tit);
		mTx_cell1_hit = (TextView) findViewById(R.id.mTx_cell1_hit);
		mImg_Car_View1 = (SimpleDraweeView) findViewById(R.id.mImg_Car_View1);

		mTx_cell2_tit = (TextView) findViewById(R.id.mTx_cell2_tit);
		mTx_cell2_hit = (TextView) findViewById(R.id.mTx_cell2_hit);
		mImg_Car_View2 = (SimpleDraweeView) findViewById(R.id.mImg_Car_View2);

		mCell_0 = (RelativeLayout) findViewById(R.id.Cell_0);
		mCell_1 = (RelativeLayout) findViewById(R.id.Cell_1);
		mCell_2 = (RelativeLayout) findViewById(R.id.Cell_2);
	}

	@Override
	public void setData(JSONObject jsonObject) {
		// Parse errors are printed and swallowed, leaving any fields set before the failing key
		// updated and the rest unchanged.
		try {
			setUiData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		mContext = null;
	}

	/**
	 * 从json中读取相关数据
	 */
	@Override
	public BaseTemplate initUIByFactry(JSONObject jsonObject) {

		// Callers receive null when parsing fails and this view when it succeeds.
		try {
			setUiData(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return this;

	}

	/**
	 * Every key read here uses getJSONObject or getString, which throw JSONException when the key
	 * is missing, so all of them are required. Sections are filled in order Left, RightTop,
	 * RightBottom, and the listeners are attached only at the end, so a missing key partway
	 * through leaves earlier cells updated and no new listeners set.
	 */
	private void setUiData(JSONObject jsonObject) throws JSONException {
		JSONObject dataObject = jsonObject.getJSONObject("Data");
        // 配置Cell left
		JSONObject left = dataObject.getJSONObject("Left");
		mTx_cell0_tit.setText(left.getString("Title"));
		mTx_cell0_hit.setText(left.getString("SecTitle"));
		// Only the left cell has a top image in addition to its main image.
		BitmapHelp.display(mImg_HotLogo, left.getString("TopImageUrl"));
		BitmapHelp.display(mImg_Car_View0, left.getString("ImageUrl"));

        mCell_0_LinkUrl = left.getString("LinkUrl");
        mCell_0_NeedLogin = left.getString("NeedLogin");
		// 配置Cell RightTop
		JSONObject rightTop = dataObject.getJSONObject("RightTop");
		mTx_cell1_tit.setText(rightTop.getString("Title"));
		mTx_cell1_hit.setText(rightTop.getString("SecTitle"));
		BitmapHelp.display(mImg_Car_View1, rightTop.getString("ImageUrl"));

        mCell_1_LinkUrl = rightTop.getString("LinkUrl");
        mCell_1_NeedLogin = rightTop.getString("NeedLogin");
		// 配置Cell rightBottom
		JSONObject rightBottom = dataObject.getJSONObject("RightBottom");
		mTx_cell2_tit.setText(rightBottom.getString("Title"));
		mTx_cell2_hit.setText(rightBottom.getString("SecTitle"));
		BitmapHelp.display(mImg_Car_View2, rightBottom.getString("ImageUrl"));

        mCell_2_LinkUrl = rightBottom.getString("LinkUrl");
        mCell_2_NeedLogin = rightBottom.getString("NeedLogin");

		// setOnClickListener replaces any earlier listener, so repeated setUiData calls leave one
		// listener per cell.
		mCell_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> map_data = new HashMap<>();
                map_data.put("module", mTx_cell0_tit.getText().toString());
                StatisticalCollection.onEventEx(mContext, "function_click",map_data, CalnenixDC.WTEventType.Click, Template5.class.getSimpleName());
                // Login is required only when NeedLogin is exactly "1"; any other string, such as
                // "0" or "true", counts as not required.
                doAction(mCell_0_LinkUrl, mCell_0_NeedLogin.equals("1"), mCell_0.hashCode()+"");
            }
		});
		mCell_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> map_data = new HashMap<>();
                map_data.put("module", mTx_cell1_tit.getText().toString());
                StatisticalCollection.onEventEx(mContext, "function_click",map_data, CalnenixDC.WTEventType.Click, Template5.class.getSimpleName());
                doAction(mCell_1_LinkUrl, mCell_1_NeedLogin.equals("1"), mCell_1.hashCode()+"");
            }
		});
		mCell_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map_data = new HashMap<>();
                map_data.put("module", mTx_cell2_tit.getText().toString());
                StatisticalCollection.onEventEx(mContext, "function_click",map_data, CalnenixDC.WTEventType.Click, Template5.class.getSimpleName());
                doAction(mCell_2_LinkUrl, mCell_2_NeedLogin.equals("1"), mCell_2.hashCode()+"");
            }
		});

	}

}

/*
 * Shows a template's items as a grid. The JSON "Data" array becomes ItemTemplateDataBean rows, a
 * CommonAdapter binds each row to an image and a title, and the column count follows the item
 * count. Taps are logged through StatisticalCollection and passed to BaseTemplate.doAction, with
 * the tapped view's hash code as the callback tag. Tapped views are kept in a set, so that
 * onLoginEvent can click the same view again when a login event carries a matching tag.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板1：以网格形式展示条目
 */
public class Template1 extends BaseTemplate {
    private GridView usercar_template1_gridview;
    private CommonAdapter<ItemTemplateDataBean> adapter;
    /**
     * Every view that has been tapped; onLoginEvent searches it by hash code, and this class never
     * removes entries.
     */
    Set<View> set = new HashSet<>();
    private int count;

    private Context mContext;

    public Template1(Context context) {
        super(context);
        mContext = context;
        initUI(context);
        // Only this constructor sets the template id; the attribute constructor leaves it null
        // unless setTempletId is called.
        setTempletId(Template_Type.Template1.toString());
    }

    public Template1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
    }



    @Override
    public void onLoginEvent(String callBackTag) {
        if(!TextUtils.isEmpty(callBackTag)){
            for(View v:set){
                // The tag was built from v.hashCode() at click time, so a match identifies the
                // view that led to the login. performClick reruns its whole handler, including the
                // statistics event and doAction with its login check.
                if(callBackTag.equals(v.hashCode()+"")){
                    v.performClick();
                }
            }
        }
    }


    private void initUI(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the grid becomes a child of the template itself.
        inflater.inflate(R.layout.template1, this);
        usercar_template1_gridview = (GridView) findViewById(R.id.usercar_template1_gridview);
    }

    @Override
    public void setData(JSONObject templatejson){
        try {
            showContent(templatejson);
        } catch (JSONException e) {
            // A JSON error is only printed; the grid keeps its previous adapter and column count.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {}

    @Override
    public BaseTemplate initUIByFactry(JSONObject responseInfo) {
        try {
            showContent(responseInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure and this same view otherwise.
            return null;
        }
        return this;
    }

    /**
     * 设置模板内容
     *
     * @throws JSONException
     */
    private void showContent(JSONObject templatejOSN) throws JSONException {
        // A missing or non-array "Data" entry throws JSONException out of showContent.
        final JSONArray dataJsonArray = templatejOSN.getJSONArray("Data");
        if (dataJsonArray != null) {
            List<ItemTemplateDataBean> dataBeanList = null;
            dataBeanList = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject jsonObjectTemp = dataJsonArray.getJSONObject(i);
                // Each element must hold a "Row" object with ImageUrl, Title, LinkUrl and
                // NeedLogin keys. A missing one makes getJSONObject or getString throw, which
                // aborts the whole update before the adapter is replaced.
                JSONObject jsonRowTemp = jsonObjectTemp.getJSONObject("Row");
                if (jsonRowTemp == null) {
                    return;
                }
                ItemTemplateDataBean dataBean = new ItemTemplateDataBean();
                // Empty values are skipped, so the bean field stays null rather than "".
                if (!TextUtils.isEmpty(jsonRowTemp.getString("ImageUrl"))) {
                    dataBean.setImageUrl(jsonRowTemp.getString("ImageUrl"));
                }
                if (!TextUtils.isEmpty(jsonRowTemp.getString("Title"))) {
                    dataBean.setTitle(jsonRowTemp.getString("Title"));
                }
                if (!TextUtils.isEmpty(jsonRowTemp.getString("LinkUrl"))) {
                    dataBean.setLinkUrl(jsonRowTemp.getString("LinkUrl"));
                }
                if (!TextUtils.isEmpty(jsonRowTemp.getString("NeedLogin"))) {
                    dataBean.setNeedLogin(jsonRowTemp.getString("NeedLogin"));
                }
                dataBeanList.add(dataBean);
            }
            // Every call with non-empty data builds a new adapter and sets the column count again.
            if (dataBeanList != null && dataBeanList.size() > 0) {

                count = dataBeanList.size();
                adapter=new CommonAdapter<ItemTemplateDataBean>(mContext, dataBeanList,R.layout.item_template1) {
                    @Override
                    public void convert(CommonViewHolder holder, final ItemTemplateDataBean itemTemplateDataBean, final int position) {
                        // The holder always gets the URL. For http and https URLs,
                        // ImageUtil.showStateListImageEx is also called with the img_template_item
                        // drawable and the pressed and not-pressed states.
                        holder.setImageURI(R.id.item_template1_img, itemTemplateDataBean.getImageUrl());
                        SimpleDraweeView item_template1_img = (SimpleDraweeView) holder.getView(R.id.item_template1_img);
                        if (!TextUtils.isEmpty(itemTemplateDataBean.getImageUrl())) {
                            if (itemTemplateDataBean.getImageUrl().startsWith("http://") || itemTemplateDataBean.getImageUrl().startsWith("https://")) {

                                ImageUtil.showStateListImageEx(mContext, itemTemplateDataBean.getImageUrl(), item_template1_img, R.drawable.img_template_item, -android.R.attr.state_pressed, android.R.attr.state_pressed);
                            }
                        }
                        holder.setText(R.id.item_template1_tv, itemTemplateDataBean.getTitle());
                        holder.setOnClickListener(R.id.item_template1_layout, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Map<String,String> map_data =  new HashMap<String,String>();
                                // A null title is logged as an empty string.
                                map_data.put("usecar",itemTemplateDataBean.getTitle() == null ? "" : itemTemplateDataBean.getTitle().toString());
                                StatisticalCollection.onEventEx(mContext, "UseCar-function-click",map_data, CalnenixDC.WTEventType.Click, "Template1");
                                // The view is remembered before navigation so that a later login
                                // event can find it again.
                                set.add(v);
                                // Only "0" and "1" lead to doAction; an empty or other NeedLogin
                                // value still logs the click but opens nothing.
                                if (!TextUtils.isEmpty(itemTemplateDataBean.getNeedLogin())) {
                                    if(itemTemplateDataBean.getNeedLogin().equals("0")){
                                        doAction(itemTemplateDataBean.getLinkUrl(), false,v.hashCode()+"");
                                    }else if(itemTemplateDataBean.getNeedLogin().equals("1")){
                                        doAction(itemTemplateDataBean.getLinkUrl(), true,v.hashCode()+"");
                                    }

                                }
                            }
                        });
                    }
                };
                //设置gridview每行个数
                if(count <=4){
                    // Columns by item count: up to 4 items share one row (3 items give 3 columns),
                    // 5 items use 3 columns (rows of 3 and 2), and 6 or more use 4 columns, so 7
                    // items form rows of 4 and 3.
                    usercar_template1_gridview.setNumColumns(count);
                }
                if(count ==5){
                    usercar_template1_gridview.setNumColumns(3);
                }
                if (count>=6){
                    usercar_template1_gridview.setNumColumns(4);
                }
                // The new adapter replaces the previous items entirely.
                usercar_template1_gridview.setAdapter(adapter);
            }
        }
    }

}

/*
 * Shows a grid of tool entries, each with an icon, a title and a link, built from the Data array
 * of a JSON payload. putDataToUI turns each array item into a DiscovesToolsItemBean, wraps the
 * list in a CommonAdapter whose convert method binds icon, title and click listener, and picks the
 * column count from the item count. A tap logs a function_click event, remembers the tapped view
 * in set and, for a flag of "0" or "1" with a link, calls doAction with the view's hash code as
 * tag. onLoginEvent replays the click on the first remembered view whose hash code matches a tag.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.DiscovesToolsItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Template4 extends BaseTemplate{

    private Context mContext;
    private NoScrollGridView discover_tools_gridview;
    private List<DiscovesToolsItemBean> discovesToolsItemBeanList;
    private CommonAdapter<DiscovesToolsItemBean> commonAdapter;
    /**
     * Item count of the last non-empty payload; it drives the column choice and stays unchanged
     * when a payload has no items.
     */
    private int toolsCount;
    private Set<View> set = new HashSet<View>();

    public Template4(Context context) {
        super(context);
        mContext = context;
        initUI(context);
    }

    public Template4(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
    }

    @Override
    public void onLoginEvent(String callBackTag) {
        // Stops at the first match; performClick runs the item's listener again, analytics event
        // included.
        if (TextUtils.isEmpty(callBackTag)) {
            return;
        }
        Iterator<View> iterator = set.iterator();
        while (iterator.hasNext()) {
            View v = iterator.next();
            if (callBackTag.equals("" + v.hashCode())) {
                v.performClick();
                break;
            }
        }
    }

    private void initUI(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template4, this);
        discover_tools_gridview = (NoScrollGridView) view.findViewById(R.id.discover_tools_gridview);
    }

    @Override
    public void setData(JSONObject jsonObject) {
        putDataToUI(jsonObject);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public BaseTemplate initUIByFactry(JSONObject jsonObject) {
        BaseTemplate temp = this;
        try {
            // Any exception while building the list or adapter makes this return null instead of
            // this template.
            putDataToUI(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    /**
     * A null object, or a missing or non-array "Data", returns early; the list is rebuilt before
     * the Data check. Every call that reaches the item list builds a new adapter for it and sets
     * the column count again.
     */
    public void putDataToUI(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        discovesToolsItemBeanList = new ArrayList<DiscovesToolsItemBean>();
        jsonObject.optString("TemplateName");
        JSONArray data = jsonObject.optJSONArray("Data");
        if (data == null)
            return;
        for (int i = 0; i < data.length(); i++) {
            JSONObject itemObj = data.optJSONObject(i);

            DiscovesToolsItemBean discovesToolsItemBean = new DiscovesToolsItemBean();
            // The "" default means a missing key yields an empty string rather than null.
            String ImageUrl = itemObj.optString("ImageUrl", "");
            String Title = itemObj.optString("Title", "");
            String LinkUrl = itemObj.optString("LinkUrl", "");
            String NeedLogin = itemObj.optString("NeedLogin", "");

            discovesToolsItemBean.setImageUrl(ImageUrl);
            discovesToolsItemBean.setTitle(Title);
            discovesToolsItemBean.setLinkUrl(LinkUrl);
            discovesToolsItemBean.setNeedLogin(NeedLogin);

            discovesToolsItemBeanList.add(discovesToolsItemBean);
        }

        // With an empty Data array the adapter stays null and setAdapter receives null, clearing
        // earlier items.
        commonAdapter = null;
        if (discovesToolsItemBeanList != null && discovesToolsItemBeanList.size() > 0) {
            toolsCount = discovesToolsItemBeanList.size();
            commonAdapter = new CommonAdapter<DiscovesToolsItemBean>(mContext, discovesToolsItemBeanList,
                    R.layout.item_template4) {
                @Override
                public void convert(CommonViewHolder holder, final DiscovesToolsItemBean discovesToolsItemBean, int position) {
                    final SimpleDraweeView img_tool_item = (SimpleDraweeView) holder.getView(R.id.img_tool_item);
                    if (!TextUtils.isEmpty(discovesToolsItemBean.getImageUrl()) && (discovesToolsItemBean.getImageUrl().startsWith("http://") || discovesToolsItemBean.getImageUrl().startsWith("https://"))) {
                        // The negated pressed attribute marks the state where the item is not
                        // pressed, paired with the pressed state.
                        ImageUtil.showStateListImageEx(mContext, discovesToolsItemBean.getImageUrl(), img_tool_item, R.drawable.img_template_item, -android.R.attr.state_pressed, android.R.attr.state_pressed);
                    }
                    holder.setText(R.id.tv_tool_item_name, discovesToolsItemBean.getTitle());
                    holder.setOnClickListener(R.id.layout_tool_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener sits on the item layout, so that view is remembered and
                            // its hash code becomes the tag.
                            set.add(v);
                            Map<String, String> map = new HashMap<>();
                            // An empty title leaves the event map empty rather than adding a blank
                            // tool value.
                            if (!TextUtils.isEmpty(discovesToolsItemBean.getTitle())) {
                                map.put("tool", discovesToolsItemBean.getTitle());
                            }
                            StatisticalCollection.onEventEx(mContext, "function_click", map, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                            // Only a flag of "0" or "1" with a non-empty LinkUrl reaches doAction;
                            // any other flag just logs the event.
                            if (!TextUtils.isEmpty(discovesToolsItemBean.getNeedLogin())) {
                                if (discovesToolsItemBean.getNeedLogin().equals("0") && !TextUtils.isEmpty(discovesToolsItemBean.getLinkUrl())) {
                                    doAction(discovesToolsItemBean.getLinkUrl(),false, "" + v.hashCode());
                                }
                                if (discovesToolsItemBean.getNeedLogin().equals("1") && !TextUtils.isEmpty(discovesToolsItemBean.getLinkUrl())) {
                                    doAction(discovesToolsItemBean.getLinkUrl(),true, "" + v.hashCode());
                                }
                            }
                        }
                    });
                }
            };
            // Up to four items use one column each, e.g. 3 items give 3 columns; five use 3
            // columns, rows of 3 and 2; six or more use 4, e.g. 10 items fill rows of 4, 4 and 2.
            if (toolsCount <= 4) {
                discover_tools_gridview.setNumColumns(toolsCount);
            }
            if (toolsCount == 5) {
                discover_tools_gridview.setNumColumns(3);
            }
            if (toolsCount >= 6) {
                discover_tools_gridview.setNumColumns(4);
            }
        }
        discover_tools_gridview.setAdapter(commonAdapter);

    }
}

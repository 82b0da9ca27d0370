/*
 * A five-tab bottom menu bar that inflates its layout into itself and has its views assigned by
 * IocManager, with this view passed as the click handler. The tab views sit in menuItems in a
 * fixed order. Taps and setSelectedIndex both go through onClick, which marks only the matching
 * tab as selected, records its position in currentIndex and passes the new and previous positions
 * to the registered listener. showMenus restyles the background and each tab from a JSON string
 * kept in preferences, matching array positions to the same tab order. The remaining public
 * methods show or hide badge images and the online-counselor tab.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * -1 means nothing has been chosen yet, so getSelectedIndex returns -1 before the first
     * selection, and the first listener call receives -1 as the previous index.
     */
    private int currentIndex = -1;
    private Context context;

    /**
     * These fields, like the other view fields below, stay null until autowireView in init assigns
     * them from the inflated layout.
     */
    @ViewComponent(clickEventSource = true)
    private View mine, onlineCounselor, orders, activity, buyCar;
    private ImageView mine_newMsg_imageView;
    private ImageView onlineCounselor_imageView;
    private ImageView newMsg_imageView;
    private ImageView newFind_imageView;

    private SimpleDraweeView mine_menu_icon;
    private TextView mine_textView;

    private SimpleDraweeView onlineCounselor_menu_icon;
    private TextView onlineCounselor_textView;

    private SimpleDraweeView activity_menu_icon;
    private TextView activity_textView;

    private SimpleDraweeView orders_menu_icon;
    private TextView orders_textView;

    private SimpleDraweeView buyCar_menu_icon;
    private TextView buyCar_textView;

    private SimpleDraweeView menu_bg;

    /**
     * The list position is the tab index used everywhere: 0 buyCar, 1 onlineCounselor, 2 activity,
     * 3 orders, 4 mine; the switch in showMenus relies on the same order.
     */
    private List<View> menuItems = new ArrayList<>();

    public MainMenuView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Used by setSelectedIndex in place of a negative index; init sets it to 0.
     */
    private int firstIndex;

    private void init() {
        // Inflating with a null parent drops the root layout params from the XML, so addView
        // supplies full width and wrap-content height explicitly.
        View containerView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);
        this.addView(containerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This has to run before the tabs are added below, since until then the tab fields are
        // null and the list would hold nulls.
        IocManager.getInstance(context).autowireView(context, this, containerView, this);
        menuItems.add(buyCar);
        menuItems.add(onlineCounselor);
        menuItems.add(activity);
        menuItems.add(orders);
        menuItems.add(mine);
        firstIndex = 0;
    }

    @Override
    public void onClick(View v) {
        // The loop both finds the clicked tab and clears the selected state on every other tab, so
        // at most one tab is selected afterward.
        int selectedIndex = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            if (v == menuItems.get(i)) {
                selectedIndex = i;
                menuItems.get(i).setSelected(true);
            } else {
                menuItems.get(i).setSelected(false);
            }
        }
        // A view that is not in the list still clears the selected state on all tabs, but it
        // leaves currentIndex unchanged and fires no callback.
        if (selectedIndex != -1) {
            // The old value is saved before being overwritten so the listener gets (new,
            // previous); tapping the tab that is already selected still fires, with both values
            // equal.
            int index = currentIndex;
            currentIndex = selectedIndex;
            onSelectedChange(currentIndex, index);
        }
    }

    public void setShowNewMsg(boolean flag) {
        if (flag)
            newMsg_imageView.setVisibility(View.VISIBLE);
        else
            newMsg_imageView.setVisibility(View.GONE);
    }

    public void setShowMineNewMsg(boolean flag) {
        if (flag)
            mine_newMsg_imageView.setVisibility(View.VISIBLE);
        else
            mine_newMsg_imageView.setVisibility(View.GONE);
    }

    /**
     * Acts as a one-time badge: while the preference is missing or true, the dot is shown and the
     * stored value becomes false, so every later call hides it.
     */
    public void setShowFindNewMsg() {
        boolean flag = PreferenceTool.get("Is_Show_Find_Circle_Icon", true);
        if (flag) {
            newFind_imageView.setVisibility(View.VISIBLE);
            PreferenceTool.put("Is_Show_Find_Circle_Icon", false);
            PreferenceTool.commit();
        } else {
            newFind_imageView.setVisibility(View.GONE);
        }
    }


    /**
     * Clamps out-of-range input, for example -3 becomes 0 and 7 becomes 4, then goes through
     * onClick so the listener is notified just as for a tap.
     */
    public void setSelectedIndex(int index) {
        if (index < 0) {
            index = firstIndex;
        }
        if (index >= menuItems.size()) {
            index = menuItems.size() - 1;
        }
        onClick(menuItems.get(index));
    }

    /**
     * The first argument is the newly selected index and the second is the previous one.
     */
    private void onSelectedChange(int currentIndex, int index) {
        if (listener != null)
            listener.OnSelectedChange(currentIndex, index);
    }

    /**
     * Only whether there are messages matters, not the count: 0 or a negative number hides the
     * badge, and 3 shows it.
     */
    public void changeIMMsgNum(int msgNum) {
        if (msgNum <= 0) {
            onlineCounselor_imageView.setVisibility(View.GONE);
        } else {
            onlineCounselor_imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the tab does not remove it from menuItems, so the indices of the other tabs stay the
     * same.
     */
    public void changeOnlineCounselorVisibility(boolean flag) {
        if (flag) {
            onlineCounselor.setVisibility(View.VISIBLE);
        } else {
            onlineCounselor.setVisibility(View.GONE);
        }
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    private OnSelectedChangeListener listener;

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }


    /**
     * The expected shape is an object with a TabBar holding an optional BgInfo {ImageUrl, BgColor}
     * and a TabMenu array of {ImageUrl, Title, FontColor, SelectColor}; an empty config or missing
     * keys leave the tabs as they are.
     */
    public void showMenus() {
        String config = PreferenceTool.get("APP_TabBar_Config");
        try {
            JSONObject jsonObject = TextUtils.isEmpty(config) ? null : new JSONObject(config);
            JSONObject tabBarJson = jsonObject != null && jsonObject.has(("TabBar")) ? jsonObject.optJSONObject("TabBar") : null;
            if (tabBarJson != null && tabBarJson.has("BgInfo")) {
                JSONObject bgInfoObj = tabBarJson.optJSONObject("BgInfo");
                if (bgInfoObj != null) {
                    String imageUrl = bgInfoObj.optString("ImageUrl");
                    String bgColor = bgInfoObj.optString("BgColor");
                    // The image URL takes priority, and BgColor is used only when there is no
                    // image URL.
                    if (TextUtils.isEmpty(imageUrl)) {
                        if (!TextUtils.isEmpty(bgColor))
                            menu_bg.setBackgroundColor(Color.parseColor(bgColor));
                    } else
                        BitmapHelp.display(menu_bg, imageUrl);
                }
            }
            if (tabBarJson != null && tabBarJson.has("TabMenu")) {
                JSONArray arr = tabBarJson.optJSONArray("TabMenu");
                if (arr != null) {
                    // Each array position maps to the menuItems order. Entries past index 4 are
                    // ignored, and a shorter array leaves the remaining tabs untouched.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        if (item != null) {
                            String imageUrl = item.optString("ImageUrl");
                            String title = item.optString("Title");
                            String fontColor = item.optString("FontColor");
                            String selectColor = item.optString("SelectColor");
                            switch (i) {
                                case 0:
                                    ImageUtil.showStateListImageEx(context, imageUrl, buyCar_menu_icon, R.drawable.icon_menu_buy,
                                            -android.R.attr.state_selected, android.R.attr.state_selected);
                                    buyCar_textView.setText(title);
                                    // Both color strings go through Color.parseColor in
                                    // getTextColor, so a bad value throws here and ends styling
                                    // for this tab and every later one.
                                    buyCar_textView.setTextColor(getTextColor(fontColor, selectColor));
                                    break;
                                case 1:
                                    ImageUtil.showStateListImageEx(context, imageUrl, onlineCounselor_menu_icon, R.drawable.icon_menu_online,
                                            -android.R.attr.state_selected, android.R.attr.state_selected);
                                    onlineCounselor_textView.setText(title);
                                    onlineCounselor_textView.setTextColor(getTextColor(fontColor, selectColor));
                                    break;
                                case 2:
                                    ImageUtil.showStateListImageEx(context, imageUrl, activity_menu_icon, R.drawable.icon_menu_find,
                                            -android.R.attr.state_selected, android.R.attr.state_selected);
                                    activity_textView.setText(title);
                                    activity_textView.setTextColor(getTextColor(fontColor, selectColor));
                                    break;
                                case 3:
                                    ImageUtil.showStateListImageEx(context, imageUrl, orders_menu_icon, R.drawable.icon_menu_orders,
                                            -android.R.attr.state_selected, android.R.attr.state_selected);
                                    orders_textView.setText(title);
                                    orders_textView.setTextColor(getTextColor(fontColor, selectColor));
                                    break;
                                case 4:
                                    ImageUtil.showStateListImageEx(context, imageUrl, mine_menu_icon, R.drawable.icon_menu_mine,
                                            -android.R.attr.state_selected, android.R.attr.state_selected);
                                    mine_textView.setText(title);
                                    mine_textView.setTextColor(getTextColor(fontColor, selectColor));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // A JSON parse error or a rejected color string lands here and is only logged, so tabs
            // styled before the failure keep their new look.
            Logger.e(MainMenuView.class.getName(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The order of states must match the order of colors, unselected first. For example, FontColor
     * "#999999" and SelectColor "#FF0000" give grey text that turns red when onClick marks the tab
     * selected.
     */
    private ColorStateList getTextColor(String fontColor, String selectColor) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected}, // 未选中
                new int[]{android.R.attr.state_selected} // 选中
        };
        int[] colors = new int[]{
                Color.parseColor(fontColor), Color.parseColor(selectColor)
        };
        return new ColorStateList(states, colors);
    }

    public interface OnSelectedChangeListener {
        /**
         * currentIndex is the newly selected position and index is the previous one, which is -1
         * on the first selection.
         */
        void OnSelectedChange(int currentIndex, int index);
    }
}

/*
 * Shows an untitled, non-cancelable dialog where the user picks preference options and submits
 * them to a server. InitPreferencesSelectDialog adds one ChooseCarPartV2 row per JSON object, and
 * each row reports its picks through onSelectDataChange, which keeps selectedData keyed by
 * parameter and enables the submit button only while it has at least one entry. Submitting posts
 * selectedData as JSON; on success the close listener receives the data and the dialog dismisses,
 * and on any reported failure a toast is shown and submitting is allowed again. is_ClickPost
 * blocks a second request while one is outstanding.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 个性化设置
 */

public class PreferencesSelectDialog extends Dialog implements View.OnClickListener {
    private PreferencesSelectDialogClose onPreferencesSelectDialogClose; //关闭弹窗接口

    private View containerView;
    private LayoutInflater mInflater;
    private ImageView img_colse; //关闭按钮
    private TextView tx_post; //提交按钮
    private LinearLayout condtions_container;//个性化配置容器
    /**
     * Holds one JSON array per parameter key; keys whose selection became empty are removed, so
     * length() counts only parameters with picks.
     */
    private JSONObject selectedData = new JSONObject(); //已选配置
    private boolean is_ClickPost = false;

    public PreferencesSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        // mContext is set before initView; the field initializers such as selectedData and both
        // callbacks have already run by this point.
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(getContext());
        containerView = mInflater.inflate(
                R.layout.preference_select_dialog, null);
        setContentView(containerView);
        // Back presses and outside touches do not close it; within this class it is dismissed only
        // by the close icon or a successful submission.
        setCancelable(false);
        initView();
    }

    private void initView() {
        img_colse = (ImageView) containerView.findViewById(R.id.img_colse);
        condtions_container = (LinearLayout) containerView.findViewById(R.id.condtions_container);
        tx_post = (TextView) containerView.findViewById(R.id.tx_post);

        img_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The cancel callback runs before dismiss, then the close click is logged for
                // analytics.
                if (onPreferencesSelectDialogClose != null) {
                    onPreferencesSelectDialogClose.onCancelPreferencesSelectDialog();
                }
                dismiss();
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("click", "关闭");
                    StatisticalCollection.onEventEx(mContext, "find_individualization", maps, CalnenixDC.WTEventType.Click, PreferencesSelectDialog.class.getSimpleName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The button starts disabled and is re-enabled by onSelectDataChange once any parameter
        // has a pick.
        tx_post.setEnabled(false);
        tx_post.setBackgroundResource(R.drawable.btn_preferences_disable);
        tx_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rapid repeat taps are dropped before any state check.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // Taps are ignored while a request is pending or nothing is selected; is_ClickPost
                // is set right after the request is sent and is cleared again by the failure paths
                // of the callback.
                if (!is_ClickPost && selectedData.length() != 0) {
                    PostSelectedConditions(selectedData);
                    is_ClickPost = true;
                    try {
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("click", "选好了");
                        StatisticalCollection.onEventEx(mContext, "find_individualization", maps, CalnenixDC.WTEventType.Click, PreferencesSelectDialog.class.getSimpleName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * A null or empty array returns early and keeps any existing rows; otherwise old rows are
     * removed and rebuilt, but selectedData is not cleared. An exception on one element stops the
     * loop, leaving the rows added before it.
     */
    public void InitPreferencesSelectDialog(JSONArray arrs) {
        if (arrs == null || arrs.length() == 0) {
            return;
        }
        // 30 dp and 15 dp are converted to pixels for the current density and passed to every row.
        int pac_w = DeviceUtil.dip2px(mContext, 30);
        int p_h = DeviceUtil.dip2px(mContext, 15);
        condtions_container.removeAllViews();
        try {
            for (int i = 0; i < arrs.length(); i++) {
                ChooseCarPartV2 chooseCarPartV2 = new ChooseCarPartV2(mContext, pac_w);
                condtions_container.addView(chooseCarPartV2);
                chooseCarPartV2.InitChooseCarPart(arrs.getJSONObject(i), p_h, p_h, true, onSelectDataChange);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ChooseCarPartV2.OnSelectDataChange onSelectDataChange = new ChooseCarPartV2.OnSelectDataChange() {
        @Override
        public void DataChange(String ParamKey, JSONArray params) {
            try {
                // A non-empty array replaces the key's entry and an empty one removes it. Example:
                // key A gets one pick, length becomes 1 and the button is enabled; A then goes
                // empty, the key is removed, length is 0 and the button is disabled again.
                if (params.length() != 0) {
                    if (selectedData.has(ParamKey)) {
                        selectedData.remove(ParamKey);
                    }
                    selectedData.put(ParamKey, params);
                } else {
                    if (selectedData.has(ParamKey)) {
                        selectedData.remove(ParamKey);
                    }
                }

                if (selectedData.length() == 0) {
                    tx_post.setEnabled(false);
                    tx_post.setBackgroundResource(R.drawable.btn_preferences_disable);
                } else {
                    tx_post.setEnabled(true);
                    tx_post.setBackgroundResource(R.drawable.btn_preferences_enable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Guests are sent UserId "0"; a logged-in user sends the stored UserId, or "" if none is
     * stored.
     */
    private void PostSelectedConditions(JSONObject params) {
        String UserId = "";
        Boolean isLogin = PreferenceTool.get("isLogin", false);
        if (!isLogin) {
            UserId = "0";
        } else {
            UserId = PreferenceTool.get("UserId", "");
        }

        RESTHttp<JSONObject> client = new RESTHttp<JSONObject>(mContext, postSelectedConditionsCallBack, JSONObject.class);
        // A LinkedHashMap keeps the parameters in insertion order: Condition as a JSON string,
        // then UserId, MachineCode and ClientVer.
        LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
        parms.put("Condition", params.toString());
        parms.put("UserId", UserId);
        parms.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
        parms.put("ClientVer", Tool.getVersionCode());
        client.doSend(URLs.PostSelectedConditions_URL, parms, RESTHttp.HttpMethod.POST, false);
    }

    private RESTCallBack<JSONObject> postSelectedConditionsCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null && responseInfo.has("IsSuccess")) {
                try {
                    // IsSuccess is read as a string and compared with "1"; any other value shows
                    // the server's Message and re-arms submitting, which happens before that
                    // Message is read.
                    if (responseInfo.getString("IsSuccess").equals("1")) {
                        if (onPreferencesSelectDialogClose != null) {
                            // The listener gets the same selectedData object the dialog keeps
                            // building, not a copy.
                            onPreferencesSelectDialogClose.onClosePreferencesSelectDialog(selectedData);
                        }
                        dismiss();
                    } else {
                        is_ClickPost = false;
                        Toast.makeText(mContext, "提交失败："
                                + responseInfo.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            is_ClickPost = false;
            Toast.makeText(mContext, "提交失败："
                    + msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResultError(int resultCode, String msg) {
            is_ClickPost = false;
            Toast.makeText(mContext, "提交失败："
                    + msg, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onClick(View view) {

    }

    public Context mContext;

    public void setPreferencesSelectDialogClose(PreferencesSelectDialogClose onclose) {
        onPreferencesSelectDialogClose = onclose;
    }

    public interface PreferencesSelectDialogClose {
        void onCancelPreferencesSelectDialog();

        void onClosePreferencesSelectDialog(JSONObject data);
    }
}

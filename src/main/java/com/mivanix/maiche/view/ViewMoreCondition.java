/*
 * A filter panel where the user picks car conditions in seven selector sections, and it keeps a
 * live count of matching cars from the server. Each section reports a change through one shared
 * listener. That listener updates the selection object and then calls GetCondtionsSelect, which
 * merges the selection with the caller's fixed conditions, cancels the previous count request and
 * posts a new one; the callback then fills the result bar. The result bar slides up on the first
 * selection and slides away when the selection becomes empty. Callers restore state with
 * loadingConditionData and receive the final selection through the update listener when the panel
 * closes.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewMoreCondition extends RelativeLayout {

    private Context mContext;
    private View mthisView;
    private ImageView mbtn_cancel;

    private RelativeLayout mResult_bar;
    private RelativeLayout mResult_barc;
    private TextView mTx_done;
    private TextView mNo_result;
    private TextView mTxResult;
    private ProgressBar mLoadingBar;
    private Button mbtn_reset;
    private RelativeLayout mCondition_container;
    /**
     * The seven selector sections, filled in initUI in layout order; the reset button,
     * setConditionData and setConditionJsonData all loop over this array, so it must be built
     * before any of them run.
     */
    private Choose_car_part[] mChooseParts;
    /**
     * The user's current selections, keyed by each section's data name; a key is removed when its
     * section reports null, and this object is handed to the update listener on close.
     */
    private JSONObject mSelectConditionData;
    /**
     * Conditions supplied by the caller that are merged into every count request after the user's
     * selections, so on a shared key the value here wins.
     */
    private JSONObject mParameterConditionData;
    private onUpdateMoreCondition_interface mOnUpdateMoreCondition_interface = null;
    private onClose_interface monClose_interface = null;
    /**
     * The count request still in flight, or null once its callback has finished with it;
     * GetCondtionsSelect cancels it before sending the next one.
     */
    private RESTHttp<JSONObject> http_LoadConditionCount_Old = null;
    /**
     * Looks up the same view id as mLoadingBar; this reference is the one the request code shows
     * and hides.
     */
    private ProgressBar loadingbar;
    /**
     * Both constructors inflate view_more_condition with this view as parent and then wire it in
     * initUI, so the panel can be built from code or from XML.
     */
    public ViewMoreCondition(Context context) {
        super(context);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mthisView = mInflater.inflate(R.layout.view_more_condition, this);
        initUI();
    }

    public ViewMoreCondition(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mthisView = mInflater.inflate(R.layout.view_more_condition, this);
        initUI();
    }

    /**
     * Looks up the child views, hooks the done, cancel and reset buttons, configures the seven
     * sections with the shared change listener, and builds the two result-bar animations; the
     * loading bar starts invisible and the result bar starts gone.
     */
    public void initUI() {
        loadingbar = (ProgressBar) mthisView.findViewById(R.id.loadingBar);
        loadingbar.setVisibility(INVISIBLE);
        mbtn_cancel = (ImageView) mthisView.findViewById(R.id.btn_cancel);
        mCondition_container = (RelativeLayout) mthisView.findViewById(R.id.mCondition_container);
        mbtn_reset = (Button) mthisView.findViewById(R.id.btn_reset);
        mResult_bar = (RelativeLayout) mthisView.findViewById(R.id.l_result_bar);
        mTx_done = (TextView) mthisView.findViewById(R.id.tx_done);
        mTxResult = (TextView) mthisView.findViewById(R.id.tx_result);
        mNo_result = (TextView) mthisView.findViewById(R.id.tx_no_result);
        mLoadingBar = (ProgressBar) mthisView.findViewById(R.id.loadingBar);
        mResult_barc= (RelativeLayout) mthisView.findViewById(R.id.l_result_barc);
        mSelectConditionData = new JSONObject();
        // Done and cancel behave the same way: both report the current selection to the update
        // listener and then ask the owner to close, so cancel does not discard choices.
        mTx_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewMoreCondition.this.mOnUpdateMoreCondition_interface != null)
                    ViewMoreCondition.this.mOnUpdateMoreCondition_interface
                            .onUpdateMoreCondition(mSelectConditionData);
                if (monClose_interface != null)
                    monClose_interface.onClose();
            }
        });
        mbtn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewMoreCondition.this.mOnUpdateMoreCondition_interface != null)
                    ViewMoreCondition.this.mOnUpdateMoreCondition_interface
                            .onUpdateMoreCondition(mSelectConditionData);
                if (monClose_interface != null)
                    monClose_interface.onClose();
            }
        });
        mbtn_reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重置按钮清空条件
                mSelectConditionData = new JSONObject();
                // Each section is cleared as well, so its on-screen state matches the new empty
                // selection.
                for (int i = 0; i < mChooseParts.length; i++) {
                    mChooseParts[i].clearData();
                }
                // With the selection empty, this refresh also slides the result bar away if it is
                // showing, and the new count uses only the caller's conditions.
                GetCondtionsSelect();
            }
        });
        int Paddingdp = 12;
        int currentID = 0;
        // Seven slots, one per section; currentID is advanced after each of the first six, so the
        // last section lands in index 6.
        mChooseParts = new Choose_car_part[7];

        Choose_car_part f_countrytype = (Choose_car_part) mthisView.findViewById(R.id.f_countrytype);
        mChooseParts[currentID] = f_countrytype;
        // The first argument is the key this section's value is stored under in the selection and
        // looked up by in condition data; changes arrive at the shared listener.
        f_countrytype.Set_part_name("CountryType",
                getResources().getString(R.string.CountryType),
                onSelectDataChange);
        f_countrytype.SetChoose_car_partStyle(3, false, 3, -1);
        f_countrytype.setOpen(true);
        f_countrytype.setSpacing(10, 10);
        f_countrytype.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_gearbox = (Choose_car_part) mthisView.findViewById(R.id.f_gearbox);
        mChooseParts[currentID] = f_gearbox;
        f_gearbox.Set_part_name("GearBox",
                this.getResources().getString(R.string.GearBox),
                this.onSelectDataChange);
        f_gearbox.SetChoose_car_partStyle(3, false, 3, -1);
        f_gearbox.setOpen(true);
        f_gearbox.setSpacing(10, 10);
        f_gearbox.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_displacement = (Choose_car_part) mthisView.findViewById(R.id.f_displacement);
        mChooseParts[currentID] = f_displacement;
        f_displacement.Set_part_name("Displacement",
                getResources().getString(R.string.Displacement),
                onSelectDataChange);
        f_displacement.SetChoose_car_partStyle(3, false, 3, -1);
        f_displacement.setOpen(true);
        f_displacement.setSpacing(10, 10);
        f_displacement.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_drivetype =(Choose_car_part) mthisView.findViewById(R.id.f_drivetype);
        mChooseParts[currentID] = f_drivetype;
        f_drivetype.Set_part_name("DriveType",
                getResources().getString(R.string.DriveType),
                onSelectDataChange);
        f_drivetype.SetChoose_car_partStyle(3, false, 3, -1);
        f_drivetype.setOpen(true);
        f_drivetype.setSpacing(10, 10);
        f_drivetype.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_fuel = (Choose_car_part) mthisView.findViewById(R.id.f_fuel);
        mChooseParts[currentID] = f_fuel;
        f_fuel.Set_part_name("Fuel",
                getResources().getString(R.string.Fuel), onSelectDataChange);
        f_fuel.SetChoose_car_partStyle(3, false, 3, -1);
        f_fuel.setOpen(true);
        f_fuel.setSpacing(10, 10);
        f_fuel.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_seatcount = (Choose_car_part) mthisView.findViewById(R.id.f_seatcount);
        mChooseParts[currentID] = f_seatcount;
        f_seatcount.Set_part_name("SeatCount",
                getResources().getString(R.string.SeatCount),
                onSelectDataChange);
        f_seatcount.SetChoose_car_partStyle(3, false, 3, -1);
        f_seatcount.setOpen(true);
        f_seatcount.setSpacing(10, 10);
        f_seatcount.setPading(Paddingdp, Paddingdp, 0, 0);
        ++currentID;

        Choose_car_part f_configuration=(Choose_car_part) mthisView.findViewById(R.id.f_configuration);
        mChooseParts[currentID] = f_configuration;
        f_configuration.Set_part_name("Configuration",
                getResources().getString(R.string.Configuration),
                onSelectDataChange);
        // Configuration differs from the other six sections only in the second style argument.
        f_configuration.SetChoose_car_partStyle(3, true, 3, -1);
        f_configuration.setOpen(true);
        f_configuration.setSpacing(10, 10);
        f_configuration.setPading(Paddingdp, Paddingdp, 0, 0);
        // Hidden until the first non-null value arrives through the change listener.
        mResult_bar.setVisibility(View.GONE);

        // Slides the result bar up from one full own-height below its place to its resting
        // position in 200 ms.
        mShowMenuResult = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        mShowMenuResult.setDuration(200);
        mShowMenuResult.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The condition list is laid out above the bar only after the bar has arrived, so
                // the list stops running under the bar without jumping during the slide.
                LayoutParams relLayoutParams = (LayoutParams) mCondition_container
                        .getLayoutParams();
                relLayoutParams.addRule(RelativeLayout.ABOVE,
                        mResult_bar.getId());
                mCondition_container.setLayoutParams(relLayoutParams);
            }
        });
        // The reverse slide: from its resting place down by one own-height in 200 ms.
        mHiddenMenuResult = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenMenuResult.setDuration(200);
        mHiddenMenuResult.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LayoutParams relLayoutParams = (LayoutParams) mCondition_container
                        .getLayoutParams();
                // An anchor of 0 clears the ABOVE rule, so the list takes back the full height as
                // soon as the bar starts sliding out.
                relLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                mCondition_container.setLayoutParams(relLayoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar becomes gone only once the slide ends; hiding it earlier would cut the
                // animation short.
                mResult_bar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置条件数据集
     *
     * @param condition_ob
     */
    public void setConditionData(JSONObject condition_ob) {
        // Fills each section's choices from the array stored under its data name; a section whose
        // key is missing or not an array is left as it was, and the error is only printed.
        for (int i = 0; i < mChooseParts.length; i++) {
            try {
                this.mChooseParts[i].SetChoose_car_partUI(condition_ob
                        .getJSONArray(mChooseParts[i].getDataName()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置条件集数据
     *
     * @param conditionData
     */
    public void setConditionJsonData(String conditionData) {
        // Replaces the caller's conditions only; a null, empty or unparsable string leaves an
        // empty object, and no count request is sent here.
        if (conditionData == null || conditionData.equals("")) {
            mParameterConditionData = new JSONObject();
        } else {
            try {
                mParameterConditionData = new JSONObject(conditionData);
            } catch (JSONException e) {
                mParameterConditionData = new JSONObject();
            }
        }
    }

    /**
     * 设置条件集数据
     */
    public void setConditionJsonData(JSONObject mParameter, JSONObject lastData) {
        if (mParameterConditionData == null)
            mParameterConditionData = new JSONObject();
        // Copied key by key, so later changes here don't touch the caller's object; nested values
        // such as arrays are still shared.
        mParameterConditionData = CopyData(mParameter);
        if (mSelectConditionData == null)
            mSelectConditionData = new JSONObject();
        // Without earlier data the selection starts empty, and the sections are not cleared in
        // this branch.
        if (lastData == null)
            mSelectConditionData = new JSONObject();
        else {
            // Each section is restored from the copy: a single-select section gets its value as a
            // string, a multiselect one gets a JSON array, and one with no saved key is cleared.
            mSelectConditionData = CopyData(lastData);
            for (int i = 0; i < mChooseParts.length; i++) {
                if (mSelectConditionData.has(mChooseParts[i].getDataName())) {
                    if (!mChooseParts[i].isMultiselect()) {
                        try {
                            mChooseParts[i].setDataSelect(mSelectConditionData
                                    .getString(mChooseParts[i].getDataName()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A saved value that is not a JSON array throws here; the error is printed
                        // and the section keeps its previous state.
                        try {
                            this.mChooseParts[i]
                                    .setMultiselectJsonData(mSelectConditionData
                                            .getJSONArray(mChooseParts[i]
                                                    .getDataName()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mChooseParts[i].clearData();
                }
            }
        }
    }

    /**
     * Builds the request body in a fresh object so neither stored object changes: selections go in
     * first, then the caller's conditions on top. Example: a selection {"Fuel": a} with caller
     * conditions {"Fuel": b} sends Condition {"Fuel": b}.
     */
    private void GetCondtionsSelect() {
        JSONObject obj = new JSONObject();
        if (mSelectConditionData != null) {
            if (mSelectConditionData.length() != 0) {
                Iterator<String> it = mSelectConditionData.keys();
                while (it.hasNext()) {
                    String keyId = it.next();
                    try {
                        obj.put(keyId, mSelectConditionData.get(keyId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // Hiding is decided before the caller's conditions are merged, so only the user's own
            // selections keep the bar up; the try guards the animation start.
            if (obj.length() == 0 && mResult_bar.isShown())
                mResult_bar.startAnimation(mHiddenMenuResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mParameterConditionData != null) {
            if (mParameterConditionData.length() != 0) {
                Iterator<String> it = mParameterConditionData.keys();
                while (it.hasNext()) {
                    String keyId = it.next();
                    try {
                        obj.put(keyId, mParameterConditionData.get(keyId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Only the newest request is tracked: the earlier one is cancelled through its cancel(),
        // and the field is replaced after sending.
        if (http_LoadConditionCount_Old != null) {
            http_LoadConditionCount_Old.cancel();
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext,
                loadConditionCountCallBack, JSONObject.class);
        // The server receives the merged conditions as one JSON string, plus the stored city id
        // and the client version code; the LinkedHashMap keeps this field order.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("Condition", obj.toString());
        values.put("CityId", PreferenceTool.get("CITY_ID"));
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarCountByCondition_URL, values, RESTHttp.HttpMethod.POST,
                false);
        // Shows the spinner and a searching message until the callback replaces the text or hides
        // the spinner.
        loadingbar.setVisibility(VISIBLE);
        mTxResult.setText("正在为您找车...");
        http_LoadConditionCount_Old = http;
    }

    /**
     * Shared by all seven sections: a null value removes that key from the selection, any other
     * value is stored under it, and either way the count is refreshed.
     */
    private Choose_car_part.OnSelectDataChange onSelectDataChange = new Choose_car_part.OnSelectDataChange() {

        @Override
        public void DataChange(String DataName, Object data, String extra) {
            if (mSelectConditionData == null)
                mSelectConditionData = new JSONObject();
            // 添加筛选条件
            if (data == null) {
                if (mSelectConditionData.has(DataName))
                    mSelectConditionData.remove(DataName);
            } else {
                try {
                    mSelectConditionData.put(DataName, data);
                    // The bar is made visible before the slide starts, because a gone view would
                    // not draw the animation; it slides in only when it is not already showing.
                    if (!mResult_bar.isShown()) {
                        mResult_bar.setVisibility(View.VISIBLE);
                        mResult_bar.startAnimation(mShowMenuResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // 添加筛选条件完成开启搜索结果数量
            GetCondtionsSelect();
        }

    };
    private TranslateAnimation mShowMenuResult;
    private TranslateAnimation mHiddenMenuResult;
    private TranslateAnimation mHiddenAction;
    private TranslateAnimation mShowAction;

    /**
     * Handles the count response for the latest request; every branch except a null text view or a
     * failing Count read hides the spinner and clears the pending request.
     */
    private RESTCallBack<JSONObject> loadConditionCountCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (mTxResult == null)
                ;
            else if (responseInfo.has("Count")) {
                try {
                    // Count is compared as a string. "0" swaps the count line for the no-result
                    // message; any other value, e.g. "12", shows 12 in orange followed by the
                    // matching-models text.
                    if (responseInfo.getString("Count").equals("0")) {
                        mResult_barc.setVisibility(View.GONE);
                        mNo_result.setVisibility(View.VISIBLE);
                    } else {
                        mNo_result.setVisibility(View.GONE);
                        mResult_barc.setVisibility(View.VISIBLE);
                        mTxResult.setText(Html.fromHtml("<font color='#FF6606'>"
                                + responseInfo.getString("Count")
                                + "</font>个匹配车型"));
                    }
                    // The loading bar is hidden and the pending request cleared when Count parses
                    // or is missing. A JSONException leaves both as they are.
                    loadingbar.setVisibility(INVISIBLE);
                    http_LoadConditionCount_Old = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A response without Count leaves the previous count or message on screen and only
                // ends the loading state.
                loadingbar.setVisibility(INVISIBLE);
                http_LoadConditionCount_Old = null;
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // On a server error or a failure, the searching message written by GetCondtionsSelect
            // stays as the result text.
            loadingbar.setVisibility(INVISIBLE);
            http_LoadConditionCount_Old = null;
        }

        @Override
        public void onFailure(Exception error, String msg) {
            loadingbar.setVisibility(View.INVISIBLE);
            http_LoadConditionCount_Old = null;
        }
    };

    public void setOnUpdateMoreCondition(
            onUpdateMoreCondition_interface updateMoreCondition_interface) {
        this.mOnUpdateMoreCondition_interface = updateMoreCondition_interface;
    }

    /**
     * 加载条件数据集
     *
     * @param mParameter
     */
    public void loadingConditionData(JSONObject mParameter, JSONObject lastData) {
        // Restores the caller's conditions and the saved selection, then requests a count for them
        // so the bar's text matches the restored state.
        setConditionJsonData(mParameter, lastData);

        GetCondtionsSelect();
    }

    /**
     * Shallow copy: top-level keys go into a new object, but nested arrays and objects stay shared
     * with the source.
     */
    private JSONObject CopyData(JSONObject data) {
        JSONObject obj = new JSONObject();
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String keyId = it.next();
            try {
                obj.put(keyId, data.get(keyId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public void setOnClose_interface(onClose_interface onClose_interface) {
        this.monClose_interface = onClose_interface;
    }

    /**
     * 关闭结果
     */
    public void close() {
        // Same effect as tapping done, for callers that close the panel themselves.
        if (ViewMoreCondition.this.mOnUpdateMoreCondition_interface != null)
            ViewMoreCondition.this.mOnUpdateMoreCondition_interface
                    .onUpdateMoreCondition(mSelectConditionData);
        if (monClose_interface != null)
            monClose_interface.onClose();
    }

    /**
     * Receives the view's own selection object, not a copy; later choices made through the
     * sections change it in place unless a reset or a restore has swapped in a new object first.
     */
    public interface onUpdateMoreCondition_interface {
        void onUpdateMoreCondition(JSONObject condition);
    }

    /**
     * Called after the update listener whenever the panel closes through done, cancel or close().
     */
    public interface onClose_interface {
        void onClose();
    }
}

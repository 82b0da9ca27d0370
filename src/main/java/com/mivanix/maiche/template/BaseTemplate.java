/*
 * Base view for page templates. Subclasses fill themselves from JSON through initUIByFactry or
 * setData and route item taps through doAction. Each instance is registered with the default
 * EventBus only while attached to a window, so onLoginEvent can reach it only between attach and
 * detach. When a link needs login and the user is not logged in, doAction opens LoginActivity with
 * callBackTag as an extra, so the tapped item can be identified when the login event returns.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class BaseTemplate extends RelativeLayout {

    private String mTempletId;
    private String mName;

    public BaseTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTemplate(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setTempletId(String tempId){
        mTempletId = tempId;
    }

    public void setTempletName(String templetName){
        mName = templetName;
    }

    public String getTempletId(){
        return mTempletId;
    }

    public String getTempletName(){
        return mName;
    }

    public void doAction(String LinkUrl, boolean isNeedLogin, String callBackTag){
        if(isNeedLogin){
            // Reads the isLogin preference, defaulting to false when it was never stored, so an
            // unset value leads to the login screen.
            boolean isLogin = PreferenceTool.get("isLogin", false);
            if(isLogin){
                Tool.showActivityByURI(getContext(),LinkUrl);  //已经登陆直接跳转到LinkUrl
            } else{
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("callBackTag",callBackTag);
                getContext().startActivity(intent);
            }
        }else{
            Tool.showActivityByURI(getContext(),LinkUrl); //跳转到LinkUrl
        }
    }

    @Subscriber(tag = "login_EventTag")
    public abstract void onLoginEvent(String callBackTag);

    public abstract BaseTemplate initUIByFactry(JSONObject templatejson);  //由工场初始化的ui

    public abstract void  setData(JSONObject templatejson) throws JSONException;  //刷新的数据

    public abstract void onDestroy();
}

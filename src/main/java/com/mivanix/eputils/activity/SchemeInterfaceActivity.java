/*
 * Forwards an incoming link to another activity. Each query parameter of the intent's data URI
 * becomes a string extra. SchemeConfig.matchActivity picks the target class from the full URI
 * string. The main activity is used when nothing matches, or when starting the matched class
 * throws. The activity finishes itself after forwarding, or after showing the parameter-error
 * toast, so it never stays on screen.
 */
package com.mivanix.eputils.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;

import java.util.Set;

public class SchemeInterfaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no data in the intent, uri is null and a later call on it throws a
            // NullPointerException, which the outer catch turns into the parameter-error toast.
            Uri uri = getIntent().getData();
            Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
            Intent intent = new Intent();
            if (pKeys != null) {
                for (String p : pKeys) {
                    intent.putExtra(p, uri.getQueryParameter(p));
                }
            }

            String className = SchemeConfig.matchActivity(uri.toString());
            if (TextUtils.isEmpty(className)) {
                className = SchemeConfig.getMainActivity();
            }
            intent.setClassName(SchemeInterfaceActivity.this, className);
            // Only the main activity gets NEW_TASK plus CLEAR_TOP, so an existing instance is
            // brought forward with the activities above it cleared, rather than a second copy
            // being stacked.
            if (className.equals(SchemeConfig.getMainActivity())) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // Seeds a default city when CITY_ID is still "0", which is also the value read when
            // nothing is stored. This runs before the target activity starts and may read it.
            if(PreferenceTool.get("CITY_ID", "0").equals("0")){
                PreferenceTool.put("CITY_ID", "201");
                PreferenceTool.put("CITY_NAME", "北京");
                PreferenceTool.commit();
            }
            try{
                startActivity(intent);
            }catch(Exception ex){
                intent.setClassName(SchemeInterfaceActivity.this, SchemeConfig.getMainActivity());
                startActivity(intent);
            }
          
            finish();
        }
        catch (Exception e) {
            PopupUtil.showToast(SchemeInterfaceActivity.this, "参数错误!");
            finish();
        }
    }
}

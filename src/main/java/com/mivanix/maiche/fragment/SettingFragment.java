/*
 * Shows the settings screen, with the account rows, the service phone, web pages, the version
 * check and logout. Once the host activity exists, the views are looked up, click listeners are
 * wired, and the rows are filled from PreferenceTool. The stored login flag decides whether the
 * user row and logout button are shown or the login row is shown instead. initParam is rerun after
 * a successful login result or a logout, so the screen follows the new state. Every click is gated
 * by Tool.isFastDoubleClick. The order id from setOrder goes into the page bean in setPageInfo.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

/**
 * 设置界面  用于退出系统或者其他操作
 */
@SuppressLint({"ValidFragment"})
public class SettingFragment extends BaseMaiCheFragment{

    // The layout inflated in onCreateView and returned to the framework as this fragment's view.
    private View view;
    /* 联系销售顾问*/
    private TextView salesconsul_phone_textView;
    private RelativeLayout phone_layout;
    private Button logout_button;
    // Set only by the one-argument constructor, so it stays null when the fragment is created
    // through the no-argument constructor.
    public Context mContext;
    private RelativeLayout newVersion_layout;
    private TextView newVersionText_textView;
    private RelativeLayout feedback_layout;
    private RelativeLayout about_layout;
    private RelativeLayout agreement_layout;
    private RelativeLayout username_row;
    private RelativeLayout tologin_row;
    private TextView userphone_textView;
    private TextView username_textView;
    // Stored by setOrder and copied into the page bean by setPageInfo; it is null until setOrder
    // is called.
    private String orderId;
    private View parentTitleLayout;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListener();
        initParam();

    }

    // A fragment that the system recreates, for example after a configuration change, is built
    // through this public no-argument constructor.
    public SettingFragment(){

    }

    // Non-default constructor; the ValidFragment lint check it triggers is suppressed on the
    // class.
    public SettingFragment(Context context){
        this.mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.setting_frag, container, false);
        return view;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        about_layout = (RelativeLayout) findViewById(R.id.about_layout);
        agreement_layout = (RelativeLayout) findViewById(R.id.agreement_layout);

        newVersion_layout = (RelativeLayout) findViewById(R.id.newVersion_layout);

        newVersionText_textView = (TextView) findViewById(R.id.newVersionText_textView);
        //客户反馈
        feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);

        //联系销售顾问的电话
        salesconsul_phone_textView = (TextView) findViewById(R.id.salesconsul_phone_textView);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);

        //退出登录按钮
        logout_button = (Button) findViewById(R.id.logout_button);

        userphone_textView = (TextView) findViewById(R.id.userphone_textView);
        username_textView = (TextView) findViewById(R.id.username_textView);
        username_row = (RelativeLayout) findViewById(R.id.username_row);
        tologin_row = (RelativeLayout) findViewById(R.id.tologin_row);


    }

    // Only stores the id; it takes effect when setPageInfo copies it into the page bean.
    @Override
    public void setOrder(String orderId){
        this.orderId = orderId;
    }

    /**
     * 初始化系统参数
     */
    private void initParam() {

        // The flag defaults to false, so a missing preference shows the logged-out layout.
        Boolean isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin){
            username_row.setVisibility(View.VISIBLE);
            tologin_row.setVisibility(View.GONE);
            logout_button.setVisibility(View.VISIBLE);

            String username = PreferenceTool.get("UserName","");
            String userphone = PreferenceTool.get("UserPhone","");
            // A phone of 11 or more characters keeps its first 3 characters, gets "****", then
            // keeps everything from index 7 on, e.g. "13812345678" becomes "138****5678". Shorter
            // values are shown unmasked.
            if (userphone.length() > 0 && userphone.length() >= 11){
                String phoneStr = userphone.substring(0,3);
                phoneStr +="****";
                phoneStr +=userphone.substring(7);
                userphone = phoneStr;
            }
            username_textView.setText(username);
            userphone_textView.setText(userphone);

        }else{
            // The name and phone are cleared here so that rerunning this after logout leaves no
            // stale user details on screen.
            username_row.setVisibility(View.GONE);
            tologin_row.setVisibility(View.VISIBLE);
            logout_button.setVisibility(View.GONE);
            username_textView.setText("");
            userphone_textView.setText("");
        }

        // Filled whether or not the user is logged in; the phone row's click handler dials
        // whatever text this view holds.
        salesconsul_phone_textView.setText(Tool.getServicePhone(getMaiCheActivity()));

        // Shows the stored version text, or nothing if no "newVersion_info" preference exists.
        newVersionText_textView.setText(PreferenceTool.<String>get("newVersion_info", ""));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK. requestCode is not checked, so any activity this fragment
        // started for result that returns OK triggers a refresh. Only the login row uses
        // startActivityForResult here.
        switch (resultCode){
            case -1:
                initParam();
                break;
        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {

        tologin_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击
            	if (!Tool.isFastDoubleClick()) {
                    // Started for result (request 1), so that returning from login with RESULT_OK
                    // reaches onActivityResult and the rows are refreshed.
                    Intent intent = new Intent(getMaiCheActivity(),LoginActivity.class);
                    intent.putExtra("onlyLogin",true);
                    intent.putExtra("fromPage",1);
                    startActivityForResult(intent,1);
                }
            }
        });

        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // On success, initParam rereads the stored login state to swap the rows and
                    // hide the logout button. On failure the screen is left unchanged apart from
                    // the toast.
                    boolean isLogOut = Tool.logout(getMaiCheActivity());
                    if (isLogOut){
                        initParam();
                        PopupUtil.showToast(getMaiCheActivity(), "退出登录成功！");
                    }else{
                        PopupUtil.showToast(getMaiCheActivity(), "操作失败！");
                    }

                }
            }
        });

        phone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!Tool.isFastDoubleClick()) {
	                // Reads the number from the view filled by initParam, not from preferences, so
	                // the call goes to the number the user sees.
	                String phone = salesconsul_phone_textView.getText().toString();
	                Tool.postCall(getContext(), phone,false);

                }
            }
        });
        
        about_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!Tool.isFastDoubleClick()) {
            		// The about, agreement and feedback rows all open WebViewActivity with a title
            		// string and a url extra. They are not started for result, so returning from
            		// them does not refresh this screen.
            		Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.about));
                    intent.putExtra("url", "http://help.m.carapp.example/issue/introduce");
                    startActivity(intent);
            	}
            }
        });
        
        agreement_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!Tool.isFastDoubleClick()) {
            		Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.agreement));
                    intent.putExtra("url", "http://h5.carapp.example/html/agreement.htm");
                    startActivity(intent);
            	}
            }
        });
        
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!Tool.isFastDoubleClick()) {
            		Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.feedback));
                    intent.putExtra("url", "http://h5.carapp.example/feedback.aspx");
                    startActivity(intent);
            	}
            }
        });
        
        newVersion_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!Tool.isFastDoubleClick()) {
            		// The check and any prompt for the result are handled inside VersionUtil,
            		// using the host activity as context.
            		VersionUtil.getVersion(getMaiCheActivity(),true,"https://api.carapp.example/User/Util/GetVersionInfo");
            	}
            }
        });
    }

    public View getParentTitleLayout() {
		return parentTitleLayout;
	}

	public void setParentTitleLayout(View parentTitleLayout) {
		this.parentTitleLayout = parentTitleLayout;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Paired with onFragmentEnd in onPause under the same class-name key, so each visible
        // period is recorded as one start and one end.
        StatisticalCollection.onFragmentStart(SettingFragment.class.getName());
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	StatisticalCollection.onFragmentEnd(SettingFragment.class.getName());
    }

	@Override
	public void setPageInfo() {
		// mPageBean comes from the base fragment; this gives it the order id last passed to
		// setOrder.
		mPageBean.setOrderId(orderId);
	}
}

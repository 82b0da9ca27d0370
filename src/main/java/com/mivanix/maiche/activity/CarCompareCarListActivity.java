/*
 * Shows the car comparison list and an edit mode as two stacked fragments from the layout, with
 * one visible at a time. onCreate registers with EventBus, loads parameter data for series with no
 * cached data in the current city, and shows the list fragment; a LoadCarParamDataEvent runs that
 * load again. The cancel text and edit button switch between the two fragments and swap which
 * header buttons are visible. onResume refreshes the list while it is showing and, with onPause,
 * forwards stack-pop and stack-down to the current fragment.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.fragment.CarCompareListEditFragment;
import com.mivanix.maiche.fragment.CarCompareListFragment;
import com.mivanix.maiche.utils.CarParamsListUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class CarCompareCarListActivity extends BaseMaiCheFragmentActivity {
    private CarCompareListEditFragment carCompareListEditFragment;//车系编辑Fragment
    private CarCompareListFragment carCompareListFragment;//车系展示Fragment

    /**
     * null until the showFragment call in onCreate.
     */
    private BaseFragment currentFragment;//当前显示的Fragment

    private List<BaseFragment> fragments = new ArrayList<>();


    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;
    @ViewComponent(clickEventSource = true, id = R.id.tv_cancel)
    private TextView mTvCancel;
    @ViewComponent(clickEventSource = true, id = R.id.ibtn_car_compare_carlist_edit)
    private ImageButton ibtn_car_compare_carlist_edit;//编辑对比车系列表

    private CarParamsListUtil carParamsListUtil;
    /**
     * At most one dialog is held, because showLoadingDialog dismisses any previous one before
     * creating the next.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_compare_carlist);

        // Registered here and unregistered in onDestroy, so the tagged subscriber below receives
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        carParamsListUtil = new CarParamsListUtil();
        // Loading starts before the fragments are looked up; it only touches the dialog and the
        // data util.
        loadCarParamsData(true);
        initFragment();
        showFragment(carCompareListFragment);
    }

    public void loadCarParamsData(boolean isShowLoadingDialog) {
        if (isShowLoadingDialog) {
            showLoadingDialog();
        }
        String cityId = PreferenceTool.get("CITY_ID");
        // Only ids without cached data for this city are requested; if every id is cached, the
        // dialog closes at once and no load starts.
        List<String> idList = carParamsListUtil.getNoNataCacheIds(cityId);
        if (idList.isEmpty()) {
            dismissLoadingDialog();
        } else {
            // The dialog closes when the callback fires, whatever data came back; the returned
            // lists are not used here.
            carParamsListUtil.loadCarParamsData(cityId, idList, new CarParamsListUtil.CarParamsDataCallBack() {
                @Override
                public void onLoadCarParamsData(List<String> serialIds, List<CarParamsBean> carParamsBeans) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_cancel://退出当前页面
                finish();
                break;
            case R.id.tv_cancel: //退出编辑Fragment页面
                // Leaving edit mode restores the back and edit buttons and hides the cancel text;
                // entering edit mode does the reverse.
                btnCancel.setVisibility(View.VISIBLE);
                ibtn_car_compare_carlist_edit.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.GONE);
                if (carCompareListFragment != null) {
                    showFragment(carCompareListFragment);
                    carCompareListFragment.onRefresh();
                }
                break;
            case R.id.ibtn_car_compare_carlist_edit://编辑Fragment页面
                ibtn_car_compare_carlist_edit.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.VISIBLE);
                if (carCompareListEditFragment != null) {//跳转至编辑页面
                    showFragment(carCompareListEditFragment);
                    carCompareListEditFragment.onRefresh();
                }
                break;
        }

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {

        carCompareListFragment = (CarCompareListFragment) getSupportFragmentManager().findFragmentById(R.id.CarCompareListFragment);
        fragments.add(carCompareListFragment);

        carCompareListEditFragment = (CarCompareListEditFragment) getSupportFragmentManager().findFragmentById(R.id.CarCompareListEditFragment);
        fragments.add(carCompareListEditFragment);

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setStackModel(true);
        }
        setPageTracking(false);

    }

    /**
     * 跳转到指定Fragment页面
     */
    private void showFragment(BaseFragment fragment) {
        // Skips if the fragment is already current. It hides every other fragment, sending
        // onStackDown only to the one that was current, and sets a fresh request id when enabled
        // before showing the target. onStackPop is sent only when a fragment was current before,
        // so the first call from onCreate does not send it.
        if (fragment != currentFragment) {
            //隐藏其余的fragment
            for (BaseFragment bFragment : fragments) {
                if (bFragment != fragment) {
                    bFragment.hideWithoutAnimations();

                    if (currentFragment == bFragment) {
                        bFragment.onStackDown();
                    }
                }
            }
            if (isBuildRequestId()) {
                GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
                mRequestId = GlobalHelper.REQUEST_ID;
                fragment.setRequestId(mRequestId);
            }
            //显示当前fragment
            fragment.showWithoutAnimations();

            if (currentFragment != null) {
                fragment.onStackPop();
            }
            currentFragment = fragment;
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down.
        dismissLoadingDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tagged LoadCarParamDataEvent posts carry a boolean that decides whether the loading dialog
     * is shown.
     */
    @Subscriber(tag = "LoadCarParamDataEvent")
    private void onEventByLoadCarParamData(boolean isShowLoadingDialog) {
        loadCarParamsData(isShowLoadingDialog);
    }


    /**
     * 显示进度框
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = PopupUtil.createProgressDialog(this, "请稍候...", true);
        loadingDialog.show();
    }

    /**
     * 隐藏进度框
     */
    public void dismissLoadingDialog() {
        // Only a dialog that is showing is dismissed and released; one that was created but is not
        // showing stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list fragment is refreshed on every resume while it is visible, in addition to the
        // stack-pop below.
        if (carCompareListFragment != null && !carCompareListFragment.isHidden()) {
            carCompareListFragment.onRefresh();
        }
        if (currentFragment != null && isBuildRequestId()) {
            currentFragment.setRequestId(mRequestId);
            currentFragment.onStackPop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null && isBuildRequestId()) {
            currentFragment.onStackDown();
        }
    }
}

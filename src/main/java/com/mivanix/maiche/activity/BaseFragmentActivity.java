/*
 * Keeps a list of BaseFragment objects as a stack whose last element is the top, and routes back
 * presses, order changes and fragment switching through it. resetFragment reuses the top fragment
 * when its class matches the requested one and otherwise shows the new one; either way, every
 * other listed fragment is then dismissed. Lifecycle callbacks set the app-wide isTop flag and
 * report start and stop to the NBS monitor.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.maiche.fragment.BaseFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

@NBSInstrumented
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * The last element is the top. add does not check for duplicates, and the dismiss helpers here
	 * never edit this list themselves.
	 */
	protected List<BaseFragment> fragments=new ArrayList<BaseFragment>();

	/**添加fragment到集合
	 * @param fragment
	 */
	public void addNewFragment(BaseFragment fragment){
		fragments.add(fragment);
	}
	
	/**从集合中移除指定fragment
	 * @param fragment
	 */
	public void removeFragment(BaseFragment fragment){
		// remove drops only the first matching entry.
		if(fragments.contains(fragment)){
			fragments.remove(fragment);
		}
	}
	
	/**退出最后一个fragment,调用其退出方法
	 * @return  true表示退出了一个fm，false表示集合里只剩一个或没有
	 */
	protected boolean removeTopFragment(){
		// Needs at least two entries, so the last fragment is never dismissed here; with one or
		// none, onBackPressed falls back to the default back handling.
		if(fragments.size()>1){
			
			BaseFragment fm=fragments.get(fragments.size()-1);
			System.out.println("@@ 退出一个frag fm="+fm);
			fm.dimiss();
			return true;
		}
		return false;
	}
	
	protected BaseFragment getTopFragment(){
		if(fragments.size()>0){
			return fragments.get(fragments.size()-1);
		}
		return null;
	}
	
	/**重置fragment，当找到当前最顶层的fragment与要启动的fragment相同时，替换其中的数据，否则显示新fragment
	 * @param newFragment  要显示的fragment
	 * @param order  要显示的订单
	 * @param containerViewId  显示fragment的容器id
	 */
	protected void resetFragment(BaseFragment newFragment,String order,int containerViewId) {
		BaseFragment tf=getTopFragment();  //当前最顶部的fragment
		if(tf==null){  //当前fragment集合为空，则show一个新的fragm
			newFragment.showWithoutAnimations(this, containerViewId);
			newFragment.setOrder(order);
		}else{
			// Matching is by class name, so a different instance of the same class counts as a
			// match; newFragment is then never shown, and only tf receives the order.
			if(tf.getClass().getName().equals(newFragment.getClass().getName())){//当前顶部的与要显示的fragm框架相同
				tf.setOrder(order);
				clearFragmentIfNotThis(tf, false, containerViewId);
			}else{  //要显示的fragm框架不同
				newFragment.setOrder(order);
				clearFragmentIfNotThis(newFragment, true, containerViewId);
			}
		}
	}
	
	/**通知所有fragm改变order
	 * @param order
	 */
	protected void notifyOrderChange(String order, boolean isInitAccount){
		try{
			// Walks from top to bottom, and an exception from one fragment skips every fragment
			// below it.
			for (int i = (fragments.size() - 1); i >= 0 ; i--) {
				fragments.get(i).notifyOrderChange(order, isInitAccount);
			}
		}catch (Exception e){
			Logger.e("notifyOrderChange",e.toString());
		}

	}
	
	private void clearFragmentIfNotThis(BaseFragment fragment,boolean isNew,int containerViewId){
		List<BaseFragment> dimissList=new ArrayList<BaseFragment>();
		for (int i = (fragments.size() - 1); i >= 0; i--) {
			// Identity comparison: with three entries where the middle one is fragment, the other
			// two are collected, top first.
			if(fragments.get(i)!=fragment){
				dimissList.add(fragments.get(i));
			}
		}
		fragment.showThisAndDimissOther(this, dimissList, containerViewId, isNew);
		dimissList.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MaiCheApplication.mApp.isTop=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MaiCheApplication.mApp.isTop=false;
	}
	
	/**Activity退出动作
	 * 当fragment集合中的fragment还有>1时，则不退出，调用最后一个fragment的dimiss方法
	 * 当fragment为1或0时，则直接退出
	 */
	@Override
	public void onBackPressed() {
		
		if(removeTopFragment()){
			System.out.println("@@ 退出了一个fragm，所以现在return");
		}else{
			System.out.println("@@ 没有可退出的了，所以onBack");
			super.onBackPressed();
		}
		
	}
	
	/**清空集合中的所有fragment，只有最顶部的带动画
	 */
	public void clearFragment(){
		for (int i = (fragments.size() - 1); i >= 0; i--) {
			// Only the top fragment is dismissed with animation.
			if(i==fragments.size()-1){
				fragments.get(i).dimiss();
			}else{
				fragments.get(i).dimissWithoutAnimations();
			}
		}
	}

	/**订阅者任何子类只要实现SubscribeFinishEvent，都可以实现finish,订阅者可以任何地方发布finish事件，实现finish
	 * @param s   随意可填
     */
	@Subscriber(tag = "finish")
	public void finishSelfBySubscribe(String s){
		// Any "finish" event reaches every subscribed instance, but only SubscribeFinishEvent
		// implementers close, and the payload is ignored.
		if(this instanceof SubscribeFinishEvent){
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		fragments.clear();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 with data reruns HttpCache's held requests with Res_SCode; anything else
		// stops them all.
		if(requestCode==9527){
			if(resultCode==0 && data!=null){
				String sCode=data.getStringExtra("Res_SCode");
				HttpCache.runAllByVerifi(this,sCode);
			}else{
				HttpCache.stopAllByVerifi();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}

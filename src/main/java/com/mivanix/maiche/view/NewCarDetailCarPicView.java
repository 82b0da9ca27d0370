/*
 * Shows a swipeable strip of car photos with the car name and an "n/total" page counter, and turns
 * an over-swipe past the last photo into a jump to the full picture list. setData builds parallel
 * small and big URL arrays from TopImgBean items, hands them to a new CarPicAdapter on the
 * ViewPager, and replaces the pager's page listeners with one that tracks the drag. onPageScrolled
 * sets canJump and flips the adapter's arrow as the drag beyond the last photo crosses 35% of a
 * page. onPageScrollStateChanged acts on release: it logs and calls goToCarPicList when canJump is
 * set, then snaps back to the last photo.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarPicActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.adapter.CarPicAdapter;
import com.mivanix.maiche.bean.TopImgBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

public class NewCarDetailCarPicView extends RelativeLayout{

	/**
	 * Context given to the constructor; goToCarPicList casts it to Activity, so the view needs an
	 * Activity context whenever the jump can fire.
	 */
	private Context mcontext;
	private ViewPager vp_newCarDetail_carPic;
	private TextView tv_newCar_name;
	private CarPicAdapter carPicAdapter;
	
	private RelativeLayout layout_top_gradient;
	
	int currPosition=0;
	private TextView tv_newCar_picCount;
	
	/**
	 * Index of the last selected page, written by onPageSelected and read on release to tell
	 * whether the gesture started on the last image.
	 */
	int currentItem;
	/**
	 * Set while the drag past the last image is over 35% of a page, and cleared below that; on
	 * release it decides whether the picture list opens.
	 */
	boolean canJump = false;
	/**
	 * False while onPageScrolled reports the last image as the current position, that is, while
	 * the user drags beyond it; any other position sets it back to true.
	 */
	boolean canLeft = true;
	
	/**
	 * These two flags alternate so the arrow flips forward (0 to 180) and back (180 to 360) at
	 * most once per crossing of the 35% mark; each animation's end arms the other, so no flip can
	 * start while the opposite one is running.
	 */
	boolean isObjAnmatitor = true;
	boolean isObjAnmatitor2 = false;
	int touchCount;
	
	public NewCarDetailCarPicView(Context context) {
		super(context);
		this.mcontext = context;
		initView();
	}

	public NewCarDetailCarPicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mcontext = context;
		initView();
	}

	public NewCarDetailCarPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		initView();
	}
	
	private void initView(){
		// The layout is inflated without a parent, then added with -1,-1 (MATCH_PARENT both ways);
		// the view fields are never assigned in this class and are read only after autowireView
		// has run over the inflated layout.
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.view_newcardetail_car_pic, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view,this);
		addView(view,new ViewGroup.LayoutParams(-1,-1));
	}

	public ViewPager getViewPager(){
		return vp_newCarDetail_carPic;
	}
	
	public TextView getCarNameView(){
		return tv_newCar_name;
	}
	
	public void setData(List<TopImgBean> topImgList,final String carid,final String carName,final String sourceTag,final boolean hasDealer){
		String[] urlsSmallPic ;
		String[] urlsBigPic ;
		// Null and empty lists are handled alike: only the name is set and the counter hidden, and
		// the adapter and page listener from an earlier call stay in place.
		if(topImgList==null){
			if(!TextUtils.isEmpty(carName)){
				tv_newCar_name.setText(carName);
			}
			tv_newCar_picCount.setVisibility(View.GONE);
		}else{
			if(topImgList.size()==0){
				if(!TextUtils.isEmpty(carName)){
					tv_newCar_name.setText(carName);
				}
				tv_newCar_picCount.setVisibility(View.GONE);
			}else{
				// Parallel arrays: index i of the small and big URL arrays come from the same
				// TopImgBean.
				urlsSmallPic = new String[topImgList.size()];
				urlsBigPic = new String[topImgList.size()];
				for (int i=0;i<topImgList.size();i++){
					urlsSmallPic[i] = topImgList.get(i).getSmallPic();
					urlsBigPic[i] = topImgList.get(i).getBigPic();
				}
				
				if(!TextUtils.isEmpty(carName)){
					tv_newCar_name.setText(carName);
				}

				if(urlsSmallPic.length==0){
					tv_newCar_picCount.setVisibility(View.GONE);
				}else{
					// The counter shows only for two or more images and starts at "1/n", e.g.
					// "1/5" for five.
					if(urlsSmallPic.length==1){
						tv_newCar_picCount.setVisibility(View.GONE);
					}else{
						tv_newCar_picCount.setVisibility(View.VISIBLE);
						tv_newCar_picCount.setText("1/" + urlsSmallPic.length);
					}
				}
				
				
				carPicAdapter = new CarPicAdapter(mcontext);
				carPicAdapter.setData(urlsSmallPic,urlsBigPic,carid,carName,sourceTag,hasDealer);
				vp_newCarDetail_carPic.setAdapter(carPicAdapter);
				
				// Clearing first keeps repeated setData calls from stacking listeners, but it also
				// drops any listener a caller attached through getViewPager.
				vp_newCarDetail_carPic.clearOnPageChangeListeners();
				vp_newCarDetail_carPic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						if(position==urlsSmallPic.length-1){
							// Example: an offset of 0.5 sets canJump and flips the arrow to 180;
							// dragging back to 0.2 clears canJump and, once the first flip has
							// ended, turns the arrow on to 360, which looks the same as its start.
							if(positionOffset>0.35){
								canJump =true;
								
								if(carPicAdapter.arrowImage != null && carPicAdapter.slideText != null
										&& isObjAnmatitor){
									isObjAnmatitor = false;
									ObjectAnimator animObject = ObjectAnimator.ofFloat(carPicAdapter.arrowImage, "rotation", 0f,180f);
									animObject.addListener(new AnimatorListenerAdapter() {
										
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											isObjAnmatitor2 = true;
										}
									});
									animObject.setDuration(500).start();


								}
							}else if(positionOffset<=0.35&&positionOffset>0){
								canJump =false;
								
								if(carPicAdapter.arrowImage != null && carPicAdapter.slideText != null
										&& isObjAnmatitor2){
									isObjAnmatitor2 = false;
									ObjectAnimator animObject2 = ObjectAnimator.ofFloat(carPicAdapter.arrowImage, "rotation", 180f,360f);
									animObject2.addListener(new AnimatorListenerAdapter() {
										
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											isObjAnmatitor = true;
										}
									});
									animObject2.setDuration(500).start();
								}
							}
							canLeft = false;
						}else{
							canLeft = true;
						}
					}
					
					@Override
					public void onPageSelected(int position) {
						currentItem = position;
						// The bound keeps the counter unchanged for a page index at or past the
						// image count; selecting index 2 of 5 images shows "3/5".
						if(position<urlsSmallPic.length){	
							tv_newCar_picCount.setText(currentItem+1+"/" + urlsSmallPic.length);
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						if(currentItem==urlsSmallPic.length-1){
							if(!canLeft){
								// State 2 is ViewPager.SCROLL_STATE_SETTLING: the finger has
								// lifted after a drag that started on the last image and moved
								// past it.
								if(state==2){
									if(canJump){
										//统计在某车型的图片详细页左滑跳转到车型版本的次数
	                                    StatisticalCollection.onEventEx(mcontext
	                                            , "ModelPictures-click-sku", null, CalnenixDC.WTEventType.Click, NewCarDetailActivity.class.getName());

										goToCarPicList(carid,carName,sourceTag,hasDealer);
									}
						            // With or without the jump, the pager is sent back to the last
						            // image; posting delays the page change until this callback
						            // has returned.
						            new Handler().post(new Runnable() {
						                @Override
						                public void run() {
						                	vp_newCarDetail_carPic.setCurrentItem(urlsSmallPic.length-1);
						                }
						            });
								}
							}
						}
					}
				});
				
			}
		}
	}
	

    /**
     * Opens CarPicActivity with the car id, name, source tag and dealer flag as extras, then sets
     * the slide transition; the cast throws ClassCastException if mcontext is not an Activity.
     */
    public void goToCarPicList(String carId,String carShowName,String sourceTag,boolean hasDealer){
        Intent intent = new Intent();
        intent.setClass(mcontext, CarPicActivity.class);
        intent.putExtra("carId", carId);
        intent.putExtra("carShowName", carShowName);
        intent.putExtra("sourceTag", sourceTag);
        intent.putExtra("hasDealer",hasDealer );
        mcontext.startActivity(intent);
        ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_in_left);
    }
}

/*
 * Shows a swipeable full-screen gallery of car photos. The URL array, start index and series name
 * come from the launching intent. PicAdapter inflates one zoomable image page per URL, replacing
 * "{0}" with "7" before loading it, and tapping a page closes the activity with a zoom exit
 * animation. PicPageChangeListener keeps currentIndex and the "n/total" label in step with the
 * visible page. doShare reads currentIndex, so the share button always shares the photo on screen.
 */
package com.mivanix.maiche.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.activity.BaseCommonActivity;
import com.mivanix.eputils.views.ViewPagerFixed;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnPhotoTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnViewTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.PhotoDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.umeng.socialize.UMShareAPI;

/**
 * 车实拍详细页面
 * 
 */
public class CarPicDetailActivity extends BaseCommonActivity {
	/**
	 * 连接地址
	 */
	
	private String[] urls;
	/**
	 * 车系显示名
	 */
	private String carShowName;

	/**
	 * 当前位置
	 */
	private int currentIndex;

	private ImageView noPicTip;
	PicPageChangeListener picPageChangeListener;
	PicAdapter adapter;
	
	/**
	 * 滑动控件
	 */
	private ViewPagerFixed vp_picList;
	
	/**
	 * 显示页数
	 */
	private TextView txt_picIndex;

	/**
	 * 分享按钮
	 */
	Button btn_share;

	/**
	 * startX and startY hold the coordinates of the most recent ACTION_DOWN seen by
	 * dispatchTouchEvent.
	 */
	float startX, startY, endX, endY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpic_detail);
		// The index defaults to 0 when the extra is absent; urls may be null, and the count, label
		// and adapter all treat null as zero pictures.
		currentIndex = getIntent().getIntExtra("index", 0);
		urls = getIntent().getStringArrayExtra("urls");
		carShowName = getIntent().getStringExtra("carShowName");	
		mShareAPI = UMShareAPI.get(this);
		initViews();
	}

	private void initViews() {
		vp_picList = (ViewPagerFixed) findViewById(R.id.vp_picList);
		// Keeps one page on each side of the current page alive, so a swipe to a neighbour shows
		// an image that is already loaded.
		vp_picList.setOffscreenPageLimit(1);

		txt_picIndex = (TextView) findViewById(R.id.txt_picIndex);
		noPicTip = (ImageView) findViewById(R.id.noPicTip);

		btn_share = (Button) findViewById(R.id.btn_share);

		adapter = new PicAdapter(urls, this);
		
		// The listener only needs the total for the label, so it gets 0 when there are no URLs.
		picPageChangeListener = new PicPageChangeListener(urls == null ? 0 : urls.length);
		vp_picList.addOnPageChangeListener(picPageChangeListener);
		vp_picList.setAdapter(adapter);
		// The label starts as "1/N" whatever the start index is; the jump below corrects it
		// through onPageSelected, e.g. index 3 of 10 becomes "4/10".
		txt_picIndex.setText("1/" + (urls == null ? 0 : urls.length));
		if (urls == null || urls.length == 0) {
			txt_picIndex.setVisibility(View.GONE);
		}
		// The listener is registered before this call, so moving away from page 0 fires
		// onPageSelected and sets both currentIndex and the label.
		vp_picList.setCurrentItem(currentIndex, true);

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doShare();
			}
		});
	}
	
	

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including the photo and view taps, so all exits use the
		// zoom-out animation.
		overridePendingTransition(R.anim.none, R.anim.zoom_exit);
	}

	/**
	 * 分享操作
	 */
	private void doShare() {
		String title = "";
		String carName = "";
		String shareStr = "";

		carName = carShowName;
		title = "我正在示例平台购买" + carName + "，小伙伴们一起来买车吧~";
		shareStr = title;

		// Expects urls to hold an entry at currentIndex, which the page listener keeps equal to
		// the visible page.
		String picUrl = urls[currentIndex].replace("{0}", "7");

		String url = Tool.getString(R.string.share_wx_tourl);
		
		Intent intent = new Intent(CarPicDetailActivity.this, ShareActivity.class);
		intent.putExtra("Content", shareStr);
		intent.putExtra("IconURL", picUrl);
		intent.putExtra("LinkURL", url);
		intent.putExtra("IsImageShare", 1);
		startActivity(intent);
	}

	private final int shareType_WX = 0;

	private final int shareType_Circle = 1;

	private final int shareType_Sina = 2;

	private final int shareType_Tencent = 3;

	private final int shareType_QQ = 4;

	private UMShareAPI mShareAPI=null;

	@Override
	protected void onResume() {
		super.onResume();
		StatisticalCollection.onActivityStart(this, this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this, this.getClass().getName());
	}

	/**
	 * 记录按下位置，事件始终视为已处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The event is passed on first so the pager and the zoom views still receive every gesture
		// before the down position is recorded.
		super.dispatchTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void setPageInfo() {

	}

	/**
	 * 页面滑动监听
	 * 
	 */
	class PicPageChangeListener implements ViewPager.OnPageChangeListener {
		private int totalCount;

		public PicPageChangeListener(int totalCount){
			this.totalCount = totalCount;
		}

		public void setTotleCount(int totalCount){
			this.totalCount = totalCount;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			currentIndex = index;
			// Pages are 0-based but the label is 1-based: selecting index 2 of 5 shows "3/5".
			int paraIndex = index+1;
			String str = paraIndex + "/" + totalCount;
			txt_picIndex.setText(str);

		}
	}

	/**
	 * 页面控件加载方法
	 * 
	 */
	class PicAdapter extends PagerAdapter {
		private String[] urls;

		private Activity context;
		private LayoutInflater layoutInflater;

		public PicAdapter(String[] urls, Activity context) {
			this.urls = urls;
			this.context = context;
			this.layoutInflater = context.getLayoutInflater();
		}

		public void setData(String[] urls) {
			this.urls = urls;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so a page matches only its
			// own view.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public Object instantiateItem(View container, int position) {
			View itemView;
			final PhotoDraweeView imgView;
			// The view is inflated without a parent and then added to the container by hand;
			// destroyItem removes the same view.
			itemView = this.layoutInflater.inflate(R.layout.it_image, null);
			imgView = (PhotoDraweeView) itemView.findViewById(R.id.img_pic);
			imgView.getHierarchy().setActualImageScaleType(
					ScalingUtils.ScaleType.FIT_CENTER);
			itemView.setTag(urls[position]);
			((ViewPager) container).addView(itemView);
			
			// Both the photo tap and the view tap close the gallery, so a tap on the image or on
			// the space around it exits.
			imgView.setOnPhotoTapListener(new OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			
			// Long presses are consumed and do nothing.
			imgView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
				
			imgView.setOnViewTapListener(new OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();					
				}
			});
			
			// The placeholder is replaced before both the empty check and the parse; an empty
			// result leaves the page without an image.
			if (!TextUtils.isEmpty(urls[position].replace("{0}", "7"))) {
				imgView.setPhotoUri(Uri.parse(urls[position].replace("{0}", "7")));
			}	
			
			return itemView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved, and restoreState ignores anything it
			// is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}


}

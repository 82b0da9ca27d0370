/*
 * Lays out shortcut tools across ViewPager pages, five per page, each page rendered as a grid. A
 * tap records an analytics event, then opens the tool's link. If the tool needs login and the user
 * is not logged in, it opens LoginActivity instead, passing the tapped view's hash code as a tag.
 * The constructor registers the adapter with EventBus. After login, onLoginEvent receives that tag
 * and replays the click on the matching view kept in set.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.bean.CarShortCutMenuBean;
import com.mivanix.maiche.fragment.ChooseCarFragment;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class TopToolsViewAdapter extends PagerAdapter {

	private List<CarShortCutMenuBean> mtoolItems;

	private Context mcontext;

	private LayoutInflater layoutInflater;

	/**
	 * Every tool view tapped so far, kept so a login callback can find one by its hash code. It
	 * grows with each distinct view tapped.
	 */
	private Set<View> set = new HashSet<>();

	public TopToolsViewAdapter(Context context, List<CarShortCutMenuBean> toolItems) {
		layoutInflater = LayoutInflater.from(context);
		mcontext = context;
		mtoolItems = toolItems;
		// Registration happens here, and nothing in this class unregisters it.
		EventBus.getDefault().register(this);
	}

	public void setData(List<CarShortCutMenuBean> toolItems) {
		mtoolItems = toolItems;
		notifyDataSetChanged();
	}

	/**
	 * 得到页数，每页5个功能控件
	 */
	@Override
	public int getCount() {
		// Pages are the item count divided by five, rounded up. For example, 12 items make 12/5 =
		// 2 plus one for the remainder, so 3 pages. 10 items make 2 pages, 3 items make 1 page,
		// and a null or empty list makes 0.
		return ((mtoolItems == null || mtoolItems.size() == 0) ? 0
				: mtoolItems.size() <= 5 ? 1 : (mtoolItems.size() % 5 == 0) ? mtoolItems.size() / 5 : mtoolItems.size() / 5 + 1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		View itemView = layoutInflater.inflate(R.layout.item_choosecar_tools, null);
		NoScrollGridView gv_item = (NoScrollGridView) itemView.findViewById(R.id.gv_item);
		List<CarShortCutMenuBean> currentShowdata = new ArrayList<CarShortCutMenuBean>();
		// Picks the items whose index divided by five equals the page, so page 1 shows items 5 to
		// 9. The whole list is scanned for every page.
		for (int i = 0; i < mtoolItems.size(); i++) {
			if (i / 5 == pos) {
				currentShowdata.add(mtoolItems.get(i));
			}
		}
		if (currentShowdata != null && currentShowdata.size() > 0) {
			CommonAdapter<CarShortCutMenuBean> commonAdapter = new CommonAdapter<CarShortCutMenuBean>(mcontext, currentShowdata,
					R.layout.item_choosecar_tool) {
				@Override
				public void convert(CommonViewHolder holder, final CarShortCutMenuBean chooseCarToolItemBean, int position) {
					SimpleDraweeView img_tool_item = holder.getView(R.id.img_tool_item);
					BitmapHelp.display(img_tool_item, chooseCarToolItemBean.getImageUrl());
					holder.setText(R.id.tv_tool_item_name, chooseCarToolItemBean.getTitle());
					// White is used when the font color is missing or is text that
					// Color.parseColor rejects.
					int color = Color.WHITE;
					try {
						color = Color.parseColor(chooseCarToolItemBean.getFontColor());
					} catch (Exception e) {

					}
					holder.setTextColor(R.id.tv_tool_item_name, color);
					holder.setOnClickListener(R.id.layout_tool_item, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view is remembered before the login check, so onLoginEvent can
							// find it later.
							set.add(v);
							Map<String, String> map = new HashMap<String, String>();
							map.put("module", chooseCarToolItemBean.getTitle());
							StatisticalCollection
									.onEventEx(mcontext, "function_click", map, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());
							// A needLogin of "0" opens the link directly and "1" goes through the
							// login check. Any other value, or an empty link, does nothing after
							// the event is logged.
							if (!TextUtils.isEmpty(chooseCarToolItemBean.getNeedLogin())) {
								if (chooseCarToolItemBean.getNeedLogin().equals("0")) {
									if (!TextUtils.isEmpty(chooseCarToolItemBean.getLinkUrl()))
										doAction(chooseCarToolItemBean.getLinkUrl(), false, "" + v.hashCode());
								}
								if (chooseCarToolItemBean.getNeedLogin().equals("1")) {
									if (!TextUtils.isEmpty(chooseCarToolItemBean.getLinkUrl()))
										doAction(chooseCarToolItemBean.getLinkUrl(), true, "" + v.hashCode());
								}
							}
						}
					});
				}
			};
			gv_item.setAdapter(commonAdapter);
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public void finishUpdate(View arg0) {

	}

	public void doAction(String url, boolean isNeedLogin, String callBackTag) {
		if (isNeedLogin) {
			// Reads the login flag from preferences, which is false when it was never stored.
			boolean isLogin = PreferenceTool.get("isLogin", false);
			if (isLogin) {
				Tool.showActivityByURI(mcontext, url);
			} else {
				Intent intent = new Intent(mcontext, LoginActivity.class);
				// The login screen gets the tag that onLoginEvent later matches against the
				// remembered views.
				intent.putExtra("callBackTag", callBackTag);
				mcontext.startActivity(intent);
			}
		} else {
			Tool.showActivityByURI(mcontext, url);
		}

	}

	@Subscriber(tag = "login_EventTag")
	public void onLoginEvent(String callBackTag) {
		if (!TextUtils.isEmpty(callBackTag)) {
			for (View v : set) {
				if (callBackTag.equals("" + v.hashCode())) {
					// Replays the original tap, which reads the login flag again. If the flag is
					// now set, the link opens.
					v.performClick();
					break;
				}
			}
		}

	}

}

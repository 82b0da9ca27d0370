/*
 * Pages of an emoji grid. Each page inflates a grid, may append the delete key to its emoji list,
 * and hands taps to the InputViewListener. Every page gets a new item adapter over the same datas
 * list. The adapter field follows the page on screen through setPrimaryItem, so setDatas and tap
 * handling act on that page's item adapter. The page count is fixed by the count given to the
 * constructor.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.listener.InputViewListener;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class InputAreaEmojiAdapter extends PagerAdapter implements IconPagerAdapter {

    private ArrayMap<String, String> mapDelButton;
    private List<ArrayMap<String, String>>datas;

    private Context       context;
    private int           count;
    private InputAreaEmojiItemAdapter adapter;
    private InputViewListener inputViewListener;
	/**
	 * Holds the grid of the page built most recently, which is not always the page on screen.
	 */
	private GridView gvEmoji;

    public InputAreaEmojiAdapter(Context context) {
        this.context = context;
    }

    /**
     * datas may be null, in which case instantiateItem adds no delete key.
     */
    public InputAreaEmojiAdapter(Context context, ArrayMap<String, String> mapDelButton, int count, List<ArrayMap<String, String>> datas, InputViewListener inputViewListener) {
        this.context = context;
        this.mapDelButton = mapDelButton;
        this.count = count;
        this.datas = datas;
        this.inputViewListener = inputViewListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_input_area_emoji, null);
        gvEmoji = (NoScrollGridView) view.findViewById(R.id.gv_item_input_area_emoji);
        // Turns off splitting of multi-touch events among grid cells, on API levels above 11.
        if (Build.VERSION.SDK_INT > 11) {
            gvEmoji.setMotionEventSplittingEnabled(false);
        }
        gvEmoji.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A zero colour hint and a transparent selector leave no highlight when a cell is pressed.
        gvEmoji.setCacheColorHint(0);
        gvEmoji.setSelector(new ColorDrawable(0));
        gvEmoji.setVerticalScrollBarEnabled(false);
        // Only lists shorter than 21 get the delete key here: a list of 20 emoji becomes 21, and
        // later pages leave it at that.
        if(datas != null && datas.size() < 21){
        	datas.add(mapDelButton);
        } 
        adapter = new InputAreaEmojiItemAdapter(context, datas);
        gvEmoji.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter field is read when the tap happens, not when the page is built.
                inputViewListener.onSelectEmoji(adapter.getItem(position));
            }

        });
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The page on screen: its grid gets the data of setDatas and answers taps.
        adapter = (InputAreaEmojiItemAdapter) ((GridView) ((View) object).findViewById(R.id.gv_item_input_area_emoji)).getAdapter();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.selector_indicator;
    }

    @Override
    public int getIconCount() {
        // One indicator icon per page.
        return getCount();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public GridView getGvEmoji() {
		return gvEmoji;
	}

	public void setDatas(List<ArrayMap<String,String>> datas){
        // The delete key is always appended to the list passed in. The data reaches the grid of the
        // page on screen (see setPrimaryItem) only if a page has already been built.
        datas.add(mapDelButton);
        if (adapter != null) {
            adapter.setDatas(datas);
            adapter.notifyDataSetChanged();
        }
    }
 }

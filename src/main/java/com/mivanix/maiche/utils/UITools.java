/*
 * Small view helpers that build and highlight the page dots of an indicator row, enable a whole
 * view tree, and estimate a GridView's height from its rows.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.mivanix.maiche.R;

public class UITools {

    /**重置焦点指示器*/
    public static void resetDot(Context context, int pageSize, LinearLayout layout_Dot){
        // Rebuilds the row with pageSize empty ImageViews spaced by the indicator padding; they
        // show no image until changeDotFocus sets one. A pageSize of 0 leaves the row empty.
        layout_Dot.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int padding = (int) context.getResources().getDimension(R.dimen.leadview_indicator_pading);
            imageView.setPadding(padding, 0, padding, 0);
            layout_Dot.addView(imageView);
        }
    }

    /**改变dot张焦点图片*/
    public static void changeDotFocus(int selecedIndex, LinearLayout layout_Dot){
        // Every child must be an ImageView. The dot at selecedIndex gets the focused image and
        // every other dot the gray one, so an index out of range leaves all dots gray.
        int pageSize = layout_Dot.getChildCount();
        for (int i = 0; i < pageSize; i++) {
            ImageView imageView = (ImageView) layout_Dot.getChildAt(i);
            if (i == selecedIndex) {//改变焦点图片
                imageView.setImageResource(R.drawable.more);
            } else {
                imageView.setImageResource(R.drawable.more_gray);
            }
        }
    }

    /**设置可以点击*/
    public static void setEnabledAll(View v, boolean enabled){
        // Sets enabled and focusable on the view and then, recursively, on every descendant.
        v.setEnabled(enabled);
        v.setFocusable(enabled);
        if(v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) v;
            for(int i = 0; i < vg.getChildCount();i++){
                setEnabledAll(vg.getChildAt(i),enabled);
            }
        }
    }

    public static int getGridViewHeight(GridView listView, int itemCount) { //高度自适应
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        // A column count below 1 is treated as 1, so the loop always advances.
        int num_columns = Math.max(1, listView.getNumColumns());//每行显示个数
        // Measures only the first item of each row and adds up those heights: 7 items in 3 columns
        // measures items 0, 3 and 6. Spacing and padding are not added.
        for (int i = 0; i < itemCount; i += num_columns) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each item reports its natural
            // height.
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight +=  listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        return totalHeight;
    }
}

/*
 * Fills a grid with the comparison's group names, building each cell in code as a centred TextView
 * rather than inflating a layout. The name that equals the group given to the constructor is
 * coloured blue, and every other name is dark grey. Tapping a cell passes its name to the
 * comparison view's locate method. The current group has no setter, so the highlight moves only
 * when a new adapter is built with a different name.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.view.CarParamPkView;

import java.util.List;

/**
 * Group names of the parameter comparison, shown in the classify window. The group of the first
 * visible row is highlighted; tapping a name scrolls the comparison to that group.
 */
public class CarParamPkClassifyAdapter extends BaseAdapter {

    private Context context;
    private CarParamPkView pkView;
    private List<String> list;
    /**
     * Compared with each name through TextUtils.equals, so a null value highlights no cell unless
     * the list also holds a null entry.
     */
    private String mCurrentGroupName;

    public CarParamPkClassifyAdapter(Context context, CarParamPkView pkView, List<String> list, String mCurrentGroupName) {
        this.context = context;
        this.pkView = pkView;
        this.list = list;
        this.mCurrentGroupName = mCurrentGroupName;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int p) {
        return list.get(p);
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        // Cells are built only when the grid offers no recycled view. A recycled cell keeps its
        // size, padding and layout params, so only its text, colour and listener are reset below.
        if (convertView == null) {
            TextView textView = new TextView(context);
            // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the default
            // sp unit would scale the size a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_28px));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 10, 0, 10);
            textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
            convertView = textView;
        }
        // Captured by the click listener below. A new listener is set on every bind, so a recycled
        // cell always locates the name it currently shows.
        final String txt = list.get(p);
        ((TextView) convertView).setText(txt);
        if (TextUtils.equals(mCurrentGroupName, txt)) {
            ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.blue_2350ac));
        } else {
            ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.black_343434));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pkView.locate(txt);
            }
        });
        return convertView;
    }
}

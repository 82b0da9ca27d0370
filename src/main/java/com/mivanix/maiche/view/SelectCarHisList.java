/*
 * Fills a container with one ItemSelectCarHis row for each car series returned by
 * CarBasicImpl.getSelectCarHisList, and passes row clicks to the caller's OnItemClick. InitData
 * must be called to build the rows, and it reports whether any were added. getSelectCarHis_H then
 * gives the value returned by the last row's setWith.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.impl.CarBasicImpl;

import java.util.List;

public class SelectCarHisList extends RelativeLayout {
    private LinearLayout mCondition_container;//主要容器
    private RelativeLayout mMain_container;//主要容器

    private LayoutInflater mInflater;
    private Context mContext;

    private final int H_PADDING_PX = 80;// 上下间距
    private final int W_PADDING_PX = 40;// 左右间距
    private List<CarSeriesBean> mNotSafeHotBeanList;
    private CarBasicImpl carBasicImpl;
    private int selectCarHis_H=0;

    public SelectCarHisList(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_selectcarhislist, this);
        initUi();
    }

    public SelectCarHisList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_selectcarhislist, this);
        initUi();
    }

    public void initUi() {
        mCondition_container = (LinearLayout) findViewById(R.id.mCondition_container);
        mMain_container = (RelativeLayout) findViewById(R.id.main_container);
    }

    public boolean InitData(OnItemClick onItemClick) {
        boolean isshow = false;
        mOnItemClick = onItemClick;
        // Rows from an earlier call are cleared first, so calling again does not duplicate them.
        // The CarBasicImpl instance is fetched only once.
        mCondition_container.removeAllViews();
        if(carBasicImpl==null){
            carBasicImpl= CarBasicImpl.getInstance(mContext);
        }
        mNotSafeHotBeanList = carBasicImpl.getSelectCarHisList();
        if (mNotSafeHotBeanList == null || mNotSafeHotBeanList.size() == 0) {
            ;
        } else {
            int ScreenWidth = DeviceUtil.getScreenWidth(mContext);
            // W_PADDING_PX is passed to dip2px, so it counts as dp here. Example: a 1080 px screen
            // at density 3 gives 65 dp = 195 px, and (1080 - 195) * 2 / 7 = 252 with integer
            // division.
            int item_w = (ScreenWidth
                    - DeviceUtil.dip2px(mContext, W_PADDING_PX + 25) )*2/7;
                for (int i = 0; i < mNotSafeHotBeanList.size(); i++) {
                    ItemSelectCarHis item = new ItemSelectCarHis(mContext);
                    item.SetData(mNotSafeHotBeanList.get(i), listener);
                    // Each row overwrites the value, so the last row's result wins. With an empty
                    // list it keeps its earlier value.
                    selectCarHis_H=item.setWith(item_w);
                    mCondition_container.addView(item);
                }
            isshow = true;
        }

        return isshow;
    }

    private OnItemClick mOnItemClick;

    public interface OnItemClick {
        public void OnClick(CarSeriesBean bean);
    }

    /**
     * One listener instance serves every row and reads mOnItemClick when a click happens, so a
     * later InitData with a new callback also redirects clicks on rows already built.
     */
    private ItemSelectCarHis.OnSelectDataListener listener = new ItemSelectCarHis.OnSelectDataListener() {
        @Override
        public void OnClick(CarSeriesBean bean) {
            if (mOnItemClick != null)
                mOnItemClick.OnClick(bean);
        }
    };

    public int getSelectCarHis_H(){
        return selectCarHis_H;
    }

}

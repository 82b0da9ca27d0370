/*
 * Shows direct-sale car listings, each with a name, a logo, the direct-sale price with its label
 * and a struck-through guide price. setList swaps in a new list, turning null into an empty one,
 * and refreshes. Because of that, getCount and getItem read the list without null checks.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DirectSellingResultBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DirectSellingListAdapter extends BaseAdapter {

  //数据集合
  private List<DirectSellingResultBean> directSellingResultBeans;

  //上下文对象
  private Context mContext;

  //布局
  private final LayoutInflater mInflater;


  /**
   * 构造函数
   *
   * @param ctx 上下文
   */
  public DirectSellingListAdapter(Context ctx) {
    this.mContext = ctx;
    mInflater = LayoutInflater.from(ctx);
    directSellingResultBeans = new ArrayList<DirectSellingResultBean>();
  }

  public void setList(List<DirectSellingResultBean> list){
    this.directSellingResultBeans = list;
    if(directSellingResultBeans == null){
      directSellingResultBeans = new ArrayList<DirectSellingResultBean>();
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return directSellingResultBeans.size();
  }

  @Override
  public Object getItem(int position) {
    return directSellingResultBeans.get(position);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    DirectSellingResultBeansItemHolder bItemHolder;
    if (view == null) {
      view = mInflater.inflate(R.layout.item_directselling, null);
      bItemHolder = new DirectSellingResultBeansItemHolder();
      bItemHolder.img_brandLogo = (SimpleDraweeView) view .findViewById(R.id.img_brandLogo);
      bItemHolder.txt_brandName = (TextView) view .findViewById(R.id.txt_brandName);
      bItemHolder.carPriceTv = (TextView) view .findViewById(R.id.carPriceTv);
      bItemHolder.oldPrice = (TextView) view.findViewById(R.id.oldPrice);
      // setFlags replaces all paint flags, so anti-aliasing is set again along with
      // strike-through. This happens only at inflation, and recycled views keep both flags.
      bItemHolder.oldPrice.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG );
      bItemHolder.tip1 = (TextView)view.findViewById(R.id.tip1);
      view.setTag(bItemHolder);
    } else {
      bItemHolder = (DirectSellingResultBeansItemHolder) view.getTag();
    }

    //获取数据
    DirectSellingResultBean bean = directSellingResultBeans.get(position);
    bItemHolder.txt_brandName.setText(bean.getShowName());//显示名称


    // 设置参考价
    if (bean.getReferPrice() != null && !bean.getReferPrice().equals("")){
      bItemHolder.tip1.setVisibility(View.VISIBLE);
      bItemHolder.carPriceTv.setVisibility(View.VISIBLE);
      bItemHolder.carPriceTv.setText(bean.getReferPrice()+"万起");
    }else {
      bItemHolder.tip1.setVisibility(View.GONE);
      bItemHolder.carPriceTv.setVisibility(View.GONE);
    }


    // For "22.5" the text reads "指导价 22.5万起", and a null or empty price hides it. Both branches
    // set visibility so recycled rows are reset.
    if (bean.getPrice() != null && !bean.getPrice().equals("")){
      bItemHolder.oldPrice.setVisibility(View.VISIBLE);
      bItemHolder.oldPrice.setText("指导价 "+ bean.getPrice() +"万起");
    }else {
      bItemHolder.oldPrice.setVisibility(View.GONE);
    }


    // The logo is loaded for every row with no empty check, unlike the two price fields.
    BitmapHelp.display(bItemHolder.img_brandLogo, bean.getImageUrl());//图片

    return view;
  }

  private class DirectSellingResultBeansItemHolder {
    private SimpleDraweeView img_brandLogo;
    private TextView txt_brandName;
    private TextView oldPrice;
    private TextView carPriceTv;
    private TextView tip1;
  }

}

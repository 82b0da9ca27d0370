/*
 * Shows one dealer quotation card. It inflates view_4s_judgment_item into this LinearLayout, and
 * initUI fills some lines with fixed HTML-styled text before setViewItemQuotation4S copies a
 * QuotationDealerBean's fields into the views. All three constructors run the same
 * inflate-then-initUI sequence, so the lookups always have children to find. Later bean data
 * overwrites descript1 and descript2 but leaves tx_price as initUI set it. At most two entries of
 * the bean's comment list are shown, and a null bean leaves the card unchanged.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.ViewUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CommonListBean;
import com.mivanix.maiche.bean.QuotationDealerBean;

public class ViewItemQuotation4S extends LinearLayout {

	private Context m_context;
	
	private TextView tx_price;
	private TextView descript1;
	private TextView descript2;
	private TextView descript3;
	private TextView DealerFullName;
	private TextView ReportDuration;
	private TextView ReportCount;
	private TextView ReportPercent;
	private TextView ReputationScore;
	private TextView user_name_0;
	private TextView user_spoken_0;
	private TextView user_name_1;
	private TextView user_spoken_1;
	private RatingBar Rating_ReputationScore;
	private View spoken_line;
	private String Carid;

	
	public ViewItemQuotation4S(Context context) {
		super(context);
		m_context=context;	
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_4s_judgment_item, this);
		initUI();
	}
	
	public ViewItemQuotation4S(Context context, AttributeSet attrs) {
		super(context,attrs);
		m_context=context;	
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_4s_judgment_item, this);
		initUI();
	}
	
	public ViewItemQuotation4S(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		m_context=context;	
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_4s_judgment_item, this);
		initUI();
	}
	
	public void initUI(){
		tx_price=(TextView) findViewById(R.id.tx_price);
		descript1=(TextView) findViewById(R.id.descript1);
		descript2=(TextView) findViewById(R.id.descript2);
		descript3=(TextView) findViewById(R.id.descript3);
		DealerFullName=(TextView) findViewById(R.id.DealerFullName);
		ReportDuration=(TextView) findViewById(R.id.ReportDuration);
		ReportCount=(TextView) findViewById(R.id.ReportCount);
		ReportPercent=(TextView) findViewById(R.id.ReportPercent);
		ReputationScore=(TextView) findViewById(R.id.ReputationScore);
		user_name_0=(TextView) findViewById(R.id.user_name_0);
		user_spoken_0=(TextView) findViewById(R.id.user_spoken_0);
		user_name_1=(TextView) findViewById(R.id.user_name_1);
		user_spoken_1=(TextView) findViewById(R.id.user_spoken_1);
		Rating_ReputationScore=(RatingBar) findViewById(R.id.Rating_ReputationScore);
		spoken_line=findViewById(R.id.spoken_line);

		
		// Each line joins a label span and a value span that have their own font colours.
		// Html.fromHtml turns the font tags into styled text for setText.
		String m_str0="<font color='#8F9BB3'>裸车价：</font>"
				+"<font color='#FF6200'> ¥ **** （现车充足）</font>";
		tx_price.setText(Html.fromHtml(m_str0));
		String m_str1="<font color='#8F9BB3'>补充说明：</font>"
				+"<font color='#000000'> 需在店内******</font>";
		descript1.setText(Html.fromHtml(m_str1));
		String m_str2="<font color='#8F9BB3'>有效时间：</font>"
				+"<font color='#000000'> **年**月**日前到店购车有效</font>";
		descript2.setText(Html.fromHtml(m_str2));
	}
	
	/**
	 * The outer try prints any exception from the getters or the views and then stops. A failure
	 * partway through therefore leaves the earlier views updated and the later ones as they were.
	 */
	public void setViewItemQuotation4S(QuotationDealerBean mBean){
		if(mBean!=null){
			try{
				DealerFullName.setText(mBean.getDealerFullName());
				// The unit is appended by string concatenation, so a duration of 7 is shown as
				// "7天".
				ReportDuration.setText(mBean.getReportDuration()+"天");
				ReportCount.setText(mBean.getReportCount());
				ReportPercent.setText(mBean.getReportPercent());
				ReputationScore.setText(mBean.getReputationScore()+"分");
				String m_str3="<font color='#8F9BB3'>销售顾问：</font>"
					+"<font color='#000000'>"+mBean.getConsultantName()+"  "+mBean.getConsultantPhone()+"</font>";
				descript3.setText(Html.fromHtml(m_str3));
				ViewUtil.resizeRatingBar(Rating_ReputationScore);
				
				String str="";
				str="<font color='#8F9BB3'>补充说明：</font><font color='#000000'> "+mBean.getExplain()+" </font>";
				descript1.setText(Html.fromHtml(str));
				str="<font color='#8F9BB3'>有效时间：</font><font color='#000000'> "+mBean.getEffectiveTime()+" </font>";
				descript2.setText(Html.fromHtml(str));
				float score;
				// The score is parsed in its own try, so a value that cannot be parsed rates 0
				// instead of stopping the rest of the card. For example, "4.5" rates 4.5 and "abc"
				// rates 0.
				try{
					score=Float.valueOf(mBean.getReputationScore());
				}catch(Exception e1){
					e1.printStackTrace();
					score=0;
				}
				Rating_ReputationScore.setRating(score);
				CommonListBean[] commonList_arr=mBean.getCommonList();
				if(commonList_arr==null || commonList_arr.length==0){// no comments: hide the whole comment area
					user_name_0.setVisibility(View.INVISIBLE);
					user_spoken_0.setVisibility(View.INVISIBLE);
					user_name_1.setVisibility(View.INVISIBLE);
					user_spoken_1.setVisibility(View.INVISIBLE);
					spoken_line.setVisibility(View.INVISIBLE);
				}else{
					// With exactly one entry, the first name and text are filled, and the second
					// pair and the divider are hidden.
					if(commonList_arr.length==1){
						user_name_0.setText(commonList_arr[0].getUserName());
						user_spoken_0.setText(commonList_arr[0].getContent());
						user_name_1.setVisibility(View.INVISIBLE);
						user_spoken_1.setVisibility(View.INVISIBLE);
						spoken_line.setVisibility(View.INVISIBLE);
					}else{
						// With two or more entries, both pairs are filled from indexes 0 and 1,
						// and any later entries are not shown.
						user_name_0.setText(commonList_arr[0].getUserName());
						user_spoken_0.setText(commonList_arr[0].getContent());
						user_name_1.setText(commonList_arr[1].getUserName());
						user_spoken_1.setText(commonList_arr[1].getContent());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}

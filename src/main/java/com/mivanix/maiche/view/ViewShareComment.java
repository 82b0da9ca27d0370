/*
 * Shows one shared car-purchase post in a community list as indented comment text cut to fit, up
 * to three thumbnails, a view count and a click that opens the post's link. Each constructor
 * inflates view_share_comments without a parent, then initUI looks up the children, hides the
 * more-comments row and adds the inflated tree as this layout's child. setData is the usual entry
 * point: it passes the bean's text to setComment, its pictures to setLogoList and its read count
 * to the count label, then installs the click handler.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ArticleBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 社区-分享购车的评论view
 */
public class ViewShareComment extends LinearLayout {

    /**
     * Inflated layout tree; initUI searches it for children before adding it to this view.
     */
    private View mthisView;
    private Context m_context;
    private TextView tx_comment_m, tx_comment_last, tx_more, tx_BrowseNum;
    private LinearLayout more_comment_layout, logolist;
    private SimpleDraweeView logo_0, logo_1, logo_2;

    public ViewShareComment(Context context) {
	super(context);
	m_context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// With a null root the inflated layout is not attached, so the layout_ attributes on its root
	// element are not applied; initUI attaches it with addView.
	mthisView = inflater.inflate(R.layout.view_share_comments, null);
	initUI();
    }

    public ViewShareComment(Context context, AttributeSet attrs) {
	super(context, attrs);
	m_context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mthisView = inflater.inflate(R.layout.view_share_comments, null);
	initUI();
    }

    public ViewShareComment(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	m_context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mthisView = inflater.inflate(R.layout.view_share_comments, null);
	initUI();
    }

    private void initUI() {
	tx_comment_m = (TextView) mthisView.findViewById(R.id.tx_comment_m);
	tx_comment_last = (TextView) mthisView.findViewById(R.id.tx_comment_last);
	tx_more = (TextView) mthisView.findViewById(R.id.tx_more);
	tx_BrowseNum = (TextView) mthisView.findViewById(R.id.tx_BrowseNum);
	more_comment_layout = (LinearLayout) mthisView.findViewById(R.id.more_comment_layout);
	logolist = (LinearLayout) mthisView.findViewById(R.id.logolist);
	logo_0 = (SimpleDraweeView) mthisView.findViewById(R.id.logo_0);
	logo_1 = (SimpleDraweeView) mthisView.findViewById(R.id.logo_1);
	logo_2 = (SimpleDraweeView) mthisView.findViewById(R.id.logo_2);
	more_comment_layout.setVisibility(View.GONE);
	addView(mthisView);
    }

    /**
     * Two full-width spaces put in front of every comment as a first-line indent.
     */
    private String content = "　　";

    /**
     * A null or empty string, or missing text view, leaves the previous text and visibility
     * untouched.
     */
    public void setComment(String str) {
	if (tx_comment_m != null && !TextUtils.isEmpty(str)) {
	    more_comment_layout.setVisibility(View.GONE);
	    String content1 = content + str;
	    // Available width is the screen width minus two 24dp margins and two 32dp paddings. The
	    // helper is given that width with the arguments 6 and an empty string, and only the length
	    // of its result is used to tell whether the text was cut.
	    String content2 = Tool.getTextByDrawWithTextView(tx_comment_m, content1, DeviceUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.margin_24dp) * 2 - getResources().getDimensionPixelOffset(R.dimen.padding_32dp) * 2, 6, "");
	    // Equal length means nothing was cut, so the text is shown plainly with no link.
	    if (content2.length() == content1.length()) {
		tx_comment_m.setText(content1);
	    } else {
		// The cut text loses its last 8 characters to make room for the ellipsis and the link
		// word. For example, a 100-character cut becomes 92 characters, then "...", then the link.
		content2 = content2.substring(0, content2.length() - 8);
		content2 = content2 + "...";
		StringBuffer desc = new StringBuffer(TextUtils.htmlEncode(content2));
		desc.append("<font color='#4281CC'>全文</font>");
		// The comment text is escaped, so fromHtml interprets only the appended link markup.
		tx_comment_m.setText(Html.fromHtml(desc.toString()));
	    }
	}
    }

    /**
     * All three slots are hidden first so a reused view does not keep images from earlier data. A
     * null or empty array hides the whole row.
     */
    public void setLogoList(String[] Pictures) {
	logo_0.setVisibility(View.GONE);
	logo_1.setVisibility(View.GONE);
	logo_2.setVisibility(View.GONE);
	if (Pictures == null || Pictures.length == 0) {
	    logolist.setVisibility(View.GONE);
	    return;
	}
	logolist.setVisibility(View.VISIBLE);

	try {
	    // Each slot is filled only if the array reaches it and the entry is non-empty, so ["a",
	    // "", "c"] shows slots 0 and 2. Entries past the third are ignored.
	    if (Pictures.length >= 1 && !TextUtils.isEmpty(Pictures[0])) {
		logo_0.setVisibility(View.VISIBLE);
		BitmapHelp.display(logo_0, Pictures[0]);
	    }
	    if (Pictures.length >= 2 && !TextUtils.isEmpty(Pictures[1])) {
		logo_1.setVisibility(View.VISIBLE);
		BitmapHelp.display(logo_1, Pictures[1]);
	    }
	    if (Pictures.length >= 3 && !TextUtils.isEmpty(Pictures[2])) {
		logo_2.setVisibility(View.VISIBLE);
		BitmapHelp.display(logo_2, Pictures[2]);
	    }
	} catch (Exception e) {
	    // Any failure while loading thumbnails is printed and the slots made visible so far stay
	    // visible.
	    e.printStackTrace();
	}
    }

    /**
     * Any exception, including a null bean, is printed and skips the remaining steps, so the view
     * can end up partly updated.
     */
    public void setData(final ArticleBean bean) {
	try {
	    setComment(bean.getContent());
	    setLogoList(bean.getPictures());
	    // The count is concatenated as-is, so a read count of 12 shows as "浏览12次".
	    tx_BrowseNum.setText("浏览" + bean.getReadCounts() + "次");
	    // Each call replaces the earlier listener, whose captured bean would otherwise still be
	    // used.
	    setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Clicks do nothing when the bean has no link or when Tool reports a fast repeat
		    // click.
		    if (!TextUtils.isEmpty(bean.getLinkUrl()) && !Tool.isFastDoubleClick()) {
			Map<String, String> map = new HashMap<>();
			map.put("list", "购车分享");
			// The click event is recorded before the link is opened.
			StatisticalCollection.onEventEx(m_context, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "CommentsActivity");
			Tool.showActivityByURI(m_context, bean.getLinkUrl());
		    }
		}
	    });
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}

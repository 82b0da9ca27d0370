/*
 * Shows comment text and, after layout, keeps the first five lines in the main text view and moves
 * the rest into a second view limited to one line, revealing the more-comments row. Constructors
 * inflate view_txt_comments and initUI adds it with that row hidden. The split waits for a
 * global-layout callback, because line breaks are only known after the text view is measured.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ViewTxtComment extends LinearLayout {
    private View	    mthisView;
    private Context	    m_context;
    private TextView	    tx_comment_m, tx_comment_last, tx_more;
    private LinearLayout    more_comment_layout;

    public ViewTxtComment(Context context) {
	super(context);
	m_context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mthisView = inflater.inflate(R.layout.view_txt_comments, null);
	initUI();
    }

    public ViewTxtComment(Context context, AttributeSet attrs) {
	super(context, attrs);
	m_context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mthisView = inflater.inflate(R.layout.view_txt_comments, null);
	initUI();
    }

    public ViewTxtComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mthisView = inflater.inflate(R.layout.view_txt_comments, null);
        initUI();
    }

    private void initUI() {
	tx_comment_m = (TextView) mthisView.findViewById(R.id.tx_comment_m);
	tx_comment_last = (TextView) mthisView.findViewById(R.id.tx_comment_last);
	tx_more = (TextView) mthisView.findViewById(R.id.tx_more);
	more_comment_layout = (LinearLayout) mthisView.findViewById(R.id.more_comment_layout);
	more_comment_layout.setVisibility(View.GONE);
	addView(mthisView);
    }

    /**
     * Null or empty text is ignored and the earlier text stays.
     */
    public void setComment(String str) {
	if (tx_comment_m != null && !TextUtils.isEmpty(str)) {
	    tx_comment_m.setText(str);

	    // Each call registers a listener that removes itself on its first callback. Without the
	    // removal, the setText calls below would trigger it again.
	    tx_comment_m.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		    // removeOnGlobalLayoutListener exists from API 16; older devices use the deprecated
		    // name for the same removal.
		    if (Build.VERSION.SDK_INT >= 16) {
			tx_comment_m.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    } else {
			tx_comment_m.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		    int lineCount = tx_comment_m.getLineCount();
		    Layout layout = tx_comment_m.getLayout();
		    // If there is no layout yet, the listener is already removed and no split ever happens
		    // for this text.
		    if (layout != null) {
			if (lineCount <= 5) {
			    more_comment_layout.setVisibility(View.GONE);
			} else {
			    // getLineEnd(4) is the character offset just past the fifth line. For example, in
			    // 300 characters whose fifth line ends at 120, the main view keeps characters 0 to
			    // 119 and the one-line view gets the other 180.
			    int lineEnd1 = layout.getLineEnd(4);
			    more_comment_layout.setVisibility(View.VISIBLE);
			    String text = tx_comment_m.getText().toString();
			    String str1 = text.substring(0, lineEnd1);
			    String str2 = text.substring(lineEnd1, text.length());
			    tx_comment_m.setText(str1);
			    tx_comment_last.setText(str2);
			    tx_comment_last.setMaxLines(1);
			}
		    }

		}
	    });
	}
    }
}

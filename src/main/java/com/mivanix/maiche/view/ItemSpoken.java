/*
 * Renders one reputation entry: the user's avatar, an optional logo, a title, the user name, a
 * time, the body text and optional mileage and fuel rows. getUI runs from every constructor and
 * starts the logo, mileage and fuel rows hidden. setItemSpokenData then fills all views from a
 * ReputationListItemBean. For a body over 50 characters that runs to five or more lines, it cuts
 * the text to about five lines of the content width. The bean is also kept for the click handler
 * that setOnClickItemSpokenListener installs, which hands it to the OnClickItemSpokenListener.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ReputationListItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemSpoken extends LinearLayout {

    private Context m_context = null;
    private SimpleDraweeView user_img;
    private ImageView q_logo;
    private TextView txt_title;
    private TextView user_name;
    private TextView txt_time;
    private TextView txt_content;
    private TextView txt_distance;
    private TextView txt_oil;
    private ReputationListItemBean data;

    private OnClickItemSpokenListener onClickHotBrandListener = null;

    public ItemSpoken(Context context) {
        super(context);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_spoken, this);
        getUI();
    }

    public ItemSpoken(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_spoken, this);
        getUI();
    }

    public ItemSpoken(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_spoken, this);
        getUI();
    }

    private void getUI() {
        user_img = (SimpleDraweeView) findViewById(R.id.user_img);
        q_logo = (ImageView) findViewById(R.id.q_logo);
        txt_title = (TextView) findViewById(R.id.txt_title);
        user_name = (TextView) findViewById(R.id.user_name);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_distance = (TextView) findViewById(R.id.txt_distance);
        txt_oil = (TextView) findViewById(R.id.txt_oil);
        // Starts these rows hidden, so a row that is never filled shows none of them.
        txt_distance.setVisibility(GONE);
        txt_oil.setVisibility(GONE);

        q_logo.setVisibility(GONE);
    }


    /**
     * 设置口碑item数据
     */
    public void setItemSpokenData(ReputationListItemBean data) {
        // A null bean leaves every view and the stored bean unchanged.
        if (data != null) {
            this.data = data;
            // The avatar load has its own try, so a failure there does not stop the text fields
            // from being filled.
            try {
                BitmapHelp.display(user_img, this.data.getUserHeadUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only tag "1" shows the logo. A null tag hides it like any other tag.
                if ("1".equals(this.data.getTag()))
                    q_logo.setVisibility(VISIBLE);
                else
                    q_logo.setVisibility(GONE);
                txt_title.setText(this.data.getTitle());
                if (TextUtils.isEmpty(this.data.getUserName())) {
                    user_name.setVisibility(GONE);
                } else {
                    user_name.setVisibility(VISIBLE);
                    user_name.setText(this.data.getUserName());
                }
                txt_time.setText(this.data.getCreateTime());
                txt_content.setText(this.data.getContent());
                // Text of 50 characters or fewer is left whole, with no measuring.
                if (!TextUtils.isEmpty(this.data.getContent()) && this.data.getContent().length() > 50) {
                    Logger.i("ItemSpoken", "@@ --------------------------------------");
                    // getLineCount is 0 while the TextView has not been laid out yet. In that case
                    // the view is measured at the width it is expected to get (screen width less
                    // margin_64dp), so the count reflects the full content set just above.
                    int txtCount = txt_content.getLineCount();

                    int width = DeviceUtil.getScreenWidth(getContext())
                            - getResources().getDimensionPixelOffset(R.dimen.margin_64dp);
                    if (txtCount <= 0) {
                        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        txt_content.measure(widthSpec, heightSpec);
                        txtCount = txt_content.getLineCount();
                    }
                    Logger.i("ItemSpoken", "@@ --> txtCount=" + txtCount);

                    // With fewer than five lines the full text stays as set.
                    if (txtCount >= 5) {
                        try {
                            TextPaint textPaint = txt_content.getPaint();

                            String text = data.getContent();
                            Logger.i("ItemSpoken", "@@ start --> text=" + text);
                            int count = 0;
                            // Walks up to five lines by hand. breakText gives how many characters
                            // fit in width, a line stops early at a newline, and count ends as the
                            // number of characters those five lines use. A newline at the front of
                            // the remaining text closes the previous line, so it is dropped and
                            // counted, and c is reduced by one to match.
                            for (int i = 0; i < 5; i++) {
                                int c = textPaint.breakText(text, true, width, null);
                                // If nothing fits, or the text is used up, the rest is counted and
                                // the walk stops.
                                if (c <= 0) {
                                    count += text.length();
                                    break;
                                }
                                int e = text.indexOf("\n");
                                if (e > 0)
                                    c = Math.min(c, e);
                                else if (e == 0) {
                                    text = text.substring(1);
                                    c--;
                                    count++;
                                }
                                String part = text.substring(0, c);
                                Logger.i("ItemSpoken", "@@ -->" + i + ", c=" + c + ", part=" + part);
                                text = text.substring(c);
                                count += c;
                            }

                            Logger.i("ItemSpoken", "@@ end  --> count=" + count);
                            // When the five lines reach the end of the content, the content is
                            // kept without an ellipsis.
                            if (count >= data.getContent().length())
                                text = data.getContent().substring(0, count);
                                // 与5行内容不同, 仅最后一个字符是一个换行符
                            else if (data.getContent().charAt(count) == '\n') {
                                text = data.getContent().substring(0, count);
                            } else {
                                // Otherwise the last two characters in the five lines give way to
                                // the ellipsis: with count 120, characters 0 to 117 are kept and
                                // "..." is appended.
                                text = data.getContent().substring(0, Math.max(0, count - 2));
                                text += "...";
                            }
                            Logger.i("ItemSpoken", "@@ end  --> text=" + text);

                            txt_content.setText(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Mileage and fuel rows show with their prefixes only for non-empty values. A null
                // value hides the row.
                if (!TextUtils.isEmpty(data.getMileage())) {
                    txt_distance.setVisibility(View.VISIBLE);
                    txt_distance.setText("已行驶" + data.getMileage());
                } else {
                    txt_distance.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getOilConsumption())) {
                    txt_oil.setVisibility(View.VISIBLE);
                    txt_oil.setText("实测油耗" + data.getOilConsumption());
                } else {
                    txt_oil.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The handler reads the bean field at click time. It sends whatever setItemSpokenData stored
     * last, or null if that method has not yet run with a non-null bean.
     */
    public void setOnClickItemSpokenListener(OnClickItemSpokenListener onClickHotSeriesListener) {
        this.onClickHotBrandListener = onClickHotSeriesListener;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickHotBrandListener != null) {
                    onClickHotBrandListener.OnClickData(data);
                }
            }
        });
    }

    public interface OnClickItemSpokenListener {
        void OnClickData(ReputationListItemBean data);
    }
}

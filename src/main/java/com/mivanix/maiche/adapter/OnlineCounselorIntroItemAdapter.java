/*
 * Binds a JSON array of car-series entries to list rows, each showing a picture, a series name and
 * an average-saving line. getView reads the SerialPhoto, SerialName and AvgSave keys from the
 * row's object and fills a cached ViewHolder. The name is first cut to a fixed character count,
 * then a task posted to the TextView cuts it again by measured pixel width once the view has its
 * width. The adapter shares one JSONArray, which setDatas swaps without notifying the list.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCounselorIntroItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports 0, so getView is never asked for a row.
     */
    private JSONArray datas;

    public OnlineCounselorIntroItemAdapter(Context context) {
        this.context = context;
    }

    public OnlineCounselorIntroItemAdapter(Context context, JSONArray datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length();
    }

    /**
     * Returns null instead of throwing when no data is set or the element at position is missing
     * or not an object; the JSONException is only logged.
     */
    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        if (this.datas != null) {
            try {
                object = datas.getJSONObject(position);
            } catch (JSONException ex) {
                Logger.e("OnlineCounselorIntroItemAdapter", "getItem()===" + ex.toString());
            }
        }
        return object;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the three child views only for new rows; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online_counselor_recommend_car, null);
            viewHolder.sdvCarPic = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_online_counselor_recommend_car_pic);
            viewHolder.tvCarType = (TextView) convertView.findViewById(R.id.tv_item_online_counselor_recommend_car_type);
            viewHolder.tvAverageSave = (TextView) convertView.findViewById(R.id.tv_item_online_counselor_recommend_car_average_save);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // If the row cannot be read as an object, the exception is logged and the view is returned
        // still showing what the recycled holder last displayed.
        try {
            JSONObject jsonObject = datas.getJSONObject(position);
            if (jsonObject != null) {
                if (jsonObject.has("SerialPhoto")) {
                    BitmapHelp.display(viewHolder.sdvCarPic, jsonObject.getString("SerialPhoto"));
                }
                if (jsonObject.has("SerialName")) {
                    final TextView textView = viewHolder.tvCarType;
                    // The first pass uses the character cap, so something short is shown before
                    // layout; the posted pass below then trims by pixel width.
                    textView.setText(autoSplitText(jsonObject.getString("SerialName")));
                    // 车型名称如果换行 自动...
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later from the TextView's message queue, once the view has a
                            // laid-out width, and measures the already shortened text against it.
                            textView.setText(autoSplitText(textView));
                        }
                    });
                }
                // Every branch ends with the text set and the view VISIBLE, because a reused row
                // would otherwise keep the previous row's saving text.
                if (jsonObject.has("AvgSave")) {
                    try {
                        if (!TextUtils.isEmpty(jsonObject.getString("AvgSave"))) {
                            String str = "平均节省" + jsonObject.getString("AvgSave") + "万";
                            SpannableString spannableString = new SpannableString(str);
                            // For AvgSave "1.5" the text is "平均节省1.5万", so start is 4 and end is
                            // 7, and only "1.5" gets the orange span.
                            int start = str.indexOf(jsonObject.getString("AvgSave"));
                            int end = start + jsonObject.getString("AvgSave").length();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6200")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.tvAverageSave.setText(spannableString);
                            viewHolder.tvAverageSave.setVisibility(View.VISIBLE);
                        }else {
                            viewHolder.tvAverageSave.setText("");
                            viewHolder.tvAverageSave.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        viewHolder.tvAverageSave.setText("");
                        viewHolder.tvAverageSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.tvAverageSave.setText("");
                    viewHolder.tvAverageSave.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException ex) {
            Logger.e("OnlineCounselorIntroItemAdapter", "getView()===" + ex.toString());
        }
        return convertView;
    }

    //TODO 自动截取字符串，如果超出规定长度，自动加...
    private String autoSplitText(String strRaw) {
        char[] rawChars = strRaw.toCharArray();
        StringBuilder sbNewText = new StringBuilder();
        for (int i = 0; i < rawChars.length; i++) {
            if (sbNewText.length() >= 9) {
                sbNewText.delete(sbNewText.length() - 2, sbNewText.length());
                sbNewText.append("...");
                break;
            } else {
                sbNewText.append(rawChars[i]);
            }
        }
        return sbNewText.toString();
    }

    // 文本如果超出控件宽度 自动...
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // Width available for glyphs, which is the view width minus horizontal padding. It is only
        // meaningful after layout, which is why this runs from the posted task.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            // A line that fits is kept whole. Otherwise characters are appended one by one until
            // the summed width passes tvWidth, and the character that overflows is not appended.
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度处用...截断
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        float lineWidth1 = lineWidth;//将“...”前面的字符替换掉
                        // Walks back from the end of the built text, subtracting each character's
                        // width. At the first point where the remainder plus the width of "..."
                        // fits, it cuts after index i and appends "...". If no point fits, the
                        // fitting characters are kept without "...".
                        for (int i = sbNewText.length() - 1; i >= 0; i--) {
                            char c = sbNewText.charAt(i);
                            lineWidth1 = lineWidth1 - tvPaint.measureText(String.valueOf(c));
                            if (lineWidth1 <= tvWidth) {
                                lineWidth1 += tvPaint.measureText("...");
                                if (lineWidth1 <= tvWidth) {
                                    sbNewText.delete(i + 1, sbNewText.length());
                                    sbNewText.append("...");
                                    break;
                                }
                            }
                        }
                        // Stops scanning this line once it overflows, so nothing past the cut is
                        // measured.
                        break;
                    }
                }
            }
        }
        return sbNewText.toString();
    }

    public JSONArray getDatas() {
        return datas;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for rows to refresh.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }

    /**
     * Caches the three child views per row so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        SimpleDraweeView sdvCarPic; // 车型pic
        TextView tvCarType; // 车型名称
        TextView tvAverageSave; // 平均节省金额
    }
}

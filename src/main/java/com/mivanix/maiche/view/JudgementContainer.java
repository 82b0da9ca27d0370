/*
 * Lays out good and bad judgement tags as ItemJudgement views that wrap into rows. setJudgement
 * joins the two string lists, good first, together with a matching list of flags. putData clears
 * container_layout and fills horizontal rows left to right, starting a new row whenever the next
 * tag would pass the available width. Calling setJudgement again replaces all earlier rows.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

import java.util.ArrayList;
import java.util.List;

public class JudgementContainer extends LinearLayout {
    public Context m_context;
    private LinearLayout container_layout;

    public JudgementContainer(Context context) {
        super(context);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_judgment, this);
        getUI();
    }

    public JudgementContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_judgment, this);
        getUI();
    }

    private void getUI() {
        container_layout = (LinearLayout) findViewById(R.id.container_layout);
    }

    /**
     * The two lists stay index-aligned: entry i of pointBooleanLists is true for a good tag and
     * false for a bad one.
     */
    public void setJudgement(List<String> goodjudgement, List<String> badjudgement) {
        List<String> pointLists = new ArrayList<>();
        List<Boolean> pointBooleanLists = new ArrayList<>();
        for (int i = 0; i < goodjudgement.size(); i++) {
            pointLists.add(goodjudgement.get(i));
            pointBooleanLists.add(true);
        }
        for (int i = 0; i < badjudgement.size(); i++) {
            pointLists.add(badjudgement.get(i));
            pointBooleanLists.add(false);
        }

        putData(pointLists, pointBooleanLists);
    }


    private void putData(List<String> judgementList, List<Boolean> booleanList) {
        container_layout.removeAllViews();
        // Row width is the screen width less margin_24dp on each side.
        int width = DeviceUtil.getScreenWidth(m_context) - getResources().getDimensionPixelSize(R.dimen.margin_24dp) * 2;

        if (judgementList != null && judgementList.size() != 0) {
            LinearLayout layout = new LinearLayout(m_context);
            layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int incW = 0;

            for (int i = 0; i < judgementList.size(); i++) {
                ItemJudgement judgement = new ItemJudgement(m_context);
                judgement.setItemJudgement(judgementList.get(i), booleanList.get(i));
                // measure(0, 0) passes UNSPECIFIED for both sides, which gives the tag's natural
                // width.
                judgement.measure(0, 0);
                int w = judgement.getMeasuredWidth();
                // This is a greedy wrap. With a width of 1000 and tags of 400, 400 and 300, the
                // first row takes 800, and the third tag, which would make 1100, opens a second
                // row.
                if (incW + w > width) {
                    container_layout.addView(layout);
                    layout = new LinearLayout(m_context);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    incW = 0;
                }
                layout.addView(judgement);
                incW += w;
            }

            // The last row is added here, because the loop only adds a row when a tag overflows
            // it.
            container_layout.addView(layout);
        }
    }
}

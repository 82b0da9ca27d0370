/*
 * Shows one review-point label whose look depends on whether the point is good. setItemJudgement
 * sets the text and picks the strong background with blue text for a good point, or the weak
 * background with grey text otherwise.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ItemJudgement extends FrameLayout {

    public Context m_context = null;
    private TextView tx_judgement;
    private boolean isgood = true;
    private FrameLayout judge_back;

    public ItemJudgement(Context context) {
        super(context);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_judgement, this);

        getUI();
    }

    public ItemJudgement(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_judgement, this);
        getUI();
    }

    private void getUI() {
        tx_judgement = (TextView) findViewById(R.id.tx_judgement);
        judge_back = (FrameLayout) findViewById(R.id.judge_back);
        // The good flag starts true, but the colours change only once setItemJudgement is called.
        isgood = true;
    }

    /**
     * Each call repaints both the background and the text colour, so a reused view switches fully
     * between good and bad points.
     */
    public void setItemJudgement(String judgement, boolean _isgood) {
        tx_judgement.setText(judgement);
        isgood = _isgood;
        if (isgood) {
            judge_back.setBackgroundResource(R.drawable.ic_sku_reputation_point_strong);
            tx_judgement.setTextColor(getResources().getColor(R.color.blue_2350ac));
        } else {
            tx_judgement.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
            judge_back.setBackgroundResource(R.drawable.ic_sku_reputation_point_week);
        }
    }
}

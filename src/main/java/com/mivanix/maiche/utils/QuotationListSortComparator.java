/*
 * Orders quotations in ascending order by bare price (type 1) or total amount (type 2), parsing
 * the string prices as floats.
 */
package com.mivanix.maiche.utils;

import com.mivanix.maiche.bean.QuotationInfoBean;

import java.util.Comparator;

public class QuotationListSortComparator implements Comparator<QuotationInfoBean> {
    private int type;

    public QuotationListSortComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(QuotationInfoBean lhs, QuotationInfoBean rhs) {
        // Any other type leaves both prices at 0, so every pair compares equal.
        float lPrice = 0, rPrice = 0;
        switch (type) {
            case 1: // 裸车价
                // A null or non-numeric price makes parseFloat throw during sorting.
                lPrice = Float.parseFloat(lhs.getBarePrice());
                rPrice = Float.parseFloat(rhs.getBarePrice());
                break;
            case 2: // 总价
                lPrice = Float.parseFloat(lhs.getTotalAmount());
                rPrice = Float.parseFloat(rhs.getTotalAmount());
                break;
            default:
        }

        // For example, "9.8" against "12.5" returns -1.
        return lPrice < rPrice ? -1 : (lPrice > rPrice ? 1 : 0);
    }
}

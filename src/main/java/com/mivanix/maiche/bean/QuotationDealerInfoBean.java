/*
 * Wraps a list of dealer quotation beans in a single Serializable object and stores and returns
 * the list by reference.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class QuotationDealerInfoBean implements Serializable{

	public List<QuotationDealerBean> getQuotationDealers() {
		return QuotationDealers;
	}

	public void setQuotationDealers(List<QuotationDealerBean> quotationDealers) {
		QuotationDealers = quotationDealers;
	}

	private List<QuotationDealerBean> QuotationDealers;
}

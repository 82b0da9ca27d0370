/*
 * Pairs a brand array with a car series array in one serializable response object; getters hand
 * back the stored arrays, which are null until set.
 */
package com.mivanix.maiche.bean.response;

import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CarSeriesBean;

import java.io.Serializable;

public class BrandAndSerialResponseBean implements Serializable {

    /**
     * Serializing succeeds only if BrandBean and CarSeriesBean are themselves serializable.
     */
    private static final long serialVersionUID = -538154222193567472L;

    private BrandBean[] brandList;
    private CarSeriesBean[] serialList;

    public BrandBean[] getBrandList() {
        return brandList;
    }

    public void setBrandList(BrandBean[] brandList) {
        this.brandList = brandList;
    }

    public CarSeriesBean[] getSerialList() {
        return serialList;
    }

    public void setSerialList(CarSeriesBean[] serialList) {
        this.serialList = serialList;
    }
}

/*
 * Holds one flash-buy car parameter as an id plus name and value strings.
 */
package com.mivanix.maiche.flashbuy;

import java.io.Serializable;

/**
 * One parameter (PName/PValue) of a flash-buy car.
 */
public class FB_CarParamsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id has a setter but no getter here, so only pName and pValue can be read back.
     */
    private String id;
    private String pName;
    private String pValue;

    public void setId(String id) {
        this.id = id;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }
}

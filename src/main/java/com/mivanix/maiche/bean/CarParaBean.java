/*
 * Holds one parameter as a name, value and id, all strings, each stored and returned unchanged.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarParaBean implements Serializable {

    private static final long serialVersionUID = 4633715189473787521L;

    private String PName;
    private String PValue;
    private String ID;

    public String getPName() {
        return PName;
    }

    public void setPName(String pName) {
        PName = pName;
    }

    public String getPValue() {
        return PValue;
    }

    public void setPValue(String pValue) {
        PValue = pValue;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        // The parameter shares the field's name, so the this qualifier is needed for the field to
        // be set.
        this.ID = ID;
    }

}
